package music.cpp.client;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * User interface class.
 */
public class MusicClient extends JFrame implements ResizableWindow {
    static boolean kueck = false;

    public static final StringResource STRINGS = new StringResource();
    static final String iOpenPlaylist = STRINGS.get("IDSTR_FM_OPEN_PLAYLIST");
    static final String iStopAnalysis = STRINGS.get("IDSTR_LM_STOP_ANALYSIS");
    static final String iStartAnalysis = STRINGS.get("IDSTR_LM_START_ANALYSIS");
    static final String iDuplicateSongs = STRINGS.get("IDSTR_DUPLICATE_SONGS");
    static final String iScanningDuplicates = STRINGS.get("IDSTR_SCANNING_DUPLICATES");
    static final String iNewPlaylist = STRINGS.get("IDSTR_NEW_PLAYLIST");
    static final String iAskOverwrite = STRINGS.get("IDSTR_ASK_OVERWRITE");
    static final String iAnalyzed = STRINGS.get("IDSTR_SF_ANALYZED");
    static final String iIdentified = STRINGS.get("IDSTR_SF_IDENTIFIED");
    static final String iUnanalyzable = STRINGS.get("IDSTR_SF_UNANALYZABLE");
    static final String iUnanalyzable2 = STRINGS.get("IDSTR_SF_UNANALYZABLE2");
    static final String iToBeAnalyzed = STRINGS.get("IDSTR_SF_TO_BE_ANALYZED");
    static final String iIdentifiedOnly = STRINGS.get("IDSTR_SF_IDENTIFIED_ONLY");
    static final String iNewPlaylistName = STRINGS.get("IDSTR_NEW_PLAYLIST_NAME");
    static final String iPlaylist = STRINGS.get("IDSTR_PLAYLIST");
    static final String iPlaylists = STRINGS.get("IDSTR_CHOOSER_PLAYLISTS");
    static final String iRefreshing = STRINGS.get("IDSTR_REFRESHING");
    static final String iScanningForNewSongs = STRINGS.get("IDSTR_SCANNING_FOR_NEW_SONGS");
    static final String iMsgAddLater = STRINGS.get("IDSTR_MSG_ADD_LATER");
    static final String iSelectMusic = STRINGS.get("IDSTR_J_SELECT_MUSIC");
    static final String iMusicFiles = STRINGS.get("IDSTR_J_MUSIC_FILES");
    static final String iErrorCreatingPlaylist = STRINGS.get("IDSTR_ERROR_CREATING_PLAYLIST");

    /**
     * Whether to start the analysis automatically after a refresh
     */
    private boolean useServer = true;
    /**
     * StatusBar
     */
    StatusBar statusBar = null;

    /**
     * Table column order
     */
    static int order[];

    /**
     * Title column in table.
     */
    static int TitleOffset;

    Vector rawGenres = new Vector();
    Vector metaGenres = new Vector();

    DefaultTableModel model;
    DefaultTreeModel libraryTreeModel;

    JTree libraryTree;
    ListGenerator tableSource;

    /**
     * Table of current songlist
     */
    JTable table;
    /**
     * Header of the table
     */
    SongTableHeader header;

    /**
     * Playlist button
     */
    JButton playlist;
    /**
     * Shuffle button
     */
    JButton shuffle;

    JMenuItem addSongs;

    /**
     * Starts or stops the analysis
     */
    JMenuItem processNow;
    JMenuItem openPlaylist;

    // Engine
    Engine userEngine;
    Engine viewEngine;

    /**
     * Passed to every engine refresh made by this class.
     */
    boolean checkTimestampOnRefresh = true;

    String mp3Directory = null;
    String m3uDirectory = null;

    boolean finishedRefresh = false;
    boolean finishedAddMusic = false;
    boolean finishedGetDuplicates = false;

    // SongLoadingProgress
    SongLoadingProgress progress = null;
    /**
     * Reset each time a progress dialog is shown. Checked by the song-by-song refresh loop to stop
     * early.
     */
    boolean progressInterrupted = false;


    /**
     * Adds a table row for the song.
     */
    void addRow(Song song) {
        Object[] values = new Object[order.length];
        for (int i = 0; i < order.length; i++) values[i] = getValue(song, order[i]);

        model.addRow(values);
    }

    /**
     * Returns the value of the song for that field index.
     */
    Object getValue(Song song, final int col) {
        Object value;
        // The cell value depends on the field index. Field 3 holds the Song object, field 11 a
        // translated resource key, field 6 a computed status text, and any other field its raw
        // value, with null shown as empty.
        switch (col) {

            default:
                value = song.getField(col);
                if (value == null) value = "";
                break;

            case 3:
                // The cell stores the Song itself rather than text, so code that reads this column
                // back, such as shuffle, gets song objects.
                value = song;
                break;

            case 11:
                value = song.getField(col);
                if (value == null) value = "";
                else value = STRINGS.get((String) value);
                break;

            // analysis status
            case 6:
                // Analysis results take precedence over the dead flag. A dead song that has
                // analysis is shown as identified only, not as unanalyzable.
                if (song.hasAnalysis()) {
                    if (song.isProcessed()) {
                        value = iAnalyzed;
                    } else if (song.isDead()) {
                        value = iIdentifiedOnly;
                    } else {
                        value = iIdentified;
                    }
                } else {
                    if (song.isDead()) {
                        value = iUnanalyzable;
                    } else {
                        // A song that has no analysis and is not dead is unanalyzable only when
                        // resources were insufficient. Otherwise it still waits for analysis.
                        if (song.getInsufficientResources()) value = iUnanalyzable2;
                        else value = iToBeAnalyzed;
                    }
                }
                break;
        }
        return value;
    }

    /**
     * Moves the table rows.
     */
    void move(int rows[], int dir) {
        // Holds where each selected row ends up, in the same order as rows, so the selection can
        // be rebuilt afterwards.
        int startRows[] = new int[rows.length];

        boolean pushed = false;
        if (rows.length > 0) {
            // Moving up walks rows from the top and moving down walks from the bottom, so each row
            // checks against the neighbour that was already placed.
            if (dir < 0) {
                int last = -1;
                /**
                 * Move songs up
                 */
                for (int i = 0; i < rows.length; i++) {
                    int r = rows[i];

                    if (r - 1 > last) {
                        // The selection is cleared only once, and only if some row actually moves;
                        // if nothing moves, the selection is left as it was.
                        if (!pushed) {
                            table.clearSelection();
                            pushed = true;
                        }

                        model.moveRow(r, r, r - 1);

                        // Scrolls only when the leading row itself moves. If the leading row is
                        // blocked at the edge, the view stays where it is.
                        if (i == 0) {
                            Rectangle rect = table.getCellRect(r - 1, 0, false);
                            table.scrollRectToVisible(rect);
                        }

                        last = r - 1;
                    } else {
                        last = r;
                    }
                    startRows[i] = last;
                }
            } else {
                // Starting at the row count lets the last row move down only if it is not already
                // the bottom row.
                int last = model.getRowCount();

                /**
                 * Move songs down
                 */
                for (int i = rows.length - 1; i >= 0; i--) {
                    int r = rows[i];

                    if (r + 1 < last) {
                        if (!pushed) {
                            table.clearSelection();
                            pushed = true;
                        }

                        model.moveRow(r, r, r + 1);

                        if (i == rows.length - 1) {
                            Rectangle rect = table.getCellRect(r + 1, 0, false);
                            table.scrollRectToVisible(rect);
                        }

                        last = r + 1;
                    } else {
                        last = r;
                    }
                    startRows[i] = last;
                }
            }
        }

        // Rebuilds the selection at the rows' new positions, since moveRow does not carry the
        // selection along.
        if (pushed) {
            // update selection
            for (int i = 0; i < startRows.length; i++) {
                table.addRowSelectionInterval(startRows[i], startRows[i]);
            }
        }
    }

    /**
     * Updates the table row to display the status of the song.
     */
    void updateTable(int row, Song song) {
        // Only the analysis status column is rewritten, because it is the only one computed from
        // song state rather than stored fields.
        for (int i = 0; i < order.length; i++) {
            switch (order[i]) {
                case 6:
                    model.setValueAt(getValue(song, order[i]), row, i);
                    break;
            }
        }
    }

    void updateStatus() {
        // This does nothing off the event thread. Worker threads must post it through invokeLater,
        // as the background tasks here do.
        if (!SwingUtilities.isEventDispatchThread()) {
            return;
        }

        if (statusBar != null) statusBar.update();
        table.repaint();
    }

    void updateGenres() {
        viewEngine.setGenres(selectedGenreInfos());
    }

    void shuffle(int arrangement) {
        Vector shuf = new Vector();

        // Reads the rows in their displayed order from the title column, which holds the Song
        // objects.
        for (int i = 0; i < table.getRowCount(); i++) {
            Object song = table.getValueAt(i, TitleOffset);
            shuf.add(song);
        }

        viewEngine.shuffle(shuf, arrangement);

        Playlist list;

        // A song-based source is copied so that its other settings are kept and only its song list
        // is replaced. Any other source becomes a plain Playlist.
        if (tableSource instanceof BySongs) {
            list = ((BySongs) tableSource).copy();
            ((BySongs) list).songs = shuf;
        } else {
            list = new Playlist(shuf);
        }

        if (tableSource != null) {
            list.title = tableSource.getTitle(this);
            list.tracks = tableSource.showTracks();
        }

        // The shuffled order follows no column, so the sort indicator in the header is cleared.
        header.setSelectedColumn(-1);
        header.repaint();
        setSongs(list, false);
    }

    void open() {
        File files[] = null;

        {
            JFileChooser jc = new JFileChooser(m3uDirectory);
            jc.setDialogTitle(iOpenPlaylist);

            ExtensionFileFilter playlistFileFilter = new ExtensionFileFilter("m3u", iPlaylists);
            jc.setFileFilter(playlistFileFilter);

            File file = null;
            if (jc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                file = jc.getSelectedFile();
            }

            files = file == null ? null : new File[]{file};
        }

        openPlaylist(files == null || files.length == 0 ? null : files[0]);
    }

    boolean openPlaylist(File playlistFile) {
        if (playlistFile == null) return false;

        m3uDirectory = playlistFile.getParent();
        Vector v = loadPlaylist(playlistFile);
        String name = playlistFile.getName();
        // Strips the extension regardless of case, so "Mix.M3U" is shown as "Mix".
        if (StringUtil.endsWithIgnoreCase(name, ".m3u")) {
            name = name.substring(0, name.length() - 4);
        }
        setList(v, true, STRINGS.expand("IDSTR_PLAYLIST_PATTERN",
                new String[]{name}));

        return true;
    }


    /**
     * Creates a new device or system playlist.<P>
     *
     * @param thunk The device on which this playlist is to be created, or null if it is a system playlist
     * @return The new playlist.
     */
    UserPlaylist newPlaylist(DeviceThunk thunk) {
        UserPlaylist pl = null;
        if (thunk != null) {
            String name = JOptionPane.showInputDialog(this, iNewPlaylistName, iPlaylist, JOptionPane.PLAIN_MESSAGE);
            if (name != null) {
                pl = viewEngine.addDevicePlaylist(name, thunk);
            }
        } else {

            JFileChooser jc = new JFileChooser(m3uDirectory);
            jc.setDialogTitle(iNewPlaylist);
            jc.setFileFilter(new ExtensionFileFilter("m3u", iPlaylists));

            if (jc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
                File file = jc.getSelectedFile();
                if (file == null) return null;

                // Check for m3u
                if (!file.getName().endsWith(".m3u")) {
                    file = new File(file.getParent(), file.getName() + ".m3u");
                }

                if (!file.exists()) {

                    try {
                        // A failure here is only logged, and the playlist is still added to the
                        // engine.
                        file.createNewFile();

                    } catch (IOException e) {
                        App.logException(e);
                    }
                } else {
                    if (!confirm(iAskOverwrite)) return null;
                }

                pl = viewEngine.addPlaylist(file.getAbsolutePath());
            }
        }

        if (pl != null) {
            updateLibrary();
            setLibrarySelection(pl);
        }

        return pl;
    }

    void deletePlaylist(UserPlaylist playlist) {
        viewEngine.deletePlaylist(playlist);
        updateLibrary();
    }

    /**
     * Loads the songs of a playlist file.
     */
    public Vector loadPlaylist(File file) {
        return loadPlaylist(file, null);
    }

    /**
     * Loads the songs of a playlist file and, if given, updates the playlist with them.
     * Files that are missing or not in the library are reported.
     */
    public Vector loadPlaylist(File file, UserPlaylist playlist) {
        String LINE = null;

        Vector v = new Vector();

        try {
            LineNumberReader reader = new LineNumberReader(new FileReader(file));

            Vector notInLibrary = new Vector();
            Vector missingFiles = new Vector();
            // Each line is trimmed. Blank lines and lines starting with "#" are skipped, and every
            // other line is taken as a file path.
            while ((LINE = reader.readLine()) != null) {
                LINE = LINE.trim();
                if (LINE.length() > 0 && !LINE.startsWith("#")) {
                    // A path must exist on disk and also be known to the library. Paths that fail
                    // either check are collected for the report and left out of the result.
                    if ((new File(LINE)).exists()) {
                        Song song = userEngine.getSongByFile(LINE);
                        if (song != null) {
                            v.add(song);
                        } else {
                            notInLibrary.add(LINE);
                        }
                    } else {
                        missingFiles.add(LINE);
                    }
                }
            }
            reader.close();

            if (playlist != null) {
                playlist.update(v);
                playlist.setLoaded(true);
                playlist.setDirty(false);
            }

            // The report is shown only when a playlist object is given; the plain file load stays
            // silent.
            if (playlist != null && (notInLibrary.size() > 0 || missingFiles.size() > 0)) {
                StringBuffer missing = new StringBuffer();
                Iterator it = missingFiles.iterator();
                for (int i = 0; it.hasNext(); i++) {
                    String string = (String) it.next();
                    missing.append("\n").append(string);

                    // Limit
                    if (i >= 10) {
                        missing.append("\n... ").append(missingFiles.size()).append(" total \n");
                        break;
                    }
                }

                StringBuffer notIn = new StringBuffer();
                Iterator it2 = notInLibrary.iterator();
                for (int i = 0; it2.hasNext(); i++) {
                    String string = (String) it2.next();
                    notIn.append("\n").append(string);

                    // Limit
                    if (i >= 10) {
                        notIn.append("\n... ").append(notInLibrary.size()).append(" total \n");
                        break;
                    }
                }

                StringBuffer message = new StringBuffer();
                if (missing.length() > 0)
                    message.append(STRINGS.expand("IDSTR_J_NO_SUCH_FILE",
                            new String[]{missing.toString()}));

                if (notIn.length() > 0)
                    message.append(STRINGS.expand("IDSTR_J_NOT_IN_LIBRARY",
                            new String[]{notIn.toString()}));

                if (message.length() > 0)
                    showMessage(message.toString());

                // The loaded contents lack some entries that the file has, so the playlist is
                // marked as differing from its file.
                playlist.setDirty(true);
                TreePath selectionPath = libraryTree.getSelectionPath();
                if (selectionPath != null) {
                    libraryTreeModel.reload((TreeNode) selectionPath.getLastPathComponent());
                }
                setLibrarySelection(playlist);
            }
        } catch (IOException e) {
            App.logException(e);
        }

        return v;
    }

    File save(boolean saveAs) {
        File file = null;
        JFileChooser jc = new JFileChooser(m3uDirectory);
        ExtensionFileFilter playlistFileFilter = new ExtensionFileFilter("m3u", iPlaylists);
        jc.setFileFilter(playlistFileFilter);

        if (jc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            file = jc.getSelectedFile();
        }

        if (file == null) return null;

        // The chooser's directory is remembered before the extension is added, which does not
        // change the parent folder.
        m3uDirectory = file.getParent();

        // Check for m3u
        if (!file.getName().endsWith(".m3u")) {
            file = new File(file.getParentFile(), file.getName() + ".m3u");
        }

        // A write failure is logged and reported, and null is returned as it would be for a
        // cancelled dialog.
        try {
            savePlaylist(file, saveAs);
        } catch (IOException e) {
            App.logException(e);
            showMessage(iErrorCreatingPlaylist);
            return null;
        }

        return file;
    }


    /**
     * Updates the genre lists from the engine.
     */
    void updateFromEngine(boolean confirmSelection) {
        // Both lists are rebuilt from scratch and sorted by their string form, so calling this
        // again gives the same lists.
        metaGenres.clear();
        rawGenres.clear();
        Vector genres = viewEngine.getGenres();
        for (int i = 0; i < genres.size(); i++) {
            GenreInfo genre = (GenreInfo) genres.elementAt(i);
            addMetaGenre(genre);
            rawGenres.add(genre);
        }
        VectorUtil.sort(rawGenres, VectorUtil.STRING_SORTER);

        VectorUtil.sort(metaGenres, VectorUtil.STRING_SORTER);

        if (confirmSelection) {
            // Reset genres
            updateGenres(true, true);
        }
    }

    /**
     * Adds the music at the given file or directory to the library.
     *
     * @return whether the engine returned any songs
     */
    boolean addMusic(File root) {
        Vector v = userEngine.addMusic(root.getAbsolutePath(), true);
        if (v != null) addSongs(v);

        // True whenever the engine returns a list, even an empty one.
        return v != null;
    }

    void refresh(DeviceThunk thunk) {
        refresh(null, thunk);
    }

    void refresh(Song songs[]) {
        refresh(songs, null);
    }

    /**
     * Refreshes the music analysis for these songs given a progress meter.
     */
    void refresh(final Song songs[], final DeviceThunk dev) {
        // Only one progress-tracked task runs at a time. A new request is dropped while a progress
        // dialog exists.
        if (progress != null) return;

        finishedRefresh = false;

        new Thread() {
            public void run() {
                // The dialog is created on the event thread while the work starts right away. If
                // the work has already finished by then, the dialog is closed at once instead of
                // being shown.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        progress = new SongLoadingProgress(MusicClient.this, iRefreshing, 2);
                        if (songs == null || songs.length == 0) {
                            progress.internalTotal = engineSize();
                        } else {
                            progress.internalTotal = songs.length;
                        }

                        if (finishedRefresh) {
                            progress.close();
                            progress = null;
                        } else {
                            progressInterrupted = false;
                            progress.setVisible(true);
                        }
                    }
                });

                // The engine lock is held across refresh and calibration. It is released in
                // finally, so an exception cannot leave it held.
                NativeEngine.lock();
                try {
                    if (dev != null) {
                        dev.refresh();
                        calibrate();
                    } else {
                        boolean anyNew = false;
                        // A null or empty song array refreshes the whole library in one call.
                        if (songs == null || songs.length == 0) {
                            anyNew |= refresh((Song) null);
                        } else {
                            for (int i = 0; i < songs.length; i++) {
                                anyNew |= refresh(songs[i]);
                                if (progress != null) progress.add();

                                // Stops after the current song once the user interrupts. Songs
                                // already refreshed keep their results.
                                if (progressInterrupted) break;
                            }
                        }

                        // Calibration runs only if some refresh reported that it is needed.
                        if (anyNew) {
                            calibrate();
                        }
                    }

                } finally {
                    finishedRefresh = true;
                    NativeEngine.unlock();

                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            if (progress != null) {
                                progress.close();
                                progress = null;
                            }

                            table.clearSelection();
                            setArtists();
                            resetLists();

                            updateStatus();

                        }
                    });
                }


                // Starts analysis only after the lock is released. It is skipped if the refresh
                // threw.
                if (useServer) startProcessing(songs, false);
            }
        }.start();
    }

    public boolean areWorkersRunning() {
        return viewEngine.areWorkersRunning();
    }

    void startProcessing(final Song songs[], boolean restart) {
        // Does nothing if workers are already running, so the menu label is not changed either.
        if (areWorkersRunning()) return;

        // Every "&" is removed from the label text before it is set on the menu item.
        processNow.setText(StringUtil.replace(iStopAnalysis, "&", ""));

        new Thread() {
            public void run() {
                try {
                    // An empty array is treated like null and passed to the engine as null.
                    if (songs != null && songs.length != 0) {
                        viewEngine.process(songs);
                    } else {
                        viewEngine.process(null);
                    }
                } finally {
                    // The cleanup runs on the event thread whether processing ends normally or
                    // throws.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            NativeEngine.disconnect();
                            updateStatus();
                            setArtists();
                            resetLists();
                        }
                    });
                }
            }
        }.start();
    }

    void stopProcessing() {
        viewEngine.stopProcessing();
        processNow.setText(StringUtil.replace(iStartAnalysis, "&", ""));
    }

    String getWorkerStatus() {
        return viewEngine.getWorkerStatus();
    }

    void addMusic(final boolean firstTime) {
        invokeSoonest(new Runnable() {
            public void run() {
                JFileChooser jc = new JFileChooser(mp3Directory);
                jc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
                jc.setMultiSelectionEnabled(true);
                jc.setDialogTitle(iSelectMusic);

                ExtensionFileFilter mp3FileFilter;
                // Windows also offers the asf and wma extensions.
                if (isWindows()) {
                    mp3FileFilter = new ExtensionFileFilter(new String[]{"mp3", "asf", "wma", "ogg", "flac", "m3u", "wav"},
                            iMusicFiles);
                } else {
                    mp3FileFilter = new ExtensionFileFilter(new String[]{"mp3", "ogg", "flac", "m3u", "wav"},
                            iMusicFiles);
                }

                jc.addChoosableFileFilter(mp3FileFilter);
                jc.setFileFilter(mp3FileFilter);
                if (jc.showOpenDialog(MusicClient.this) == JFileChooser.APPROVE_OPTION) {
                    final File files[] = jc.getSelectedFiles();
                    if (files == null || files.length == 0) return;

                    // The next chooser opens in the folder of the first selected item.
                    mp3Directory = files[0].getParent();

                    // The scan runs on its own thread so the event thread stays free while the
                    // progress dialog is shown.
                    new Thread() {
                        public void run() {
                            _addMusic(files, firstTime);
                        }
                    }.start();
                }
            }
        });
    }

    void _addMusic(final File files[], final boolean firstTime) {
        if (progress != null) return;

        finishedAddMusic = false;

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                progress = new SongLoadingProgress(MusicClient.this, iScanningForNewSongs, 1);
                if (finishedAddMusic) {
                    progress.close();
                    progress = null;
                } else {
                    progressInterrupted = false;
                    progress.setVisible(true);
                }
            }
        });

        boolean anyNew = false;
        NativeEngine.lock();
        try {
            try {
                for (int i = 0; i < files.length; i++) {
                    // An interruption takes effect between items. Items added before it stay in
                    // the library.
                    if (progress != null && progress.interrupted) {
                        throw new InterruptedException();
                    }
                    anyNew |= addMusic(files[i]);
                }

            } catch (InterruptedException e) {
                // The exception only serves to leave the loop, and calibration below still runs
                // for anything already added.
                progress.interrupted = true;
            }

            if (anyNew) calibrate();

        } finally {
            finishedAddMusic = true;
            NativeEngine.unlock();

            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (progress != null) {
                        progress.close();
                        progress = null;
                    }

                    setArtists();
                    resetLists();
                    updateStatus();

                    updateLibrary();

                    // On first use, the user is told that music can be added later if the library
                    // is still empty.
                    if (firstTime) {
                        if (viewEngine.getSongs().size() == 0) {

                            showMessage(iMsgAddLater);
                        }
                    }
                }
            });

            // Analysis is started even after an interruption or an exception, because it is in
            // finally.
            startProcessing(null, false);
        }
    }

    /**
     * Gets duplicates.
     */
    void getDuplicates() {
        if (progress != null) return;

        finishedGetDuplicates = false;

        new Thread() {
            public void run() {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        progress = new SongLoadingProgress(MusicClient.this, iScanningDuplicates, 3);

                        progress.internalTotal = engineSize();

                        if (finishedGetDuplicates) {
                            progress.close();
                            progress = null;
                        } else {
                            progressInterrupted = false;
                            progress.setVisible(true);
                        }
                    }
                });

                Vector duplicates = null;
                // The current selection is captured before the search, so it can be restored in
                // the result list.
                final Song songs[] = selectedSongs(true);

                try {
                    duplicates = viewEngine.getDuplicates();

                } finally {
                    finishedGetDuplicates = true;

                    final Vector v = duplicates;
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            if (progress != null) {
                                progress.close();
                                progress = null;
                            }

                            Playlist list = new Playlist(v);
                            list.title = iDuplicateSongs;
                            setSongs(list);

                            for (int i = 0; i < songs.length; i++) {
                                // The song's index in the result vector is used as its table row.
                                int index = Util.indexOf(v, songs[i]);
                                if (index >= 0) {
                                    table.addRowSelectionInterval(index, index);
                                }
                            }
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Refreshes a song in the engine, honouring checkTimestampOnRefresh.
     *
     * @param song The song to refresh, or null to refresh the entire library
     * @return if true, we must do the calibration later.
     */
    boolean refresh(Song song) {
        if (kueck && song != null) {
            System.out.println("Refresh: " + song.mp3());
        }
        // Passing null refreshes the entire library. checkTimestampOnRefresh is passed through to
        // the engine.
        return viewEngine.refresh(song, true, checkTimestampOnRefresh);
    }

    /**
     * Calibrates the engine.
     */
    void calibrate() {
        // Calibration runs on the calling thread. The genre lists are then rebuilt through
        // invokeSoonest, with the genre selection reset.
        viewEngine.calibrate();

        invokeSoonest(new Runnable() {
            public void run() {
                updateFromEngine(true);
            }
        });
    }

    /**
     * Gets the songs by an artist.
     */
    Vector getSongs(Artist artist, boolean retainGenres) {
        return viewEngine.getSongs(artist, retainGenres);
    }
}
