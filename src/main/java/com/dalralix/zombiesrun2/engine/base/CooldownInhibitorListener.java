/*
 * Callbacks from CooldownInhibitor when a cooldown begins and when inhibition clears.
 */
package com.dalralix.zombiesrun2.engine.base;

public interface CooldownInhibitorListener 
{
	public void cooldownDidStart(CooldownInhibitor inhibitor);
	public void cooldownDidFinish(CooldownInhibitor inhibitor);
}
