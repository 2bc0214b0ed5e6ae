/*
 * Turns START_STORY notices into queued story clip tasks and tracks whether a clip is idle,
 * playing, paused or stopped. The base Manager calls taskDidStart and taskDidFinish, which set the
 * state to PLAYING or IDLE and broadcast a ClipStartedNotice or ClipCompletedNotice carrying the
 * current queue count. pause saves the current state so that resume can put it back. purge
 * releases audio focus and drops the expansion zip that each new story task reads its audio from.
 */
package com.dalralix.zombiesrun2.game.managers.clip;

import android.util.Log;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.dalralix.zombiesrun2.engine.base.Manager;
import com.dalralix.zombiesrun2.engine.base.Notice;
import com.dalralix.zombiesrun2.engine.base.Task;
import com.dalralix.zombiesrun2.game.managers.mission.StartStoryNotice;
import com.dalralix.zombiesrun2.utils.system.AudioFocusHelper;

public class ClipManager extends Manager {
	private static final String TAG = "ClipManager";
    private static final boolean DLOG_AUDIO_FOCUS = false;
	
	// controller for the state machine implemented in this class
	private enum ClipState { IDLE, PLAYING, STOPPED, PAUSED }
    private static final boolean debugLogState = false;
    private static final boolean debugLog = false;

	// member variables
	private ClipState mState = null;
    /**
     * Set only by pause and read only by resume; it starts null, so resume restores whatever the
     * latest pause saved.
     */
    private ClipState mPreviousState;
    private ZipResourceFile zipFile;

    public ClipManager(AudioFocusHelper audioFocusHelper, ZipResourceFile expansionZipFile) {
        super(audioFocusHelper);

        zipFile = expansionZipFile;

        setState(ClipState.IDLE);
    }

    @Override
    public void purge() {
        if (mAudioFocusHelper != null) {
            mAudioFocusHelper.releaseAudioFocus();
        }
        zipFile = null;
        super.purge();
    }

    private void setState(ClipState newState) {
        mState = newState;
	}
    
    public ClipState getState() {
    	return mState;
    }

    public ZipResourceFile getApkExpansionZipFile() {
        return zipFile;
    }
    
    private void sendClipStartedNotice() {
    	super.dispatchNotice(new ClipStartedNotice(this, getTaskQueueCount()));
    }
    
    private void sendClipCompletedNotice() {
    	super.dispatchNotice(new ClipCompletedNotice(this, getTaskQueueCount()));
    }
    
    @Override
	public void handleNotice(Notice notice) {
        Notice.NoticeType noticeType = notice.getType();
    	
        switch (noticeType) {
            case START_STORY:
                StartStoryNotice startStoryNotice = (StartStoryNotice) notice;

                // When a post-mission scene arrives while a clip is playing, cancelAllTasks runs
                // before the new clip is entered, so the new clip does not wait behind the
                // mission's clips; otherwise the story clip simply joins the queue.
                if (startStoryNotice.isPostMissionScene() && (getState() == ClipState.PLAYING)) {
                    Log.w(TAG, "Cancel all Clip Task. We're starting a post mission story "
                            + "clip, so the mission has ended");

                    super.cancelAllTasks();
                }

                StoryClipTask task = new StoryClipTask(startStoryNotice.getScene(), zipFile);
                super.enterTask(task);
                break;

            case DBG_FAST_FORWARD_CLIP:
                // The debug skip applies only while a clip plays; for a StoryClipTask it stops the
                // player and finishes the task at once.
                if (mState == ClipState.PLAYING) {
                    debugNextClip();
                }
                break;

            default:
                break;
        }
    }

	@Override
	public void resume() {
		setState(mPreviousState);
		super.resume();
	}

	@Override
	public void pause() {
		// The state is saved before switching to PAUSED; swapping these lines would make resume
		// restore PAUSED.
		mPreviousState = mState;
        setState(ClipState.PAUSED);
		super.pause();
	}
	
	@Override
	public void stop() {
        setState(ClipState.STOPPED);
		super.stop();
	}

	@Override
	public void taskDidStart(Task task) {
		super.taskDidStart(task);

        setState(ClipState.PLAYING);
		sendClipStartedNotice();
	}
	
	@Override
	public void taskDidFinish(Task task) {
		super.taskDidFinish(task);
		
		setState(ClipState.IDLE);
		sendClipCompletedNotice();
	}

    private void debugNextClip() {
        Task currentTask = getCurrentTask();
        if (currentTask != null) {
            currentTask.skipTask();
        }
    }
}
