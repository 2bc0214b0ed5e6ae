/*
 * Plays one playlist track through its own MediaPlayer. The manager builds the task and calls
 * validate() to set the data source. beginTask then prepares and starts the player, seeks to any
 * bookmark, and reports the remaining length to MusicManager through sendMusicDueToEndNotice.
 * Natural completion, skipTask, cancelTask and purge all stop and release the player. Only
 * completion and skip call didFinish, and only a real completion callback marks the track as
 * played to its end.
 */
package com.dalralix.zombiesrun2.game.managers.music;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.dalralix.zombiesrun2.engine.base.Task;

import java.io.IOException;

/**
 * This task is responsible for a single (or clip) song.
 */
public class MusicTask extends Task implements MediaPlayer.OnCompletionListener {
    private final static String TAG = "MusicTask";
    /**
     * Applied to both channels while a clip or announcement plays over the music.
     */
    public final static float DUCK_VOLUME = 0.15f;
    public final static float NORMAL_VOLUME = 1.0f;
    /**
     * Starts false, so the duckVolumeUp call in startMusic leaves the player's volume untouched.
     */
    private boolean isDucked = false;
    private static final boolean debugLog = false;
    private static final boolean debugLogVolumeDuck = false;
    private MediaPlayer mAudioPlayer;
    private String mAudioFilePath;
    private int mCurrentTrackListIndex;
    // Duration of the file in milliseconds
    private int mAudioDurationMillisec;

    private boolean isClipPlayingAtStart;
    private boolean mAudioPaused;
    /**
     * Null for a fresh track; otherwise the millisecond position to resume from.
     */
    private Integer mTrackBookmark = null;
    /**
     * Set only when the player reports completion; skipTask leaves it false, so the manager keeps
     * its bookmark.
     */
    private boolean mDidReachEndOfTrack;
    private float mLastSetVolume = 1.0f;
    // Some old tracks can't be read by the media player, so we
    // need to only validate tracks that we think the media player
    // will accept!
    private boolean isValid = false;

    public MusicTask(String audioFilePath, int currentTrackIndex, boolean isClipPlayingAtStart, Integer restoreTrackBookmark) {
        super(TaskTypeId.MUSIC_TASK, QueueRule.DO_NOT_QUEUE, InhibitorRule.CANCEL_IF_INHIBITED);
        this.mAudioPlayer = new MediaPlayer();
        this.mAudioPlayer.setOnCompletionListener(this);
        mAudioFilePath = audioFilePath;
        mCurrentTrackListIndex = currentTrackIndex;
        this.isClipPlayingAtStart = isClipPlayingAtStart;
        mTrackBookmark = restoreTrackBookmark;
        mAudioPaused = false;
        isDucked = false;
        mDidReachEndOfTrack = false;
        isValid = false;
        // Holds the -111 sentinel until startMusic reads the real duration, and stopMusic puts it
        // back.
        this.mAudioDurationMillisec = (int) MusicManager.DEFAULT_AUDIO_DURATION;
    }

    /**
     * The manager reads this just before skipping to store the resume position, so it must run
     * before stopMusic nulls the player.
     */
    public Integer getTrackCurrentTimeIndex() {
        return mAudioPlayer.getCurrentPosition();
    }

    public boolean didReachEndOfTrack() {
        return mDidReachEndOfTrack;
    }

    @Override
    public void purge() {
        stopMusic();
        mAudioFilePath = null;

        // Remember to call the super purge() at the end
        super.purge();
    }

    @Override
    public boolean beginTask() {
        // The start is signalled before the player is prepared, so it happens even when startMusic
        // returns false.
        super.didStart();
        if (debugLog) {
            Log.i(TAG, "starting task...");
        }
        return startMusic();
    }

    @Override
    public void cancelTask() {
        stopMusic();
    }

    @Override
    public void pauseTask() {
        // Guarded so repeated pauses, or a pause while nothing is playing, leave mAudioPaused
        // unchanged.
        if ((mAudioPlayer != null) && (!mAudioPaused)) {
            if (mAudioPlayer.isPlaying()) {
                mAudioPlayer.pause();
                mAudioPaused = true;
            }
        }
    }

    @Override
    public void resumeTask() {
        if (mAudioPaused) {
            mAudioPlayer.start();
            mAudioPaused = false;
        }

        if (debugLog) {
            Log.i(TAG, "resuming music "
                    + mAudioFilePath);
        }
    }

    @Override
    public void skipTask() {
        // Passing null keeps mDidReachEndOfTrack false, so a skipped or interrupted track stays
        // bookmarked.
        onCompletion(null);
    }

    public boolean validate() {
        try {
            // Only sets the source; prepare happens later in startMusic. An IOException returns
            // false, and any other exception leaves isValid as it was, which is false on a new
            // task.
            mAudioPlayer.setDataSource(mAudioFilePath);
            isValid = true;
        } catch (IOException e) {
            isValid = false;
            e.printStackTrace();
        } catch (Exception e) { // Any other failure leaves the task unvalidated
            e.printStackTrace();
        }

        return isValid;
    }

    public boolean isRestoredTask() {
        return mTrackBookmark != null;
    }

    private boolean startMusic() {
        try {
            mAudioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mAudioPlayer.prepare();
            mAudioPlayer.start();
            // Either this is a clean new track
            // or we are restoring one that had to get 
            // interrupted!
            if (isRestoredTask()) {
                // A restored task won't get set back to default value
                mAudioDurationMillisec = mAudioPlayer.getDuration() - mTrackBookmark;
                // A bookmark past the track's length gives a negative remainder, which is clamped
                // to zero.
                if (mAudioDurationMillisec < 0) {
                    mAudioDurationMillisec = 0;
                }
                mAudioPlayer.seekTo(mTrackBookmark);
            } else if (mTrackBookmark == null) {
                // We only set this if doing a fresh track
                mAudioDurationMillisec = mAudioPlayer.getDuration();
            }
            // Assumes the owning manager is a MusicManager; the cast fails otherwise.
            MusicManager mm = (MusicManager) manager;
            if (debugLog) {
                StringBuilder sb = new StringBuilder();
                sb.append(TAG);
                sb.append(" setting isRestoredTask to ");
                sb.append(isRestoredTask());
                sb.append(", mTrackBookmark of ");
                sb.append(mTrackBookmark);
                Log.i(TAG, sb.toString());
            }
            // The manager turns this into an end wall time and may cap it at its maximum, which
            // later lets tick() interrupt the track.
            mm.sendMusicDueToEndNotice(mAudioDurationMillisec);
            // Start the song with the correct volume
            if (isClipPlayingAtStart) {
                duckVolumeDown();
            } else {
                duckVolumeUp();
            }
            return true;
        } catch (Exception e) {
            // Returning false reports that the track failed to start.
            Log.e(TAG, "Failed to prepare and play playlist track " + mCurrentTrackListIndex + ".");
            e.printStackTrace();
            return false;
        }
    }

    private void stopMusic() {
        if (mAudioPlayer != null) {
            if (mAudioPlayer.isPlaying()) {
                mAudioPlayer.stop();
            }
            // After release the field is nulled, so later pause, duck and stop calls find null and
            // do nothing, and a second stopMusic is a no-op.
            mAudioPlayer.release();
            mAudioPlayer = null;
            mAudioDurationMillisec = (int) MusicManager.DEFAULT_AUDIO_DURATION;
        }
    }

    public boolean isDucked() {
        return isDucked;
    }

    public int getAudioDurationMilliSec() {
        return mAudioDurationMillisec;
    }

    public void duckVolumeDown() {
        if ((mAudioPlayer != null) && (!isDucked)) {
            mAudioPlayer.setVolume(DUCK_VOLUME, DUCK_VOLUME);
            isDucked = true;
            mLastSetVolume = DUCK_VOLUME;
            if (debugLog && debugLogVolumeDuck) {
                Log.i(TAG, "\t MusicTask volume set to ducked " + mLastSetVolume);
            }
        } else {
            if (debugLog && debugLogVolumeDuck) {
                Log.i(TAG, "\t MusicTask NOT ducking volume: " + ((mAudioPlayer != null) ? "OK" : "Audio player is NULL!") + " Already ducked: " + ((isDucked == true) ? "Ducked" : "Normal volume"));
            }
        }
    }

    public void duckVolumeUp() {
        if ((mAudioPlayer != null) && isDucked) {
            mAudioPlayer.setVolume(NORMAL_VOLUME, NORMAL_VOLUME);
            isDucked = false;
            mLastSetVolume = NORMAL_VOLUME;
            if (debugLog && debugLogVolumeDuck) {
                Log.i(TAG, "\t MusicTask volume set to " + mLastSetVolume);
            }
        } else {
            if (debugLog && debugLogVolumeDuck) {
                Log.i(TAG, "\t MusicTask NOT setting volume: " + ((mAudioPlayer != null) ? "OK" : "Audio player is NULL at *duck up*!") + " Already ducked: " + ((isDucked == true) ? "Ducked" : "Normal volume"));
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (debugLog) {
            String debugMsg = "Playing next track, path: " + mAudioFilePath + " length: ";
            // Reads the player before stopMusic below releases it.
            debugMsg += mAudioPlayer.getDuration() / 1000;
            Log.i(TAG, debugMsg);
        }
        // MediaPlayer passes itself on a real completion, while skipTask passes null.
        if (mp != null) {
            mDidReachEndOfTrack = true;
        }
        stopMusic();
        // Runs after the player is released, so the next track's task can create its own player.
        super.didFinish();
    }
}
