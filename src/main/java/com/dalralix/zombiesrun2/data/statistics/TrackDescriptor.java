/*
 * Pairs an artist name with a track name and compares instances by both fields, with a hash code
 * to match, so equal pairs behave as the same key in hash maps. Neither field can change after
 * construction.
 */
package com.dalralix.zombiesrun2.data.statistics;

public class TrackDescriptor {
    private String mArtist, mTrack;

    public TrackDescriptor(String artistName, String trackName) {
        mArtist = artistName;
        mTrack = trackName;
    }

    public String getArtist() {
        return mArtist;
    }

    public String getTrack() {
        return mTrack;
    }

    /**
     * This overload is picked only when the argument's static type is TrackDescriptor; hash
     * collections call equals(Object) below.
     */
    public boolean equals(TrackDescriptor obj) {
        return mArtist.equals(obj.getArtist()) && mTrack.equals(obj.getTrack());
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if(obj instanceof TrackDescriptor) {
            TrackDescriptor other = (TrackDescriptor) obj;
            result = mArtist.equals(other.getArtist()) && mTrack.equals(other.getTrack());
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Equal pairs give equal sums, as hashing requires; a pair with artist and track swapped
        // gives the same hash too.
        return mArtist.hashCode() + mTrack.hashCode();
    }

    @Override
    public String toString() {
        return "<TrackDescriptor | " + mArtist + " | " + mTrack + ">";
    }
}
