package standin;

import java.util.List;
import java.util.Vector;

import music.cpp.client.NativeEngine;
import music.cpp.client.UserPlaylist;

/**
 * The engine's stand-in, playlists: the UserPlaylist natives over .m3u files and the engine's playlist list.
 * For now every native answers plainly (nothing, false, null, an empty list); a later issue
 * fills this part.
 */
public class Playlists {

    // ---- the library file (under Core.data) ----

    /** adds the engine's playlists to the library file's records: none are kept yet */
    static void save(EngineState s, List<String[]> records) {
    }

    /** takes a library file record of this part; false when it is not one */
    static boolean load(EngineState s, String[] record) {
        return false;
    }

    // ---- NativeEngine and UserPlaylist ----

    public static Vector getPlaylists(NativeEngine engine, long ptr) {
        return new Vector();
    }

    public static UserPlaylist addPlaylist(NativeEngine engine, long ptr, String name) {
        return null;
    }

    public static UserPlaylist addDevicePlaylist(NativeEngine engine, long ptr, String name, long id) {
        return null;
    }

    public static void deletePlaylist(NativeEngine engine, long ptr, long id) {
    }

    public static String savePlaylist(NativeEngine engine, long ptr, long id) {
        return null;
    }

    public static void setDirty(UserPlaylist self, long id, boolean d) {
    }

    public static boolean isDirty(UserPlaylist self, long id) {
        return false;
    }

    public static void setName(UserPlaylist self, long id, String s) {
    }

    public static String getName(UserPlaylist self, long id) {
        return null;
    }

    public static void add(UserPlaylist self, long id, String s) {
    }

    public static void add(UserPlaylist self, long id, long id2) {
    }

    public static void removeSong(UserPlaylist self, long id, long id2) {
    }

    public static void removePointer(UserPlaylist self, long id, long id2) {
    }

    public static void clear(UserPlaylist self, long id) {
    }

    public static Vector getSongs(UserPlaylist self, long id, long id2) {
        return new Vector();
    }

    public static boolean contains(UserPlaylist self, long id, long id2) {
        return false;
    }

    public static void update(UserPlaylist self, long id, Vector v) {
    }

    public static void unload(UserPlaylist self, long id) {
    }

    public static boolean isLoaded(UserPlaylist self, long id) {
        return false;
    }

    public static void setLoaded(UserPlaylist self, long id, boolean l) {
    }

    public static boolean isRelative(UserPlaylist self, long id) {
        return false;
    }

    public static void setRelative(UserPlaylist self, long id, boolean r) {
    }

    public static boolean isExtended(UserPlaylist self, long id) {
        return false;
    }

    public static void setExtended(UserPlaylist self, long id, boolean e) {
    }
}
