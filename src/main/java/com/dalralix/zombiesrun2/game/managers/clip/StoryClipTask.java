/*
 * Story clip task that plays the audio named after a scene's code and finishes itself when
 * playback completes or is skipped.
 */
package com.dalralix.zombiesrun2.game.managers.clip;

import android.media.MediaPlayer;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.dalralix.zombiesrun2.data.models.serialised.Scene;
import com.dalralix.zombiesrun2.engine.base.Task;

public class StoryClipTask extends ClipTask implements MediaPlayer.OnCompletionListener {
    private static final String TAG = "StoryClipTask";
    private static final boolean debugLog = false;

    public StoryClipTask(Scene scene, ZipResourceFile apkExpansionZipFile) {
        // The file name is the scene code plus ".mp3", so a scene coded S12 plays S12.mp3 from the
        // expansion zip.
        super(Task.TaskTypeId.STORY_CLIP_TASK,
                scene.getCode() + ".mp3",
                apkExpansionZipFile,
                QueueRule.ALLOW_QUEUE,
                InhibitorRule.DEFER_IF_INHIBITED);

        mAudioPlayer.setOnCompletionListener(this);
    }

    @Override
    public void purge() {
        super.purge();
    }

    @Override
    public boolean beginTask() {
        boolean success = super.beginTask();

        return success;
    }

    @Override
    public void skipTask() {
        // Skipping reuses the completion path; the MediaPlayer argument is unused, so passing null
        // is harmless.
        onCompletion(null);
    }

    // MediaPlayer.OnCompletionListener

    @Override
    public void onCompletion(MediaPlayer mp) {
        super.stopClip();
        super.didFinish();
    }
}
