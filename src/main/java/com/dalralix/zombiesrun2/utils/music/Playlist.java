package com.dalralix.zombiesrun2.utils.music;

import android.net.Uri;

/**
 * A device playlist: its media store id and name, the number of songs, and the content URI of
 * its members.
 */
public class Playlist {

    private final int mId;
    private final String mName;
    private int mNumSongs;
    private Uri mContentUri;

    public Playlist(int id, String name) {
        mId = id;
        mName = name;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public int getNumSongs() {
        return mNumSongs;
    }

    public void setNumSongs(int numSongs) {
        mNumSongs = numSongs;
    }

    public void setContentUri(Uri contentUri) {
        mContentUri = contentUri;
    }
}
