package music.cpp.client;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class MusicClient extends JFrame implements ResizableWindow {
	
	/**
	 * If static boolean kueck is set then diagnostic info will be printed when playlist is played.
	 */
	static boolean kueck = false;
	
	public static final StringResource STRINGS = new StringResource();
	
	// Some static labels
	static final String iAll1Contributor = STRINGS.get("IDSTR_ALL_1CONTRIBUTOR");
	static final String iAll1Artist = STRINGS.get("IDSTR_ALL_1ARTIST");
	static final String iAll1Composer = STRINGS.get("IDSTR_ALL_1COMPOSER");
	static final String iAll1Conductor = STRINGS.get("IDSTR_ALL_1CONDUCTOR");
	static final String iAll1Orchestra = STRINGS.get("IDSTR_ALL_1ORCHESTRA");
	static final String iAll1Lyricist = STRINGS.get("IDSTR_ALL_1LYRICIST");
	static final String i1Song = STRINGS.get("IDSTR_STATUS_1SONG");
	static final String iNSongs = STRINGS.get("IDSTR_STATUS_NSONGS");
	static final String iHr = STRINGS.get("IDSTR_STATUS_HR");
	static final String iMin = STRINGS.get("IDSTR_STATUS_MIN");
	static final String iGB = STRINGS.get("IDSTR_STATUS_GB");
	static final String iMB = STRINGS.get("IDSTR_STATUS_MB");
	static final String iSelectArtistAlbumSong = STRINGS.get("IDSTR_SELECT_ARTISTALBUMSONG");
	static final String iDontShow = STRINGS.get("IDSTR_DONT_SHOW");
	static final String iNoPlayer = STRINGS.get("IDSTR_J_NO_PLAYER");
	static final String iAlbumMix = STRINGS.get("IDSTR_ALBUM_MIX");
	static final String iArtistMix = STRINGS.get("IDSTR_ARTIST_MIX");
	static final String iSuggestMix = STRINGS.get("IDSTR_SUGGEST_MIX");
	
	// Table model column holding the Song object
	static int TitleOffset;
	
	// Hide genre sub-categories in genre list
	boolean hideSubcategories = false;
	
	// Used to suppress selection callbacks
	boolean suppressArtists = false;
	boolean suppressAlbums = false;
	boolean suppressSongs = false;
	
	// State of the artist control
	DefaultListModel artists;
	
	
	// State of the music table
	DefaultTableModel model;
	DefaultTreeModel libraryTreeModel;
	JTree libraryTree;
	JList artistList;
	JList albumList;
	JList genreList;
	ListGenerator tableSource;
	ByArtist albumSource;
	JTable table;
	SongTableHeader header;
	JLabel tableTitle;
	JLabel tableTitle2;
	JButton play;
	JButton playlist;
	
	JMenu file;
	JMenuItem addSongs;
	
	Engine viewEngine;
	boolean showLibrary = true;
	Object[] selectedArtists;
	Object[] selectedAlbums;
	
	int playlistSize = 12;
	int playlistType = 0;
	int genrePreference = 10;
	int variety = 0;
	
	boolean restrictToGenre = false;
	int restrictDuplicateArtistCount = 0;
	int dupArtistType = 0;
	boolean restrictArtistCount = false;
	
	boolean askSuggestMix = true;
	boolean suggestMix = true;
	
	int nPlays = 0;
	
	// External player command used on non-Windows systems
	static String player;
	
	DefaultListModel albums;
	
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
			case 14 : {
				artists.addElement(all.size() == 1 ? iAll1Composer : STRINGS.expand("IDSTR_ALL_NCOMPOSERS", new String[] { StringUtil.l2ac(all.size()) }));
				break;
			}
			case 15 : {
				artists.addElement(all.size() == 1 ? iAll1Conductor : STRINGS.expand("IDSTR_ALL_NCONDUCTORS", new String[] { StringUtil.l2ac(all.size()) }));
				break;
			}
			case 16 : {
				artists.addElement(all.size() == 1 ? iAll1Orchestra : STRINGS.expand("IDSTR_ALL_NORCHESTRAS", new String[] { StringUtil.l2ac(all.size()) }));
				break;
			}
			case 17 : {
				artists.addElement(all.size() == 1 ? iAll1Lyricist : STRINGS.expand("IDSTR_ALL_NLYRICISTS", new String[] { StringUtil.l2ac(all.size()) }));
				break;
			}
			case 1 : {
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
				// The node is reloaded so the tree shows the new contents. A null path then clears
				// the selection.
				libraryTreeModel.reload((TreeNode) path.getLastPathComponent());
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
					boolean bad = false;
					for (int i = 0; i < songs.length; ++i) {
						if (songs[i].hasAnalysis()) {
							bad = true;
							break;
						}
					}
					if (bad) {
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
			SongFilter ctx = viewEngine.getFilter();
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
				viewEngine.setFilter(ctx);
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
			playlist = viewEngine.playlist(songs, level, variety, playlistSize, playlistType, duplicateLimit, dupArtistType);
			
			restrictDuplicateArtistCount = duplicateLimit;
		}
		finally {
			updateGenres();
		}
		setSongs(new BySongs(songs, playlist, restrictToGenre, level));
	}
}
