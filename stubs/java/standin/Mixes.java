package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

import music.cpp.client.Album;
import music.cpp.client.Artist;
import music.cpp.client.NativeAlbum;
import music.cpp.client.NativeArtist;
import music.cpp.client.NativeEngine;
import music.cpp.client.NativeSong;
import music.cpp.client.Profile;
import music.cpp.client.Song;

/**
 * The engine's stand-in, mixes: playlists from seeds, remixes, morphing, nearest artists and
 * albums, shuffling, profiles. Songs are ranked by a plain likeness from their tags: genre
 * (weighed by the style option), artist, album and year.
 */
public class Mixes {
    static final Random random = new Random();

    /** how alike two songs are by their tags; genre weighs style / 50 (style runs 0 to 200) */
    static double like(SongRecord a, SongRecord b, int style) {
        double l = 0;
        if (a.genreGroup == b.genreGroup) l += style / 50.0;
        if (a.artistGroup == b.artistGroup) l += 2;
        if (a.albumGroup == b.albumGroup) l += 1;
        if (a.year != 0 && b.year != 0) l += Math.max(0, 1 - Math.abs(a.year - b.year) / 10.0);
        return l;
    }

    /** the mean likeness of the song to the songs (0 for none) */
    static double like(SongRecord c, List<SongRecord> songs, int style) {
        double l = 0;
        for (SongRecord s : songs) {
            l += like(c, s, style);
        }
        return songs.isEmpty() ? 0 : l / songs.size();
    }

    /** the records of client songs (a Song[] or a Vector of them), in order; under Core.data */
    static List<SongRecord> records(Object songs) {
        List<SongRecord> out = new ArrayList<SongRecord>();
        if (songs != null) {
            for (Object o : songs instanceof Song[] ? Arrays.asList((Song[]) songs) : (List<?>) songs) {
                SongRecord r = o instanceof Song ? Core.song(((Song) o).getID()) : null;
                if (r != null) {
                    out.add(r);
                }
            }
        }
        return out;
    }

    static Vector songs(List<SongRecord> records) {
        Vector v = new Vector();
        for (SongRecord r : records) {
            v.add(r.song);
        }
        return v;
    }

    /**
     * The songs a mix may take: of the genre selection and the current filter, readable, let
     * through by exclusion 2, and not among those left out; under Core.data.
     */
    static List<SongRecord> candidates(EngineState s, List<SongRecord> out) {
        List<SongRecord> c = new ArrayList<SongRecord>();
        for (SongRecord r : Groups.view(s, null, true, true)) {
            if (!r.dead && !out.contains(r) && !Filters.excluded(2, r)) {
                c.add(r);
            }
        }
        return c;
    }

    /** the size of a song in the unit of type: 0 songs, 1 minutes, 2 megabytes */
    static double size(SongRecord r, int type) {
        return type == 0 ? 1 : type == 1 ? r.seconds / 60.0 : r.bytes / 1048576.0;
    }

    static double size(List<SongRecord> list, int type) {
        double n = 0;
        for (SongRecord r : list) {
            n += size(r, type);
        }
        return n;
    }

    /** whether at least rejectsize (in the unit of rejecttype) lies since the artist's last song */
    static boolean apart(List<SongRecord> list, SongRecord c, int rejectsize, int rejecttype) {
        double between = 0;
        for (int i = list.size() - 1; i >= 0 && between < rejectsize; i--) {
            if (list.get(i).artistGroup == c.artistGroup) {
                return false;
            }
            between += size(list.get(i), rejecttype);
        }
        return true;
    }

    /** the spacing of songs by one artist: the rejectsize option, which is 0 while it is off */
    static int rejectsize(int given) {
        return (int) Filters.parse(Core.option("rejectsize", "" + given));
    }

    /**
     * A mix: the seeds, then the candidates most like the songs liked and least like those
     * disliked (variety adding randomness), kept apart by artist, until the size is reached.
     */
    static List<SongRecord> mix(List<SongRecord> seeds, List<SongRecord> liked, List<SongRecord> disliked,
                                List<SongRecord> pool, int style, int variety, int size, int type,
                                int rejectsize, int rejecttype) {
        final Map<SongRecord, Double> score = new HashMap<SongRecord, Double>();
        for (SongRecord c : pool) {
            score.put(c, like(c, liked, style) - like(c, disliked, style) + variety * random.nextDouble() * 0.5);
        }
        List<SongRecord> ranked = new ArrayList<SongRecord>(pool);
        Collections.sort(ranked, new Comparator<SongRecord>() {
            public int compare(SongRecord a, SongRecord b) {
                return Double.compare(score.get(b), score.get(a));
            }
        });
        List<SongRecord> out = new ArrayList<SongRecord>(seeds);
        while (size(out, type) < size) {
            SongRecord pick = null;
            for (SongRecord c : ranked) {
                if (apart(out, c, rejectsize, rejecttype)) {
                    pick = c;
                    break;
                }
            }
            if (pick == null) {
                break;
            }
            out.add(pick);
            ranked.remove(pick);
        }
        return out;
    }

    // ---- NativeEngine ----

    /** the artists most like this one (by their songs), the likest first */
    public static Vector nearestArtists(NativeEngine engine, long ptr, Artist artist) {
        return nearest(Core.state(engine, ptr), Groups.of(artist), true);
    }

    public static Vector nearestAlbums(NativeEngine engine, long ptr, Album album) {
        return nearest(Core.state(engine, ptr), Groups.of(album), false);
    }

    static Vector nearest(EngineState s, Group g, boolean artists) {
        final Map<Group, Double> score = new HashMap<Group, Double>();
        int style = (int) Filters.parse(Core.option("style", "100"));
        synchronized (Core.data) {
            if (g != null) {
                List<SongRecord> mine = new ArrayList<SongRecord>(g.songs);
                for (Group o : (artists ? s.artists : s.albums).values()) {
                    if (o != g) {
                        double l = 0;
                        for (SongRecord r : o.songs) {
                            l = Math.max(l, like(r, mine, style));
                        }
                        if (l > 0) {
                            score.put(o, l);
                        }
                    }
                }
            }
        }
        List<Group> out = new ArrayList<Group>(score.keySet());
        Collections.sort(out, new Comparator<Group>() {
            public int compare(Group a, Group b) {
                int c = Double.compare(score.get(b), score.get(a));
                return c != 0 ? c : Groups.BY_NAME.compare(a, b);
            }
        });
        Vector v = new Vector();
        for (Group o : out) {
            v.add(o.object);
        }
        return v;
    }

    /** a mix from the seed songs: style, variety, size in the unit of type, artist spacing */
    public static Vector getPlaylist(NativeEngine engine, long ptr, Song[] results, int hourAdjust, int fudge, int minTime, int maxTime, int maxCount, int followsLimit) {
        EngineState s = Core.state(engine, ptr);
        synchronized (Core.data) {
            List<SongRecord> seeds = records(results);
            List<SongRecord> none = new ArrayList<SongRecord>();
            return songs(mix(seeds, seeds, none, candidates(s, seeds), hourAdjust, fudge, minTime, maxTime,
                             rejectsize(maxCount), followsLimit));
        }
    }

    /**
     * A mix again from the seeds: more like the seeds and the songs liked (destinations), less
     * like those disliked (randomizers), without the songs left out (flags) or disliked.
     */
    public static Vector getRemix(NativeEngine engine, long ptr, Song[] original, Vector candidates, Vector destinations, Vector randomizers, Vector flags, int minFreq, int maxFreq, int minTime, int maxTime, int maxCount, int followsLimit) {
        EngineState s = Core.state(engine, ptr);
        synchronized (Core.data) {
            List<SongRecord> seeds = records(original);
            List<SongRecord> liked = new ArrayList<SongRecord>(seeds);
            liked.addAll(records(destinations));
            List<SongRecord> disliked = records(randomizers);
            List<SongRecord> out = new ArrayList<SongRecord>(seeds);
            out.addAll(disliked);
            out.addAll(records(flags));
            return songs(mix(seeds, liked, disliked, candidates(s, out), minFreq, maxFreq, minTime, maxTime,
                             rejectsize(maxCount), followsLimit));
        }
    }

    /**
     * Shuffles the songs in place: 0 random, 1 sawtooth (runs that drift away from a random
     * start), 2 smooth (from a random start, each next song the likest), 3 jagged (each next song the least alike).
     */
    public static void shuffle(NativeEngine engine, long ptr, Vector array, int arrangement) {
        List<SongRecord> left;
        synchronized (Core.data) {
            left = records(array);
        }
        Collections.shuffle(left, random);
        int style = (int) Filters.parse(Core.option("style", "100"));
        List<SongRecord> out = new ArrayList<SongRecord>();
        SongRecord start = null;
        while (!left.isEmpty()) {
            SongRecord next = left.get(0);
            if (arrangement != 0 && !out.isEmpty() && !(arrangement == 1 && out.size() % 4 == 0)) {
                SongRecord to = arrangement == 1 ? start : out.get(out.size() - 1);
                double best = 0;
                for (SongRecord c : left) {
                    double l = like(c, to, style) * (arrangement == 3 ? -1 : 1);
                    if (c == left.get(0) || l > best) {
                        best = l;
                        next = c;
                    }
                }
            }
            if (out.size() % 4 == 0) {
                start = next;
            }
            out.add(next);
            left.remove(next);
        }
        array.clear();
        array.addAll(songs(out));
    }

    /**
     * Morphs the list into one as long: from its first song to its last, each place taking the
     * candidate likest to a blend of the two by its position. The old way (the -morph option)
     * gives each place the likest other song to the one that was there.
     */
    public static Vector morphPlaylist(NativeEngine engine, long ptr, Vector input, int newCount, boolean deviceSide, int hourAdjust, int limit) {
        EngineState s = Core.state(engine, ptr);
        synchronized (Core.data) {
            List<SongRecord> in = records(input);
            List<SongRecord> pool = candidates(s, deviceSide ? in : new ArrayList<SongRecord>());
            List<SongRecord> out = new ArrayList<SongRecord>();
            int rejectsize = rejectsize(hourAdjust);
            for (int i = 0; i < in.size(); i++) {
                double t = in.size() == 1 ? 0 : i / (double) (in.size() - 1);
                SongRecord pick = null;
                double best = 0;
                for (SongRecord c : pool) {
                    double l = deviceSide ? like(c, in.get(i), newCount)
                        : (1 - t) * like(c, in.get(0), newCount) + t * like(c, in.get(in.size() - 1), newCount);
                    if (apart(out, c, rejectsize, limit) && (pick == null || l > best)) {
                        pick = c;
                        best = l;
                    }
                }
                if (pick == null) {
                    break;
                }
                out.add(pick);
                pool.remove(pick);
            }
            return songs(out);
        }
    }

    /** whether any of the group's songs is analysed */
    static boolean analysed(long id) {
        Group g = Core.group(id);
        synchronized (Core.data) {
            if (g != null) {
                for (SongRecord r : g.songs) {
                    if (r.analysed) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    public static Profile getProfile(NativeSong self, long id) {
        return null;
    }

    public static boolean hasProfile(NativeArtist self, long id) {
        return analysed(id);
    }

    public static Profile getProfile(NativeArtist self, long id) {
        return null;
    }

    public static Profile getProfile(NativeAlbum self, long id) {
        return null;
    }

    public static boolean hasProfile(NativeAlbum self, long id) {
        return analysed(id);
    }
}
