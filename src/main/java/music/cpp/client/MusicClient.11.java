package music.cpp.client;
import java.awt.Dimension;
import java.awt.Image;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class MusicClient extends JFrame implements ResizableWindow {
	public static final StringResource STRINGS=new StringResource();
	static final String iAll1Album=STRINGS.get("IDSTR_ALL_1ALBUM");
	static final String iSavingChanges=STRINGS.get("IDSTR_TE_SAVING");
	static final String iErrorWriting=STRINGS.get("IDSTR_TE_ERROR_WRITING");
	static final String iUpdatesNotAvailable=STRINGS.get("IDSTR_UPDATES_NOT_AVAILABLE");

	static int TitleOffset=0;

	boolean suppressAlbums=false;
	DefaultListModel albums;
	DefaultTreeModel libraryTreeModel;
	JPanel imagePanel;
	JLabel imageLabel;
	JTree libraryTree;
	JList albumList;
	ListGenerator tableSource;
	ByArtist albumSource;
	JTable table;
	SongTableHeader header;
	JButton play, playlist, shuffle;
	JMenu file;
	JMenuItem saveAsPlaylist, addSongs, deleteSongs, processSelected, openPlaylist, saveAsMood;

	Engine userEngine, viewEngine;

	boolean showLibrary=true;
	boolean showAlbumsView=true;
	boolean showImages=true;
	boolean loadFolderImages=true;

	Object[] selectedArtists, selectedAlbums;
	int playlistSize=12, playlistType=0, genrePreference=10, variety=0;
	boolean restrictToGenre=false;
	int restrictDuplicateArtistCount=0, dupArtistType=0;
	boolean restrictArtistCount=false;

	static String artistRoot;
	SongFilter addFilter=null;

	/** Picks up to four random songs from the list as seeds and views the resulting mix. */
	void profileMix(String title, Vector songs) {
		Vector artists=null;
		if (songs.size()>4) {
			artists=new Vector();
			for (int i=0;i<4;++i) {
				int index=(int)(Math.random()*songs.size());
				// Keeps the index in range if the product rounds up to the list size.
				if (index==songs.size()) --index;
				artists.add(songs.elementAt(index));
				// Each pick is removed from the caller's vector, so the four seeds differ but the
				// passed list is changed.
				songs.removeElementAt(index);
			}
		} else artists=songs;

		Song[] songList=new Song[artists.size()];
		for (int i=0;i<artists.size();++i)
			songList[i]=(Song)artists.elementAt(i);

		table.clearSelection();
		Vector songResults=null;

		int oldOption=genrePreference;
		// Mixes always use a genre preference of at least 100, so the default of 10 becomes 100.
		// The raised value is also stored in the resulting query.
		if (oldOption<100) oldOption=100;
		try {
			if (!restrictToGenre) viewEngine.setGenres(null);
			int restore=restrictDuplicateArtistCount;
			if (!restrictArtistCount) restrictDuplicateArtistCount=0;
			songResults=viewEngine.playlist(
			songList,oldOption,variety,playlistSize,playlistType,restore,dupArtistType);
			// The field is put back to its saved value after the call.
			restrictDuplicateArtistCount=restore;
		} finally {
			// Runs even if the engine call throws, after genres may have been cleared above.
			updateGenres();
		}

		BySongs bsongs=new BySongs(songList, songResults, restrictToGenre, oldOption);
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
				restore, dupArtistType);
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
		Vector from=new Vector();
		for (int i=0;i<table.getRowCount();++i) {
			Song song=(Song)table.getValueAt(i,TitleOffset);
			if (!toDelete.contains(song)) from.add(song);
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
				((BySongs)p).songs=from;
			} else {
				p=new Playlist(from);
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
		Vector from=new Vector();
		for (int i=0;i<table.getRowCount();++i) {
			if (!table.isRowSelected(i)) from.add(table.getValueAt(i,TitleOffset));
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
				((BySongs)p).songs=from;
			} else {
				p=new Playlist(from);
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

	File folderImage=null;
	Song imageSource=null;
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
				Song song_=(Song)table.getValueAt(i,TitleOffset);
				if (album==null) album=song_.album();
				else if (!album.equals(song_.album())) {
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
			// selectedAlbums must be non-null here whenever albums are shown. The local copy saved
			// above keeps the old selection while the list is cleared and refilled.
			if (showAlbumsView) for (int i=0;i<selectedAlbums.length;++i) {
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
	void addFilter(String title, int rated,
	int[] ratingRange, int[] bitrateRange, String[] classes,
	String[] genres, boolean tags) {
		SongFilter f=viewEngine.addFilter(
			title,rated,ratingRange,bitrateRange,classes,genres,tags);
		setFilter(f);
		setLibrarySelection(f);
	}

	/** Updates a filter in the library. */
	void updateFilter(SongFilter f,
	String title, int rated,
	int[] ratingRange, int[] bitrateRange, String[] classes,
	String[] genres, boolean tags) {
		updateFilter(true,f,title,rated,ratingRange,bitrateRange,classes,genres,tags);
	}
	/**
	 * With refresh false, only the filter and engine are updated, and the view is left alone.
	 */
	void updateFilter(boolean refresh, SongFilter f,
	String title, int rated,
	int[] ratingRange, int[] bitrateRange, String[] classes,
	String[] genres, boolean tags) {
		f.setData(rated,ratingRange,bitrateRange,classes,genres,tags);
		f.setName(title);
		viewEngine.updateFilter(
			f,title,rated,ratingRange,bitrateRange,classes,genres,tags);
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
	void customFilter(int rated,
	int[] ratingRange, int[] bitrateRange, String[] classes,
	String[] genres, boolean tags) {
		setFilter(viewEngine.customFilter(rated,ratingRange,bitrateRange,classes,genres,tags));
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

	long nextSoftwareUpdateCheck=0;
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

	boolean preserveTimestamp=false;

	boolean finishedStoreData=false;

	boolean finishedSetImage=false;

	SongLoadingProgress progress=null;
	boolean progressInterrupted=false;
}
