package com.dalralix.zombiesrun2.game.managers.music;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun2.Constants;
import com.dalralix.zombiesrun2.engine.base.ClockedManager;
import com.dalralix.zombiesrun2.engine.base.Manager;
import com.dalralix.zombiesrun2.engine.base.Notice;
import com.dalralix.zombiesrun2.engine.base.Task;
import com.dalralix.zombiesrun2.game.MissionRunService;
import com.dalralix.zombiesrun2.game.managers.announcement.AnnounceNotice;
import com.dalralix.zombiesrun2.game.managers.clip.ClipCompletedNotice;
import com.dalralix.zombiesrun2.game.managers.mission.StartStoryNotice;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * This manager is responsible for playing music tracks selected by the player
 */
public class MusicManager extends ClockedManager {

    private static final String TAG = "MusicManager";
    private static final boolean debugLog = false;
    private static final boolean debugLogState = false;
    private static final boolean debugSilenceTime = false;
    private static final boolean debugLogNextTrack = false;
    private static final boolean debugLogMusicInterrupt = false;
    private static final boolean debugLogSilenceTick = false;
    private static final boolean debugLogMusicAnnounce = false;
    public static final long SILENCE_TIME_SECS_NORMAL = 4 * 60; // 4 mins
    private static final long MIN_MUSIC_SECONDS_NORMAL = 2 * 60; // 2 mins
    private static final long MAX_MUSIC_SECONDS_NORMAL = 6 * 60; // 6 mins
    public static final long SILENCE_TIME_SECS_LONG = 8 * 60; // 8 mins
    private static final long MIN_MUSIC_SECONDS_LONG = 6 * 60; // 6 mins
    private static final long MAX_MUSIC_SECONDS_LONG = 12 * 60; // 12 mins
    public static final long DEBUG_SILENCE_TIME_SECS = 15;
    /**
     * These three timing values are static, so each MusicManager constructor resets them for every
     * instance. Any mission length other than LONG or NORMAL keeps whatever they last held.
     */
    public static long SILENCE_TIME_SECS = SILENCE_TIME_SECS_NORMAL;
    /**
     * Sentinel meaning no start wall time has been recorded. sendMusicDueToEndNotice compares
     * against it with == and refuses to schedule an end while it is set.
     */
    public static final double DEFAULT_AUDIO_START = -222;
    public static final double DEFAULT_AUDIO_DURATION = -111;
    public static final int NO_PLAYLIST = -1;
    private static long MIN_MUSIC_SECONDS = MIN_MUSIC_SECONDS_NORMAL;
    private static long MAX_MUSIC_SECONDS = MAX_MUSIC_SECONDS_NORMAL;
    // State
    private long mPlaylistID = NO_PLAYLIST;
    private MusicState mState = null;
    private MusicState mPreviousState;
    private double silenceTimerSecs;
    private int mMusicAmountPlayedSoFarMillisec = 0;
    private boolean mInterruptMusic = false;
    // Play modifiers
    private boolean mShuffleMode = false;
    // General data
    private int mCurrentTrackListIndex = -1;
    private ArrayList<Integer> trackList = new ArrayList<Integer>();
    private Context mContext;
    private double mAudioStartWallTimeSecs;
    private double mAudioEndWallTimeSecs;
    private MissionRunService mMissionRunService;
    private String mCurrentTrackDataPath;
    private Integer mTrackBookmarkMillisec;
    private boolean mClipIsPlaying;
    private boolean mInChase;
    private boolean mDoMusicForever = false;
    private boolean mPlayedAtLeastOneTrack;
    private String mCurrentArtistName;
    private String mCurrentTrackName;
    private boolean mIsEmptyPlaylist = false;
    private Constants.MISSION_LENGTH mMissionLength;

    /**
     * The mission length picks the silence length and the music window. For NORMAL that is 240 s
     * of silence, at least 120 s of music to pass the check, and at most 360 s before a track is
     * interrupted.
     */
    public MusicManager(Context context, MissionRunService mrs, long playlistID, boolean shuffle, Constants.MISSION_LENGTH missionLength) {
        mContext = context;
        // A flag to indicate its not set
        mAudioStartWallTimeSecs = DEFAULT_AUDIO_START;
        // In seconds
        mAudioEndWallTimeSecs = 0;
        mMissionRunService = mrs;
        mClipIsPlaying = false;
        mInChase = false;
        mDoMusicForever = false;
        mPlaylistID = playlistID;
        mShuffleMode = shuffle;
        // Safety initial net
        mInterruptMusic = false;
        mPlayedAtLeastOneTrack = false;
        mIsEmptyPlaylist = false;
        mMissionLength = missionLength;
        switch (mMissionLength) {
            case LONG:
                SILENCE_TIME_SECS = SILENCE_TIME_SECS_LONG;
                MIN_MUSIC_SECONDS = MIN_MUSIC_SECONDS_LONG;
                MAX_MUSIC_SECONDS = MAX_MUSIC_SECONDS_LONG;
                break;
            case NORMAL:
                SILENCE_TIME_SECS = SILENCE_TIME_SECS_NORMAL;
                MIN_MUSIC_SECONDS = MIN_MUSIC_SECONDS_NORMAL;
                MAX_MUSIC_SECONDS = MAX_MUSIC_SECONDS_NORMAL;
                break;
        }
        if (debugSilenceTime) {
            Log.w(TAG, "Check: Silence time in secs: " + SILENCE_TIME_SECS);
            Log.w(TAG, "Check: Min music time in secs: " + MIN_MUSIC_SECONDS);
            Log.w(TAG, "Check: Max music time in secs: " + MAX_MUSIC_SECONDS);
        }

        setState(MusicState.IDLE);
    }

    /**
     * Clears playback data before super.purge(). The bookmark and path are dropped, so nothing can
     * be restored afterwards.
     */
    @Override
    public void purge() {
        setState(null);
        mPlaylistID = NO_PLAYLIST;
        mShuffleMode = false;
        mAudioStartWallTimeSecs = DEFAULT_AUDIO_START;
        mAudioEndWallTimeSecs = 0;
        mMusicAmountPlayedSoFarMillisec = 0;
        mCurrentTrackDataPath = null;
        mTrackBookmarkMillisec = null;

        super.purge();
    }

    private void setState(MusicState newState) {
        mState = newState;

        if (debugLog && (debugLogState || debugLogNextTrack)) {
            StringBuilder sb = new StringBuilder();
            sb.append(TAG);
            sb.append(" music state set to ");
            sb.append(mState.toString());
            sb.append(" ...");
            Log.i(TAG, sb.toString());
        }
    }

    /**
     * @return MusicState
     */
    public MusicState getMusicState() {
        return mState;
    }

    /**
     * Silence is scheduled like a track of SILENCE_TIME_SECS, for example 240 * 1000 = 240000 ms.
     * That amount is added to mMusicAmountPlayedSoFarMillisec, so one full silence period is
     * enough to pass checkPlayedEnoughMusic (240000 > 120000 in NORMAL, 480000 > 360000 in LONG).
     * Callers must set mAudioStartWallTimeSecs first.
     */
    private void startSilenceTimer() {
        silenceTimerSecs = 0;
        setState(MusicState.PLAYING_SILENCE);

        if (debugLog && debugLogSilenceTick) {
            StringBuilder sb = new StringBuilder();
            sb.append(TAG);
            sb.append(" starting silence tick, for secs: ");
            sb.append(SILENCE_TIME_SECS);
            Log.i(TAG, sb.toString());
        }

        sendMusicDueToEndNotice(SILENCE_TIME_SECS * 1000);
    }

    /**
     * The running total is reset only when the check passed. A failed check keeps accumulating
     * towards MIN_MUSIC_SECONDS.
     */
    private void sendMusicDoneNotice(boolean checkPass) {
        if (checkPass) {
            mMusicAmountPlayedSoFarMillisec = 0;
        }
        super.dispatchNotice(new MusicDoneNotice(this, checkPass));
    }

    /**
     * Turns a duration in ms into an absolute end wall time in seconds and notifies listeners.
     * Anything over MAX_MUSIC_SECONDS is capped, and mInterruptMusic is set so tick() cuts the
     * track there. Example in NORMAL: start 1000 s, track 420000 ms. The duration is capped to
     * 360000 ms, so the end is 1360 s and the interrupt flag is true.
     */
    public void sendMusicDueToEndNotice(double durationMillisec) {

        // A way to check if we call this too soon, i.e.
        // when startMusic is called in silence manager
        // attempts to start a music manager that's already going
        // mAudioStartWallTime will not have a wall time
        if (mAudioStartWallTimeSecs == DEFAULT_AUDIO_START) {
            Log.e(TAG, "this.mAudioStartWallTime not set... abort!");
        } else {
            // The comparison is strict, so a track of exactly MAX_MUSIC_SECONDS * 1000 ms plays in
            // full and mInterruptMusic stays false.
            if (checkDurationTooLong((int) durationMillisec)) {
                Log.w(TAG, "Too Long! Defaulting music duration to MAX_MUSIC_SECONDS");
                mInterruptMusic = true;
                durationMillisec = MAX_MUSIC_SECONDS * 1000;
            } else {
                Log.w(TAG, "Don't need to interrupt, leave musicDurationMillisec as it is.");
                mInterruptMusic = false;
            }

            if (debugLog && debugLogMusicInterrupt) {
                StringBuilder sb = new StringBuilder();
                sb.append(TAG);
                sb.append(" musicDurationMillisec. ");
                sb.append(mInterruptMusic);
                sb.append(" mInteruptMusic");
                Log.i(TAG, sb.toString());
            }

            // Record music amount so far player for checkPass flag
            StringBuilder debugMsg = new StringBuilder();
            debugMsg.append("Music ms duration BEFORE ");
            debugMsg.append(mMusicAmountPlayedSoFarMillisec);
            debugMsg.append("ms, ");
            // We reset the counter to 0 if we are being asked to
            // do music forever!
            if (mDoMusicForever) {
                // In forever mode the total stays 0, so checkPlayedEnoughMusic() is false and
                // every notice from here carries checkPass == false.
                mMusicAmountPlayedSoFarMillisec = 0;
            } else {
                mMusicAmountPlayedSoFarMillisec += (int) durationMillisec;
            }
            debugMsg.append("Music ms duration AFTER ");
            debugMsg.append(mMusicAmountPlayedSoFarMillisec);
            debugMsg.append("ms ");

            // The unit changes here. Everything below works in seconds to match the wall clock.
            durationMillisec = durationMillisec / 1000;
            // Set the duration of the time
            mAudioEndWallTimeSecs = mAudioStartWallTimeSecs + durationMillisec;

            if (debugLog && debugLogMusicInterrupt) {
                debugMsg.append("EndWallTime: from mAudioStartWallTime of ");
                debugMsg.append(mAudioStartWallTimeSecs);
                debugMsg.append(", adding what should be durationSecs of ");
                debugMsg.append(durationMillisec);
                debugMsg.append(" to get ");
                debugMsg.append(mAudioEndWallTimeSecs);
                Log.i(TAG, debugMsg.toString());
            }

            // Apply the check for how much music has been played
            boolean checkPass = checkPlayedEnoughMusic();

            // Create the notice, we need to pass in true as the music
            // duration flag
            super.dispatchNotice(new MusicDueToEndNotice(this, mAudioEndWallTimeSecs, checkPass));
        }
    }

    /**
     * Spoken when a playlist was chosen but no playable track could be built. An empty playlist
     * never gets here.
     */
    protected void announcePlaylistError() {
        Context ctx = mMissionRunService.getApplicationContext();
        String announceString = ctx.getString(R.string.say_playlist_error_starting_silence);

        if (debugLog && debugLogMusicAnnounce) {
            Log.i(TAG, "Announce error string is: ");
            Log.i(TAG, "=================================");
            Log.i(TAG, announceString);
            Log.i(TAG, "=================================");
        }

        AnnounceNotice notice = new AnnounceNotice(Notice.NoticeType.ANNOUNCE, this, announceString);
        super.dispatchNotice(notice);
    }

    /**
     * When this method is called we create a new track and assign it to musicTask variable.  If its shuffled
     * we create an array of the track indices (which are just numbers in order ie coming from the media
     * store on the SD card and then shuffle them.  We do this ONLY on first init of the list, and then allow the
     * array created to determine what the next shuffled index is.  Note that this
     * method is called again when a track has finished and a new one needs creating.
     *
     * @return non null MusicTask with the chosen song; otherwise return null to trigger playlist error logic
     */
    private MusicTask createNextTrackTask() {

        MusicTask nextMusicTask = null;

        ContentResolver resolver = mContext.getContentResolver();
        String[] projection = {
                // All columns listed under
                // http://developer.android.com/reference/android/provider/MediaStore.Audio.Media.html
                MediaStore.Audio.Media.DATA /* index 0 */,
                MediaStore.Audio.Media.TITLE /* index 1 */,
                MediaStore.Audio.Media.ARTIST /* index 2 */
        };

        // Members of the chosen playlist on the external media volume, in the playlist's own
        // order.
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", mPlaylistID);

        // This should never be null!  The manager goes into silence rather than moving to createNextTrackTask()
        Cursor rawTracks = resolver.query(uri, projection, null, null, null);
        if (debugLog && debugLogNextTrack) {
            StringBuilder sb = new StringBuilder();
            sb.append(TAG);
            sb.append(" Got raw tracks cursor... did we? Tracks found: ");
            sb.append(rawTracks.getCount());
            Log.i(TAG, sb.toString());
        }

        // Set up the enum
        NEXT_TRACK nextTrackState = NEXT_TRACK.FETCHING;

        //Check if empty playlist
        if (rawTracks.getCount() == 0) {
            Log.e(TAG, "EMPTY PLAYLIST, DEFAULTING TO SILENCE");
            nextTrackState = NEXT_TRACK.NOT_GOT;
            mIsEmptyPlaylist = true;
        }

        int tracksTried = 0;
        while (nextTrackState == NEXT_TRACK.FETCHING) {
            // Give up once every track in the cursor has been tried
            if (tracksTried++ >= rawTracks.getCount()) {
                nextTrackState = NEXT_TRACK.NOT_GOT;
                break;
            }
            // If in LINEAR mode (mShuffleMode == false) then this moves to 0
            mCurrentTrackListIndex++;
            if (debugLog && debugLogNextTrack) {
                StringBuilder sb = new StringBuilder();
                sb.append(TAG);
                sb.append(" Current track index: ");
                sb.append(mCurrentTrackListIndex);
                Log.i(TAG, sb.toString());
            }

            if (mCurrentTrackListIndex >= rawTracks.getCount()) {

                // Take special attention to the case where we have played one track already and now
                // want to stop playback.  For example, long playlist on long mission with only
                // only one track - don't play it again!
                if (!mPlayedAtLeastOneTrack) {
                    nextTrackState = NEXT_TRACK.NOT_GOT;
                    break;
                }

                mCurrentTrackListIndex = 0;
                if (debugLog && debugLogNextTrack) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(TAG);
                    sb.append(" Current track index had to be reset to: ");
                    sb.append(mCurrentTrackListIndex);
                    Log.i(TAG, sb.toString());
                }
            }

            if (mShuffleMode) {
                // The shuffled order is built when trackList does not match the cursor size, and
                // reused on every later call and wrap-around. Each playlist pass therefore repeats the same
                // order, and mCurrentTrackListIndex indexes trackList rather than the cursor.
                if (trackList.size() != rawTracks.getCount()) {
                    trackList.clear();
                    for (int i = 0; i < rawTracks.getCount(); i++) {
                        trackList.add(i);
                    }

                    Collections.shuffle(trackList);
                }

                rawTracks.moveToPosition(trackList.get(mCurrentTrackListIndex));
            } else {
                rawTracks.moveToPosition(mCurrentTrackListIndex);
            }

            int mOInOrderColumnIndexForData = rawTracks.getColumnIndex(MediaStore.Audio.Media.DATA);
            mCurrentTrackDataPath = rawTracks.getString(mOInOrderColumnIndexForData);
            // new File(null) throws, so a missing DATA value is replaced with a literal string.
            // That path is then used only if a file by that name exists.
            if (mCurrentTrackDataPath == null) {
                mCurrentTrackDataPath = "NULL";
            }

            if (debugLog && debugLogNextTrack) {
                StringBuilder sb = new StringBuilder();
                sb.append(TAG);
                sb.append(" raw data: ");
                sb.append(mCurrentTrackDataPath);
                Log.i(TAG, sb.toString());
            }

            Log.w(TAG, "Song path: " + mCurrentTrackDataPath);
            boolean trackFileExists = checkMusicFileExists(mCurrentTrackDataPath);
            Log.w(TAG, "Track file exists? " + trackFileExists);
            if (trackFileExists) {
                Log.d(TAG, "\t Got track file, validate MusicTask data...");

                int mOInOrderTitleColumnIndex = rawTracks.getColumnIndex(MediaStore.Audio.Media.TITLE);
                if (debugLog && debugLogNextTrack) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(TAG);
                    sb.append(" In order title column index: ");
                    sb.append(mOInOrderTitleColumnIndex);
                    Log.i(TAG, sb.toString());
                }

                int mOInOrderArtistColumnIndex = rawTracks.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                if (debugLog && debugLogNextTrack) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(TAG);
                    sb.append(" In order artist column index: ");
                    sb.append(mOInOrderArtistColumnIndex);
                    Log.i(TAG, sb.toString());
                }

                mCurrentArtistName = rawTracks.getString(mOInOrderArtistColumnIndex);
                mCurrentTrackName = rawTracks.getString(mOInOrderTitleColumnIndex);
                if (debugLog && debugLogNextTrack) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(TAG);
                    sb.append(" Title: ");
                    sb.append(mCurrentTrackName);
                    sb.append(" Artist: ");
                    sb.append(mCurrentArtistName);
                    Log.i(TAG, sb.toString());
                }

                // Passing mClipIsPlaying lets the new track start ducked when a clip is already
                // playing.
                nextMusicTask = new MusicTask(mCurrentTrackDataPath, mCurrentTrackListIndex, mClipIsPlaying, null);

                // Call validate on the MusicTask to ensure it is ready to be placed
                // into the system
                if (nextMusicTask.validate()) {
                    nextTrackState = NEXT_TRACK.GOT;
                } else {
                    Log.d(TAG, "\t Invalid mp3 file, skip this, keep on searching...");
                    mCurrentArtistName = null;
                    mCurrentTrackName = null;
                    nextMusicTask = null;
                }
            } else {
                Log.d(TAG, "\t No track file, skip this, keep searching...");
            }
        }

        // By this stage the state as two possible values
        // NOT_GOT: we got lost in the attempts to find music...
        // NOT_GOT: we reached the end of list and we haven't played a single song yet
        // GOT: we got lucky and found music that's all in order!
        switch (nextTrackState) {
            // Unreachable. The loop exits only after setting GOT or NOT_GOT.
            case FETCHING:
                Log.e(TAG, "wtf?!");
                break;

            case NOT_GOT:
                mCurrentArtistName = null;
                mCurrentTrackName = null;
                mCurrentTrackDataPath = null;
                nextMusicTask = null;
                break;
        }

        // The cursor is closed on every path that reaches the return.
        rawTracks.close();

        return nextMusicTask;
    }

    /**
     * Support method for createNextTrackTask, this is just an additional check
     *
     * @param path - the path of the file to check
     * @return whether the file is present
     */
    private boolean checkMusicFileExists(String path) {
        File fout = new File(path);
        return fout.exists();
    }


    /**
     * This is called only when we have a bookmarkTrack with dataPath present.
     *
     * @return MusicTask to start the same track but from this half way spot
     */
    private MusicTask restoreTrackTask() {

        MusicTask nextMusicTask = null;

        if ((mCurrentTrackDataPath != null) && (mCurrentTrackListIndex > -1)) {
            Log.w(TAG, "We have data restore track task and resume playback");
            nextMusicTask = new MusicTask(mCurrentTrackDataPath, mCurrentTrackListIndex, mClipIsPlaying, mTrackBookmarkMillisec);
            // Call validate on the MusicTask to ensure it is ready to be placed into the system
            if (!nextMusicTask.validate()) {
                nextMusicTask = null; // Don't resume bogus track.
                Log.e(TAG, "Failed to restore track: invalid file");
            }
        } else {
            Log.e(TAG, "Erm... we can't restore track. Missing dataPath and/or list index");
        }

        return nextMusicTask;
    }

    @Override
    public void resume() {
        // Restores the state that pause() saved. A second pause() before resume() would overwrite
        // that saved state with PAUSED.
        setState(mPreviousState);
        super.resume();
    }


    @Override
    public void pause() {
        mPreviousState = mState;
        setState(MusicState.PAUSED);
        super.pause();
    }

    @Override
    public void stop() {
        // The state is set after super.stop(), so STOPPED is the final value even if the stop
        // triggers task callbacks.
        super.stop();
        setState(MusicState.STOPPED);
    }

    @Override
    public void handleNotice(Notice notice) {

        switch (notice.getType()) {

            case START_STORY:
                StartStoryNotice ssn = (StartStoryNotice) notice;
                // A post-mission scene cuts off any music still playing.
                if (ssn.isPostMissionScene() && getMusicState() == MusicState.PLAYING_MUSIC) {
                    super.cancelCurrentTask();
                }
                break;

            case CLIP_STARTED:
                // Remembered so that tracks started while a clip plays begin ducked.
                if (!mClipIsPlaying) {
                    mClipIsPlaying = true;
                }

                if (getMusicState() == MusicState.PLAYING_MUSIC) {
                    // Lower the volume
                    MusicTask mt = (MusicTask) getCurrentTask();
                    mt.duckVolumeDown();
                }
                break;

            case ANNOUNCE_STARTED:
                MusicTask mt = (MusicTask) getCurrentTask();

                if (mt == null) {
                    if (debugLog && debugLogMusicAnnounce) {
                        Log.i(TAG, "\t getCurrentTask() is NULL (that's OK, nothing to do...)");
                    }
                } else {
                    if (debugLog && debugLogMusicAnnounce) {
                        Log.i(TAG, "\t getCurrentTask() is NOT null, looking good.");
                    }
                    Log.w(TAG, "\t MusicState ( " + getMusicState().toString() + " ).");
                    // Ducking also applies while PAUSED, so the track resumes at the ducked
                    // volume.
                    if ((getMusicState() == MusicState.PLAYING_MUSIC) || (getMusicState() == MusicState.PAUSED)) {
                        // Lower the volume
                        mt.duckVolumeDown();
                    }
                }
                break;

            case CLIP_COMPLETED:
                if (mClipIsPlaying) {
                    mClipIsPlaying = false;
                }

                // We shouldn't be in this state when no issues, but could be if we encountered
                // an IOException on accessing mp3 on external SD card.
                if (getMusicState() == MusicState.PLAYING_MUSIC) {
                    //Check if we are going to play another clip - HACK
                    int clipCountInQueue = ((ClipCompletedNotice) notice).getClipsInQueueCount();
                    // Volume is raised only when no further clip is queued. This avoids going to
                    // full volume between back-to-back clips.
                    if (clipCountInQueue == 0) {
                        //Go back to a full volume
                        MusicTask mtRaiser = (MusicTask) getCurrentTask();
                        mtRaiser.duckVolumeUp();
                    }
                }
                break;

            case ANNOUNCE_COMPLETED:
                mt = (MusicTask) getCurrentTask();
                if (debugLog && debugLogMusicAnnounce) {
                    if (mt == null) {
                        Log.i(TAG, "\t\t getCurrentTask() is NULL at ANNOUNCE_COMPLETED (that's OK, nothing to do...)");
                    }
                }
                if (mt != null) {
                    if ((getMusicState() == MusicState.PLAYING_MUSIC) || (getMusicState() == MusicState.PAUSED)) {
                        // Raise the volume
                        mt.duckVolumeUp();
                    }
                }
                break;

            case DO_MUSIC:
                startMusicOrSilence();
                break;

            case DO_MUSIC_FOREVER:
                // Only the first DO_MUSIC_FOREVER starts playback. Nothing in this class clears
                // the flag, and repeats are ignored.
                if (!mDoMusicForever) {
                    mDoMusicForever = true;
                    startMusicOrSilence();
                }
                break;

            case CHASE_STARTED:
                mInChase = true;
                break;

            case CHASE_COMPLETED:
                mInChase = false;
                break;

            case DBG_FAST_FORWARD_MUSIC:
                debugNextClip();
                break;

        }
    }

    /**
     * Records the start wall time first, because sendMusicDueToEndNotice() (from
     * startSilenceTimer() or MusicTask.startMusic()) needs it. A pending bookmark means the
     * interrupted track resumes instead of a new one being picked.
     */
    private void startMusicOrSilence() {

        mAudioStartWallTimeSecs = super.getEngine().getWallClock();

        if (mPlaylistID != NO_PLAYLIST) {
            Log.w(TAG, "MusicManager HAS a playlist... going to create a Music Task. Start the music.");

            MusicTask mt;
            if (mTrackBookmarkMillisec == null) {
                mt = createNextTrackTask();
            } else {
                mt = restoreTrackTask();
            }

            if (mt != null) {
                Log.w(TAG, "MusicTask successfully created and validated, enter MusicTask");
                super.enterTask(mt);
            } else {
                // Things went wrong
                Log.i(TAG, "Damn, no MusicTask, ok silence it is");
                // Dropping the playlist is permanent for this manager, so every later DO_MUSIC
                // goes straight to silence.
                mCurrentTrackListIndex = -1;
                // Reset the playlist id to NO_PLAYLIST
                mPlaylistID = NO_PLAYLIST;
                // We want to make sure this silence manager starts running
                // rather than sending an event to a segue
                startSilenceTimer();
                // An empty playlist falls back to silence quietly. Any other failure is announced
                // and reported to the service.
                if (!mIsEmptyPlaylist) {
                    announcePlaylistError();
                    mMissionRunService.onPlaylistError();
                } else {
                    Log.e(TAG, "Make no announcement. It's just an empty playlist.");
                }


            }
        } else {
            Log.i(TAG, "MusicManager is in NO_PLAYLIST mode... not going to create a Music Task. Start the silence.");
            startSilenceTimer();
        }

    }

    @Override
    public void taskDidStart(Task task) {
        super.taskDidStart(task);
        setState(MusicState.PLAYING_MUSIC);
        // Tell HUD who we're listening to unless we're playing bookmark track
        if (mTrackBookmarkMillisec == null) {
            mMissionRunService.sendNewTrackEvent(mCurrentArtistName, mCurrentTrackName);
            mPlayedAtLeastOneTrack = true;
        }
    }

    @Override
    public void taskDidFinish(Task task) {
        super.taskDidFinish(task);
        setState(MusicState.IDLE);
        // Back to the sentinel, so a due-to-end request before the next start is rejected.
        mAudioStartWallTimeSecs = DEFAULT_AUDIO_START;

        // The bookmark is kept unless the track was played to its end
        MusicTask mt = (MusicTask) task;
        // Only a natural end clears the bookmark. skipTask() finishes without reaching the end, so
        // an interrupted track keeps its bookmark and resumes on the next DO_MUSIC.
        if (mt.didReachEndOfTrack()) {
            // Since we had to play what we restored, we now have to reset it!
            mTrackBookmarkMillisec = null;
        }

        // Apply the check for how much music has been played
        boolean checkPassed = checkPlayedEnoughMusic();
        sendMusicDoneNotice(checkPassed);
    }

    /**
     * What this method does:
     * 1) Count up the silence timer (secs) when there is no playlist
     * 2) Interrupt music that has played past its allowed end time
     *
     * @param clockSecs the wall time in secs
     */
    @Override
    public void tick(double clockSecs) {

        // silenceTimerSecs counts tick() calls, not elapsed clockSecs. It equals seconds only when
        // tick runs once per second.
        if (mPlaylistID == NO_PLAYLIST) {
            if (mState == MusicState.PLAYING_SILENCE) {
                silenceTimerSecs++;

                if (debugLog && debugLogSilenceTick) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(TAG);
                    sb.append(" counter incrementing, currently: ");
                    sb.append(silenceTimerSecs);
                    sb.append(" vs silence secs of: ");
                    sb.append(SILENCE_TIME_SECS);
                    Log.i(TAG, sb.toString());
                }

                long compareSilenceTime = SILENCE_TIME_SECS;
                if (silenceTimerSecs >= compareSilenceTime) {
                    silenceTimerSecs = 0;
                    // If the flag is set, we don't go straight to idle
                    if (mDoMusicForever) {
                        sendMusicDoneNotice(false);
                    } else {
                        // This will set the state so we know we're in IDLE
                        // Do NOT send notice before setting state!
                        setState(MusicState.IDLE);
                        // Ask the ZRS mission manager to apply the check and decide
                        // what to do...
                        sendMusicDoneNotice(true);
                    }
                }
            }
        } else {
            if (mState == MusicState.PLAYING_MUSIC) {
                // Disable interrupt if we're in the middle of a chase. (boolean on CHASE_STARTED &
                // CHASE_COMPLETED)
                if (!mInChase && mInterruptMusic && (clockSecs >= mAudioEndWallTimeSecs) && (super.getCurrentTask() != null)
                        && (super.getManagerState() == Manager.ManagerState.EXECUTING_TASK)) {

                    MusicTask mt = (MusicTask) super.getCurrentTask();
                    // Get the bookmark, in case we have to restore
                    mTrackBookmarkMillisec = mt.getTrackCurrentTimeIndex();
                    if (debugLog && debugLogMusicInterrupt) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(TAG);
                        sb.append(" mAudioEndWallTime reached at ");
                        sb.append(clockSecs);
                        sb.append(" after start: ");
                        sb.append(mAudioStartWallTimeSecs);
                        sb.append(" with length: ");
                        sb.append(mAudioEndWallTimeSecs);
                        sb.append(" at music track time: ");
                        sb.append(mTrackBookmarkMillisec);
                        Log.i(TAG, sb.toString());
                    }
                    super.getCurrentTask().skipTask();
                }
            }
        }

    }

    private boolean checkDurationTooLong(int millisec) {
        return ((millisec) > MAX_MUSIC_SECONDS * 1000);
    }

    /**
     * Strict comparison. Exactly MIN_MUSIC_SECONDS of music does not pass.
     */
    private boolean checkPlayedEnoughMusic() {
        return mMusicAmountPlayedSoFarMillisec > MIN_MUSIC_SECONDS * 1000;
    }

    public void debugNextClip() {
        if (mState == MusicState.PLAYING_MUSIC) {
            Task task = getCurrentTask();
            if (task != null) {
                task.skipTask();
            }
        } else if (mState == MusicState.PLAYING_SILENCE) {
            // Sets the counter to the limit. The next tick increments past it and ends the
            // silence.
            silenceTimerSecs = SILENCE_TIME_SECS;
        }
    }

//----------------------------------------------

    /**
     * These enum values represent the states for the next track loader state machine
     * created from within createNextTrackTask()
     *
     * @see #createNextTrackTask()
     */
    private enum NEXT_TRACK {
        /**
         * We got a valid music task
         */
        GOT,
        /**
         * We gave up on getting one
         */
        NOT_GOT,
        /**
         * Still searching...
         */
        FETCHING
    }

    private enum MusicState {
        IDLE,
        PLAYING_MUSIC,
        PLAYING_SILENCE,
        STOPPED,
        PAUSED
    }

}
