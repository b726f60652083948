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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import music.cpp.client.MusicClient;
import music.cpp.client.NativeEngine;
import music.cpp.client.Status;

/**
 * The engine's stand-in, core part: engines and their library files, options, the engine lock,
 * the outside servers (registration, updates, proxy) and the Windows registry and DDE, which
 * this platform has not. Natives of NativeEngine, NativeRegistry and NativeDDE come here from
 * stubs/native/engine.c; instance natives pass their object first.
 */
public class Core {
    /** guards every engine's data; callbacks to the client are made outside it */
    public static final Object data = new Object();

    private static long lastId = 0;
    static final Map<Long, EngineState> engines = new HashMap<Long, EngineState>();
    static final Map<Long, SongRecord> songs = new HashMap<Long, SongRecord>();
    static final Map<Long, Group> groups = new HashMap<Long, Group>();

    private static final Map<String, String> options = new HashMap<String, String>();
    private static final ReentrantLock lock = new ReentrantLock();
    private static String host, proxy, proxyUser, proxyPassword;
    private static boolean addPlaylistsOnScan, scanVBR, id3v24;
    private static long reactivity;

    /** first line of a library file */
    static final String HEADER = "# library file of the engine stand-in, version 1";

    /** a new id for any engine object: never 0, never used twice */
    public static long newId() {
        synchronized (data) {
            return ++lastId;
        }
    }

    /** the engine of a handle, remembering the client's object for it */
    public static EngineState state(NativeEngine engine, long ptr) {
        synchronized (data) {
            EngineState s = engines.get(ptr);
            if (s != null && s.engine == null) {
                s.engine = engine;
            }
            return s;
        }
    }

    public static EngineState state(long ptr) {
        synchronized (data) {
            return engines.get(ptr);
        }
    }

    public static SongRecord song(long id) {
        synchronized (data) {
            return songs.get(id);
        }
    }

    public static Group group(long id) {
        synchronized (data) {
            return groups.get(id);
        }
    }

    /**
     * Opens an engine over a library file, loading the songs it lists. engine is the client's
     * object when it is known already (a device engine made here), else null.
     */
    public static EngineState open(MusicClient client, File file, NativeEngine engine) {
        EngineState s = new EngineState(newId(), client, file, engine);
        synchronized (data) {
            engines.put(s.id, s);
        }
        read(s);
        return s;
    }

    /** an option set by setOption, or def when it was not */
    public static String option(String name, String def) {
        synchronized (options) {
            String v = options.get(name);
            return v == null ? def : v;
        }
    }

    public static boolean getAddPlaylistsOnScan() {
        return addPlaylistsOnScan;
    }

    // ---- the library file: lines of tab-separated fields, the first naming the kind ----

    static String escape(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': b.append("\\\\"); break;
                case '\t': b.append("\\t"); break;
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }

    static String unescape(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                c = s.charAt(++i);
                b.append(c == 't' ? '\t' : c == 'n' ? '\n' : c == 'r' ? '\r' : c);
            } else {
                b.append(c);
            }
        }
        return b.toString();
    }

    /** loads the library file, if there is one */
    static void read(EngineState s) {
        if (s.file == null || !s.file.isFile()) {
            return;
        }
        try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(s.file), "UTF-8"))) {
            String line;
            while ((line = r.readLine()) != null) {
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\t", -1);
                for (int i = 0; i < f.length; i++) {
                    f[i] = unescape(f[i]);
                }
                if (f[0].equals("song")) {
                    Songs.load(s, f);
                } else if (!Filters.load(s, f)) {
                    Playlists.load(s, f);
                }
            }
            s.fileTime = s.file.lastModified();
        } catch (IOException e) {
            System.err.println("Cannot read " + s.file + ": " + e);
        }
    }

    /** writes the library file; a file written by someone else since is kept if the user says so */
    static void write(EngineState s) {
        if (s.file == null) {
            return;
        }
        if (s.fileTime != 0 && s.file.lastModified() > s.fileTime && s.client != null
            && !s.client.overwriteNewerCache()) {
            return;
        }
        List<String[]> records = new ArrayList<String[]>();
        synchronized (data) {
            for (SongRecord r : s.songs.values()) {
                records.add(Songs.save(r));
            }
            Filters.save(s, records);
            Playlists.save(s, records);
            s.dirty = false;
        }
        File parent = s.file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (PrintWriter w = new PrintWriter(new OutputStreamWriter(new FileOutputStream(s.file), "UTF-8"))) {
            w.println(HEADER);
            for (String[] f : records) {
                StringBuilder b = new StringBuilder();
                for (int i = 0; i < f.length; i++) {
                    if (i > 0) {
                        b.append('\t');
                    }
                    b.append(escape(f[i] == null ? "" : f[i]));
                }
                w.println(b);
            }
        } catch (IOException e) {
            System.err.println("Cannot write " + s.file + ": " + e);
        }
        s.fileTime = s.file.lastModified();
    }

    // ---- NativeEngine: setup ----

    public static long initEngine(MusicClient client, String file, boolean exclusive, boolean ssl) {
        return open(client, new File(file), null).id;
    }

    /** no analysis server is connected, so there is nothing to drop */
    public static void disconnect() {
    }

    /** "host:port", or null when no proxy is set */
    public static String getProxy() {
        return proxy;
    }

    public static void setProxy(String proxyHost, int proxyPort) {
        proxy = (proxyHost == null || proxyHost.length() == 0) ? null : proxyHost + ":" + proxyPort;
    }

    public static void setProxyAuth(String user, String password) {
        proxyUser = user;
        proxyPassword = password;
    }

    public static void lock() {
        lock.lock();
    }

    public static void unlock() {
        if (lock.isHeldByCurrentThread()) {
            lock.unlock();
        }
    }

    public static void setHost(String url) {
        host = url;
    }

    public static void setOption(String option, String setting) {
        synchronized (options) {
            options.put(option, setting);
        }
    }

    /** registration: 0 cannot verify, 1 invalid, 2 expired. The stand-in knows no key: invalid. */
    public static long checkKey(String key) {
        return 1;
    }

    /** no update server: null */
    public static String[] checkForUpdates() {
        return null;
    }

    public static void setAddPlaylistsOnScan(boolean b) {
        addPlaylistsOnScan = b;
    }

    public static boolean getScanVBR() {
        return scanVBR;
    }

    public static void setScanVBR(boolean b) {
        scanVBR = b;
    }

    public static boolean getID3V24() {
        return id3v24;
    }

    public static void setID3V24(boolean b) {
        id3v24 = b;
    }

    public static long getReactivity() {
        return reactivity;
    }

    public static void setReactivity(long seconds) {
        reactivity = seconds;
    }

    /** no registration server: always refused, the text after '-' is shown to the user */
    public static String getTrialKey(String path, boolean special) {
        return "-No registration server is available: a trial key cannot be issued.";
    }

    /** the platform's longest path */
    public static int getMaxPath() {
        String os = System.getProperty("os.name");
        if (os.startsWith("Windows")) {
            return 260;
        }
        if (os.startsWith("Mac")) {
            return 1024;
        }
        return 4096;
    }

    // ---- NativeEngine: per engine ----

    public static void dump(NativeEngine engine, long ptr) {
        EngineState s = state(engine, ptr);
        synchronized (data) {
            System.err.println("engine " + s.id + ": " + s.file + ", " + s.songs.size() + " songs, "
                               + s.genres.size() + " genres, " + s.artists.size() + " artists, "
                               + s.albums.size() + " albums" + (s.dirty ? ", unsaved" : ""));
        }
    }

    public static Status getStatus(NativeEngine engine, Class classStatus, long ptr) {
        EngineState s = state(engine, ptr);
        int dead = 0, pending = 0, done = 0, hasData = 0, toVerify = 0;
        synchronized (data) {
            for (SongRecord r : s.songs.values()) {
                if (r.analysed) {
                    done++;
                    if (!r.processed) {
                        toVerify++;
                    }
                } else if (r.dead) {
                    dead++;
                } else {
                    pending++;
                }
                if (r.hasData) {
                    hasData++;
                }
            }
        }
        boolean needsWork = pending > 0 && !"false".equals(option("analyze", "true"));
        return new Status(dead, pending, done, hasData, toVerify, needsWork);
    }

    public static int size(NativeEngine engine, long ptr) {
        EngineState s = state(engine, ptr);
        synchronized (data) {
            return s.songs.size();
        }
    }

    /** stops what runs and writes the library file */
    public static void shutdown(NativeEngine engine, long ptr) {
        EngineState s = state(engine, ptr);
        Analysis.stopProcessing(engine, ptr);
        Services.stopMMServer(engine, ptr);
        write(s);
    }

    /**
     * No folder watcher: the monitor reports that it is not busy, once the client's window is up
     * (its report refreshes the window's lists).
     */
    public static void startMonitor(NativeEngine engine, long ptr) {
        EngineState s = state(engine, ptr);
        if (s.client == null) {
            return;
        }
        for (int i = 0; i < 600 && !s.client.isShowing(); i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
        s.client.setMonitorBusy(false);
    }

    /** writes the library file: when anything changed, or always when hard */
    public static void flush(NativeEngine engine, boolean hard, long ptr) {
        EngineState s = state(engine, ptr);
        if (hard || s.dirty) {
            write(s);
        }
    }

    public static void setDirty(NativeEngine engine, long ptr, boolean val) {
        EngineState s = state(engine, ptr);
        synchronized (data) {
            s.dirty = val;
        }
    }

    public static String getFile(NativeEngine engine, long ptr) {
        EngineState s = state(engine, ptr);
        return s.file == null ? null : s.file.getPath();
    }

    public static void setFile(NativeEngine engine, long ptr, String file) {
        EngineState s = state(engine, ptr);
        synchronized (data) {
            s.file = new File(file);
            s.fileTime = 0;
            s.dirty = true;
        }
    }

    // ---- NativeRegistry and NativeDDE: Windows only, so nothing here ----

    public static String doGetRegistryKey(String key) {
        return null;
    }

    public static String doGetRegistryKeyValue(String key, String value) {
        return null;
    }

    public static boolean doIssueCommand(String app, String topic, String command) {
        return false;
    }
}
