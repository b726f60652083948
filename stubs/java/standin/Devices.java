package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import music.cpp.client.DeviceThunk;
import music.cpp.client.MusicClient;
import music.cpp.client.NativeEngine;
import music.cpp.client.Song;

/**
 * The engine's stand-in, devices: disk devices (a folder each) and their thunks, and the media players on the network.
 * A disk device has its own engine over the audio files under its root; the devices are
 * remembered in the file "devices" of the devicesFolder option, a line each (root, name, song and
 * playlist publish patterns, the engine's library file). There is no hardware device and no
 * media player on the network.
 */
public class Devices {
    static final String SONG_PATTERN = "%artist/%album/%file";
    static final String PLAYLIST_PATTERN = "%name.m3u";

    /** one disk device, or the disk beside a library (getDiskThunk) */
    static class Thunk {
        final long id;
        final DeviceThunk object;
        File root;
        EngineState engine;
        String songPattern = SONG_PATTERN, playlistPattern = PLAYLIST_PATTERN;

        Thunk(String name, File root, EngineState engine) {
            this.id = Core.newId();
            this.object = new DeviceThunk(name, id);
            this.root = root;
            this.engine = engine;
        }
    }

    /** the devices, by id; guarded by Core.data */
    static final Map<Long, Thunk> devices = new LinkedHashMap<Long, Thunk>();
    /** the disk thunk of each library engine, by the engine's id */
    static final Map<Long, Thunk> disks = new HashMap<Long, Thunk>();
    /** the thunk whose root holds an engine's library file, by the engine's id */
    static final Map<Long, Thunk> owners = new HashMap<Long, Thunk>();

    static Thunk thunk(long id) {
        synchronized (Core.data) {
            Thunk t = devices.get(id);
            if (t == null) {
                for (Thunk d : disks.values()) {
                    if (d.id == id) {
                        t = d;
                    }
                }
            }
            return t;
        }
    }

    /** the list of remembered devices */
    static File store() {
        return new File(Core.option("devicesFolder", "devices"), "devices");
    }

    /** the client of the library engine, for the device engines' callbacks */
    static MusicClient client() {
        synchronized (Core.data) {
            for (EngineState s : Core.engines.values()) {
                if (s.client != null) {
                    return s.client;
                }
            }
            return null;
        }
    }

    /** a device over the folder, with its engine over the library file */
    static Thunk open(File root, String name, File file) {
        EngineState s = Core.open(client(), file, null);
        Thunk t = new Thunk(name, root, s);
        synchronized (Core.data) {
            devices.put(t.id, t);
        }
        return t;
    }

    /** writes the list of devices */
    static void remember() {
        File f = store();
        f.getParentFile().mkdirs();
        try (PrintWriter w = new PrintWriter(new OutputStreamWriter(new FileOutputStream(f), "UTF-8"))) {
            synchronized (Core.data) {
                for (Thunk t : devices.values()) {
                    String[] fields = { t.root.getPath(), t.object.getName(), t.songPattern, t.playlistPattern, t.engine.file.getPath() };
                    StringBuilder b = new StringBuilder();
                    for (String x : fields) {
                        b.append(b.length() > 0 ? "\t" : "").append(Core.escape(x));
                    }
                    w.println(b);
                }
            }
        } catch (IOException e) {
            System.err.println("Cannot write " + f + ": " + e);
        }
    }

    /** a tag value as one part of a path */
    static String part(String s) {
        s = s == null ? "" : s.replaceAll("[/\\\\:*?\"<>|]", "_").trim();
        return s.length() == 0 ? "_" : s;
    }

    /** Fills in a publish pattern: the song's fields as Tags fills them, %name from the playlist name. */
    static String fill(String pattern, SongRecord r, String name) {
        String p = name == null ? pattern : pattern.replace("%name", part(name));
        return r == null ? p : Tags.fill(p, r, true);
    }

    // ---- DeviceThunk ----

    /** while its root folder is there */
    public static boolean isActive(DeviceThunk self, long id) {
        Thunk t = thunk(id);
        return t != null && t.root.isDirectory();
    }

    public static NativeEngine getEngine(DeviceThunk self, long id) {
        Thunk t = thunk(id);
        return t == null ? null : t.engine.engine();
    }

    /** the skin's disk device image */
    public static String getIcon(DeviceThunk self, long id) {
        return "diskdevice";
    }

    /** rescans the root: new audio files join the device's engine, songs whose file is gone leave it */
    public static void refresh(DeviceThunk self, long id) {
        Thunk t = thunk(id);
        if (t == null) {
            return;
        }
        NativeEngine e = t.engine.engine();
        Songs.addMusic(e, t.engine.id, t.root.getPath(), true);
        List<Long> gone = new ArrayList<Long>();
        synchronized (Core.data) {
            for (SongRecord r : t.engine.songs.values()) {
                if (!new File(r.path).isFile()) {
                    gone.add(r.id);
                }
            }
        }
        for (long songId : gone) {
            Songs.delete(e, t.engine.id, songId, false);
        }
    }

    /** writes the device's library file and forgets the device */
    public static void close(DeviceThunk self, long id, boolean wait) {
        Thunk t;
        synchronized (Core.data) {
            t = devices.remove(id);
        }
        if (t != null) {
            Core.write(t.engine);
            remember();
        }
    }

    /** an audio file that is there */
    public static boolean acceptsPublish(DeviceThunk self, long id, long songId) {
        SongRecord r = Core.song(songId);
        return thunk(id) != null && r != null && Songs.isAudio(new File(r.path)) && new File(r.path).isFile();
    }

    /** copies the song's file under the root by the song publish pattern and adds it to the engine engId */
    public static Song publish(DeviceThunk self, long deviceId, long songId, long engId) {
        Thunk t = thunk(deviceId);
        SongRecord r = Core.song(songId);
        EngineState s = Core.state(engId);
        if (t == null || r == null || s == null) {
            return null;
        }
        File from = new File(r.path);
        File to = new File(Songs.path(new File(t.root, fill(t.songPattern, r, null))));
        try {
            if (!to.exists()) {
                to.getParentFile().mkdirs();
                Files.copy(from.toPath(), to.toPath());
            }
        } catch (IOException e) {
            System.err.println("Cannot copy " + from + " to " + to + ": " + e);
            return null;
        }
        Songs.addMusic(s.engine(), s.id, to.getPath(), true);
        synchronized (Core.data) {
            SongRecord n = s.paths.get(to.getPath());
            return n == null ? null : n.song;
        }
    }

    /** a song of the device's engine, or a playlist of it */
    public static boolean acceptsRemove(DeviceThunk self, long deviceId, long itemId, boolean song) {
        Thunk t = thunk(deviceId);
        if (t == null) {
            return false;
        }
        if (song) {
            SongRecord r = Core.song(itemId);
            return r != null && r.engine == t.engine;
        }
        Playlists.Record p = Playlists.record(itemId);
        return p != null && p.engine == t.engine;
    }

    /** deletes the song (from the engine and its file) or the playlist's file from the device */
    public static boolean remove(DeviceThunk self, long deviceId, long itemId, boolean song) {
        if (!acceptsRemove(self, deviceId, itemId, song)) {
            return false;
        }
        Thunk t = thunk(deviceId);
        if (song) {
            File f = new File(Core.song(itemId).path);
            return Songs.delete(t.engine.engine(), t.engine.id, itemId, true) && f.delete();
        }
        File f = Playlists.record(itemId).file;
        return f == null || !f.exists() || f.delete();
    }

    /** reads the device playlist's file */
    public static boolean load(DeviceThunk self, long deviceId, long context) {
        Thunk t = thunk(deviceId);
        Playlists.Record p = Playlists.record(context);
        if (t == null || p == null || p.file == null) {
            return false;
        }
        Playlists.read(p, t.engine);
        return true;
    }

    /** writes the device playlist's file */
    public static boolean save(DeviceThunk self, long deviceId, long context) {
        Playlists.Record p = Playlists.record(context);
        return thunk(deviceId) != null && p != null && p.file != null && Playlists.write(p);
    }

    /** 1: the disk device manager */
    public static int getDeviceManagerID(DeviceThunk self, long deviceId) {
        return 1;
    }

    public static String getSongPublishPattern(DeviceThunk self, long deviceId) {
        Thunk t = thunk(deviceId);
        return t == null ? null : t.songPattern;
    }

    public static String getPlaylistPublishPattern(DeviceThunk self, long deviceId) {
        Thunk t = thunk(deviceId);
        return t == null ? null : t.playlistPattern;
    }

    public static void setSongPublishPattern(DeviceThunk self, long deviceId, String sPat) {
        Thunk t = thunk(deviceId);
        if (t != null) {
            t.songPattern = sPat;
            remember();
        }
    }

    public static void setPlaylistPublishPattern(DeviceThunk self, long deviceId, String pPat) {
        Thunk t = thunk(deviceId);
        if (t != null) {
            t.playlistPattern = pPat;
            remember();
        }
    }

    /** the root folder, ending in a separator */
    public static String getRoot(DeviceThunk self, long id) {
        Thunk t = thunk(id);
        return t == null ? null : t.root.getPath() + File.separator;
    }

    public static void setRoot(DeviceThunk self, long deviceId, String root) {
        Thunk t = thunk(deviceId);
        if (t != null) {
            t.root = new File(Songs.path(new File(root)));
            remember();
        }
    }

    // ---- NativeEngine ----

    public static Vector getThunks() {
        Vector v = new Vector();
        synchronized (Core.data) {
            for (Thunk t : devices.values()) {
                v.add(t.object);
            }
        }
        return v;
    }

    /** disk devices are always on: a folder added as a device is one */
    public static void enableDiskDevices() {
    }

    /** there is no player hardware to drive */
    public static void enablePhilips() {
    }

    /** opens the remembered devices that are not open yet */
    public static void loadThunks() {
        File f = store();
        if (!f.isFile()) {
            return;
        }
        try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"))) {
            String line;
            while ((line = r.readLine()) != null) {
                String[] x = line.split("\t", -1);
                if (x.length < 5) {
                    continue;
                }
                for (int i = 0; i < x.length; i++) {
                    x[i] = Core.unescape(x[i]);
                }
                File root = new File(x[0]);
                boolean known = false;
                synchronized (Core.data) {
                    for (Thunk t : devices.values()) {
                        known |= t.root.equals(root);
                    }
                }
                if (!known) {
                    Thunk t = open(root, x[1], new File(x[4]));
                    t.songPattern = x[2];
                    t.playlistPattern = x[3];
                }
            }
        } catch (IOException e) {
            System.err.println("Cannot read " + f + ": " + e);
        }
    }

    /** there are no hardware devices to find */
    public static void scanThunks() {
    }

    /** writes every device's library file and the list of devices */
    public static void closeThunks() {
        List<Thunk> all;
        synchronized (Core.data) {
            all = new ArrayList<Thunk>(devices.values());
        }
        for (Thunk t : all) {
            Core.write(t.engine);
        }
        remember();
    }

    /** the thunk for publishing beside the library of engine id; its root is set by the caller */
    public static DeviceThunk getDiskThunk(long id) {
        EngineState s = Core.state(id);
        if (s == null) {
            return null;
        }
        synchronized (Core.data) {
            Thunk t = disks.get(id);
            if (t == null) {
                t = new Thunk("Disk", s.file.getAbsoluteFile().getParentFile(), s);
                disks.put(id, t);
            }
            return t.object;
        }
    }

    /**
     * A new disk device over the folder mountpoint, named after it; its engine's library file
     * goes in the devicesFolder, named by file and the folder.
     */
    public static DeviceThunk createDiskThunk(String mountpoint, String file, boolean diskdevice) {
        File root = new File(Songs.path(new File(mountpoint)));
        String name = root.getName().length() > 0 ? root.getName() : root.getPath();
        File lib = new File(Core.option("devicesFolder", "devices"),
                            file + Integer.toHexString(root.getPath().hashCode()) + ".m3lib");
        Thunk t = open(root, name, lib);
        remember();
        return t.object;
    }

    /** there are no media players on the network */
    public static Vector detectSlimServers() {
        return new Vector();
    }

    /** there are no media players on the network to play on */
    public static void playOnSlimServer(Vector playlist, int serverindex) {
    }

    public static DeviceThunk getOwnedThunk(NativeEngine engine, long ptr) {
        synchronized (Core.data) {
            Thunk t = owners.get(ptr);
            return t == null ? null : t.object;
        }
    }

    public static void setOwnedThunk(NativeEngine engine, long ptr, long id) {
        Thunk t = thunk(id);
        synchronized (Core.data) {
            owners.put(ptr, t);
        }
    }
}
