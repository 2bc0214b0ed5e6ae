/*
 * Wraps Android's TextToSpeech engine. The constructor starts the engine, and onInit later picks a
 * UK or generic English voice and marks the adapter ready. Only after that does say queue text,
 * using the text itself as the utterance ID and counting each queued speech. Completion callbacks
 * count down and tell the listener that speech ended only when that count reaches zero. shutdown
 * clears readiness and the listener before stopping the engine, so later callbacks are only
 * logged.
 */
package com.dalralix.zombiesrun2.utils.speech;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;

public class SpeechAdapter implements TextToSpeech.OnInitListener,
		TextToSpeech.OnUtteranceCompletedListener {

	private static final boolean debugLogInit = false;
	private static final boolean debugLog = false;
	
	private static final String TAG = "SpeechAdapter";

	private TextToSpeech mSpeaker;    
    private boolean mIsInitialised = false;    
    private OnSpeechEventListener 	mListener;
    /**
     * Counts utterances queued by say and not yet completed; it is changed only inside
     * synchronized methods.
     */
    private volatile int			mSpeechesInProgress = 0;
   
	/**
	 * Engine setup finishes asynchronously in onInit; until then mIsInitialised is false and say
	 * returns TextToSpeech.ERROR.
	 */
	public SpeechAdapter(Context context) {
		/* Create speaker. */
		mSpeaker 		= new TextToSpeech(context, this);		
	}
	
	public synchronized void setListener(OnSpeechEventListener listener) {
		mListener = listener;
	}

	@Override
	public void onInit(int status) {
		
        /* Status can be either TextToSpeech.SUCCESS or TextToSpeech.ERROR. */
        if (status == TextToSpeech.SUCCESS) 
        {
        	// Guards against onInit arriving before the constructor has stored mSpeaker.
        	if(mSpeaker != null)
        	{        		
        		/* Set language for strings to be spoken. */
        		mSpeaker.setOnUtteranceCompletedListener(this);
        		
        		int isLanguageAvailable = mSpeaker.isLanguageAvailable(Locale.UK);
        		
        		switch(isLanguageAvailable)
        		{
        			case TextToSpeech.LANG_AVAILABLE:
        				/* Only the language is available, not the UK variant: set language to ENGLISH. */
	                	mSpeaker.setLanguage(Locale.ENGLISH);
	                	mIsInitialised 	= true;
        				break;
        			
        			case TextToSpeech.LANG_COUNTRY_AVAILABLE:
        				/* Great success! Language is available in UK. */
	                	mSpeaker.setLanguage(Locale.UK);
	                	mIsInitialised 	= true;
        				break;
        			
        			// Any other availability result, such as missing voice data or an unsupported
        			// language, leaves say refusing to speak.
        			default:
        				mIsInitialised 	= false;
        				break;
        		}                        		
        	}
        	else
        	{
        		Log.e(TAG, "SUCCESS... but TextToSpeech object is NULL... so we're setting mIsInitialised = false now");
	        	mIsInitialised 	= false;
        	}        	
        }
        else
        {
        	Log.e(TAG, "ERROR... so we're so we're setting mIsInitialised = false. mSpeaker = null ? " + (mSpeaker == null));
        	mIsInitialised 	= false;
        }
    }

	private String getTTSSpeakResultString(int val) 
	{
		String resultString;
		switch(val)
		{
			case TextToSpeech.ERROR:
					resultString = "TextToSpeech.ERROR";
					break;
						
			case TextToSpeech.SUCCESS:
					resultString = "TextToSpeech.SUCCESS";
					break;
			
			default:
				resultString = "TextToSpeech. (?) !!";
		}
		
		return resultString;
	}
	
	/**
	 * Adds the text behind anything already queued and returns the engine's result, or ERROR when
	 * not ready. Repeated identical text shares the same utterance ID.
	 */
	public synchronized int say(final String word) 
	{
		int result = TextToSpeech.ERROR;
		
		if( mIsInitialised )
		{						
			HashMap<String, String> myHashAlarm = new HashMap<String, String>();
			myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, word);
			/* 'word' is also used as the utteranceId, above. */
			result = mSpeaker.speak(word, TextToSpeech.QUEUE_ADD, myHashAlarm);			
			
			// The result only tells whether the utterance was queued, not whether it has finished speaking
			
			if(result == TextToSpeech.SUCCESS)
			{
				if(mListener != null)
					mListener.onSpeechStarted(word);
				
				// The count rises only after a successful queue, so only utterances the engine
				// accepted are waited on.
				mSpeechesInProgress++;
			}
		}
		else
			Log.e(TAG, "Tried to say something but we are not bound...");
		
		return result;
	}

	public boolean isInitialised() {
		return mIsInitialised;
	}
	
	/**
	 * Clearing mIsInitialised first makes later completion callbacks log instead of counting down
	 * or calling the listener.
	 */
	public synchronized void shutdown() {
		mIsInitialised = false;
		mListener 		= null;
		mSpeaker.shutdown();
	}

	// Warning: Do not rely on this callback!!
	@Override
	public synchronized void onUtteranceCompleted(String utterance) 
	{
		if(mIsInitialised)
		{
			mSpeechesInProgress--;
	
			// Example: say("a") then say("b") sets the count to 2; finishing "a" drops it to 1
			// with no event, and finishing "b" drops it to 0 and reports onSpeechEnded("b").
			if(mSpeechesInProgress == 0 && mListener != null)
			{
				mListener.onSpeechEnded(utterance);
			}
		}
		else
		{
			Log.e(TAG, "\t utterance completed, but we are not initialised.");
		}
	}
}
