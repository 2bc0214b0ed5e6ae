package com.dalralix.zombiesrun2.game.managers.music;

import com.dalralix.zombiesrun2.engine.base.Manager;
import com.dalralix.zombiesrun2.engine.base.Notice;

/**
 * A notice that signals that the music subsystem
 * is soon to run out of music, carrying the wall time
 * at which the music is due to end.
 *
 */
public class MusicDueToEndNotice extends Notice {

    private double wallTime;
    private boolean mStoryStandbyUpdatesEnabled;

    /**
     * The type is always MUSIC_DUE_TO_END. wallTime is the time the music is due to end, and both
     * values are stored exactly as given.
     */
    public MusicDueToEndNotice(Manager sourceManager, double wallTime, boolean storyStandbyUpdatesEnabled) {
        super(NoticeType.MUSIC_DUE_TO_END, sourceManager);
        this.wallTime = wallTime;
        mStoryStandbyUpdatesEnabled = storyStandbyUpdatesEnabled;
    }

    public double getWallTime() {
        return wallTime;
    }

    public boolean isStoryStandbyUpdatesEnabled() {
        return mStoryStandbyUpdatesEnabled;
    }

}
