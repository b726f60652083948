package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import music.cpp.client.Album;
import music.cpp.client.Artist;
import music.cpp.client.GenreInfo;
import music.cpp.client.MusicClient;
import music.cpp.client.NativeEngine;
import music.cpp.client.NativeSong;
import music.cpp.client.Song;

/**
 * The engine's stand-in, songs: adding files and folders (tags, length and bitrate read with
 * jaudiotagger), refreshing, deleting, the song queries of NativeEngine and the natives of
 * NativeSong, answered from the song's record.
 */
public class Songs {
    static {
        Logger.getLogger("org.jaudiotagger").setLevel(Level.OFF);
    }

    /** the audio files the engine reads */
    static final String[] AUDIO = { ".mp3", ".ogg", ".flac", ".wav" };

    static boolean isAudio(File f) {
        String n = f.getName().toLowerCase(Locale.ROOT);
        for (String e : AUDIO) {
            if (n.endsWith(e)) {
                return true;
            }
        }
        return false;
    }

    static boolean isList(File f) {
        String n = f.getName().toLowerCase(Locale.ROOT);
        return n.endsWith(".m3u") || n.endsWith(".m3u8");
    }

    static String path(File f) {
        return f.getAbsoluteFile().toPath().normalize().toString();
    }

    /** the order of song lists: artist, album, track, title */
    static final Comparator<SongRecord> ORDER = new Comparator<SongRecord>() {
        public int compare(SongRecord a, SongRecord b) {
            int c = a.artist.compareToIgnoreCase(b.artist);
            if (c == 0) c = a.album.compareToIgnoreCase(b.album);
            if (c == 0) c = a.track - b.track;
            if (c == 0) c = a.title.compareToIgnoreCase(b.title);
            if (c == 0) c = a.path.compareTo(b.path);
            return c;
        }
    };

    /** the songs of the records, in list order */
    static Vector list(Collection<SongRecord> records) {
        SongRecord[] a = records.toArray(new SongRecord[0]);
        Arrays.sort(a, ORDER);
        Vector v = new Vector();
        for (SongRecord r : a) {
            v.add(r.song);
        }
        return v;
    }

    static SongRecord record(Song s) {
        return s == null ? null : Core.song(s.getID());
    }

    // ---- reading a file ----

    private static String tag(Tag t, FieldKey k) {
        if (t == null) {
            return "";
        }
        try {
            String v = t.getFirst(k);
            return v == null ? "" : v.trim();
        } catch (RuntimeException e) {
            // a key this kind of tag has not
            return "";
        }
    }

    /** the leading number of a text such as "3/12" or "1999-05-01", or 0 */
    static int number(String s) {
        int i = 0;
        while (i < s.length() && Character.isDigit(s.charAt(i)) && i < 9) {
            i++;
        }
        return i == 0 ? 0 : Integer.parseInt(s.substring(0, i));
    }

    /**
     * Reads the file's size, dates, length, bitrate and tags into the record; a file that cannot
     * be read leaves the record dead, named after the file. Returns whether it could be read.
     */
    static boolean read(SongRecord r) {
        File f = new File(r.path);
        r.bytes = f.length();
        r.modified = f.lastModified() / 1000;
        String base = f.getName();
        if (base.lastIndexOf('.') > 0) {
            base = base.substring(0, base.lastIndexOf('.'));
        }
        try {
            AudioFile af = AudioFileIO.read(f);
            AudioHeader h = af.getAudioHeader();
            Tag t = af.getTag();
            r.seconds = h.getTrackLength();
            r.bitrate = (int) h.getBitRateAsNumber();
            r.title = tag(t, FieldKey.TITLE);
            if (r.title.length() == 0) {
                r.title = base;
            }
            r.artist = tag(t, FieldKey.ARTIST);
            r.albumArtist = tag(t, FieldKey.ALBUM_ARTIST);
            r.album = tag(t, FieldKey.ALBUM);
            r.genre = tag(t, FieldKey.GENRE);
            r.composer = tag(t, FieldKey.COMPOSER);
            r.conductor = tag(t, FieldKey.CONDUCTOR);
            r.orchestra = tag(t, FieldKey.ORCHESTRA);
            r.lyricist = tag(t, FieldKey.LYRICIST);
            r.publisher = tag(t, FieldKey.RECORD_LABEL);
            r.track = number(tag(t, FieldKey.TRACK));
            r.year = number(tag(t, FieldKey.YEAR));
            r.lyrics = tag(t, FieldKey.LYRICS).length() > 0;
            boolean art = false;
            try {
                art = t != null && t.getFirstArtwork() != null;
            } catch (RuntimeException e) {
                // no artwork this kind of tag can hold
            }
            r.image = art;
            r.dead = false;
            return true;
        } catch (Exception e) {
            if (r.title.length() == 0) {
                r.title = base;
            }
            r.dead = true;
            return false;
        }
    }

    // ---- the library file ----

    static String[] save(SongRecord r) {
        StringBuilder flags = new StringBuilder();
        if (r.enabled) flags.append('E');
        if (r.locked) flags.append('L');
        if (r.checkName) flags.append('C');
        if (r.ignoreDuplicate) flags.append('I');
        if (r.image) flags.append('P');
        if (r.lyrics) flags.append('Y');
        if (r.dead) flags.append('D');
        if (r.analysed) flags.append('A');
        if (r.processed) flags.append('R');
        if (r.insufficient) flags.append('X');
        if (r.hasData) flags.append('H');
        if (r.hasPrint) flags.append('F');
        return new String[] { "song", r.path, r.title, r.artist, r.albumArtist, r.album, r.genre,
            r.composer, r.conductor, r.orchestra, r.lyricist, r.publisher,
            "" + r.track, "" + r.year, "" + r.seconds, "" + r.bitrate, "" + r.bytes,
            "" + r.added, "" + r.modified, "" + r.rating, flags.toString() };
    }

    static void load(EngineState s, String[] f) {
        if (f.length < 21) {
            return;
        }
        SongRecord r = new SongRecord(Core.newId(), s, f[1]);
        r.title = f[2]; r.artist = f[3]; r.albumArtist = f[4]; r.album = f[5]; r.genre = f[6];
        r.composer = f[7]; r.conductor = f[8]; r.orchestra = f[9]; r.lyricist = f[10];
        r.publisher = f[11];
        r.track = number(f[12]); r.year = number(f[13]); r.seconds = number(f[14]);
        r.bitrate = number(f[15]);
        try {
            r.bytes = Long.parseLong(f[16]);
            r.added = Long.parseLong(f[17]);
            r.modified = Long.parseLong(f[18]);
        } catch (NumberFormatException e) {
            // keeps 0
        }
        r.rating = number(f[19]);
        String flags = f[20];
        r.enabled = flags.indexOf('E') >= 0;
        r.locked = flags.indexOf('L') >= 0;
        r.checkName = flags.indexOf('C') >= 0;
        r.ignoreDuplicate = flags.indexOf('I') >= 0;
        r.image = flags.indexOf('P') >= 0;
        r.lyrics = flags.indexOf('Y') >= 0;
        r.dead = flags.indexOf('D') >= 0;
        r.analysed = flags.indexOf('A') >= 0;
        r.processed = flags.indexOf('R') >= 0;
        r.insufficient = flags.indexOf('X') >= 0;
        r.hasData = flags.indexOf('H') >= 0;
        r.hasPrint = flags.indexOf('F') >= 0;
        synchronized (Core.data) {
            if (s.paths.containsKey(r.path)) {
                return;
            }
            put(r);
            Groups.link(r, new ArrayList<Group>());
        }
    }

    /** enters a record; under Core.data */
    static void put(SongRecord r) {
        r.engine.songs.put(r.id, r);
        r.engine.paths.put(r.path, r);
        Core.songs.put(r.id, r);
    }

    /** takes a record out, with the groups it leaves empty; under Core.data */
    static void drop(SongRecord r, List<Group> removed) {
        Groups.unlink(r, removed);
        r.engine.songs.remove(r.id);
        r.engine.paths.remove(r.path);
        Core.songs.remove(r.id);
    }

    // ---- NativeEngine: songs ----

    public static Song getSong(NativeEngine engine, long ptr, String path) {
        EngineState s = Core.state(engine, ptr);
        synchronized (Core.data) {
            SongRecord r = s.paths.get(path(new File(path)));
            return r == null ? null : r.song;
        }
    }

    /** every song in the current filter */
    public static Vector getSongs(NativeEngine engine, long ptr) {
        EngineState s = Core.state(engine, ptr);
        synchronized (Core.data) {
            return list(Groups.view(s, null, false, true));
        }
    }

    /** the artist's songs (in the artist list's role); exact keeps to the genre selection and filter */
    public static Vector getSongs(NativeEngine engine, long ptr, Artist artist, boolean exact) {
        EngineState s = Core.state(engine, ptr);
        Group a = Groups.of(artist);
        List<SongRecord> out = new ArrayList<SongRecord>();
        synchronized (Core.data) {
            if (a != null) {
                for (SongRecord r : Groups.view(s, null, exact, exact)) {
                    if (r.credits(a, s.role)) {
                        out.add(r);
                    }
                }
            }
            return list(out);
        }
    }

    /** all of the album's songs: the client checks its genre selection and filter itself */
    public static Vector getSongs(NativeEngine engine, long ptr, Album album, boolean local) {
        EngineState s = Core.state(engine, ptr);
        Group a = Groups.of(album);
        List<SongRecord> out = new ArrayList<SongRecord>();
        synchronized (Core.data) {
            if (a != null) {
                for (SongRecord r : Groups.view(s, null, false, false)) {
                    if (r.albumGroup == a) {
                        out.add(r);
                    }
                }
            }
            return list(out);
        }
    }

    /** the songs whose title holds the text, ignoring case; search keeps to the genre selection and filter */
    public static Vector getSongs(NativeEngine engine, long ptr, String text, boolean search) {
        EngineState s = Core.state(engine, ptr);
        String t = text.toLowerCase();
        List<SongRecord> out = new ArrayList<SongRecord>();
        synchronized (Core.data) {
            for (SongRecord r : Groups.view(s, null, search, search)) {
                if (r.title.toLowerCase().indexOf(t) >= 0) {
                    out.add(r);
                }
            }
            return list(out);
        }
    }

    /** takes the song out of the library (the client deletes the file itself when asked) */
    public static boolean delete(NativeEngine engine, long ptr, long songID, boolean bDeleteThunks) {
        EngineState s = Core.state(engine, ptr);
        List<Group> removed = new ArrayList<Group>();
        SongRecord r;
        synchronized (Core.data) {
            r = s.songs.get(songID);
            if (r == null) {
                return false;
            }
            drop(r, removed);
            s.dirty = true;
        }
        if (s.client != null) {
            s.client.removeSong(r.song, s.engine());
        }
        Groups.removed(s, removed);
        return true;
    }

    /**
     * Adds the audio files of a file or folder (and the songs of m3u lists), skipping those in
     * the library already and those exclusion 0 excludes; returns the new songs.
     */
    public static Vector addMusic(NativeEngine engine, long ptr, String path, boolean sameDatabase) {
        EngineState s = Core.state(engine, ptr);
        Vector added = new Vector();
        add(s, new File(path), added);
        return added;
    }

    /** adds one file or folder; false when the client says stop */
    private static boolean add(EngineState s, File f, Vector added) {
        if (f.isDirectory()) {
            File[] files = f.listFiles();
            if (files == null) {
                return true;
            }
            Arrays.sort(files);
            for (File c : files) {
                if (!add(s, c, added)) {
                    return false;
                }
            }
            return true;
        }
        if (isList(f)) {
            for (File c : entries(f)) {
                if (isAudio(c) && !add(s, c, added)) {
                    return false;
                }
            }
            if (Core.getAddPlaylistsOnScan()) {
                Playlists.addPlaylist(s.engine(), s.id, path(f));
            }
            return true;
        }
        if (!isAudio(f) || !f.isFile()) {
            return true;
        }
        String p = path(f);
        synchronized (Core.data) {
            if (s.paths.containsKey(p)) {
                return true;
            }
        }
        SongRecord r = new SongRecord(Core.newId(), s, p);
        boolean ok = read(r);
        r.added = System.currentTimeMillis() / 1000;
        List<Group> created = new ArrayList<Group>();
        synchronized (Core.data) {
            if (s.paths.containsKey(p) || Filters.excluded(0, r)) {
                return true;
            }
            put(r);
            Groups.link(r, created);
            s.dirty = true;
        }
        Groups.added(s, created);
        added.add(r.song);
        return s.client == null || s.client.scanFile(ok, s.engine());
    }

    /** the files an m3u list names, relative ones taken from the list's folder */
    static List<File> entries(File list) {
        List<File> out = new ArrayList<File>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(list), "UTF-8"))) {
            String line;
            while ((line = r.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("\uFEFF")) {
                    line = line.substring(1);
                }
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                File f = new File(line);
                if (!f.isAbsolute()) {
                    f = new File(list.getAbsoluteFile().getParentFile(), line);
                }
                out.add(f);
            }
        } catch (IOException e) {
            // an unreadable list adds nothing
        }
        return out;
    }

    /**
     * Rereads a song (id 0: every song) whose file changed, or every one when timestamps are not
     * checked; a missing file makes the song dead. Returns whether anything changed.
     */
    public static boolean refresh(NativeEngine engine, long ptr, long id, boolean bForce, boolean bRefreshRating) {
        EngineState s = Core.state(engine, ptr);
        List<SongRecord> todo = new ArrayList<SongRecord>();
        synchronized (Core.data) {
            if (id == 0) {
                todo.addAll(s.songs.values());
            } else if (s.songs.containsKey(id)) {
                todo.add(s.songs.get(id));
            }
        }
        boolean changed = false;
        for (SongRecord r : todo) {
            File f = new File(r.path);
            if (!f.isFile()) {
                if (!r.dead) {
                    r.dead = true;
                    changed = true;
                }
                continue;
            }
            if (bRefreshRating && !r.dead && f.lastModified() / 1000 == r.modified && f.length() == r.bytes) {
                continue;
            }
            SongRecord n = new SongRecord(0, s, r.path);
            read(n);
            List<Group> created = new ArrayList<Group>();
            List<Group> removed = new ArrayList<Group>();
            synchronized (Core.data) {
                if (!s.songs.containsKey(r.id)) {
                    continue;
                }
                r.title = n.title; r.artist = n.artist; r.albumArtist = n.albumArtist;
                r.album = n.album; r.genre = n.genre; r.composer = n.composer;
                r.conductor = n.conductor; r.orchestra = n.orchestra; r.lyricist = n.lyricist;
                r.publisher = n.publisher; r.track = n.track; r.year = n.year; r.lyrics = n.lyrics;
                r.seconds = n.seconds; r.bitrate = n.bitrate; r.bytes = n.bytes;
                r.modified = n.modified; r.image = n.image; r.dead = n.dead;
                Groups.relink(r, created, removed);
                s.dirty = true;
            }
            Groups.added(s, created);
            Groups.removed(s, removed);
            changed = true;
        }
        return changed;
    }

    // ---- NativeSong ----

    static Object object(Group g) {
        return g == null ? null : g.object;
    }

    public static Artist getArtist(long id) {
        SongRecord r = Core.song(id);
        return r == null ? null : (Artist) object(r.artistGroup);
    }

    public static Artist getComposer(long id) {
        SongRecord r = Core.song(id);
        return r == null ? null : (Artist) object(r.composerGroup);
    }

    public static Artist getConductor(long id) {
        SongRecord r = Core.song(id);
        return r == null ? null : (Artist) object(r.conductorGroup);
    }

    public static String getPublisher(long id) {
        SongRecord r = Core.song(id);
        return r == null ? null : r.publisher;
    }

    public static Artist getLyricist(long id) {
        SongRecord r = Core.song(id);
        return r == null ? null : (Artist) object(r.lyricistGroup);
    }

    public static Artist getOrchestra(long id) {
        SongRecord r = Core.song(id);
        return r == null ? null : (Artist) object(r.orchestraGroup);
    }

    public static Album getAlbum(long id) {
        SongRecord r = Core.song(id);
        return r == null ? null : (Album) object(r.albumGroup);
    }

    public static GenreInfo getGenre(long id) {
        SongRecord r = Core.song(id);
        return r == null ? null : (GenreInfo) object(r.genreGroup);
    }

    public static boolean hasAnalysis(NativeSong self, long id) {
        SongRecord r = Core.song(id);
        return r != null && r.analysed;
    }

    public static boolean isDead(NativeSong self, long id) {
        SongRecord r = Core.song(id);
        return r == null || r.dead;
    }

    public static boolean isProcessed(NativeSong self, long id) {
        SongRecord r = Core.song(id);
        return r != null && r.processed;
    }

    public static boolean getInsufficientResources(NativeSong self, long id) {
        SongRecord r = Core.song(id);
        return r != null && r.insufficient;
    }

    public static int track(NativeSong self, long id) {
        SongRecord r = Core.song(id);
        return r == null ? 0 : r.track;
    }

    public static int year(NativeSong self, long id) {
        SongRecord r = Core.song(id);
        return r == null ? 0 : r.year;
    }

    public static int seconds(NativeSong self, long id) {
        SongRecord r = Core.song(id);
        return r == null ? 0 : r.seconds;
    }

    public static long bytes(NativeSong self, long id) {
        SongRecord r = Core.song(id);
        return r == null ? 0 : r.bytes;
    }

    /** never null: a removed song answers an empty path */
    public static String getFile(NativeSong self, long id) {
        SongRecord r = Core.song(id);
        return r == null ? "" : r.path;
    }

    public static String getName(NativeSong self, long id) {
        SongRecord r = Core.song(id);
        return r == null ? "" : r.title;
    }

    public static long getDateAdded(NativeSong self, long id) {
        SongRecord r = Core.song(id);
        return r == null ? 0 : r.added;
    }

    public static long getLastModified(NativeSong self, long id) {
        SongRecord r = Core.song(id);
        return r == null ? 0 : r.modified;
    }

    public static boolean ignoreDuplicate(NativeSong self, long id) {
        SongRecord r = Core.song(id);
        return r != null && r.ignoreDuplicate;
    }

    public static void setIgnoreDuplicate(NativeSong self, long id, boolean b) {
        SongRecord r = Core.song(id);
        if (r != null) {
            r.ignoreDuplicate = b;
            r.engine.dirty = true;
        }
    }

    public static void setCheckName(NativeSong self, long id, boolean b) {
        SongRecord r = Core.song(id);
        if (r != null) {
            r.checkName = b;
            r.engine.dirty = true;
        }
    }

    public static boolean getCheckName(NativeSong self, long id) {
        SongRecord r = Core.song(id);
        return r != null && r.checkName;
    }

    public static void setLocked(NativeSong self, long id, boolean b) {
        SongRecord r = Core.song(id);
        if (r != null) {
            r.locked = b;
            r.engine.dirty = true;
        }
    }

    public static boolean isLocked(NativeSong self, long id) {
        SongRecord r = Core.song(id);
        return r != null && r.locked;
    }

    public static void setEnabled(NativeSong self, long id, boolean b) {
        SongRecord r = Core.song(id);
        if (r != null) {
            r.enabled = b;
            r.engine.dirty = true;
        }
    }

    public static boolean isEnabled(NativeSong self, long id) {
        SongRecord r = Core.song(id);
        return r != null && r.enabled;
    }

    public static void setRating(NativeSong self, long id, int rating) {
        SongRecord r = Core.song(id);
        if (r != null) {
            r.rating = rating;
            r.engine.dirty = true;
        }
    }

    public static int getRating(NativeSong self, long id) {
        SongRecord r = Core.song(id);
        return r == null ? 0 : r.rating;
    }

    public static boolean hasData(NativeSong self, long id) {
        SongRecord r = Core.song(id);
        return r != null && r.hasData;
    }

    public static boolean hasPrint(NativeSong self, long id) {
        SongRecord r = Core.song(id);
        return r != null && r.hasPrint;
    }

    private static String yes(boolean b) {
        return b ? MusicClient.STRINGS.get("IDSTR_YES") : "";
    }

    private static String date(long seconds) {
        return seconds == 0 ? "" : DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(seconds * 1000));
    }

    private static String name(Group g) {
        return g == null ? "" : g.name;
    }

    /** the text of a column, by the index of MusicClient.fields */
    public static String getField(NativeSong self, long id, int type) {
        SongRecord r = Core.song(id);
        if (r == null) {
            return null;
        }
        synchronized (Core.data) {
            switch (type) {
                case 0: return r.album;
                case 1: return r.artist;
                case 2: return r.seconds == 0 ? "" : r.seconds / 60 + ":" + (r.seconds % 60 < 10 ? "0" : "") + r.seconds % 60;
                case 3: return r.title;
                case 4: return r.track == 0 ? "" : "" + r.track;
                case 5: return r.year == 0 ? "" : "" + r.year;
                case 6: return MusicClient.STRINGS.get(r.analysed ? (r.processed ? "IDSTR_SF_ANALYZED" : r.dead ? "IDSTR_SF_IDENTIFIED_ONLY" : "IDSTR_SF_IDENTIFIED")
                                                       : r.dead ? "IDSTR_SF_UNANALYZABLE" : r.insufficient ? "IDSTR_SF_UNANALYZABLE2" : "IDSTR_SF_TO_BE_ANALYZED");
                case 7: return String.format("%.1f MB", r.bytes / 1048576.0);
                case 8: return r.genre;
                case 9: return r.path;
                case 10: return date(r.added);
                // the kind of credit the song's first named contributor has: a resource key
                case 11: return r.artist.length() > 0 ? "IDSTR_FIELD_ARTIST" : r.composer.length() > 0 ? "IDSTR_FIELD_COMPOSER"
                         : r.conductor.length() > 0 ? "IDSTR_FIELD_CONDUCTOR" : r.orchestra.length() > 0 ? "IDSTR_FIELD_ORCHESTRA"
                         : r.lyricist.length() > 0 ? "IDSTR_FIELD_LYRICIST" : null;
                case 12: return Filters.passing(r);
                case 13: return r.artistGroup == null ? "0" : "" + r.artistGroup.songs.size();
                case 14: return r.composer;
                case 15: return r.conductor;
                case 16: return r.orchestra;
                case 17: return r.lyricist;
                case 18: return r.bitrate == 0 ? "" : r.bitrate + " kbps";
                case 19: return r.rating == 0 ? "" : "" + r.rating;
                case 20: return yes(r.image);
                case 21: return yes(r.lyrics);
                case 22: return yes(r.analysed);
                case 23: return date(r.modified);
                case 24: return yes(Groups.hasDuplicate(r));
                case 25: return r.albumGroup == null ? "0" : "" + r.albumGroup.songs.size();
                case 26: return r.albumGroup == null ? "0" : "" + Groups.artistsOn(r.albumGroup).size();
                case 27: return yes(false);
                // plays are not reported to the engine: never played
                case 28: return "";
                case 29: return "0";
                case 30: return r.publisher;
                case 31: return yes(r.enabled);
                default: return null;
            }
        }
    }

    public static int getBitrate(NativeSong self, long id) {
        SongRecord r = Core.song(id);
        return r == null ? 0 : r.bitrate;
    }

    public static boolean hasImage(NativeSong self, long id) {
        SongRecord r = Core.song(id);
        return r != null && r.image;
    }

    public static void setImage(NativeSong self, long id, boolean b) {
        SongRecord r = Core.song(id);
        if (r != null) {
            r.image = b;
            r.engine.dirty = true;
        }
    }
}
