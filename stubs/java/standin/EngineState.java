package standin;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import music.cpp.client.GenreInfo;
import music.cpp.client.MusicClient;
import music.cpp.client.NativeEngine;

/**
 * The engine's stand-in: the state of one engine (the library, or a device's own engine). Its
 * id is the handle NativeEngine holds; every field is guarded by Core.data.
 */
public class EngineState {
    public final long id;
    public final MusicClient client;
    /** the client's object for this engine: taken from the first instance native it calls */
    NativeEngine engine;
    /** the library file */
    public File file;
    public boolean dirty = false;
    /** the library file's time when it was last read or written, to spot a newer one */
    long fileTime = 0;

    /** songs by id, and by path */
    public final Map<Long, SongRecord> songs = new LinkedHashMap<Long, SongRecord>();
    public final Map<String, SongRecord> paths = new HashMap<String, SongRecord>();

    /** genres, artists and albums by Group.key */
    public final Map<String, Group> genres = new HashMap<String, Group>();
    public final Map<String, Group> artists = new HashMap<String, Group>();
    public final Map<String, Group> albums = new HashMap<String, Group>();

    /** the genre selection of setGenres; null = every genre */
    public GenreInfo[] selectedGenres = null;
    /** the artist role of setShowInArtistList: -1 all contributors, 1 artist, 14 composer,
     *  15 conductor, 16 orchestra, 17 lyricist */
    public int role = -1;

    public EngineState(long id, MusicClient client, File file, NativeEngine engine) {
        this.id = id;
        this.client = client;
        this.file = file;
        this.engine = engine;
    }

    /** the NativeEngine that callbacks pass back: the very object the client holds */
    public NativeEngine engine() {
        synchronized (Core.data) {
            if (engine == null) {
                engine = new NativeEngine(id);
            }
            return engine;
        }
    }
}
