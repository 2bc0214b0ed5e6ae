/*
 * Reads the device's audio playlists from MediaStore into Playlist objects that hold the id, the
 * name, the member count and the members' content URI. The list is cached in a static field shared
 * by all callers. getPlaylists(Context) builds it once from Constants.URI_LIST[0], while
 * getFreshPlaylists and findPlaylist drop the cache and query again. getPlaylistAtIndex reads only
 * the cache, so one of the builders must run first.
 */
package com.dalralix.zombiesrun2.utils.music;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Audio.Playlists;

import com.dalralix.zombiesrun2.Constants;

import java.util.ArrayList;
import java.util.List;

public class PlaylistHelper {

    /**
     * This sentinel id means "none chosen", and findPlaylist returns null for it without querying.
     */
    public static final int NO_PLAYLIST = -1;

    /**
     * The cached list is null until the first build, and every rebuild replaces it.
     */
    private static ArrayList<Playlist> playlists;

    private static final String TAG = "PlaylistHelper";

    private static final boolean debugLog = false;

    public static List<Playlist> getPlaylists(Context context) {
        // Only the first call queries. Later calls return the same list even if playlists changed,
        // until getFreshPlaylists clears it.
        return (playlists != null) ? playlists :
            (playlists = getPlaylists(context, Constants.URI_LIST[0]));
    }

    /**
     * The index counts positions in the cached list, in the order the query returned rows. An
     * index out of range throws IndexOutOfBoundsException.
     */
    public static Playlist getPlaylistAtIndex(int index) {
        if (playlists == null) {
            throw new RuntimeException("Playlists list hasn't been built yet.");
        }

        return playlists.get(index);
    }

    private static ArrayList<Playlist> getPlaylists(Context context, Uri playlistContentUri) {

        final ContentResolver resolver = context.getContentResolver();
        final Uri playlistsURI = playlistContentUri;
        final String[] playlistColumns = new String[] {
                Playlists._ID,
                Playlists.NAME
        };
        // Null selection and sort order fetch every playlist row in the provider's default order.
        final Cursor cursor = resolver.query(playlistsURI, playlistColumns, null, null, null);
        final ArrayList<Playlist> playlists = new ArrayList<Playlist>();

        // A null cursor leaves the list empty, so the member loop below does nothing and an empty
        // list is returned.
        if (cursor != null) {

            final int columnIndex = cursor.getColumnIndex(Playlists.NAME);
            final int idIndex = cursor.getColumnIndex(Playlists._ID);
            // On an empty cursor moveToFirst leaves isAfterLast true, so the loop body never runs.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                final int id = cursor.getInt(idIndex);
                final String playlistName = cursor.getString(columnIndex);

                playlists.add(new Playlist(id, playlistName));

                cursor.moveToNext();
            }   // cursor.isAfterLast()

            cursor.close();

        } // cursor != null

        // Number of songs for each playlist
        final String[] proj = new String[]{
                "audio_id",
                "artist",
                "title",
                "_id" };

        // This second pass makes one members query per playlist, so the cost grows with the number
        // of playlists. Only the row count is used, not the projected columns.
        for (Playlist playlist : playlists) {

            // The members URI is built on the "external" volume from each playlist id, and the
            // same URI is stored for later playback queries.
            final Uri uri = Playlists.Members.getContentUri("external", playlist.getId());
            final Cursor c = resolver.query(uri, proj, null, null, null);

            final int numSongs = c.getCount();

            playlist.setNumSongs(numSongs);

            // Save Uri
            playlist.setContentUri(uri);

            c.close();
        }

        return playlists;
    }

    public static boolean hasPlaylists(Context context) {
        // This may trigger the first build and otherwise answers from the cache, which can be out
        // of date.
        return getPlaylists(context).size() > 0;
    }

    /**
     * Get a fresh list of playlists
     * @return a fresh list of playlists
     */
    public static List<Playlist> getFreshPlaylists(Context context) {
        // Clearing the cache forces a full query. Lists returned earlier stay as they were and are
        // not updated.
        playlists = null;
        return getPlaylists(context);
    }

    public static boolean isPlaylistPresent(Context context, int playlistId) {
        return findPlaylist(context, playlistId) != null;
    }

    public static Playlist findPlaylist(Context context, int playlistId) {

        Playlist playlistToReturn = null;

        if (playlistId != NO_PLAYLIST) {
            // Each lookup queries MediaStore again and replaces the shared cache, so indexes used
            // with getPlaylistAtIndex may then point at different playlists.
            List<Playlist> playlistItemList = getFreshPlaylists(context);
            for (Playlist playlist : playlistItemList) {
                if (playlist.getId() == playlistId) {
                    playlistToReturn = playlist;
                    // Ids are compared with ==, and the first playlist with a matching id wins.
                    break;
                }
            }
        }

        return playlistToReturn;
    }
}
