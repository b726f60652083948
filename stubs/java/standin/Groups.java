package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import music.cpp.client.Album;
import music.cpp.client.Artist;
import music.cpp.client.GenreInfo;
import music.cpp.client.NativeAlbum;
import music.cpp.client.NativeArtist;
import music.cpp.client.NativeEngine;
import music.cpp.client.NativeGenreInfo;

/**
 * The engine's stand-in, genres, artists and albums: derived from the songs' tags, listed by the
 * genre selection, the current filter and the artist role, renamed in the records. The natives
 * of NativeGenreInfo, NativeArtist and NativeAlbum come here too.
 */
public class Groups {

    static String key(String name) {
        return name.toLowerCase(Locale.ROOT);
    }

    /** the group of the song in the map, made (and listed in created) when new; under Core.data */
    private static Group join(EngineState s, Map<String, Group> map, int kind, String name, String key,
                              SongRecord r, List<Group> created) {
        Group g = map.get(key);
        if (g == null) {
            g = new Group(Core.newId(), kind, s, name, key);
            map.put(key, g);
            Core.groups.put(g.id, g);
            created.add(g);
        }
        g.songs.add(r);
        return g;
    }

    private static Group artist(SongRecord r, String name, List<Group> created) {
        return name.length() == 0 ? null : join(r.engine, r.engine.artists, Group.ARTIST, name, key(name), r, created);
    }

    /** points the song at its groups, making those that are new; under Core.data */
    static void link(SongRecord r, List<Group> created) {
        EngineState s = r.engine;
        r.genreGroup = join(s, s.genres, Group.GENRE, r.genre, key(r.genre), r, created);
        r.artistGroup = join(s, s.artists, Group.ARTIST, r.artist, key(r.artist), r, created);
        r.composerGroup = artist(r, r.composer, created);
        r.conductorGroup = artist(r, r.conductor, created);
        r.orchestraGroup = artist(r, r.orchestra, created);
        r.lyricistGroup = artist(r, r.lyricist, created);
        String by = r.albumArtist.length() > 0 ? r.albumArtist : r.artist;
        r.albumArtistGroup = join(s, s.artists, Group.ARTIST, by, key(by), r, created);
        r.albumGroup = join(s, s.albums, Group.ALBUM, r.album, key(r.album) + "\n" + key(by), r, created);
        r.albumGroup.artist = r.albumArtistGroup;
    }

    /** takes the song out of its groups, dropping (and listing) those left empty; under Core.data */
    static void unlink(SongRecord r, List<Group> removed) {
        leave(r, r.groups(), removed);
        r.genreGroup = r.artistGroup = r.albumGroup = r.albumArtistGroup = null;
        r.composerGroup = r.conductorGroup = r.orchestraGroup = r.lyricistGroup = null;
    }

    /** after the song's tags changed: links it anew, keeping the groups it still names */
    static void relink(SongRecord r, List<Group> created, List<Group> removed) {
        Set<Group> old = r.groups();
        link(r, created);
        old.removeAll(r.groups());
        leave(r, old, removed);
    }

    private static void leave(SongRecord r, Collection<Group> groups, List<Group> removed) {
        for (Group g : groups) {
            g.songs.remove(r);
            if (g.songs.isEmpty()) {
                map(g).remove(g.key);
                Core.groups.remove(g.id);
                removed.add(g);
            }
        }
    }

    private static Map<String, Group> map(Group g) {
        return g.kind == Group.GENRE ? g.engine.genres : g.kind == Group.ARTIST ? g.engine.artists : g.engine.albums;
    }

    /** tells the client of new groups; outside Core.data */
    static void added(EngineState s, List<Group> created) {
        if (s.client == null) {
            return;
        }
        for (Group g : created) {
            if (g.kind == Group.GENRE) {
                s.client.addGenre((GenreInfo) g.object, s.engine());
            } else if (g.kind == Group.ARTIST) {
                s.client.addArtist((Artist) g.object, s.engine());
            } else {
                s.client.addAlbum((Album) g.object, s.engine());
            }
        }
    }

    /** tells the client of dropped groups, which it resets; outside Core.data */
    static void removed(EngineState s, List<Group> removed) {
        if (s.client == null) {
            return;
        }
        for (Group g : removed) {
            if (g.kind == Group.GENRE) {
                s.client.removeGenre((GenreInfo) g.object, s.engine());
            } else if (g.kind == Group.ARTIST) {
                s.client.removeArtist((Artist) g.object, s.engine());
            } else {
                s.client.removeAlbum((Album) g.object, s.engine());
            }
        }
    }

    /** the group of a client object, or null (an object reset or made elsewhere) */
    static Group of(Object o) {
        long id = 0;
        if (o instanceof NativeGenreInfo) {
            id = ((NativeGenreInfo) o).getID();
        } else if (o instanceof NativeArtist) {
            id = ((NativeArtist) o).getID();
        } else if (o instanceof NativeAlbum) {
            id = ((NativeAlbum) o).getID();
        }
        return id == 0 ? null : Core.group(id);
    }

    /**
     * The songs of a view: of the genres given, else (when selection) of the genre selection; in
     * the current filter when filter. Under Core.data.
     */
    static List<SongRecord> view(EngineState s, GenreInfo[] genres, boolean selection, boolean filter) {
        GenreInfo[] g = (genres != null && genres.length > 0) ? genres : selection ? s.selectedGenres : null;
        Set<Group> in = null;
        if (g != null && g.length > 0) {
            in = new LinkedHashSet<Group>();
            for (GenreInfo gi : g) {
                Group x = of(gi);
                if (x != null) {
                    in.add(x);
                }
            }
        }
        List<SongRecord> out = new ArrayList<SongRecord>();
        for (SongRecord r : s.songs.values()) {
            if ((in == null || in.contains(r.genreGroup)) && (!filter || Filters.passes(r))) {
                out.add(r);
            }
        }
        return out;
    }

    static final Comparator<Group> BY_NAME = new Comparator<Group>() {
        public int compare(Group a, Group b) {
            int c = a.name.compareToIgnoreCase(b.name);
            if (c == 0 && a.artist != null && b.artist != null) c = a.artist.name.compareToIgnoreCase(b.artist.name);
            return c != 0 ? c : Long.compare(a.id, b.id);
        }
    };

    static Vector objects(Set<Group> groups) {
        Vector v = new Vector();
        for (Group g : groups) {
            v.add(g.object);
        }
        return v;
    }

    /** whether another song has the same title and artist, neither set to be ignored; under Core.data */
    static boolean hasDuplicate(SongRecord r) {
        if (r.ignoreDuplicate || r.artistGroup == null) {
            return false;
        }
        for (SongRecord o : r.artistGroup.songs) {
            if (o != r && !o.ignoreDuplicate && o.artistGroup == r.artistGroup && o.title.equalsIgnoreCase(r.title)) {
                return true;
            }
        }
        return false;
    }

    /** the artists of an album's songs; under Core.data */
    static Set<Group> artistsOn(Group album) {
        Set<Group> out = new LinkedHashSet<Group>();
        for (SongRecord r : album.songs) {
            out.add(r.artistGroup);
        }
        return out;
    }

    /** renames a group in the records: its songs' tag text follows; a name that another group has joins the two */
    static void rename(Group g, String newName) {
        if (g == null || newName == null) {
            return;
        }
        EngineState s = g.engine;
        List<Group> created = new ArrayList<Group>();
        List<Group> removed = new ArrayList<Group>();
        synchronized (Core.data) {
            String old = g.name;
            for (SongRecord r : g.songs) {
                if (g.kind == Group.GENRE) {
                    r.genre = newName;
                } else if (g.kind == Group.ALBUM) {
                    r.album = newName;
                } else {
                    if (r.artist.equalsIgnoreCase(old)) r.artist = newName;
                    if (r.albumArtist.equalsIgnoreCase(old)) r.albumArtist = newName;
                    if (r.composer.equalsIgnoreCase(old)) r.composer = newName;
                    if (r.conductor.equalsIgnoreCase(old)) r.conductor = newName;
                    if (r.orchestra.equalsIgnoreCase(old)) r.orchestra = newName;
                    if (r.lyricist.equalsIgnoreCase(old)) r.lyricist = newName;
                }
            }
            String newKey = g.kind == Group.ALBUM ? key(newName) + "\n" + key(g.artist.name) : key(newName);
            Group other = map(g).get(newKey);
            if (other == null || other == g) {
                // the group keeps its object, under the new name
                map(g).remove(g.key);
                g.name = newName;
                g.key = newKey;
                map(g).put(newKey, g);
                if (g.kind == Group.ARTIST) {
                    for (Group a : new ArrayList<Group>(s.albums.values())) {
                        if (a.artist == g) {
                            String k = key(a.name) + "\n" + newKey;
                            if (!s.albums.containsKey(k)) {
                                s.albums.remove(a.key);
                                a.key = k;
                                s.albums.put(k, a);
                            }
                        }
                    }
                }
            } else {
                for (SongRecord r : new ArrayList<SongRecord>(g.songs)) {
                    relink(r, created, removed);
                }
            }
            s.dirty = true;
        }
        added(s, created);
        removed(s, removed);
    }

    // ---- NativeEngine: genres, artists, albums ----

    public static void setGenres(NativeEngine engine, long ptr, GenreInfo[] genres) {
        EngineState s = Core.state(engine, ptr);
        synchronized (Core.data) {
            s.selectedGenres = genres;
        }
    }

    /** the genres of the songs in the current filter, by name */
    public static Vector getGenres(NativeEngine engine, long ptr) {
        EngineState s = Core.state(engine, ptr);
        Set<Group> out = new TreeSet<Group>(BY_NAME);
        synchronized (Core.data) {
            for (SongRecord r : view(s, null, false, true)) {
                out.add(r.genreGroup);
            }
        }
        return objects(out);
    }

    /**
     * The artists (in the artist list's role) of the genres given, or with exclude of the genre
     * selection and current filter, else of the whole library; by name.
     */
    public static Vector getArtists(NativeEngine engine, long ptr, GenreInfo[] genres, boolean exclude) {
        EngineState s = Core.state(engine, ptr);
        Set<Group> out = new TreeSet<Group>(BY_NAME);
        synchronized (Core.data) {
            for (SongRecord r : view(s, genres, exclude, exclude)) {
                if (s.role == -1) {
                    for (Group g : new Group[] { r.artistGroup, r.composerGroup, r.conductorGroup,
                                                 r.orchestraGroup, r.lyricistGroup }) {
                        if (g != null) {
                            out.add(g);
                        }
                    }
                } else if (r.inRole(s.role) != null) {
                    out.add(r.inRole(s.role));
                }
            }
        }
        return objects(out);
    }

    /**
     * The albums of the artists given (null: any artist), with exclude within the genre selection
     * and current filter; by name.
     */
    public static Vector getAlbums(NativeEngine engine, long ptr, Artist[] artists, boolean exclude) {
        EngineState s = Core.state(engine, ptr);
        Set<Group> out = new TreeSet<Group>(BY_NAME);
        synchronized (Core.data) {
            Set<Group> by = null;
            if (artists != null) {
                by = new LinkedHashSet<Group>();
                for (Artist a : artists) {
                    Group g = of(a);
                    if (g != null) {
                        by.add(g);
                    }
                }
            }
            for (SongRecord r : view(s, null, exclude, exclude)) {
                boolean in = by == null;
                if (!in) {
                    for (Group a : by) {
                        if (r.credits(a, s.role)) {
                            in = true;
                            break;
                        }
                    }
                }
                if (in) {
                    out.add(r.albumGroup);
                }
            }
        }
        return objects(out);
    }

    public static void setShowInArtistList(NativeEngine engine, long ptr, int flags) {
        EngineState s = Core.state(engine, ptr);
        synchronized (Core.data) {
            s.role = flags;
        }
    }

    public static int getShowInArtistList(NativeEngine engine, long ptr) {
        EngineState s = Core.state(engine, ptr);
        synchronized (Core.data) {
            return s.role;
        }
    }

    // ---- NativeGenreInfo, NativeArtist, NativeAlbum ----

    public static void setName(NativeGenreInfo self, long ptr, String newName) {
        rename(Core.group(ptr), newName);
    }

    public static void setName(NativeArtist self, long ptr, String newName) {
        rename(Core.group(ptr), newName);
    }

    public static void setName(NativeAlbum self, long ptr, String newName) {
        rename(Core.group(ptr), newName);
    }

    public static Artist artist(NativeAlbum self, long id) {
        Group g = Core.group(id);
        return g == null || g.artist == null ? null : (Artist) g.artist.object;
    }

    /** the year of the album's songs: the latest one tagged, or 0 */
    public static int getYear(NativeAlbum self, long id) {
        Group g = Core.group(id);
        int year = 0;
        if (g != null) {
            synchronized (Core.data) {
                for (SongRecord r : g.songs) {
                    year = Math.max(year, r.year);
                }
            }
        }
        return year;
    }

    public static boolean contains(NativeAlbum self, long id, GenreInfo gi) {
        Group g = Core.group(id);
        Group genre = of(gi);
        if (g == null || genre == null) {
            return false;
        }
        synchronized (Core.data) {
            for (SongRecord r : g.songs) {
                if (r.genreGroup == genre) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean containsMultipleGenres(NativeAlbum self, long id) {
        Group g = Core.group(id);
        if (g == null) {
            return false;
        }
        synchronized (Core.data) {
            Set<Group> genres = new LinkedHashSet<Group>();
            for (SongRecord r : g.songs) {
                genres.add(r.genreGroup);
            }
            return genres.size() > 1;
        }
    }

    public static boolean containsMultipleArtists(NativeAlbum self, long id) {
        Group g = Core.group(id);
        if (g == null) {
            return false;
        }
        synchronized (Core.data) {
            return artistsOn(g).size() > 1;
        }
    }

    /** whether the genre selection or the current filter hides some of the album's songs */
    public static boolean isFiltered(NativeAlbum self, long id) {
        Group g = Core.group(id);
        if (g == null) {
            return false;
        }
        synchronized (Core.data) {
            return !view(g.engine, null, true, true).containsAll(g.songs);
        }
    }
}
