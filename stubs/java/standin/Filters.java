package standin;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import music.cpp.client.Album;
import music.cpp.client.Artist;
import music.cpp.client.MusicClient;
import music.cpp.client.NativeEngine;
import music.cpp.client.Song;
import music.cpp.client.SongFilter;

/**
 * The engine's stand-in, filters: the user filters, the current filter and the exclusions
 * (slots 0 add, 1 analysis, 2 mixes). A condition is a field index of MusicClient.fields, a
 * condition index of that field's type (as ConditionPanel lists them) and the values v1, v2.
 */
public class Filters {

    /** the type of each field of MusicClient.fields, as ConditionPanel.fieldTypes: 0 string,
     *  1 number, 2 date, 3 filter, 4 boolean */
    static final int[] TYPES = {0, 0, 1, 0, 1, 1, 0, 1, 0, 0, 2,
        0, 3, 1, 0, 0, 0, 0, 1, 1, 4, 4, 4, 2, 4, 1, 1, 4, 2, 1, 0, 4};

    /** a filter's conditions; all = AND, else OR */
    static class Rule {
        SongFilter filter;
        String name;
        boolean all, negate;
        int[] fields = new int[0], conditions = new int[0];
        String[] v1 = new String[0], v2 = new String[0];

        void set(String name, int n, int[] ids, int[] types, String[] broad, String[] finegrained, boolean all) {
            this.name = name;
            this.all = all;
            n = Math.min(n, Math.min(Math.min(ids.length, types.length), Math.min(broad.length, finegrained.length)));
            fields = Arrays.copyOf(ids, n);
            conditions = Arrays.copyOf(types, n);
            v1 = Arrays.copyOf(broad, n);
            v2 = Arrays.copyOf(finegrained, n);
        }
    }

    /** the filters of an engine: the user filters by id, the custom one, the current one */
    static class State {
        final Map<Long, Rule> filters = new LinkedHashMap<Long, Rule>();
        Rule custom, current;
    }

    /** by engine id; guarded by Core.data */
    private static final Map<Long, State> states = new HashMap<Long, State>();
    /** the exclusions of slots 0, 1 and 2; guarded by Core.data */
    private static final Rule[] exclusions = new Rule[3];

    static State state(EngineState s) {
        synchronized (Core.data) {
            State f = states.get(s.id);
            if (f == null) {
                f = new State();
                states.put(s.id, f);
            }
            return f;
        }
    }

    // ---- evaluating conditions ----

    /** the text of a string field, as the table shows it */
    static String text(SongRecord r, int field) {
        switch (field) {
            case 0: return r.album;
            case 1: return r.artist;
            case 3: return r.title;
            case 8: return r.genre;
            case 9: return r.path;
            case 14: return r.composer;
            case 15: return r.conductor;
            case 16: return r.orchestra;
            case 17: return r.lyricist;
            case 30: return r.publisher;
        }
        String t = Songs.getField(r.song, r.id, field);
        if (t != null && field == 11) {
            t = MusicClient.STRINGS.get(t);
        }
        return t == null ? "" : t;
    }

    /** the value of a number field */
    static long number(SongRecord r, int field) {
        switch (field) {
            case 2: return r.seconds;
            case 4: return r.track;
            case 5: return r.year;
            case 7: return r.bytes;
            case 13: return r.artistGroup == null ? 0 : r.artistGroup.songs.size();
            case 18: return r.bitrate;
            case 19: return r.rating;
            case 25: return r.albumGroup == null ? 0 : r.albumGroup.songs.size();
            case 26: return r.albumGroup == null ? 0 : Groups.artistsOn(r.albumGroup).size();
            default: return 0; // play count: plays are not reported to the engine
        }
    }

    /** the day of a date field, or null when the song has none */
    static LocalDate date(SongRecord r, int field) {
        long t = field == 10 ? r.added : field == 23 ? r.modified : 0; // last played: never
        return t == 0 ? null : Instant.ofEpochSecond(t).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    static boolean flag(SongRecord r, int field) {
        switch (field) {
            case 20: return r.image;
            case 21: return r.lyrics;
            case 22: return r.analysed;
            case 24: return r.artistGroup != null && Groups.hasDuplicate(r);
            case 31: return r.enabled;
            default: return false; // no DRM
        }
    }

    static long parse(String v) {
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static LocalDate day(String v) {
        try {
            return LocalDate.parse(v.trim());
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** whether condition i of the rule holds for the song; depth stops filters naming each other */
    static boolean test(Rule f, int i, SongRecord r, int depth) {
        int field = f.fields[i], c = f.conditions[i];
        String v1 = f.v1[i] == null ? "" : f.v1[i], v2 = f.v2[i] == null ? "" : f.v2[i];
        if (field < 0 || field >= TYPES.length) {
            return false;
        }
        switch (TYPES[field]) {
            case 0: {
                String t = text(r, field).toLowerCase(Locale.ROOT), v = v1.toLowerCase(Locale.ROOT);
                switch (c) {
                    case 0: return t.contains(v);
                    case 1: return !t.contains(v);
                    case 2: return t.equals(v);
                    case 3: return !t.equals(v);
                    case 4: return t.startsWith(v);
                    case 5: return t.endsWith(v);
                    default: return t.length() == 0;
                }
            }
            case 1: {
                long n = number(r, field), a = parse(v1);
                switch (c) {
                    case 0: return n == a;
                    case 1: return n != a;
                    case 2: return n > a;
                    case 3: return n < a;
                    case 4: return a <= n && n <= parse(v2);
                    default: return n == 0;
                }
            }
            case 2: {
                LocalDate d = date(r, field), today = LocalDate.now();
                if (c == 4 || c == 5) {
                    boolean in = d != null && !d.isBefore(today.minusDays(parse(v1)));
                    return c == 4 ? in : !in;
                }
                LocalDate a = day(v1);
                if (a == null) {
                    return false;
                }
                switch (c) {
                    case 0: return a.equals(d);
                    case 1: return !a.equals(d);
                    case 2: return d != null && d.isAfter(a);
                    case 3: return d != null && d.isBefore(a);
                    default: {
                        LocalDate b = day(v2);
                        return d != null && b != null && !d.isBefore(a) && !d.isAfter(b);
                    }
                }
            }
            case 3: {
                Rule other = null;
                for (Rule u : state(r.engine).filters.values()) {
                    if (u.name.equals(v1)) {
                        other = u;
                    }
                }
                boolean in = other != null && depth < 8 && passes(other, r, depth + 1);
                return c == 0 ? in : !in;
            }
            default:
                return c == 0 ? flag(r, field) : !flag(r, field);
        }
    }

    /** whether the song meets the rule's conditions (all, or any); no condition meets nothing */
    static boolean matches(Rule f, SongRecord r, int depth) {
        int n = f.fields.length;
        for (int i = 0; i < n; i++) {
            boolean t = test(f, i, r, depth);
            if (t != f.all) {
                return t;
            }
        }
        return n > 0 && f.all;
    }

    /** whether the song is in a user filter: a filter without conditions takes every song */
    static boolean passes(Rule f, SongRecord r, int depth) {
        return f.fields.length == 0 || matches(f, r, depth);
    }

    /** reads the bytes of SongFilter.writeExternal (versions 1 to 4, as SongFilter.readFrom) */
    static Rule read(byte[] data, int count) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, 0, count));
        Rule f = new Rule();
        int version = in.readByte();
        if (version >= 4) {
            f.negate = in.readBoolean();
        }
        if (version >= 3) {
            in.readBoolean();
        }
        f.name = version >= 2 ? in.readUTF() : "";
        boolean all = in.readBoolean();
        int n = in.readInt();
        int[] ids = new int[n], types = new int[n];
        String[] v1 = new String[n], v2 = new String[n];
        for (int i = 0; i < n; i++) {
            ids[i] = in.readInt();
            types[i] = in.readInt();
            v1[i] = in.readUTF();
            v2[i] = in.readUTF();
        }
        f.set(f.name, n, ids, types, v1, v2, all);
        return f;
    }

    // ---- what the other parts ask (under Core.data) ----

    /** whether the song is in its engine's current filter */
    static boolean passes(SongRecord r) {
        Rule f = state(r.engine).current;
        return f == null || passes(f, r, 0);
    }

    /**
     * Whether the exclusion of the slot excludes the song: slots 0 and 1 exclude the songs their
     * filter meets; the filter of slot 2 names the songs mixes may take, negate turning it round
     * into the songs they may not.
     */
    static boolean excluded(int slot, SongRecord r) {
        Rule f = exclusions[slot];
        if (f == null) {
            return false;
        }
        boolean m = matches(f, r, 0);
        return slot == 2 ? m == f.negate : m;
    }

    /** the names of the user filters the song is in, for its Filter field */
    static String passing(SongRecord r) {
        StringBuilder b = new StringBuilder();
        for (Rule f : state(r.engine).filters.values()) {
            if (passes(f, r, 0)) {
                b.append(b.length() > 0 ? ", " : "").append(f.name);
            }
        }
        return b.toString();
    }

    /** adds the engine's user filters to the library file's records */
    static void save(EngineState s, List<String[]> records) {
        for (Rule f : state(s).filters.values()) {
            List<String> r = new ArrayList<String>();
            r.add("filter");
            r.add(f.name);
            r.add(f.all ? "all" : "any");
            for (int i = 0; i < f.fields.length; i++) {
                r.add("" + f.fields[i]);
                r.add("" + f.conditions[i]);
                r.add(f.v1[i]);
                r.add(f.v2[i]);
            }
            records.add(r.toArray(new String[0]));
        }
    }

    /** takes a library file record of this part; false when it is not one */
    static boolean load(EngineState s, String[] record) {
        if (!record[0].equals("filter") || record.length < 3) {
            return false;
        }
        int n = (record.length - 3) / 4;
        int[] ids = new int[n], types = new int[n];
        String[] v1 = new String[n], v2 = new String[n];
        for (int i = 0; i < n; i++) {
            ids[i] = (int) parse(record[3 + 4 * i]);
            types[i] = (int) parse(record[4 + 4 * i]);
            v1[i] = record[5 + 4 * i];
            v2[i] = record[6 + 4 * i];
        }
        add(s, record[1], n, ids, types, v1, v2, record[2].equals("all"));
        return true;
    }

    static Rule add(EngineState s, String name, int n, int[] ids, int[] types, String[] broad, String[] finegrained, boolean all) {
        Rule f = new Rule();
        f.set(name, n, ids, types, broad, finegrained, all);
        f.filter = new SongFilter(name, f.fields.length, f.fields.clone(), f.conditions.clone(), f.v1.clone(), f.v2.clone(), all, Core.newId());
        synchronized (Core.data) {
            state(s).filters.put(f.filter.getID(), f);
        }
        return f;
    }

    // ---- NativeEngine ----

    public static boolean checkSong(NativeEngine engine, long ptr, Song s) {
        SongRecord r = Songs.record(s);
        synchronized (Core.data) {
            return r != null && passes(r);
        }
    }

    /** whether any song of the artist (in any role) is in the current filter */
    public static boolean checkArtist(NativeEngine engine, long ptr, Artist a) {
        return anyPasses(Groups.of(a));
    }

    public static boolean checkAlbum(NativeEngine engine, long ptr, Album a) {
        return anyPasses(Groups.of(a));
    }

    /** whether any song of the group is in the current filter */
    static boolean anyPasses(Group g) {
        synchronized (Core.data) {
            if (g != null) {
                for (SongRecord r : g.songs) {
                    if (passes(r)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    public static void setExclusion(int index, byte[] data, int count) {
        try {
            Rule f = read(data, count);
            synchronized (Core.data) {
                exclusions[index] = f;
            }
        } catch (IOException e) {
            System.err.println("Cannot read exclusion " + index + ": " + e);
        }
    }

    public static Vector getFilters(NativeEngine engine, long ptr) {
        EngineState s = Core.state(engine, ptr);
        Vector v = new Vector();
        synchronized (Core.data) {
            for (Rule f : state(s).filters.values()) {
                v.add(f.filter);
            }
        }
        return v;
    }

    public static SongFilter getFilter(NativeEngine engine, long ptr) {
        EngineState s = Core.state(engine, ptr);
        synchronized (Core.data) {
            Rule f = state(s).current;
            return f == null ? null : f.filter;
        }
    }

    /** makes the filter of the id current (0: none) */
    public static void setFilter(NativeEngine engine, long ptr, long id) {
        EngineState s = Core.state(engine, ptr);
        synchronized (Core.data) {
            State f = state(s);
            f.current = f.custom != null && f.custom.filter.getID() == id ? f.custom : f.filters.get(id);
        }
    }

    public static void deleteFilter(NativeEngine engine, long ptr, long id) {
        EngineState s = Core.state(engine, ptr);
        synchronized (Core.data) {
            State f = state(s);
            if (f.filters.remove(id) == f.current) {
                f.current = null;
            }
            s.dirty = true;
        }
    }

    public static SongFilter addFilter(NativeEngine engine, long ptr, String name, int nConditions, int[] kinds, int[] comparators, String[] from, String[] to, boolean all) {
        EngineState s = Core.state(engine, ptr);
        Rule f = add(s, name, nConditions, kinds, comparators, from, to, all);
        synchronized (Core.data) {
            s.dirty = true;
        }
        return f.filter;
    }

    public static void updateFilter(NativeEngine engine, long ptr, long id, String name, int nConditions, int[] kinds, int[] comparators, String[] from, String[] to, boolean all) {
        EngineState s = Core.state(engine, ptr);
        synchronized (Core.data) {
            Rule f = state(s).filters.get(id);
            if (f != null) {
                f.set(name, nConditions, kinds, comparators, from, to, all);
                s.dirty = true;
            }
        }
    }

    /** a filter of these conditions that is not kept among the user filters */
    public static SongFilter customFilter(NativeEngine engine, long ptr, int nConditions, int[] kinds, int[] comparators, String[] from, String[] to, boolean all) {
        EngineState s = Core.state(engine, ptr);
        Rule f = new Rule();
        f.set(MusicClient.STRINGS.get("IDSTR_J_CUSTOM_FILTER"), nConditions, kinds, comparators, from, to, all);
        f.filter = new SongFilter(f.name, f.fields.length, f.fields.clone(), f.conditions.clone(), f.v1.clone(), f.v2.clone(), all, Core.newId());
        synchronized (Core.data) {
            state(s).custom = f;
        }
        return f.filter;
    }
}
