package com.dalralix.zombiesrun2.engine.base;

import com.dalralix.zombiesrun2.utils.system.AudioFocusHelper;

// extends Manager with tick capabilities
// Independant clocked manager ignores ZombieEngine pause 
public abstract class IndependantClockedManager extends Manager 
{
	public IndependantClockedManager()
	{
		super();
	}

	public IndependantClockedManager(AudioFocusHelper audioFocusHelper)
	{
		super(audioFocusHelper);
	}

	public abstract void tick();
}
