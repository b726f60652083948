package standin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;

import music.cpp.client.AutoTagsTableRow;
import music.cpp.client.NativeEngine;
import music.cpp.client.TagWriter;

/**
 * The engine's stand-in, tags: tag writers over jaudiotagger, patterns, automatic tags,
 * organizing files and storing analysis data in the files.
 *
 * A pattern is text with fields: %artist, %album, %title, %track, %year, %genre, %composer,
 * %conductor, %orchestra, %lyricist, %publisher, %file or %f (the file's name) and %ext (its
 * extension). The stored analysis mark is the tag's first custom field, the fingerprint mark
 * its second.
 */
public class Tags {
    /** the open tag writers' files by id */
    private static final Map<Long, AudioFile> writers = new HashMap<Long, AudioFile>();

    /** the file's name and extension as pattern fields; the others are MusicClient.fields indexes */
    static final int FILE = -1, EXT = -2;
    /** pattern field names (one that begins another comes first) and the field each stands for */
    static final String[] NAMES = { "publisher", "conductor", "orchestra", "lyricist", "composer", "artist",
                                    "album", "title", "track", "genre", "year", "file", "ext", "f" };
    static final int[] FIELDS = { 30, 15, 16, 17, 14, 1, 0, 3, 4, 8, 5, FILE, EXT, FILE };

    /** the tag key of a field, or null */
    static FieldKey key(int field) {
        switch (field) {
            case 0: return FieldKey.ALBUM;
            case 1: return FieldKey.ARTIST;
            case 3: return FieldKey.TITLE;
            case 4: return FieldKey.TRACK;
            case 5: return FieldKey.YEAR;
            case 8: return FieldKey.GENRE;
            case 14: return FieldKey.COMPOSER;
            case 15: return FieldKey.CONDUCTOR;
            case 16: return FieldKey.ORCHESTRA;
            case 17: return FieldKey.LYRICIST;
            case 30: return FieldKey.RECORD_LABEL;
            default: return null;
        }
    }

    static String get(Tag t, FieldKey k) {
        try {
            String v = t == null ? null : t.getFirst(k);
            return v == null ? "" : v;
        } catch (RuntimeException e) {
            // a key this kind of tag has not
            return "";
        }
    }

    /** sets a tag field, an empty value removing it */
    static boolean set(Tag t, FieldKey k, String value) {
        try {
            if (value == null || value.trim().length() == 0) {
                t.deleteField(k);
            } else {
                t.setField(k, value);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** writes the file's tags, keeping its time when asked */
    static boolean commit(AudioFile af, boolean keepTime) {
        File f = af.getFile();
        long time = f.lastModified();
        try {
            af.commit();
        } catch (Exception e) {
            return false;
        }
        if (keepTime) {
            f.setLastModified(time);
        }
        return true;
    }

    /** whether two values of a field differ: tracks and years by number */
    static boolean differ(int field, String a, String b, boolean ignoreCase, boolean ignoreWhitespace) {
        a = a == null ? "" : a.trim();
        b = b == null ? "" : b.trim();
        if ((field == 4 || field == 5) && Songs.number(a) > 0 && Songs.number(b) > 0) {
            return Songs.number(a) != Songs.number(b);
        }
        if (ignoreWhitespace) {
            a = a.replaceAll("\\s+", "");
            b = b.replaceAll("\\s+", "");
        }
        return ignoreCase ? !a.equalsIgnoreCase(b) : !a.equals(b);
    }

    // ---- patterns ----

    /** the pattern as literal texts (String) and fields (Integer), or null when a field is unknown */
    static List<Object> parse(String pattern) {
        if (pattern == null) {
            return null;
        }
        List<Object> out = new ArrayList<Object>();
        StringBuilder text = new StringBuilder();
        int i = 0;
        while (i < pattern.length()) {
            if (pattern.charAt(i) != '%') {
                text.append(pattern.charAt(i++));
                continue;
            }
            int n = 0;
            while (n < NAMES.length && !pattern.startsWith(NAMES[n], i + 1)) {
                n++;
            }
            if (n == NAMES.length) {
                return null;
            }
            if (text.length() > 0) {
                out.add(text.toString());
                text.setLength(0);
            }
            out.add(FIELDS[n]);
            i += 1 + NAMES[n].length();
        }
        if (text.length() > 0) {
            out.add(text.toString());
        }
        return out;
    }

    /** a field's value for the song; file names made safe when safe */
    static String value(SongRecord r, int field, boolean safe) {
        String name = new File(r.path).getName();
        String v;
        switch (field) {
            case FILE: return name;
            case EXT: return name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1);
            case 0: v = r.album; break;
            case 1: v = r.artist; break;
            case 3: v = r.title; break;
            case 4: v = r.track == 0 ? "" : r.track < 10 ? "0" + r.track : "" + r.track; break;
            case 5: v = r.year == 0 ? "" : "" + r.year; break;
            case 8: v = r.genre; break;
            case 14: v = r.composer; break;
            case 15: v = r.conductor; break;
            case 16: v = r.orchestra; break;
            case 17: v = r.lyricist; break;
            default: v = r.publisher;
        }
        return safe ? v.replaceAll("[/\\\\:*?\"<>|]", "_").trim() : v;
    }

    /** the pattern filled in from the song's record, or null when the pattern is not valid */
    static String fill(String pattern, SongRecord r, boolean safe) {
        List<Object> parts = parse(pattern);
        if (parts == null || r == null) {
            return null;
        }
        StringBuilder b = new StringBuilder();
        synchronized (Core.data) {
            for (Object p : parts) {
                b.append(p instanceof Integer ? value(r, (Integer) p, safe) : (String) p);
            }
        }
        return b.toString();
    }

    /**
     * The tag values the pattern reads from the text: in a path (inPath) the pattern matches its
     * end, a field holding no folder separator and the extension left out unless the pattern
     * names it; else the pattern matches the whole text. Null when it does not match.
     */
    static Map<Integer, String> match(String pattern, String text, boolean inPath) {
        List<Object> parts = parse(pattern);
        if (parts == null) {
            return null;
        }
        StringBuilder re = new StringBuilder(inPath ? "(?:^|/)" : "^");
        List<Integer> groups = new ArrayList<Integer>();
        for (Object p : parts) {
            if (p instanceof Integer) {
                re.append(inPath ? "([^/]*?)" : "(.*?)");
                groups.add((Integer) p);
            } else {
                re.append(Pattern.quote(inPath ? ((String) p).replace('\\', '/') : (String) p));
            }
        }
        if (inPath) {
            text = text.replace('\\', '/');
            if (!groups.contains(EXT) && !groups.contains(FILE) && text.lastIndexOf('.') > text.lastIndexOf('/')) {
                text = text.substring(0, text.lastIndexOf('.'));
            }
        }
        Matcher m = Pattern.compile(re.append('$').toString()).matcher(text);
        if (!m.find()) {
            return null;
        }
        Map<Integer, String> out = new LinkedHashMap<Integer, String>();
        for (int i = 0; i < groups.size(); i++) {
            if (key(groups.get(i)) != null && !out.containsKey(groups.get(i))) {
                out.put(groups.get(i), m.group(i + 1).trim());
            }
        }
        return out;
    }

    /** rows for the values read that differ from the file's tags */
    static Vector suggest(SongRecord r, Map<Integer, String> values, boolean ignoreCase, boolean ignoreWhitespace) {
        Vector rows = new Vector();
        if (r == null || values == null) {
            return rows;
        }
        Tag t;
        try {
            t = AudioFileIO.read(new File(r.path)).getTag();
        } catch (Exception e) {
            return rows;
        }
        for (Map.Entry<Integer, String> v : values.entrySet()) {
            String old = get(t, key(v.getKey()));
            if (v.getValue().length() > 0 && differ(v.getKey(), old, v.getValue(), ignoreCase, ignoreWhitespace)) {
                rows.add(new AutoTagsTableRow(r.path, v.getKey(), old, v.getValue()));
            }
        }
        return rows;
    }

    // ---- NativeEngine ----

    /** opens the file's tags (made when it has none); null when it cannot be read */
    public static TagWriter getTagWriter(String path, boolean asPattern) {
        try {
            AudioFile af = AudioFileIO.read(new File(path));
            af.getTagOrCreateAndSetDefault();
            long id = Core.newId();
            synchronized (writers) {
                writers.put(id, af);
            }
            return new TagWriter(path, id, 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static void deleteTagWriter(long id, int dummy) {
        synchronized (writers) {
            writers.remove(id);
        }
    }

    /** whether the file is an audio file whose tags can be read */
    public static boolean validateFile(String filename) {
        try {
            AudioFileIO.read(new File(filename));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** the pattern filled in from the song (size is the song's id), safe for a file path */
    public static String fillInPattern(String pattern, long ptr, long size, boolean art) {
        return fill(pattern, Core.song(size), true);
    }

    /** the number of fields in the pattern, or -1 when it names an unknown field */
    public static int validatePattern(String pattern, long day) {
        List<Object> parts = parse(pattern);
        if (parts == null) {
            return -1;
        }
        int n = 0;
        for (Object p : parts) {
            if (p instanceof Integer) {
                n++;
            }
        }
        return n;
    }

    /** writes the song's analysis and fingerprint marks into its file */
    public static boolean storeData(NativeEngine engine, long ptr, long id) {
        SongRecord r = Core.song(id);
        if (r == null) {
            return false;
        }
        TagWriter w = getTagWriter(r.path, false);
        if (w == null) {
            return false;
        }
        boolean ok = (!r.hasData || setAnalysis(w, w.getID(), 0, id))
            && (!r.hasPrint || setFingerprint(w, w.getID(), 0, id))
            && saveChanges(w, w.getID(), 0, false);
        deleteTagWriter(w.getID(), 0);
        return ok;
    }

    /** suggestions from the source pattern filled in from the song's tags, read by the pattern */
    public static Vector getAutoFixSuggestionsByPattern(NativeEngine engine, long ptr, long id, String sourcePattern, String pattern, boolean ignoreCase, boolean ignoreWhitespace) {
        SongRecord r = Core.song(id);
        String text = fill(sourcePattern, r, false);
        return suggest(r, text == null ? null : match(pattern, text, false), ignoreCase, ignoreWhitespace);
    }

    /** suggestions from the song's file path read by the pattern */
    public static Vector getAutoFixSuggestionsByFile(NativeEngine engine, long ptr, long id, String pattern, boolean ignoreCase, boolean ignoreWhitespace) {
        SongRecord r = Core.song(id);
        return suggest(r, r == null ? null : match(pattern, r.path, true), ignoreCase, ignoreWhitespace);
    }

    /** writes the selected rows' values into their files; failed files go to errors; returns the songs changed */
    public static Vector applyEdits(NativeEngine engine, long ptr, Vector rows, Vector errors) {
        EngineState s = Core.state(engine, ptr);
        Map<String, List<AutoTagsTableRow>> byFile = new LinkedHashMap<String, List<AutoTagsTableRow>>();
        for (Object o : rows) {
            AutoTagsTableRow row = (AutoTagsTableRow) o;
            if (row.isSelected() && key(row.getField()) != null) {
                byFile.computeIfAbsent(row.getFile(), k -> new ArrayList<AutoTagsTableRow>()).add(row);
            }
        }
        Vector changed = new Vector();
        for (Map.Entry<String, List<AutoTagsTableRow>> e : byFile.entrySet()) {
            boolean ok;
            try {
                AudioFile af = AudioFileIO.read(new File(e.getKey()));
                Tag t = af.getTagOrCreateAndSetDefault();
                ok = true;
                for (AutoTagsTableRow row : e.getValue()) {
                    ok &= set(t, key(row.getField()), row.getNewValue());
                }
                ok &= commit(af, false);
            } catch (Exception x) {
                ok = false;
            }
            if (!ok) {
                errors.add(e.getKey());
            }
            synchronized (Core.data) {
                SongRecord r = s.paths.get(Songs.path(new File(e.getKey())));
                if (r != null) {
                    changed.add(r.song);
                }
            }
        }
        return changed;
    }

    /**
     * Copies (copy) or moves the rows' files to their new names, moved songs following; with
     * removeDirs, folders a move leaves empty are removed. Files that fail go to errors; returns the
     * songs moved.
     */
    public static Vector organizeFiles(NativeEngine engine, long ptr, Vector rows, boolean copy, boolean removeDirs, Vector errors) {
        EngineState s = Core.state(engine, ptr);
        Vector moved = new Vector();
        for (Object o : rows) {
            AutoTagsTableRow row = (AutoTagsTableRow) o;
            if (row.getNewValue() == null || row.getNewValue().length() == 0) {
                continue;
            }
            File from = new File(row.getFile());
            File to = new File(row.getNewValue());
            try {
                if (to.exists()) {
                    throw new IOException("exists: " + to);
                }
                to.getAbsoluteFile().getParentFile().mkdirs();
                if (copy) {
                    Files.copy(from.toPath(), to.toPath());
                    continue;
                }
                Files.move(from.toPath(), to.toPath());
            } catch (IOException | RuntimeException e) {
                errors.add(row.getFile());
                continue;
            }
            synchronized (Core.data) {
                SongRecord r = s.paths.remove(Songs.path(from));
                if (r != null) {
                    r.path = Songs.path(to);
                    s.paths.put(r.path, r);
                    s.dirty = true;
                    moved.add(r.song);
                }
            }
            // File.delete removes only an empty folder
            File d = from.getAbsoluteFile().getParentFile();
            while (removeDirs && d != null && d.delete()) {
                d = d.getParentFile();
            }
        }
        return moved;
    }

    /** whether the file's tag value differs from the library's, for the field mode */
    public static boolean tagsDiffer(NativeEngine engine, long ptr, long songId, int mode, String file_path, String pattern) {
        SongRecord r = Core.song(songId);
        String tag = file_path == null ? "" : file_path.trim();
        if (mode == 3 && tag.length() == 0 && r != null) {
            // an untitled song is named after its file
            tag = new File(r.path).getName().replaceFirst("(.)\\.[^.]*$", "$1");
        }
        return differ(mode, tag, pattern, false, false);
    }

    // ---- TagWriter ----

    static Tag tag(long id) {
        synchronized (writers) {
            AudioFile af = writers.get(id);
            return af == null ? null : af.getTag();
        }
    }

    static boolean set(long id, FieldKey k, String value) {
        Tag t = tag(id);
        return t != null && set(t, k, value);
    }

    static String get(long id, FieldKey k) {
        Tag t = tag(id);
        return t == null ? null : get(t, k);
    }

    public static boolean setName(TagWriter self, long id, int format, String newName) {
        return set(id, FieldKey.TITLE, newName);
    }

    public static boolean setArtist(TagWriter self, long id, int format, String newArtist) {
        return set(id, FieldKey.ARTIST, newArtist);
    }

    public static boolean setAlbum(TagWriter self, long id, int format, String newAlbum) {
        return set(id, FieldKey.ALBUM, newAlbum);
    }

    public static boolean setGenre(TagWriter self, long id, int format, String newGenre) {
        return set(id, FieldKey.GENRE, newGenre);
    }

    public static boolean setTrack(TagWriter self, long id, int format, String newTrack) {
        return set(id, FieldKey.TRACK, newTrack);
    }

    public static boolean setYear(TagWriter self, long id, int format, String newYear) {
        return set(id, FieldKey.YEAR, newYear);
    }

    public static boolean setComments(TagWriter self, long id, int format, String newComments) {
        return set(id, FieldKey.COMMENT, newComments);
    }

    public static boolean setLyrics(TagWriter self, long id, int format, String newLyrics) {
        return set(id, FieldKey.LYRICS, newLyrics);
    }

    public static boolean setComposer(TagWriter self, long id, int format, String newComposer) {
        return set(id, FieldKey.COMPOSER, newComposer);
    }

    public static boolean setLyricist(TagWriter self, long id, int format, String newLyricist) {
        return set(id, FieldKey.LYRICIST, newLyricist);
    }

    public static boolean setOrchestra(TagWriter self, long id, int format, String newOrchestra) {
        return set(id, FieldKey.ORCHESTRA, newOrchestra);
    }

    public static boolean setConductor(TagWriter self, long id, int format, String newConductor) {
        return set(id, FieldKey.CONDUCTOR, newConductor);
    }

    public static boolean setPublisher(TagWriter self, long id, int format, String newPublisher) {
        return set(id, FieldKey.RECORD_LABEL, newPublisher);
    }

    /** writes the file; callers pass whether to keep the file's time */
    public static boolean saveChanges(TagWriter self, long id, int format, boolean clearTags) {
        AudioFile af;
        synchronized (writers) {
            af = writers.get(id);
        }
        return af != null && commit(af, clearTags);
    }

    public static String getName(TagWriter self, long id, int format) {
        return get(id, FieldKey.TITLE);
    }

    public static String getArtist(TagWriter self, long id, int format) {
        return get(id, FieldKey.ARTIST);
    }

    public static String getAlbum(TagWriter self, long id, int format) {
        return get(id, FieldKey.ALBUM);
    }

    public static String getGenre(TagWriter self, long id, int format) {
        return get(id, FieldKey.GENRE);
    }

    public static String getTrackString(TagWriter self, long id, int format) {
        return get(id, FieldKey.TRACK);
    }

    public static String getYearString(TagWriter self, long id, int format) {
        return get(id, FieldKey.YEAR);
    }

    public static String getComments(TagWriter self, long id, int format) {
        return get(id, FieldKey.COMMENT);
    }

    public static String getLyrics(TagWriter self, long id, int format) {
        return get(id, FieldKey.LYRICS);
    }

    public static String getComposer(TagWriter self, long id, int format) {
        return get(id, FieldKey.COMPOSER);
    }

    public static String getLyricist(TagWriter self, long id, int format) {
        return get(id, FieldKey.LYRICIST);
    }

    public static String getOrchestra(TagWriter self, long id, int format) {
        return get(id, FieldKey.ORCHESTRA);
    }

    public static String getConductor(TagWriter self, long id, int format) {
        return get(id, FieldKey.CONDUCTOR);
    }

    public static String getPublisher(TagWriter self, long id, int format) {
        return get(id, FieldKey.RECORD_LABEL);
    }

    /** marks the analysis of the song id2 (the stand-in's analysis has no data beyond its state) */
    public static boolean setAnalysis(TagWriter self, long id, int format, long id2) {
        SongRecord r = Core.song(id2);
        return r != null && r.hasData && set(id, FieldKey.CUSTOM1, "analysed");
    }

    public static boolean setAnalysis(TagWriter self, long id, int format, byte[] buf, int size) {
        return set(id, FieldKey.CUSTOM1, Base64.getEncoder().encodeToString(Arrays.copyOf(buf, size)));
    }

    public static boolean setFingerprint(TagWriter self, long id, int format, long id2) {
        SongRecord r = Core.song(id2);
        return r != null && r.hasPrint && set(id, FieldKey.CUSTOM2, "fingerprinted");
    }

    public static boolean setFingerprint(TagWriter self, long id, int format, byte[] buf, int size) {
        return set(id, FieldKey.CUSTOM2, Base64.getEncoder().encodeToString(Arrays.copyOf(buf, size)));
    }

    /** the first picture in the tags, or null */
    public static byte[] getImage(TagWriter self, long id, int format) {
        Tag t = tag(id);
        try {
            Artwork a = t == null ? null : t.getFirstArtwork();
            return a == null ? null : a.getBinaryData();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** puts the image file s in the tags in place of any picture */
    public static boolean setImage(TagWriter self, long id, int format, String s) {
        Tag t = tag(id);
        try {
            Artwork a = ArtworkFactory.createArtworkFromFile(new File(s));
            t.deleteArtworkField();
            t.setField(a);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
