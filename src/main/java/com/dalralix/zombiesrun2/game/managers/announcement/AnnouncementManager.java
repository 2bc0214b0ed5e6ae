/*
 * Turns ANNOUNCE notices into queued AnnounceTasks on one speech adapter, which it takes from the
 * main activity at construction. As tasks start and finish, it broadcasts ANNOUNCE_STARTED and
 * ANNOUNCE_COMPLETED notices. purge releases audio focus and shuts the adapter down.
 */
package com.dalralix.zombiesrun2.game.managers.announcement;

import android.util.Log;

import com.dalralix.zombiesrun2.ZombiesRunMainActivity;
import com.dalralix.zombiesrun2.engine.base.Manager;
import com.dalralix.zombiesrun2.engine.base.Notice;
import com.dalralix.zombiesrun2.engine.base.Task;
import com.dalralix.zombiesrun2.utils.speech.SpeechAdapter;
import com.dalralix.zombiesrun2.utils.system.AudioFocusHelper;

public class AnnouncementManager extends Manager {

	private SpeechAdapter mSpeechAdapter;
	private static final String TAG = "AnnouncementManager";
	private static final boolean debugLog = false;
	private static final boolean debugLogQueue = false;
	
	public AnnouncementManager(AudioFocusHelper audioFocusHelper) {
		super(audioFocusHelper);		
		mSpeechAdapter = ZombiesRunMainActivity.getSpeechAdapter();
	}
	
	@Override
	public void handleNotice(Notice notice) {
		// Only ANNOUNCE is handled; other notice types are ignored.
		switch (notice.getType()) {
		case ANNOUNCE:
			
			// Announcements that arrive before the speech engine is initialised are logged and
			// dropped, not queued for later.
			if(mSpeechAdapter.isInitialised()) {
				AnnounceNotice an = ((AnnounceNotice)notice);
				AnnounceTask aTask = new AnnounceTask(mSpeechAdapter, an.getStringToSay(), an.getDuckAudio());
				if (this.mSpeechAdapter.isInitialised()) {
					super.enterTask(aTask);
				} 
			} else {
				Log.e(TAG, "SpeechManager is NOT ready yet!!! cannot say anything... Sorry :( ");
			}
		break;
		}
	}
	
	@Override
	public void taskDidStart(Task task) {
		super.taskDidStart(task);		
		sendAnnounceStartedNotice();
	}
	
	@Override
	public void taskDidFinish(Task task) {
		super.taskDidFinish(task);	
		sendAnnounceEndedNotice();
	}
	
	
	private void sendAnnounceStartedNotice() {
		super.dispatchNotice(new Notice(Notice.NoticeType.ANNOUNCE_STARTED, this));
	}
	
	private void sendAnnounceEndedNotice() {
		super.dispatchNotice(new Notice(Notice.NoticeType.ANNOUNCE_COMPLETED, this));
	}
	
	
	@Override
	public void purge() {	
		
		// Releases any focus a ducking task still holds, because clearing the listener below means
		// that task's onSpeechEnded can no longer do so.
		if(mAudioFocusHelper != null) {
			mAudioFocusHelper.releaseAudioFocus();		
		}
		
		if(mSpeechAdapter != null) {
			//Stop listening to the TTS engine's events
			mSpeechAdapter.setListener(null);
			
			mSpeechAdapter.shutdown();
			mSpeechAdapter=null;
		}
		super.purge();
	}


	@Override
	public void resume() {
	}


	@Override
	public void pause() {
	}
	
	@Override
	public void stop() {
		super.stop();
	}
	
	private void debugPrintHeadOfTaskQueue () {
		Task headOfQueue = super.getTaskQueue().peek();
		
		if(headOfQueue != null) {
			// The cast assumes every queued task is an AnnounceTask; handleNotice enters only
			// AnnounceTasks.
			AnnounceTask baTask = (AnnounceTask)headOfQueue;
			Log.w(TAG,"task@head= " + baTask.toString());
		} else {
			Log.w(TAG,"task@head= " + null);
		}		
	}
}
