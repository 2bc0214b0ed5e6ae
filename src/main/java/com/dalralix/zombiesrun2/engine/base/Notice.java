/*
 * An immutable message passed between managers through the engine: a type naming what happened or
 * is requested, plus the manager that sent it. ZombieEngine.broadcastNotice compares the source by
 * reference, so a notice is never delivered back to its sender.
 */
package com.dalralix.zombiesrun2.engine.base;

public class Notice 
{
	public enum NoticeType
	{
		TEST_A, 
		TEST_B,
		START_STORY, 
		DO_MUSIC,
		DO_MUSIC_FOREVER,
		INTERRUPT, 
		SCRIPTED_CHASE_SOON,
		START_CHASE,
		START_RADIO,
		NEW_IFT,
		REPLAY_CLIP,
		DBG_FAST_FORWARD_MUSIC,
		DBG_FAST_FORWARD_CLIP,
		STORY_STANDBY,
		CLIP_STARTED,
		CLIP_COMPLETED,
		CLIP_RESTARTED,
		MUSIC_DONE,
		MUSIC_DUE_TO_END,
		COLLECT,
		COLLECT_FIRST_AID,
		CHASE_STARTED,
		CHASE_COMPLETED,
		ANNOUNCE,
		ANNOUNCE_BLEEP,
		ANNOUNCE_STARTED,
		ANNOUNCE_COMPLETED
	}
	
	private NoticeType type;
	private Manager sourceManager; // manager that posted the notice 

	//==============================================================================================

	public Notice(NoticeType type, Manager sourceManager )
	{
		this.type = type;
		this.sourceManager = sourceManager;
	}

	public NoticeType getType() 
	{
		return type;
	}

	public Manager getSourceManager()
	{
		return sourceManager;
	}

	@Override
	public String toString() 
	{
		// Prints the type twice, once inside parentheses; the source manager is not shown.
		return "<Notice type= " + type + " - " + "( " + type.toString() + " )" + ">" + " ";
	}
}
