/*
 * Task that speaks one string through the speech adapter and registers itself as the adapter's
 * listener, so the end-of-speech callback can finish it. When ducking is on, it holds audio focus
 * from before speaking until speech ends or fails to start. It reaches the focus helper by casting
 * its manager to AnnouncementManager.
 */
package com.dalralix.zombiesrun2.game.managers.announcement;

import android.media.AudioManager;
import android.speech.tts.TextToSpeech;

import com.dalralix.zombiesrun2.engine.base.Task;
import com.dalralix.zombiesrun2.utils.speech.OnSpeechEventListener;
import com.dalralix.zombiesrun2.utils.speech.SpeechAdapter;

public class AnnounceTask extends Task implements OnSpeechEventListener {

	private static final boolean DLOG_AUDIO_FOCUS = false;

	private static final String TAG = "AnnounceTask";
	private static final boolean debugLog = false;

	private boolean mDuckAudio;
	private String mToSay;
	private SpeechAdapter mSpeechManager;
	
	public AnnounceTask(SpeechAdapter speechManager, String toSay, boolean duckAudio) {
		super(Task.TaskTypeId.ANNOUNCE_TASK, Task.QueueRule.ALLOW_QUEUE, InhibitorRule.CANCEL_IF_INHIBITED);
		mDuckAudio = duckAudio;
		mToSay = toSay;
		mSpeechManager = speechManager;
	}
	
	public String getToSay() {
		return mToSay;
	}
	
	@Override
	public void cancelTask() { }

	@Override
	public void pauseTask() {
		
	}

	@Override
	public void resumeTask() {
		
	}

	@Override
	public void skipTask() {
		
	}
	
	@Override
	public void purge() {
		//null everything.
		mToSay = null;
		// Detaching the listener stops later speech events from reaching this purged task.
		if(mSpeechManager != null) {
			mSpeechManager.setListener(null);
		}
		mSpeechManager = null;
		
		super.purge();
	} // end purge
	
	@Override
	public boolean beginTask() {
		// The listener must be set before say, so that onSpeechEnded reaches this task.
		mSpeechManager.setListener(this);
		
		super.didStart();
			
		if(mDuckAudio) {
			AnnouncementManager am = (AnnouncementManager)manager;
			am.getAudioFocusHelper().acquireAudioFocus(AudioManager.STREAM_MUSIC);
		}
		
		int TTSResultCode = mSpeechManager.say(mToSay);
		// A failed say gives back the focus taken above at once rather than in onSpeechEnded; the
		// false return reports the failure.
		if(mDuckAudio && TTSResultCode != TextToSpeech.SUCCESS) {
			((AnnouncementManager)manager).getAudioFocusHelper().releaseAudioFocus();
		}
		return TTSResultCode == TextToSpeech.SUCCESS;
	}

	@Override
	public void onSpeechStarted(String toSay) {
		
	}

	@Override
	public void onSpeechEnded(String utterance) {
		
		if(mDuckAudio) {
			AnnouncementManager am = (AnnouncementManager)manager;
			am.getAudioFocusHelper().releaseAudioFocus();
		}
		
		super.didFinish();
	}


	@Override
	public String toString() {
		return "AnnounceTask - says: " + mToSay;
	}
} // end class
