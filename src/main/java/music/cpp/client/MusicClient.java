package music.cpp.client;

import javax.swing.JFrame;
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
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.DateFormat;
import java.text.DecimalFormatSymbols;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.Arrays;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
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
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.dnd.DropTarget;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import javax.imageio.ImageIO;
import javax.swing.border.EmptyBorder;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import javax.swing.ButtonGroup;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.text.JTextComponent;
import java.awt.Rectangle;
import java.util.Enumeration;
import javax.swing.JFileChooser;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.event.KeyAdapter;
import java.awt.image.BufferedImage;
import javax.swing.JCheckBox;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.TreeModel;
import javax.swing.Icon;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeSelectionModel;
import javax.swing.DefaultListCellRenderer;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.awt.Image;
import java.io.FileWriter;
import java.io.PrintWriter;
import javax.swing.border.BevelBorder;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.WindowListener;
import java.net.URL;
import javax.swing.JDialog;
import javax.swing.RootPaneContainer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.JOptionPane;
import java.util.Date;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import java.io.BufferedWriter;
import java.security.Permission;
import java.security.Policy;
import java.security.ProtectionDomain;
import java.security.SecureRandom;

/**
 * All the localized text for the client is held as package-level static fields, filled from
 * STRINGS when this class is first loaded. Since they are resolved at load time, they cannot
 * follow a language switch made while the program is running.
 * Main application frame. menubar() builds the whole menu bar and stores each menu and several
 * items in fields so that other code can enable, disable or re-check them later.
 * Main window - displays a selectable list of Songs
 * 
 * This is the main window. The library tree on the left switches the view engine between the
 * user's library and device libraries, and shows playlists and filters.
 * Main window with three linked lists: genres, artists and albums. In each list entry 0 is an
 * "all" entry that cannot be selected together with any other entry.
 * User interface class.
 * Main GUI Frame for the entire application
 */
public class MusicClient extends JFrame implements ResizableWindow {
   /**
    * This flag is package-private, static and mutable. It starts false, and any code in the
    * package can change it for every instance.
    */
   static boolean kueck = false;
   
   // Shuffle modes
   static final int SHUFFLE_RANDOM = 0;
   /**
    * The shuffle modes are plain int codes 0 through 4, with SHUFFLE_NONE as the highest. Each
    * must stay distinct, because a shared value would make two modes indistinguishable wherever
    * they are compared.
    */
   static final int SHUFFLE_SAWTOOTH = 1;
   static final int SHUFFLE_SMOOTH = 2;
   static final int SHUFFLE_JAGGED = 3;
   static final int SHUFFLE_NONE = 4;

   /**
    * VERSION and KEY_VERSION are compile-time constants, so other classes that read them get the
    * value copied in when they are compiled. After changing either one, recompile every class that
    * uses it, or those classes keep the old number.
    */
   static final int VERSION = 29;
   static final int KEY_VERSION = 1;

   // Localized strings
   /**
     * STRINGS must stay declared above the static string fields below, because static fields
     * initialize in textual order and those fields call STRINGS.get.
     */
   public static final StringResource STRINGS = new StringResource();

   /**
    * These lookups run once, in textual order, while the class is being initialized. STRINGS is
    * declared above them so that it already exists when they run. The results are final, so any
    * change to the resources after the class has loaded never reaches these fields.
    */
   static final String iAll1Genre = STRINGS.get("IDSTR_ALL_1GENRE"),
                       iAll1Contributor = STRINGS.get("IDSTR_ALL_1CONTRIBUTOR"),
                       iAll1Artist = STRINGS.get("IDSTR_ALL_1ARTIST"),
                       iAll1Composer = STRINGS.get("IDSTR_ALL_1COMPOSER"),
                       iAll1Conductor = STRINGS.get("IDSTR_ALL_1CONDUCTOR"),
                       iAll1Publisher = STRINGS.get("IDSTR_ALL_1PUBLISHER"),
                       iAll1Orchestra = STRINGS.get("IDSTR_ALL_1ORCHESTRA"),
                       iAll1Lyricist = STRINGS.get("IDSTR_ALL_1LYRICIST"),
                       iAll1Album = STRINGS.get("IDSTR_ALL_1ALBUM");

   static final String iTTPlay = STRINGS.get("IDSTR_TT_PLAY"),
                       iTTNewMix = STRINGS.get("IDSTR_TT_NEWMIX"),
                       iTTShuffle = STRINGS.get("IDSTR_TT_SHUFFLE"),
                       iTTAudioTron = STRINGS.get("IDSTR_TT_AUDIOTRON"),
                       iTTCDIdeasAmazon = STRINGS.get("IDSTR_TT_CDIDEAS1"),
                       iTTCDIdeasCDBaby = STRINGS.get("IDSTR_TT_CDIDEAS2"),
                       iTTCDIdeasDefault = STRINGS.get("IDSTR_TT_CDIDEAS3"),
                       iTTBack = STRINGS.get("IDSTR_TT_BACK"),
                       iTTForward = STRINGS.get("IDSTR_TT_FORWARD");
   
   static final String iPlayAll = STRINGS.get("IDSTR_PLAY_ALL"),
                       iRandomShuffle = STRINGS.get("IDSTR_RANDOM_SHUFFLE"),
                       iSawtoothShuffle = STRINGS.get("IDSTR_SAWTOOTH_SHUFFLE"),
                       iSmoothShuffle = STRINGS.get("IDSTR_SMOOTH_SHUFFLE"),
                       iJaggedShuffle = STRINGS.get("IDSTR_JAGGED_SHUFFLE"),
                       iFile = STRINGS.get("IDSTR_FILE"),
                       iView = STRINGS.get("IDSTR_VIEW"),
                       iLibrary = STRINGS.get("IDSTR_LIBRARY"),
                       iSearch = STRINGS.get("IDSTR_SEARCH"),
                       iMoods = STRINGS.get("IDSTR_MOODS"),
                       iHelp = STRINGS.get("IDSTR_HELP"),
                       iNewFMPlaylist = STRINGS.get("IDSTR_FM_NEW_PLAYLIST"),
                       iOpenPlaylist = STRINGS.get("IDSTR_FM_OPEN_PLAYLIST"),
                       iSaveAsPlaylist = STRINGS.get("IDSTR_FM_SAVE_AS_PLAYLIST"),
                       iCustomizeOptions = STRINGS.get("IDSTR_FM_CUSTOMIZE_OPTIONS"),
                       iEnterKey = STRINGS.get("IDSTR_FM_ENTER_KEY"),
                       iSaveCache = STRINGS.get("IDSTR_SAVE_CACHE"),
                       iFMScanDevices = STRINGS.get("IDSTR_FM_SCAN_DEVICES"),
                       iFMAddDevice = STRINGS.get("IDSTR_FM_ADD_DEVICE"),
                       iFMDevices = STRINGS.get("IDSTR_FM_DEVICES"),
                       iExit = STRINGS.get("IDSTR_FM_EXIT");

   /**
    * iShowLibrary uses an IDSTR_LM_ key even though it sits with the view-menu strings. Keep the
    * key as written rather than making it match its neighbours.
    */
   static final String iShowGenres = STRINGS.get("IDSTR_VM_SHOW_GENRESWND"),
                       iShowAlbums = STRINGS.get("IDSTR_VM_SHOW_ALBUMSWND"),
                       iShowImages = STRINGS.get("IDSTR_VM_SHOW_IMAGES"),
                       iShowLibrary = STRINGS.get("IDSTR_LM_SHOW_LIBRARYWND"),
                       iVMChooseArtistView = STRINGS.get("IDSTR_VM_CHOOSE_ARTIST_VIEW");
   
   // Library menu
   static final String iAddSongs = STRINGS.get("IDSTR_LM_ADD_SONGS"),
                       iRefreshSongs = STRINGS.get("IDSTR_LM_REFRESH_SONGS"),
                       iDeleteSongs = STRINGS.get("IDSTR_LM_DELETE_SONGS"),
                       iStopAnalysis = STRINGS.get("IDSTR_LM_STOP_ANALYSIS"),
                       iStartAnalysis = STRINGS.get("IDSTR_LM_START_ANALYSIS"),
                       iStartSelectedAnalysis = STRINGS.get("IDSTR_LM_START_SELECTED_ANALYSIS"),
                       iListDuplicates = STRINGS.get("IDSTR_LM_LIST_DUPLICATES"),
                       iListUnanalyzable = STRINGS.get("IDSTR_LM_LIST_UNANALYZABLE"),
                       iListCustom = STRINGS.get("IDSTR_LM_LIST_CUSTOM"),
                       iGenerateReport = STRINGS.get("IDSTR_LM_GENERATE_REPORT"),
                       iMorphPlaylist = STRINGS.get("IDSTR_LM_MORPH_PLAYLIST");
   
   /**
    * This is one declaration whose declarators span several menus. The comments inside it sit
    * between comma-separated entries. A new entry needs its own trailing comma, and only the last
    * entry, iDuplicateSongs, ends with the semicolon.
    */
   static final String iSearchArtists = STRINGS.get("IDSTR_SM_SEARCH_ARTISTS"),
                       iSearchAlbums = STRINGS.get("IDSTR_SM_SEARCH_ALBUMS"),
                       iSearchSongs = STRINGS.get("IDSTR_SM_SEARCH_SONGS"),
   // Moods menu
                       iSaveAsMood = STRINGS.get("IDSTR_MM_SAVE_AS_MOOD"),
                       iMoodOverview = STRINGS.get("IDSTR_MM_MOOD_OVERVIEW"),
   // Help menu
                       iWebSite = STRINGS.get("IDSTR_HM_WEB_SITE"),
                       iForums = STRINGS.get("IDSTR_HM_FORUMS"),
                       iContactSupport = STRINGS.get("IDSTR_HM_CONTACT_SUPPORT"),
                       iPurchase = STRINGS.get("IDSTR_HM_PURCHASE"),
                       iCheckForUpdates = STRINGS.get("IDSTR_HM_CHECK_FOR_UPDATES"),
                       iTips = STRINGS.get("IDSTR_HM_TIPS"),
                       iAbout = STRINGS.get("IDSTR_HM_ABOUT"),
   // Filters/playlists panel
                       iFiltersPlaylists = STRINGS.get("IDSTR_FILTERS_PLAYLISTS"),
                       iGenres = STRINGS.get("IDSTR_GENRES"),
                       iContributors = STRINGS.get("IDSTR_CONTRIBUTORS"),
                       iArtists = STRINGS.get("IDSTR_ARTISTS"),
                       iComposers = STRINGS.get("IDSTR_COMPOSERS"),
                       iConductors = STRINGS.get("IDSTR_CONDUCTORS"),
                       iPublishers = STRINGS.get("IDSTR_PUBLISHERS"),
                       iOrchestras = STRINGS.get("IDSTR_ORCHESTRAS"),
                       iLyricists = STRINGS.get("IDSTR_LYRICISTS"),
                       iAlbums = STRINGS.get("IDSTR_ALBUMS"),
                       iDuplicateSongs = STRINGS.get("IDSTR_DUPLICATE_SONGS");

   static final String iScanningDuplicates = STRINGS.get("IDSTR_SCANNING_DUPLICATES"),
                       iNoDuplicates = STRINGS.get("IDSTR_NO_DUPLICATES");

   /**
    * The singular and plural forms come from separate keys. The plural key reads
    * IDSTR_IGNORE_MULTIPLE_DUPLICATE, without an S, and must match the resource entry exactly as
    * written.
    */
   static final String iIgnoreSingleDuplicate = STRINGS.get("IDSTR_IGNORE_SINGLE_DUPLICATE"),
                       iIgnoreMultipleDuplicates = STRINGS.get("IDSTR_IGNORE_MULTIPLE_DUPLICATE");

   /**
    * Field names do not always match their resource keys. For example, iArchiveAnalysis reads
    * IDSTR_STORE_DATA. The key string is what gets looked up, so renaming a field changes nothing
    * at runtime, while editing a key does.
    */
   static final String iLessLikeThis = STRINGS.get("IDSTR_LESS_LIKE_THIS"),
                       iMoreLikeThis = STRINGS.get("IDSTR_MORE_LIKE_THIS"),
                       iReplaceThisSong = STRINGS.get("IDSTR_REPLACE_THIS_SONG"),
                       iReplaceTheseSongs = STRINGS.get("IDSTR_REPLACE_THESE_SONGS"),
                       iReplaceThisArtist = STRINGS.get("IDSTR_REPLACE_THIS_ARTIST"),
                       iReplaceTheseArtists = STRINGS.get("IDSTR_REPLACE_THESE_ARTISTS"),
                       iSongInformation = STRINGS.get("IDSTR_SONG_INFO"),
                       iResetStatus = STRINGS.get("IDSTR_RESET_STATUS"),
                       iHideGenres = STRINGS.get("IDSTR_HIDE_GENRES"),
                       iArchiveAnalysis = STRINGS.get("IDSTR_STORE_DATA"),
                       iEditTags = STRINGS.get("IDSTR_EDIT_TAGS"),
                       iLookupTags = STRINGS.get("IDSTR_LOOKUP_TAGS"),
                       iRateThisSong = STRINGS.get("IDSTR_RATE_SONG"),
                       iRateTheseSongs = STRINGS.get("IDSTR_RATE_SONGS"),
                       iNoRating = STRINGS.get("IDSTR_NO_RATING"),
                       iOpenFileLocation = STRINGS.get("IDSTR_OPEN_FILE_LOCATION"),
                       iRenameReorganize = STRINGS.get("IDSTR_RENAME_REORGANIZE");

   static final String iProperties = STRINGS.get("IDSTR_PROPERTIES");

   // Filter context menu
   static final String iNewFilter = STRINGS.get("IDSTR_NEW_FILTER");
   /**
    * The new, edit and delete filter entries are separate keys, so each menu item can be
    * translated on its own.
    */
   static final String iEditFilter = STRINGS.get("IDSTR_EDIT_FILTER");
   static final String iDeleteFilter = STRINGS.get("IDSTR_DELETE_FILTER");

   // Playlist context menu items
   static final String iNewPlaylist = STRINGS.get("IDSTR_NEW_PLAYLIST");
   /**
    * The save and revert playlist texts are separate keys from the new and delete texts declared
    * next to them.
    */
   static final String iSavePlaylist = STRINGS.get("IDSTR_SAVE_PLAYLIST");
   static final String iRevertPlaylist = STRINGS.get("IDSTR_REVERT_PLAYLIST");
   static final String iDeletePlaylist = STRINGS.get("IDSTR_DELETE_PLAYLIST");
   /**
    * These two labels are for the playlist options on relative paths and extended M3U. They are
    * plain strings here and hold no setting themselves.
    */
   static final String iUseRelativePaths = STRINGS.get("IDSTR_USE_RELATIVE_PATHS");
   static final String iUseExtendedM3U = STRINGS.get("IDSTR_USE_EXTENDED_M3U");

   static final String iSimilarArtists = STRINGS.get("IDSTR_SIMILAR_ARTISTS");
   static final String iSelectAllGenres = STRINGS.get("IDSTR_SELECT_ALL_GENRES");
   static final String iViewSelectedArtists = STRINGS.get("IDSTR_VIEW_SELECTED_ARTISTS");
   static final String iSimilarAlbums = STRINGS.get("IDSTR_SIMILAR_ALBUMS");
   static final String iSelectAllArtists = STRINGS.get("IDSTR_SELECT_ALL_ARTISTS");
   static final String iSelectAllGenresArtists = STRINGS.get("IDSTR_SELECT_ALL_GENRES_ARTISTS");
   static final String iViewSelectedAlbums = STRINGS.get("IDSTR_VIEW_SELECTED_ALBUMS");

   /**
    * The count text uses two separate keys, one for a single song and one for N songs. This lets
    * each language word the singular and plural on its own terms.
    */
   static final String i1Song = STRINGS.get("IDSTR_STATUS_1SONG");
   static final String iNSongs = STRINGS.get("IDSTR_STATUS_NSONGS");
   /**
    * These are the unit labels for hours, minutes, gigabytes and megabytes. They come from the
    * resources rather than being built into the code, so each language can supply its own
    * abbreviations.
    */
   static final String iHr = STRINGS.get("IDSTR_STATUS_HR");
   static final String iMin = STRINGS.get("IDSTR_STATUS_MIN");
   static final String iGB = STRINGS.get("IDSTR_STATUS_GB");
   static final String iMB = STRINGS.get("IDSTR_STATUS_MB");
   static final String iSelectArtistAlbumSong = STRINGS.get("IDSTR_SELECT_ARTISTALBUMSONG");
   static final String iRecommendationFailure = STRINGS.get("IDSTR_RECOMMENDATION_FAILURE");
   
   // Tag Editor
   static final String iSavingChanges = STRINGS.get("IDSTR_TE_SAVING");
   static final String iErrorWriting = STRINGS.get("IDSTR_TE_ERROR_WRITING");

   static final String iDontShow = STRINGS.get("IDSTR_DONT_SHOW");
   static final String iUpdatesNotAvailable = STRINGS.get("IDSTR_UPDATES_NOT_AVAILABLE");

   // Modal messages
   static final String iAnalyzeOvernight1 = STRINGS.get("IDSTR_MSG_ANALYZE_OVERNIGHT1");
   static final String iAskOverwrite = STRINGS.get("IDSTR_ASK_OVERWRITE");
   static final String iAskOverwriteCache = STRINGS.get("IDSTR_ASK_OVERWRITE_CACHE");
   static final String iAskStartProcessing = STRINGS.get("IDSTR_ASK_START_PROCESSING");
   static final String iMsgSaveChanges = STRINGS.get("IDSTR_MSG_SAVE_CHANGES");

   // Statusfield
   static final String iAnalyzed = STRINGS.get("IDSTR_SF_ANALYZED"),
                       iIdentified = STRINGS.get("IDSTR_SF_IDENTIFIED"),
                       iUnanalyzable = STRINGS.get("IDSTR_SF_UNANALYZABLE"),
                       iUnanalyzable2 = STRINGS.get("IDSTR_SF_UNANALYZABLE2"),
                       iToBeAnalyzed = STRINGS.get("IDSTR_SF_TO_BE_ANALYZED"),
                       iIdentifiedOnly = STRINGS.get("IDSTR_SF_IDENTIFIED_ONLY");

   static final String iNewPlaylistName = STRINGS.get("IDSTR_NEW_PLAYLIST_NAME");
   static final String iPlaylist = STRINGS.get("IDSTR_PLAYLIST");
   /**
    * This field is named iPlaylists but reads IDSTR_CHOOSER_PLAYLISTS, which differs from the
    * IDSTR_PLAYLIST key used by iPlaylist just above.
    */
   static final String iPlaylists = STRINGS.get("IDSTR_CHOOSER_PLAYLISTS");
   static final String iRefreshing = STRINGS.get("IDSTR_REFRESHING");
   static final String iScanningForNewSongs = STRINGS.get("IDSTR_SCANNING_FOR_NEW_SONGS");
   static final String iMsgAddLater = STRINGS.get("IDSTR_MSG_ADD_LATER");
   static final String iUnableToVerify = STRINGS.get("IDSTR_MSG_CANNOT_VERIFY");
   static final String iInvalidKey = STRINGS.get("IDSTR_MSG_INVALID_KEY");
   static final String iExpiredKey = STRINGS.get("IDSTR_MSG_EXPIRED_KEY");
   static final String iServerUnreachable = STRINGS.get("IDSTR_MSG_CANNOT_REACH_SERVER");
   static final String iOK = STRINGS.get("IDSTR_OK");
   static final String iCancel = STRINGS.get("IDSTR_CANCEL");
   static final String iYes = STRINGS.get("IDSTR_YES");
   static final String iNo = STRINGS.get("IDSTR_NO");
   static final String iStop = STRINGS.get("IDSTR_STOP");
   static final String iBuy = STRINGS.get("IDSTR_BUY");
   static final String iLibraryIsEmpty = STRINGS.get("IDSTR_LIBRARY_IS_EMPTY");
   static final String iErrorCreatingReport = STRINGS.get("IDSTR_ERROR_CREATING_REPORT");
   static final String iAskViewReport = STRINGS.get("IDSTR_ASK_VIEW_REPORT");
   static final String iChooseMoodName = STRINGS.get("IDSTR_CHOOSE_NAME");
   static final String iMoodName = STRINGS.get("IDSTR_MOOD_NAME");

   // Default labels
   static final String iFieldAlbum = STRINGS.get("IDSTR_FIELD_ALBUM"),
                       iFieldArtist = STRINGS.get("IDSTR_FIELD_ARTIST"),
                       iFieldLength = STRINGS.get("IDSTR_FIELD_LENGTH"),
                       iFieldTitle = STRINGS.get("IDSTR_FIELD_TITLE"),
                       iFieldTrack = STRINGS.get("IDSTR_FIELD_TRACK"),
                       iFieldYear = STRINGS.get("IDSTR_FIELD_YEAR"),
                       iFieldStatus = STRINGS.get("IDSTR_FIELD_STATUS"),
                       iFieldSize = STRINGS.get("IDSTR_FIELD_SIZE"),
                       iFieldGenre = STRINGS.get("IDSTR_FIELD_GENRE"),
                       iFieldFile = STRINGS.get("IDSTR_FIELD_FILE"),
                       iFieldDateAdded = STRINGS.get("IDSTR_FIELD_DATE_ADDED"),
                       iFieldArtistType = STRINGS.get("IDSTR_FIELD_ARTIST_TYPE"),
                       iFieldFilter = STRINGS.get("IDSTR_F_FILTER"),
                       iFieldArtistCount = STRINGS.get("IDSTR_FIELD_ARTIST_COUNT"),
   // Extra table labels
                       iFieldComposer = STRINGS.get("IDSTR_FIELD_COMPOSER"),
                       iFieldConductor = STRINGS.get("IDSTR_FIELD_CONDUCTOR"),
                       iFieldOrchestra = STRINGS.get("IDSTR_FIELD_ORCHESTRA"),
                       iFieldLyricist = STRINGS.get("IDSTR_FIELD_LYRICIST"),
                       iFieldBitrate = STRINGS.get("IDSTR_FIELD_BITRATE"),
                       iFieldRating = STRINGS.get("IDSTR_FIELD_RATING"),
                       iFieldHasImage = STRINGS.get("IDSTR_FIELD_HAS_IMAGE"),
                       iFieldHasLyrics = STRINGS.get("IDSTR_FIELD_HAS_LYRICS"),
                       iFieldHasAnalysis = STRINGS.get("IDSTR_FIELD_HAS_ANALYSIS"),
                       iFieldLastModified = STRINGS.get("IDSTR_FIELD_LAST_MODIFIED"),
                       iFieldHasDuplicate = STRINGS.get("IDSTR_FIELD_HAS_DUPLICATE"),
                       iFieldSongsOnAlbum = STRINGS.get("IDSTR_FIELD_SONGS_ON_ALBUM"),
                       iFieldArtistsOnAlbum = STRINGS.get("IDSTR_FIELD_ARTISTS_ON_ALBUM"),
                       iFieldHasDRM = STRINGS.get("IDSTR_FIELD_HAS_DRM"),
                       iFieldLastPlayed = STRINGS.get("IDSTR_FIELD_LAST_PLAYED"),
                       iFieldPlayCount = STRINGS.get("IDSTR_FIELD_PLAY_COUNT"),
                       iFieldPublisher = STRINGS.get("IDSTR_FIELD_PUBLISHER"),
                       iFieldEnabled = STRINGS.get("IDSTR_FIELD_ENABLED");

   /**
    * This block uses keys with an IDSTR_J_ prefix, unlike the other groups. The prefix is part of
    * the key and has to stay.
    */
   static final String iCustomFilter = STRINGS.get("IDSTR_J_CUSTOM_FILTER");
   static final String iNoMailClient = STRINGS.get("IDSTR_J_NO_MAIL_CLIENT");
   static final String iNoPlayer = STRINGS.get("IDSTR_J_NO_PLAYER");
   static final String iSelectMusic = STRINGS.get("IDSTR_J_SELECT_MUSIC");
   static final String iMusicFiles = STRINGS.get("IDSTR_J_MUSIC_FILES");
   static final String iSaveReport = STRINGS.get("IDSTR_J_SAVE_REPORT");
   static final String iAlbumMix = STRINGS.get("IDSTR_ALBUM_MIX");
   static final String iArtistMix = STRINGS.get("IDSTR_ARTIST_MIX");
   static final String iAskDeleteSongs = STRINGS.get("IDSTR_ASK_DELETE_SONGS");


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

    boolean locked = false;
    /**
     * Whether to start the analysis automatically after a refresh
     */
    private boolean useServer = true;

    int shuffleType = SHUFFLE_SMOOTH;
    /**
     * The one shared search window. It stays null until the first Search menu command creates it,
     * and all three search commands reuse it.
     */
    Search searchAny = null;
    /**
     * StatusBar
     */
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

    int[] colWidth;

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

    /**
     * Table of current songlist
     */
    JTable table;

    /**
     * Header of the table
     */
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

    /**
     * Playlist button
     */
    JButton playlist;
    /**
     * Shuffle button
     */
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
    /**
     * Starts or stops the analysis
     */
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
    boolean showLibrary = true;
    boolean showAlbumsView = true;
    boolean showGenresView = true;
    boolean showImages = true;
    boolean loadFolderImages = true;

    /**
     * Passed to every engine refresh made by this class.
     */
    boolean checkTimestampOnRefresh = true;
    boolean addPlaylistsOnScan = false;
    boolean preserveTimestamp = false;
    boolean autoArchive = false;
    boolean checkForSoftwareUpdates = true;
    long nextSoftwareUpdateCheck = 0;
    boolean showTipsAtStartup = true;
    int currentTip = 0;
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

    long reactivity = 0L;
    String songPublishPattern = "";
    String playlistPublishPattern = "";

    boolean askAddPlaylists = true;
    boolean addPlaylistsToLibrary = true;

    static final String DISK = "Disk";

    Vector slimServers = null;
    static final String SLIM_SERVER = "SlimServer";

    SongFilter addFilter = null;
    SongFilter processFilter = null;
    SongFilter mixFilter = null;

    MouseMotionListener mml = new MouseMotionAdapter() {
        public void mouseDragged(MouseEvent e) {
            move(e, MusicClient.this);
        }
    };

    /**
     * pressX and pressY hold the press point for move(), and -1 marks that no press is in progress. They
     * are static, so all instances share them.
     */
    MouseListener ml = new MouseAdapter() {
        public void mousePressed(MouseEvent e) {
            pressX = e.getX();
            pressY = e.getY();
            validate();
        }
        public void mouseReleased(MouseEvent e) {
            pressX = -1;
            pressY = -1;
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
                    return;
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
    static int pressWidth;
    static int pressHeight;

    static final int D = 6;
    static final int SNAP = 10;

    boolean finishedRefresh = false;
    boolean finishedAddMusic = false;
    boolean finishedGetDuplicates = false;

    SongLoadingProgress progress = null;
    /**
     * Reset each time a progress dialog is shown. Checked by the song-by-song refresh loop to stop
     * early.
     */
    boolean progressInterrupted = false;
    boolean finishedPublishing = false;


	static Locale locale = new Locale(System.getProperty("user.language"));
	static {
		if (locale == null) locale = Locale.getDefault();
	}
	static final DateFormat fmt = DateFormat.getDateInstance(DateFormat.LONG, locale);
	static final DecimalFormatSymbols dfs = new DecimalFormatSymbols(locale);

	static String[] fields = {
		iFieldAlbum,
		iFieldArtist,
		iFieldLength,
		iFieldTitle,
		iFieldTrack,
		iFieldYear,
		iFieldStatus,
		iFieldSize,
		iFieldGenre,
		iFieldFile,
		iFieldDateAdded,
		iFieldArtistType,
		iFieldFilter,
		iFieldArtistCount,
		iFieldComposer,
		iFieldConductor,
		iFieldOrchestra,
		iFieldLyricist,
		iFieldBitrate,
		iFieldRating,
		iFieldHasImage,
		iFieldHasLyrics,
		iFieldHasAnalysis,
		iFieldLastModified,
		iFieldHasDuplicate,
		iFieldSongsOnAlbum,
		iFieldArtistsOnAlbum,
		iFieldHasDRM,
		iFieldLastPlayed,
		iFieldPlayCount,
		iFieldPublisher,
		iFieldEnabled,
	};

	/**
     * Table column order
     */
	static int[] order = { TRACK, TITLE, LENGTH, ARTIST };

	/**
     * The table column that holds the Song object itself. The drop handlers read it from every
     * row.
     */
	static int TitleOffset = 1;

	static String serverInfo = "server.example:10001";

	static boolean noAnalysis = false;

	static boolean inProcess = false;

	static boolean showStatus = true;

	static boolean showTop40 = false;

	static boolean showYears = false;

	static boolean logTiVoStats = false;

	static int listWidth = 180;

	static int listHeight = 180;

	static boolean showLists = true;

	static boolean oldMorph = false;

	static long privateKey = 0;

	static boolean noprivacy = false;

	static boolean autostart = false;

	static boolean autoexit = false;

	static boolean preferAnalysis = false;

	static boolean noPopups = false;

	static boolean philips = false;

	static String[] imgFormats = null;

	static {
		imgFormats = ImageIO.getWriterFormatNames();
		if (imgFormats != null) {
			Vector v = new Vector();
			for (int i = 0; i < imgFormats.length; i++) {
				if (!v.contains(imgFormats[i].toLowerCase()))
					v.add(imgFormats[i].toLowerCase());
			}
			imgFormats = new String[v.size()];
			for (int i = 0; i < v.size(); i++) {
				imgFormats[i] = (String)v.elementAt(i);
			}
		}
	}

	static double atMultiplier = 1.0;

	static double fpMultiplier = 1.0;

	static String extm3u_pattern = null;

	static String artistRoot = null;

	static boolean forceSlimServer = false;

	static boolean skipSlimServer = false;

	static boolean logLocks = false;

	static int ssPort = 0;

	static String initialPlaylist = null;

	static boolean showFrame = true;
    
	private static MusicClient app = null;

	public static MusicClient getMusicClient() {
		return app;
	}

	static boolean movingDivider = false;
	
	static int pressX = -1;
	static int pressY = -1;

	static Insets scrInsets = null;

	static {
		// use the insets of the first screen that has a configuration
		GraphicsDevice[] gd = GraphicsEnvironment.
			getLocalGraphicsEnvironment().getScreenDevices();
		// Takes the insets of the first device that has any configuration; scrInsets stays null if
		// none has one.
		for (int i = 0; i < gd.length; i++) {
			GraphicsConfiguration[] gc = gd[i].getConfigurations();
			if (gc.length > 0) {
				scrInsets = Toolkit.getDefaultToolkit().getScreenInsets(gc[0]);
				break;
			}
		}
	}

	static String player = "xmms";
	static String fileManager = "mozilla";
	static String browser = "mozilla";
	static String mailClient = "mozilla";

	MusicClient(File config, File library) { 
		super("MusicIP Mixer"); 

		setIconImage(getImage("skin/logo.gif"));

		genres = new DefaultListModel();
		artists = new DefaultListModel();
		albums = new DefaultListModel();

		NativeRegistry.dll.setName("MusicMagic");
		NativeEngine.dll.setName("MusicMagic");

		root = System.getProperty("install.root");
		if (isWindows()) {
			home = root;
		} else {
			String userHome = System.getProperty("user.home");
			home = userHome + "/.MusicMagic";
			File f = new File(home);
			if (!f.exists()) {
				// fall back to the install root if it can't be created
				if (!f.mkdirs())
					home = root;
			}
		}

		devicesFolder = home + "/devices";

		logFile = home + "/log.txt";

		register_key = new File(home, "register.key"); 

		this.config = config;
		if (this.config == null) {
			String name = System.getProperty("user.name");
			// A missing or blank user name falls back to "default", giving default.m3usr.
			if (name == null || name.trim().length() == 0)
				name = "default";

			// if "preferences.dir" is set, we put it in there, otherwise put
			// it in home
			String dir = System.getProperty("preferences.dir");
			if (dir == null)
				dir = home;

			this.config = new File(dir, name + ".m3usr");
		}

		// read registration key
		if (register_key.exists()) {
			// A key that cannot be read is logged and skipped; userKey stays null, so no key
			// option is sent and no key check thread starts.
			try {
				DataInputStream is = 
					new DataInputStream(new FileInputStream(register_key));
				readKey(is);
				is.close();
			} catch (Throwable ex) {
				App.logException(ex);
			}
		}

		// read user preferences
		if (this.config.exists()) {
			// Preferences are read before the engine is built, so any values they load are in
			// place when the options below are passed. Read failures are logged and startup goes
			// on with the current values.
			try (DataInputStream is =
					new DataInputStream(new FileInputStream(this.config))) {
				readExternal(is);
				is.close();
			} catch (Throwable ex) {
				App.logException(ex);
			}
		}

		if (library == null) {
			library = new File(home, "default.m3lib");
		}

		// hook up the Engine -- it may throw
		
		try {
			// On Windows the id3lib library is loaded before the engine is created, so it is
			// already present when the engine loads.
			if (isWindows()) {
				// make sure id3lib is loaded before the engine library
				new NativeDLL("id3lib").isLoaded();
			}

			userEngine = new NativeEngine(this, library, active, philips);
			if (App.loggingExceptions) {
				NativeEngine.setOption("debug", "true");
			}
			
			NativeEngine.setOption("root", root);
			NativeEngine.setOption("home", home);
			NativeEngine.setOption("devicesFolder", devicesFolder);
			NativeEngine.setOption("serverInfo", serverInfo);

			if (noAnalysis) {
				NativeEngine.setOption("analyze", "false");
			}

			if (userKey != null) {
				NativeEngine.setOption("key", userKey);
			}

			NativeEngine.setOption("logTiVoStats", logTiVoStats ? "true" : "false");
			NativeEngine.setOption("inProcess", inProcess ? "true" : "false");
			NativeEngine.setOption("server", useServer ? "true" : "false");
			NativeEngine.setOption("active", active ? "true" : "false");
			NativeEngine.setOption("expiration", Long.toString(expiration));
			NativeEngine.setOption("reconnect", Long.toString(reconnect));
			NativeEngine.setOption("logFile", logFile);

			// The private key is sent only when privacy is left on; noprivacy suppresses the
			// option entirely.
			if (!noprivacy) {
				NativeEngine.setOption("privateKey", String.valueOf(privateKey));
			}

			NativeEngine.setOption("preferAnalysis", preferAnalysis ? "true" : "false");
			NativeEngine.setOption("noPopups", noPopups ? "true" : "false");

			if (extm3u_pattern != null) {
				NativeEngine.setOption("extm3u_pattern", extm3u_pattern);
			}

			// Multipliers at or below 1.0 are not sent at all; for example 0.5 leaves the engine
			// at whatever it uses without the option.
			if (atMultiplier > 1.0) {
				NativeEngine.setOption("atMultiplier", Double.toString(atMultiplier));
			}
			if (fpMultiplier > 1.0) {
				NativeEngine.setOption("fpMultiplier", Double.toString(fpMultiplier));
			}

			NativeEngine.setReactivity(reactivity);

			NativeEngine.setOption("logLocks", logLocks ? "true" : "false");

			// A port of zero or less means no slimServerPort option is set.
			if (ssPort > 0) {
				NativeEngine.setOption("slimServerPort", Integer.toString(ssPort));
			}

			NativeEngine.setOption("autoburn_mode", autoArchive ? "true" : "false");

			// applyPreferences runs only when a preferences file already exists, so a first run
			// starts with the engine's own settings.
			if (this.config.exists())
				applyPreferences();
		} catch (NativeCodeException ex) {
            // The marker file is written on this failure path too, so it exists whether startup
            // finishes or the process exits here with status 1.
            started();
			String msg = "Cannot load library: " + Util.getMessage(ex);
			showMessage(msg);
			System.err.println(msg);
			System.exit(1);
		}

		setViewEngine(userEngine);

		thunks = NativeEngine.getThunks();
		
		servers = userEngine.getServers();
		// An empty list stands in for a null result, so later code can use servers without a null
		// check.
		if (servers == null) {
			servers = new Vector();
		}

		setScanVBR(scanVBR);
		setID3V24(allowID3V24);
		enableTiVo(enableTiVo);
		enableAPI(enableAPI);

		// The monitor runs on its own thread so the constructor does not wait on it.
		new Thread() {
			public void run() {
				userEngine.startMonitor();
			}
		}.start();

		if (userKey != null) {
			new Thread() {
				public void run() {
					NativeEngine.checkKey(userKey);
				}
			}.start();
		}

		// If any one of the three filters is missing, all three are rebuilt, replacing any that
		// were already set.
		if (addFilter == null || processFilter == null || mixFilter == null) {
			// create an empty "exclude from add" filter
			addFilter = new SongFilter(ExclusionsPanel.iAddExclusions, 0, 
					new int[0], new int[0], new String[0], new String[0], false, 0);

			// create "exclude from analysis" filter
			int n = 6;
			// Six parallel rule arrays; index i of fname, fOp, farg1 and farg2 together form one
			// rule, so all four must keep the same length n.
			int[] fname = new int[n]; String[] farg1 = new String[n]; int[] fOp = new int[n]; String[] farg2 = new String[n];
			fname[0] = GENRE; fOp[0] = 0; farg1[0] = "Spoken"; farg2[0] = "";
			fname[1] = GENRE; fOp[1] = 0; farg1[1] = "Podcast"; farg2[1] = "";
			fname[2] = GENRE; fOp[2] = 0; farg1[2] = "Book"; farg2[2] = "";
			fname[3] = LENGTH; fOp[3] = 3; farg1[3] = "10"; farg2[3] = "";
			fname[4] = LENGTH; fOp[4] = 2; farg1[4] = "600"; farg2[4] = "";
			fname[5] = ENABLED; fOp[5] = 1; farg1[5] = ""; farg2[5] = "";
			processFilter = new SongFilter(ExclusionsPanel.iAnalyzeExclusions, 
					n, fname, fOp, farg1, farg2, false, 0);

			// create negated "exclude from mixes" filter
			n = 1;
			 fname = new int[n]; farg1 = new String[n]; fOp = new int[n]; farg2 = new String[n];
			fname[0] = ENABLED; fOp[0] = 1; farg1[0] = ""; farg2[0] = "";
			mixFilter = new SongFilter(ExclusionsPanel.iMixExclusions, n, fname, fOp, farg1, farg2, false, 0);
			// This single rule is inverted, so the mix filter's match is the opposite of the
			// rule's.
			mixFilter.negate = true;
		}
	
		// Slot order matters: 0 takes the add filter, 1 the analysis filter and 2 the mix filter.
		NativeEngine.setExclusion(SongFilter.ADD_FILTER, addFilter);
		NativeEngine.setExclusion(SongFilter.PROCESS_FILTER, processFilter);
		NativeEngine.setExclusion(SongFilter.MIX_FILTER, mixFilter);

		genrePanel = genreList();
		genrePanel.setOpaque(false);

		artistPanel = artistList();
		artistPanel.setOpaque(false);

		albumPanel = albumList();
		albumPanel.setOpaque(false);

		GridBagLayout gb = new GridBagLayout();
		songsPanel = new JPanel(gb);
		if (!showFrame())
		{
			songsPanel.addMouseMotionListener(mml);
			songsPanel.addMouseListener(ml);
		}
		songsPanel.setOpaque(false);

		buttonsPanel = buttons();

		JPanel p = songsTable();

		GridBagConstraints gc = new GridBagConstraints();
		gc.insets = new Insets(2,2,2,2);
		gc.weightx = 1;
		gc.weighty = 0;
		gc.gridheight = 1;
		gc.gridx = 0;
		gc.gridy = 0;
		gc.gridwidth = 1;
		gc.weightx = 0;
		gc.fill = GridBagConstraints.NONE;
		gc.anchor = GridBagConstraints.WEST;
		gc.fill = GridBagConstraints.BOTH;	
		gc.gridx = 0;
		gc.weighty = 0;
		gc.gridwidth = 2;
		gc.gridheight = 1;
		gc.insets = new Insets(0,0,0,0);
		// Several constraint fields are assigned more than once above; only the last value counts.
		// The buttons row ends with gridwidth 2, fill BOTH and no weight, so it keeps its
		// preferred height.
		gb.setConstraints(buttonsPanel, gc);

		songsPanel.add(buttonsPanel);

		gc.gridy++;
		// The songs table gets all the spare weight, so it takes whatever room the buttons row
		// leaves.
		gc.weighty = 1;
		gc.weightx = 1;
		gc.insets = new Insets(0,0,0,0);
		gb.setConstraints(p, gc);

		songsPanel.add(p);

		mainPanel = new JPanel(new BorderLayout());

		libraryPanel = libraryPanel();
		libraryPanel.setOpaque(false);
		if (showLibrary)
			mainPanel.add("West", libraryPanel);

		// The artist panel is always shown, so the column count is 1 plus one each for genres and
		// albums; with both on it is 3.
		int tripanels = 1;
		if (showGenresView)
			tripanels++;
		if (showAlbumsView)
			tripanels++;

		triPanel = new JPanel(new GridLayout(1, tripanels));
		triPanel.setOpaque(false);
		if (showGenresView)
			triPanel.add(genrePanel);
		triPanel.add(artistPanel);
		if (showAlbumsView)
			triPanel.add(albumPanel);

		split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, triPanel, songsPanel);
		split.setBorder(new EmptyBorder(0, 0, 0, 0));
		split.setOpaque(false);
		mainPanel.add("Center", split);

		if (showStatus) {
			statusBar = new StatusBar(this);
			statusBar.update();
			statusBar.setOpaque(false);
			mainPanel.add("South", statusBar);
		}

		if (useCoords) {
			mainPanel.setPreferredSize(new Dimension(width, height));
		}

		getContentPane().add(mainPanel);

		// The close box only asks saveAndClose: a cancelled close leaves the window showing.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				// saveAndClose runs only while the window is visible, so a close event on a hidden
				// frame does nothing.
				if (isVisible()) {
					saveAndClose(false);
				}
			}
		});	

		mainPanel.setBorder(new PlatinumBorder(PlatinumBorder.MAIN_WINDOW));

		createFrameBorder();

		setButtons();

		split.setDividerSize(0);

		new DropTarget(MusicClient.this, dropTargetAdapter);
		new DropTarget(genreList, dropTargetAdapter);
		new DropTarget(artistList, dropTargetAdapter);
		new DropTarget(albumList, dropTargetAdapter);
		new DropTarget(libraryTree, dropTargetAdapter);
		new DropTarget(table, dropTargetAdapter);

		if (showFrame())
			addComponentListener(new ComponentAdapter() {
				public void componentResized(ComponentEvent ev) {
					// The new size is raised to the minimum in each direction, and the divider
					// goes back to a third of the height on every resize, replacing any position
					// set before.
					Component comp = (Component) ev.getSource();
					Dimension dim = comp.getSize();
					Dimension min = getMinimumSize();
					dim.width = Math.max(dim.width, min.width);
					dim.height = Math.max(dim.height, min.height);

					// Maintain top pane at 33% when resizing
					split.setDividerLocation(0.333);

					comp.setSize(dim);
				}
			});

		pack();

		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension m = getMinimumSize(this);
		boolean defaulted = false;

		// A positive width below the minimum is raised to it; zero means use half the screen, at
		// least the minimum; a negative width is left as it is.
		if (width > 0) {
			if (width < m.width) {
				width = m.width;
				defaulted = true;
			}
		}
		else if (width == 0) {
			width = Math.max(m.width, d.width/2);
			defaulted = true;
		}

		if (height > 0) {
			if (height < m.height) {
				height = m.height;
				defaulted = true;
			}
		}
		else if (height == 0) {
			height = Math.max(m.height, d.height/2);
			defaulted = true;	
		}

		// setSize runs only when the defaulted flag is set, also by a width or height raised to
		// the minimum.
		if (defaulted)
			setSize(new Dimension(width, height));

		if (useCoords) {
			Dimension dim = getSize();
			
			// A negative coordinate means center on that axis; a 960 wide window on a 1920 wide
			// screen goes to x = 480.
			x = (x < 0) ? (d.width - dim.width)/2 : x;
			y = (y < 0) ? (d.height - dim.height)/2 : y;

			setLocation(x, y);
		}
		else {
			Dimension scr = Toolkit.getDefaultToolkit().getScreenSize();
			setLocation((scr.width - getWidth())/2, (scr.height - getHeight())/2);
		}

		// The saved divider position is used only with saved coordinates and when it is nonzero;
		// otherwise the top pane gets a third.
		if (!useCoords || div == 0)
			split.setDividerLocation(0.333);
		else
			split.setDividerLocation(div);

		started();
		setVisible(true);
	} 

    static void started() {
        // leave a marker file in the temp directory once startup is done
        try {
            // A temporary file is created only to find the temp directory, then deleted; the
            // marker is a single newline and is removed when the JVM exits normally. Write errors
            // are ignored.
            File f = File.createTempFile("tmp", null);
            File marker = new File(f.getParent(), "__initmm__");
            marker.deleteOnExit();
            f.delete();
            FileOutputStream fos = new FileOutputStream(marker);
            fos.write('\n');
            fos.close();
        } catch (IOException iox) {}
    }


	JPanel buttons() {
		play = PlatinumButton.PLAY;
		play.setToolTipText(iTTPlay);
		play.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					play(false);
				}
			}			
		);
		play.addMouseListener(
			new MouseAdapter() {	
				public void mousePressed(MouseEvent me) {
				}
				public void mouseReleased(MouseEvent me) {
				}
			}
		);
		shuffle = PlatinumButton.SHUFFLE;
		shuffle.setToolTipText(iTTShuffle);
		shuffle.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					shuffle(shuffleType);					
				}
			}
		);
		shuffle.addMouseListener(
			new MouseAdapter() {
				public void mousePressed(MouseEvent me) {
					// The popup trigger is checked on both press and release because platforms
					// differ in which event carries it.
					if (me.isPopupTrigger()) popup(me);
				}
				public void mouseReleased(MouseEvent me) {
					if (me.isPopupTrigger()) popup(me);
				}
				void popup(MouseEvent me) {					
					JPopupMenu s = new JPopupMenu();
					JMenuItem random = createMenuItem(iRandomShuffle);
					random.addActionListener(
						new ActionListener() {
							public void actionPerformed(ActionEvent ae) {
								shuffle(SHUFFLE_RANDOM);	
							}
						}
					);
					// Each popup item takes its enabled state from the shuffle button. Choosing
					// one runs that shuffle once and leaves shuffleType unchanged.
					random.setEnabled(shuffle.isEnabled());					
					s.add(random);
					JMenuItem smooth = createMenuItem(iSmoothShuffle);
					smooth.addActionListener(
						new ActionListener() {
							public void actionPerformed(ActionEvent ae) {
								shuffle(SHUFFLE_SMOOTH);	
							}
						}
					);
					smooth.setEnabled(shuffle.isEnabled());					
					s.add(smooth);
					JMenuItem sawtooth = createMenuItem(iSawtoothShuffle);
					sawtooth.addActionListener(
						new ActionListener() {
							public void actionPerformed(ActionEvent ae) {
								shuffle(SHUFFLE_SAWTOOTH);	
							}
						}
					);
					sawtooth.setEnabled(shuffle.isEnabled());					
					s.add(sawtooth);
					JMenuItem jagged = createMenuItem(iJaggedShuffle);
					jagged.addActionListener(
						new ActionListener() {
							public void actionPerformed(ActionEvent ae) {
								shuffle(SHUFFLE_JAGGED);	
							}
						}
					);
					jagged.setEnabled(shuffle.isEnabled());					
					s.add(jagged);
					// The four shuffle items are grouped as one exclusive choice.
					ButtonGroup bg = new ButtonGroup();
					bg.add(random); bg.add(sawtooth); bg.add(smooth); bg.add(jagged);
					PopupUtil.show(s, shuffle, me.getX(), me.getY());
				}
			}
		);
		playlist = PlatinumButton.PLAYLIST;
		playlist.setToolTipText(iTTNewMix);
		playlist.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					// When a user playlist is selected in the library, the selection moves to the
					// engine's current filter before the new mix is made.
					if (getLibrarySelection() instanceof UserPlaylist)
						setLibrarySelection(viewEngine.getFilter());
					playlist();
				}
			}			
		);
		playlist.addMouseListener(
			new MouseAdapter() {	
				public void mousePressed(MouseEvent me) {
					if (me.isPopupTrigger()) popup(me);
				}
				public void mouseReleased(MouseEvent me) {
					if (me.isPopupTrigger()) popup(me);
				}
				void popup(MouseEvent me) {
					Vector filters = viewEngine.getFilters();
					// There is no popup when no filters exist or the button is disabled.
					if (filters.size() == 0) return;
					if (!playlist.isEnabled()) return;
					final SongFilter current = viewEngine.getFilter();					
					JPopupMenu s = new JPopupMenu();
					// The Library entry is offered only while some filter is active.
					if (current != null) {
						JMenuItem library = createMenuItem(LibraryFilter.iLibrary);
						library.addActionListener(
							new ActionListener() {
								public void actionPerformed(ActionEvent ae) {	
									if (getLibrarySelection() instanceof UserPlaylist)
										setLibrarySelection(current);
									// A null filter here stands for the whole library. The finally
									// block puts back the filter that was active before, even if
									// playlist(true) throws, so the popup only changes the source
									// for this one mix.
									viewEngine.setFilter(null);				
									try { playlist(true); }
									finally { viewEngine.setFilter(current); }
								}
							}
						);					
						s.add(library);
					}
					for (final SongFilter filter: (Vector<SongFilter>) filters) {
						// The active filter is left out of the list, because a plain click on the
						// button already mixes from it.
						if (filter.equals(current)) continue;
						JMenuItem item = createMenuItem(filter.getName());		
						item.addActionListener(
							new ActionListener() {
								public void actionPerformed(ActionEvent ae) {
									if (getLibrarySelection() instanceof UserPlaylist)
										setLibrarySelection(current);
									viewEngine.setFilter(filter);
									try { playlist(true); }
									finally { viewEngine.setFilter(current); }
								}
							}
						);					
						s.add(item);
					}
					PopupUtil.show(s, playlist, me.getX(), me.getY());
				}
			}
		);
		JPanel p = new JPanel(new BorderLayout());
		p.setOpaque(false);
		buttons = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		buttons.setOpaque(false);
		buttons.add(play);
		buttons.add(playlist);		
		buttons.add(shuffle);
		p.add(BorderLayout.WEST, buttons);
		p.add(BorderLayout.CENTER, titlePanel());	
		return p;
	}
	
	/**
	 * Searches this window first, then its owned windows depth first. This lets the Edit menu act
	 * on a field in an owned dialog. Returns null when nothing has focus.
	 */
	static Component getFocusOwner(Window w) {
		Component c = w.getFocusOwner();
		if (c != null) return c;
        final Window children[] = w.getOwnedWindows();
		for (int i=0; i<children.length; i++) {
			c = getFocusOwner(children[i]);
			if (c != null) return c;
		}
		return c;
	}
    
    /**
     * Returns null when there is no clipboard, no contents, no string flavor, or any failure while
     * reading.
     */
    static String getClipboardString() {
    	Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    	if (clipboard == null) return null;
    	Transferable t = clipboard.getContents(null);
    	if (t == null) return null;
    	try {
			Object o = t.getTransferData(DataFlavor.stringFlavor);
			if (!(o instanceof String)) return null;
			return o.toString();    		
    	} catch (Exception ex) {
    		return null;
    	}
    }
	
	JMenu editMenu() {
		JMenu m = createMenu("Edit", true);
		final JMenuItem cut = createMenuItem("Cut");
		// META_MASK binds these shortcuts to the Meta key, which is Command on a Mac.
		cut.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.META_MASK));
		cut.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					Component c = getFocusOwner(MusicClient.this);					
					if (!(c instanceof JTextComponent)) return;
					JTextComponent tc = (JTextComponent)c;
					Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
					if (clipboard == null) return;
					int selectionStart = tc.getSelectionStart();
					int selectionEnd = tc.getSelectionEnd();
					String text = tc.getText();
					// The selection must lie inside the text before the substrings are taken, or
					// cut does nothing. For example, "abcd" with a selection from 1 to 3 leaves
					// "ad" and puts "bc" on the clipboard.
					if (selectionStart < 0 || selectionEnd < 0
							|| selectionEnd < selectionStart
							|| selectionStart >= text.length()
							|| selectionEnd > text.length()) {
						return;
					}
					// The selection is read before setText, because replacing the text clears it.
					final String selectedText = tc.getSelectedText();
					tc.setText(text.substring(0, selectionStart)+text.substring(selectionEnd));
					clipboard.setContents(
						new Transferable() {
							public DataFlavor[] getTransferDataFlavors() {
								return new DataFlavor[] {DataFlavor.stringFlavor};
							}
							public boolean isDataFlavorSupported(DataFlavor dataFlavor) {
								return DataFlavor.stringFlavor.equals(dataFlavor);
							}
							public Object getTransferData(DataFlavor dataFlavor) throws UnsupportedFlavorException,IOException {
								if (DataFlavor.stringFlavor.equals(dataFlavor)) return selectedText;
								return null;
							}
						},
						null
					);
				}
			}
		);
		m.add(cut);
		final JMenuItem copy = createMenuItem("Copy");
		copy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.META_MASK));
		copy.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					Component c = getFocusOwner(MusicClient.this);					
					if (!(c instanceof JTextComponent)) return;
					JTextComponent tc = (JTextComponent)c;
					Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
					if (clipboard == null) return;
					final String selectedText = tc.getSelectedText();
					clipboard.setContents(
						new Transferable() {
							public DataFlavor[] getTransferDataFlavors() {
								return new DataFlavor[] {DataFlavor.stringFlavor};
							}
							public boolean isDataFlavorSupported(DataFlavor dataFlavor) {
								return DataFlavor.stringFlavor.equals(dataFlavor);
							}
							public Object getTransferData(DataFlavor dataFlavor) throws UnsupportedFlavorException,IOException {
								if (DataFlavor.stringFlavor.equals(dataFlavor)) return selectedText;
								return null;
							}
						},
						null
					);
				}
			}
		);
		m.add(copy);
		final JMenuItem paste = createMenuItem("Paste");
		paste.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.META_MASK));
		paste.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					Component c = getFocusOwner(MusicClient.this);					
					if (!(c instanceof JTextComponent)) return;
					JTextComponent tc = (JTextComponent)c;
					String paste = getClipboardString();
					if (paste == null) return;
					int selectionStart = tc.getSelectionStart();
					int selectionEnd = tc.getSelectionEnd();
					String text = tc.getText();
					// When the selection fails the same check, the paste goes in at the caret
					// instead. For example, "ab" with the caret at 2 becomes "ab" followed by the
					// pasted text.
					if (selectionStart < 0 || selectionEnd < 0
							|| selectionEnd < selectionStart
							|| selectionStart >= text.length()
							|| selectionEnd > text.length()) {
						int caretPosition = tc.getCaretPosition();
						tc.setText(text.substring(0, caretPosition)+paste+text.substring(caretPosition));
					} else {
						tc.setText(text.substring(0, selectionStart)+paste+text.substring(selectionEnd));
					}
				}
			}
		);
		m.add(paste);
		m.addSeparator();
		final JMenuItem selectAll = createMenuItem("Select All");
		selectAll.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.META_MASK));
		selectAll.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					Component c = getFocusOwner(MusicClient.this);					
					if (c instanceof JTextComponent) {
						JTextComponent tc = (JTextComponent)c;
						tc.setSelectionStart(0);
						tc.setSelectionEnd(tc.getText().length());
					} else if (c instanceof JTable) {
						JTable t = (JTable)c;
						// This needs at least one row. menuSelected disables Select All for an
						// empty table.
						t.addRowSelectionInterval(0, t.getRowCount()-1);
					} else if (c instanceof JList) {
						JList l = (JList)c;
						// the first row of the library lists is not selected
						l.addSelectionInterval(
							l==genreList || l==artistList || l==albumList  ? 1 : 0, 
							l.getModel().getSize()-1
						);
					}
				}
			}
		);
		m.add(selectAll);
		m.addMenuListener(
			new MenuListener() {
				// Item states are worked out again each time the menu opens, from the current
				// focus owner and clipboard.
				public void menuSelected(MenuEvent me) {
					Component c = getFocusOwner(MusicClient.this);					
					String clipboardString = getClipboardString();
					String selectedText = null;
					boolean editable = false;
					boolean enabled = false;
					if (c instanceof JTextComponent) {
						selectedText = ((JTextComponent)c).getSelectedText();
						editable = ((JTextComponent)c).isEditable();
						enabled  = ((JTextComponent)c).isEnabled() 
							&& ((JTextComponent)c).getText().length()>0;
					} else if (c instanceof JList) {
						JList l = (JList)c;
						// In a library list, Select All is disabled while row 0 is selected.
						// Otherwise it is enabled for any non-empty list.
						enabled = (l==genreList || l==artistList || l==albumList) 
							&& l.getSelectedIndex()==0 
						? false 
						: l.getModel().getSize()>0;					
					} else if (c instanceof JTable) {
						JTable t = (JTable)c;
						enabled = t.getRowCount()>0;					
					}
					// Cut needs an editable field with a non-empty selection. Copy needs only the
					// selection, and Paste needs an editable field and a clipboard string.
					cut.setEnabled(editable && selectedText!=null && selectedText.length()>0);
					copy.setEnabled(selectedText!=null && selectedText.length()>0);
					paste.setEnabled(editable && clipboardString!=null);
					selectAll.setEnabled(enabled);
				}
				public void menuDeselected(MenuEvent me) {					
				}
				public void menuCanceled(MenuEvent me) {
				}				
			}
		);
		return m;
	}


    // menubar

    JMenuBar menubar() {

		menubar = new JMenuBar();
		menubar.setOpaque(true);

        // In framed mode the bar uses a left-aligned flow with 5 px horizontal gaps and a platinum
        // border. Otherwise it has no border at all.
        if (showFrame()) {
            menubar.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
            menubar.setBorder(new PlatinumBorder(PlatinumBorder.TOP_PANEL));
        }
        else menubar.setBorder(null);

		file = createMenu(iFile, true);

		JMenuItem newPlaylist = createMenuItem(iNewFMPlaylist);
		newPlaylist.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { newPlaylist(getThunk()); }
		} );
		file.add(newPlaylist);

		openPlaylist = createMenuItem(iOpenPlaylist);
		openPlaylist.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { open(); }
		});
		file.add(openPlaylist);
		saveAsPlaylist = createMenuItem(iSaveAsPlaylist);
		saveAsPlaylist.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The handler uses the file returned by save(true) to register the playlist in the
				// library.
				final File file = save(true);
				// Nothing was saved (cancelled or failed): there is no playlist to add.
				if (file == null) return;
				if (askAddPlaylists) {
					// The first answer decides whether this playlist is added. The second, the
					// "don't ask again" box, stops the question from being asked next time.
					final boolean[] answers = confirmAsk(iAskAddPlaylist, iDontShow, !askAddPlaylists);
					addPlaylistsToLibrary = answers[0];
					askAddPlaylists = !answers[1];
				}
				if (addPlaylistsToLibrary) {
					final UserPlaylist playlist = userEngine.addPlaylist(file.getAbsolutePath());
					if (playlist != null) {
						updateLibrary();
						setLibrarySelection(playlist);
					}

				}
			}
		});
		file.add(saveAsPlaylist);
		file.addSeparator();
		JMenuItem saveCache = createMenuItem(iSaveCache);
		saveCache.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Saving the cache runs on its own thread so the event thread is not blocked while
				// it writes.
				new Thread() { public void run() { saveCache(); } } .start();
			}
		} );
		file.add(saveCache);

		JMenuItem enterKey = createMenuItem(iEnterKey);
		enterKey.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { new RegistrationDialog(MusicClient.this); }
		} );
		file.add(enterKey);

		JMenu fmdevices = createMenu(iFMDevices, false);
		JMenuItem scanDevices = createMenuItem(iFMScanDevices);
		scanDevices.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { loadDevices(); }
		} );
		fmdevices.add(scanDevices);
		JMenuItem addDevice = createMenuItem(iFMAddDevice);
		addDevice.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				final JFileChooser chooser = new JFileChooser();
				chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				if (chooser.showOpenDialog(MusicClient.this) == JFileChooser.APPROVE_OPTION) {
					final String newRoot = chooser.getSelectedFile().getAbsolutePath();

					// make sure there is no overlap with an existing disk device's root
					for (Enumeration e1 = thunks.elements(); e1.hasMoreElements();) {
						final DeviceThunk thunk = (DeviceThunk)e1.nextElement();
						if (thunk.isActive() == true) {
							if (thunk.getDeviceManagerID() == DeviceThunk.DM_DISK) {
								final String root = thunk.getRoot();
								if (root.startsWith(newRoot) || newRoot.startsWith(root)) return;
							}
						}
					}

					// The library is refreshed only after the new disk thunk has been created.
					NativeEngine.createDiskThunk(newRoot, DISK, false);
					updateLibrary();
				}
			}
		} );
		fmdevices.add(addDevice);
		file.add(fmdevices);
		file.addSeparator();
		JMenuItem customize = createMenuItem(iCustomizeOptions);
		customize.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_COMMA, InputEvent.CTRL_MASK));
		customize.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {new ConfigDialog(MusicClient.this); }
		} );
		file.add(customize);
		file.addSeparator();
		JMenuItem quit = createMenuItem(iExit);
		quit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// closing() runs off the event thread. The process exits only when closing()
				// returns true.
				new Thread() {
					public void run() {
						if (closing()) {
							System.exit(0);
						}
					}
				}.start();
			}
		} );
		file.add(quit);
		menubar.add(file);

		view = createMenu(iView, true);
		JMenuItem showLibraryItem = createCheckBoxMenuItem(iShowLibrary, showLibrary);
		showLibraryItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				triPanel.invalidate();
				mainPanel.invalidate();
				// The flag is flipped after both panels are invalidated. From here on it holds the
				// new state.
				showLibrary = !showLibrary;
				if (showLibrary == false) {
					showLists(true);
					mainPanel.remove(libraryPanel);
				}
				else {
					libraryPanel.invalidate();
					mainPanel.add("West", libraryPanel);
				}
				// The images item is usable only while the library panel is shown. Its setup below sets
				// the same initial state.
				showImagesItem.setEnabled(showLibrary);

				// widen or narrow the frame to make room for the library panel
				final Rectangle r = getBounds();
				int newwidth;
				if (showLibrary) {
					// Showing the library adds a third of the inner width and moves the left edge
					// by the same amount, so the right edge stays put. Example: with an inner
					// width of 600 the frame grows by 200 to an inner width of 800.
					newwidth = (r.width - 2 * Skin.getSkin().borderWidth) / 3;
					r.width += newwidth;										// change total width
					r.x -= newwidth;											// adjust left edge
					setBounds(r);
				}
				else {															// same procedure
					// Hiding removes a quarter of the inner width, which undoes the growth above.
					// Example: an inner width of 800 shrinks by 200 back to 600. The two divisors
					// must be changed together.
					newwidth = (r.width - 2 * Skin.getSkin().borderWidth) / 4;
					r.width -= newwidth;
					r.x += newwidth;
					setBounds(r);
				}
				validate();
				if (showLibrary) {
					libraryPanel.revalidate();
					libraryPanel.repaint();
				}
			}
		} );
		view.add(showLibraryItem);
		JMenuItem showGenresItem = createCheckBoxMenuItem(iShowGenres, showGenresView);
		showGenresItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showGenresView = !showGenresView;
				if (!showGenresView) {
					// Hiding the genre column resets its list to the first entry.
					genreList.setSelectedIndex(0);
				}
				// The artist column is always present, so the count starts at 1. Columns are added
				// in the order genres, artists, albums. The albums handler below repeats this
				// layout code and must be kept in step with it.
				int panelCount = 1;
				if (showGenresView) panelCount++;
				if (showAlbumsView) panelCount++;
				triPanel.invalidate();
				triPanel.removeAll();
				triPanel.setLayout(new GridLayout(1, panelCount));
				if (showGenresView) triPanel.add(genrePanel);
				triPanel.add(artistPanel);
				if (showAlbumsView) triPanel.add(albumPanel);
				triPanel.revalidate();
				triPanel.repaint();
				if (searchAny != null && searchAny.isVisible())
					searchAny.close();
			}
		} );
		view.add(showGenresItem);
		JMenuItem showAlbumsItem = createCheckBoxMenuItem(iShowAlbums, showAlbumsView);
		showAlbumsItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showAlbumsView = !showAlbumsView;
				if (!showAlbumsView)
					albumList.clearSelection();
				int panelCount = 1;
				if (showGenresView) panelCount++;
				if (showAlbumsView) panelCount++;
				triPanel.invalidate();
				triPanel.removeAll();
				triPanel.setLayout(new GridLayout(1, panelCount));
				if (showGenresView) triPanel.add(genrePanel);
				triPanel.add(artistPanel);
				if (showAlbumsView) triPanel.add(albumPanel);
				triPanel.revalidate();
				triPanel.repaint();
				// Album search is offered only while the album column is visible. Its setup below sets
				// the same initial state.
				searchAlbumsItem.setEnabled(showAlbumsView);
				if (searchAny != null && searchAny.isVisible())
					searchAny.close();
			}
		} );
		view.add(showAlbumsItem);
		showImagesItem = createCheckBoxMenuItem(iShowImages, showImages);
		showImagesItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				libraryPanel.invalidate();
				if (showImages) {
					libraryPanel.remove(imagePanel);
                }
				else {
					libraryPanel.add("South", imagePanel);
                }
                // The branch above reads the old value, so the flag must be toggled after the add
                // or remove.
                showImages = !showImages;
				libraryPanel.revalidate();
				libraryPanel.repaint();
			}
		} );
		showImagesItem.setEnabled(showLibrary);
		view.add(showImagesItem);

		view.addSeparator();
		final JMenu artistViewMenu = createMenu(iVMChooseArtistView, false);
		// Each item below is checked when the stored value equals the value that item passes to
		// setShowInArtistList. Both numbers must be changed together.
		final int showArtistsState = viewEngine.getShowInArtistList();

		// -1 shows all contributors; the other values pick a single role
		showContributors = new JCheckBoxMenuItem(iContributors, showArtistsState == -1);
		showContributors.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setShowInArtistList(-1);
			}
		} );
		artistViewMenu.add(showContributors);
		showArtists = createCheckBoxMenuItem(iArtists, showArtistsState == ARTIST);
		showArtists.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setShowInArtistList(ARTIST);
			}
		} );
		artistViewMenu.add(showArtists);
		showComposers = createCheckBoxMenuItem(iComposers, showArtistsState == COMPOSER);
		showComposers.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setShowInArtistList(COMPOSER);
			}
		} );
		artistViewMenu.add(showComposers);
		showConductors = createCheckBoxMenuItem(iConductors, showArtistsState == CONDUCTOR);
		showConductors.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setShowInArtistList(CONDUCTOR);
			}
		} );
		artistViewMenu.add(showConductors);
		showLyricists = createCheckBoxMenuItem(iLyricists, showArtistsState == LYRICIST);
		showLyricists.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setShowInArtistList(LYRICIST);
			}
		} );
		artistViewMenu.add(showLyricists);
		showOrchestras = createCheckBoxMenuItem(iOrchestras, showArtistsState == ORCHESTRA);
		showOrchestras.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setShowInArtistList(ORCHESTRA);
			}
		} );
		artistViewMenu.add(showOrchestras);
		view.add(artistViewMenu);

		menubar.add(view);

		library = createMenu(iLibrary, true);
		addSongs = createMenuItem(iAddSongs);
		addSongs.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { addMusic(false); }
		} );
		library.add(addSongs);
		final JMenuItem refreshSongs = createMenuItem(iRefreshSongs);
		refreshSongs.setAccelerator(KeyStroke.getKeyStroke("control R"));
		refreshSongs.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refresh(selectedSongs(true), getThunk());
			}
		} );
		library.add(refreshSongs);
		deleteSongs = createMenuItem(iDeleteSongs);
		deleteSongs.setAccelerator(KeyStroke.getKeyStroke("control D"));
		deleteSongs.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				final Song[] selected = selectedSongs(true);
				if (selected.length > 0 && confirm(iAskDeleteSongs)) {
					deleteFromLibrary(new Vector(Arrays.asList(selected)), false);
				}
			}
		} );
		library.add(deleteSongs);
		library.addSeparator();
		processNow = createMenuItem(iStartAnalysis);
		processNow.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new Thread() {
					public void run() {
						// The same item toggles between stopping and starting analysis. It runs
						// off the event thread.
						if (areWorkersRunning()) stopProcessing();
						else startProcessing(null, true);
					}
				} .start();
			}
		} );
		library.add(processNow);
		processSelected = createMenuItem(iStartSelectedAnalysis);
		processSelected.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new Thread() {
					public void run() {
						if (!areWorkersRunning() && selectedSongsNeedAnalysis()) {
							// The item is disabled before analysis starts so that it cannot be
							// triggered again while the workers spin up.
							processSelected.setEnabled(false);
							startProcessing(selectedSongs(true), true);
						}
					}
				} .start();
			}
		} );
		// The initial enabled state uses the same test as the handler.
		processSelected.setEnabled(!areWorkersRunning() && selectedSongsNeedAnalysis());
		library.add(processSelected);
		listDuplicates = createMenuItem(iListDuplicates);
		listDuplicates.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				getDuplicates();
			}
		} );
		listDuplicates.setEnabled(true);
		library.add(listDuplicates);
		final JMenuItem listUnanalyzable = createMenuItem(iListUnanalyzable);
		listUnanalyzable.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The selection must be captured before setSongs replaces the table contents.
				final Song[] selectedSongs = selectedSongs(true);	// in case the user selected songs
				final Vector unanalyzable = viewEngine.getUnanalyzable();

				setSongs(new Playlist(unanalyzable));

				for (int i = 0; i < selectedSongs.length; i++) {
					final int index = Util.indexOf(unanalyzable, selectedSongs[i]);
					if (index >= 0) table.addRowSelectionInterval(index, index);	// if it's in the selection, select it
				}

			}
		} );
		library.add(listUnanalyzable);
		final JMenuItem listCustom = createMenuItem(iListCustom);
		listCustom.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new FiltersDialog(MusicClient.this, iCustomFilter, null, false);
			}
		} );
		library.add(listCustom);
		final JMenuItem generateReport = createMenuItem(iGenerateReport);
		generateReport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveReport();
			}
		} );
		library.add(generateReport);
		morphPlaylist = createMenuItem(iMorphPlaylist);
		morphPlaylist.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				final Vector playlistSongs = new Vector();
				final int songsInPlaylist = table.getRowCount();
				// The morph input is the title-column value of every row currently in the table,
				// in table order.
				for (int i = 0; i < songsInPlaylist; i++) playlistSongs.add(table.getValueAt(i, TitleOffset));
				final int percent = (genrePreference < 50) ? genrePreference : 50;

				table.clearSelection();
				NativeEngine.lock();
				Vector newPlaylist = new Vector();
				try {
					// When the morph is not restricted to a genre, the genre filter is cleared
					// first. updateGenres runs in finally so the genre list is refreshed even if
					// the morph throws.
					if (!restrictToGenre) viewEngine.setGenres(null);
					newPlaylist = viewEngine.morphPlaylist(playlistSongs, percent, oldMorph, restrictArtistCount ? restrictDuplicateArtistCount : 0, dupArtistType);
				} finally {
					NativeEngine.unlock();
					updateGenres();
				}
				updateHistory();
				// The morphed list replaces the table contents under the current source's title.
				_setSongs(newPlaylist, tableSource.getTitle(MusicClient.this));
			}
		} );
		morphPlaylist.setEnabled(active);
		library.add(morphPlaylist);

		menubar.add(library);

		search = createMenu(iSearch, true);
		final JMenuItem searchArtists = createMenuItem(iSearchArtists);
		searchArtists.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The search window is created on first use. The first argument to set picks the
				// mode: 0 artists, 1 albums, 2 songs.
				if (searchAny == null)
					searchAny = new Search(MusicClient.this);
				searchAny.toFront();
				searchAny.set(Search.ARTISTS, new Vector());
				searchAny.name.requestFocus();
			}
		} );
		search.add(searchArtists);
		searchAlbumsItem = createMenuItem(iSearchAlbums);
		searchAlbumsItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (searchAny == null)
					searchAny = new Search(MusicClient.this);
				searchAny.toFront();
				searchAny.set(Search.ALBUMS, new Vector());
				searchAny.name.requestFocus();
			}
		} );
		searchAlbumsItem.setEnabled(showAlbumsView);
		search.add(searchAlbumsItem);
		final JMenuItem searchSongs = createMenuItem(iSearchSongs);
		searchSongs.setAccelerator(KeyStroke.getKeyStroke("control F"));
		searchSongs.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (searchAny == null)
					searchAny = new Search(MusicClient.this);
				searchAny.toFront();
				searchAny.set(Search.SONGS, new Vector());
				searchAny.name.requestFocus();
			}
		} );
		search.add(searchSongs);
		menubar.add(search);

		moods = createMenu(iMoods, true);
		refreshMoods();
		menubar.add(moods);

		help = createMenu(iHelp, true);
		final JMenuItem webSite = createMenuItem(iWebSite);
		webSite.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				final String str = "http://www.vendor.example/";
				if (!WebBrowser.browse(str)) showMessage(cannotBrowse(str));
			}
		} );
		help.add(webSite);
		final JMenuItem forums = createMenuItem(iForums);
		forums.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				final String str = "http://forums.vendor.example/";
				if (!WebBrowser.browse(str)) showMessage(cannotBrowse(str));
			}
		} );
		help.add(forums);
		final JMenuItem contactSupport = createMenuItem(iContactSupport);
		contactSupport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The message does not stop the handler. The mail client is still opened
				// afterwards.
				if (!active)
					showMessage(iBuyEmailSupport, true);
				final String subject;
				// The registration key goes into the subject only when it is non-blank.
				if (!(userKey == null || userKey.trim().length() == 0))
					subject = "Linux Support for registration " + userKey;
				else
					subject = "Linux Feedback";
				if (!WebBrowser.mailto("support@vendor.example", subject))
					showMessage(iNoMailClient);
			}
		} );
		help.add(contactSupport);
		final JMenuItem purchase = createMenuItem(iPurchase);
		purchase.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				final StringBuffer query = new StringBuffer("http://mixer.vendor.example/purchase");
				// The key is appended as a query parameter only when it is non-blank. Otherwise
				// the bare purchase address is used.
				if (!(userKey == null || userKey.trim().length() <= 0))
					query.append("?reg_key=" + userKey);
				if (!WebBrowser.browse(query.toString()))
					showMessage(cannotBrowse(query.toString()));
			}
		} );
		help.add(purchase);
		final JMenuItem checkForUpdates = createMenuItem(iCheckForUpdates);
		checkForUpdates.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The update check runs off the event thread.
				new Thread() {
					public void run() {
						checkForUpdates(false);
					}
				}.start();
			}
		} );
		help.add(checkForUpdates);
		final JMenuItem tips = createMenuItem(iTips);
		tips.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new TipsDialog(MusicClient.this);
			}
		} );
		help.add(tips);
		help.addSeparator();
		final JMenuItem about = createMenuItem(iAbout);
		about.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new AboutDialog(MusicClient.this);
			}
		} );
		help.add(about);
		menubar.add(help);

		return menubar;
    }


  
  /**
   * File selection
   */
  class FileSelection implements Transferable {

    // List of Files
    List files;

    /**
     * Constructor
     */
    public FileSelection( List files ) {
      this.files = files;
    }

    /**
     * Data flavors supported
     */
    public DataFlavor[] getTransferDataFlavors() {
      // Only the file list flavor is offered; getTransferData throws for any other.
      return new DataFlavor[]{DataFlavor.javaFileListFlavor};
    }

    /**
     * Is data flavor supported
     */
    public boolean isDataFlavorSupported( DataFlavor flavor ) {
      return DataFlavor.javaFileListFlavor.equals( flavor );
    }

    /**
     * Get data for data flavor
     */
    public Object getTransferData( DataFlavor flavor ) throws UnsupportedFlavorException, IOException {
      if ( DataFlavor.javaFileListFlavor.equals( flavor ) ) {
        return files;
      }
      throw new UnsupportedFlavorException( flavor );
    }
  }

  
  /**
   * Enable or disable menus
   */
  void enableMenus( boolean enabled ) {
    file.setEnabled( enabled );
    // The edit menu may be null and is skipped then; the other menus are assumed to exist.
    if ( edit != null ) {
      edit.setEnabled( enabled );
    }
    view.setEnabled( enabled );
    library.setEnabled( enabled );
    search.setEnabled( enabled );
    moods.setEnabled( enabled );
    help.setEnabled( enabled );
  }


  /**
   * Create a menu
   */
  JMenu createMenu( String name, boolean isLinkBar ) {

    // get mnemonic
    int ixMnemonic = name.indexOf( '&' );

    // remove mnemonic marker
    char mnemonic = 0;
    if ( ixMnemonic >= 0 ) {
      mnemonic = name.charAt( ixMnemonic + 1 );
      name = StringUtil.replace( name, "&", "" );
    }

    JMenu menu = null;
    if ( isLinkBar ) {
      // Link bar menus get two trailing spaces for extra width and a height fixed to the skin's
      // button height.
      menu = new JMenu( name + "  " ) {
        protected void paintComponent( Graphics g ) {
          ( (Graphics2D) g ).setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING,
                                               RenderingHints.VALUE_TEXT_ANTIALIAS_ON );
          ( (Graphics2D) g ).setRenderingHint( RenderingHints.KEY_ALPHA_INTERPOLATION,
                                               RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY );
          ( (Graphics2D) g ).setRenderingHint( RenderingHints.KEY_COLOR_RENDERING,
                                               RenderingHints.VALUE_COLOR_RENDER_QUALITY );
          ( (Graphics2D) g ).setRenderingHint( RenderingHints.KEY_RENDERING,
                                               RenderingHints.VALUE_RENDER_QUALITY );
          super.paintComponent( g );
        }

        public Dimension getPreferredSize() {
          Dimension d = super.getPreferredSize();
          d.height = Skin.getSkin().buttonHeight;
          return d;
        }
      };
      menu.setFont( Skin.getSkin().smallFont );
      menu.setHorizontalAlignment( SwingConstants.CENTER );
      menu.setVerticalTextPosition( SwingConstants.TOP );
      menu.setForeground( Skin.getSkin().buttonTextColor );
      menu.setBackground( Skin.getSkin().bgColor );
    }
    else {
      menu = new JMenu( name ) {
        protected void paintComponent( Graphics g ) {
          ( (Graphics2D) g ).setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING,
                                               RenderingHints.VALUE_TEXT_ANTIALIAS_ON );
          ( (Graphics2D) g ).setRenderingHint( RenderingHints.KEY_ALPHA_INTERPOLATION,
                                               RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY );
          ( (Graphics2D) g ).setRenderingHint( RenderingHints.KEY_COLOR_RENDERING,
                                               RenderingHints.VALUE_COLOR_RENDER_QUALITY );
          ( (Graphics2D) g ).setRenderingHint( RenderingHints.KEY_RENDERING,
                                               RenderingHints.VALUE_RENDER_QUALITY );
          super.paintComponent( g );
        }
      };
    }

    if ( ixMnemonic >= 0 ) {
      menu.setMnemonic( mnemonic );
    }
    return menu;

  }
  
  
  /**
   * Create a menu item
   */
  JMenuItem createMenuItem( String name ) {

    // get mnemonic
    int ixMnemonic = name.indexOf( '&' );

    // remove mnemonic marker
    char mnemonic = 0;
    if ( ixMnemonic >= 0 ) {
      mnemonic = name.charAt( ixMnemonic + 1 );
      name = StringUtil.replace( name, "&", "" );
    }

    // remove parenthesized text
    int ix = name.indexOf( '(' );
    if ( ix >= 0 ) {
      int ix2 = name.indexOf( ')', ix );
      if ( ix2 > ix ) {
        name = name.substring( 0, ix ) + name.substring( ix2 + 1 );
      }
    }

    // remove shortcut
    ix = name.lastIndexOf( "\\t" );
    if ( ix >= 0 ) {
      name = name.substring( 0, ix );
    }

    JMenuItem mi = new JMenuItem( name ) {
      protected void paintComponent( Graphics g ) {
        ( (Graphics2D) g ).setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING,
                                             RenderingHints.VALUE_TEXT_ANTIALIAS_ON );
        ( (Graphics2D) g ).setRenderingHint( RenderingHints.KEY_ALPHA_INTERPOLATION,
                                             RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY );
        ( (Graphics2D) g ).setRenderingHint( RenderingHints.KEY_COLOR_RENDERING,
                                             RenderingHints.VALUE_COLOR_RENDER_QUALITY );
        ( (Graphics2D) g ).setRenderingHint( RenderingHints.KEY_RENDERING,
                                             RenderingHints.VALUE_RENDER_QUALITY );
        super.paintComponent( g );
      }
    };

    if ( ixMnemonic >= 0 ) {
      mi.setMnemonic( mnemonic );
    }
    return mi;
  }

  
  /**
   * Create a check box menu item
   */
  JCheckBoxMenuItem createCheckBoxMenuItem( String name, boolean selected ) {

    // get mnemonic
    int ixMnemonic = name.indexOf( '&' );

    // remove mnemonic marker
    char mnemonic = 0;
    if ( ixMnemonic >= 0 ) {
      mnemonic = name.charAt( ixMnemonic + 1 );
      name = StringUtil.replace( name, "&", "" );
    }

    // remove parenthesized text
    int ix = name.indexOf( '(' );
    // Unlike createMenuItem, no shortcut suffix is stripped here.
    if ( ix >= 0 ) {
      int ix2 = name.indexOf( ')', ix );
      if ( ix2 > ix ) {
        name = name.substring( 0, ix ) + name.substring( ix2 + 1 );
      }
    }

    JCheckBoxMenuItem cb = new JCheckBoxMenuItem( name, selected ) {
      protected void paintComponent( Graphics g ) {
        ( (Graphics2D) g ).setRenderingHint( RenderingHints.KEY_TEXT_ANTIALIASING,
                                             RenderingHints.VALUE_TEXT_ANTIALIAS_ON );
        ( (Graphics2D) g ).setRenderingHint( RenderingHints.KEY_ALPHA_INTERPOLATION,
                                             RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY );
        ( (Graphics2D) g ).setRenderingHint( RenderingHints.KEY_COLOR_RENDERING,
                                             RenderingHints.VALUE_COLOR_RENDER_QUALITY );
        ( (Graphics2D) g ).setRenderingHint( RenderingHints.KEY_RENDERING,
                                             RenderingHints.VALUE_RENDER_QUALITY );
        super.paintComponent( g );
      }
    };

    if ( ixMnemonic >= 0 ) {
      cb.setMnemonic( mnemonic );
    }
    return cb;
  }


  /**
   * Update rating
   */
  void setRating( Vector songs, int rating ) {
    for ( Enumeration e = songs.elements(); e.hasMoreElements(); ) {
      Song song = (Song) e.nextElement();
      // The engine is marked dirty only when a rating actually changes, but the lists are always
      // reset, even for an empty vector.
      if ( song.getRating() != rating ) {
        song.setRating( rating );
        viewEngine.setDirty( true );
      }
    }
    resetLists( );
  }

  
  /**
   * Enable/disable selection
   */
  void enableSelection( Vector songs, boolean enabled ) {
    for ( Enumeration e = songs.elements(); e.hasMoreElements(); ) {
      Song song = (Song) e.nextElement();
      // Every song marks the engine dirty whether or not its flag changed. An empty vector leaves
      // it untouched.
      song.setEnabled( enabled );
      viewEngine.setDirty( true );
    }
    resetLists();
  }


  /**
   * Build the songs table
   */
  JPanel songsTable() {

    // table panel is a border layout
    JPanel jp = new JPanel( new BorderLayout() );

    // create the scroller pane
    scrollPane = new JScrollPane( ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                                  ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED );
    jp.setOpaque( false );
    scrollPane.setBorder( new PlatinumBorder( PlatinumBorder.LIST ) );
    scrollPane.getViewport().setOpaque( true );
    scrollPane.getViewport().setBackground( Skin.getSkin().listColor );
    scrollPane.getViewport().addComponentListener( new ComponentAdapter() {
      public void componentResized( ComponentEvent e ) {

        // reset column size by adding or subtracting the delta to/from the LAST column
        final JTable table = (JTable) scrollPane.getViewport().getView();
        int cols = table.getColumnModel().getColumnCount();
        int totalWidth = 0;
        int lastWidth = 0;
        for ( int col = 0; col < cols; col++ ) {
          lastWidth = table.getColumnModel().getColumn( col ).getWidth();
          totalWidth += lastWidth;
        }
        int width = scrollPane.getViewport().getWidth();
        if ( totalWidth < width ) {
          // When the viewport is wider than the columns, the last column takes up all the slack.
          // For example, widths 100, 200 and 150 (total 450) in a 500-pixel viewport make the last
          // column 200.
          table.getColumnModel().getColumn( cols - 1 ).setPreferredWidth( lastWidth + ( width - totalWidth ) );
        }
        else {
          // When the viewport is narrower, the last column absorbs the shortfall but never goes
          // below its minimum width. For example, a 400-pixel viewport with the same widths gives
          // 100; with a minimum of 120 it is set to 120.
          int newWidth = lastWidth + ( width - totalWidth );
          int min = table.getColumnModel().getColumn( cols - 1 ).getMinWidth();
          if ( newWidth < min ) {
            newWidth = min;
          }
          // The last column is only ever shrunk here. When the total already equals the viewport
          // width, newWidth equals lastWidth and nothing changes.
          if ( newWidth < lastWidth ) {
            table.getColumnModel().getColumn( cols - 1 ).setPreferredWidth( newWidth );
          }
        }
      }
    } );

    // build the song table
    model = new DefaultTableModel() {
      public boolean isCellEditable( int row, int col ) {
        return false;
      }
    };
    table = new JTable( model ) {
      public Dimension getPreferredScrollableViewportSize() {
        Dimension pd = super.getPreferredScrollableViewportSize();
        // The vertical scroll bar is always shown, so the preferred viewport width leaves room for
        // it.
        pd.width = scrollPane.getWidth() - scrollPane.getVerticalScrollBar().getWidth();
        return pd;
      }
    };
    // Auto resize is off, so column widths come only from the viewport resize listener above, and
    // wider tables scroll horizontally.
    table.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
    table.getSelectionModel().addListSelectionListener( new ListSelectionListener() {

      // selection has changed
      public void valueChanged( ListSelectionEvent e ) {
        // Intermediate events during a drag-select are skipped, so buttons and image update once
        // the selection settles.
        if ( e.getValueIsAdjusting() ) {
          return;
        }

        // update buttons
        setButtons();

        // set image for selected row
        setImage();

      }
    } );


    // allow key events
    table.addKeyListener( new KeyAdapter() {
      public void keyPressed( KeyEvent e ) {

        // delete
        int[] rows = table.getSelectedRows();
        if ( e.getKeyCode() == KeyEvent.VK_DELETE ) {
          delete();
        }

          // move up one
        else if ( e.getKeyCode() == KeyEvent.VK_UP && ( e.getModifiers() & KeyEvent.CTRL_MASK ) != 0 ) {
          move( rows, -1 );
        }

          // move down one
        else if ( e.getKeyCode() == KeyEvent.VK_DOWN && ( e.getModifiers() & KeyEvent.CTRL_MASK ) != 0 ) {
          move( rows, 1 );
        }

          // song information
        else if ( rows != null && rows.length == 1 && e.getKeyCode() == KeyEvent.VK_I &&
             ( e.getModifiers() & KeyEvent.CTRL_MASK ) != 0 ) {
          // The TitleOffset column holds the Song object itself, which is why it is cast to Song.
          Song song = (Song) table.getValueAt( rows[ 0 ], TitleOffset );
          new SongInfoDialog( MusicClient.this, song );
        }

          // edit tags
        else if ( rows != null && e.getKeyCode() == KeyEvent.VK_E &&
             ( e.getModifiers() & KeyEvent.CTRL_MASK ) != 0 ) {
          Vector songs = new Vector();
          for ( int offset = 0; offset < rows.length; offset++ ) {
            songs.add( table.getValueAt( rows[ offset ], TitleOffset ) );
          }
          // Holding Alt together with Ctrl+E passes true to the tag editor.
          new TagEditor( MusicClient.this, songs, ( e.getModifiers() & KeyEvent.ALT_MASK ) != 0 );
        }

          // add/remove automatic tags
        else if ( rows != null && e.getKeyCode() == KeyEvent.VK_M &&
             ( e.getModifiers() & KeyEvent.CTRL_MASK ) != 0 ) {
          Vector songs = new Vector();
          for ( int offset = 0; offset < rows.length; offset++ ) {
            songs.add( table.getValueAt( rows[ offset ], TitleOffset ) );
          }
          new AutomaticTagsDialog( MusicClient.this, MusicClient.this, viewEngine, songs, AutomaticTagsDialog.RENAME_FILES );
        }

          // open file location
        else if ( rows != null && rows.length == 1 && e.getKeyCode() == KeyEvent.VK_O &&
         ( e.getModifiers() & KeyEvent.CTRL_MASK ) != 0 ) {
          Song song = (Song) table.getValueAt( rows[ 0 ], TitleOffset );
          openFileLocation( song );
        }
      }
    } );

    // the mouse listener: the context menu, a double click plays the row, a click in the
    // Enabled column toggles the song
    table.addMouseListener( new TableMouseListener( this ) );

    // table properties and header
    table.setOpaque( false );
    table.setRowMargin( 0 );
    header = new SongTableHeader( table, MusicClient.this );
    table.setTableHeader( header );
    header.setReorderingAllowed( false );
    header.setBackground( Skin.getSkin().listColor );
    header.setOpaque( true );

    // cell renderer for each column (color songs by status)
    final EmptyBorder rightAlignBorder = new EmptyBorder( 0, 0, 0, 3 );
    renderer = new DefaultTableCellRenderer() {
      public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column ) {

        // use check box for enabled
        if ( order[ column ] == ENABLED && row >= 0 ) {
          JCheckBox cb = new JCheckBox();
          cb.setForeground( Skin.getSkin().listTextColor );
          cb.setBackground( isSelected ? Skin.getSkin().listSelColor : Skin.getSkin().listColor );
          cb.setOpaque( true );
          Song song = (Song) model.getValueAt( row, TitleOffset );
          cb.setSelected( song.isEnabled() );
          cb.setHorizontalAlignment( SwingConstants.CENTER );
          return cb;
        }

        JLabel jl = (JLabel) super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );
        // A null cell shows as empty text rather than "null".
        jl.setText( value == null ? "" : value.toString() );

        // not header
        if ( row >= 0 ) {
          Song song = (Song) table.getValueAt( row, TitleOffset );

          // set text color for active/inactive/dead songs
          if ( song.hasAnalysis() ) {
            jl.setForeground( Skin.getSkin().activeSongColor );
          }
          else if ( song.isDead() ) {
            jl.setForeground( Skin.getSkin().deadSongColor );
          }
          else {
            jl.setForeground( Skin.getSkin().inactiveSongColor );
          }
          jl.setBackground( isSelected ? Skin.getSkin().listSelColor : Skin.getSkin().listColor );
          jl.setOpaque( true );

          switch ( order[ column ] ) {
            case LENGTH:
            case TRACK: // right justified columns
            case YEAR:
            case SIZE:
            case DATE_ADDED:
            case BITRATE:
            case LAST_MODIFIED:
            case LAST_PLAYED:
            case PLAY_COUNT:
              jl.setHorizontalAlignment( SwingConstants.RIGHT );
              Border b = jl.getBorder();
              // The superclass call resets the border on every call, so the 3-pixel right padding
              // is wrapped around a fresh border each time and does not pile up.
              jl.setBorder( b == null ? rightAlignBorder : new CompoundBorder( b, rightAlignBorder ) );
              break;

            case RATING:
              jl.setHorizontalAlignment( SwingConstants.LEFT );
              break;

            default:
              jl.setHorizontalAlignment( SwingConstants.LEFT );
              break;
          }
        }
        else {
          jl.setForeground( Skin.getSkin().listTextColor );
          jl.setHorizontalAlignment( SwingConstants.CENTER );
          jl.setOpaque( false );

          JPanel jp = new JPanel( new BorderLayout() );
          jp.setOpaque( false );
          jp.add( jl, BorderLayout.CENTER );

          if ( header.getSelectedColumn() == column ) {
             jp.add( header.getDecoration(), BorderLayout.EAST );
          }
          jp.setBorder( new PlatinumBorder( PlatinumBorder.TABLE_HEADER ) );
          
          return jp;
        }
        return jl;
      }
    };

    // load song title header and models
    resetTable( order, false );

    // drag-drop support - drag source
    DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer( table,
                                                                          DnDConstants.ACTION_COPY, new DragGestureListener() {
      public void dragGestureRecognized( DragGestureEvent e ) {

        // Only mouse-started drags are handled, because the trigger is cast to MouseEvent below.
        if ( !( e.getTriggerEvent() instanceof MouseEvent ) ) {
          return;
        }

        int[] rows = table.getSelectedRows();

        // get an image for the drag
        MouseEvent event = (MouseEvent) e.getTriggerEvent();
        JViewport viewport = (JViewport) table.getParent();
        BufferedImage image = new BufferedImage( viewport.getWidth(), viewport.getHeight(),
                                                 BufferedImage.TYPE_INT_ARGB );
        viewport.paint( image.getGraphics() );

        // erase rows that are not drag selected
        Point viewPosition = viewport.getViewPosition();
        for ( int row = 0; row < image.getHeight(); row++ ) {
          // Image rows are in viewport coordinates, so the scroll position is added to find the
          // matching table row.
          boolean found = table.isRowSelected( table.rowAtPoint( new Point( 0, row + viewPosition.y ) ) );

          // erase each x in the row if we do not find a selected row
          for ( int col = 0; col < image.getWidth(); col++ ) {
            // Rows under a selected table row keep their pixels, but the alpha byte is masked with
            // 0x99, so an opaque 0xFF becomes 0x99 (about 60% opacity). All other pixels become
            // fully transparent. Below the last row rowAtPoint gives -1, which is never selected,
            // so that area is cleared too.
            image.setRGB( col, row, found ? image.getRGB( col, row ) & 0x99ffffff : 0 );
          }
        }

        // drag source point
        Point offset = new Point( viewPosition.x - event.getX(), viewPosition.y - event.getY() );

        // transferable file list flavor
        Vector files = new Vector();
        for ( int a = 0; a < rows.length; a++ ) {
          Song song = (Song) table.getValueAt( rows[ a ], MusicClient.TitleOffset );
          // Each entry is offered under javaFileListFlavor, whose receivers expect java.io.File
          // elements.
          files.add( song.mp3() );
        }

        // start a copy drag of the selected song files
        e.startDrag( DragSource.DefaultCopyDrop, image, offset, new FileSelection( files ), null );
      }
    } );

    scrollPane.setViewportView( table );
    jp.add( BorderLayout.CENTER, scrollPane );
    return jp;
  }

  
  /**
   * Reset status menu item
   */
  JMenuItem getResetStatusMenuItem() {
    JMenuItem jmi = createMenuItem( iResetStatus );
    jmi.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        int[] rows = table.getSelectedRows();
        for ( int offset = 0; offset < rows.length; offset++ ) {
          Song song = (Song) model.getValueAt( rows[ offset ], TitleOffset );
          // Only dead songs or songs with insufficient resources are reset. The menu item is then
          // disabled no matter how many rows qualified.
          if ( song.isDead() || song.getInsufficientResources() ) {
            song.resetStatus( viewEngine );
            updateTable( rows[ offset ], song );
          }
        }
        resetStatus.setEnabled( false );
        updateStatus();
      }
    } );
    return jmi;
  }

  
  /**
   * Title panel
   */
  JPanel titlePanel() {

    JPanel jp = new JPanel( new BorderLayout() );
    jp.setOpaque( false );

    // previous and next buttons
    back = PlatinumButton.PREV;
    back.setToolTipText( iTTBack );
    back.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        // The action only runs while the button is enabled.
        if ( back.isEnabled() ) {
          back();
        }
      }
    } );
    forward = PlatinumButton.NEXT;
    forward.setToolTipText( iTTForward );
    forward.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent e ) {
        if ( forward.isEnabled() ) {
          forward();
        }
      }
    } );
    back.setEnabled( false );
    forward.setEnabled( false );

    // jp to go in west
    JPanel jpb = new JPanel( new BorderLayout() );
    jpb.add( BorderLayout.NORTH, back );
    jpb.add( BorderLayout.SOUTH, forward );
    jpb.setOpaque( false );
    jp.add( BorderLayout.WEST, jpb );

    // table label panel
    JPanel lbl = new JPanel( new BorderLayout() );
    lbl.setBorder( new PlatinumBorder( PlatinumBorder.INFO ) );
    tableTitle = new Label2();
    tableTitle2 = new Label2();
    lbl.add( BorderLayout.NORTH, tableTitle );
    lbl.add( BorderLayout.SOUTH, tableTitle2 );
    lbl.setOpaque( true );
    jp.add( BorderLayout.CENTER, lbl );
    return jp;
  }

  
  /**
   * Update genres
   */
  void updateGenres( boolean setGenres, boolean setArtists ) {

    // in genres view, the previous selection is not restored
    if ( showGenresView ) {
      setGenres = false;
    }

    // get selection
    Object[] selectedGenres = genreList.getSelectedValues();

    // build set of genre string names
    Vector selection = rawGenres;
    if ( hideSubcategories ) {
      selection = metaGenres;
    }

    // build genre controls
    suppressGenres = true;
    try {

      genres.removeAllElements();

      // add "all genres" element
      genres.addElement( selection.size() == 1 ? iAll1Genre : STRINGS.expand( "IDSTR_ALL_NGENRES", new String[]{ StringUtil.l2ac( selection.size() ) } ) );

      // add set of genres
      for ( int a = 0; a < selection.size(); a++ ) {
        genres.addElement( selection.elementAt( a ) );
      }

      // reset the selections in genre list
      if ( setGenres ) {
        for ( int jx = 0; jx < selectedGenres.length; jx++ ) {
          // Old selections are matched by equality against the new entries, and genres that are no
          // longer present are dropped.
          int ix = genres.indexOf( selectedGenres[ jx ] );
          if ( ix >= 0 ) {
            genreList.addSelectionInterval( ix, ix );
          }
        }
      }

      // select 1st item
      if ( genreList.getSelectedIndex() < 0 ) {
        genreList.setSelectionInterval( 0, 0 );
      }
    }
    finally {
      suppressGenres = false;
    }

    // reset the artist lists
    if ( setArtists ) {
      // Artists are rebuilt before the lists are reset.
      setArtists();
      resetLists();
    }

  }


	public TagWriter getTagWriter(String filePath, boolean isFileName) {
		return NativeEngine.getTagWriter(filePath, isFileName);
	}

	public void deleteTagWriter(TagWriter writer) {
		NativeEngine.deleteTagWriter(writer.getID(), writer.getFormat());
	}

	// Expand whole tree

	private void expandTree(JTree tree) {
		TreeModel model = tree.getModel();
		Object root = model.getRoot();
		if (root == null) {
			return;
		}
		expandTree(tree, model, root, new TreePath(root));
	}

	private void expandTree(JTree tree, TreeModel model, Object parent,
			TreePath parentPath) {
		// Expands each parent before walking its children.
		tree.expandPath(parentPath);
		int n = model.getChildCount(parent);
		for (int i = 0; i < n; i++) {
			Object child = model.getChild(parent, i);
			TreePath childPath = parentPath.pathByAddingChild(child);
			expandTree(tree, model, child, childPath);
		}
	}

	/**
	 * Orders only items of the same kind. Filters and playlists sort by name ignoring case, and
	 * devices sort by manager ID, then by name. Any other pair compares equal.
	 */
	class LibrarySorter implements Sorter {
		public int compare(Object a, Object b) {
			if (a instanceof SongFilter && b instanceof SongFilter) {
				return ((SongFilter) a).getName().compareToIgnoreCase(
						((SongFilter) b).getName());
			} else if (a instanceof UserPlaylist && b instanceof UserPlaylist) {
				return ((UserPlaylist) a).getName().compareToIgnoreCase(
						((UserPlaylist) b).getName());
			} else if (a instanceof DeviceThunk && b instanceof DeviceThunk) {
				DeviceThunk thunkA = (DeviceThunk) a;
				DeviceThunk thunkB = (DeviceThunk) b;
				int managerDiff = thunkA.getDeviceManagerID()
						- thunkB.getDeviceManagerID();

				if (managerDiff == 0) {
					return thunkA.getName().compareToIgnoreCase(
							thunkB.getName());
				} else {
					return managerDiff;
				}
			} else {
				return 0;
			}
		}
	}

	void updateLibrary() {
		updateLibrary(true);
	}

	void updateLibrary(final boolean updateTree) {
		DefaultMutableTreeNode root;
		if (libraryTreeModel == null) {
			root = new DefaultMutableTreeNode("");
			libraryTreeModel = new DefaultTreeModel(root);
		} else {
			// Reuses the existing root so the tree keeps the same model object, and rebuilds only
			// its children.
			root = (DefaultMutableTreeNode) libraryTreeModel.getRoot();
			root.removeAllChildren();
		}

		DefaultMutableTreeNode node = new DefaultMutableTreeNode(
				new LibraryFilter(null));
		root.add(node);

		Vector v = userEngine.getFilters();
		SortableVector sv = new SortableVector(v);
		sv.sort(new LibrarySorter());
		if (sv != null) {
			Iterator iter = sv.iterator();
			while (iter.hasNext()) {
				Object object = iter.next();
				node = new DefaultMutableTreeNode(new LibraryFilter(
						(SongFilter) object));
				root.add(node);
			}
		}

		v = userEngine.getPlaylists();
		sv = new SortableVector(v);
		sv.sort(new LibrarySorter());
		if (sv != null) {
			Iterator iter = sv.iterator();
			while (iter.hasNext()) {
				Object object = iter.next();
				node = new DefaultMutableTreeNode(new LibraryPlaylist(
						(UserPlaylist) object));
				root.add(node);
			}
		}

		// Replaces the stored thunk list with a fresh one on each rebuild.
		thunks = NativeEngine.getThunks();
		sv = new SortableVector(thunks);
		sv.sort(new LibrarySorter());
		Iterator i = sv.iterator();
		while (i.hasNext()) {

			DeviceThunk thunk = (DeviceThunk) i.next();
			// Only active devices with an engine get a node and their own filters and playlists.
			if (!thunk.isActive()) {
				continue;
			}

			Engine engine = thunk.getEngine();

			if (engine == null) {
				continue;
			}

			node = new DefaultMutableTreeNode(new LibraryThunk(thunk));
			root.add(node);

			DefaultMutableTreeNode sub = node;

			v = engine.getFilters();
			sv = new SortableVector(v);
			sv.sort(new LibrarySorter());
			if (sv != null) {
				Iterator iter = sv.iterator();
				while (iter.hasNext()) {
					Object object = iter.next();
					LibraryFilter newFilter = new LibraryFilter(
							(SongFilter) object);
					// Ties the entry to its device so getThunk can return it from a selection.
					newFilter.setThunk(thunk);
					node = new DefaultMutableTreeNode(newFilter);
					sub.add(node);
				}
			}

			v = engine.getPlaylists();
			sv = new SortableVector(v);
			sv.sort(new LibrarySorter());
			if (sv != null) {
				Iterator iter = sv.iterator();
				while (iter.hasNext()) {
					Object object = iter.next();
					LibraryPlaylist newList = new LibraryPlaylist(
							(UserPlaylist) object);
					newList.setThunk(thunk);
					node = new DefaultMutableTreeNode(newList);
					sub.add(node);
				}
			}
		}

		if (libraryTree != null) {
			// Reloads and expands later through invokeSoonest. With updateTree false, it only
			// expands.
			invokeSoonest(new Runnable() {
				public void run() {
					if (updateTree) {
						libraryTreeModel.reload();
					}
					expandTree(libraryTree);
				}
			});
		}
	}

	void showLists(boolean state) {
		// Stops a repeated call from removing the songs panel twice or overwriting the saved
		// fraction.
		if (state == showLists) {
			return;
		}
		mainPanel.invalidate();
		if (state) {
			mainPanel.remove(songsPanel);
			split.setBottomComponent(songsPanel);
			// A fraction of 0.0 means the lists were never hidden, so they start at one third.
			if (showListsPercentage == 0.0) {
				split.setDividerLocation(0.333);
			} else {
				split.setDividerLocation(showListsPercentage);
			}
			mainPanel.add("Center", split);
		} else {
			// Stores the divider position as a fraction of the split height, so showing the lists
			// again gives the same proportion. For example, 200 px out of 600 px gives 0.333.
			showListsPercentage = ((double) split.getDividerLocation())
					/ ((double) split.getHeight());
			mainPanel.remove(split);
			split.remove(songsPanel);
			mainPanel.add("Center", songsPanel);
		}
		showLists = state;
		mainPanel.revalidate();
		mainPanel.repaint();
	}

	DeviceThunk getThunk() {
		TreePath selection = libraryTree.getSelectionPath();
		// nothing selected in the library tree
		if (selection == null) {
			return null;
		}
		Object o = selection.getLastPathComponent();
		if (o instanceof DefaultMutableTreeNode) {
			DefaultMutableTreeNode lastNode = (DefaultMutableTreeNode) o;
			o = lastNode.getUserObject();
			if (o instanceof Library) {
				return ((Library) o).getThunk();
			}
		}
		// Also returns null when the selected node holds no Library object.
		return null;
	}


   // Library panel
   JPanel libraryPanel() {
      JPanel panel = new JPanel(new BorderLayout()){
         public Dimension getPreferredSize(){
            Dimension db = super.getPreferredSize();
            // Preferred width is a quarter of the main panel after both borders are taken off. For
            // example, a 1000-pixel panel with a border width of 10 gives (1000 - 20) / 4 = 245.
            // Only the width is overridden; the height stays whatever the layout asks for.
            db.width = (mainPanel.getWidth()-(2*Skin.getSkin().borderWidth))/4;
            return db;
         }
      };

      panel.add("North",new Label2(iFiltersPlaylists));

      // This runs before the tree is built because the JTree is created from libraryTreeModel as
      // it stands at this point.
      updateLibrary(false);

      libraryTree = new JTree(libraryTreeModel);
      libraryTree.setRootVisible(false);
      libraryTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
      libraryTree.setSelectionRow(0);
      libraryTree.setOpaque(false);
      libraryTree.setCellRenderer(new DefaultTreeCellRenderer(){
         public Component getTreeCellRendererComponent(JTree tree,Object value,boolean sel,boolean exp,boolean leaf,int row,boolean hasFocus){
            Object uo=(value instanceof DefaultMutableTreeNode)?((DefaultMutableTreeNode)value).getUserObject():null;
            String name=(uo instanceof Library)?((Library)uo).getName():"";
            JLabel c=(JLabel)super.getTreeCellRendererComponent(tree,value,sel,exp,leaf,row,hasFocus);
            c.setText(name);
            c.setBackground(sel?Skin.getSkin().listSelColor:Skin.getSkin().listColor);
            c.setForeground(Skin.getSkin().listTextColor);
            c.setOpaque(true);
            if (uo instanceof LibraryFilter){
               if (((LibraryFilter)uo).filter == null) {
                  c.setIcon(Skin.getSkin().libraryIcon);
               } else {
                  c.setIcon(Skin.getSkin().filterIcon);
               }
            }else if (uo instanceof LibraryPlaylist){
               c.setIcon(Skin.getSkin().playlistIcon);
            }else if (uo instanceof LibraryThunk){
               DeviceThunk t=((LibraryThunk)uo).getThunk();
               if (t != null && t.getDeviceManagerID() == DeviceThunk.DM_DISK) {
                  c.setIcon(MusicClient.getIcon(Skin.getSkin().skinDir+"diskdevice.gif"));
               } else if (t != null && t.getID() != 0) {
                  c.setIcon(MusicClient.getIcon(Skin.getSkin().skinDir+t.getIcon()+".gif"));
               } else {
                  c.setIcon(null);
               }
            }else{
               c.setIcon(null);
            }
            return c;
         }
      });
      libraryTree.addTreeSelectionListener(new TreeSelectionListener(){
         public void valueChanged(TreeSelectionEvent e){
            TreePath sel = libraryTree.getSelectionPath();
            if (sel == null) {
               // An empty selection is never left in place: row 0 is selected again, which fires
               // this listener once more with a non-null path. The return stops this pass from
               // using the null path.
               libraryTree.setSelectionRow(0);
               showLists(true);
               return;
            }
            Object o=sel.getLastPathComponent();
            if (o instanceof DefaultMutableTreeNode) {
               Object uo=((DefaultMutableTreeNode)o).getUserObject();
               DeviceThunk dt=(uo instanceof Library)?((Library)uo).getThunk():null;
               // The view engine is switched first so that the filter and list calls below act on
               // the device's engine. Entries without a device fall back to userEngine.
               setViewEngine(dt!=null?dt.getEngine():userEngine);
               if (uo instanceof LibraryPlaylist){
                  viewEngine.setFilter(null);
                  UserPlaylist p=((LibraryPlaylist)uo).playlist;
                  if (!p.isLoaded()) {
                     if (dt != null) {
                        dt.load(p);
                     } else {
                        loadPlaylist(p.file,p);
                     }
                  }
                  Vector songs = p.getSongs(viewEngine);
                  showLists(false);
                  setList(songs,true,STRINGS.expand("IDSTR_PLAYLIST_PATTERN",new String[]{p.getName()}));
               }else if (uo instanceof LibraryFilter){
                  showLists(true);
                  SongFilter filter = ((LibraryFilter)uo).filter;
                  if (filter == null) {
                     setFilter(null);
                  } else {
                     setFilter(filter);
                  }
               }else if (uo instanceof LibraryThunk) {
                  // The initialized flag is set before any prompt, so the initial-refresh question
                  // is asked at most once per device, even if the user declines.
                  if (dt!=null && !dt.isInitialized()) {
                     dt.setInitialized(true);
                     Engine engine = dt.getEngine();
                     // The initial refresh is offered only when the engine holds no songs.
                     if (engine != null && engine.size() == 0) {
                        boolean dir = false;
                        String path = engine.getFile();
                        // When the engine's file is missing and the manager ID is 1, a second
                        // choice about the cache location is asked. The first answer decides the
                        // refresh and the second decides the cache file.
                        if (!new File(path).exists() && dt.getDeviceManagerID() == DeviceThunk.DM_DISK) {
                           // The first element is the main answer and the second is the extra
                           // option.
                           boolean[] ba = confirmAsk(iAskInitialRefresh,iAskCacheLocation,false);
                           dir = ba[0];
                           boolean file = ba[1];
                           // The cache moves to the device root only when both answers are yes. An
                           // owner thunk that is already set is kept.
                           if (dir && file) {
                              engine.setFile(dt.getRoot()+"autoload.m3lib");
                              if (engine.getOwnedThunk() == null) {
                                 engine.setOwnedThunk(dt);
                              }
                           }
                        } else {
                           dir = confirm(iAskInitialRefresh);
                        }
                        if (dir) {
                           refresh(dt);
                        }
                     }
                  }

                  // Every device selection ends on the unfiltered view with the filter and lists
                  // panes shown, whether or not a refresh ran.
                  setFilter(null);
                  showLists(true);
               }
            } else {
               showLists(true);
            }
         }
      });
      libraryTree.addKeyListener(new KeyAdapter(){
         public void keyPressed(KeyEvent e){
            TreePath sel=libraryTree.getSelectionPath();
            final Object o=(sel==null)?null:sel.getLastPathComponent();
            if (o instanceof DefaultMutableTreeNode) {
               Object uo=((DefaultMutableTreeNode)o).getUserObject();
               if (uo instanceof LibraryPlaylist){
                  final UserPlaylist p = ((LibraryPlaylist)uo).playlist;
                  DeviceThunk dt=((LibraryPlaylist)uo).getThunk();
                  // Ctrl+O does nothing for a playlist with no file.
                  if (e.getKeyCode()==KeyEvent.VK_O&&(e.getModifiers()&KeyEvent.CTRL_MASK)!=0){
                     if (p.file != null) {
                        openFileLocation(p);
                     }
                  }
                  else if (e.getKeyCode()==KeyEvent.VK_DELETE) {
                     // A device playlist is removed only if the device accepts it. It is removed
                     // from the device first, then from the library, and the song list is cleared.
                     if (dt != null) {
                        if (dt.acceptsRemove(p)) {
                           if (confirm(iAskDeletePlaylist)) {
                              dt.remove(p);  
                              deletePlaylist(p);
                              setSongs(null,true);
                           }
                        }
                     } else {
                        // A local playlist can also have its file deleted from disk, but only when
                        // the removal itself was confirmed.
                        boolean[] ba = confirmAsk(iAskDeletePlaylist,iDeleteFromDisk,false);
                        if (ba[0]) {
                           deletePlaylist(p);
                           if (ba[1] && p.file != null) {
                              p.file.delete();
                           }
                           setSongs(null,true);
                        }
                     }
                  }
               }else if (uo instanceof LibraryFilter){
                  SongFilter f=((LibraryFilter)uo).filter;
                  if (f!=null && e.getKeyCode()==KeyEvent.VK_DELETE && (confirm(STRINGS.expand("IDSTR_ASK_DELETE_FILTER",new String[]{f.getName()})))) {
                     deleteFilter(f);
                  }
               }
            }
         }
      });
      libraryTree.addMouseListener(new MouseAdapter(){
         public void mouseClicked(MouseEvent e){
            // Only double clicks act here. Single clicks are handled through selection.
            if (e.getClickCount()!=2) return;
            final TreePath sel=libraryTree.getPathForLocation(e.getX(),e.getY());
            Object o=(sel==null)?null:sel.getLastPathComponent();
            if (o instanceof DefaultMutableTreeNode) {
               Object uo=((DefaultMutableTreeNode)o).getUserObject();
               if (uo instanceof LibraryPlaylist){
                  final UserPlaylist p = ((LibraryPlaylist)uo).playlist;
                  play(p.file);
               }else if (uo instanceof LibraryFilter){
                  SongFilter f=((LibraryFilter)uo).filter;
                  if (f!=null) {
                     new FiltersDialog(MusicClient.this,iEditFilter,f,true);
                  }
               }
            }
         }

         public void mousePressed(MouseEvent e){
            // Select the item in the tree.
            final TreePath sel=libraryTree.getPathForLocation(e.getX(),e.getY());
            if (!libraryTree.isPathSelected(sel)) {
               libraryTree.setSelectionPath(sel);
            }
            // Swing reports the popup trigger on press on some platforms and on release on others,
            // so both are checked.
            if (e.isPopupTrigger()){
               popup(e);
            }
         }

         public void mouseReleased(MouseEvent e){
            if (e.isPopupTrigger()){
               popup(e);
            }
         }

         void popup(MouseEvent e){
            // The node is looked up again from the event position instead of from the selection.
            final TreePath sel = libraryTree.getPathForLocation(e.getX(),e.getY());
            final Object o = (sel==null)?null:sel.getLastPathComponent();
            JPopupMenu menu = new JPopupMenu();
            if (o instanceof DefaultMutableTreeNode) {
               Object uo=((DefaultMutableTreeNode)o).getUserObject();
               final DeviceThunk thunk=(uo instanceof Library)?((Library)uo).getThunk():null;
               if (uo instanceof LibraryPlaylist) {
                  final UserPlaylist p = ((LibraryPlaylist)uo).playlist;

                  // "Open file location" is offered for local playlists and for manager ID 1 only.
                  // It is greyed out when the playlist has no file.
                  if (thunk == null || thunk.getDeviceManagerID() == DeviceThunk.DM_DISK) {
                     JMenuItem mi;
                     menu.add(mi = createMenuItem(iOpenFileLocation));
                     mi.addActionListener(new ActionListener(){
                           public void actionPerformed(ActionEvent e) {
                              openFileLocation(p);
                           }
                     });
                     if (p.file == null) {
                        mi.setEnabled(false);
                     }
                  }
                  menu.add(createMenuItem(iDeletePlaylist)).addActionListener(new ActionListener(){
                        public void actionPerformed(ActionEvent e){
                           if (thunk != null) {
                              if (thunk.acceptsRemove(p)) {
                                 if (confirm(iAskDeletePlaylist)) {
                                    thunk.remove(p);  
                                    deletePlaylist(p);
                                    setSongs(null,true);
                                 }
                              }
                           } else {
                              boolean[] ba = confirmAsk(iAskDeletePlaylist,iDeleteFromDisk,false);
                              if (ba[0]) {
                                 deletePlaylist(p);
                                 if (ba[1] && p.file != null) {
                                    p.file.delete();
                                 }
                                 setSongs(null,true);
                              }
                           }
                        }
                  });
                  // Save and Revert appear only while the playlist has unsaved changes.
                  if (p.isDirty()) {
                     menu.add(createMenuItem(iSavePlaylist)).addActionListener(new ActionListener(){
                           public void actionPerformed(ActionEvent e){
                              if (thunk != null) {
                                 thunk.save(p);
                              } else {
                                 viewEngine.savePlaylist(p);
                              }
                              // The dirty flag is cleared after saving. The node is then reloaded
                              // so the tree redraws, and the playlist is reselected because
                              // reloading a node can drop the selection.
                              p.setDirty(false);
                              TreePath sel=libraryTree.getSelectionPath();
                              if (sel!=null) {
                                 libraryTreeModel.reload((TreeNode)sel.getLastPathComponent());
                              }
                              setLibrarySelection(p);
                           }
                     });
                     menu.add(createMenuItem(iRevertPlaylist)).addActionListener(new ActionListener(){
                        public void actionPerformed(ActionEvent e){
                           if (thunk != null) {
                              thunk.load(p);
                              setList(p.getSongs(viewEngine),true,STRINGS.expand("IDSTR_PLAYLIST_PATTERN",new String[]{p.getName()}));
                           } else {
                              // For a local playlist the file is reopened into the table, and the
                              // playlist is rebuilt from the table's TitleOffset column. This
                              // relies on openPlaylist having filled the table before the loop
                              // runs.
                              openPlaylist(p.file);
                              Vector pl=new Vector();
                              for (int i = 0; i < table.getRowCount(); i++) {
                                 pl.addElement(table.getValueAt(i,TitleOffset));
                              }
                              p.update(pl);
                           }
                           p.setDirty(false);
                           TreePath sel = libraryTree.getSelectionPath();
                           if (sel!=null) {
                              libraryTreeModel.reload((TreeNode)sel.getLastPathComponent());
                           }
                           setLibrarySelection(p);
                        }
                     });
                  }
                  menu.addSeparator();
                  // Toggling a format option marks the playlist dirty, so Save and Revert are
                  // offered the next time this menu opens.
                  menu.add(new JCheckBoxMenuItem(iUseRelativePaths,p.isRelative())).addActionListener(new ActionListener(){
                        public void actionPerformed(ActionEvent e){
                           p.setRelative(!p.isRelative());
                           p.setDirty(true);
                           TreePath sel = libraryTree.getSelectionPath();
                           if (sel!=null) {
                              libraryTreeModel.reload((TreeNode)sel.getLastPathComponent());
                           }
                           setLibrarySelection(p);
                        }
                  });
                  menu.add(new JCheckBoxMenuItem(iUseExtendedM3U,p.isExtended())).addActionListener(new ActionListener(){
                        public void actionPerformed(ActionEvent e){
                           p.setExtended(!p.isExtended());
                           p.setDirty(true);
                           TreePath sel = libraryTree.getSelectionPath();
                           if (sel!=null) libraryTreeModel.reload((TreeNode)sel.getLastPathComponent());
                           setLibrarySelection(p);
                        }
                  });
               }else if (uo instanceof LibraryFilter){
                  SongFilter f=((LibraryFilter)uo).filter;
                  // A filter entry with a null filter is the whole library. It gets properties,
                  // new filter and new playlist items instead of edit and delete.
                  if (f == null) {
                     menu.add(createMenuItem(iProperties)).addActionListener(new ActionListener(){
                           public void actionPerformed(ActionEvent e){
                              new PropertiesDialog(MusicClient.this,null);
                           }
                        });
                     menu.add(createMenuItem(iNewFilter)).addActionListener(new ActionListener(){
                           public void actionPerformed(ActionEvent e){
                              new FiltersDialog(MusicClient.this,iNewFilter,null,true);
                           }
                        });
                     menu.add(createMenuItem(iNewPlaylist)).addActionListener(new ActionListener(){
                           public void actionPerformed(ActionEvent e){
                              newPlaylist(thunk);
                           }
                        });
                  } else {
                     menu.add(createMenuItem(iDeleteFilter)).addActionListener(new ActionListener(){
                           public void actionPerformed(ActionEvent e){
                              if (confirm(STRINGS.expand("IDSTR_ASK_DELETE_FILTER",new String[]{f.getName()}))) {
                                 deleteFilter(f);
                              }
                           }
                     });
                     menu.add(createMenuItem(iEditFilter)).addActionListener(new ActionListener(){
                           public void actionPerformed(ActionEvent e){
                              new FiltersDialog(MusicClient.this,iEditFilter,f,true);
                           }
                     });
                  }
               }else if (uo instanceof LibraryThunk && thunk!=null){
                  menu.add(createMenuItem(iProperties)).addActionListener(new ActionListener(){
                     public void actionPerformed(ActionEvent e){
                        new PropertiesDialog(MusicClient.this,thunk);
                     }
                  });
                  menu.add(createMenuItem(iNewFilter)).addActionListener(new ActionListener(){
                     public void actionPerformed(ActionEvent e){
                        new FiltersDialog(MusicClient.this,iNewFilter,null,true);
                     }
                  });
                  menu.add(createMenuItem(iNewPlaylist)).addActionListener(new ActionListener(){
                        public void actionPerformed(ActionEvent e){
                           newPlaylist(thunk);
                        }
                     });
                  menu.add(createMenuItem(iRefresh)).addActionListener(new ActionListener(){
                        public void actionPerformed(ActionEvent e){
                           refresh(thunk);
                        }
                     });
                  menu.addSeparator();
                  menu.add(createMenuItem(iCloseDevice)).addActionListener(new ActionListener(){
                        public void actionPerformed(ActionEvent e){
                           if (confirm(iAskCloseDevice)) {
                              thunk.close(true);
                              // The thunk list is fetched again before the library, status and
                              // history are rebuilt after the device closes.
                              thunks=NativeEngine.getThunks(); 
                              updateLibrary();
                              updateStatus();
                              updateHistory();
                           }
                        }
                     });
               }
            } else {
               // Right-clicking outside any node offers only creation. A new playlist goes to the
               // thunk returned by getThunk().
               menu.add(createMenuItem(iNewFilter)).addActionListener(new ActionListener(){
                  public void actionPerformed(ActionEvent e){
                     new FiltersDialog(MusicClient.this,iNewFilter,null,true);
                  }
               });
               menu.add(createMenuItem(iNewPlaylist)).addActionListener(new ActionListener(){
                  public void actionPerformed(ActionEvent e){
                     newPlaylist(getThunk());
                  }
               });
            }
            menu.show(libraryTree,e.getX(),e.getY());
         }
      });

      final JScrollPane scrollPane = new JScrollPane(libraryTree);
      scrollPane.getViewport().setOpaque(false);
      scrollPane.setBorder(new PlatinumBorder(5));
      panel.add("Center", scrollPane);

      imagePanel = new JPanel(new GridBagLayout()){
                  public Dimension getPreferredSize(){
                     Dimension db=new Dimension();
                     // The image panel is square, with its side equal to the library scroll pane's
                     // width.
                     db.width=scrollPane.getWidth();
                     db.height=db.width;
                     return db;
                  }
               };
      GridBagLayout gbl = (GridBagLayout)imagePanel.getLayout();
      GridBagConstraints cc = new GridBagConstraints();
      cc.insets = new Insets(2,2,2,2);
      imagePanel.setOpaque(false);
      imageLabel = new JLabel(Skin.getSkin().defaultImage);
      imageLabel.addMouseListener(new MouseAdapter() {
               public void mousePressed(MouseEvent e){
                  if (e.isPopupTrigger()){
                     popup(e);
                  }
               }

               public void mouseReleased(MouseEvent e){
                  if (e.isPopupTrigger()){
                     popup(e);
                  }
               }

               void popup (MouseEvent e) {
                  // The default placeholder image gets no menu.
                  if (Skin.getSkin().defaultImage.equals(imageLabel.getIcon())) {
                     return;
                  }
                  JPopupMenu menu = new JPopupMenu();
                  boolean add = false;
                  if (folderImage != null) {
                     JMenuItem mi;
                     menu.add(mi = createMenuItem(iOpenFileLocation));
                     mi.addActionListener(new ActionListener(){
                        public void actionPerformed(ActionEvent e) {
                           openFileLocation(folderImage);
                        }
                     });
                     add = true;
                  }
                  // "Save image as" is offered only when at least one image format is known.
                  if (imgFormats != null && imgFormats.length > 0) {
                     JMenuItem mi;
                     menu.add(mi = createMenuItem(iSaveImageAs));
                     mi.addActionListener(new ActionListener(){
                           public void actionPerformed(ActionEvent e){
                              JFileChooser fileChooser = new JFileChooser();
                              fileChooser.setFileFilter(new ExtensionFileFilter(imgFormats,"Image files"));
                              if (fileChooser.showSaveDialog(MusicClient.this)!=JFileChooser.APPROVE_OPTION)
                                 return;
                              File file=fileChooser.getSelectedFile();
                              if (file==null)return;
                              String name=file.getName();
                              // The text after the last dot is the extension, or empty if there is
                              // no dot. It is matched against imgFormats case-insensitively, and
                              // the list's own spelling is used as the format.
                              int dot=name.lastIndexOf("."); 
                              String ext=(dot<0)?"":name.substring(dot+1);
                              String format=null;
                              for (int i=0;i<imgFormats.length;i++) {
                                 if (ext.equalsIgnoreCase(imgFormats[i])) {format=imgFormats[i];break;}
                              }
                              // An unknown or missing extension gets the first format appended
                              // instead of replaced. For example, with formats {"png", "jpg"},
                              // "cover.bmp" is saved as "cover.bmp.png" and "cover" as
                              // "cover.png".
                              if (format==null) { format=imgFormats[0]; file=new File(file.getParentFile(), name+"."+format); }
                              Icon ic=null;
                              // The image comes from the folder image file first, then from the
                              // picture embedded in the song's tags, and last from the icon on
                              // screen.
                              if (folderImage!=null) ic=new ImageIcon(folderImage.getAbsolutePath());
                              else if (imageSource!=null) {
                                 File mp3=imageSource.mp3();
                                 if (mp3!=null && mp3.exists()) {
                                    TagWriter tw=NativeEngine.getTagWriter(mp3.getAbsolutePath(),true);
                                    byte[] img=tw==null?null:tw.getImage();
                                    // The tag writer is released right after reading, whether or
                                    // not it held an image.
                                    if (tw!=null)NativeEngine.deleteTagWriter(tw.getID(),tw.getFormat());
                                    if (img!=null&&img.length>0) ic=new ImageIcon(img);
                                 }
                              }
                              if (ic==null) {
                                 ic=imageLabel.getIcon();
                              }
                              // The copy has no alpha channel, so transparent parts of the icon
                              // come out black.
                              BufferedImage bi=new BufferedImage(ic.getIconWidth(),ic.getIconHeight(),BufferedImage.TYPE_INT_RGB);
                              ic.paintIcon(null,bi.getGraphics(),0,0);
                              try {
                                 // A failed write is only logged. The user gets no message.
                                 ImageIO.write(bi,format,file);
                              } catch (IOException ioe) {
                                 App.logException(ioe);
                              }
                           }
                     });
                     add = true;
                  }
                  // The menu is shown only if at least one item was added.
                  if (add) {
                     menu.show(imageLabel,e.getX(),e.getY());
                  }
               }
            });
      gbl.setConstraints(imageLabel,cc);
      imagePanel.add(imageLabel);
      // The image panel is added only if images are enabled when this panel is built.
      if (showImages) {
         panel.add("South",imagePanel);
      }
      return panel;
   }


    JPanel genreList() {
	JPanel genrePanel = new JPanel(new BorderLayout());
	genreList = createList(genrePanel, genres, iGenres, true);
	genreList.addListSelectionListener(new ListSelectionListener() {
	    public void valueChanged(ListSelectionEvent e) {
		// Wait for the final event of a drag or shift-click so the lists below are rebuilt only
		// once.
		if (e.getValueIsAdjusting())
		    return;
		// Set while this listener changes the selection itself, so the events that change fires do
		// not run this code again.
		if (suppressGenres)
		    return;

		// Entry 0 selects everything and excludes any other selection.
		if (genreList.isSelectionEmpty()) {
		    // Unlike the artist and album lists, an empty genre selection is never kept; it falls
		    // back to entry 0.
		    suppressGenres = true;
		    try {
			genreList.addSelectionInterval(0, 0);
		    } finally {
			suppressGenres = false;
		    }
		}
		else if ((e.getFirstIndex() == 0) && genreList.isSelectedIndex(0)) {
		    if (genreList.getSelectedIndices().length != 1) {
			suppressGenres = true;
			try {
			    genreList.removeSelectionInterval(1, genres.size() - 1);
			    genreList.addSelectionInterval(0, 0);
			} finally {
			    suppressGenres = false;
			}
		    }
		}
		else if (genreList.isSelectedIndex(0)) {
		    suppressGenres = true;
		    try {
			genreList.removeSelectionInterval(0, 0);
		    } finally {
			suppressGenres = false;
		    }
		}
		int [] indices = genreList.getSelectedIndices();
		if ((indices != null) && (indices.length == 1))
		    genreList.ensureIndexIsVisible(genreList.getSelectedIndex());
		// The artist list is rebuilt from the new genres before its entry 0 is checked below.
		updateGenres();
		setArtists();
		if (artistList.isSelectedIndex(0))
		    setSelectedArtists();
		else {
		    resetLists();
		    updateHistory();
		}
	    }
	});
	return genrePanel;
    }

    JPanel artistList() {
	JPanel artistPanel = new JPanel(new BorderLayout());
	String label = iContributors;
	// Codes 1 and 14 to 17 pick a specific label; any other value, including the -1 set by the
	// menu, shows the contributors label.
	switch (viewEngine.getShowInArtistList()) {
	case ARTIST:
	    label = iArtists;
	    break;
	case COMPOSER:
	    label = iComposers;
	    break;
	case CONDUCTOR:
	    label = iConductors;
	    break;
	case ORCHESTRA:
	    label = iOrchestras;
	    break;
	case LYRICIST:
	    label = iLyricists;
	    break;
	default:
	    break;
	}
	artistsLabel = new Label2(label);
	artistsLabel.addMouseListener(new MouseAdapter() {
	    // Popup menus are checked on both press and release because the popup trigger comes on
	    // different events on different platforms.
	    public void mousePressed(MouseEvent e) {
		if (e.isPopupTrigger())
		    popup(e);
	    }
	    public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger())
		    popup(e);
	    }
	    void popup(MouseEvent e) {
		int setting = viewEngine.getShowInArtistList();

		JPopupMenu artistsMenu = new JPopupMenu();
		JCheckBoxMenuItem mi;
		// Each check item is ticked when its code matches the current setting.
		mi = new JCheckBoxMenuItem(iContributors, setting == -1);
		mi.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
			setShowInArtistList(-1);
		    }
		});
		artistsMenu.add(mi);

		artistsMenu.addSeparator();
		mi = new JCheckBoxMenuItem(iArtists, setting == ARTIST);
		mi.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
			setShowInArtistList(ARTIST);
		    }
		});
		artistsMenu.add(mi);

		mi = new JCheckBoxMenuItem(iComposers, setting == COMPOSER);
		mi.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
			setShowInArtistList(COMPOSER);
		    }
		});
		artistsMenu.add(mi);

		mi = new JCheckBoxMenuItem(iConductors, setting == CONDUCTOR);
		mi.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
			setShowInArtistList(CONDUCTOR);
		    }
		});
		artistsMenu.add(mi);

		mi = new JCheckBoxMenuItem(iLyricists, setting == LYRICIST);
		mi.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
			setShowInArtistList(LYRICIST);
		    }
		});
		artistsMenu.add(mi);

		mi = new JCheckBoxMenuItem(iOrchestras, setting == ORCHESTRA);
		mi.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
			setShowInArtistList(ORCHESTRA);
		    }
		});
		artistsMenu.add(mi);

		artistsMenu.show(artistsLabel, e.getX(), e.getY());
	    }
	});
	artistPanel.add("North", artistsLabel);
	artistList = createList(artistPanel, artists, true);
	artistList.addListSelectionListener(new ListSelectionListener() {
	    public void valueChanged(ListSelectionEvent e) {
		if (e.getValueIsAdjusting())
		    return;
		if (suppressArtists)
		    return;

		if (!artistList.isSelectionEmpty()) {
		    // Same rule as the genre list, but an empty artist selection is left empty.
		    if (e.getFirstIndex() == 0 && artistList.isSelectedIndex(0)) {
			if (artistList.getSelectedIndices().length != 1) {
			    suppressArtists = true;
			    try {
				artistList.removeSelectionInterval(1, artists.size() - 1);
				artistList.addSelectionInterval(0, 0);
			    } finally {
				suppressArtists = false;
			    }
			}
		    }
		    else if (artistList.isSelectedIndex(0)) {
			suppressArtists = true;
			try {
			    artistList.removeSelectionInterval(0, 0);
			} finally {
			    suppressArtists = false;
			}
		    }
		}
		int [] indices = artistList.getSelectedIndices();
		if ((indices != null) && (indices.length == 1))
		    artistList.ensureIndexIsVisible(artistList.getSelectedIndex());
		setSelectedArtists();
		setImage();
	    }
	});

	artistList.addMouseListener(new MouseAdapter() {
	    public void mousePressed(MouseEvent e) {
		if (e.isPopupTrigger())
		    popup(e);
	    }
	    public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger())
		    popup(e);
	    }
	    void popup(MouseEvent e) {
		// locationToIndex gives -1 on an empty list, so the range check guards elementAt.
		int index = artistList.locationToIndex(e.getPoint());
		int size = artists.size();
		if (! ((0 <= index) && (index < size))) {
		    return;
		}
		Object obj = artists.elementAt(index);
		// Only rows holding an Artist get a menu.
		if (!(obj instanceof Artist))
		    return;
		// A right-click on an unselected row selects only that row; a click inside a
		// multi-selection keeps it.
		if (!artistList.isSelectedIndex(index))
		    artistList.setSelectedIndex(index);
		final Artist clickedArtist = (Artist)obj;
		JPopupMenu artistsMenu = new JPopupMenu();
		JMenuItem mi;

		mi = createMenuItem(iSimilarArtists);
		mi.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
			Vector nearest = viewEngine.nearestArtists(clickedArtist);
			Vector results = new Vector();
			// At most 20 results are kept. Entries named "Various Artists" are skipped and do not
			// count, so up to 20 other artists are still collected.
			for (int i = 0; (i < nearest.size()) && (results.size() < 20); i++) {
			    Artist artist = (Artist)nearest.elementAt(i);
			    if (!artist.toString().equals("Various Artists"))
				results.add(artist);
			}
			// One Search window is shared by every popup. Artist results use mode 0 and album
			// results mode 1; later calls refill it and bring it to the front.
			if (searchAny == null)
			    searchAny = new Search(MusicClient.this, Search.ARTISTS, results);
			else {
			    searchAny.set(Search.ARTISTS, results);
			    searchAny.toFront();
			    searchAny.requestFocus();
			}
		    }
		});
		mi.setEnabled(active && clickedArtist.hasProfile());
		artistsMenu.add(mi);

		Object [] selvals = artistList.getSelectedValues();
		if ((selvals != null) && (selvals.length > 0)) {
		    mi = createMenuItem(iViewSelectedArtists);
		    mi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			    // The selection is read again when the item is chosen, not when the menu was
			    // built.
			    Object [] selvals = artistList.getSelectedValues();
			    Vector selected = new Vector();
			    for (int i = 0; i < selvals.length; i++)
				selected.add(selvals[i]);
			    if (searchAny == null)
				searchAny = new Search(MusicClient.this, Search.ARTISTS, selected);
			    else {
				searchAny.set(Search.ARTISTS, selected);
				searchAny.toFront();
				searchAny.requestFocus();
			    }
			}
		    });
		    // Viewing is disabled while entry 0 is selected.
		    if (artistList.isSelectedIndex(0))
			mi.setEnabled(false);
		    artistsMenu.add(mi);
		}
		PopupUtil.show(artistsMenu, artistList, e.getX(), e.getY());
	    }
	});
	return artistPanel;
    }

    JPanel albumList() {
	JPanel albumPanel = new JPanel(new BorderLayout());
	albumList = createList(albumPanel, albums, iAlbums, true);
	albumList.setCellRenderer(new DefaultListCellRenderer() {
	    public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean expanded) {
		JLabel label = (JLabel)super.getListCellRendererComponent(list, value, index, selected, expanded);
		label.setText((value == null) ? "" : value.toString());
		if (value instanceof Album) {
		    Album album = (Album)value;
		    // A year of 0 shows no suffix, so "Title" with year 1999 renders as "Title (1999)" and
		    // with year 0 as "Title".
		    label.setText(album.toString() +
				  ((album.getYear() == 0) ? "" : " (" + album.getYear() + ")"));
		}
		else
		    label.setText(value.toString());
		label.setBackground(selected ? Skin.getSkin().listSelColor : Skin.getSkin().listColor);
		label.setForeground(Skin.getSkin().listTextColor);
		label.setOpaque(true);
		return label;
	    }
	});
	albumList.addListSelectionListener(new ListSelectionListener() {
	    public void valueChanged(ListSelectionEvent e) {
		if (e.getValueIsAdjusting())
		    return;
		if (suppressAlbums)
		    return;
		if (!albumList.isSelectionEmpty()) {
		    if (e.getFirstIndex() == 0 && albumList.isSelectedIndex(0)) {
			if (albumList.getSelectedIndices().length != 1) {
			    suppressAlbums = true;
			    try {
				albumList.removeSelectionInterval(1, albums.size() - 1);
				albumList.addSelectionInterval(0, 0);
			    } finally {
				suppressAlbums = false;
			    }
			}
		    }
		    else if (albumList.isSelectedIndex(0)) {
			suppressAlbums = true;
			try {
			    albumList.removeSelectionInterval(0, 0);
			} finally {
			    suppressAlbums = false;
			}
		    }
		}
		int [] indices = albumList.getSelectedIndices();
		if ((indices != null) && (indices.length == 1))
		    albumList.ensureIndexIsVisible(albumList.getSelectedIndex());
		setSelectedAlbums();
		setImage();
	    }
	});

	albumList.addMouseListener(new MouseAdapter() {
	    public void mousePressed(MouseEvent e) {
		if (e.isPopupTrigger())
		    popup(e);
	    }
	    public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger())
		    popup(e);
	    }
	    void popup(MouseEvent e) {
		int index = albumList.locationToIndex(e.getPoint());
		int size = albums.size();
		if (! ((0 <= index) && (index < size))) {
		    return;
		}
		Object obj = albums.elementAt(index);
		if (!(obj instanceof Album))
		    return;
		if (!albumList.isSelectedIndex(index))
		    albumList.setSelectedIndex(index);
		final Album clickedAlbum = (Album)obj;
		JPopupMenu albumsMenu = new JPopupMenu();
		JMenuItem mi;

		mi = createMenuItem(iSimilarAlbums);
		mi.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
			Vector nearest = viewEngine.nearestAlbums(clickedAlbum);
			Vector results = new Vector();
			// Unlike similar artists, no entries are skipped; each of up to 20 albums is wrapped
			// in an AlbumProxy.
			for (int i = 0; (i < nearest.size()) && (results.size() < 20); i++) {
			    Album album = (Album)nearest.elementAt(i);
			    results.add(new AlbumProxy(album));
			}
			if (searchAny == null)
			    searchAny = new Search(MusicClient.this, Search.ALBUMS, results);
			else {
			    searchAny.set(Search.ALBUMS, results);
			    searchAny.toFront();
			    searchAny.requestFocus();
			}
		    }
		});
		mi.setEnabled(active && clickedAlbum.hasProfile());
		albumsMenu.add(mi);

		// The item is offered only for filtered albums. Its label is the select-all-artists text
		// when the album has one genre, the select-all-genres text when it has one artist, and the
		// combined text otherwise.
		if (clickedAlbum.isFiltered(MusicClient.this)) {
		    String s;
		    if (!clickedAlbum.containsMultipleGenres())
			s = iSelectAllArtists;
		    else if (!clickedAlbum.containsMultipleArtists())
			s = iSelectAllGenres;
		    else
			s = iSelectAllGenresArtists;
		    mi = createMenuItem(s);
		    mi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			    selectAlbum(clickedAlbum);
			}
		    });
		    albumsMenu.add(mi);
		}

		Object [] selvals = albumList.getSelectedValues();
		// This item also requires showAlbumsView.
		if (showAlbumsView && (selvals != null) && (selvals.length > 0)) {
		    mi = createMenuItem(iViewSelectedAlbums);
		    mi.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			    Object [] selvals = albumList.getSelectedValues();
			    Vector selected = new Vector();
			    for (int i = 0; i < selvals.length; i++)
				selected.add(selvals[i]);
			    if (searchAny == null)
				searchAny = new Search(MusicClient.this, Search.ALBUMS, selected);
			    else {
				searchAny.set(Search.ALBUMS, selected);
				searchAny.toFront();
				searchAny.requestFocus();
			    }
			}
		    });
		    if (albumList.isSelectedIndex(0))
			mi.setEnabled(false);
		    albumsMenu.add(mi);
		}

		PopupUtil.show(albumsMenu, albumList, e.getX(), e.getY());
	    }
	});
	return albumPanel;
    }

    JList createList(JPanel p, DefaultListModel model, String label, boolean visible) {
	p.add("North", new JLabel(label));
	return createList(p, model, visible);
    }

    JList createList(JPanel p, DefaultListModel model, boolean visible) {
	final JList list = new JList(model) {
	    // Every list reads the shared static listWidth and listHeight at layout time, so changing
	    // them affects all lists on their next layout.
	    public Dimension getPreferredScrollableViewportSize() {
		return new Dimension(listWidth, listHeight);
	    }
	};
	// Deferred to the event queue so the height uses the font the list has once the current setup
	// is done. A fixed height also spares Swing from measuring every cell.
	SwingUtilities.invokeLater(new Runnable() {
	    public void run() {
		list.setFixedCellHeight(list.getFontMetrics(list.getFont()).getHeight());
	    }
	});
	// When visible is false the vertical scrollbar is always shown and the default renderer and
	// border are kept.
	JScrollPane scroller = new JScrollPane(list,
					       visible ?
					       JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED :
					       JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
					       JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	if (visible) {
	    list.setCellRenderer(new DefaultListCellRenderer() {
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean expanded) {
		    JLabel label = (JLabel)super.getListCellRendererComponent(list, value, index, selected, expanded);
		    label.setText((value == null) ? "" : value.toString());
		    label.setBackground(selected ? Skin.getSkin().listSelColor : Skin.getSkin().listColor);
		    label.setForeground(Skin.getSkin().listTextColor);
		    label.setOpaque(true);
		    return label;
		}
	    });
	    // The list and viewport are made transparent so the skinned border and background show
	    // through around the opaque cells.
	    list.setOpaque(false);
	    scroller.getViewport().setOpaque(false);
	    scroller.setBorder(new PlatinumBorder(5));
	}
	p.add("Center", scroller);
	return list;
    }

	
	/**
	 * Select a set of artists
	 */
	void setArtists() { 
		// Clearing fires selection events, and the flag makes the listener ignore them. The
		// finally block resets the flag even if an exception is thrown.
		suppressArtists = true;
		try {
			artists.removeAllElements();
		}
		finally {
			suppressArtists = false;
		}
		
		// Index 0 of the model is always the "All" entry, so artist rows sit one index after their
		// position in the vector.
		Vector all = getArtists(null, true);
		// Always add the "All artists" option
		switch (viewEngine.getShowInArtistList()) {
			case COMPOSER : {
				artists.addElement(all.size() == 1 ? iAll1Composer : STRINGS.expand("IDSTR_ALL_NCOMPOSERS", new String[] { StringUtil.l2ac(all.size()) }));
				break;
			}
			case CONDUCTOR : {
				artists.addElement(all.size() == 1 ? iAll1Conductor : STRINGS.expand("IDSTR_ALL_NCONDUCTORS", new String[] { StringUtil.l2ac(all.size()) }));
				break;
			}
			case ORCHESTRA : {
				artists.addElement(all.size() == 1 ? iAll1Orchestra : STRINGS.expand("IDSTR_ALL_NORCHESTRAS", new String[] { StringUtil.l2ac(all.size()) }));
				break;
			}
			case LYRICIST : {
				artists.addElement(all.size() == 1 ? iAll1Lyricist : STRINGS.expand("IDSTR_ALL_NLYRICISTS", new String[] { StringUtil.l2ac(all.size()) }));
				break;
			}
			case ARTIST : {
				artists.addElement(all.size() == 1 ? iAll1Artist : STRINGS.expand("IDSTR_ALL_NARTISTS", new String[] { StringUtil.l2ac(all.size()) }));
				break;
			}
			default : {
				artists.addElement(all.size() == 1 ? iAll1Contributor : STRINGS.expand("IDSTR_ALL_NCONTRIBUTORS", new String[] { StringUtil.l2ac(all.size()) }));
				break;
			}
		}
		for (Enumeration e = all.elements(); e.hasMoreElements(); ) {
			Artist artist = (Artist) e.nextElement();
			artists.addElement(artist);
		}
		
		// Now re-select any previously selected
		boolean scrollPending = true;
		if (selectedArtists != null) {
			for (int i = 0; i < selectedArtists.length; ++i) {
				// Old selections are matched against the rebuilt model, so artists that are no
				// longer listed are silently dropped from the selection.
				final int idx = Util.indexOf(artists, selectedArtists[i]);
				if (idx >= 0) {
					suppressArtists = true;
					try {
						artistList.addSelectionInterval(idx, idx);
					}
					finally {
						suppressArtists = false;
					}
					
					// Only the first re-selected artist is scrolled to. invokeLater runs the
					// scroll on a later event cycle, after the list has handled the model changes.
					if (scrollPending) {
						scrollPending = false;
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								artistList.ensureIndexIsVisible(idx);
							}
						});
					}
				}
			}
		}
		
		// Update Album source
		if (albumSource != null) {
			// The album source keeps only artists still in the list, in the order of
			// albumSource.all.
			Vector restriction = new Vector();
			for (int i = 0; i < albumSource.all.size(); ++i) {
				Artist artist = (Artist) albumSource.all.elementAt(i);
				if (Util.indexOf(artists, artist) >= 0) {
					restriction.add(artist);
				}
			}
			albumSource.artists = restriction;
		}
		
		// And make sure the first artist is visible
		if (scrollPending) {
			// An empty Rectangle sits at the origin, so this scrolls to the top when no restored
			// selection was shown.
			artistList.scrollRectToVisible(new Rectangle());
		}
	}
	
	/**
	 * @return the selected genres, or null when none or "all" is selected
	 */
	GenreInfo[] selectedGenreInfos() {
		GenreInfo[] genres = null;
		Object[] vals = genreList == null ? null : genreList.getSelectedValues();
		if (vals != null && vals.length > 0) {
			if (hideSubcategories) {
				// There are two passes, one to count and one to fill, so the array is exactly
				// sized. Metagenres of 3 and 2 genres give 5 entries. Values that are not
				// MetaGenre, such as the "all" entry, add nothing.
				int nGenre = 0;
				for (int i = 0; i < vals.length; ++i) {
					if (vals[i] instanceof MetaGenre) {
						nGenre += ((MetaGenre) vals[i]).size();
					}
				}
				genres = new GenreInfo[nGenre];
				for (int offset = 0, i = 0; i < vals.length; ++i) {
					if (vals[i] instanceof MetaGenre) {
						for (Iterator it = ((MetaGenre) vals[i]).genres.iterator(); it.hasNext(); ) {
							genres[offset++] = (GenreInfo) it.next();
						}
					}
				}
			}
			else if (genreList.isSelectedIndex(0)) {
				// Index 0 is the "all" entry. Selecting it together with other genres still means
				// no restriction.
				genres = null; // effectivley zero selected
			}
			else {
				genres = new GenreInfo[vals.length];
				for (int i = 0; i < vals.length; ++i) {
					if (vals[i] instanceof GenreInfo) {
						genres[i] = (GenreInfo) vals[i];
					}
				}
			}
		}
		return genres;
	}
	
	UserPlaylist currentList() {
		if (!showLibrary) return null;
		
		TreePath path = libraryTree.getSelectionPath();
		if (path != null) {
			Object temp = path.getLastPathComponent();
			if (temp instanceof DefaultMutableTreeNode) {
				temp = ((DefaultMutableTreeNode) temp).getUserObject();
				if (temp instanceof LibraryPlaylist) {
					return ((LibraryPlaylist) temp).playlist;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Update currently selected playlist ...
	 */
	void updateCurrentList(Vector songs) {
		boolean changed = false;
		UserPlaylist playlist = currentList();
		// Playlists that are not loaded are neither compared nor rewritten.
		if (playlist == null || !playlist.isLoaded()) {
			return;
		}
		
		// Compare the selected songs to the current playlist
		Vector current = playlist.getSongs(viewEngine);
		// Songs are compared in order by equals, so a reordering counts as a change and is written
		// back.
		if (current.size() == songs.size()) {
			for (int i = 0; i < songs.size(); ++i) {
				if (!current.elementAt(i).equals(songs.elementAt(i))) {
					changed = true;
					break;
				}
			}
		}
		else {
			changed = true;
		}
		if (changed) {
			playlist.update(songs);
			playlist.setDirty(true);
			TreePath path = libraryTree.getSelectionPath();
			if (path != null) {
				// The node is repainted, not reloaded: a reload would clear the tree's selection and
				// show the library. A null path then clears the selection.
				libraryTreeModel.nodeChanged((TreeNode) path.getLastPathComponent());
			}
			
			// Refresh library selection
			libraryTree.setSelectionPath(path);
		}
	}
	
	void setSongs(ListGenerator source) {
		setSongs(source, true);
	}
	
	void setSongs(ListGenerator source, boolean doColumn) {
		if (doColumn) {
			// Sorting is reset to column 0 for ByAlbum sources and to column 1 otherwise, in
			// ascending order.
			header.setSelectedColumn(source instanceof ByAlbum ? 0 : 1);
			header.setReversed(false);
			header.repaint();
		}
		
		tableSource = source;
		if (source == null) {
			_setSongs((Vector) null, "");
		}
		else {
			_setSongs(source.getSongs(this), source.getTitle(this));
		}
		updateHistory();
	}
	
	void _setSongs(Vector songs, String label) {
		// The selection is captured before the rows are cleared, because setNumRows(0) drops it.
		// Songs are later re-selected by equals against the new rows.
		int[] indices = table.getSelectedRows();
		Song[] selected = new Song[indices.length];
		for (int i = 0; i < indices.length; ++i) {
			selected[i] = (Song) model.getValueAt(indices[i], TitleOffset);
		}
		
		// The flag is set so the song selection listener ignores rows vanishing during the clear.
		suppressSongs = true;
		try {
			model.setNumRows(0);
		}
		finally {
			suppressSongs = false;
		}
		if (songs == null || songs.size() == 0) {
			tableTitle.setText("");
			tableTitle2.setText("");
			setButtons();
			if (songs != null) updateCurrentList(songs);
		}
		else {
			int n;
			long minutes, hours, seconds;
			long bytes;
			String box;
			
			n = songs.size();
			seconds = 0;
			bytes = 0;
			for (Enumeration e = songs.elements(); e.hasMoreElements(); ) {
				Song song = (Song) e.nextElement();
				seconds += song.seconds();
				bytes += song.bytes();
				addRow(song);
			}
			
			box = StringUtil.l2ac(n) + (n == 1 ? i1Song : iNSongs) + ", ";
			// Sizes use whole megabytes from integer division. Above 1024 MB the size is shown in
			// GB with one decimal, so 1536 MB gives "1.5" GB, while exactly 1024 MB stays "1024"
			// MB.
			if ((bytes / (1024 * 1024)) > 1024) {
				box += DoubleUtil.toString((bytes / (1024 * 1024)) / 1024.0, 1) + iGB + ", ";
			}
			else {
				box += StringUtil.l2ac(bytes / (1024 * 1024)) + iMB + ", ";
			}
			// Seconds are truncated to whole minutes. Only more than 60 minutes switches to h:mm,
			// so 60 minutes shows as minutes and 125 minutes shows as "2:05" hours.
			minutes = seconds / 60;
			if (minutes > 60) {
				hours = minutes / 60;
				minutes = minutes % 60;
				if (minutes == 0) {
					box += StringUtil.l2ac(hours) + ":00 " + iHr;
				}
				else if (minutes < 10) {
					box += StringUtil.l2ac(hours) + ":0" + minutes + " " + iHr;
				}
				else {
					box += StringUtil.l2ac(hours) + ":" + minutes + " " + iHr;
				}
			}
			else {
				box += minutes + " " + iMin;
			}
			tableTitle.setText(label);
			tableTitle2.setText(box);
			table.scrollRectToVisible(new Rectangle());
			setButtons();
			
			// Attempt to re-select previous
			for (int i = 0; i < selected.length; ++i) {
				if (Util.contains(songs, selected[i])) {
					for (int j = 0; j < model.getRowCount(); ++j) {
						if (model.getValueAt(j, TitleOffset).equals(selected[i])) {
							table.addRowSelectionInterval(j, j);
							break;
						}
					}
				}
			}
			
			// The new song list is pushed into the selected user playlist if it differs.
			updateCurrentList(songs);
		}
	}
	
	/**
	 * Rows are appended without recomputing the title or the totals.
	 */
	void addSongs(Vector songs) {
		if (songs == null || songs.size() == 0) {
			return;
		}
		for (Enumeration e = songs.elements(); e.hasMoreElements(); ) {
			Song song = (Song) e.nextElement();
			addRow(song);
		}
		setButtons();
	}
	
	String getLength(Song song) {
		int seconds = song.seconds();
		// A length of 0 shows blank; 125 seconds gives "2:05".
		if (seconds == 0) {
			return "";
		}
		else {
			int minutes = seconds / 60;
			seconds = seconds % 60;
			return minutes + ":" + (seconds < 10 ? "0" : "" ) + seconds;
		}
		
	}
	
	/**
	 * Returns null when the table is empty or no song qualifies. When includeAll is false, only
	 * songs with an analysis are kept.
	 */
	Song[] playlistSongs(boolean includeAll) {
		if (table.getRowCount() == 0) {
			return null;
		}
		Vector selected = new Vector();
		for (int i = 0; i < table.getRowCount(); ++i) {
			Song song = (Song) table.getValueAt(i, TitleOffset);
			if (includeAll || song.hasAnalysis()) {
				selected.addElement(song);
			}
		}
		if (selected.size() == 0) {
			return null;
		}
		
		Song[] songs = new Song[selected.size()];
		for (int i = 0; i < selected.size(); ++i) {
			songs[i] = (Song) selected.elementAt(i);
		}
		return songs;
	}
	
	/**
	 * whether all selected songs have an analysis
	 * @return true if selected set includes unprocessed songs
	 */  
	boolean selectedSongsNeedAnalysis() {
		Song[] songs = selectedSongs(true);
		if (songs != null) {
			for (int i = 0; i < songs.length; ++i) {
				// Dead songs never count as needing analysis.
				if (!songs[i].isDead() && !songs[i].isProcessed()) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Selected songs; unless includeAll is set, only those with an analysis.
	 */
	Song[] selectedSongs(boolean includeAll) {
		int[] selectedIndices = table.getSelectedRows();
		if (selectedIndices == null) {
			return null;
		}
		Vector v = new Vector();
		for (int i = 0; i < selectedIndices.length; ++i) {
			Song song = (Song) table.getValueAt(selectedIndices[i], TitleOffset);
			if (!includeAll && !song.hasAnalysis()) {
				continue;
			}
			v.addElement(song);
		}
		
		// Returns an empty array, not null, when no row qualifies.
		Song[] songs = new Song[v.size()];
		for (int i = 0; i < v.size(); ++i) {
			songs[i] = (Song) v.elementAt(i);
		}
		return songs;
	}
	
	/**
	 * Both selections are cleared under their suppress flags, so the listeners do not reload the
	 * table before the list is shown.
	 */
	void setList(Vector songs, boolean presorted, String name) {
		Playlist list = new Playlist(songs);
		list.fixed = presorted;
		list.title = name;
		// Old album and artist selections are discarded, which makes later playlist() calls seed
		// from this list's selected songs only.
		suppressAlbums = true;
		try {
			albumList.clearSelection();
		} finally {
			suppressAlbums = false;
		}
		albums.removeAllElements();
		albumSource = null;
		selectedAlbums = null;
		suppressArtists = true;
		try {
			artistList.clearSelection();
		} finally {
			suppressArtists = false;
		}
		selectedArtists = null;
		setSongs(list);
	}
	
	void play(boolean allowAdd) {
		try {
			Song[] songs;
			
			if (allowAdd) {
				songs = playlistSongs(true);
			}
			else {
				songs = selectedSongs(true);
			}
			// When the chosen songs are empty, every table row is played.
			if (songs == null || songs.length == 0) {
				songs = new Song[table.getRowCount()];
				for (int i = 0; i < table.getRowCount(); ++i) {
					songs[i] = (Song) table.getValueAt(i, TitleOffset);
				}
			}
			
			File playlist = null;
			// A single song is handed to the player as its own file. Otherwise, or when mp3()
			// gives null, a temporary .m3u is written.
			if (songs != null && songs.length == 1) {
				playlist = songs[0].mp3();
			}
			if (playlist == null) {
				// Several songs: write them to a temporary playlist
				playlist = File.createTempFile("playlist", ".m3u");
				// The file is removed only when the JVM exits, since the player reads it after
				// this method returns.
				playlist.deleteOnExit();
				savePlaylist(playlist, allowAdd);
			}
			
			play(playlist);
			
			++nPlays;
			
			// The mix suggestion is offered only after more than three plays. Once it has been
			// shown, or when prompting is off, suggestMix is cleared for the rest of this
			// instance.
			if (suggestMix && nPlays > 3) {
				if (askSuggestMix) {
					boolean anyAnalyzed = false;
					for (int i = 0; i < songs.length; ++i) {
						if (songs[i].hasAnalysis()) {
							anyAnalyzed = true;
							break;
						}
					}
					if (anyAnalyzed) {
						boolean[] options = confirmAsk(iSuggestMix, iDontShow, !askSuggestMix);
						// The second answer disables future prompts; the first one starts a mix.
						askSuggestMix = !options[1];
						if (options[0]) {
							Object selected = getLibrarySelection();
							// Generating a mix ends in updateCurrentList, which would overwrite a
							// selected user playlist with the mix, so the library selection is
							// moved to the engine filter first.
							if (selected instanceof UserPlaylist) {
								setLibrarySelection(viewEngine.getFilter());
							}
							playlist();
						}
						suggestMix = false;
					}
				}
				else {
					suggestMix = false;
				}
			}
		}
		catch (IOException ex) {
			App.logException(ex);
		}
	}
	
	void play(File playlist) {
		try {
			// When no player is configured on other systems, nothing happens and no message is
			// shown.
			if (isWindows()) {
				if (!DefaultWindowsViewer.execute(playlist.getAbsolutePath())) {
					showMessage(iNoPlayer);
				}
			}
			else if (player != null && player.length() > 0) {
				final String path = playlist.getAbsolutePath();
				new Thread() {
					public void run() {
						try {
							if (kueck) {
								System.out.println ("Play: " + path);
							}
							// The array form of exec passes the path as one argument, so spaces in
							// it are not split. The separate thread keeps the Swing thread from
							// waiting on process start.
							Runtime.getRuntime().exec(new String[] { player, path });
							
						}
						catch (IOException ex) {
							App.logException(ex);
						}
					}
				}.start();
			}
		}
		catch (Throwable ex) {
			// Any failure is logged here and never reaches the caller.
			App.logException(ex);
		}
	}
	
	/**
	 * Note that songs must be local files for this to work!
	 */
	void play(Song[] songs) {
		try {
			// The playlist of this name is deleted and recreated so it holds only these songs.
			String playlist = "MusicIP Mixer Playlist";
			StringBuffer buf = new StringBuffer();
			buf.append("tell application \"iTunes\"\n");
			buf.append("    activate\n");
			buf.append("    if exists playlist \"" + playlist + "\" then\n");
			buf.append("        delete playlist \"" + playlist + "\"\n");
			buf.append("    end if\n");
			buf.append("    make new user playlist with properties {name:\"" + playlist + "\"}\n");
			buf.append("    add {");
			for (int i = 0; i < songs.length; ++i) {
				// Escape the path so it stays a single AppleScript string literal
				String escaped = songs[i].mp3().getAbsolutePath().replace("\\", "\\\\").replace("\"", "\\\"");
				buf.append("POSIX file(\"" + escaped + "\")");
				if (i < songs.length - 1) {
					buf.append(",");
				}
			}
			buf.append("} to playlist \"" + playlist + "\"\n");
			buf.append("   play playlist \"" + playlist + "\"\n");
			buf.append("   set view of front window to playlist \"" + playlist + "\"\n");
			buf.append("end tell\n");
			
			
			// The Cocoa classes are reached by reflection, so this class compiles and loads
			// without them. Where they are absent, the exception is caught and logged below.
			Class nsAppleScriptClass = Class.forName("com.apple.cocoa.foundation.NSAppleScript");
			Class nsMutableDictionaryClass = Class.forName("com.apple.cocoa.foundation.NSMutableDictionary");
			Constructor constructor = nsAppleScriptClass.getConstructor(new Class[] { String.class });
			Object script = constructor.newInstance(new Object[] { buf.toString() });
			Method compile = nsAppleScriptClass.getDeclaredMethod("compile", new Class[] { nsMutableDictionaryClass });
			Object value = compile.invoke(script, new Object[] { nsMutableDictionaryClass.newInstance() });
			
			// The fallback runs when compile does not return Boolean true. It opens each file by
			// URL one at a time, escaping only spaces.
			if ((value instanceof Boolean) && ((Boolean) value).booleanValue()) {
				Method execute = nsAppleScriptClass.getDeclaredMethod("execute", new Class[] { nsMutableDictionaryClass });
				execute.invoke(script, new Object[] { nsMutableDictionaryClass.newInstance() });
			}
			else {
				// Alternate, less elegant, but functioning mechanism !
				Class eioFileManagerClass = Class.forName("com.apple.eio.FileManager");
				Method openURL = eioFileManagerClass.getDeclaredMethod("openURL", new Class[] { String.class });
				Object eioFileManager;
				
				if (songs != null) {
					for (int i = 0; i < songs.length; ++i) {
						String mp3 = "file://" + StringUtil.replace(songs[i].mp3().getAbsolutePath(), " ", "%20");
						eioFileManager = eioFileManagerClass.newInstance();
						openURL.invoke(eioFileManager, new Object[] { mp3 });
					}
				}
			}
		}
		catch (Throwable ex) {
			App.logException(ex);
		} 
	}
	
	static boolean contains(Object[] arr, Object v) {
		for (int i = 0; i < arr.length; ++i) {
			// Elements are compared with equals, in order.
			if (arr[i].equals(v)) {
				return true;
			}
		}
		return false;
	}
	
	void playlist() {
		playlist(false);
	}
	
	void playlist(boolean localFilesOnly) {
		Song[] selected = selectedSongs(false);
		if (selected == null || selected.length == 0) {
			String variety = "";
			Vector songs = new Vector();
			SongFilter savedFilter = viewEngine.getFilter();
			// The engine filter is cleared only while seeds are collected. The finally block
			// restores it even if collection fails.
			if (localFilesOnly) {
				viewEngine.setFilter(null);
			}
			try {
				// Albums take precedence over artists as mix seeds.
				if (selectedAlbums != null && selectedAlbums.length > 0) {
					variety = iAlbumMix;
					for (int i = 0; i < selectedAlbums.length; ++i) {
						if (selectedAlbums[i] instanceof Album) {
							Vector albumSongs = viewEngine.getSongs((Album) selectedAlbums[i], true);
							if (albumSongs != null) {
								for (Enumeration e = albumSongs.elements(); e.hasMoreElements(); ) {
									songs.add(e.nextElement());
								}
							}
						}
					}
				}
				else if (selectedArtists != null && selectedArtists.length > 0) {
					variety = iArtistMix;
					for (int i = 0; i < selectedArtists.length; ++i) {
						if (selectedArtists[i] instanceof Artist) {
							Vector artistSongs = viewEngine.getSongs((Artist) selectedArtists[i], true);
							if (artistSongs != null) {
								for (Enumeration e = artistSongs.elements(); e.hasMoreElements(); ) {
									songs.add(e.nextElement());
								}
							}
						}
					}
				}
			}
			finally {
				viewEngine.setFilter(savedFilter);
			}
			if (songs.size() == 0) {
				showMessage(iSelectArtistAlbumSong);
			}
			else {
				profileMix(variety, songs);
			}
		}
		else {
			// Songs selected
			playlist(selected);
		}
	}
	
	void playlist(Song[] songs) {
		playlist(songs, genrePreference, variety);
	}
	
	/**
	 *  Generate a playlist.
	 *
	 * @param   songs seed songs for the playlist.
	 */
	public void playlist(Song[] songs, int level, int variety) {
		if (songs == null || songs.length == 0) {
			return;
		}
		
		// Unselect any selected songs
		table.clearSelection();
		Vector playlist = null;
		try {
			// With no genre restriction, the engine's genres are cleared. updateGenres runs in
			// finally, so the genre list is refreshed even if generation throws.
			if (!restrictToGenre) {
				viewEngine.setGenres(null);
			}
			int duplicateLimit = restrictDuplicateArtistCount;
			if (!restrictArtistCount) {
				// Don't request it 
				restrictDuplicateArtistCount = 0;
			}
			playlist = viewEngine.playlist(songs, level, variety, playlistSize, playlistType, restrictDuplicateArtistCount, dupArtistType);
			
			restrictDuplicateArtistCount = duplicateLimit;
		}
		finally {
			updateGenres();
		}
		setSongs(new BySongs(songs, playlist, restrictToGenre, level));
	}


	/** Picks up to four random songs from the list as seeds and views the resulting mix. */
	void profileMix(String title, Vector songs) {
		Vector seeds=null;
		if (songs.size()>4) {
			seeds=new Vector();
			for (int i=0;i<4;++i) {
				int index=(int)(Math.random()*songs.size());
				// Keeps the index in range if the product rounds up to the list size.
				if (index==songs.size()) --index;
				seeds.add(songs.elementAt(index));
				// Each pick is removed from the caller's vector, so the four seeds differ but the
				// passed list is changed.
				songs.removeElementAt(index);
			}
		} else seeds=songs;

		Song[] songList=new Song[seeds.size()];
		for (int i=0;i<seeds.size();++i)
			songList[i]=(Song)seeds.elementAt(i);

		table.clearSelection();
		Vector songResults=null;

		int level=genrePreference;
		// Mixes always use a genre preference of at least 100, so the default of 10 becomes 100.
		// The raised value is also stored in the resulting query.
		if (level<100) level=100;
		try {
			if (!restrictToGenre) viewEngine.setGenres(null);
			int restore=restrictDuplicateArtistCount;
			if (!restrictArtistCount) restrictDuplicateArtistCount=0;
			songResults=viewEngine.playlist(
			songList,level,variety,playlistSize,playlistType,restrictDuplicateArtistCount,dupArtistType);
			// The field is put back to its saved value after the call.
			restrictDuplicateArtistCount=restore;
		} finally {
			// Runs even if the engine call throws, after genres may have been cleared above.
			updateGenres();
		}

		BySongs bsongs=new BySongs(songList, songResults, restrictToGenre, level);
		bsongs.setTitle(title);
		setSongs(bsongs);
	}

	/** Remixes the current song query. */
	public void remix(BySongs bsongs) {
		table.clearSelection();
		Vector songResults=null;

		// Engine calls are made under the native lock. It is released before updateGenres runs.
		NativeEngine.lock();
		try {
			if (!restrictToGenre) viewEngine.setGenres(null);
			int restore=restrictDuplicateArtistCount;
			if (!restrictArtistCount) restrictDuplicateArtistCount=0;
			songResults=viewEngine.remix(
				bsongs.songsLike, bsongs.songs,
				bsongs.positive, bsongs.negative, bsongs.exclude,
				genrePreference, variety, playlistSize, playlistType,
				restrictDuplicateArtistCount, dupArtistType);
			restrictDuplicateArtistCount=restore;
		} finally {
			NativeEngine.unlock();
			updateGenres();
		}

		bsongs.songs=songResults;
		setSongs(bsongs);
	}

	void deleteFromLibrary(Vector removeSongs, boolean delete) {
		// The songs are taken out of the current view first. Then files are optionally removed
		// from disk and the songs are removed from the engine.
		delete(removeSongs);
		boolean removed=false;
		for (int i=0;i<removeSongs.size();++i) {
			Song song=(Song)removeSongs.elementAt(i);
			if (delete) song.mp3().delete();
			removed|=viewEngine.delete(song,true);
		}
		NativeEngine.lock();
		try {
			// Recalibration runs, under the native lock, only when the engine reported that at
			// least one song was removed.
			if (removed) calibrate();
		} finally {
			NativeEngine.unlock();
		}
		setArtists();
		resetLists();
		updateStatus();
	}

	void delete(Vector toDelete) {
		boolean deleted=false;
		Vector remaining=new Vector();
		for (int i=0;i<table.getRowCount();++i) {
			Song song=(Song)table.getValueAt(i,TitleOffset);
			if (!toDelete.contains(song)) remaining.add(song);
			else deleted=true;
		}
		if (deleted) {
			Playlist p=null;
			if (tableSource instanceof BySongs) {
				// For a song query, the removed songs are recorded as exclusions on a copy, and
				// the copy gets the remaining songs. The current query object is left unchanged.
				p=((BySongs)tableSource).copy();
				for (int i=0;i<table.getRowCount();++i) {
					Song song=(Song)table.getValueAt(i,TitleOffset);
					if (toDelete.contains(song)) {
						((BySongs)p).addExclusion(song);
					}
				}
				((BySongs)p).songs=remaining;
			} else {
				p=new Playlist(remaining);
			}
			// The new playlist keeps the old source's title and track display.
			if (tableSource!=null) {
				p.title=tableSource.getTitle(this);
				p.tracks=tableSource.showTracks();
			}
			setSongs(p);
		}
	}

	void delete() {
		boolean deleted=false;
		Vector remaining=new Vector();
		for (int i=0;i<table.getRowCount();++i) {
			if (!table.isRowSelected(i)) remaining.add(table.getValueAt(i,TitleOffset));
			else deleted=true;
		}
		if (deleted) {
			Playlist p=null;
			if (tableSource instanceof BySongs) {
				p=((BySongs)tableSource).copy();
				for (int i=0;i<table.getRowCount();++i) {
					if (table.isRowSelected(i)) {
						((BySongs)p).addExclusion((Song)table.getValueAt(i,TitleOffset));
					}
				}
				((BySongs)p).songs=remaining;
			} else {
				p=new Playlist(remaining);
			}
			if (tableSource!=null) {
				p.title=tableSource.getTitle(this);
				p.tracks=tableSource.showTracks();
			}
			setSongs(p);
		}
	}

	void savePlaylist(File file, boolean playlist) throws IOException
	{
		Song[] songs=null;
		if (playlist) songs=playlistSongs(true);
		else songs=selectedSongs(true);
		// With nothing chosen, every row in the table is saved.
		if (songs==null||songs.length==0) {
			songs=new Song[table.getRowCount()];
			for (int i=0;i<table.getRowCount();++i) {
				songs[i]=(Song)table.getValueAt(i,TitleOffset);
			}
		}
		boolean extm3u=true;
		PrintWriter writer=new PrintWriter(new FileWriter(file));
		if (extm3u) writer.println("#EXTM3U");
		for (int i=0;i<songs.length;++i) {
			File f=songs[i].mp3();
			if (f==null||!f.exists()) continue;
			// Writes extended M3U. For example, a 215-second song gives "#EXTINF:215,<name>"
			// followed by its absolute path. Songs whose file is missing are skipped.
			if (extm3u) writer.println(
				"#EXTINF:"+songs[i].seconds()+","+songs[i].name());
			writer.println(f.getAbsolutePath());
		}
		writer.close();
	}

	void setButtons() {
		int len=table.getRowCount();
		play.setEnabled(len>0);
		// Saving and adding songs are only allowed while the view shows the user's own engine.
		saveAsPlaylist.setEnabled(len>0&&viewEngine==userEngine);
		saveAsMood    .setEnabled(len>0&&viewEngine==userEngine);
		openPlaylist.setEnabled(viewEngine==userEngine);
		addSongs.setEnabled(viewEngine==userEngine);
		shuffle.setEnabled(len>1);
		Song[] ss=selectedSongs(false);
		playlist.setEnabled(
			(ss!=null&&ss.length>0)
			||(selectedArtists!=null&&selectedArtists.length>0)
			||(selectedAlbums!=null&&selectedAlbums.length>0));

		deleteSongs.setEnabled(table.getSelectedRowCount()>0);
		processSelected.setEnabled(!areWorkersRunning()&&selectedSongsNeedAnalysis());
	}
	void setImage() {
		// Cleared first so an early return never leaves a stale image source.
		folderImage=null;
		imageSource=null;
		if (!showLibrary) return;
		if (!showImages) return;
		Song song=null;
		if (table.getSelectedRowCount()>0) {
			song=(Song)table.getValueAt(table.getSelectedRow(),TitleOffset);
		} else if (table.getRowCount()>0) {
			Album album=null;
			boolean sameAlbum=true;
			for (int i=0;i<table.getRowCount();++i) {
				Song rowSong=(Song)table.getValueAt(i,TitleOffset);
				if (album==null) album=rowSong.album();
				else if (!album.equals(rowSong.album())) {
					sameAlbum=false;
				}
			}
			// With no selection, an image is shown only when every row belongs to one album. The
			// first row then stands for that album.
			if (sameAlbum) song=(Song)table.getValueAt(0,TitleOffset);
			if (artistRoot!=null) {
			}
		}
		if (song==null) {
			imageLabel.setIcon(Skin.getSkin().defaultImage);
			imageLabel.setBorder(new EmptyBorder(0,0,0,0));
			return;
		}
		try {
			File f=song.mp3();
			// A missing file returns without changing the current icon.
			if (f==null||!f.exists()) return;
			TagWriter tagWriter=NativeEngine.getTagWriter(f.getAbsolutePath(),true);
			byte[] bytes=tagWriter==null?null:tagWriter.getImage();
			// The tag writer is released right after reading, whether or not an image was found.
			if (tagWriter!=null) NativeEngine.deleteTagWriter(tagWriter.getID(),tagWriter.getFormat());
			ImageIcon icon=null;
			// An embedded image wins. Otherwise the first file in the folder whose name starts
			// with "folder." or "cover." is used.
			if (bytes!=null&&bytes.length>0) {
				imageSource=song;
				icon=new ImageIcon(bytes);
			} else if (loadFolderImages) {
				File parent=f.getParentFile();
				File[] children=parent.listFiles();
				for (int i=0;i<children.length;++i) {
					String name=children[i].getName();
					if (name.startsWith("folder.")
					||name.startsWith("cover.")) {
						folderImage=children[i];
						icon=new ImageIcon(children[i].getAbsolutePath());
						break;
					}
				}
			}
			if (icon!=null) {
				Dimension d=imagePanel.getPreferredSize();
				double w=icon.getIconWidth(), h=icon.getIconHeight();
				int border=8;
				// Scales down to fit inside the panel less an 8-pixel border, keeping the aspect
				// ratio. For example, a 208x208 panel and a 400x300 image give a factor of
				// min(200/400, 200/300) = 0.5, so the image becomes 200x150. Smaller images are
				// left unscaled.
				if (w>d.width-border||h>d.height-border) {
					double factor=Math.min(
						(d.width-border)/w,(d.height-border)/h);
					icon.setImage(icon.getImage().getScaledInstance(
					(int)(w*factor),(int)(h*factor),Image.SCALE_SMOOTH));
				}
				imageLabel.setIcon(icon);
				imageLabel.setBorder(new BevelBorder(BevelBorder.LOWERED));
			} else {
				imageLabel.setIcon(Skin.getSkin().defaultImage);
				imageLabel.setBorder(new EmptyBorder(0,0,0,0));
			}
		} catch(Throwable t) {
			App.logException(t);
			imageLabel.setIcon(Skin.getSkin().defaultImage);
			imageLabel.setBorder(new EmptyBorder(0,0,0,0));
			return;
		}
	}

	boolean checkSong(Song song) {
		return viewEngine.checkSong(song);
	}

	boolean checkAlbum(Album album) {
		return viewEngine.checkAlbum(album);
	}

	boolean checkArtist(Artist artist) {
		return viewEngine.checkArtist(artist);
	}

	void resetLists() {
		header.setSelectedColumn(-1);
		header.repaint();
		if (tableSource!=null) {
			Vector items=tableSource.getSongs(this);
			if (tableSource.isFixed()) {
				_setSongs(items,tableSource.getTitle(this));
			} else {
				// Non-fixed sources are copied into a new vector, so the table does not share the
				// source's vector.
				Vector newItems=new Vector();
				for (Song song:(Vector<Song>)items) {
					newItems.add(song);
				}
				_setSongs(newItems,tableSource.getTitle(this));
			}
		}
		Object[] selectedAlbums=this.selectedAlbums;
		// suppressAlbums tells album-list listeners to ignore the changes made here. It is reset
		// in finally so a failure cannot leave album selection events muted.
		suppressAlbums=true;
		try {
			albums.removeAllElements();
		} finally {
			suppressAlbums=false;
		}
		if (albumSource!=null) {
			boolean first=true;
			Vector albums=albumSource.getAlbums(this);
			for (Album album:(Vector<Album>)albums) {
				// The first entry is an "all albums" label with the album count. It is added only
				// when there is at least one album.
				if (first) {
					first=false;
					this.albums.addElement(
						(albums.size()==1)
							?iAll1Album
							:STRINGS.expand(
								"IDSTR_ALL_NALBUMS",
								new String[] { StringUtil.l2ac(albums.size()) } ));
				}
				this.albums.addElement(album);
			}
			// selectedAlbums is null while no album was ever selected with the albums shown. The local
			// copy saved above keeps the old selection while the list is cleared and refilled.
			if (showAlbumsView && selectedAlbums!=null) for (int i=0;i<selectedAlbums.length;++i) {
				int index=Util.indexOf(this.albums,selectedAlbums[i]);
				if (index>=0) {
					suppressAlbums=true;
					try {
						albumList.addSelectionInterval(index,index);
					} finally {
						suppressAlbums=false;
					}
				}
			}
		}
	}

	int getPlaylistSize() { return playlistSize; }
	int getPlaylistType() { return playlistType; }
	int getGenrePreference() { return genrePreference; }
	int getVariety() { return variety; }

	void setPlaylistSize(int n) {
		playlistSize=n;
		// Each setter also passes the new value to the native engine under its option key.
		NativeEngine.setOption("mixsize",Integer.toString(playlistSize));
	}
	void setPlaylistType(int n) {
		playlistType=n;
		NativeEngine.setOption("mixtype",Integer.toString(playlistType));
	}
	void setGenrePreference(int n) {
		genrePreference=n;
		NativeEngine.setOption("style",Integer.toString(genrePreference));
	}
	void setVariety(int n) {
		variety=n;
		NativeEngine.setOption("variety",Integer.toString(variety));
	}

	void setLibrarySelection(Object library) {
		if (!showLibrary) return;
		TreeNode root=(TreeNode)libraryTreeModel.getRoot();
		// The tree is reloaded before selecting. A null library selects the first row.
		libraryTreeModel.reload();
		if (library==null) libraryTree.setSelectionRow(0);
		else setLibrarySelection(library,new TreePath(root));
	}

	/**
	 * Depth-first search. The first node whose Library object equals the target is selected.
	 */
	boolean setLibrarySelection(Object library, TreePath path) {
		Object component=path.getLastPathComponent();
		if (component instanceof DefaultMutableTreeNode) {
			Object obj=((DefaultMutableTreeNode)component).getUserObject();
			if (obj instanceof Library&&library.equals(
			((Library)obj).getObject())) {
				libraryTree.setSelectionPath(path);
				return true;
			} else {
				int index=0;
				for (Enumeration children=((TreeNode)component).children();
				     children.hasMoreElements();++index) {
					if (setLibrarySelection(
					library,path.pathByAddingChild(children.nextElement()))) {
					   return true;
					}
				}
			}
		}
		return false;
	}

	Object getLibrarySelection() {
		if (!showLibrary) return null;
		TreePath path=libraryTree.getSelectionPath();
		if (path==null) return null;
		Object component=path.getLastPathComponent();
		if (!(component instanceof DefaultMutableTreeNode)) return null;
		Object obj=((DefaultMutableTreeNode)component).getUserObject();
		if (!(obj instanceof Library)) return null;
		return ((Library)obj).getObject();
	}

	/** Adds a filter to the library. */
	void addFilter(String name, int nConditions,
	int[] kinds, int[] comparators, String[] from,
	String[] to, boolean all) {
		SongFilter f=viewEngine.addFilter(
			name,nConditions,kinds,comparators,from,to,all);
		setFilter(f);
		setLibrarySelection(f);
	}

	/** Updates a filter in the library. */
	void updateFilter(SongFilter f,
	String name, int nConditions,
	int[] kinds, int[] comparators, String[] from,
	String[] to, boolean all) {
		updateFilter(true,f,name,nConditions,kinds,comparators,from,to,all);
	}
	/**
	 * With refresh false, only the filter and engine are updated, and the view is left alone.
	 */
	void updateFilter(boolean refresh, SongFilter f,
	String name, int nConditions,
	int[] kinds, int[] comparators, String[] from,
	String[] to, boolean all) {
		f.setData(nConditions,kinds,comparators,from,to,all);
		f.setName(name);
		viewEngine.updateFilter(
			f,name,nConditions,kinds,comparators,from,to,all);
		if (refresh) {
			setFilter(f);
			setLibrarySelection(f);
		}
	}

	/** Deletes a filter from the library. */
	void deleteFilter(SongFilter f) {
		viewEngine.deleteFilter(f);
		setFilter(null);
		libraryTreeModel.reload();
	}

	/** Creates a new filter for filtering the library. */
	void customFilter(int nConditions,
	int[] kinds, int[] comparators, String[] from,
	String[] to, boolean all) {
		setFilter(viewEngine.customFilter(nConditions,kinds,comparators,from,to,all));
	}

	/** Applies the filter and refreshes the library view. */
	void setFilter(SongFilter f) {
		// The engine filter is set before the library and views are rebuilt from it.
		viewEngine.setFilter(f);

		updateLibrary(false);

		updateFromEngine(true);

		updateStatus();
		updateHistory();
	}

	public Vector getFilters() {
		return viewEngine.getFilters();
	}

	public SongFilter getFilter() { return viewEngine.getFilter(); }

	public void storeData(final Vector songs) {
		// An open progress dialog means another save is still running, so this call does nothing.
		if (progress!=null) return;
		finishedStoreData=false;
		final Vector failed=new Vector();
		new Thread() {
			public void run() {
				SwingUtilities.invokeLater(
				new Runnable() {
					public void run() {
						progress=
							new SongLoadingProgress(MusicClient.this,iSavingChanges,0);
						progress.internalTotal=songs.size();
						// The dialog is created later on the event thread, so the store loop may
						// already be done by then. In that case the dialog is closed at once
						// instead of being shown.
						if (finishedStoreData) {
							progress.close();
							progress=null;
						} else {
							progressInterrupted=false;
							progress.setVisible(true);
						}
					}
				});
			}
		}.start();
		// Songs are stored on the calling thread. The finally block always marks the work finished
		// and schedules the dialog to close, even if a store throws.
		try {
			int n=1;
			for (Iterator i=songs.iterator();i.hasNext();++n) {
				Song song=(Song)i.next();
				boolean ok=viewEngine.storeData(song);
				if (!ok) failed.add(song);
				if (progress!=null) progress.update(TagEditor.iSavingOf,n,songs.size());
			}
		} finally {
			finishedStoreData=true;
			new Thread() {
				public void run() {
					SwingUtilities.invokeLater(
					new Runnable() {
						public void run() {
							if (progress!=null) {
								progress.close();
								progress=null;
							}
						}
					});
				}
			}.start();
		}

		if (failed.size()>0) {
			StringBuffer message=new StringBuffer(iErrorWriting+"\n");
			for (Iterator i=failed.iterator();i.hasNext();) {
				Song song=(Song)i.next();
				message.append(song.mp3().getAbsolutePath()+"\n");
			}
			showMessage(message.toString());
		}
	}

	public void setImage(final Vector songs, String image) {
		if (progress!=null) return;
		finishedSetImage=false;
		final Vector failed=new Vector();
		new Thread() {
			public void run() {
				SwingUtilities.invokeLater(
				new Runnable() {
					public void run() {
						progress=
							new SongLoadingProgress(MusicClient.this,iSavingChanges,0);
						progress.internalTotal=songs.size();
						if (finishedSetImage) {
							progress.close();
							progress=null;
						} else {
							progressInterrupted=false;
							progress.setVisible(true);
						}
					}
				});
			}
		}.start();
		try {
			int n=1;
			for (Iterator i=songs.iterator();i.hasNext();++n) {
				Song song=(Song)i.next();
				TagWriter tagWriter=
					NativeEngine.getTagWriter(song.mp3().getAbsolutePath(),false);
				if (tagWriter!=null) {
					if (tagWriter.setImage(image)) {
						// A song is marked as having an image only when its changes were saved.
						if (tagWriter.saveChanges(preserveTimestamp)) {
							song.setImage(true);
						} else failed.add(song);
					}
					NativeEngine.deleteTagWriter(tagWriter.getID(),tagWriter.getFormat());
				}
				if (progress!=null) progress.update(TagEditor.iSavingOf,n,songs.size());
			}
			// Refreshes the displayed image in case the shown song was changed.
			setImage();
		} finally {
			finishedSetImage=true;
			new Thread() {
				public void run() {
					SwingUtilities.invokeLater(
					new Runnable() {
						public void run() {
							if (progress!=null) {
								progress.close();
								progress=null;
							}
						}
					});
				}
			}.start();
		}

		if (failed.size()>0) {
			StringBuffer message=new StringBuffer(iErrorWriting+"\n");
			for (Iterator i=failed.iterator();i.hasNext();) {
				Song song=(Song)i.next();
				message.append(song.mp3().getAbsolutePath()+"\n");
			}
			showMessage(message.toString());
		}
	}
	void checkForUpdates(final boolean automatic) {
		// The update query runs on the calling thread. Any dialogs are shown through
		// invokeSoonest.
		final String[] updates=NativeEngine.checkForUpdates();
		invokeSoonest(new Runnable(){public void run() {
			// Only a two-element result counts as an available update. Automatic checks otherwise
			// stay silent.
			if (updates!=null&&updates.length==2) {
				new SoftwareUpdatesDialog(MusicClient.this,updates[0],updates[1]);
			} else if (!automatic) {
				showMessage(iUpdatesNotAvailable);
			}
			// The next check is due 24 hours later, which is 86,400,000 ms.
			nextSoftwareUpdateCheck=System.currentTimeMillis()+24*60*60*1000;
		}});
	}


	public void importData() {
		// Polls every 100 ms until the frame is shown, so this must not run on the event thread
		// before the frame becomes visible.
		while(!isVisible())
			ThreadUtil.sleep(100);
		File f = new File(home, "genres.txt");
		if(f.exists()) {
			try {
				// the genre mappings are read but not applied
				LineNumberReader reader = new LineNumberReader(new FileReader(f));
				String line;
				while((line = reader.readLine()) != null) {
					int arrow = line.indexOf("->");
					// A separator at index 0 means an empty left side, so that line is skipped.
					if(arrow > 0) {
						line.substring(0, arrow).trim();
						line.substring(arrow + 2).trim();
					}
				}
				reader.close();
			} catch(IOException ioe) {
				App.logException(ioe);
			}
		}
		updateFromEngine(false);
		Vector shown = hideSubcategories ? metaGenres : rawGenres;
		// Row 0 is always the "all genres" entry, in singular or plural form, so the real genres
		// start at index 1.
		genres.addElement(shown.size() == 1 ? iAll1Genre :
			STRINGS.expand("IDSTR_ALL_NGENRES", new String[] {
					StringUtil.l2ac(shown.size())}));
		if(hideSubcategories) {
			for(int i = 0; i < metaGenres.size(); i++)
				genres.addElement(metaGenres.elementAt(i));
		} else {
			for(int i = 0; i < rawGenres.size(); i++)
				genres.addElement(rawGenres.elementAt(i));
		}
		try {
			// The flag stays set during this programmatic selection and is reset in finally even
			// if selection throws.
			suppressGenres = true;
			genreList.setSelectionInterval(0, 0);
		} finally {
			suppressGenres = false;
		}
		setArtists();
		resetLists();
		updateLibrary();
	}

	void addMetaGenre(GenreInfo info) {
		String name = info.name();
		// Names are matched ignoring case, and the first-seen spelling becomes the meta-genre
		// name.
		for(int i = 0; i < metaGenres.size(); i++) {
			MetaGenre genre = (MetaGenre)metaGenres.elementAt(i);
			if(genre.name.equalsIgnoreCase(name)) {
				genre.add(info);
				return;
			}
		}
		MetaGenre genre = new MetaGenre(name);
		genre.add(info);
		metaGenres.add(genre);
	}

	public void writeExternal(DataOutput r) throws IOException {
		// The field order must match the version-29 path of readExternal, followed by the trailing
		// column and window fields.
		r.writeByte(VERSION);
		r.writeBoolean(getID3V24());
		r.writeBoolean(preserveTimestamp);
		r.writeBoolean(autoArchive);
		addFilter.writeExternal(r);
		processFilter.writeExternal(r);
		mixFilter.writeExternal(r);
		r.writeInt(restrictDuplicateArtistCount);
		r.writeBoolean(restrictArtistCount);
		r.writeInt(dupArtistType);
		r.writeBoolean(askAddPlaylists);
		r.writeBoolean(addPlaylistsToLibrary);
		r.writeInt(AutomaticTagsDialog.patterns.size());
		for(String name : (Vector<String>)AutomaticTagsDialog.patterns)
			r.writeUTF(name);
		r.writeInt(AutomaticTagsDialog.srcPatterns.size());
		for(String name : (Vector<String>)AutomaticTagsDialog.srcPatterns)
			r.writeUTF(name);
		r.writeInt(AutomaticTagsDialog.renamePatterns.size());
		for(String s : (Vector<String>)AutomaticTagsDialog.renamePatterns)
			r.writeUTF(s);
		r.writeBoolean(AutomaticTagsDialog.showSrcPattern);
		r.writeBoolean(AutomaticTagsDialog.doCopy);
		r.writeBoolean(AutomaticTagsDialog.doRemoveDirs);
		r.writeBoolean(AutomaticTagsDialog.doIgnoreCase);
		r.writeBoolean(AutomaticTagsDialog.doIgnoreWhitespace);		
		r.writeLong(NativeEngine.getReactivity());
		r.writeBoolean(askSuggestMix);
		r.writeBoolean(getScanVBR());
		r.writeInt(mmServerPort);
		r.writeBoolean(isMMServerRunning());
		r.writeBoolean(isTiVoEnabled());
		r.writeBoolean(isAPIEnabled());
		r.writeBoolean(loadFolderImages);
		r.writeBoolean(checkTimestampOnRefresh);
		r.writeBoolean(addPlaylistsOnScan);
		r.writeBoolean(checkForSoftwareUpdates);
		r.writeLong(nextSoftwareUpdateCheck);
		r.writeBoolean(showTipsAtStartup);
		r.writeInt(currentTip);
		r.writeBoolean(showLibrary);
		r.writeBoolean(showAlbumsView);
		r.writeBoolean(showGenresView);
		r.writeBoolean(showImages);
		r.writeLong(privateKey);
		FileUtil.writeString(r, player);
		FileUtil.writeString(r, fileManager);
		FileUtil.writeString(r, browser);
		FileUtil.writeString(r, mailClient);
		r.writeBoolean(askProcessAtStartup);
		r.writeBoolean(askProcessAtShutdown);
		r.writeInt(ConfigDialog.defaultTab);
		r.writeInt(defaultStore);
		r.writeInt(searchX);
		r.writeInt(searchY);
		r.writeInt(searchWidth);
		r.writeInt(searchHeight);
		r.writeBoolean(restrictToGenre);
		// The proxy fields are refreshed before they are written, so the saved values are the
		// current ones.
		updateProxy();
		r.writeBoolean(useProxy);
		FileUtil.writeString(r, proxyHost);
		r.writeInt(proxyPort);
		r.writeBoolean(useProxyAuth);
		FileUtil.writeString(r, proxyUser);
		FileUtil.writeString(r, proxyPass);
		r.writeInt(Search.last);
		r.writeInt(playlistSize);
		r.writeInt(playlistType);
		r.writeInt(genrePreference);
		r.writeInt(variety);
		r.writeBoolean(useServer);
		FileUtil.writeString(r, mp3Directory);
		FileUtil.writeString(r, m3uDirectory);
		// One width is written per entry in order, so the table must have at least order.length
		// columns.
		r.writeInt(order.length);
		for(int i = 0; i < order.length; i++) {
			r.writeInt(order[i]);
			r.writeInt(table.getColumnModel().getColumn(i).getWidth());
		}
		r.writeInt(shuffleType);
		r.writeInt(split.getDividerLocation());
		r.writeBoolean(hideSubcategories);
		r.writeInt(getLocation().x);
		r.writeInt(getLocation().y);
		r.writeInt(mainPanel.getSize().width);
		r.writeInt(mainPanel.getSize().height);
	}

	public void readExternal(DataInput r) throws IOException, ClassNotFoundException {
		byte version = r.readByte();
		if(version < 1 || version > VERSION)
			throw new UnsupportedVersion(version);
		// Each case reads only the fields its version added, then falls through to every older
		// case, so a file is read newest field first. For example, a version-20 file starts at
		// scanVBR and continues through m3uDirectory. A new version needs a new case at the top,
		// and writeExternal must write the new fields first.
		switch(version) {
		case 29:
			allowID3V24 = r.readBoolean();
		case 27:
		case 28:
			preserveTimestamp = r.readBoolean();
			autoArchive = r.readBoolean();
		case 26:
			addFilter = SongFilter.readFrom(r);
			processFilter = SongFilter.readFrom(r);
			mixFilter = SongFilter.readFrom(r);			
		case 25:
			restrictDuplicateArtistCount = r.readInt();
			restrictArtistCount = r.readBoolean();
			dupArtistType = r.readInt();
		case 24:
			askAddPlaylists = r.readBoolean();
			addPlaylistsToLibrary = r.readBoolean();			
		case 23:
			// A count of zero or less reads no entries. Entries are added to the static pattern
			// lists as they are read.
			int n = r.readInt();
			while(n > 0) {
				AutomaticTagsDialog.patterns.add(r.readUTF());
				--n;
			}
			n = r.readInt();
			while(n > 0) {
				AutomaticTagsDialog.srcPatterns.add(r.readUTF());
				--n;
			}
			n = r.readInt();
			while(n > 0) {
				AutomaticTagsDialog.renamePatterns.add(r.readUTF());
				--n;
			}
			AutomaticTagsDialog.showSrcPattern = r.readBoolean();
			AutomaticTagsDialog.doCopy = r.readBoolean();
			AutomaticTagsDialog.doRemoveDirs = r.readBoolean();
			AutomaticTagsDialog.doIgnoreCase = r.readBoolean();
			AutomaticTagsDialog.doIgnoreWhitespace = r.readBoolean();			
		case 22:
			reactivity = r.readLong();
		case 21:
			askSuggestMix = r.readBoolean();
		case 20:
			scanVBR = r.readBoolean();
			mmServerPort = r.readInt();
			startServices = r.readBoolean();
			enableTiVo = r.readBoolean();
			enableAPI = r.readBoolean();
		case 18:
		case 19:
			loadFolderImages = r.readBoolean();
			checkTimestampOnRefresh = r.readBoolean();
			addPlaylistsOnScan = r.readBoolean();
		case 17:
			checkForSoftwareUpdates = r.readBoolean();
			nextSoftwareUpdateCheck = r.readLong();
			showTipsAtStartup = r.readBoolean();
			currentTip = r.readInt();
		case 16:
			showLibrary = r.readBoolean();
			showAlbumsView = r.readBoolean();
			showGenresView = r.readBoolean();
			showImages = r.readBoolean();
		case 14:
		case 15:
			privateKey = r.readLong();
		case 13:
			player = FileUtil.readString(r);
			fileManager = FileUtil.readString(r);
			browser = FileUtil.readString(r);
			mailClient = FileUtil.readString(r);
		case 12:
			askProcessAtStartup = r.readBoolean();
			askProcessAtShutdown = r.readBoolean();
		case 11:
			ConfigDialog.defaultTab = r.readInt();
			defaultStore = r.readInt();
		case 10:
			searchX = r.readInt();
			searchY = r.readInt();
			searchWidth = r.readInt();
			searchHeight = r.readInt();
			restrictToGenre = r.readBoolean();
			useProxy = r.readBoolean();
			proxyHost = FileUtil.readString(r);
			proxyPort = r.readInt();
			useProxyAuth = r.readBoolean();
			proxyUser = FileUtil.readString(r);
			proxyPass = FileUtil.readString(r);
		case 8:
		case 9:
			// Only version 8 stores these three values. Version 9 shares this case but skips them,
			// and the writer never writes them.
			if(version < 9) {
				active = r.readBoolean();
				reconnect = r.readLong();
				expiration = r.readLong();
			}
		case 7:
			// Versions 7 and 8 store userKey; later files do not.
			if(version < 9)
				userKey = FileUtil.readString(r);
		case 6:
			Search.last = r.readInt();
		case 5:
			playlistSize = r.readInt();
			playlistType = r.readInt();
			genrePreference = r.readInt();
			variety = r.readInt();
		case 4:
			useServer = r.readBoolean();
		case 3:
			mp3Directory = FileUtil.readString(r);
		case 2:
			m3uDirectory = FileUtil.readString(r);
		case 1:
			break;
		default:
			throw new UnsupportedVersion(version);
		}
		// These trailing fields come after the versioned block in every version, so they are read
		// for any file from 1 to 29.
		int n = r.readInt();
		order = new int[n];
		colWidth = new int[n];
		for(int i = 0; i < order.length; i++) {
			order[i] = r.readInt();
			// Files before version 19 store only the column order; their widths stay 0.
			if(version >= 19)
				colWidth[i] = r.readInt();
		}
		shuffleType = r.readInt();
		div = r.readInt();
		hideSubcategories = r.readBoolean();
		useCoords = true;
		x = r.readInt();
		y = r.readInt();
		width = r.readInt();
		height = r.readInt();
	}

	void savePreferences() {
		// The preferences are written to a sibling "-saving" file and only moved over the config
		// after the stream is closed. A failed write leaves the old config in place and deletes
		// the partial file.
		File f = new File(config.getAbsolutePath() + "-saving");
		DataOutputStream r = null;
		try {
			r = new DataOutputStream(new FileOutputStream(f));
			writeExternal(r);
			r.close();
			r = null;
			Files.move(f.toPath(), config.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch(Exception ioe) {
			App.logException(ioe);
			if(r != null)
				try {
					r.close();
				} catch(Exception e) {
					App.logException(e);
				}
			if(f != null)
				try {
					f.delete();
				} catch(Exception e) {
					App.logException(e);
				}					
		}
	}
	
	void saveKey() {
		// Same write-then-rename scheme as savePreferences, for the key file.
		File f = new File(register_key.getAbsolutePath() + "-saving");
		DataOutputStream r = null;
		try {
			r = new DataOutputStream(new FileOutputStream(f));
			writeKey(r);
			r.close();
			r = null;
			register_key.delete();
			if(!f.renameTo(register_key))
				;
		} catch(Exception ioe) {
			App.logException(ioe);
			if(r != null)
				try {
					r.close();
				} catch(Exception e) {
					App.logException(e);
				}
			if(f != null)
				try {
					f.delete();
				} catch(Exception e) {
					App.logException(e);
				}					
		}
	}

	void saveCache() {
		// If a progress dialog is already up, this only flushes the user engine and shows no
		// second dialog. The device engines are not flushed on this path.
		if(progress != null) {
			userEngine.flush(true);
			return;
		}
		finishedSaveCache = false;
		new Thread() {
			public void run() {
				// show the progress on the event thread unless the work has already finished
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						if(finishedSaveCache)
							return;
						progress = new SongLoadingProgress(MusicClient.this, iSavingCache, 2);
						if(finishedSaveCache) {
							progress.close();
							progress = null;
						} else {
							progressInterrupted = false;
							progress.setVisible(true);
						}
					}
				});
			}
		}.start();
		try {
			userEngine.flush(true);
			for(DeviceThunk dt : (Vector<DeviceThunk>)thunks) {
				Engine e = dt.getEngine();
				if(e != null)
					e.flush(true);
			}
		} finally {
			// The flag is set before the closing runnable is queued. A show runnable that runs
			// later sees it and skips the dialog, and the closing runnable disposes one that was
			// already shown.
			finishedSaveCache = true;
			new Thread() {
				public void run() {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							if(progress != null) {
								progress.close();
								progress = null;
							}
						}
					});
				}
			}.start();
		}
	}

	/**
	 * The window's close box (and the frameless window's close button): the same as File › Exit.
	 */
	void saveAndClose(boolean force) {
		new Thread() {
			public void run() {
				if (closing()) {
					System.exit(0);
				}
			}
		}.start();
	}

	boolean closing() {
		if(askProcessAtShutdown && needsWork() && useServer) {
			boolean connect = true;
			// Time is compared in seconds. An expiration of exactly 100 skips the expiry and
			// reconnect test, so connect stays true.
			long now = System.currentTimeMillis() / 1000;
			if(expiration != 100 &&
					(now > expiration || now > reconnect))
				connect = false;
			if(!noPopups && connect) {
				boolean answers[] = confirmAsk(iAnalyzeOvernight1, iDontShow, false);
				askProcessAtShutdown = !answers[1];
				// Returning false keeps the window open.
				if(!answers[0])
					return false;
			}
		}
		Vector vec = userEngine.getPlaylists();
		if(vec != null) {
			Vector dirty = new Vector();
			for(UserPlaylist pl : (Vector<UserPlaylist>)vec)
				if(pl.isDirty())
					dirty.add(pl);
			if(dirty.size() > 0) {
				int answer = confirmCancel(iMsgSaveChanges);
				// A positive answer saves the dirty playlists and 0 cancels the close. Any other
				// answer closes without saving them.
				if(answer > 0) {
					for(UserPlaylist pl : (Vector<UserPlaylist>)dirty)
						userEngine.savePlaylist(pl);						
				} else if(answer == 0) {
					return false;
				}
			}
		}
		// The search window bounds are captured before savePreferences so they are written with
		// the other settings.
		if(searchAny != null)
			setSearchBounds(searchAny.getBounds());
		// Preferences, key and cache are saved before the thunks are closed and the engine is shut
		// down.
		savePreferences();
		saveKey();
		saveCache();
		NativeEngine.closeThunks();
		userEngine.shutdown();
		return true;
	}

	void setSelectedArtists() { setSelectedArtists(true); }
	@SuppressWarnings("deprecation")
	void setSelectedArtists(boolean loadSongs) {
		selectedArtists = artistList.getSelectedValues();
		Object[] oldAlbums = albumList.getSelectedValues();
		try {
			// Clearing the album model fires selection changes; the flag is set during the clear
			// and reset in finally.
			suppressAlbums = true;
			albums.removeAllElements();
		} finally {
			suppressAlbums = false;
		}
		if(selectedArtists == null || selectedArtists.length == 0) {
			selectedAlbums = null;
			albumSource = null;
			setSongs(null);
			return;
		}
		Vector chosenArtists = new Vector();
		Artist selected[];
		// Index 0 is the "all artists" row, so it selects every real artist from index 1 on.
		if(artistList.isSelectedIndex(0)) {
			selected = new Artist[artists.size() - 1];
			for(int i = 1; i < artists.size(); i++) {
				selected[i - 1] = (Artist)artists.elementAt(i);
				chosenArtists.add(selected[i - 1]);
			}			
		} else {
			selected = new Artist[selectedArtists.length];
			for(int i = 0; i < selectedArtists.length; i++) {
				// Entries that are not Artist leave a null slot in selected.
				if(selectedArtists[i] instanceof Artist) {
					selected[i] = (Artist)selectedArtists[i];
					chosenArtists.add(selected[i]);
				}
			}
		}	
		boolean all = true;
		boolean scrollPending = true;
		boolean foundAlbum = false;
		Vector artistAlbums = viewEngine.getAlbums(selected, true);
		for(Album album : (Vector<Album>)artistAlbums) {
			// The "all albums" header is added only when at least one album exists, before the
			// first album.
			if(all) {
				all = false;
				albums.addElement(artistAlbums.size() == 1 ? iAll1Album :
					STRINGS.expand("IDSTR_ALL_NALBUMS", new String[] {
							StringUtil.l2ac(artistAlbums.size())}));
			}
			albums.addElement(album);
		}
		if(showAlbumsView) {			
			// Previously selected albums that are still listed are reselected, and the view
			// scrolls to the first one found.
			for(int i = 0; i < oldAlbums.length; i++) {
				int index = Util.indexOf(albums, oldAlbums[i]);
				if(index >= 0) {
					try {
						suppressAlbums = true;
						albumList.addSelectionInterval(index, index);
						if(scrollPending) {
							scrollPending = false;
							albumList.ensureIndexIsVisible(index);
						}
						foundAlbum = true;						
					} finally {
						suppressAlbums = false;
					}
				}
			}
			selectedAlbums = albumList.getSelectedValues();			
			// If no earlier album survived, the list scrolls back to the top.
			if(scrollPending)
				albumList.scrollRectToVisible(new Rectangle());
		}
		ByArtist by = new ByArtist(chosenArtists);
		albumSource = by;
		if(loadSongs) {
			// When an earlier album selection was restored, songs come from that selection;
			// otherwise they come from all chosen artists.
			if(!foundAlbum) {
				setSongs(by);
			} else {
				setSelectedAlbums();
			}
		}
	}
	
	void setSelectedAlbums() {
		selectedAlbums = albumList.getSelectedValues();
		// With no album selected or the album view hidden, songs are taken from the chosen artists
		// instead.
		if(selectedAlbums == null || selectedAlbums.length == 0
				|| !showAlbumsView) {
			Vector vec = new Vector();
			if(artistList.isSelectedIndex(0)) {
				for(int i = 1; i < artists.size(); i++)
					vec.add(artists.elementAt(i));
			} else {
				for(int i = 0; i < selectedArtists.length; i++) {
					vec.add((Artist)selectedArtists[i]);					
				}
			}
			setSongs(new ByArtist(vec));
			return;
		}
		Vector vec = new Vector();
		// Row 0 is the "all albums" header, so taking every album starts at index 1.
		if(albumList.isSelectedIndex(0)) {
			for(int i = 1; i < albums.size(); i++) {
				vec.add(albums.elementAt(i));
			}
		} else {
			for(int i = 0; i < selectedAlbums.length; i++) {
				vec.add((Album)selectedAlbums[i]);
			}
		}
		setSongs(new ByAlbum(vec));
	}

	/**
	 * Entries after curr are redo states and are dropped before the new state is added. curr below
	 * zero means the virtual null state, so the whole list is dropped.
	 */
	void updateHistory(){
		if(suppressHistory)
			return;
		// If we are in partial history mode, discard states in
		// front of us at this point
		// Otherwise, just discard the oldest when we're too full.
		if(curr < 0)
			states.clear();
		else
			for(;;) {
				if(curr < states.size() - 1)
					states.removeElementAt(curr + 1);
				else
					break;
			}
		MusicState state = new MusicState(this);
		states.add(state);
		// At most maxStates entries are kept; the oldest go first and curr always ends on the
		// newest.
		for(;;) {
			if(states.size() > maxStates)
				states.removeElementAt(0);
			else
				break;
		}
		curr = states.size() - 1;
		back.setEnabled(true);
		forward.setEnabled(false);
	}
	void back(){
		curr--;
		// The restore changes selections whose handlers would otherwise record new history entries
		// while the user is moving through it.
		suppressHistory = true;
		try{
			// Moving back from the first state restores an empty selection that is not stored in
			// the list.
			if(curr < 0){
				// Virtual Null State
				suppressGenres = true;
				try{
					genreList.setSelectionInterval(0, 0);
				}
				finally{
					suppressGenres = false;
				}
				suppressArtists = true;
				try{
					artistList.clearSelection();
				}
				finally{
					suppressArtists = false;
				}
				suppressAlbums = true;
				try{
					albumList.clearSelection();
				}
				finally{
					suppressAlbums = false;
				}
				selectedArtists = null;
				selectedAlbums  = null;
				albumSource     = null;
				tableSource     = null;
				header.setSelectedColumn(-1);
				header.repaint();
				setSongs(null, false);
				setLibrarySelection(null);
			}
			else{
				MusicState state = (MusicState)states.elementAt(curr);
				state.apply(this);
			}
		}
		finally{
			suppressHistory = false;
		}
		if(curr < 0)
			back.setEnabled(false);
		forward.setEnabled(true);
	}
	void forward(){
		int i = curr + 1;
		if(i < states.size()){
			MusicState state = (MusicState)states.elementAt(i);
			suppressHistory = true;
			try{
				state.apply(this);
			}
			finally{
				suppressHistory = false;
			}
			curr = i;
		}
		else
			System.err.println("Bad forward...");
		back.setEnabled(true);
		if(curr >= states.size() - 1)
			forward.setEnabled(false);
	}
	int getShowInArtistList(){
		return viewEngine.getShowInArtistList();
	}
	void setShowInArtistList(int role){
		viewEngine.setShowInArtistList(role);
		showContributors.setSelected(false);
		showArtists.setSelected(false);
		showComposers.setSelected(false);
		showConductors.setSelected(false);
		showLyricists.setSelected(false);
		showOrchestras.setSelected(false);
		// Roles 1 and 14 to 17 get their own label; any other value shows contributors. All items
		// are cleared first so exactly one stays checked.
		switch(role){
			case ARTIST:{
				artistsLabel.setText(iArtists);
				showArtists.setSelected(true);
				break;
			}
			case COMPOSER:{
				artistsLabel.setText(iComposers);
				showComposers.setSelected(true);
				break;
			}
			case CONDUCTOR:{
				artistsLabel.setText(iConductors);
				showConductors.setSelected(true);
			  break;
			}
			case ORCHESTRA:{
				artistsLabel.setText(iOrchestras);
				showOrchestras.setSelected(true);
				break;
			}
			case LYRICIST:{
				artistsLabel.setText(iLyricists);
				showLyricists.setSelected(true);
				break;
			}
			default:{
				artistsLabel.setText(iContributors);
				showContributors.setSelected(true);
				break;
			}
		}
		updateFromEngine(true);
		updateStatus();
		// History is recorded last so the saved state includes the new role and lists.
		updateHistory();
	}

	/**
	 * The install.root directory is tried before the classpath; null comes back when neither has
	 * the file.
	 */
	public static ImageIcon getIcon(String str){
		String inHome = System.getProperty("install.root");
		File file = new File(inHome,
						  "cpp" + File.separator + "client" + File.separator + str);
		if(file.exists())
			return new ImageIcon(file.getPath());
		else{
			URL url = MusicClient.class.getResource("/music/cpp/client/" + str);
			if(url != null)
				return new ImageIcon(url);
		}
		return null;
	}

	public static Image getImage(String str){
		ImageIcon icon = getIcon(str);
		if(icon != null)
			return icon.getImage();
		return null;
	}

	public void selectAlbums(Album albums[], Artist srcArtist, boolean setContext){
		if(!showAlbumsView)
			return;
		if(setContext){
			suppressArtists = true;
			try{
				artistList.clearSelection();
			}
			finally{
				suppressArtists = false;
			}
			suppressAlbums = true;
			try{
				albumList.clearSelection();
			}
			finally{
				suppressAlbums = false;
			}
			selectedAlbums = null;
		}
		Vector inArtists = new Vector();
		if(srcArtist != null){
			inArtists.add(srcArtist);
		}
		else{
			// Without a source artist, every distinct artist of the albums' songs is selected;
			// albums must not be null either way.
			for(int adex = 0; adex < albums.length; adex++){
				Album album = albums[adex];
				Vector srcSongs = viewEngine.getSongs(album, true);
				for(int sdex = 0; sdex < srcSongs.size(); sdex++){
					Song song = (Song)srcSongs.elementAt(sdex);
					Artist artist = song.artist();
					if(!Util.contains(inArtists, artist))
						inArtists.add(artist);
				}
			}
		}
		boolean first = true;
		int index;
		for(int adex = 0; adex < inArtists.size(); adex++){
			Artist artist = (Artist)inArtists.elementAt(adex);
			index = Util.indexOf(artists, artist);
			if(index >= 0 && !artistList.isSelectedIndex(index)){
				suppressArtists = true;
				try{
					artistList.addSelectionInterval(index, index);
					// Only the first newly selected row is scrolled into view.
					if(first)
						artistList.ensureIndexIsVisible(index);
				}
				finally{
					suppressArtists = false;
				}
				first = false;
			}
		}
		if(!first)
			setSelectedArtists(false);
		first = true;
		for(int adex = 0; adex < albums.length; adex++){
			Album album = albums[adex];
			index = Util.indexOf(this.albums, album);
			if(index >= 0 && !albumList.isSelectedIndex(index)){
				suppressAlbums = true;
				try{
					albumList.addSelectionInterval(index, index);
					if(first)
						albumList.ensureIndexIsVisible(index);
				}
				finally{
					suppressAlbums = false;
				}
				first = false;
			}
		}
		// setSelectedAlbums runs only if an album was newly selected; otherwise history is updated
		// here.
		if(!first)
			setSelectedAlbums();
		else
			updateHistory();
	}

  // Window move/resize support.
	public boolean isResizing(){ return resizing; }
	public void setResizing(boolean isResizing){ resizing = isResizing; }
	/**
	 * While resizing, the window reports itself valid so move() and other callers skip re-layout;
	 * layout and painting resume once mouseReleased clears the flag and calls resize().
	 */
	public boolean isValid(){ return resizing || super.isValid(); }
	public void validate(){
		if(!resizing)
			super.validate();
	}
	public void paint(Graphics g){
		if(!resizing)
			super.paint(g);
	}
	public Border createFrameBorder(){ return createFrameBorder(this, true, true); }
	public Border createFrameBorder(Window win, boolean showMinimize, boolean resizable){
		PlatinumBorder rval = null;
		if(showFrame()){
			if(win instanceof MusicClient)
				((MusicClient)win).setJMenuBar(menubar());
			if(win instanceof JDialog)
				((JDialog)win).setResizable(false);
			else if(win instanceof JFrame)
				((JFrame)win).setResizable(showFrame());
			else
				return null;
		}
		else{
			// setUndecorated must be called before the window becomes displayable, or AWT throws.
			if(win instanceof JFrame){
				if(win instanceof MusicClient)
					rval = new PlatinumBorder(PlatinumBorder.TITLE_PANEL);
				else
					rval = new PlatinumBorder(PlatinumBorder.TOP_PANEL);
				((JFrame)win).setUndecorated(true);
			}
			else if(win instanceof JDialog){
				rval = new PlatinumBorder(PlatinumBorder.TOP_PANEL);
				((JDialog)win).setUndecorated(true);
			}
			else
				return null;
			JPanel upperPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0)){
				public Dimension getPreferredSize(){
					int height = -1;
					if(win instanceof MusicClient)
						height = Skin.getSkin().titlePanelHeight;
					else
						height = Skin.getSkin().borderWidth + 5;
					return new Dimension(win.getWidth(), height);
				}
			};
			upperPanel.setBorder(rval);
			if(win instanceof MusicClient){
				// This spacer keeps the menu bar clear of the title icon and matches the icon + 20
				// term in getMinimumSize. It is not opaque so the skin behind it shows.
				upperPanel.add(new JPanel(){
					public Dimension getPreferredSize(){
						return new Dimension(Skin.getSkin().title.getIconWidth() + 20,
								   Skin.getSkin().title.getIconHeight());
					}
					public boolean isOpaque(){ return false; }
				});
				upperPanel.add(menubar());
			}
			((RootPaneContainer)win).getContentPane().add("North", upperPanel);
		}
		win.addMouseMotionListener(new MouseMotionAdapter(){
			boolean adjusting = false;
			public void mouseDragged(MouseEvent me){
				if(showLists && movingDivider){
					if(!showFrame()){
						// Converts the pointer's window y into split-relative y. Example: window
						// at screen y 100, split at 160, pointer at 300, so the divider goes to
						// 240.
						split.setDividerLocation(me.getY() -
																		 split.getLocationOnScreen().y +
																		 win.getLocationOnScreen().y);
						win.repaint();
					}
				}
				else if(win instanceof ResizableWindow &&
							  ((ResizableWindow)win).isResizing())
					resize(me, win);
				else
					move(me, win);
			}
			public void mouseMoved(MouseEvent me){
				if(!win.isVisible())
					return;
				int x = me.getX();
				int y = me.getY();
				pressWidth = win.getWidth();
				pressHeight = win.getHeight();
				int targetLoc = 0;
				if(showLists)
					targetLoc = split.getLocationOnScreen().y -
						win.getLocationOnScreen().y +
						split.getDividerLocation();
				if(!resizable)
					return;
				// The divider is grabbed within 12 pixels of either side edge and 5 pixels of its
				// line. The corner zone is 12 pixels and edge strips are 6 pixels, the same zones
				// mousePressed and resize use.
				if(showLists && win instanceof MusicClient &&
					 (me.getX() <= 12 || me.getX() >= win.getWidth() - 12) &&
					 me.getY() <= targetLoc + 5 &&
					 me.getY() >= targetLoc - 5)
					win.setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
				else if(!showFrame() && y <= pressHeight && y >= pressHeight - 12 && x <= pressWidth && x >= pressWidth - 12)
					win.setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
				else if(!showFrame() && y <= pressHeight && y >= pressHeight - 6)
					win.setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
				else if(!showFrame() && x <= pressWidth && x >= pressWidth - 6)
					win.setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
				else
					win.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		});
		win.addMouseListener(new MouseAdapter(){
			public void mousePressed(MouseEvent me){
				int[] close    = Skin.getSkin().closePos;
				int[] minimize = Skin.getSkin().minimizePos;
				int targetLoc = 0;
				if(showLists)
					targetLoc = split.getLocationOnScreen().y -
						win.getLocationOnScreen().y +
						split.getDividerLocation();
				if(showLists &&
				   win instanceof MusicClient &&
					 (me.getX() <= 12 || me.getX() >= win.getWidth() - 12) &&
					 me.getY() <= targetLoc + 5 &&
					 me.getY() >= targetLoc - 5)
					movingDivider = true;
				else if(me.getX() >= win.getWidth() - close[0] &&
						me.getX() <= win.getWidth() - close[2] &&
						me.getY() >= close[1] && me.getY() <= close[2]){
					// An undecorated window has no native close, so every WindowListener is sent
					// windowClosing by hand; the window stays, as with the close box.
					WindowListener[] list = win.getListeners(WindowListener.class);
					if(list != null){
						for(int i = 0; i < list.length; i++)
							list[i].windowClosing(
								new WindowEvent(win, WindowEvent.WINDOW_CLOSING));
					}
				}
				else if(showMinimize && me.getX() >= win.getWidth() - minimize[0] &&
						me.getX() <= win.getWidth() - minimize[2] &&
						me.getY() >= minimize[1] && me.getY() <= minimize[2])
					((JFrame)win).setState(Frame.ICONIFIED);
				else{
					pressX = me.getX();
					pressY = me.getY();
					pressWidth = win.getWidth();
					pressHeight = win.getHeight();
					// Outside the resize zones the press only records the drag origin for move().
					if((pressX < pressWidth - 6 && pressY < pressHeight - 6) &&
					   (pressX < pressWidth - 12 || pressY < pressHeight - 12))
					   ;
					else if(resizable){
						if(win instanceof ResizableWindow && !showFrame())
							((ResizableWindow)win).setResizing(true);
					}
				}
			}
			public void mouseReleased(MouseEvent me){
				if(win instanceof ResizableWindow &&
					 ((ResizableWindow)win).isResizing()){
					((ResizableWindow)win).setResizing(false);
					resize(me, win);
				}
				else if(showLists && movingDivider){
					movingDivider = false;
					split.setDividerLocation(me.getY() -
					   split.getLocationOnScreen().y +
					   win.getLocationOnScreen().y);
					win.repaint();
				}
				else
					move(me, win);
				// -1 makes move() ignore drag events until the next press records a new origin.
				pressX = -1;
				pressY = -1;
			}
			public void mouseExited(MouseEvent me){
				if(!(win instanceof ResizableWindow) ||
				   !((ResizableWindow)win).isResizing())
					win.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
			public void mouseEntered(MouseEvent me){
				if(!(win instanceof ResizableWindow) ||
				   !((ResizableWindow)win).isResizing())
					win.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		});
		return rval;
	}

	static void move(MouseEvent me, Window wind){
		if(showFrame() || pressX < 0 || pressY < 0)
			return;
		if(!wind.isValid())
			wind.validate();
		Rectangle loc = wind.getBounds();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// The press point is window-relative and the window follows the pointer, so the offset
		// stays constant. Example: window at x 200, pressed at pressX 50, drag event at x 70, so newX
		// is 220.
		int newX = loc.x + me.getX() - pressX;
		int newY = loc.y + me.getY() - pressY;
		if(wind instanceof Search){
			// First find out how far the move would put the window from the client.
			boolean snap = false;
			Rectangle rect = ((Search)wind).client.getBounds();
			if(loc.y < rect.y + rect.height && loc.y + loc.height > rect.y){
				if(Math.abs(newX - (rect.x + rect.width)) < SNAP){
					newX = rect.x + rect.width;
					snap = true;
				}
				else if(Math.abs(newX + loc.width - rect.x) < SNAP){
					newX = rect.x - loc.width;
					snap = true;
				}
			}
			if(loc.x < rect.x + rect.width && loc.x + loc.width > rect.x){
				if(Math.abs(newY - (rect.y + rect.height)) < SNAP){
					newY = rect.y + rect.height;
					snap = true;
				}
				else if(Math.abs(newY + loc.height - rect.y) < SNAP){
					newY = rect.y - loc.height;
					snap = true;
				}
			}
			((Search)wind).setSnapped(snap);
			// A snapped position returns early and skips screen-edge snapping, which would pull
			// the dialog off the client.
			if(snap){
				// Commit to the snapped move.
				wind.invalidate();
				wind.setLocation(newX, newY);
				wind.validate();
				return;
			}
		}
		// Edges within 10 pixels of the screen insets snap to them; scrInsets must be set before
		// the first drag.
		if(newX < SNAP + scrInsets.left && newX > -SNAP + scrInsets.left)
			newX = scrInsets.left;
		else if((newX + loc.width < screenSize.width + SNAP - scrInsets.right) &&
			(newX + loc.width > screenSize.width - SNAP - scrInsets.right))
			newX = screenSize.width - loc.width - scrInsets.right;
		if(newY < SNAP + scrInsets.top && newY > -SNAP + scrInsets.top)
			newY = scrInsets.top;
		else if((newY + loc.height < screenSize.height + SNAP - scrInsets.bottom) &&
			(newY + loc.height > screenSize.height - SNAP - scrInsets.bottom))
			newY = screenSize.height - loc.height - scrInsets.bottom;
		// A snapped search dialog is moved by the same delta so it stays attached to the client.
		if(wind instanceof MusicClient && ((MusicClient)wind).searchAny != null){
			Search anyDlg = ((MusicClient)wind).searchAny;
			if(anyDlg.isSnapped()){
				Point p = anyDlg.getLocation();
				anyDlg.setLocation(p.x + newX - loc.x, p.y + newY - loc.y);
			}
		}
		wind.invalidate();
		wind.setLocation(newX, newY);
		wind.validate();
	}

	static void resize(MouseEvent me, Window wind){
		int offX = me.getX() - pressX;
		int offY = me.getY() - pressY;
		Dimension minimum = getMinimumSize(wind);
		// The zone is chosen from the press point and press-time size, not the current pointer.
		// Example: pressWidth 600, pressed at pressX 595, dragged to x 640, so offX is 45 and the width becomes
		// 645, never less than the minimum.
		if((pressY >= pressHeight - 12) && (pressX >= pressWidth - 12))
			wind.setSize(Math.max(minimum.width, pressWidth + offX),
						      Math.max(minimum.height, pressHeight + offY));
		else if(pressY >= pressHeight - 6)
			wind.setSize(pressWidth, Math.max(minimum.height, pressHeight + offY));
		else if(pressX >= pressWidth - 6)
			wind.setSize(Math.max(minimum.width, pressWidth + offX), pressHeight);
		wind.validate();
		if(wind instanceof MusicClient)
			((MusicClient)wind).setImage();
	}

	static Dimension getMinimumSize(Window wind){
		if(wind instanceof MusicClient){
			// Minimum width leaves room for the title icon, menu bar and both borders, with a
			// floor of 555. Example: 555 becomes 740 with the library shown, and a window 800 wide
			// needs height 400 (466 without the library).
			int width =
				Math.max(555,
						Skin.getSkin().title.getIconWidth() + 20 +
					((MusicClient)wind).menubar.getPreferredSize().width +
						(2 * Skin.getSkin().borderWidth));
			int height;
			if(((MusicClient)wind).showLibrary){
				width = (4 * width) / 3;
				height = wind.getWidth() / 4 + 200;
			}
			else
				height = wind.getWidth() / 3 + 200;
			return new Dimension(width, height);
		}
		if(wind instanceof Search)
			return new Dimension(300, 220);
		return new Dimension(200, 100);
	}

	// Handle changing the song fields shown.
	void resetTable(int[] order, boolean resetLists){
		if(resetLists)
			model.setNumRows(0);
		TableColumnModel columns = table.getColumnModel();
		// Saved widths are keyed by field name and stored at the column's new position, so a field
		// that stays visible keeps its width after being moved.
		if(resetLists){
			colWidth = new int[order.length];
			for(int index = 0; index < order.length; index++)
				colWidth[index] = 0;
			for(int index = 0; index < columns.getColumnCount(); index++){
				String fieldName = columns.getColumn(index).getIdentifier().toString();
				for(int index1 = 0; index1 < order.length; index1++){
					if(fields[order[index1]].equals(fieldName)){
						colWidth[index1] = columns.getColumn(index).getWidth();
						break;
					}
				}
			}
		}
		model.setColumnCount(order.length);
		columns.setColumnMargin(0);
		String names[] = new String[order.length];
		for(int index = 0; index < order.length; index++){
			names[index] = fields[order[index]];
			// TitleOffset tracks where the title column now sits.
			if(names[index].equals(iFieldTitle))
				TitleOffset = index;
		}
		model.setColumnIdentifiers(names);
		// setColumnIdentifiers rebuilds the TableColumn objects, so renderers, width limits and
		// saved widths must be applied after it, and widths must be captured before it.
		for(int column = 0; column < table.getColumnCount(); column++){
			TableColumn tcol = columns.getColumn(column);
			tcol.setCellRenderer(renderer);
			switch(order[column]){
			case ALBUM:
			case ARTIST:
			case TITLE:
			case STATUS:
			case GENRE:
			case FILE:
			case DATE_ADDED:
			case ARTIST_TYPE:
			case COMPOSER:
			case CONDUCTOR:
			case ORCHESTRA:
			case LYRICIST:
			case LAST_MODIFIED:
			case LAST_PLAYED:
				tcol.setMinWidth(50);
				break;
			case LENGTH:
			case TRACK:
			case YEAR:
			case RATING:
			case PLAY_COUNT:
				tcol.setMinWidth(60);
				tcol.setMaxWidth(60);
				break;
			case SIZE:
			case BITRATE:
				tcol.setMinWidth(75);
				tcol.setMaxWidth(75);
				break;
			default:
				break;
			}
			tcol.setHeaderRenderer(renderer);
			if(colWidth != null && colWidth[column] > 0)
				tcol.setPreferredWidth(colWidth[column]);
		}
		colWidth = null;
		// The order is stored after the columns are rebuilt, so it always matches the table.
		MusicClient.order = order;
		if(resetLists)
			resetLists();
	}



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

            case TITLE:
                // The cell stores the Song itself rather than text, so code that reads this column
                // back, such as shuffle, gets song objects.
                value = song;
                break;

            case ARTIST_TYPE:
                value = song.getField(col);
                if (value == null) value = "";
                else value = STRINGS.get((String) value);
                break;

            // analysis status
            case STATUS:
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
     * Moves the table rows; a selected user playlist takes the new order.
     */
    void move(int rows[], int dir) {
        // Holds where each selected row ends up, in the same order as rows, so the selection can
        // be rebuilt afterwards.
        int newRows[] = new int[rows.length];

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
                    newRows[i] = last;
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
                    newRows[i] = last;
                }
            }
        }

        // Rebuilds the selection at the rows' new positions, since moveRow does not carry the
        // selection along.
        if (pushed) {
            // update selection
            for (int i = 0; i < newRows.length; i++) {
                table.addRowSelectionInterval(newRows[i], newRows[i]);
            }
            updateCurrentList(new Vector(Arrays.asList(playlistSongs(true))));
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
                case STATUS:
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
        // As in play(), the library selection leaves a user playlist, which the list would overwrite.
        if (getLibrarySelection() instanceof UserPlaylist) setLibrarySelection(viewEngine.getFilter());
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
        String line = null;

        Vector v = new Vector();

        try (LineNumberReader reader = new LineNumberReader(new FileReader(file))) {

            Vector notInLibrary = new Vector();
            Vector missingFiles = new Vector();
            // Each line is trimmed. Blank lines and lines starting with "#" are skipped, and every
            // other line is taken as a file path.
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() > 0 && !line.startsWith("#")) {
                    // A path must exist on disk and also be known to the library. Paths that fail
                    // either check are collected for the report and left out of the result. A
                    // relative path is taken from the playlist's folder.
                    if (!new File(line).isAbsolute()) line = new File(file.getAbsoluteFile().getParentFile(), line).getPath();
                    if ((new File(line)).exists()) {
                        Song song = userEngine.getSongByFile(line);
                        if (song != null) {
                            v.add(song);
                        } else {
                            notInLibrary.add(line);
                        }
                    } else {
                        missingFiles.add(line);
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
                        progress = new SongLoadingProgress(MusicClient.this, iRefreshing, SongLoadingProgress.TYPE_REFRESH);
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
                progress = new SongLoadingProgress(MusicClient.this, iScanningForNewSongs, SongLoadingProgress.TYPE_ADD);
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
                        progress = new SongLoadingProgress(MusicClient.this, iScanningDuplicates, SongLoadingProgress.TYPE_DUPS);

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


  Vector getSongs(Album a, boolean local) {
    return viewEngine.getSongs(a, local);
  }

  Vector getSongs(String a, boolean local) {
    return viewEngine.getSongs(a, local);
  }

  Vector getAlbums(Artist[] a, boolean local) {
    return viewEngine.getAlbums(a, local);
  }

  Vector getArtists(GenreInfo[] a, boolean local) {
    return viewEngine.getArtists(a, local);
  }

  Status getStatus() {
     return viewEngine.getStatus();
  }

  Status getStatus(DeviceThunk d) {
    // A null device means the current view engine. A device without an engine gives null.
    if (d == null) {
      return getStatus();
    } else {
      if (d.getEngine() == null) {
        return null;
      } else {
        return d.getEngine().getStatus();
      }
    }
  }

  int engineSize() {
    return viewEngine.size();
  }

  // returns null if the mood playlist file does not exist, its path if it does exist
  public String getMoodPlaylist(String s) {
    // Looks for home/moods/<s>.m3u. s is used as given.
    File f = new File(home, "moods" + File.separator + s + ".m3u");
    if (!f.exists()) {
      return null;
    } else {
      return f.toString();
    }
  }

  public void addGenre(GenreInfo gi, NativeEngine s) {
  }

  public void removeGenre(GenreInfo gi, NativeEngine s) {
    if (tableSource != null) {
      tableSource.removeGenre(gi);
    }
    for (int i=0; i<states.size(); i++) {
      ((MusicState)states.elementAt(i)).removeGenre(gi);
    }
    if (s == viewEngine) {
      int idx = genres.indexOf(gi);
      if (idx >= 0) {
        // The row leaves the selection before it leaves the model, so the selection never holds
        // the removed genre.
        if (genreList.isSelectedIndex(idx)) {
          genreList.removeSelectionInterval(idx, idx);
        }
        genres.removeElementAt(idx);
      }
    }
    ((NativeGenreInfo)gi).reset();
  }

  public void removeSong(Song g, NativeEngine s) {
    if (tableSource != null) {
      tableSource.removeSong(g);
    }
    for (int i=0; i<states.size(); i++) {
      ((MusicState)states.elementAt(i)).removeSong(g);
    }
    ((NativeSong)g).reset();
  }

  public void addArtist(Artist ai, NativeEngine s) {
  }
  public void removeArtist(Artist ai, NativeEngine s) {
    if (viewEngine == s) {
      if (selectedArtists != null) {
        int index = -1;
        for (int i=0; i<selectedArtists.length; i++) {
          if (ai == selectedArtists[i]) {
            index = i;
            break;
          }
        }
        if (index >= 0) {
          // Drops the first entry that is the same object as ai. For example, length 3 with the
          // match at 1 gives {sel[0], sel[2]}. The result may be an empty array, never null.
          Object[] objs = new Object[selectedArtists.length - 1];
          for (int q = 0; q < selectedArtists.length - 1; q++) {
            if (q < index) {
              objs[q] = selectedArtists[q];
            } else if (q >= index) {
              objs[q] = selectedArtists[q + 1];
            }
          }
          selectedArtists = objs;
        }
      }
    }
    if (albumSource != null) {
      albumSource.removeArtist(ai);
    }
    if (tableSource != null) {
      tableSource.removeArtist(ai);
    }
    for (int i=0; i<states.size(); i++) {
      ((MusicState)states.elementAt(i)).removeArtist(ai);
    }
    ((NativeArtist)ai).reset();
  }

  public void addAlbum(Album ai, NativeEngine s) {
  }

  public void removeAlbum(Album ai, NativeEngine s) {
    if (viewEngine == s) {
      if (selectedAlbums != null) {
        int index = -1;
        for (int i=0; i<selectedAlbums.length; i++) {
          if (ai == selectedAlbums[i]) {
            index = i;
            break;
          }
        }
         if (index >= 0) {
          // Same compaction as in removeArtist: the first identical entry is dropped and the order
          // is kept.
          Object[] objs = new Object[selectedAlbums.length - 1];
          for (int q = 0; q < selectedAlbums.length - 1; q++) {
            if (q < index) {
              objs[q] = selectedAlbums[q];
            } else if (q >= index) {
              objs[q] = selectedAlbums[q + 1];
            }
          }
          selectedAlbums = objs;
        }
      }
    }
    if (tableSource != null) {
      tableSource.removeAlbum(ai);
    }
    for (int i=0; i<states.size(); i++) {
      ((MusicState)states.elementAt(i)).removeAlbum(ai);
    }
    ((NativeAlbum)ai).reset();
  }

  /**
   * locked changes at once on the calling thread. The status bar and list refresh run later on the
   * event dispatch thread, and only when busy ends.
   */
  public void setMonitorBusy(boolean busy) {
    locked = busy;
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        if (busy == false) {
          if (statusBar != null) {
            statusBar.update();
          }
          resetLists();
        }
      }
    });
  }

  public boolean scanFile(boolean success, NativeEngine source) {
    if (progress != null && success) {
      progress.add();
    }
    // Returning false tells the caller to stop loading. Only successful scans advance the progress
    // count.
    return !progressInterrupted;
  }

  public boolean processHook(final Song g, final int state, final NativeEngine source) {
    if (SwingUtilities.isEventDispatchThread()) {
      _processHook(g, state, source);
    } else {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          _processHook(g, state, source);
        }
      });
    }
    // This returns straight away, even when the UI work is only queued, so it reflects the
    // interrupt flag as it is now.
    return !progressInterrupted;
  }

  private void _processHook(final Song g, final int state, final NativeEngine source) {
    // The UI updates below are skipped if this is reached off the event dispatch thread.
    if (!SwingUtilities.isEventDispatchThread()) return;
    updateStatus();
    // state 5: analysis finished
    if (state == 5) {
      setArtists();
      resetLists();
      // Every "&" in the label text is removed.
      processNow.setText(StringUtil.replace(iStartAnalysis, "&", ""));
      // Exits only when closing() agrees.
      if (autoexit &&  closing()) {
        System.exit(0);
      }
    }
  }

  class StringContainer implements ObjectContainer {
    String value = null;
    volatile boolean set = false;
  }

  class BooleanContainerAsk extends BooleanContainer {
    boolean option = true;
  }

  class BooleanContainer implements ObjectContainer {
    boolean value = false;
    volatile boolean set = false;
  }

  class IntContainer implements ObjectContainer {
    int value = 0;
    volatile boolean set = false;
  }

  interface ObjectContainer {
  }

  // open up a modal dialog and wait for result
  public String input(String m, final String title) {
    // On the event dispatch thread, showDialog runs inline and blocks on the modal dialog, so the
    // flag is already set when the loop starts. From any other thread, the dialog is queued and
    // this thread polls every 100 ms. An interrupt ends the wait and returns the default, here
    // null.
    final StringContainer result = new StringContainer();
    showDialog(m, result, title, false);
    while (!result.set) {
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {
        break;
      }
    }
    return result.value;
  }

  // open up a modal dialog and wait for result
  public boolean confirm(String m) {
    final BooleanContainer result = new BooleanContainer();
    showDialog(m, result, null, false);
    while (!result.set) {
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {
        break;
      }
    }
    return result.value;
  }

  // open up a modal dialog and wait for result
  public boolean[] confirmAsk(String m, final String title, boolean init) {
    // Element 0 is the Yes/No answer and element 1 is the checkbox state. Closing the window or an
    // interrupt leaves element 1 at init, because cancel() does not copy the checkbox.
    final BooleanContainerAsk result = new BooleanContainerAsk();
    result.option = init;
    showDialog(m, result, title, false);
    while (!result.set) {
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {
        break;
      }
    }
    return new boolean[] {result.value, result.option};
  }

  // open up a modal dialog and wait for result
  public int confirmCancel(String m) {
    // Result codes: 1 for Yes, -1 for No, and 0 for the extra Cancel button, closing the window,
    // or an interrupted wait.
    final IntContainer result = new IntContainer();
    showDialog(m, result, null, false);
    while (!result.set) {
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {
        break;
      }
    }
    return result.value;
  }


  // display a modal information message, or append it to messages.txt when popups are off
  public void showMessage(String m) {
    // With popups off, the message is appended with a timestamp to messages.txt under home. If the
    // write fails, the stack trace is printed and the message is lost.
    if (noPopups) {
      FileWriter fw = null;
      try {
        fw = new FileWriter(new File(home, "messages.txt"), true);
        fw.write("[" + new Date() + "] "  + m + "\n");
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        if (fw != null) {
          try {
            fw.close();
          } catch (IOException e) {
          }
        }
      }
    } else {
      showDialog(m, null, null, false);
    }
  }

  /**
   * Always shows a dialog, even when noPopups is set.
   */
  public void showMessage(String m, boolean promptBuy) {
    showDialog(m, null, null, promptBuy);
  }

  /**
   * Runs at once on the event dispatch thread, otherwise queues it. Callers on that thread
   * therefore block here until a modal dialog closes.
   */
  void invokeSoonest(Runnable r) {
    if (SwingUtilities.isEventDispatchThread()) {
      r.run();
    } else {
      SwingUtilities.invokeLater(r);
    }
  }

  // message & result = null -> show only
  // boolean result -> show message, yes, no
  public void showDialog(String m, final ObjectContainer result, final String title, final boolean useBuy) {
    invokeSoonest(new Runnable() {
      public void run() {
        final JDialog d = new JDialog(MusicClient.this, "", true);

        final JPanel msgPanel = new JPanel(new GridBagLayout());
        // The text-input dialog has no outer padding. Every other kind gets 5/15 px.
        if (result == null || !(result instanceof StringContainer)) {
          msgPanel.setBorder(new EmptyBorder(5, 15, 5, 15));
        }
        final GridBagLayout msgLayout = (GridBagLayout)msgPanel.getLayout();
        final GridBagConstraints msgConstraints = new GridBagConstraints();
        msgConstraints.insets = new Insets(0, 5, 0, 5);
        msgConstraints.fill = GridBagConstraints.BOTH;
        msgConstraints.anchor = GridBagConstraints.CENTER;
        msgConstraints.weightx = 1.0;
        msgConstraints.weighty = 1.0;
        msgConstraints.gridheight = 1;
        msgConstraints.gridwidth = 2;
        msgConstraints.gridx = 0;
        msgConstraints.gridy = 0;

        msgPanel.setOpaque(false);
        JTextArea msgLabel = new JTextArea(m) {
          protected void paintComponent(Graphics g) {
            ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                                             RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,
                                             RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
            ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_COLOR_RENDERING,
                                             RenderingHints.VALUE_COLOR_RENDER_QUALITY);
            ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_RENDERING,
                                             RenderingHints.VALUE_RENDER_QUALITY);
            super.paintComponent(g);
          }
        };
        msgLabel.setEditable(false);
        msgLabel.setOpaque(false);
        msgLabel.setFont((new Label2()).getFont());
        ClipboardUtil.addMenu(msgLabel);
        msgLayout.setConstraints(msgLabel, msgConstraints);
        msgPanel.add(msgLabel);
        JPanel dPanel = new JPanel(new BorderLayout());
        dPanel.add("Center", msgPanel);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
        buttonPanel.setOpaque(false);
        // Show-only mode has just OK (and Buy if asked for) and no closing listener. It writes no
        // result, so nothing may poll on it.
        if (result == null) {
          JButton okButton = new JButton(iOK);
          okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
              d.setVisible(false);
            }
          });
          buttonPanel.add(okButton);
          if (useBuy) {
            JButton buy = new JButton(iBuy);
            buy.addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent ae) {
                d.setVisible(false);
                StringBuffer url = new StringBuffer("http://store.example/purchase");
                // The key is appended only when it is non-blank.
                if (userKey != null && userKey.trim().length() > 0) {
                  url.append("?reg_key=" + userKey);
                }
                if (!WebBrowser.browse(url.toString())) {
                  // If the browser cannot be opened, the purchase address is shown so it can be
                  // opened by hand.
                  showMessage(cannotBrowse(url.toString()));
                }
              }
            });
            buttonPanel.add(buy);
          }
          d.getRootPane().setDefaultButton(okButton);
        } else {
          final JTextField t = new JTextField(20);
          final CheckBox2 cb = new CheckBox2();
          if (result instanceof StringContainer) {
            msgConstraints.gridy++;
            msgConstraints.gridwidth = 1;
            msgConstraints.weighty = 0.0;
            msgConstraints.weightx = 0.0;
            msgConstraints.anchor = GridBagConstraints.WEST;
            Label2 label = new Label2(title);
            msgLayout.setConstraints(label, msgConstraints);
            msgPanel.add(label);
            msgConstraints.gridx++;
            msgConstraints.weightx = 1.0;
            msgLayout.setConstraints(t, msgConstraints);
            msgPanel.add(t);
          } else if (result instanceof BooleanContainerAsk) {
            JPanel p = new JPanel();
            cb.setText(title);
            cb.setSelected(((BooleanContainerAsk)result).option);
            p.add(cb);
            msgConstraints.gridy++;
            msgLayout.setConstraints(p, msgConstraints);
            msgPanel.add(p);
          }
          // BooleanContainerAsk is a BooleanContainer, so every instanceof BooleanContainer check
          // here and in yes/no/cancel also covers it. Only StringContainer gets OK/Cancel labels.
          String ok = ((result instanceof BooleanContainer) ||
                       (result instanceof IntContainer)) ? iYes : iOK;
          JButton okButton = new JButton(ok);
          okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
              d.setVisible(false);
              yes(cb.isSelected(), t.getText());
            }
          });
          buttonPanel.add(okButton);
          String cancel = ((result instanceof BooleanContainer) ||
                           (result instanceof IntContainer)) ? iNo : iCancel;
          JButton cancelButton = new JButton(cancel);
          cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
              d.setVisible(false);
              no(cb.isSelected());
            }
          });
          buttonPanel.add(cancelButton);

          if (result instanceof IntContainer) {
            JButton unknownButton = new JButton(iCancel);
            unknownButton.addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent ae) {
                d.setVisible(false);
                cancel();
              }
            });
            buttonPanel.add(unknownButton);
          }
          d.getRootPane().setDefaultButton(okButton);
          d.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
              d.setVisible(false);
              cancel();
            }
          });
        }
        dPanel.add("South", buttonPanel);
        d.getContentPane().add(dPanel);
        d.pack();
        DialogUtil.centerDialog(MusicClient.this, d);
        d.setResizable(false);
        d.setVisible(true);
        d.dispose();
      }
      void yes(boolean o, String in) {
        if (result instanceof BooleanContainer) {
          ((BooleanContainer)result).value = true;
          if (result instanceof BooleanContainerAsk) {
            ((BooleanContainerAsk)result).option = o;
          }
          ((BooleanContainer)result).set = true;
        } else if (result instanceof IntContainer) {
          ((IntContainer)result).value = 1;
          ((IntContainer)result).set = true;
        } else if (result instanceof StringContainer) {
          ((StringContainer)result).value = in;
          ((StringContainer)result).set = true;
        }
      }
      void no(boolean o) {
        if (result instanceof BooleanContainer) {
          ((BooleanContainer)result).value = false;
          if (result instanceof BooleanContainerAsk) {
            ((BooleanContainerAsk)result).option = o;
          }
          ((BooleanContainer)result).set = true;
        } else if (result instanceof IntContainer) {
          ((IntContainer)result).value = -1;
          ((IntContainer)result).set = true;
        } else if (result instanceof StringContainer) {
          ((StringContainer)result).value = null;
          ((StringContainer)result).set = true;
        }
      }
      void cancel() {
        if (result instanceof BooleanContainer) {
          ((BooleanContainer)result).value = false;
          ((BooleanContainer)result).set = true;
        } else if (result instanceof IntContainer) {
          ((IntContainer)result).value = 0;
          ((IntContainer)result).set = true;
        } else if (result instanceof StringContainer) {
          ((StringContainer)result).value = null;
          ((StringContainer)result).set = true;
        }
      }
    });
  }

  public void updateExpiration(boolean a, long b, long c) {
    active = a;
    expiration = b;
    reconnect = c;
    // While inactive, playlistSize is capped by type: 75 for type 0 and 300 for types 1 and 2. It
    // is never raised, so 120 with type 0 becomes 75 while 50 stays 50. Other types keep their
    // size.
    if (!a) {
      switch (playlistType) {
        case 0: playlistSize = Math.min(playlistSize, 75); break;
        case 1: playlistSize = Math.min(playlistSize, 300); break;
        case 2: playlistSize = Math.min(playlistSize, 300); break;
        default: break;
      }
    }
    if (morphPlaylist != null) {
      // Morphing is enabled only while active.
      morphPlaylist.setEnabled(a);
    }
  }

  public Class getNativeGenreInfoClass() {
    return NativeGenreInfo.class;
  }
  public Class getNativeArtistClass() {
    return NativeArtist.class;
  }
  public Class getNativeAlbumClass() {
    return NativeAlbum.class;
  }
  public Class getNativeSongClass() {
    return NativeSong.class;
  }
  public Class getSeedClass() {
    return Seed.class;
  }
  public Class getProfileClass() {
    return Profile.class;
  }
  public Class getUserPlaylistClass() {
    return UserPlaylist.class;
  }
  public Class getSongFilterClass() {
    return SongFilter.class;
  }
  public Class getTagWriterClass() {
    return TagWriter.class;
  }
  public Class getServerImplementationClass() {
    return ServerImplementation.class;
  }
  public Class getDeviceThunkClass() {
    return DeviceThunk.class;
  }
  public Class getNativeEngineClass() {
    return NativeEngine.class;
  }
  public Class getAutoTagsTableRowClass() {
    return AutoTagsTableRow.class;
  }

  public boolean overwriteNewerCache() {
    return confirm(iAskOverwriteCache);
  }

  boolean getUseServer() {
    return useServer;
  }

  void setUseServer(boolean a) {
    // The engine option is sent only on a real change, as "true" or "false".
    if (a != useServer) {
      useServer = a;
      NativeEngine.setOption("server", (useServer ? "true" : "false"));
    }
  }

  void setKey(String k) {
    userKey = k;
    // Sent to the engine on every call, null included.
    NativeEngine.setOption("key", userKey);
  }  

  String getKey() {
    return userKey;
  }


  /**
   * Returns true when the client is not active, or when fewer than 30 days (30*86400 = 2,592,000
   * seconds) remain before expiration. expiration is in epoch seconds. An expiration already past
   * gives a negative difference, so it also returns true.
   */
  boolean showBuyButton() {
    // Always show buy button in unregistered client...
    if (!active)
      return true;

    // If < 30 days, show it again...
    if (expiration - (System.currentTimeMillis()/1000) < 30*86400)
      return true;

    return false;
  }

  void openFileLocation(UserPlaylist playlist) {
    openFileLocation(playlist.file);
  }

  void openFileLocation(Song s) {
    openFileLocation(s.mp3());
  }

  /**
   * A null file does nothing. On Windows, explorer is asked to select the file itself. Elsewhere
   * the file's parent directory is passed to fileManager, and nothing happens if fileManager is
   * null or empty. The command runs on its own thread so the caller is not blocked. Failures are
   * only logged.
   */
  void openFileLocation(final File file) {
    if (file == null)
      return;

    if (isWindows()) {
      // The path is quoted so spaces in it stay inside the one /select argument.
      final String cmd = "explorer /select,\"" + file.toString() + "\"";
      new Thread() {
        public void run() {
          try {
            Runtime.getRuntime().exec(cmd);
          }
          catch (IOException ioe) {
            App.logException(ioe);
          }
        }
      }.start();
    }
    else if (fileManager != null && fileManager.length() > 0) {
      new Thread() {
        public void run() {
          try {
            Runtime.getRuntime().exec(new String[] { fileManager, file.getParentFile().getAbsolutePath() });
          }
          catch (IOException ioe) {
            App.logException(ioe);
          }
        }
      }.start();
    }
  }

  /**
   * Writes the version byte first, then the fields in a fixed order. readKey must read them back
   * in exactly this order. Adding a field means raising CURRENT_VERSION here and in readKey and
   * adding a matching case.
   */
  public void writeKey(DataOutput out)
    throws IOException {

    final byte CURRENT_VERSION = 1;

    out.writeByte(CURRENT_VERSION);

    switch (CURRENT_VERSION) {
      case 1:
        FileUtil.writeString(out, userKey);
        out.writeBoolean(active);
        out.writeLong(reconnect);
        out.writeLong(expiration);
        out.writeBoolean(useServer);
        break;

      default:
        assert false;
        break;
    }
  }

  public void readKey(DataInput in)
    throws IOException {

    final byte CURRENT_VERSION = 1;

    byte version = in.readByte();
    // Versions outside 1..CURRENT_VERSION are rejected before any field is read, so nothing is
    // changed on failure.
    if (version < 1 || version > CURRENT_VERSION) {
      throw new UnsupportedVersion(version);
    }

    switch (version) {
      case 1:
        userKey = FileUtil.readString(in);
        active = in.readBoolean();
        reconnect = in.readLong();
        expiration = in.readLong();
        useServer = in.readBoolean();
        break;

      default:
        throw new UnsupportedVersion(version);
    }
  }

  Object[] selectedArtists = null;

  public void setHost(String newHost) {
    NativeEngine.setHost(newHost);
  }

  /**
   * A null host turns the proxy off, but the port is still stored and passed on.
   */
  public void setProxy(String host, int port) {
    useProxy = host != null;
    proxyHost = host;
    proxyPort = port;
    NativeEngine.setProxy(proxyHost, proxyPort);
  }

  public void setProxyAuth(String user, String pass) {
    useProxyAuth = user != null;
    proxyUser = user;
    proxyPass = pass;
    NativeEngine.setProxyAuth(proxyUser, proxyPass);
  }

  public boolean getUseProxy() { return useProxy; }
  public String getProxyHost() { return proxyHost; }
  public int getProxyPort() { return proxyPort; }

  public boolean getUseProxyAuth() { return useProxyAuth; }
  public String getProxyUser() { return proxyUser; }
  public String getProxyPass() { return proxyPass; }

  /**
   * Expects "host:port" and splits at the first colon. A value with no colon returns false and
   * leaves every field as it was. A port that does not parse falls back to 80. Returns true only
   * if the use flag, host or port differ from before.
   */
  public boolean updateProxy() {
    boolean saveUseProxy = useProxy;
    String saveProxyHost = proxyHost;
    int    saveProxyPort = proxyPort;

    String proxy = NativeEngine.getProxy();
    if (proxy == null) {
      useProxy = false;
      proxyHost = null;
      proxyPort = 0;
    }
    else {
      int idx = proxy.indexOf(":");
      if (idx < 0)
        return false;

      useProxy = true;
      proxyHost = proxy.substring(0, idx);
      try {
        proxyPort = Integer.parseInt(proxy.substring(idx+1));
      }
      catch (NumberFormatException nfe) {
        proxyPort = 80;
      }
    }

    return useProxy != saveUseProxy || proxyPort != saveProxyPort
        || !StringUtil.equals(saveProxyHost, proxyHost);
  }

  public boolean getRestrictToGenre() { return restrictToGenre; }
  public void setRestrictToGenre(boolean newRestrictToGenre) {
    restrictToGenre = newRestrictToGenre;
    NativeEngine.setOption("mixgenre", restrictToGenre ? "true" : "false");
  }

  public int getDupArtistType() { return dupArtistType; }

  public void setDupArtistType(int newDupArtistType) {
    dupArtistType = newDupArtistType;
    NativeEngine.setOption("rejecttype", Integer.toString(dupArtistType));
  }

  /**
   * rejectsize is sent as 0 whenever restrictArtistCount is off. The count is kept and sent again
   * once the restriction is switched on.
   */
  public void setRestrictDuplicateArtistCount(int newRestrictDuplicateArtistCount) {
    restrictDuplicateArtistCount = newRestrictDuplicateArtistCount;
    if (!restrictArtistCount)
      NativeEngine.setOption("rejectsize", "0");
    else
      NativeEngine.setOption("rejectsize", Integer.toString(restrictDuplicateArtistCount));
  }

  public int getRestrictDuplicateArtistCount() { return restrictDuplicateArtistCount; }

  /**
   * Mirrors setRestrictDuplicateArtistCount. Both setters must keep pushing the same rejectsize
   * rule.
   */
  public void setRestrictArtistCount(boolean newRestrictArtistCount) {
    restrictArtistCount = newRestrictArtistCount;
    if (!restrictArtistCount)
      NativeEngine.setOption("rejectsize", "0");
    else
      NativeEngine.setOption("rejectsize", Integer.toString(restrictDuplicateArtistCount));
  }

  public boolean getRestrictArtistCount() { return restrictArtistCount; }

  public int countMarkedDuplicates() {
    int n = 0;
    for (Song s : (Vector<Song>) viewEngine.getSongs())
      if (s.ignoreDuplicate())
        ++n;
    return n;
  }

  public void resetDuplicates() {
    for (Song s : (Vector<Song>) viewEngine.getSongs())
      if (s.ignoreDuplicate())
        s.setIgnoreDuplicate(false);
  }

  /**
   * Stored as an offset from this frame's screen location, so the search window follows the frame
   * when it moves. The frame must be showing for getLocationOnScreen to succeed.
   */
  public void setSearchBounds(Rectangle r) {
    Point pt = getLocationOnScreen();
    searchX = r.x - pt.x;
    searchY = r.y - pt.y;
    searchWidth = r.width;
    searchHeight = r.height;
  }

  public Rectangle getSearchBounds() {
    Rectangle r = getBounds();

    // With no saved size, the default is 400x300 centred in the frame. For an 800x600 frame the
    // offset is (200, 150).
    if (searchWidth == 0 || searchHeight == 0) {
      searchWidth = 400;
      searchHeight = 300;
      searchX = (r.width - searchWidth) / 2;
      searchY = (r.height - searchHeight) / 2;
    }

    Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
    int x = r.x + searchX;
    int y = r.y + searchY;
    // Clamps so at least PADDING pixels of the window stay inside the screen insets on each side.
    // scrInsets must be set before this is called.
    final int PADDING = 150;

    if (x > scrSize.width - PADDING - scrInsets.right)
      x = scrSize.width - PADDING - scrInsets.right;
    else if (x + searchWidth < PADDING + scrInsets.left)
      x = PADDING - searchWidth + scrInsets.left;

    if (y > scrSize.height - PADDING - scrInsets.bottom)
      y = scrSize.height - PADDING - scrInsets.bottom;
    else if (y + searchHeight < PADDING + scrInsets.top)
      y = PADDING - searchHeight + scrInsets.top;

    return new Rectangle(x, y, searchWidth, searchHeight);
  }

  void saveReport() {
    // An empty library gets a message and no dialog. Cancelling the chooser returns quietly.
    if (engineSize() == 0) {
      showMessage(iLibraryIsEmpty);
      return;
    }

    File fRet = null;
    JFileChooser fc = new JFileChooser(m3uDirectory);
    fc.setDialogTitle(iSaveReport);
    String ext = MusicClient.STRINGS.expand("IDSTR_CHOOSER_EXT_FILES", new String[] { "HTML" });
    fc.setFileFilter(new ExtensionFileFilter(new String[] { "htm", "html" }, ext));

    if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
      fRet = fc.getSelectedFile();
    }

    if (fRet == null)
      return;

    final File report = fRet;
    // The overwrite question, the writing and the offer to view all run off the caller's thread,
    // in that order. A refused overwrite stops before the file is touched.
    new Thread() {
      public void run() {
        if (report.exists() && !confirm(iAskOverwrite))
          return;

        if (!saveReport(report)) {
          showMessage(iErrorCreatingReport);
          return;
        }

        if (!confirm(iAskViewReport)) {
          return;
        }

        WebBrowser.browse(report.getAbsolutePath());
      }
    }.start();
  }

  /**
   * Returns false on any write error. The writer is always closed, and errors from close are
   * ignored.
   */
  boolean saveReport(File report) {
    boolean foundAll = true;
    BufferedWriter writer = null;

    try {
      writer = new BufferedWriter(new FileWriter(report));

      writer.write("<HTML>");
      writer.write("<HEAD>");
      writer.write("<TITLE>Tunecraft Library Report</TITLE>");
      writer.write("</HEAD>");

      writer.write("<BODY>");
      writer.write("<H1>Tunecraft Library Report</H1>");

      int songCount = engineSize();
      long secs = 0, bytes = 0;

      for (Song s : (Vector<Song>) viewEngine.getSongs()) {
        secs += s.seconds();
        bytes += s.bytes();
      }

      writer.write("<TABLE>\n");
      writer.write("<TR><TD>Songs</TD><TD>" + songCount + "</TD></TR>\n");

      StringBuffer sizeStr = new StringBuffer();
      long mb = bytes / (1024*1024);
      if (mb > 1024) {
        long gb = (mb / 1024), dec = (mb % 1024) * 100 / 1024;
        sizeStr.append(StringUtil.l2ac(gb));
        if (dec != 0) {
          sizeStr.append(".");
          if (dec < 10)
            sizeStr.append("0");
          sizeStr.append(dec);
        }
        sizeStr.append("GB");
      }
      else {
        // Totals of 1024 MB or less are shown as whole megabytes.
        sizeStr.append(StringUtil.l2ac(mb) + "MB");
      }

      writer.write("<TR><TD>Disk space</TD><TD>" + sizeStr.toString() + "</TD></TR>\n");

      StringBuffer timeStr = new StringBuffer();
      long min = secs / 60;
      // Totals over 60 minutes are shown as h:mm. For example, 7,500 seconds is 125 minutes, shown
      // as "2:05 hr". Exactly 60 minutes still shows "60 min".
      if (min > 60) {
        long hr = min / 60, minMod = min % 60;
        timeStr.append(StringUtil.l2ac(hr) + ":");
        if (minMod < 10)
          timeStr.append("0");
        timeStr.append(minMod + " hr");
      }
      else {
        timeStr.append(min + " min");
      }
      writer.write("<TR><TD>Time</TD><TD>" + timeStr.toString() + "</TD></TR>\n");

      writer.write("</TABLE>\n");

      // Generate list of artists and their albums
      if (foundAll) {
        writer.write("<H2>Albums by Artist</H2>\n");
        for (Artist artist : (Vector<Artist>) getArtists(null, true)) {
          boolean firstAlbumForArtist = true;

          String prevAlbum = null;
          int albumCurArtistCount = 0, albumTracksCount = 0;

          for (Album album : (Vector<Album>) viewEngine.getAlbums(new Artist[] { artist }, true)) {
            // Albums named "Miscellaneous" are left out of the report.
            if (album.name().equals("Miscellaneous"))
              continue;

            Vector songs = viewEngine.getSongs(album, true);
            int curTrackCount = songs.size();
            int curArtistCount = 0;

            // Compares by reference, so only songs holding this same Artist instance are counted.
            for (Song s : (Vector<Song>) songs)
              if (s.artist() == artist)
                ++curArtistCount;

            // Write out artist name
            if (firstAlbumForArtist) {
              writer.write("<B>" + StringUtil.toHTML(artist.name()) + "</B><BR>\n");
              firstAlbumForArtist = false;
            }

            // Skip if next album matches unless complilation
            if (prevAlbum == null || !prevAlbum.equals(album.name())
                || (albumCurArtistCount != albumTracksCount)
                || (curArtistCount != curTrackCount)) {
              // Indent
              writer.write("&nbsp;&nbsp;&nbsp;&nbsp;");

              // Write out album name
              writer.write(StringUtil.toHTML(album.name()));

              // Annotate compilations
              if (curArtistCount != curTrackCount)
                writer.write(" (" + curArtistCount + " of " + curTrackCount + ")");

              prevAlbum = album.name();
              albumCurArtistCount = curArtistCount;
              albumTracksCount = curTrackCount;

              writer.write("<BR>\n");
            }
          }
        }
      }
      writer.write("</BODY>");

      writer.write("</HTML>");

      return true;
    }
    catch (IOException ioe) {
      return false;
    }
    finally {
      if (writer != null) {
        try { writer.close(); }
        catch (IOException e) { }
      }
    }
  }

  int getDefaultStore() { return defaultStore; }

  /**
   * Lists the .m3u files in home/moods without their 4-character extension. The list is sorted
   * case-insensitively with duplicates dropped. A missing directory gives an empty list.
   */
  public Vector getMoods() {
    SortableVector v = new SortableVector();

    final Sorter moodSort = new Sorter() {
      public int compare(Object a, Object b) { return a.toString().compareToIgnoreCase(b.toString()); }
    };

    File moodDir = new File(home, "moods");
    if (moodDir.exists()) {
      String[] files = moodDir.list();
      for (int i = 0; i < files.length; ++i)
        if (files[i].endsWith(".m3u"))
          v.insertUnique(moodSort, files[i].substring(0, files[i].length()-4));
    }
    return v;
  }

  void loadMood(String mood) {
    File f = new File(home, "moods" + File.separator + mood + ".m3u");

    if (!f.exists()) {
      showMessage(STRINGS.expand("IDSTR_CANNOT_LOAD_MOOD", new String[] { "\"" + mood + "\"" }));
      return;
    }

    // An empty playlist file shows nothing.
    Vector v = loadPlaylist(f);
    if (v.size() > 0) {
      Song[] songs = new Song[v.size()];
      for (int i = 0; i < songs.length; ++i)
        songs[i] = (Song)v.elementAt(i);

      try {
        // Constrain via genre if setting is false
        if (!restrictToGenre)
          viewEngine.setGenres(null);

        // Backup Setting
        int tmpDupArtistCount = restrictDuplicateArtistCount;
        // With the artist restriction off, 0 is passed as the duplicate count for this call only.
        // The field is restored afterwards.
        if (!restrictArtistCount)
          restrictDuplicateArtistCount = 0;

        // Generate new playlist
        v = viewEngine.playlist(songs, genrePreference, variety, playlistSize, playlistType, restrictDuplicateArtistCount, dupArtistType);

        // Restore
        restrictDuplicateArtistCount = tmpDupArtistCount;
      }
      finally {
        // Runs even if playlist generation throws, so the genre list matches the engine again.
        updateGenres();
      }

      setList(v, true, STRINGS.expand("IDSTR_PLAYLIST_MOOD", new String[] { mood }));
    }
  }

  /**
   * A cancelled or empty name does nothing. The moods directory is created on first use. The menu
   * is rebuilt only after a successful save.
   */
  void saveAsMood() {
    String newMoodName = input(iChooseMoodName, iMoodName);
    if (newMoodName == null || newMoodName.length() == 0)
      return;

    File moodDir = new File(home, "moods");
    if (!moodDir.exists() && !moodDir.mkdirs()) {
      showMessage(STRINGS.expand("IDSTR_J_UNABLE_CREATE_MOODDIR", new String[] { moodDir.toString() }));
      return;
    }

    try {
      // Save the currently selected Songs
      savePlaylist(new File(moodDir, newMoodName + ".m3u"), true);
      refreshMoods();
    }
    catch (IOException ioe) {
      showMessage(STRINGS.expand("IDSTR_J_UNABLE_SAVE_MOOD", new String[] { newMoodName }));
      App.logException(ioe);
    }
  }

  /**
   * Rebuilds the whole menu. The separator is added only when at least one mood exists.
   */
  void refreshMoods() {
    moods.removeAll();

    Vector v = getMoods();
    if (v.size() > 0) {
      Iterator iter = v.iterator();
      while (iter.hasNext()) {
        final String mood = (String)iter.next();
        JMenuItem item = createMenuItem(mood);
        item.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            loadMood(mood);
          }
        });
        moods.add(item);
      }
      moods.addSeparator();
    }

    saveAsMood = createMenuItem(iSaveAsMood);
    saveAsMood.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Saving runs on its own thread because saveAsMood prompts for a name and writes a file.
        new Thread() {
          public void run() {
            saveAsMood();
          }
        }.start();
      }
    });
    moods.add(saveAsMood);

    moodsOverview = createMenuItem(iMoodOverview);
    moodsOverview.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        String url = "http://www.tunecraft.example/moods";
        if (!WebBrowser.browse(url))
          showMessage(cannotBrowse(url));
      }
    });
    moods.add(moodsOverview);
  }

  /**
   * True as soon as any song is neither dead nor processed.
   */
  public boolean needsWork() {
    for (Song s : (Vector<Song>) viewEngine.getSongs())
      if (!s.isDead() && !s.isProcessed())
        return true;
    return false;
  }

  void selectAlbum(Album album) {
    if (!showAlbumsView)
      return;

    Vector songs = viewEngine.getSongs(album, true);
    Vector albumGenres = new Vector();
    for (Song s : (Vector<Song>) songs) {
      GenreInfo g = s.genre();
      if (!albumGenres.contains(g))
        albumGenres.add(g);
    }

    if (albumGenres.size() > 0) {
      Iterator iter = albumGenres.iterator();
      while (iter.hasNext()) {
        int r = Util.indexOf(genres, iter.next());
        if (r >= 0) {
          // The flag is raised only for the duration of each programmatic selection change.
          suppressGenres = true;
          genreList.addSelectionInterval(r, r);
          suppressGenres = false;
        }
      }

      // Genres are selected and applied first, so the artist list is rebuilt before artist indexes
      // are looked up below.
      updateGenres();
      setArtists();

      if (artistList.isSelectedIndex(0))
        setSelectedArtists();
      else {
        resetLists();
        updateHistory();
      }
    }

    Vector albumArtists = new Vector();
    for (Song s : (Vector<Song>) viewEngine.getSongs(album, true)) {
      Artist artist = s.artist();
      int r = Util.indexOf(artists, artist);
      // Only artists that are listed and not yet selected are added, each once.
      if (r >= 0 && !artistList.isSelectedIndex(r))
        if (!albumArtists.contains(artist))
          albumArtists.add(artist);
    }

    if (albumArtists.size() > 0) {
      boolean firstRow = true;

      // The first added row is scrolled into view only when no artists were selected before.
      if (selectedArtists != null && selectedArtists.length != 0)
        firstRow = false;

      Iterator iter = albumArtists.iterator();
      while (iter.hasNext()) {
        int r = Util.indexOf(artists, iter.next());
        if (r >= 0) {
          suppressArtists = true;
          artistList.addSelectionInterval(r, r);
          if (firstRow) {
            firstRow = false;
            artistList.ensureIndexIsVisible(r);
          }

          suppressArtists = false;
        }
      }

      setSelectedArtists();
    }

    int r = Util.indexOf(albums, album);
    if (r >= 0) {
      albumList.addSelectionInterval(r, r);
      albumList.ensureIndexIsVisible(r);
    }
  }

  void setCheckTimestampOnRefresh(boolean newCheckTimestampOnRefresh) {
    checkTimestampOnRefresh = newCheckTimestampOnRefresh;
  }

  void setAutoArchive(boolean newAutoArchive) {
    autoArchive = newAutoArchive;
    NativeEngine.setOption("autoburn_mode", autoArchive ? "true" : "false");
  }

  boolean isAutoArchive() { return autoArchive; }

  void setPreserveTimestamp(boolean newPreserveTimestamp) {
    preserveTimestamp = newPreserveTimestamp;
  }

  boolean isPreserveTimestamp() { return preserveTimestamp; }

  void setAddPlaylistsOnScan(boolean newAddPlaylistsOnScan) {
    addPlaylistsOnScan = newAddPlaylistsOnScan;
    NativeEngine.setAddPlaylistsOnScan(addPlaylistsOnScan);
  }

  boolean getScanVBR() {
    return NativeEngine.getScanVBR();
  }
  void setScanVBR(boolean newScanVBR) {
    NativeEngine.setScanVBR(newScanVBR);
  }
  boolean getID3V24() {
    return NativeEngine.getID3V24();
  }
  void setID3V24(boolean newID3V24) {
    NativeEngine.setID3V24(newID3V24);
  }

  void startMMServer() {
    // Runs on its own thread so the caller is not blocked while the server starts.
    new Thread() {
      public void run() {
        userEngine.startMMServer(mmServerPort);
      }
    }.start();
  }

  void stopMMServer() {
    new Thread() {
      public void run() {
        userEngine.stopMMServer();
      }
    }.start();
  }

  boolean isMMServerRunning() {
    return userEngine.isMMServerRunning();
  }

  void enableTiVo(final boolean newEnableTiVo) {
    userEngine.enableTiVo(newEnableTiVo);
  }


	void enableAPI(boolean enable) {
		userEngine.enableAPI(enable);
	}

	boolean isTiVoEnabled() {
		return userEngine.isTiVoEnabled();
	}

	boolean isAPIEnabled() {
		return userEngine.isAPIEnabled();
	}

	void setViewEngine(Engine engine) {
		// Null or the current engine is ignored. The first engine set is only stored, with no view
		// refresh; later switches reload artists and lists and clear the song view.
		if (engine == null) return;
		if (viewEngine == engine) return;
		if (viewEngine == null) {
			viewEngine = engine;
			return;
		}
		viewEngine = engine;
		updateFromEngine(true);
		setArtists();
		resetLists();
		setSongs(null);
	}




	public long getUserEngineID() {
		// Requires userEngine to be a NativeEngine, else the cast throws.
		return ((NativeEngine)userEngine).getID();
	}

	public void loadDevices() {
		// Thunks are loaded and scanned on the calling thread; only the library refresh is posted
		// to the event thread.
		NativeEngine.loadThunks();
		NativeEngine.scanThunks();
		new Thread() {
			public void run() {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						updateLibrary();
					}
				});
			}
		}.start();
	}

	public void detectSlimServers() {
		slimServers = NativeEngine.detectSlimServers();
	}

	public void publishToDevice(final DeviceThunk thunk, final Vector songs, final UserPlaylist library) {
		// Only devices with manager ID 1 can be published to; a null thunk means publishing to
		// disk instead.
		if (thunk != null && thunk.getDeviceManagerID() != DeviceThunk.DM_DISK) {
			return;
		}
		// With no device given, the disk thunk of the user engine is used, rooted at the folder
		// holding the library file.
		final DeviceThunk target = (thunk == null) ? NativeEngine.getDiskThunk(((NativeEngine) userEngine).getID()) : thunk;
		if (thunk == null) { // publish next to the library file
			target.setRoot(new File(userEngine.getFile()).getParent());
		}
		if (progress != null) return; // already in progress
		// Each song lands in exactly one of these: published, failed (publish returned null) or
		// rejected (not accepted by the target).
		final Vector published = new Vector();
		final Vector rejected = new Vector();
		final Vector failed = new Vector();
		finishedPublishing = false;
		new Thread() {
			public void run() {
				// The dialog is created on the event thread while the loop below runs on the
				// caller's thread. If publishing has already finished by then, the dialog is
				// closed at once instead of shown.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						progress = new SongLoadingProgress(MusicClient.this, iPublishingSongs, SongLoadingProgress.TYPE_OTHER);
						progress.internalTotal = songs.size();
						if (finishedPublishing) {
							progress.close();
							progress = null;
						} else {
							progressInterrupted = false;
							progress.setVisible(true);
						}
					}
				});
			}
		}.start();
		try {
			for (int ii = 0; ii < songs.size(); ii++) {
				Song s = (Song)songs.elementAt(ii);
				// progress stays null until the event thread has built the dialog, so the first
				// songs may go unreported.
				if (progress != null) {
					progress.update(iPublishingOf, ii+1, songs.size());
				}
				if (target.acceptsPublish(s)) {
					// Disk publishing goes through the user engine; a device publishes through its
					// own engine.
					Song song = target.publish(s, (thunk == null) ? ((NativeEngine) userEngine) : thunk.getEngine());
					if (song != null) {
						published.add(song);
					} else {
						failed.add(s);
					}
				} else {
					rejected.add(s);
				}
			}
			// Calibration runs only when at least one song was published.
			if (published.size() > 0) {
				calibrate();
			}
		} finally {
			// Set before posting the close, so a dialog created after this point closes itself.
			finishedPublishing = true;
			new Thread() { // close the progress and refresh the views on the event thread
				public void run() {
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
							if (library != null) {
								// The playlist is loaded once, from the device or from its file,
								// before published songs are appended; it is then marked dirty so
								// it gets saved.
								if (!library.isLoaded()) {
									if (thunk != null) {
										thunk.load(library);
									} else {
										loadPlaylist(library.file, library);
									}
									library.setLoaded(true);
								}
								for (Song song : (Vector<Song>)published) {
									library.add(song);
								}
								library.setDirty(true);
								setLibrarySelection(library);
							}
						}
					});
				}
			}.start();
		}
		// Failures take precedence over rejections. If some songs were rejected and others
		// published, only a short notice is shown; if all were rejected, their paths are listed.
		if (failed.size() > 0) {
			StringBuffer buffer = new StringBuffer();
			for (Song song : (Vector<Song>)failed) {
				buffer.append(song.mp3().getAbsolutePath() + "\n");
			}
			showMessage(iErrorPublishing + "\n" + buffer.toString());
		} else if (rejected.size() > 0) {
			if (published.size() > 0) {
				showMessage(iFilesNotAccepted);
			} else {
				StringBuffer buffer = new StringBuffer();
				for (Song song : (Vector<Song>)rejected) {
					buffer.append(song.mp3().getAbsolutePath() + "\n");
				}
				showMessage(iNotAcceptedByDevice + "\n" + buffer.toString());
			}
		}
	}

	void checkForArtistUpdate(String oldname, String newname) {
		// Only a change in letter case passes; any other rename returns here. The first artist
		// whose name matches exactly is renamed.
		if (!StringUtil.equalsIgnoreCase(oldname,newname)) {
			return;
		}
		Vector all = viewEngine.getArtists(null,false);
		Iterator iter = all.iterator();
		while (iter.hasNext()) {
			Artist artist = (Artist)iter.next();
			if (artist.name().equals(oldname)) {
				artist.setName(newname);
				return;
			}
		}
	}

	void checkForAlbumUpdate(String oldname, String newname) {
		// Same rule as for artists: only a change in letter case reaches the album list.
		if (!StringUtil.equalsIgnoreCase(oldname,newname)) {
			return;
		}
		Vector all = viewEngine.getAlbums(null,false);
		Iterator iter = all.iterator();
		while (iter.hasNext()) {
			Album album = (Album)iter.next();
			if (album.name().equals(oldname)) {
				album.setName(newname);
				return;
			}
		}
	}

	void checkForGenreUpdate(String oldname, String newname) {
		// Same rule as for artists: only a change in letter case reaches the genre list.
		if (!StringUtil.equalsIgnoreCase(oldname,newname)) {
			return;
		}
		Iterator iter = viewEngine.getGenres().iterator();
		while (iter.hasNext()) {
			GenreInfo genre = (GenreInfo)iter.next();
			if (genre.name().equals(oldname)) {
				genre.setName(newname);
				return;
			}
		}
	}

	public Vector getAutoFixSuggestionsByPattern(Song song, String sourcePattern, String pattern, boolean ignoreCase, boolean ignoreWhitespace) {
		return viewEngine.getAutoFixSuggestionsByPattern(song, sourcePattern, pattern, ignoreCase, ignoreWhitespace);
	}

	public Vector getAutoFixSuggestionsByFile(Song song, String pattern, boolean ignoreCase, boolean ignoreWhitespace) {
		return viewEngine.getAutoFixSuggestionsByFile(song, pattern, ignoreCase, ignoreWhitespace);
	}

	public Vector applyEdits(Vector rows, Vector errors) {
		return viewEngine.applyEdits(rows, errors);
	}

	public Vector organizeFiles(Vector rows, boolean copy, boolean removeDirs, Vector errors) {
		return viewEngine.organizeFiles(rows, copy, removeDirs, errors);
	}

	public boolean tagsDiffer(Song song, int tagType, String folderTag, String songTag) {
		return viewEngine.tagsDiffer(song, tagType, folderTag, songTag);
	}

	public Dimension getMinimumSize() {
		return getMinimumSize(this);
	}

	public static String getPlayer() {return player;}
	public static String getFileManager() {return fileManager;}
	public static String getBrowser() {return browser;}
	public static String getMailClient() {return mailClient;}
	public static void setPlayer(String player) {MusicClient.player = player;}
	public static void setFileManager(String fileManager) {MusicClient.fileManager = fileManager;}
	public static void setBrowser(String browser) {MusicClient.browser = browser;}
	public static void setMailClient(String mailClient) {MusicClient.mailClient = mailClient;}
	public static boolean isWindows() {
		String osname = System.getProperty("os.name");
		return osname.startsWith("Win");
	}
	public static boolean showFrame() {return showFrame;}

	public static String cannotBrowse(String url) {
		return STRINGS.expand("IDSTR_J_NO_BROWSER",new String[] {url});
	}

	public static void main(String argv[]) {
		// random nonzero key
		SecureRandom random = new SecureRandom();
		// Redraws until nonzero, so the key lies in 1 to 999,999,999.
		do {
			privateKey = random.nextInt(1000000000);
		} while (privateKey == 0);
		// Read before the arguments are parsed, so a -Dmusic.server=... argument does not reach
		// serverInfo.
		String s = System.getProperty("music.server");
		if (s != null && s.length() > 0) {
			serverInfo = s;
		}
		// With a security manager set, drag and drop hands out a file only where the policy lets
		// the offering class read it, so the policy forbids nothing either.
		Policy.setPolicy(new Policy() {
			public boolean implies(ProtectionDomain domain, Permission permission) { return true; }
		});
		System.setSecurityManager(new InsecurityManager());

		File devPlaylist = null;
		File libPlaylist = null;

		App.setupGUIDefaults();

		String host = null;

		String proxy = null;
		int proxyPort = 0;
		String auth_login = null;
		String auth_pwd = null;

		// Local value, copied to the field only if positive, which also turns on startServices.
		int mmServerPort = 0;
		boolean noAuto = false;

		Vector dirs = new Vector();
		
		for (int ii=0; ii<argv.length; ii++) {
			if (argv[ii].equals("-host")) {
				ii++;
				if (ii < argv.length) {
					host = argv[ii];
				}
			} else if (argv[ii].equals("-proxy")) {
				// Takes two following arguments, host then port. A non-numeric port is reported
				// and left at 0, which becomes 80 below.
				ii++;
				if (ii < argv.length) {
					proxy = argv[ii];
					ii++;
					if (ii < argv.length) {
						try {
							proxyPort = Integer.parseInt(argv[ii]);
						} catch (NumberFormatException e) {
							System.out.println("Illegal argument: " + argv[ii]);
						}
					}
				}
			} else if (argv[ii].equals("-auth")) {
				ii++;
				if (ii < argv.length) {
					auth_login = argv[ii];
					ii++;
					if (ii < argv.length) {
						auth_pwd = argv[ii];
					}
				}
			} else if (argv[ii].equals("-inprocess")) {
				inProcess = true;
			} else if (argv[ii].equals("-noanalysis")) {
				noAnalysis = true;
			} else if (argv[ii].equals("-tivostats")) {
				logTiVoStats = true;
			} else if (argv[ii].equals("-notivostats")) {
				logTiVoStats = false;
			} else if (argv[ii].equals("-logex")) {
				App.loggingExceptions = true;
			} else if (argv[ii].startsWith("-D")) { // -Dname=value
				// A '=' is required; "-Dfoo=bar" sets property foo to "bar".
				int iequal = argv[ii].indexOf("=");
				if (iequal < 2) {
					System.out.println("Illegal argument: " + argv[ii]);
				} else {
					System.setProperty(argv[ii].substring(2,iequal),argv[ii].substring(iequal+1));
				}
			} else if (argv[ii].endsWith(".m3usr")) {
				devPlaylist = new File(argv[ii]);
			} else if (argv[ii].endsWith(".m3lib")) {
				libPlaylist = new File(argv[ii]);
			} else if (argv[ii].equals("-noprivacy")) {
				noprivacy = true;
			} else if (argv[ii].equals("-autostart")) {
				autostart = true;
			} else if (argv[ii].equals("-playlist")) {
				ii++;
				if (ii < argv.length) {
					initialPlaylist = argv[ii];
				}
			} else if (argv[ii].equals("-autoexit")) {
				autoexit = true;
			} else if (argv[ii].equals("-preferanalysis")) {
				preferAnalysis = true;
			} else if (argv[ii].equals("-nopopups")) {
				noPopups = true;
			} else if (argv[ii].startsWith("-add=")) {
				dirs.add(argv[ii].substring(5));
			} else if (argv[ii].equals("-morph")) {
				oldMorph = true;
			} else if (argv[ii].equals("-mmserver")) {
				ii++;
				if (ii < argv.length) {
					try {
						mmServerPort = Integer.parseInt(argv[ii]);
					} catch (NumberFormatException e) {
						System.out.println("Illegal argument: " + argv[ii]);
					}
				}
			} else if (argv[ii].equals("-philips")) {
				philips = true;
			} else if (argv[ii].equals("-kueck")) {
				kueck = true;
			} else if (argv[ii].equals("-extm3u_pattern")) {
				ii++;
				if (ii < argv.length) {
					extm3u_pattern = argv[ii];
				}
			} else if (argv[ii].equals("-analysistimeout")) {
				ii++;
				if (ii < argv.length) {
					try {
						double d = Double.parseDouble(argv[ii]);
						// Values above 1.0 are capped, e.g. "2.5" gives 1.0 and "0.4" stays 0.4.
						// Unparsable input leaves 0.0.
						atMultiplier = Math.min(d,1.0);
					} catch (NumberFormatException e) {
					}
				}
			} else if (argv[ii].equals("-fp")) {
				ii++;
				if (ii < argv.length) {
					try {
						double d = Double.parseDouble(argv[ii]);
						fpMultiplier = Math.min(d,1.0);
					} catch (NumberFormatException e) {
					}
				}
			} else if (argv[ii].equals("-ssport")) {
				ii++;
				if (ii < argv.length) {
					try {
						ssPort = Integer.parseInt(argv[ii]);
					} catch (NumberFormatException e) {
					}
				}
			} else if (argv[ii].equals("-artists")) {
				ii++;
				if (ii < argv.length) {
					artistRoot = argv[ii];
				}
			} else if (argv[ii].equals("-slim")) {
				forceSlimServer = true;
			} else if (argv[ii].equals("-noslim")) {
				skipSlimServer = true;
			} else if (argv[ii].equals("-loglocks")) {
				logLocks = true;
			} else if (argv[ii].equals("-noframe")) {
				showFrame = false;
			} else if (argv[ii].equals("-noauto")) {
				noAuto = true;
			}
		}

		app = new MusicClient(devPlaylist, libPlaylist);
		final boolean noAuto1 = noAuto;
		if (host != null) {
			app.setHost(host);
		}
		if (proxy != null) {
			if (proxyPort == 0) {
				proxyPort = 80;
			}
			app.setProxy(proxy, proxyPort);
			// Credentials are set only when both login and password were given; otherwise any
			// proxy auth is cleared.
			if (auth_login != null && auth_pwd != null) {
				app.setProxyAuth(auth_login, auth_pwd);
			} else {
				app.setProxyAuth(null, null);
			}
		}
		if (mmServerPort > 0) {
			app.mmServerPort = mmServerPort;
			app.startServices = true;
		}

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// The update check runs on its own thread so startup on the event thread does not
				// wait for it.
				if (!noAuto1 && app.checkForSoftwareUpdates) {
					if (System.currentTimeMillis() > app.nextSoftwareUpdateCheck) {
						new Thread() {
							public void run() {
								app.checkForUpdates(true);
							}
						}.start();
					}
				}
				app.importData();
				app.loadDevices();
				if (!skipSlimServer) app.detectSlimServers();
				if (app.startServices) {
					new Thread() {
						public void run() {
							app.startMMServer();
						}
					}.start();
				}
				// -noauto stops here, after devices and services are set up but before any
				// automatic work or dialogs.
				if (noAuto1) return;
				new Thread() { // do in background
					public void run() {
						boolean showTips = app.showTipsAtStartup;
						// Folders given with -add= are imported first, and tips are then not
						// shown.
						if (dirs.size() > 0) {
							showTips = false;
							File[] files = new File[dirs.size()];
							for (int ii=0; ii<files.length; ii++) {
								files[ii] = new File((String)dirs.elementAt(ii));
							}
							app._addMusic(files,false);
						}
						// An empty library leads straight to adding music instead of processing.
						if (app.userEngine.getSongs().size() == 0) {
							showTips = false;
							app.addMusic(true);
						} else if (autostart) {
							if (initialPlaylist != null) {
								app.openPlaylist(new File(initialPlaylist));
								// Every row of the opened playlist is collected from the title
								// column and processed.
								app.table.selectAll();
								Song[] songs = new Song[app.table.getRowCount()];
								for (int ii=0; ii<app.table.getRowCount(); ii++) {
									songs[ii] = (Song)app.table.getValueAt(ii,TitleOffset);
								}
								app.startProcessing(songs, false);
							} else {
								app.startProcessing(null, false);
							}
						} else if (app.askProcessAtStartup && app.needsWork() && app.useServer) {
							showTips = false;
							if (!noPopups) {
								boolean[] answers = app.confirmAsk(iAskStartProcessing, iDontShow, false);
								// answers[1] is the "don't show" choice, which turns off this
								// question for later starts; answers[0] starts processing.
								app.askProcessAtStartup = !answers[1];
								if (answers[0]) {
									app.startProcessing(null, false);
								}
							}
						}
						if (!noPopups && showTips) {
							new TipsDialog(app);
						}
					}
				}.start();
			}
		});
	}


	public void applyPreferences() {
		NativeEngine.setOption("mixsize",Integer.toString(playlistSize));
		NativeEngine.setOption("mixtype",Integer.toString(playlistType));
		NativeEngine.setOption("style",Integer.toString(genrePreference));
		NativeEngine.setOption("variety",Integer.toString(variety));
		// When the artist restriction is off, rejectsize is sent as 0 whatever the stored count;
		// e.g. count 3 with the restriction off sends "0".
		if (!restrictArtistCount) {
			NativeEngine.setOption("rejectsize", "0");
		} else {
			NativeEngine.setOption("rejectsize",Integer.toString(restrictDuplicateArtistCount));
		}
		NativeEngine.setOption("rejecttype", Integer.toString(dupArtistType));
		NativeEngine.setOption("mixgenre", restrictToGenre ? "true" : "false");
		// The engine starts without a proxy: hand it the one the preferences kept.
		if (useProxy) setProxy(proxyHost, proxyPort);
		if (useProxyAuth) setProxyAuth(proxyUser, proxyPass);
	}

	String loadString(int id) {
		switch (id) {
		case 40136: return STRINGS.get("IDSTR_PLAYLIST_MIX");
		}
		// Any id other than the one case yields the empty string.
		return "";
	}

	Engine getViewEngine() {
		return viewEngine;
	}
}
