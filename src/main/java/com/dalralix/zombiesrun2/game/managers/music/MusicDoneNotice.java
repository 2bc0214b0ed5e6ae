package com.dalralix.zombiesrun2.game.managers.music;

import com.dalralix.zombiesrun2.engine.base.Manager;
import com.dalralix.zombiesrun2.engine.base.Notice;

/**
 * A notice that signals that the music subsystem
 * is finished playing all available music
 *
 * The method hasPlayedEnoughMusic() returns TRUE if the available music
 * sufficed, or FALSE if not.
 *
 */
public class MusicDoneNotice extends Notice {

    /**
     * False means the available music ran out before enough had been played.
     */
    private boolean mPlayedEnoughMusic;

    public MusicDoneNotice(Manager sourceManager, boolean playedEnoughMusic) {
        // The type is always MUSIC_DONE, so handlers can switch on the type alone.
        super(NoticeType.MUSIC_DONE, sourceManager);
        mPlayedEnoughMusic = playedEnoughMusic;
    }

    public boolean hasPlayedEnoughMusic() {
        return mPlayedEnoughMusic;
    }

}
