package music.cpp.client;
import java.awt.Rectangle;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Vector;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

public class MusicClient extends JFrame implements ResizableWindow {
	public static final StringResource STRINGS = new StringResource();
	static final String iAll1Genre = STRINGS.get("IDSTR_ALL_1GENRE");
	static final String iAll1Album = STRINGS.get("IDSTR_ALL_1ALBUM");
	static final String iDontShow = STRINGS.get("IDSTR_DONT_SHOW");
	static final String iAnalyzeOvernight1 = STRINGS.get("IDSTR_MSG_ANALYZE_OVERNIGHT1");
	static final String iMsgSaveChanges = STRINGS.get("IDSTR_MSG_SAVE_CHANGES");
	static final String iSavingCache = STRINGS.get("IDSTR_SAVING_CACHE");
	private boolean useServer = true;
	int shuffleType = 2;
	Search searchAny = null;
	String userKey = null;
	boolean active = false;
	long reconnect = 0;
	long expiration = 0;
	static int[] order;
	int[] colWidth;
	boolean hideSubcategories = false;
	Vector rawGenres = new Vector();
	Vector metaGenres = new Vector();
	boolean suppressAlbums = false;
	boolean suppressGenres = false;
	DefaultListModel genres;
	DefaultListModel artists;
	DefaultListModel albums;
	JPanel mainPanel;
	JList artistList;
	JList albumList;
	JList genreList;
	ByArtist albumSource;
	JTable table;
	JButton playlist;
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
	boolean checkTimestampOnRefresh = true;
	boolean addPlaylistsOnScan = false;
	boolean preserveTimestamp = false;
	boolean autoArchive = false;
	boolean checkForSoftwareUpdates = true;
	long nextSoftwareUpdateCheck = 0;
	boolean showTipsAtStartup = true;
	int currentTip = 0;
	Object selectedArtists[];
	Object selectedAlbums[];
	String mp3Directory = null;
	String m3uDirectory = null;
	int playlistSize = 12;
	int playlistType = 0;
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
	int defaultStore = 1;
	boolean askProcessAtStartup = true;
	boolean askProcessAtShutdown = true;
	static long privateKey;
	static boolean noPopups;
	int mmServerPort = 10002;
	boolean startServices = false;
	boolean scanVBR = false;
	boolean enableTiVo = true;
	boolean enableAPI = true;
	boolean allowID3V24 = false;
	boolean askSuggestMix = true;
	Vector thunks = new Vector();
	long reactivity = 0;
	boolean askAddPlaylists = true;
	boolean addPlaylistsToLibrary = true;
	SongFilter addFilter = null;
	SongFilter processFilter = null;
	SongFilter mixFilter = null;
	File config;
	File register_key;
	private String home;
	boolean finishedSaveCache = false;
	SongLoadingProgress progress = null;
	boolean progressInterrupted = false;
	static String player;
	static String fileManager;
	static String browser;
	static String mailClient;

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
		r.writeByte(29);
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
		if(version < 1 || version > 29)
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
			config.delete();
			if(!f.renameTo(config))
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
		Vector setArtists = new Vector();
		Artist selected[];
		// Index 0 is the "all artists" row, so it selects every real artist from index 1 on.
		if(artistList.isSelectedIndex(0)) {
			selected = new Artist[artists.size() - 1];
			for(int i = 1; i < artists.size(); i++) {
				selected[i - 1] = (Artist)artists.elementAt(i);
				setArtists.add(selected[i - 1]);
			}			
		} else {
			selected = new Artist[selectedArtists.length];
			for(int i = 0; i < selectedArtists.length; i++) {
				// Entries that are not Artist leave a null slot in selected.
				if(selectedArtists[i] instanceof Artist) {
					selected[i] = (Artist)selectedArtists[i];
					setArtists.add(selected[i]);
				}
			}
		}	
		boolean all = true;
		boolean moved = true;
		boolean foundAlbum = false;
		Vector tmp = viewEngine.getAlbums(selected, true);
		for(Album album : (Vector<Album>)tmp) {
			// The "all albums" header is added only when at least one album exists, before the
			// first album.
			if(all) {
				all = false;
				albums.addElement(tmp.size() == 1 ? iAll1Album :
					STRINGS.expand("IDSTR_ALL_NALBUMS", new String[] {
							StringUtil.l2ac(tmp.size())}));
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
						if(moved) {
							moved = false;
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
			if(moved)
				albumList.scrollRectToVisible(new Rectangle());
		}
		ByArtist by = new ByArtist(setArtists);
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
}
