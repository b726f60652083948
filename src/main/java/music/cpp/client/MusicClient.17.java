package music.cpp.client;
import java.awt.Dimension;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

public class MusicClient extends JFrame implements ResizableWindow {

	static boolean kueck = false;

	public static final StringResource STRINGS = new StringResource();


	static final String iDontShow = STRINGS.get("IDSTR_DONT_SHOW");
	static final String iAskStartProcessing = STRINGS.get("IDSTR_ASK_START_PROCESSING");
	static final String iPublishingOf = STRINGS.get("IDSTR_PUBLISHING_OF");
	static final String iPublishingSongs = STRINGS.get("IDSTR_PUBLISHING_SONGS");
	static final String iErrorPublishing = STRINGS.get("IDSTR_ERROR_PUBLISHING");
	static final String iFilesNotAccepted = STRINGS.get("IDSTR_FILES_NOT_ACCEPTED");
	static final String iNotAcceptedByDevice = STRINGS.get("IDSTR_NOT_ACCEPTED_BY_DEVICE");

	private boolean useServer = true;
	
	static int TitleOffset;
	
	static String serverInfo;

	static boolean noAnalysis = false;
	
	static boolean inProcess = false;

	static boolean logTiVoStats;

	JTable table;
	JMenu file;
	JMenuItem openPlaylist;


	Engine userEngine;
	Engine viewEngine;
	boolean checkForSoftwareUpdates = true;
	long nextSoftwareUpdateCheck = 0;
	boolean showTipsAtStartup = true;

	// playlist preferences
	int playlistSize = 12;
	int playlistType = 0;
	int genrePreference = 10;
	int variety = 0;
	boolean restrictToGenre = false;
	int restrictDuplicateArtistCount = 0;
	int dupArtistType = 0;
	boolean restrictArtistCount = false;
	

	static boolean oldMorph = false;

	boolean askProcessAtStartup = true;

	static long privateKey;
	static boolean noprivacy;

	static boolean autostart;
	static boolean autoexit;

	static boolean preferAnalysis;

	static boolean noPopups = false;

	int mmServerPort = 10002;
	boolean startServices = false;
	boolean enableAPI = true;

	static boolean philips = false;

	static double atMultiplier = 0.0;
	static double fpMultiplier = 0.0;

	static String extm3u_pattern;

	static String artistRoot = null;

	static boolean forceSlimServer;
	static boolean skipSlimServer;

	static boolean logLocks;

	static int ssPort;

	static String initialPlaylist;

	Vector slimServers = null;
	
	static boolean showFrame;

	private static MusicClient app;

	static String player;
	static String fileManager;
	static String browser;
	static String mailClient;

	class StringContainer implements ObjectContainer {
		String value = null;
		boolean set = false;
	}

	class BooleanContainerAsk extends BooleanContainer {
		boolean option = true;

	}

	class IntContainer implements ObjectContainer {
		int value = 0;
		boolean set = false;
	}

	class BooleanContainer implements ObjectContainer {
		boolean value = false;
		boolean set = false;
	}

	interface ObjectContainer {}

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

	SongLoadingProgress progress = null;
	boolean progressInterrupted = false;
	boolean finishedPublishing = false;

	public void publishToDevice(final DeviceThunk thunk, final Vector songs, final UserPlaylist library) {
		// Only devices with manager ID 1 can be published to; a null thunk means publishing to
		// disk instead.
		if (thunk != null && thunk.getDeviceManagerID() != 1) {
			return;
		}
		// With no device given, the disk thunk of the user engine is used, rooted at the folder
		// holding the library file.
		final DeviceThunk thunk1 = (thunk == null) ? NativeEngine.getDiskThunk(((NativeEngine) userEngine).getID()) : thunk;
		if (thunk == null) { // publish next to the library file
			thunk1.setRoot(new File(userEngine.getFile()).getParent());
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
						progress = new SongLoadingProgress(MusicClient.this, iPublishingSongs, 0);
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
				if (thunk1.acceptsPublish(s)) {
					// Disk publishing goes through the user engine; a device publishes through its
					// own engine.
					Song song = thunk1.publish(s, (thunk == null) ? ((NativeEngine) userEngine) : thunk.getEngine());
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

	public Vector getAutoFixSuggestionsByPattern(Song song, String patternBefore, String patternAfter, boolean lastIsTag, boolean firstIsTag) {
		return viewEngine.getAutoFixSuggestionsByPattern(song, patternBefore, patternAfter, lastIsTag, firstIsTag);
	}

	public Vector getAutoFixSuggestionsByFile(Song song, String pattern, boolean lastIsTag, boolean firstIsTag) {
		return viewEngine.getAutoFixSuggestionsByFile(song, pattern, lastIsTag, firstIsTag);
	}

	public Vector applyEdits(Vector songs, Vector ids) {
		return viewEngine.applyEdits(songs, ids);
	}

	public Vector organizeFiles(Vector songs, boolean samedir, boolean tracksSans, Vector formats) {
		return viewEngine.organizeFiles(songs, samedir, tracksSans, formats);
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

		Vector _dirs = new Vector();
		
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
				_dirs.add(argv[ii].substring(5));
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
		final Vector dirs = _dirs;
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

	class LibrarySorter implements Sorter {
		public int compare(Object v1, Object v2) {
			// Only items of the same kind are ordered; mixed kinds compare as equal.
			if (v1 instanceof SongFilter && v2 instanceof SongFilter) {
				return ((SongFilter)v1).getName().compareToIgnoreCase(((SongFilter)v2).getName());
			} else if (v1 instanceof UserPlaylist && v2 instanceof UserPlaylist) {
				return ((UserPlaylist)v1).getName().compareToIgnoreCase(((UserPlaylist)v2).getName());
			} else if (v1 instanceof DeviceThunk && v2 instanceof DeviceThunk) {
				DeviceThunk d1 = (DeviceThunk) v1;
				DeviceThunk d2 = (DeviceThunk) v2;
				// Devices sort by manager ID first, then by name ignoring case.
				int i = d1.getDeviceManagerID() - d2.getDeviceManagerID();
				if (i == 0) {
					return d1.getName().compareToIgnoreCase(d2.getName());
				} else {
					return i;
				}
			} else {
				return 0;
			}
		}
	}

	class FileSelection implements Transferable {

		List files;

		public FileSelection(List files) {
			this.files = files;
		}

		public DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[] { DataFlavor.javaFileListFlavor };
		}

		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return DataFlavor.javaFileListFlavor.equals(flavor);
		}

		/**
		 * Hands back the same list given to the constructor; only the Java file-list flavor is
		 * supported, any other throws.
		 */
		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
			if (DataFlavor.javaFileListFlavor.equals(flavor)) {
				return files;
			}
			throw new UnsupportedFlavorException(flavor);
		}

	}

}
