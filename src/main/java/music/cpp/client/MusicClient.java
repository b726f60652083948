package music.cpp.client;

import javax.swing.JFrame;

/**
 * All the localized text for the client is held as package-level static fields, filled from
 * STRINGS when this class is first loaded. Since they are resolved at load time, they cannot
 * follow a language switch made while the program is running.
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

}
