/*
 * Broadcast receiver for phone state changes that forwards ringing and idle states to one
 * registered PhoneCallListener.
 */
package com.dalralix.zombiesrun2.utils.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

public class PhoneCallHandler extends BroadcastReceiver 
{
	private static final boolean debugLog = false;
	private static final String TAG = "PhoneCallHandler";
	
	public static final String INTENT_ACTION = "android.intent.action.PHONE_STATE";
	
	/**
	 * Only records what the caller sets; nothing here registers or unregisters the receiver.
	 */
	private boolean isRegisteredToActivity = false;
	private PhoneCallListener mListener;

	
	public void setRegisteredToActivity(boolean value)
	{
		isRegisteredToActivity = value;
	}
	
	public boolean isRegisteredToActivity()
	{
		return isRegisteredToActivity;
	}

	public void registerListener(PhoneCallListener listener)
	{
		// Replaces any earlier listener; passing null stops callbacks.
		mListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// Broadcasts without extras are ignored. Any state other than ringing or idle, such as
		// off-hook, triggers no callback.
		Bundle extras = intent.getExtras();
        if (extras != null) 
        {
            String state = extras.getString(TelephonyManager.EXTRA_STATE);            
            if (state.equals(TelephonyManager.EXTRA_STATE_RINGING))
            {
            	if(mListener != null)
            		mListener.onPhoneRing();
            }
            else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE))
            {
            	if(mListener != null)
            		mListener.onPhoneIdle();
            }
        }
	}
}
