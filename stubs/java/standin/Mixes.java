package standin;

import java.util.Vector;

import music.cpp.client.Album;
import music.cpp.client.Artist;
import music.cpp.client.NativeAlbum;
import music.cpp.client.NativeArtist;
import music.cpp.client.NativeEngine;
import music.cpp.client.NativeSong;
import music.cpp.client.Profile;
import music.cpp.client.Song;

/**
 * The engine's stand-in, mixes: playlists from seeds, remixes, morphing, nearest artists and albums, shuffling, profiles.
 * For now every native answers plainly (nothing, false, null, an empty list); a later issue
 * fills this part.
 */
public class Mixes {

    public static Vector nearestArtists(NativeEngine engine, long ptr, Artist artist) {
        return new Vector();
    }

    public static Vector nearestAlbums(NativeEngine engine, long ptr, Album album) {
        return new Vector();
    }

    public static Vector getPlaylist(NativeEngine engine, long ptr, Song[] results, int hourAdjust, int fudge, int minTime, int maxTime, int maxCount, int followsLimit) {
        return new Vector();
    }

    public static Vector getRemix(NativeEngine engine, long ptr, Song[] original, Vector candidates, Vector destinations, Vector randomizers, Vector flags, int minFreq, int maxFreq, int minTime, int maxTime, int maxCount, int followsLimit) {
        return new Vector();
    }

    public static void shuffle(NativeEngine engine, long ptr, Vector array, int duration) {
    }

    public static Vector morphPlaylist(NativeEngine engine, long ptr, Vector input, int newCount, boolean deviceSide, int hourAdjust, int limit) {
        return new Vector();
    }

    public static Profile getProfile(NativeSong self, long id) {
        return null;
    }

    public static boolean hasProfile(NativeArtist self, long id) {
        return false;
    }

    public static Profile getProfile(NativeArtist self, long id) {
        return null;
    }

    public static Profile getProfile(NativeAlbum self, long id) {
        return null;
    }

    public static boolean hasProfile(NativeAlbum self, long id) {
        return false;
    }
}
