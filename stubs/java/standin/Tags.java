package standin;

import java.util.Vector;

import music.cpp.client.NativeEngine;
import music.cpp.client.TagWriter;

/**
 * The engine's stand-in, tags: tag writers, patterns, automatic tags, organizing files and storing analysis data.
 * For now every native answers plainly (nothing, false, null, an empty list); a later issue
 * fills this part.
 */
public class Tags {

    public static TagWriter getTagWriter(String path, boolean asPattern) {
        return null;
    }

    public static void deleteTagWriter(long id, int dummy) {
    }

    public static boolean validateFile(String filename) {
        return false;
    }

    public static String fillInPattern(String pattern, long ptr, long size, boolean art) {
        return null;
    }

    public static int validatePattern(String pattern, long day) {
        return 0;
    }

    public static boolean storeData(NativeEngine engine, long ptr, long id) {
        return false;
    }

    public static Vector getAutoFixSuggestionsByPattern(NativeEngine engine, long ptr, long id, String path, String pattern, boolean musicAnalysis, boolean make_smart) {
        return new Vector();
    }

    public static Vector getAutoFixSuggestionsByFile(NativeEngine engine, long ptr, long id, String path, boolean musicAnalysis, boolean make_smart) {
        return new Vector();
    }

    public static Vector applyEdits(NativeEngine engine, long ptr, Vector edits, Vector browsers) {
        return new Vector();
    }

    public static Vector organizeFiles(NativeEngine engine, long ptr, Vector song, boolean retag, boolean move, Vector prefs) {
        return new Vector();
    }

    public static boolean tagsDiffer(NativeEngine engine, long ptr, long songId, int mode, String file_path, String pattern) {
        return false;
    }

    public static boolean setName(TagWriter self, long id, int format, String newName) {
        return false;
    }

    public static boolean setArtist(TagWriter self, long id, int format, String newArtist) {
        return false;
    }

    public static boolean setAlbum(TagWriter self, long id, int format, String newAlbum) {
        return false;
    }

    public static boolean setGenre(TagWriter self, long id, int format, String newGenre) {
        return false;
    }

    public static boolean setTrack(TagWriter self, long id, int format, String newTrack) {
        return false;
    }

    public static boolean setYear(TagWriter self, long id, int format, String newYear) {
        return false;
    }

    public static boolean setComments(TagWriter self, long id, int format, String newComments) {
        return false;
    }

    public static boolean setLyrics(TagWriter self, long id, int format, String newLyrics) {
        return false;
    }

    public static boolean setComposer(TagWriter self, long id, int format, String newComposer) {
        return false;
    }

    public static boolean setLyricist(TagWriter self, long id, int format, String newLyricist) {
        return false;
    }

    public static boolean setOrchestra(TagWriter self, long id, int format, String newOrchestra) {
        return false;
    }

    public static boolean setConductor(TagWriter self, long id, int format, String newConductor) {
        return false;
    }

    public static boolean setPublisher(TagWriter self, long id, int format, String newPublisher) {
        return false;
    }

    public static boolean saveChanges(TagWriter self, long id, int format, boolean clearTags) {
        return false;
    }

    public static String getName(TagWriter self, long id, int format) {
        return null;
    }

    public static String getArtist(TagWriter self, long id, int format) {
        return null;
    }

    public static String getAlbum(TagWriter self, long id, int format) {
        return null;
    }

    public static String getGenre(TagWriter self, long id, int format) {
        return null;
    }

    public static String getTrackString(TagWriter self, long id, int format) {
        return null;
    }

    public static String getYearString(TagWriter self, long id, int format) {
        return null;
    }

    public static String getComments(TagWriter self, long id, int format) {
        return null;
    }

    public static String getLyrics(TagWriter self, long id, int format) {
        return null;
    }

    public static String getComposer(TagWriter self, long id, int format) {
        return null;
    }

    public static String getLyricist(TagWriter self, long id, int format) {
        return null;
    }

    public static String getOrchestra(TagWriter self, long id, int format) {
        return null;
    }

    public static String getConductor(TagWriter self, long id, int format) {
        return null;
    }

    public static String getPublisher(TagWriter self, long id, int format) {
        return null;
    }

    public static boolean setAnalysis(TagWriter self, long id, int format, long id2) {
        return false;
    }

    public static boolean setAnalysis(TagWriter self, long id, int format, byte[] buf, int size) {
        return false;
    }

    public static boolean setFingerprint(TagWriter self, long id, int format, long id2) {
        return false;
    }

    public static boolean setFingerprint(TagWriter self, long id, int format, byte[] buf, int size) {
        return false;
    }

    public static byte[] getImage(TagWriter self, long id, int format) {
        return null;
    }

    public static boolean setImage(TagWriter self, long id, int format, String s) {
        return false;
    }
}
