/*
 * Java-side wrapper around a native music engine reached through JNI. An instance holds a long
 * handle in engine, and each public instance method forwards its arguments, prefixed by that
 * handle, to a private native overload. The static natives take no handle. The shared static dll
 * must be loaded before the file-based constructor creates a native engine, and that constructor
 * throws NativeCodeException when loading fails. The handle constructor wraps an existing id
 * without touching the library. A few wrappers add Java-side handling: they serialize filters,
 * turn null results into empty vectors, and map null arguments to id 0.
 */
package music.cpp.client;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

public class NativeEngine implements Engine {
    /**
     * Opaque native handle passed to every private native instance method, first in most and after
     * the other argument in getStatus and flush; it is set once in a constructor and never changed
     * in this class.
     */
    private long engine;
    /**
     * Shared by all instances; the library is only searched for on the first isLoaded call, and
     * later isLoaded calls just return the stored result, so a failed load stays failed for the
     * life of the class.
     */
    public static NativeDLL dll = new NativeDLL("NativeEngine");

    public NativeEngine(MusicClient client, File file, boolean exclusive, boolean ssl)
    throws NativeCodeException {
        // isLoaded triggers the one-time load attempt; without this check a missing library would
        // surface as an UnsatisfiedLinkError from initEngine instead of the checked
        // NativeCodeException.
        if (! dll.isLoaded()) {
            throw new NativeCodeException("NativeEngine");
        }

        // The absolute path is passed so a relative File is resolved against the JVM's working
        // directory here, not elsewhere; the returned value becomes the handle for all later
        // instance calls.
        engine = initEngine(client, file.getAbsolutePath(),
                                   exclusive, ssl);
    }

    /**
     * Wraps a handle obtained elsewhere, such as from getID; no library check is made, so the
     * caller must make sure dll is already loaded.
     */
    public NativeEngine(long engineID) {
        this.engine = engineID;
    }

    // setup
    private static native long initEngine(MusicClient client, String file, boolean exclusive, boolean ssl);
    /**
     * From here to getMaxPath the natives are static and take no engine handle, so they can be
     * called without an instance but still need the library loaded first.
     */
    public static native void disconnect();
	public static native String getProxy();
    public static native void setProxy(String proxyHost, int proxyPort);
    public static native void setProxyAuth(String user, String password);
    public static native void lock();
    public static native void unlock();
    public static native void setHost(String url);
    public static native void setOption(String option, String setting);
    public static native long checkKey(String key);
    public static native TagWriter getTagWriter(String path, boolean asPattern);
    public static native void deleteTagWriter(long id, int dummy);
    public static native String [] checkForUpdates();
    public static native void setAddPlaylistsOnScan(boolean b);
    public static native boolean getScanVBR();
    public static native void setScanVBR(boolean b);
    public static native boolean getID3V24();
    public static native void setID3V24(boolean b);
    public static native Vector getThunks();
    public static native long getReactivity();
    public static native void setReactivity(long seconds);
    public static native void enableDiskDevices();
    public static native void enablePhilips();
    public static native void loadThunks();
    public static native void scanThunks();
    public static native void closeThunks();
    public static native boolean validateFile(String filename);
    /**
     * The ptr parameter receives an engine handle; the instance fillInPattern at the end of this
     * class supplies its own handle here.
     */
    public static native String fillInPattern(String pattern, long ptr, long size, boolean art);
    public static native int validatePattern(String pattern, long day);
    public static native DeviceThunk getDiskThunk(long id);
    public static native String getTrialKey(String path, boolean special);

    public static native DeviceThunk createDiskThunk(String mountpoint, String file, boolean diskdevice);

    public static native Vector detectSlimServers();
    public static native void playOnSlimServer(Vector playlist, int serverindex);

    public static native int getMaxPath();

    // debug
    private native void dump(long ptr);
    public void dump() { dump(engine); }

    private native boolean checkSong(long ptr, Song s);
    public boolean checkSong(Song s) { return checkSong(engine, s); }

    private native boolean checkArtist(long ptr, Artist a);
    public boolean checkArtist(Artist a) { return checkArtist(engine, a); }

    private native boolean checkAlbum(long ptr, Album a);
    public boolean checkAlbum(Album a) { return checkAlbum(engine, a); }

    /**
     * Receives the serialized filter bytes and their length as separate arguments.
     */
    private static native void setExclusion(int index, byte[] data, int count);

    /**
     * Serializes the filter with its own writeExternal into an in-memory byte array and passes the
     * bytes and their count on; for example, a filter that writes 12 bytes sends an array of
     * length 12 with count 12.
     */
    public static void setExclusion(int index, SongFilter filter) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);

            // The filter must be non-null; a null filter throws NullPointerException, which the
            // IOException catch below does not handle.
            filter.writeExternal(dos);
            // Pushes any bytes still held by the data stream into bos before they are copied out.
            dos.flush();

            byte[] array = bos.toByteArray();
            setExclusion(index, array, array.length);
        } catch (IOException e) {
            // On a write failure the error is only logged; nothing is sent to the native side for
            // that index, and the caller is not told.
            App.logException(e);
        }
    }

    // groups
    private native void setGenres(long ptr, GenreInfo[] genres);
    public void setGenres(GenreInfo[] genres) {
        setGenres(engine, genres);
    }

    private native Vector getGenres(long ptr);
    public Vector getGenres() { return getGenres(engine); }

    private native Vector getArtists(long ptr, GenreInfo[] genres, boolean exclude);
    public Vector getArtists(GenreInfo[] genres, boolean exclude) {
        return getArtists(engine, genres, exclude);
    }

    private native Vector getAlbums(long ptr, Artist[] artists, boolean exclude);
    public Vector getAlbums(Artist[] artists, boolean exclude) {
        return getAlbums(engine, artists, exclude);
    }

    private native Vector nearestArtists(long ptr, Artist artist);
    public Vector nearestArtists(Artist artist) {
        return nearestArtists(engine, artist);
    }

    private native Vector nearestAlbums(long ptr, Album album);
    public Vector nearestAlbums(Album album) {
        return nearestAlbums(engine, album);
    }

    // music
    private native Song getSong(long ptr, String path);
    public Song getSongByFile(String path) {
        return getSong(engine, path);
    }

    private native Vector getSongs(long ptr);
    public Vector getSongs() { return getSongs(engine); }

    private native Vector getSongs(long ptr, Artist artist, boolean exact);
    public Vector getSongs(Artist artist, boolean exact) {
		return getSongs(engine, artist, exact);
	}

    private native Vector getSongs(long ptr, Album album, boolean exact);
    public Vector getSongs(Album album, boolean exact) {
		return getSongs(engine, album, exact);
	}

    private native Vector getSongs(long ptr, String text, boolean search);
    public Vector getSongs(String text, boolean search) {
        return getSongs(engine, text, search);
    }

    /**
     * Answered in Java without a native call: it always returns a new empty Vector, whatever the
     * song.
     */
    public Vector getArtists(Song song) {
        return new Vector();
    }

    private native Vector getPlaylist(long ptr, Song[] results, int hourAdjust, int fudge, int minTime, int maxTime, int maxCount, int followsLimit);
    /**
     * The public name playlist maps to the native getPlaylist; the integer limits pass through
     * unchanged, and none is checked here.
     */
    public Vector playlist(Song[] results, int hourAdjust, int fudge, int minTime, int maxTime, int maxCount, int followsLimit) {
        return getPlaylist(engine, results, hourAdjust, fudge, minTime, maxTime, maxCount, followsLimit);
    }

    // remix
    private native Vector getRemix(long ptr, Song[] original,
                                          Vector candidates,
                                          Vector destinations, 
                                          Vector randomizers,
                                          Vector flags,
                                          int minFreq, int maxFreq,
                                          int minTime, int maxTime,
                                          int maxCount, int followsLimit);
    public Vector remix(Song[] original,
                                          Vector candidates,
                                          Vector destinations, 
                                          Vector randomizers,
                                          Vector flags,
                                          int minFreq, int maxFreq,
                                          int minTime, int maxTime,
                                          int maxCount, int followsLimit) {
        // Arguments reach the native getRemix in the same order they were given, with no
        // validation of the vectors or the ranges.
        return getRemix(engine, original, candidates, destinations,
                        randomizers, flags, minFreq, maxFreq, minTime,
                        maxTime, maxCount, followsLimit);
    }

    private native Vector getDuplicates(long ptr);
    public Vector getDuplicates() {
        return getDuplicates(engine);
    }

    private native Vector getUnanalyzable(long ptr);
    public Vector getUnanalyzable() {
        return getUnanalyzable(engine);
    }

    // songs
    private native void shuffle(long ptr, Vector array, int arrangement);
    public void shuffle(Vector array, int arrangement) {
        shuffle(engine, array, arrangement);
    }

    private native boolean delete(long ptr, long songID, boolean bDeleteThunks);
    public boolean delete(Song song, boolean bDeleteThunks) {
        // The cast means the Song must be a NativeSong; any other implementation throws
        // ClassCastException before the native call is made.
        return delete(engine, ((NativeSong) song).getID(), bDeleteThunks);
    }

    private native Vector addMusic(long ptr, String path, boolean sameDatabase);
    public Vector addMusic(String path, boolean sameDatabase) {
        return addMusic(engine, path, sameDatabase);
    }

    private native boolean refresh(long ptr, long id, boolean bForce, boolean bRefreshRating);
    public boolean refresh(Song song, boolean bForce, boolean bRefreshRating) {
        // A null song is sent as id 0 instead of being dereferenced; a non-null song must be a
        // NativeSong, as in delete.
        if (song == null) {
            return refresh(engine, 0, bForce, bRefreshRating);
        } else {
            return refresh(engine, ((NativeSong) song).getID(), bForce, bRefreshRating);
        }
    }

    // process
    private native void process(long ptr, Song[] songs);
    public void process(Song[] songs) {
        process(engine, songs);
    }

    // status / utils
    private native Status getStatus(Class classStatus, long ptr);
    public Status getStatus() {
        // Status.class is handed to the native side together with the handle; here the class
        // argument comes before the handle.
        return getStatus(Status.class, engine);
    }

    private native int size(long ptr);
    public int size() {
        return size(engine);
    }

    private native void shutdown(long ptr);
    public void shutdown() {
        shutdown(engine);
    }

    private native void startMonitor(long ptr);
    public void startMonitor() {
        startMonitor(engine);
    }

    private native void stuffArchive(long ptr);
    public void stuffArchive() {
        stuffArchive(engine);
    }

    private native void calibrate(long ptr);
    public void calibrate() {
        calibrate(engine);
    }

    private native void flush(boolean hard, long ptr);
    public void flush(boolean hard) {
        // The argument order differs here: the hard flag precedes the handle, matching the native
        // declaration above.
        flush(hard, engine);
    }

	private native void stopProcessing(long ptr);
	public void stopProcessing() {
		stopProcessing(engine);
	}

	private native boolean areWorkersRunning(long ptr);
	public boolean areWorkersRunning() { 
		return areWorkersRunning(engine);
	}

	private native String getWorkerStatus(long ptr);
	public String getWorkerStatus() { 
		return getWorkerStatus(engine);
	}


    private native void setDirty(long ptr, boolean val);
    public void setDirty(boolean val) { 
        setDirty(engine, val);
    }

    // filters
    private native Vector getFilters(long ptr);
    public Vector getFilters() {
        Vector array = getFilters(engine);

        // A null from the native side becomes an empty Vector, so callers can iterate without a
        // null check.
        if (array == null) {
            return new Vector();
        }

        return array;
    }

    private native SongFilter getFilter(long ptr);
    public SongFilter getFilter() {
        return getFilter(engine);
    }

    private native void setFilter(long ptr, long id);
    public void setFilter(SongFilter f) {
        // A null filter is sent as id 0; otherwise the filter's own id is sent.
        setFilter(engine, f==null ? 0 : f.getID());
    }

    private native void deleteFilter(long ptr, long id);
    public void deleteFilter(SongFilter f) {
        // Unlike setFilter, null is not mapped to 0, so a null filter throws NullPointerException.
        deleteFilter(engine, f.getID());
    }

    private native SongFilter addFilter(long ptr, String name, int nConditions,
                                       int[] kinds, int[] comparators,
                                       String[] from, String[] to, boolean all);
    public SongFilter addFilter(String name, int nConditions,
                                       int[] kinds, int[] comparators,
                                       String[] from, String[] to, boolean all) { 
        // nConditions travels alongside the parallel arrays kinds, comparators, from and to;
        // nothing here checks that their lengths agree with it.
        return addFilter(engine, name, nConditions, kinds, comparators, from, to, all);
    }

    private native void updateFilter(long ptr, long id, String name, int nConditions, 
                                     int[] kinds, int[] comparators, String[] from, String[] to, boolean all);
    public void updateFilter(SongFilter f, String name, 
                             int nConditions, int[] kinds, int[] comparators, 
                             String[] from, String[] to, boolean all) {
        updateFilter(engine, f.getID(), name, nConditions, kinds, comparators, 
                        from, to, all);
    }

    private native SongFilter customFilter(long ptr, int nConditions,
                                   int[] kinds, int[] comparators,
                                   String[] from, String[] to, boolean all);
    public SongFilter customFilter(int nConditions,
                                   int[] kinds, int[] comparators,
                                   String[] from, String[] to, boolean all) {
        // Takes the same condition arrays as addFilter but no name.
        return customFilter(engine, nConditions, kinds, comparators, from, to, all);
    }


    // playlists
    private native Vector getPlaylists(long ptr);
    public Vector getPlaylists() {
        Vector array = getPlaylists(engine);

        // Same null-to-empty mapping as getFilters.
        if (array == null) {
            return new Vector();
        }

        return array;
    }

    private native UserPlaylist addPlaylist(long ptr, String name);
    public UserPlaylist addPlaylist(String name) {
        return addPlaylist(engine, name);
    }

    private native UserPlaylist addDevicePlaylist(long ptr, String name, long id);
    public UserPlaylist addDevicePlaylist(String name, DeviceThunk thunk) {
        // Only the thunk's id crosses to the native side; a null thunk throws
        // NullPointerException.
        return addDevicePlaylist(engine, name, thunk.getID());
    }

    private native void deletePlaylist(long ptr, long id);
    public void deletePlaylist(UserPlaylist pl) {
        deletePlaylist(engine, pl.getID());
    }

    private native String savePlaylist(long ptr, long id);
    public String savePlaylist(UserPlaylist pl) {
        return savePlaylist(engine, pl.getID());
    }

	private native boolean storeData(long ptr, long id);
    public boolean storeData(Song song) {
        // Reads getID on the Song directly, with no NativeSong cast, unlike delete and refresh.
        return storeData(engine, song.getID());
    }

	private native Vector morphPlaylist(long ptr, Vector input, int newCount, boolean deviceSide, int hourAdjust, int limit);
	public Vector morphPlaylist(Vector input, int newCount, boolean deviceSide, int hourAdjust, int limit) {
		return morphPlaylist(engine, input, newCount, deviceSide, hourAdjust, limit);
	}

	private native void setShowInArtistList(long ptr, int role);
	public void setShowInArtistList(int role) {
		setShowInArtistList(engine, role);
	}

	private native int getShowInArtistList(long ptr);
	public int getShowInArtistList() {
		return getShowInArtistList(engine);
	}


	private native void startMMServer(long ptr, int flags);
	public void startMMServer(int flags) {
		startMMServer(engine, flags);
	}

	private native void stopMMServer(long ptr);
	public void stopMMServer() {
		stopMMServer(engine);
	}

	private native boolean isMMServerRunning(long ptr);
	public boolean isMMServerRunning() {
		return isMMServerRunning(engine);
	}

	private native Vector getServers(long ptr);
	public Vector getServers() {
		return getServers(engine);
	}

	private native void enableTiVo(long ptr, boolean enable);
	public void enableTiVo(boolean enable) {
		enableTiVo(engine, enable);
	}

	private native void enableAPI(long ptr, boolean enable);
	public void enableAPI(boolean enable) {
		enableAPI(engine, enable);
	}

	private native boolean isTiVoEnabled(long ptr);
	public boolean isTiVoEnabled() {
		return isTiVoEnabled(engine);
	}

	private native boolean isAPIEnabled(long ptr);
	public boolean isAPIEnabled() {
		return isAPIEnabled(engine);
	}


	private native Vector getAutoFixSuggestionsByPattern(long ptr, long id, String sourcePattern, String pattern, boolean ignoreCase, boolean ignoreWhitespace);
	public Vector getAutoFixSuggestionsByPattern(Song song, String sourcePattern, String pattern, boolean ignoreCase, boolean ignoreWhitespace) {
		// The song must be non-null, because its id is read before the native call.
		return getAutoFixSuggestionsByPattern(engine, song.getID(), sourcePattern, pattern, ignoreCase, ignoreWhitespace);
	}
	private native Vector getAutoFixSuggestionsByFile(long ptr, long id, String pattern, boolean ignoreCase, boolean ignoreWhitespace);
	public Vector getAutoFixSuggestionsByFile(Song song, String pattern, boolean ignoreCase, boolean ignoreWhitespace) {
		return getAutoFixSuggestionsByFile(engine, song.getID(), pattern, ignoreCase, ignoreWhitespace);
	}
	private native Vector applyEdits(long ptr, Vector rows, Vector errors);
	public Vector applyEdits(Vector rows, Vector errors) {
		return applyEdits(engine, rows, errors);
	}

	private native Vector organizeFiles(long ptr, Vector rows, boolean copy, boolean removeDirs, Vector errors);
	public Vector organizeFiles(Vector rows, boolean copy, boolean removeDirs, Vector errors) {
		return organizeFiles(engine, rows, copy, removeDirs, errors);
	}


	private native boolean tagsDiffer(long ptr, long songId, int mode, String file_path, String pattern);
	public boolean tagsDiffer(Song song, int mode, String file_path, String pattern)  {
		// Only the song's id is sent, so the song must be non-null.
		return tagsDiffer(engine, song.getID(), mode, file_path, pattern);
	}

	private native String getFile(long ptr);
	public String getFile() {
		return getFile(engine);
	}

	private native void setFile(long ptr, String s);
	public void setFile(String s) {
		setFile(engine, s);
	}
	

	// owned thunks
	private native DeviceThunk getOwnedThunk(long ptr);
	public DeviceThunk getOwnedThunk() {
		return getOwnedThunk(engine);
	}

	private native void setOwnedThunk(long ptr, long id);
	public void setOwnedThunk(DeviceThunk thunk) {
		// A null thunk throws NullPointerException here; there is no 0 mapping as in setFilter.
		setOwnedThunk(engine, thunk.getID());
	}

	/**
	 * Package-private access to the raw handle, which code in this package can pass back to the
	 * handle constructor.
	 */
	long getID() {
		return engine;
	}	

    /**
     * Supplies this engine's handle as the ptr argument of the static fillInPattern, so callers
     * never handle it themselves.
     */
    public String fillInPattern(String pattern, long size, boolean art) {
        return fillInPattern(pattern, engine, size, art);
    }
}
