package music.cpp.client;

import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetContext;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormatSymbols;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class MusicClient extends JFrame implements ResizableWindow {

    /**
     * STRINGS must stay declared above the static string fields below, because static fields
     * initialize in textual order and those fields call STRINGS.get.
     */
    public static final StringResource STRINGS = new StringResource();

    static final String iAskDeletePlaylist = STRINGS.get("IDSTR_ASK_DELETE_PLAYLIST");
    static final String iSavingCache = STRINGS.get("IDSTR_SAVING_CACHE");
    static final String iErrorCreatingPlaylist = STRINGS.get("IDSTR_ERROR_CREATING_PLAYLIST");
    static final String iDeleteFromDisk = STRINGS.get("IDSTR_ASK_DELETE_FROM_DISK");

    static final String iBuyMultiSongMix   = STRINGS.get("IDSTR_BUY_1");    
    static final String iBuyEmailSupport   = STRINGS.get("IDSTR_BUY_3");
    static final String iBuyUnlimitedFilters = STRINGS.get("IDSTR_BUY_4");
    static final String iBuyFeatures = STRINGS.get("IDSTR_BUY_5");
    static final String iSuggestMix = STRINGS.get("IDSTR_SUGGEST_MIX");
    
    static final String iRefresh = STRINGS.get("IDSTR_J_REFRESH");
    static final String iCloseDevice = STRINGS.get("IDSTR_CLOSE_DEVICE");
    static final String iAskCloseDevice = STRINGS.get("IDSTR_ASK_CLOSE_DEVICE");
    static final String iAskCreateNewPlaylist = STRINGS.get("IDSTR_ASK_CREATE_NEW_PLAYLIST");
    static final String iAskAddPlaylist = STRINGS.get("IDSTR_ASK_ADD_PLAYLIST");
    static final String iSaveImageAs = STRINGS.get("IDSTR_SAVE_IMAGE_AS");
    static final String iCopyImage = STRINGS.get("IDSTR_COPY_IMAGE");
    static final String iPasteImage = STRINGS.get("IDSTR_PASTE_IMAGE");
    static final String iAskInitialRefresh = STRINGS.get("IDSTR_ASK_INITIAL_REFRESH");
    static final String iAskCacheLocation = STRINGS.get("IDSTR_ASK_CACHE_LOCATION");

    static final String iPublishingOf = STRINGS.get("IDSTR_PUBLISHING_OF");
    static final String iPublishingSongs = STRINGS.get("IDSTR_PUBLISHING_SONGS");
    static final String iErrorPublishing = STRINGS.get("IDSTR_ERROR_PUBLISHING");

    static final String iFilesNotAccepted = STRINGS.get("IDSTR_FILES_NOT_ACCEPTED");
    static final String iNotAcceptedByDevice = STRINGS.get("IDSTR_NOT_ACCEPTED_BY_DEVICE");

    static Locale locale;
    static final DateFormat fmt;
    static final DecimalFormatSymbols dfs;

    boolean locked = false;
    private boolean useServer = true;

    int shuffleType = 2;
    Search searchAny = null;
    StatusBar statusBar = null;
    DefaultTableCellRenderer renderer = null;
    String userKey = null;
    boolean active = false;
    long reconnect = 0;
    long expiration = 0;

    /**
     * Field identifiers run from 0 to 31, and code compares against them by number. Changing a
     * value changes which field is meant.
     */
    static final int ALBUM = 0;
    static final int ARTIST = 1;
    static final int LENGTH = 2;
    static final int TITLE = 3;
    static final int TRACK = 4;
    static final int YEAR = 5;
    static final int STATUS = 6;
    static final int SIZE = 7;
    static final int GENRE = 8;
    static final int FILE = 9;
    static final int DATE_ADDED = 10;
    static final int ARTIST_TYPE = 11;
    static final int FILTER_REF = 12;
    static final int ARTIST_CT = 13;
    static final int COMPOSER = 14;
    static final int CONDUCTOR = 15;
    static final int ORCHESTRA = 16;
    static final int LYRICIST = 17;
    static final int BITRATE = 18;
    static final int RATING = 19;
    static final int F_IMAGE = 20;
    static final int F_LYRICS = 21;
    static final int F_ANALYSIS = 22;
    static final int LAST_MODIFIED = 23;
    static final int F_DUPLICATE = 24;
    static final int SONGS_ON_ALBUM = 25;
    static final int ARTISTS_ON_ALBUM = 26;
    static final int F_PROTECTED = 27;
    static final int LAST_PLAYED = 28;
    static final int PLAY_COUNT = 29;
    static final int PUBLISHER = 30;
    static final int ENABLED = 31;

    static String[] fields;

    static int[] order;

    int[] colWidth;

    /**
     * The table column that holds the Song object itself. The drop handlers read it from every
     * row.
     */
    static int TitleOffset;

    static String serverInfo;
    static boolean noAnalysis;

    static boolean inProcess;

    static boolean showStatus;

    static boolean showTop40;
    static boolean showYears;

    static boolean logTiVoStats;

    static int listWidth;
    static int listHeight;

    boolean hideSubcategories = false;
    boolean artistsAreFilters = false;
    boolean albumsAreFilters = false;

    Vector rawGenres = new Vector();
    Vector metaGenres = new Vector();

    boolean suppressArtists = false;
    boolean suppressAlbums = false;
    boolean suppressSongs = false;
    boolean suppressGenres = false;

    JScrollPane scrollPane;
    DefaultListModel genres;
    DefaultListModel artists;
    DefaultListModel albums;
    DefaultTableModel model;
    DefaultTreeModel libraryTreeModel;

    JPanel mainPanel;
    JPanel libraryPanel;

    JPanel triPanel;
    JPanel imagePanel;
    JLabel imageLabel;
    File folderImage = null;
    Song imageSource = null;
    
    JTree libraryTree;

    JLabel artistsLabel;

    JList artistList;
    JList albumList;
    JList genreList;
    ListGenerator tableSource;
    ByArtist albumSource;

    JTable table;

    SongTableHeader header;

    JButton back;
    JButton forward;

    JLabel tableTitle;
    JLabel tableTitle2;

    JPanel buttons;
    JPanel buttonsPanel;
    JPanel genrePanel;
    JPanel artistPanel;
    JPanel albumPanel;
    JPanel songsPanel;

    JButton play;

    JButton playlist;
    JButton shuffle;

    JMenuBar menubar;

    JMenu file;
    JMenu edit;
    JMenu view;
    JMenu library;
    JMenu search;
    JMenu moods;
    JMenu help;

    JMenuItem saveAsPlaylist;
    JMenuItem addSongs;
    JMenuItem deleteSongs;
    JMenuItem processNow;
    JMenuItem processSelected;
    JMenuItem listDuplicates;
    JMenuItem morphPlaylist;
    JMenuItem openPlaylist;
    JMenuItem saveAsMood;
    JMenuItem moodsOverview;
    JMenuItem resetStatus;
    JMenuItem searchAlbumsItem;
    JCheckBoxMenuItem showImagesItem;
    JCheckBoxMenuItem showContributors;
    JCheckBoxMenuItem showArtists;
    JCheckBoxMenuItem showComposers;
    JCheckBoxMenuItem showConductors;
    JCheckBoxMenuItem showLyricists;
    JCheckBoxMenuItem showOrchestras;

    Engine userEngine;
    Engine viewEngine;

    boolean useCoords = false;
    int x = 0;
    int y = 0;
    int width = 0;
    int height = 0;

    int div = 0;
    JSplitPane split;

    int searchX = 0;
    int searchY = 0;
    int searchWidth = 0;
    int searchHeight = 0;

    static boolean showLists;
    boolean showLibrary = true;
    boolean showAlbumsView = true;
    boolean showGenresView = true;
    boolean showImages = true;
    boolean loadFolderImages = true;

    boolean checkTimestampOnRefresh = true;
    boolean addPlaylistsOnScan = false;
    boolean preserveTimestamp = false;
    boolean autoArchive = false;
    boolean checkForSoftwareUpdates = true;
    long nextSoftwareUpdateCheck = 0;
    boolean showTipsAtStartup = true;
    int currentTip = 0;

    Object[] selectedArtists;
    Object[] selectedAlbums;

    String mp3Directory = null;
    String m3uDirectory = null;

    /**
     * Units for playlistSize, selected by playlistType. The defaults mean a 12-track playlist.
     */
    static final int TRACKS = 0;
    static final int MINUTES = 1;
    static final int MBYTES = 2;

    int playlistSize = 12;
    int playlistType = TRACKS;

    int genrePreference = 10;
    int variety = 0;
    boolean restrictToGenre = false;

    int restrictDuplicateArtistCount = 0;
    int dupArtistType = 0;
    boolean restrictArtistCount = false;

    static boolean oldMorph;
    
    boolean useProxy = false;
    String proxyHost = null;
    int proxyPort = 0;
    boolean useProxyAuth = false;
    String proxyUser = null;
    String proxyPass = null;
    static final int SERVER_PRIMARY = 1;
    static final int SERVER_CDIDEAS = 2;
    boolean cdIdeaServer = true;

    static final int SOURCE_NONE = 0;
    static final int SOURCE_CDBABY = 1;
    static final int SOURCE_AMAZON = 2;
    static final int SOURCE_ITUNES = 3;

    /**
     * Takes one of the SOURCE_ values above.
     */
    int defaultStore = SOURCE_CDBABY;
    Vector cdIdeaSources = new Vector();

    boolean     askProcessAtStartup = true;
    boolean     askProcessAtShutdown = true;

    static long privateKey;
    static boolean noprivacy;
    static boolean autostart;
    static boolean autoexit;
    static boolean preferAnalysis;
    static boolean noPopups;

    int mmServerPort = 10002;
    boolean startServices = false;

    Vector servers;

    boolean scanVBR = false;
    boolean enableTiVo = true;
    boolean enableAPI = true;
    boolean allowID3V24 = false;
    boolean askSuggestMix = true;
    boolean suggestMix = true;

    int nPlays = 0;

    Vector thunks = new Vector();
    static boolean philips;

    long reactivity = 0L;
    String songPublishPattern = "";
    String playlistPublishPattern = "";

    static String[] imgFormats;
    static double atMultiplier;
    static double fpMultiplier;

    static String extm3u_pattern;
    static String artistRoot;

    boolean askAddPlaylists = true;
    boolean addPlaylistsToLibrary = true;

    static final String DISK = "Disk";
    static boolean forceSlimServer;
    static boolean skipSlimServer;
    static boolean logLocks;
    static int ssPort;
    static String initialPlaylist;

    Vector slimServers = null;
    static final String SLIM_SERVER = "SlimServer";

    SongFilter addFilter = null;
    SongFilter processFilter = null;
    SongFilter mixFilter = null;

    static boolean showFrame;

    MouseMotionListener mml = new MouseMotionAdapter() {
        public void mouseDragged(MouseEvent e) {
            move(e, MusicClient.this);
        }
    };

    /**
     * xx and yy hold the press point for move(), and -1 marks that no press is in progress. They
     * are static, so all instances share them.
     */
    MouseListener ml = new MouseAdapter() {
        public void mousePressed(MouseEvent e) {
            xx = e.getX();
            yy = e.getY();
            validate();
        }
        public void mouseReleased(MouseEvent e) {
            xx = -1;
            yy = -1;
        }
    };

    DropTargetListener dropTargetAdapter = new DropTargetAdapter() {

        public void drop(DropTargetDropEvent dtde) {
            if (dtde.isLocalTransfer()) {

                DropTargetContext dtc = dtde.getDropTargetContext();
                if (dtc.getComponent().equals(table)) {
                    int rowIndex = table.rowAtPoint(dtde.getLocation());
                    Vector songs = new Vector();
 
                    // Reorder rows in place. The new order is the unselected rows above the drop
                    // row, then every selected row in table order, then the unselected rows from
                    // the drop row down. For example, with rows A B C D E, B and D selected and a
                    // drop on row 3 (D), the result is A C B D E.
                    for (int i = 0; i < rowIndex; i++) {
                        Song source = (Song)table.getValueAt(i, TitleOffset);
                        if (table.isRowSelected(i) == false) {
                            songs.add(source);
                        }
                    }

                    for (int i = 0; i < table.getRowCount(); i++) {
                        Song source = (Song)table.getValueAt(i, TitleOffset);
                        if (table.isRowSelected(i) == true) {
                            songs.add(source);
                        }
                    }

                    for (int i = rowIndex; i < table.getRowCount(); i++) {
                        Song source = (Song)table.getValueAt(i, TitleOffset);
                        if (table.isRowSelected(i) == false) {
                            songs.add(source);
                        }
                    }

                    // The table title is kept, so a reorder does not change which list the view
                    // shows.
                    _setSongs(songs, tableSource.getTitle(MusicClient.this));
                    dtc.dropComplete(true);
                    return;
                } else if (dtc.getComponent().equals(libraryTree) == true) {
                    Vector songs = new Vector();

                    for (int i = 0; i < table.getRowCount(); i++) {
                        Song source = (Song)table.getValueAt(i, TitleOffset);
                        if (table.isRowSelected(i) == true) {
                            songs.add(source);
                        }
                    }

                    TreePath p = libraryTree.getPathForLocation(dtde.getLocation().x, dtde.getLocation().y);

                    Object lc = null;
                    UserPlaylist toUpdate = null;
                    DeviceThunk dt = null;
                    boolean needsPublish = false;
                    if (p != null) {
                        lc = p.getLastPathComponent();
                        if (lc instanceof DefaultMutableTreeNode) {
                            Object node = ((DefaultMutableTreeNode)lc).getUserObject();

                            if (node instanceof Library) {
                                dt = ((Library)node).getThunk();

                                // A device library already shown in the view needs no publish, so
                                // its thunk is dropped and the songs go only to the playlist, if
                                // any.
                                if (dt != null) {
                                    if (dt.getEngine() == viewEngine) {
                                        dt = null;
                                    }
                                } else if (viewEngine != userEngine) {
                                    needsPublish = true;
                                }
                            }
                            if (node instanceof LibraryPlaylist) {
                                toUpdate = ((LibraryPlaylist)node).playlist;
                            }
                        }
                    } else {
                        if (confirm(iAskCreateNewPlaylist) == true) {
                            toUpdate = newPlaylist(getThunk());
                        }
                    }

                    boolean success = false;

                    if (dt != null || needsPublish == true) {
                        // dt and toUpdate are reassigned above, so the anonymous thread needs
                        // final copies of them.
                        final DeviceThunk _thunk = dt;
                        final UserPlaylist _playlist = toUpdate;
                        // Publishing runs off the event thread so the drop returns at once.
                        // Success is reported before publishing finishes, so a later publish
                        // failure does not reject the drop.
                        new Thread() {
                            public void run() {
                                publishToDevice(_thunk, songs, _playlist);
                            }
                        }.start();
                        success = true;
                    } else {
                        if (toUpdate != null) {
                            for (Song s : (Vector<Song>)songs) {
                                toUpdate.add(s);
                            }
                            toUpdate.setDirty(true);
    
                            // lc is null only when the playlist was just created, since there is
                            // no tree node to reload. The new playlist is selected on a later
                            // event instead, after the tree has picked it up.
                            if (lc instanceof TreeNode) {
                                libraryTreeModel.reload((TreeNode)lc);
                            }
                            else {
                                final UserPlaylist _playlist = toUpdate;
                                SwingUtilities.invokeLater(new Runnable() {
                                    public void run() {
                                        setLibrarySelection(_playlist);
                                    }
                                });
                            }
                            success = true;
                        }
                    }

                    if (success == true) {
                        dtc.dropComplete(true);
                    } else {
                        dtde.rejectDrop();
                    }
                } else {
                    dtde.rejectDrop();
                }
                return;
            }

            // The drop comes from outside the application, and only file lists are taken. Any
            // other flavor falls through to rejectDrop.
            DataFlavor[] df = dtde.getCurrentDataFlavors();
            for (int i = 0; i < df.length; i++) {
                if (DataFlavor.javaFileListFlavor.equals(df[i]) == true) {
                    // The drop must be accepted before getTransferData is called, or the transfer
                    // data is not available.
                    dtde.acceptDrop(DnDConstants.ACTION_COPY);

                    DropTargetContext dtc = dtde.getDropTargetContext();
                    try {
                        List files = (List)dtde.getTransferable().getTransferData(df[i]);
                        final File[] fa = new File[files.size()];
                        int j = 0;
                        for (Iterator it = files.iterator(); it.hasNext();) {
                            fa[j++] = (File)it.next();
                        }

                        // A single image file dropped onto a non-empty table is treated as
                        // artwork, not as music to add. The extension test is case-insensitive
                        // because the name is lowercased first.
                        if (fa.length == 1 && table.getRowCount() > 0) {
                            String fn = fa[0].getName().toLowerCase();
                            if (fn.endsWith(".jpg") == true ||
                                fn.endsWith(".jpeg") == true ||
                                fn.endsWith(".gif") == true ||
                                fn.endsWith(".png") == true ||
                                fn.endsWith(".bmp") == true) {
                                ImageIcon icon = new ImageIcon(fa[0].getAbsolutePath());
                                // A zero width or height means the file did not load as an image.
                                // It then falls through and is handled as music.
                                if (icon.getIconWidth() > 0 && icon.getIconHeight() > 0) {
                                    Vector allSongs = new Vector();
                                    Vector selectedSongs = new Vector();

                                    for (int row = 0; row < table.getRowCount(); row++) {
                                        Song source = (Song)table.getValueAt(row, TitleOffset);
                                        if (table.isRowSelected(row) == true) {
                                            selectedSongs.add(source);
                                        }
                                        allSongs.add(source);
                                    }
                                    // The dialog gets both every song in the table and the
                                    // selected ones, so the image can be applied to either set.
                                    new ImageDialog(MusicClient.this, fa[0].getAbsolutePath(), icon, allSongs, selectedSongs);
                                    dtc.dropComplete(true);
                                    return;
                                }
                           }
                        }

                        // Adding music can scan many files, so it runs on its own thread. The drop
                        // is completed without waiting for it.
                        new Thread() {
                            public void run() {
                                // When the view is the user's own library, files go straight into
                                // it.
                                if (userEngine == viewEngine) {
                                    _addMusic(fa, false);
                                } else {
                                    DeviceThunk thunk = null;

                                    // Find the device thunk behind the current view. If several
                                    // match, the last one wins. If none match, the dropped files
                                    // are ignored.
                                    for (DeviceThunk dt : (Vector<DeviceThunk>)thunks) {
                                        if (dt.getEngine() == viewEngine) {
                                            thunk = dt;
                                        }
                                    }

                                    if (thunk != null) {
                                        for (int i = 0; i < fa.length; i++) {
                                            // Each file is added to the device engine and shown in
                                            // the table. Only the songs the device accepts are
                                            // then published to it.
                                            Vector songs = viewEngine.addMusic(fa[i].getAbsolutePath(), true);
                                            if (songs != null) {
                                                addSongs(songs);
                                                for (Song s : (Vector<Song>)songs) {
                                                    if (thunk.acceptsPublish(s)) {
                                                        thunk.publish(s, thunk.getEngine());
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }.start();
                        dtc.dropComplete(true);
                        return;

                    } catch (IOException ioe) {
                        // A failed transfer is reported to the source as incomplete.
                        dtc.dropComplete(false);
                    } catch (UnsupportedFlavorException ufe) {
                        dtc.dropComplete(false);
                    }
                    break;
                }
            }
            dtde.rejectDrop();
        }
    }; 


    File config;
    File register_key;

    String root;
    String devicesFolder;
    String logFile;

    private String home;

    private static MusicClient app;

    double showListsPercentage = 0.0;

    boolean finishedStoreData = false;
    boolean finishedSetImage = false;
    boolean finishedSaveCache = false;

    Vector states = new Vector();
    /**
     * At most 40 entries are kept in the history. curr is the index of the current state, and -1
     * means the history is empty.
     */
    int maxStates = 40;

    int curr = -1;
    boolean suppressHistory = false;

    boolean resizing = false;
    static boolean movingDivider;

    static int xx;
    static int yy;
    static int w;
    static int h;

    static final int D = 6;
    static final int SNAP = 10;

    static Insets scrInsets;

    boolean finishedRefresh = false;
    boolean finishedAddMusic = false;
    boolean finishedGetDuplicates = false;

    SongLoadingProgress progress = null;
    boolean progressInterrupted = false;
    boolean finishedPublishing = false;

    static String player;
    static String fileManager;
    static String browser;
    static String mailClient;

}
