package music.cpp.client;

import java.util.Vector;

/**
 * Engine is the contract for a music library. It covers filtering checks, genre, artist, album and
 * song queries, playlist and remix generation, analysis, filters, user playlists, the media server
 * and tag editing. Query methods return untyped Vectors. The element kind is stated per method
 * where known.
 */
public interface Engine {
    /*
     * Filtering interface
     */
    public boolean checkSong(Song s);

    /**
     * 
     * @param al
     * @return true if matches filter
     */
    public boolean checkAlbum(Album al);

    /**
     * 
     * @param ar
     * @return true if matches filter
     */
    public boolean checkArtist(Artist ar);

    /*
     * Setup and retrieval
     */
    /*
     * Returns Vector of song's genres (or artist's genres)
     * genres are sorted by name; objects are of kind GenreInfo
     */
    public Vector getGenres();

    /**
     * This takes the same GenreInfo kind that getGenres returns.
     */
    public void setGenres(GenreInfo[] genres);

    /*
     * Returns a list of artist suggestions based on the selected genre set
     * state as list of objects of kind ArtistInfo suggestions come sorted by
     * popularity
     */
    public Vector getArtists(GenreInfo[] genres, boolean more);

    /**
     * The "more" flag parallels the one on getArtists and getSongs.
     */
    public Vector getAlbums(Artist[] artists, boolean more);

    public Vector nearestArtists(Artist ar);

    public Vector nearestAlbums(Album al);

    /*
     * returns Song object for the given file path; null otherwise
     */
    public Song getSongByFile(String path);

    public Vector getSongs();

    /*
     * returns Songs this artist is has performed on or by as a list of Song
     * objects
     */

    public Vector getSongs(Artist ar, boolean more);

    /*
     * returns a list of all songs within the given album as list of Song
     * objects
     */

    public Vector getSongs(Album al, boolean more);

    /*
     * Returns songs matching given string from search box - "more" will include
     * parent albums!! returns list of Song objects
     */

    public Vector getSongs(String str, boolean more);

    /**
     * After editing some filters, this triggers a new calculation of the
     * playlist, recalculates isSolo and isDuplicate - isTooMellow flags, calls
     * updateStatus
     * 
     * @param playSequence
     * @param nPatternSegs
     * @param nCol1
     * @param nCol2
     * @param nCol3
     * @param nFilters
     * @param nPastEvents
     */
    public Vector playlist(Song[] playSequence, int nPatternSegs, int nCol1, int nCol2, int nCol3, int nFilters, int nPastEvents);

    /**
     * Returns a potentially massive list of remix selections based on source
     * playsequence and the Vector of proposed LabeledSongBlocks (wrt. the
     * playlist). Remixing can be described as cutting a backbone wire at the
     * block label boundaries and randomly recombining the original source
     * segments. Limit of (unique) results is determined by nLimit. LabeledBlock
     * segments longer than nMaxBlockLen will be chopped to that length if it
     * arises. At most nits attempts will be made for adding blocks.
     * 
     * @param sourceSongs
     * @param vBlocks
     * @param nLimit
     */
    public Vector remix(Song[] sourceSongs, Vector vBlocks, Vector vArtists, Vector vGenres, Vector vAlbums, int nLimit, int nMaxLoops, int nMaxReps,
            int nActiveBlocks, int nFreedom, int nMaxBlockLen);

    public Vector getDuplicates();

    public Vector getUnanalyzable();

    public void shuffle(Vector v, int arrangement);

    /*
     * Delete* removes the song from the selected songs and...
     */
    public boolean delete(Song s, boolean delete);

    /**
     * reads meta data for each song in path, imports songs into defaultPlaylist
     */
    public Vector addMusic(String path, boolean notify);

    /**
     * 
     * @param s
     * @param update – set to true if data in db
     * @param storeDB – set to true false if data hasn't changed and update is
     *        true
     * @return true if data saved in database
     */
    public boolean refresh(Song s, boolean update, boolean storeDB);

    /*
     * analyzes all loaded songs and stores data in the db, only if atempo
     * server running
     */
    public void process(Song[] songs);

    /*
     * returns an array object describing the performance parameters over the
     * current session
     */
    public Status getStatus();

    /*
     * returns number of loaded songs (not net non-filtered songs)
     */
    public int size();

    public void shutdown();

    public void startMonitor();

    /*
     * like process but rather stores the ATempo processed file inside the db,
     * much faster than process! ALSO causes all songs to OVERWRITE the autoHue
     * info with that calculated by the engine component (may be different from
     * the one derived during analysis)
     */
    public void stuffArchive();

    public void calibrate();

    /*
     * Empties the engine and resets the db - "all" will trigger the dropping of
     * the db, as well
     */
    public void flush(boolean all);

    public void stopProcessing();

    /*
     * returns true if the engine is still busy analyzing
     */
    public boolean areWorkersRunning();

    /*
     * returns a string describing the engine's state while analysis is
     * underway, suitable for display in the registration and splash windows
     */
    public String getWorkerStatus();

    public Vector getFilters();

    public SongFilter getFilter();

    public void setFilter(SongFilter f);

    public void deleteFilter(SongFilter f);

    /**
     * nConditions is the count that is later read back from SongFilter.nConditions. Zero there
     * means the filter excludes nothing, as ExclusionsPanel shows.
     */
    public SongFilter addFilter(String name, int nConditions, int[] kinds, int[] comparators, String[] from, String[] to, boolean all);

    /**
     * This takes the same arguments as addFilter minus the name.
     */
    public SongFilter customFilter(int nConditions, int[] kinds, int[] comparators, String[] from, String[] to, boolean all);

    public void updateFilter(SongFilter f, String name, int nConditions, int[] kinds, int[] comparators, String[] from, String[] to, boolean all);

    public Vector getPlaylists();

    public UserPlaylist addPlaylist(String name);

    /**
     * The playlist is tied to the given DeviceThunk as its owner.
     */
    public UserPlaylist addDevicePlaylist(String name, DeviceThunk owner);

    public void deletePlaylist(UserPlaylist plist);

    public String savePlaylist(UserPlaylist plist);

    public boolean storeData(Song s);

    public Vector morphPlaylist(Vector events, int requested, boolean returnSongs, int pastEvents, int itmCount);

    public void startMMServer(int port);

    public void stopMMServer();

    public boolean isMMServerRunning();

    public Vector getServers();

    public void enableTiVo(boolean yes);

    public void enableAPI(boolean yes);

    public boolean isTiVoEnabled();

    public boolean isAPIEnabled();

    public void setShowInArtistList(int role);

    public int getShowInArtistList();

    public Vector getAutoFixSuggestionsByPattern(Song s, String sourcePattern, String pattern, boolean ignoreCase, boolean ignoreWhitespace);

    public Vector getAutoFixSuggestionsByFile(Song s, String pattern, boolean ignoreCase, boolean ignoreWhitespace);

    public Vector applyEdits(Vector rows, Vector errors);

    public Vector organizeFiles(Vector rows, boolean copy, boolean removeDirs, Vector errors);

    public boolean tagsDiffer(Song s, int type, String val1, String val2);

    /**
     * Get associated native db file
     */
    public String getFile();

    public void setFile(String file);

    /**
     * This links an engine to the device it represents. A plain library engine may have no owner.
     */
    public DeviceThunk getOwnedThunk();

    public void setOwnedThunk(DeviceThunk ownedThunk);

    /**
     * If changes disk caches then set to true, will trigger UI refresh of
     * affected data
     * 
     * @param dirty
     */
    public void setDirty(boolean dirty);

    /**
     * Interface fields are implicitly public static final, so these are constants even without the
     * keyword. The values 0, 1 and 2 are distinct.
     */
    public static int TYPE_TRACKS = 0; // (refers to total number of songs in

    // playlist)
    public static int TYPE_MINUTES = 1; // (refers to total length of playlist)

    public static int TYPE_MB = 2; // memory consumption of the event sequence
}
