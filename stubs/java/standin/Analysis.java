package standin;

import java.util.Vector;

import music.cpp.client.NativeEngine;
import music.cpp.client.NativeSong;
import music.cpp.client.Song;

/**
 * The engine's stand-in, analysis: processing songs, duplicates and unanalysable songs.
 * For now every native answers plainly (nothing, false, null, an empty list); a later issue
 * fills this part.
 */
public class Analysis {

    public static Vector getDuplicates(NativeEngine engine, long ptr) {
        return new Vector();
    }

    public static Vector getUnanalyzable(NativeEngine engine, long ptr) {
        return new Vector();
    }

    public static void process(NativeEngine engine, long ptr, Song[] AnalyzeSingleSong) {
    }

    public static void stuffArchive(NativeEngine engine, long ptr) {
    }

    public static void calibrate(NativeEngine engine, long ptr) {
    }

    public static void stopProcessing(NativeEngine engine, long ptr) {
    }

    public static boolean areWorkersRunning(NativeEngine engine, long ptr) {
        return false;
    }

    public static String getWorkerStatus(NativeEngine engine, long ptr) {
        return null;
    }

    public static void resetStatus(NativeSong self, long engineID, long songID) {
    }

    public static short[] getRawValues(NativeSong self, long id) {
        return null;
    }
}
