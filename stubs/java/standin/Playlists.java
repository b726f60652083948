package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import music.cpp.client.NativeEngine;
import music.cpp.client.Song;
import music.cpp.client.UserPlaylist;

/**
 * The engine's stand-in, playlists: the UserPlaylist natives over .m3u files and the engine's playlist list.
 * A playlist's songs are read from its file when first asked for; the library file remembers
 * the playlists (file, name and flags), not their songs.
 */
public class Playlists {

    /** one playlist of an engine */
    static class Record {
        final long id;
        final EngineState engine;
        final UserPlaylist object;
        File file;
        String name;
        List<SongRecord> songs = new ArrayList<SongRecord>();
        boolean loaded, dirty, relative, extended;
        /** a playlist made on a device by addDevicePlaylist */
        boolean device;

        Record(EngineState engine, File file, String name) {
            this.id = Core.newId();
            this.engine = engine;
            this.file = file;
            this.name = name;
            this.object = new UserPlaylist(file == null ? null : file.getPath(), id);
        }
    }

    /** every playlist by id; guarded by Core.data */
    static final Map<Long, Record> lists = new LinkedHashMap<Long, Record>();

    static Record record(long id) {
        synchronized (Core.data) {
            return lists.get(id);
        }
    }

    /** the list's name: its file's, less the extension */
    static String nameOf(File f) {
        String n = f.getName();
        return n.toLowerCase().endsWith(".m3u") ? n.substring(0, n.length() - 4) : n;
    }

    /** a new playlist of the engine over the file, its flags taken from the file's lines */
    static Record make(EngineState s, File file, String name, boolean device) {
        Record p = new Record(s, file, name);
        p.device = device;
        if (file.isFile()) {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
                String line;
                while ((line = r.readLine()) != null) {
                    line = line.replace("\uFEFF", "").trim();
                    if (line.startsWith("#EXTM3U")) {
                        p.extended = true;
                    } else if (line.length() > 0 && !line.startsWith("#") && !new File(line).isAbsolute()) {
                        p.relative = true;
                    }
                }
            } catch (IOException e) {
                // an unreadable list keeps plain flags
            }
        }
        synchronized (Core.data) {
            lists.put(p.id, p);
            s.dirty = true;
        }
        return p;
    }

    /** reads the list's songs from its file: those of the engine, relative paths taken from the list's folder */
    static void read(Record p, EngineState s) {
        List<SongRecord> songs = new ArrayList<SongRecord>();
        if (p.file != null) {
            for (File f : Songs.entries(p.file)) {
                synchronized (Core.data) {
                    SongRecord r = s.paths.get(Songs.path(f));
                    if (r != null) {
                        songs.add(r);
                    }
                }
            }
        }
        synchronized (Core.data) {
            p.songs = songs;
            p.loaded = true;
            p.dirty = false;
        }
    }

    /** writes the list's file: #EXTM3U/#EXTINF when extended, paths relative to the list when relative */
    static boolean write(Record p) {
        if (!p.loaded) {
            read(p, p.engine);
        }
        File dir = p.file.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (PrintWriter w = new PrintWriter(new OutputStreamWriter(new FileOutputStream(p.file), "UTF-8"))) {
            if (p.extended) {
                w.println("#EXTM3U");
            }
            synchronized (Core.data) {
                for (SongRecord r : p.songs) {
                    if (p.extended) {
                        w.println("#EXTINF:" + r.seconds + "," + (r.artist.length() > 0 ? r.artist + " - " : "") + r.title);
                    }
                    String path = r.path;
                    if (p.relative && dir != null) {
                        try {
                            path = dir.toPath().relativize(new File(r.path).toPath()).toString();
                        } catch (IllegalArgumentException e) {
                            // another drive: the full path
                        }
                    }
                    w.println(path);
                }
                p.dirty = false;
            }
            return true;
        } catch (IOException e) {
            System.err.println("Cannot write " + p.file + ": " + e);
            return false;
        }
    }

    // ---- the library file (under Core.data) ----

    /** adds the engine's playlists to the library file's records */
    static void save(EngineState s, List<String[]> records) {
        for (Record p : lists.values()) {
            if (p.engine == s && p.file != null) {
                records.add(new String[] { "playlist", p.file.getPath(), p.name,
                    (p.relative ? "R" : "") + (p.extended ? "X" : "") + (p.device ? "D" : "") });
            }
        }
    }

    /** takes a library file record of this part; false when it is not one */
    static boolean load(EngineState s, String[] record) {
        if (!record[0].equals("playlist") || record.length < 4) {
            return false;
        }
        Record p = new Record(s, new File(record[1]), record[2]);
        p.relative = record[3].indexOf('R') >= 0;
        p.extended = record[3].indexOf('X') >= 0;
        p.device = record[3].indexOf('D') >= 0;
        synchronized (Core.data) {
            lists.put(p.id, p);
        }
        return true;
    }

    // ---- NativeEngine and UserPlaylist ----

    public static Vector getPlaylists(NativeEngine engine, long ptr) {
        EngineState s = Core.state(engine, ptr);
        Vector v = new Vector();
        synchronized (Core.data) {
            for (Record p : lists.values()) {
                if (p.engine == s) {
                    v.add(p.object);
                }
            }
        }
        return v;
    }

    /** the playlist over the .m3u file name; the one there is when the engine has it already */
    public static UserPlaylist addPlaylist(NativeEngine engine, long ptr, String name) {
        EngineState s = Core.state(engine, ptr);
        File f = new File(Songs.path(new File(name)));
        synchronized (Core.data) {
            for (Record p : lists.values()) {
                if (p.engine == s && f.equals(p.file)) {
                    return p.object;
                }
            }
        }
        return make(s, f, nameOf(f), false).object;
    }

    /** a playlist on the device, its file under the device's root by the playlist publish pattern */
    public static UserPlaylist addDevicePlaylist(NativeEngine engine, long ptr, String name, long id) {
        EngineState s = Core.state(engine, ptr);
        Devices.Thunk t = Devices.thunk(id);
        if (t == null) {
            return null;
        }
        File f = new File(t.root, Devices.fill(t.playlistPattern, null, name));
        return make(s, new File(Songs.path(f)), name, true).object;
    }

    public static void deletePlaylist(NativeEngine engine, long ptr, long id) {
        EngineState s = Core.state(engine, ptr);
        synchronized (Core.data) {
            if (lists.remove(id) != null) {
                s.dirty = true;
            }
        }
    }

    /** writes the playlist's file; its path, or null when it cannot be written */
    public static String savePlaylist(NativeEngine engine, long ptr, long id) {
        Record p = record(id);
        return p != null && p.file != null && write(p) ? p.file.getPath() : null;
    }

    public static void setDirty(UserPlaylist self, long id, boolean d) {
        Record p = record(id);
        if (p != null) {
            p.dirty = d;
        }
    }

    public static boolean isDirty(UserPlaylist self, long id) {
        Record p = record(id);
        return p != null && p.dirty;
    }

    public static void setName(UserPlaylist self, long id, String s) {
        Record p = record(id);
        if (p != null) {
            p.name = s;
            p.engine.dirty = true;
        }
    }

    public static String getName(UserPlaylist self, long id) {
        Record p = record(id);
        return p == null ? "" : p.name;
    }

    /** adds the engine's song of that path */
    public static void add(UserPlaylist self, long id, String s) {
        Record p = record(id);
        if (p != null) {
            synchronized (Core.data) {
                SongRecord r = p.engine.paths.get(Songs.path(new File(s)));
                if (r != null) {
                    p.songs.add(r);
                }
            }
        }
    }

    public static void add(UserPlaylist self, long id, long id2) {
        Record p = record(id);
        SongRecord r = Core.song(id2);
        if (p != null && r != null) {
            synchronized (Core.data) {
                p.songs.add(r);
            }
        }
    }

    /** takes the song out of the list: a change to save */
    public static void removeSong(UserPlaylist self, long id, long id2) {
        removePointer(self, id, id2);
        Record p = record(id);
        if (p != null) {
            p.dirty = true;
        }
    }

    /** forgets the song in the list, leaving the list's state as it is */
    public static void removePointer(UserPlaylist self, long id, long id2) {
        Record p = record(id);
        if (p != null) {
            synchronized (Core.data) {
                p.songs.removeIf(r -> r.id == id2);
            }
        }
    }

    public static void clear(UserPlaylist self, long id) {
        Record p = record(id);
        if (p != null) {
            synchronized (Core.data) {
                p.songs.clear();
            }
        }
    }

    /** the list's songs that are still in the library; read from the file the first time */
    public static Vector getSongs(UserPlaylist self, long id, long id2) {
        Record p = record(id);
        Vector v = new Vector();
        if (p == null) {
            return v;
        }
        if (!p.loaded) {
            EngineState s = Core.state(id2);
            read(p, s == null ? p.engine : s);
        }
        synchronized (Core.data) {
            for (SongRecord r : p.songs) {
                if (Core.songs.containsKey(r.id)) {
                    v.add(r.song);
                }
            }
        }
        return v;
    }

    public static boolean contains(UserPlaylist self, long id, long id2) {
        Record p = record(id);
        if (p == null) {
            return false;
        }
        synchronized (Core.data) {
            for (SongRecord r : p.songs) {
                if (r.id == id2) {
                    return true;
                }
            }
        }
        return false;
    }

    /** the list becomes these songs, in this order */
    public static void update(UserPlaylist self, long id, Vector v) {
        Record p = record(id);
        if (p == null) {
            return;
        }
        List<SongRecord> songs = new ArrayList<SongRecord>();
        for (Object o : v) {
            SongRecord r = Songs.record((Song) o);
            if (r != null) {
                songs.add(r);
            }
        }
        synchronized (Core.data) {
            p.songs = songs;
        }
    }

    public static void unload(UserPlaylist self, long id) {
        Record p = record(id);
        if (p != null) {
            synchronized (Core.data) {
                p.songs = new ArrayList<SongRecord>();
                p.loaded = false;
            }
        }
    }

    public static boolean isLoaded(UserPlaylist self, long id) {
        Record p = record(id);
        return p != null && p.loaded;
    }

    public static void setLoaded(UserPlaylist self, long id, boolean l) {
        Record p = record(id);
        if (p != null) {
            p.loaded = l;
        }
    }

    public static boolean isRelative(UserPlaylist self, long id) {
        Record p = record(id);
        return p != null && p.relative;
    }

    public static void setRelative(UserPlaylist self, long id, boolean r) {
        Record p = record(id);
        if (p != null) {
            p.relative = r;
            p.engine.dirty = true;
        }
    }

    public static boolean isExtended(UserPlaylist self, long id) {
        Record p = record(id);
        return p != null && p.extended;
    }

    public static void setExtended(UserPlaylist self, long id, boolean e) {
        Record p = record(id);
        if (p != null) {
            p.extended = e;
            p.engine.dirty = true;
        }
    }
}
