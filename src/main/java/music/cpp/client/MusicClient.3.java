package music.cpp.client;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.dnd.DropTarget;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.border.EmptyBorder;

public class MusicClient extends JFrame implements ResizableWindow {

	static final String iFieldAlbum = MusicClient.STRINGS.get("IDSTR_FIELD_ALBUM");
	static final String iFieldArtist = MusicClient.STRINGS.get("IDSTR_FIELD_ARTIST");
	static final String iFieldLength = MusicClient.STRINGS.get("IDSTR_FIELD_LENGTH");
	static final String iFieldTitle = MusicClient.STRINGS.get("IDSTR_FIELD_TITLE");
	static final String iFieldTrack = MusicClient.STRINGS.get("IDSTR_FIELD_TRACK");
	static final String iFieldYear = MusicClient.STRINGS.get("IDSTR_FIELD_YEAR");
	static final String iFieldStatus = MusicClient.STRINGS.get("IDSTR_FIELD_STATUS");
	static final String iFieldSize = MusicClient.STRINGS.get("IDSTR_FIELD_SIZE");
	static final String iFieldGenre = MusicClient.STRINGS.get("IDSTR_FIELD_GENRE");
	static final String iFieldFile = MusicClient.STRINGS.get("IDSTR_FIELD_FILE");
	static final String iFieldDateAdded = MusicClient.STRINGS.get("IDSTR_FIELD_DATE_ADDED");
	static final String iFieldArtistType = MusicClient.STRINGS.get("IDSTR_FIELD_ARTIST_TYPE");
	static final String iFieldFilter = MusicClient.STRINGS.get("IDSTR_F_FILTER");

	static final String iFieldArtistCount = MusicClient.STRINGS.get("IDSTR_FIELD_ARTIST_COUNT");
	static final String iFieldComposer = MusicClient.STRINGS.get("IDSTR_FIELD_COMPOSER");
	static final String iFieldConductor = MusicClient.STRINGS.get("IDSTR_FIELD_CONDUCTOR");
	static final String iFieldOrchestra = MusicClient.STRINGS.get("IDSTR_FIELD_ORCHESTRA");
	static final String iFieldLyricist = MusicClient.STRINGS.get("IDSTR_FIELD_LYRICIST");
	static final String iFieldBitrate = MusicClient.STRINGS.get("IDSTR_FIELD_BITRATE");
	static final String iFieldRating = MusicClient.STRINGS.get("IDSTR_FIELD_RATING");

	static final String iFieldHasImage = MusicClient.STRINGS.get("IDSTR_FIELD_HAS_IMAGE");
	static final String iFieldHasLyrics = MusicClient.STRINGS.get("IDSTR_FIELD_HAS_LYRICS");
	static final String iFieldHasAnalysis = MusicClient.STRINGS.get("IDSTR_FIELD_HAS_ANALYSIS");
	static final String iFieldLastModified = MusicClient.STRINGS.get("IDSTR_FIELD_LAST_MODIFIED");
	static final String iFieldHasDuplicate = MusicClient.STRINGS.get("IDSTR_FIELD_HAS_DUPLICATE");
	static final String iFieldSongsOnAlbum = MusicClient.STRINGS.get("IDSTR_FIELD_SONGS_ON_ALBUM");
	static final String iFieldArtistsOnAlbum = MusicClient.STRINGS.get("IDSTR_FIELD_ARTISTS_ON_ALBUM");
	static final String iFieldHasDRM = MusicClient.STRINGS.get("IDSTR_FIELD_HAS_DRM");

	static final String iFieldLastPlayed = MusicClient.STRINGS.get("IDSTR_FIELD_LAST_PLAYED");
	static final String iFieldPlayCount = MusicClient.STRINGS.get("IDSTR_FIELD_PLAY_COUNT");
	static final String iFieldPublisher = MusicClient.STRINGS.get("IDSTR_FIELD_PUBLISHER");
	static final String iFieldEnabled = MusicClient.STRINGS.get("IDSTR_FIELD_ENABLED");

	static Locale locale = new Locale(System.getProperty("user.language"));
	static {
		if (locale == null) locale = Locale.getDefault();
	}
	static final DateFormat fmt = DateFormat.getDateInstance(DateFormat.LONG, locale);
	static final DecimalFormatSymbols dfs = new DecimalFormatSymbols(locale);

	String userKey = null;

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

	static int[] order = { 4, 3, 2, 1 };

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
	
	static int xx = -1;
	static int yy = -1;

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
			try {
				DataInputStream is = 
					new DataInputStream(new FileInputStream(this.config));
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
			fname[0] = 8; fOp[0] = 0; farg1[0] = "Spoken"; farg2[0] = "";
			fname[1] = 8; fOp[1] = 0; farg1[1] = "Podcast"; farg2[1] = "";
			fname[2] = 8; fOp[2] = 0; farg1[2] = "Book"; farg2[2] = "";
			fname[3] = 2; fOp[3] = 3; farg1[3] = "10"; farg2[3] = "";
			fname[4] = 2; fOp[4] = 2; farg1[4] = "600"; farg2[4] = "";
			fname[5] = 31; fOp[5] = 1; farg1[5] = ""; farg2[5] = "";
			processFilter = new SongFilter(ExclusionsPanel.iAnalyzeExclusions, 
					n, fname, fOp, farg1, farg2, false, 0);

			// create negated "exclude from mixes" filter
			n = 1;
			 fname = new int[n]; farg1 = new String[n]; fOp = new int[n]; farg2 = new String[n];
			fname[0] = 31; fOp[0] = 1; farg1[0] = ""; farg2[0] = "";
			mixFilter = new SongFilter(ExclusionsPanel.iMixExclusions, n, fname, fOp, farg1, farg2, false, 0);
			// This single rule is inverted, so the mix filter's match is the opposite of the
			// rule's.
			mixFilter.negate = true;
		}
	
		// Slot order matters: 0 takes the add filter, 1 the analysis filter and 2 the mix filter.
		NativeEngine.setExclusion(0, addFilter);
		NativeEngine.setExclusion(1, processFilter);
		NativeEngine.setExclusion(2, mixFilter);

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

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				// saveAndClose runs only while the window is visible, so a close event on a hidden
				// frame does nothing.
				if (isVisible()) {
					saveAndClose(false);
				}
			}
		});	

		mainPanel.setBorder(new PlatinumBorder(0));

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
					split.setDividerLocation((double)0.333);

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
			if (width < m.width) width = m.width;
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

		// setSize runs only when the defaulted flag is set; a width raised to the minimum alone
		// does not set that flag.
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
			split.setDividerLocation((double)0.333);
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
            File y = new File(f.getParent(), "__initmm__");
            y.deleteOnExit();
            f.delete();
            FileOutputStream fos = new FileOutputStream(y);
            fos.write('\n');
            fos.close();
        } catch (IOException iox) {}
    }

}
