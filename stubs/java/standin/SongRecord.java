package standin;

import java.util.LinkedHashSet;
import java.util.Set;

import music.cpp.client.NativeSong;

/**
 * The engine's stand-in: one song of an engine, read from its file's tags and kept in the
 * library file. The NativeSong is made once per id.
 */
public class SongRecord {
    public final long id;
    public final EngineState engine;
    public final NativeSong song;
    public String path;

    // tags
    public String title = "", artist = "", albumArtist = "", album = "", genre = "";
    public String composer = "", conductor = "", orchestra = "", lyricist = "", publisher = "";
    public int track, year;
    public boolean lyrics;

    // file
    public int seconds, bitrate;
    public long bytes;
    /** seconds since 1970 */
    public long added, modified;

    // kept states
    public boolean enabled = true, locked, checkName, ignoreDuplicate, image;
    public int rating;

    // analysis states (filled by Analysis)
    public boolean dead, analysed, processed, insufficient, hasData, hasPrint;

    // derived groups
    public Group genreGroup, artistGroup, albumGroup;
    public Group composerGroup, conductorGroup, orchestraGroup, lyricistGroup;
    /** the album's artist: the album artist tag, else the artist */
    public Group albumArtistGroup;

    SongRecord(long id, EngineState engine, String path) {
        this.id = id;
        this.engine = engine;
        this.path = path;
        this.song = new NativeSong(id);
    }

    /** every group the song names */
    public Set<Group> groups() {
        Set<Group> g = new LinkedHashSet<Group>();
        for (Group x : new Group[] { genreGroup, artistGroup, albumGroup, composerGroup, conductorGroup,
                                     orchestraGroup, lyricistGroup, albumArtistGroup }) {
            if (x != null) {
                g.add(x);
            }
        }
        return g;
    }

    /** the song's artist in a role of setShowInArtistList (1, 14, 15, 16, 17), or null */
    public Group inRole(int role) {
        switch (role) {
            case 1: return artistGroup;
            case 14: return composerGroup;
            case 15: return conductorGroup;
            case 16: return orchestraGroup;
            case 17: return lyricistGroup;
            default: return null;
        }
    }

    /** whether the artist is credited on this song in the role (-1: in any role) */
    public boolean credits(Group a, int role) {
        if (role != -1) {
            return inRole(role) == a;
        }
        return artistGroup == a || composerGroup == a || conductorGroup == a
            || orchestraGroup == a || lyricistGroup == a;
    }
}
