package com.dalralix.zombiesrun2.utils.system;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

/**
 * Tracks whether this app holds audio focus on the music stream. Requests are refused while
 * mAllowAudioFocus is false.
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener 
{	
	// -------------------------------------------------------------------------------------------------------------
	private final static int INIT_AUDIOFOCUS_STATE = -100;
	/* Use an arbitrary value here as the initial hint, that is never to be used by the system. */
	private static final int FOCUS_HINT_NONE = -1000;
	// -------------------------------------------------------------------------------------------------------------
	
	private static final boolean DLOG = false;
	private static final String TAG = "AudioFocusHelper";
		
	private boolean mAllowAudioFocus = false; // when false, no audio focus is requested
	
	/**
	 * Hint of the last granted request, or FOCUS_HINT_NONE while focus is not held.
	 */
	private int  lastAudioFocusHint = FOCUS_HINT_NONE;
	private boolean mHasAudioFocus;
	
	private AudioManager mAudioManager;
	/**
	 * Latest value from onAudioFocusChange, and INIT_AUDIOFOCUS_STATE until the system reports a
	 * change. mHasAudioFocus changes only through acquire and release.
	 */
	private int mLastKnownAudioFocusState = INIT_AUDIOFOCUS_STATE;
	
	public AudioFocusHelper(Context context)
	{
		mAudioManager = (AudioManager)context.getSystemService( Context.AUDIO_SERVICE );
	}
	
	/* If External classes set this as false, AudioFocusHelper will prevent audiofocus from being granted. */
	public void setAllowAudioFocus(boolean allow)
	{
	    mAllowAudioFocus = allow;
	}
	
	public boolean allowAudioFocus()
	{
		return mAllowAudioFocus;
	}
	
	/**
	 * After this the AudioManager is null. A request while focus is allowed, or a release while
	 * focus is held, would dereference it.
	 */
	public void purge() 
	{
		mAudioManager.abandonAudioFocus(this);
		mAudioManager = null;	    		
	}
	
	private static String getAudioFocusString(int focus) 
	{
		
		String  string;
		switch(focus)	
		{
			case AudioManager.AUDIOFOCUS_GAIN:
				string	= "AUDIOFOCUS_GAIN";
				break;
			case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
				string  = "AUDIOFOCUS_GAIN_TRANSIENT";
				break;
			case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
				string  = "AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK";
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
				string  = "AUDIOFOCUS_LOSS";
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				string  = "AUDIOFOCUS_LOSS_TRANSIENT";
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				string  = "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK";
				break;
			case INIT_AUDIOFOCUS_STATE:
				string 	= "INIT_AUDIOFOCUS_STATE";
				break;
			default:
				string	= "UNKNOWN " + focus;
		}
		
		return string;
	}

	public AudioManager getAudioManager() {
		return mAudioManager;		
	}
	
	public boolean hasAudioFocus() {
		return mHasAudioFocus;
	}
	
	/**
	 * Acquire audio focus
	 * 	- call where the app is trying to start manually OR
	 *  - call when an app resumes (after pause) and wants to restore audio focus
	 */
	public int acquireAudioFocus(final int focusHint) {
		
		// Returns AUDIOFOCUS_REQUEST_FAILED without asking the system when focus is disallowed,
		// otherwise the requestAudioFocus result.
		int result = 0;
		
		if(!mAllowAudioFocus)
		{
			Log.e(TAG, "AudioFocusHelper is NOT allowed to request focus!!");
			result = AudioManager.AUDIOFOCUS_REQUEST_FAILED;
		}
		else {
			result = mAudioManager.requestAudioFocus(this,	AudioManager.STREAM_MUSIC, focusHint);
			
			if(result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) 
			{
				mHasAudioFocus = true;
				lastAudioFocusHint = focusHint;
			}
			else if(result == AudioManager.AUDIOFOCUS_REQUEST_FAILED)
			{
				mHasAudioFocus = false;
				lastAudioFocusHint = AudioFocusHelper.FOCUS_HINT_NONE;
			}
		}
		
		return result;
	}

	/**
	 * Release audio focus
	 * call when an app wants to manually stop OR
	 * call when an app pauses and releases audio focus
	 */
	public int releaseAudioFocus() {
		
		// FOCUS_HINT_NONE comes back when focus was not held, so callers can tell that no abandon
		// call was made.
		int result = AudioFocusHelper.FOCUS_HINT_NONE;
		
		if(mHasAudioFocus)
		{
			result = mAudioManager.abandonAudioFocus(this);
			
			if(result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) 
			{
				mHasAudioFocus 	   = false;
				lastAudioFocusHint = AudioFocusHelper.FOCUS_HINT_NONE;
			}
			else if(result == AudioManager.AUDIOFOCUS_REQUEST_FAILED)
			{
				// The abandon failed, so focus is still held and the last hint is kept.
				mHasAudioFocus 	= true;
			}
		}
		
		return result;
	}

	@Override
	public void onAudioFocusChange(int focusChange) 
	{
		// Only recorded. Nothing here acts on losing or regaining focus.
		mLastKnownAudioFocusState = focusChange;
	}
}
