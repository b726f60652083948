package standin;

import java.util.LinkedHashSet;
import java.util.Set;

import music.cpp.client.NativeAlbum;
import music.cpp.client.NativeArtist;
import music.cpp.client.NativeGenreInfo;

/**
 * The engine's stand-in: a genre, artist or album, derived from the tags of its songs. The Java
 * object (NativeGenreInfo, NativeArtist or NativeAlbum) is made once per id.
 */
public class Group {
    public static final int GENRE = 0, ARTIST = 1, ALBUM = 2;

    public final long id;
    public final int kind;
    public final EngineState engine;
    public String name;
    /** the map key: the name in lower case (for albums, with the album artist's) */
    public String key;
    /** for an album: its artist */
    public Group artist;
    /** the songs that name this group (for artists: in any role) */
    public final Set<SongRecord> songs = new LinkedHashSet<SongRecord>();
    /** the client's object */
    public final Object object;

    Group(long id, int kind, EngineState engine, String name, String key) {
        this.id = id;
        this.kind = kind;
        this.engine = engine;
        this.name = name;
        this.key = key;
        if (kind == GENRE) {
            object = new NativeGenreInfo(name, id);
        } else if (kind == ARTIST) {
            object = new NativeArtist(name, id);
        } else {
            object = new NativeAlbum(name, id);
        }
    }
}
