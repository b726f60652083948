package standin;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.jaudiotagger.audio.AudioFileIO;

import music.cpp.client.NativeEngine;
import music.cpp.client.NativeSong;
import music.cpp.client.Song;

/**
 * The engine's stand-in, analysis: processing songs (a song is analysed when its audio can be
 * read), duplicates and unanalysable songs.
 */
public class Analysis {

    /** an analysis that runs on an engine */
    static class Run {
        volatile boolean stop;
        volatile String status = "";
    }

    /** by engine id */
    private static final Map<Long, Run> runs = new HashMap<Long, Run>();

    /** the songs with the same title and artist as another, neither set to be ignored */
    public static Vector getDuplicates(NativeEngine engine, long ptr) {
        EngineState s = Core.state(engine, ptr);
        List<SongRecord> out = new ArrayList<SongRecord>();
        synchronized (Core.data) {
            for (SongRecord r : s.songs.values()) {
                if (Groups.hasDuplicate(r)) {
                    out.add(r);
                }
            }
        }
        Collections.sort(out, new Comparator<SongRecord>() {
            public int compare(SongRecord a, SongRecord b) {
                int c = a.artist.compareToIgnoreCase(b.artist);
                if (c == 0) c = a.title.compareToIgnoreCase(b.title);
                return c != 0 ? c : a.path.compareTo(b.path);
            }
        });
        Vector v = new Vector();
        for (SongRecord r : out) {
            v.add(r.song);
        }
        return v;
    }

    /** the songs whose audio could not be read */
    public static Vector getUnanalyzable(NativeEngine engine, long ptr) {
        EngineState s = Core.state(engine, ptr);
        List<SongRecord> out = new ArrayList<SongRecord>();
        synchronized (Core.data) {
            for (SongRecord r : s.songs.values()) {
                if (r.dead || r.insufficient) {
                    out.add(r);
                }
            }
            return Songs.list(out);
        }
    }

    /**
     * Analyses the songs given (null: every song not analysed yet) that exclusion 1 lets through,
     * unless the analyze option is false: a song whose audio can be read is analysed, one whose
     * audio cannot is dead. The client hears of each song, and of the end with state 5.
     */
    public static void process(NativeEngine engine, long ptr, Song[] songs) {
        EngineState s = Core.state(engine, ptr);
        List<SongRecord> todo = new ArrayList<SongRecord>();
        synchronized (Core.data) {
            if (songs == null) {
                for (SongRecord r : s.songs.values()) {
                    if (!r.analysed && !r.dead) {
                        todo.add(r);
                    }
                }
            } else {
                for (Song g : songs) {
                    SongRecord r = Songs.record(g);
                    if (r != null && r.engine == s) {
                        todo.add(r);
                    }
                }
            }
        }
        Run run = new Run();
        synchronized (runs) {
            if (runs.containsKey(s.id)) {
                return;
            }
            runs.put(s.id, run);
        }
        try {
            boolean analyze = !"false".equals(Core.option("analyze", "true"));
            for (int i = 0; analyze && i < todo.size() && !run.stop; i++) {
                SongRecord r = todo.get(i);
                run.status = (i + 1) + "/" + todo.size() + ": " + r.title;
                synchronized (Core.data) {
                    if (Filters.excluded(1, r) || !s.songs.containsKey(r.id)) {
                        continue;
                    }
                }
                boolean ok;
                try {
                    ok = AudioFileIO.read(new File(r.path)).getAudioHeader() != null;
                } catch (Exception e) {
                    ok = false;
                }
                synchronized (Core.data) {
                    r.dead = !ok;
                    r.analysed = r.processed = r.hasData = ok;
                    r.insufficient = false;
                    s.dirty = true;
                }
                if (s.client != null && !s.client.processHook(r.song, 1, s.engine())) {
                    break;
                }
            }
        } finally {
            synchronized (runs) {
                runs.remove(s.id);
            }
        }
        if (s.client != null) {
            s.client.processHook(null, 5, s.engine());
        }
    }

    /** the analysis marks already live in the song records and the library file: nothing to gather */
    public static void stuffArchive(NativeEngine engine, long ptr) {
    }

    /** the likeness of songs is computed from their tags when asked: there is no model to recalibrate */
    public static void calibrate(NativeEngine engine, long ptr) {
    }

    public static void stopProcessing(NativeEngine engine, long ptr) {
        synchronized (runs) {
            Run run = runs.get(ptr);
            if (run != null) {
                run.stop = true;
            }
        }
    }

    public static boolean areWorkersRunning(NativeEngine engine, long ptr) {
        synchronized (runs) {
            return runs.containsKey(ptr);
        }
    }

    /** which song the analysis is at */
    public static String getWorkerStatus(NativeEngine engine, long ptr) {
        synchronized (runs) {
            Run run = runs.get(ptr);
            return run == null ? null : run.status;
        }
    }

    /** forgets what analysis found, so the song is analysed again */
    public static void resetStatus(NativeSong self, long engineID, long songID) {
        SongRecord r = Core.song(songID);
        if (r == null) {
            return;
        }
        synchronized (Core.data) {
            r.dead = r.analysed = r.processed = r.hasData = r.insufficient = false;
            r.engine.dirty = true;
        }
    }

    public static short[] getRawValues(NativeSong self, long id) {
        return null;
    }
}
