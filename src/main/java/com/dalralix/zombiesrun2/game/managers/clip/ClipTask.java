/*
 * Base task that plays one audio clip stored inside the APK expansion zip through a MediaPlayer.
 * beginTask marks the task started, takes audio focus and opens the clip; stopClip releases both
 * the player and the focus. The task must run under a ClipManager, because starting and stopping
 * cast the task's manager to that type to reach its audio focus helper.
 */
package com.dalralix.zombiesrun2.game.managers.clip;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.dalralix.zombiesrun2.engine.base.Task;

import java.io.FileDescriptor;

public abstract class ClipTask extends Task {
    private static final String TAG = "ClipTask";
    private static final boolean DLOG_AUDIO_FOCUS = false;
    private static final boolean debugLog = false;

	protected MediaPlayer mAudioPlayer;
    protected boolean mAudioPaused;
	protected String mAudioFileName;
	protected ZipResourceFile mApkExpansionZipFile;

    public ClipTask(Task.TaskTypeId taskTypeId,
                    String audioFileName,
                    ZipResourceFile apkExpansionZipFile,
                    QueueRule initialQueueRule,
                    InhibitorRule initialInhibitorRule)
    {
		super(taskTypeId, initialQueueRule, initialInhibitorRule);

        // The player is created in the constructor so that subclass constructors can attach
        // listeners before the clip starts.
        mAudioPlayer = new MediaPlayer();
		mAudioFileName = audioFileName;
        mApkExpansionZipFile = apkExpansionZipFile;
        mAudioPaused = false;
    }

    @Override
    public void purge() {
        super.purge();
    }
    
    @Override
    public boolean beginTask() {
        super.didStart();
        boolean success = startClip();

        return success;
    }

	@Override
	public void cancelTask() {
        stopClip();
	}

    @Override
    public void pauseTask() {
        // mAudioPaused records that this task did the pausing, so resumeTask only restarts a
        // player it paused itself.
        if (mAudioPlayer != null && !mAudioPaused && mAudioPlayer.isPlaying()) {
            mAudioPlayer.pause();
            mAudioPaused = true;
        }
    }

    @Override
    public void resumeTask() {
        if (mAudioPaused) {
            mAudioPlayer.start();
            mAudioPaused = false;
        }
    }

    private boolean startClip() {
        boolean success = false;

        try {
            ClipManager clipManager =  (ClipManager) manager;
            clipManager.getAudioFocusHelper().acquireAudioFocus(2);

            // The clip is not a standalone file: the descriptor points into the zip, and its
            // offset and length select the clip's bytes within it.
            AssetFileDescriptor afd = mApkExpansionZipFile.getAssetFileDescriptor(mAudioFileName);
            try {
                FileDescriptor fd = afd.getFileDescriptor();
                long startOffset = afd.getStartOffset();
                long length = afd.getLength();
                mAudioPlayer.setDataSource(fd, startOffset, length);
            } finally {
                // The descriptor is closed in finally, whether or not setDataSource throws.
                afd.close();
            }
            mAudioPlayer.prepare();
            mAudioPlayer.start();

            success = true;
        } catch (Exception e) {
            Log.e(TAG, "Failed to play clip.");
            e.printStackTrace();
        }

        return success;
    }

    protected void stopClip() {
        if (mAudioPlayer != null) {
            if (mAudioPlayer.isPlaying()) {
                mAudioPlayer.stop();
            }

            // Releasing the player and setting it to null makes a second stopClip call do nothing,
            // so audio focus is released only on the first call.
            mAudioPlayer.release();
            mAudioPlayer = null;

            ClipManager clipManager =  (ClipManager) manager;
            clipManager.getAudioFocusHelper().releaseAudioFocus();
		}
    }
}
