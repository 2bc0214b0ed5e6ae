/*
 * Callbacks for an incoming call ringing and for the phone returning to idle.
 */
package com.dalralix.zombiesrun2.utils.system;

public interface PhoneCallListener
{
	public void onPhoneRing();
	public void onPhoneIdle();
}
