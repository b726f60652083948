package standin;

import java.util.List;
import java.util.Vector;

import music.cpp.client.Album;
import music.cpp.client.Artist;
import music.cpp.client.NativeEngine;
import music.cpp.client.Song;
import music.cpp.client.SongFilter;

/**
 * The engine's stand-in, filters: the user filters, the current filter and the exclusions
 * (slots 0 add, 1 analysis, 2 mixes).
 * For now every native answers plainly (nothing, false, null, an empty list); a later issue
 * fills this part.
 */
public class Filters {

    // ---- what the other parts ask (under Core.data) ----

    /** whether the song is in its engine's current filter: no filter is set yet, so every song is */
    static boolean passes(SongRecord r) {
        return true;
    }

    /** whether the exclusion of the slot excludes the song: none is set yet */
    static boolean excluded(int slot, SongRecord r) {
        return false;
    }

    /** the names of the user filters the song is in, for its Filter field: there are none yet */
    static String passing(SongRecord r) {
        return "";
    }

    /** adds the engine's filters to the library file's records: there are none yet */
    static void save(EngineState s, List<String[]> records) {
    }

    /** takes a library file record of this part; false when it is not one */
    static boolean load(EngineState s, String[] record) {
        return false;
    }

    // ---- NativeEngine ----

    public static boolean checkSong(NativeEngine engine, long ptr, Song s) {
        return true;
    }

    public static boolean checkArtist(NativeEngine engine, long ptr, Artist a) {
        return true;
    }

    public static boolean checkAlbum(NativeEngine engine, long ptr, Album a) {
        return true;
    }

    public static void setExclusion(int index, byte[] data, int count) {
    }

    public static Vector getFilters(NativeEngine engine, long ptr) {
        return new Vector();
    }

    public static SongFilter getFilter(NativeEngine engine, long ptr) {
        return null;
    }

    public static void setFilter(NativeEngine engine, long ptr, long id) {
    }

    public static void deleteFilter(NativeEngine engine, long ptr, long id) {
    }

    public static SongFilter addFilter(NativeEngine engine, long ptr, String name, int flags, int[] ids, int[] types, String[] broad, String[] finegrained, boolean active) {
        return null;
    }

    public static void updateFilter(NativeEngine engine, long ptr, long id, String name, int flags, int[] ids, int[] types, String[] broad, String[] finegrained, boolean active) {
    }

    public static SongFilter customFilter(NativeEngine engine, long ptr, int flags, int[] ids, int[] types, String[] broad, String[] finegrained, boolean actual) {
        return null;
    }
}
