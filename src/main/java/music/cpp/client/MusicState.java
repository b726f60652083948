package music.cpp.client;

/**
 * One entry of the back/forward history: what the view showed when it was taken. That is the
 * node of the filters and playlists tree, the role the artist list shows, the selections of the
 * genre, artist and album lists, the album and song sources, and the sort column of the song
 * table.
 */
public class MusicState {
	Object library;
	int showInArtistList;
	Object[] genres;
	Object[] selectedArtists;
	boolean allArtists;
	ByArtist albumSource;
	Object[] selectedAlbums;
	boolean allAlbums;
	ListGenerator tableSource;
	int sortColumn;
	boolean reversed;

	/**
	 * Takes the current view of client. The arrays are kept as they are, since the client
	 * replaces its selection arrays rather than changing them.
	 */
	@SuppressWarnings("deprecation")
	MusicState(MusicClient client) {
		library = client.getLibrarySelection();
		showInArtistList = client.getShowInArtistList();
		genres = client.genreList.getSelectedValues();
		selectedArtists = client.selectedArtists;
		allArtists = client.artistList.isSelectedIndex(0);
		albumSource = client.albumSource;
		selectedAlbums = client.selectedAlbums;
		allAlbums = client.albumList.isSelectedIndex(0);
		tableSource = client.tableSource;
		sortColumn = client.header.getSelectedColumn();
		reversed = client.header.getReversed();
	}

	/**
	 * Restores this state in client. The caller sets suppressHistory, so the list rebuilds below
	 * record no new history.
	 */
	void apply(MusicClient client) {
		// The tree node comes first: selecting it switches the view engine and rebuilds the lists,
		// and the selections below are laid on those lists. The tree is only touched when another
		// node is wanted, since selecting reloads it.
		Object current = client.getLibrarySelection();
		if (library == null ? current != null : !library.equals(current))
			client.setLibrarySelection(library);
		if (client.getShowInArtistList() != showInArtistList)
			client.setShowInArtistList(showInArtistList);

		// Genres are matched by equality against the rebuilt list. The "all" entry carries a count
		// that may have changed, so a selection that finds nothing falls back to entry 0, as the
		// genre list itself does.
		client.suppressGenres = true;
		try {
			client.genreList.clearSelection();
			for (int i = 0; i < genres.length; i++) {
				int index = Util.indexOf(client.genres, genres[i]);
				if (index > 0)
					client.genreList.addSelectionInterval(index, index);
			}
			if (client.genreList.isSelectionEmpty())
				client.genreList.setSelectionInterval(0, 0);
		} finally {
			client.suppressGenres = false;
		}
		client.updateGenres();

		// setArtists rebuilds the artist list from the genres and reselects selectedArtists.
		client.selectedArtists = selectedArtists;
		client.albumSource = albumSource;
		client.setArtists();
		if (allArtists && client.artists.size() > 0 && !client.artistList.isSelectedIndex(0)) {
			client.suppressArtists = true;
			try {
				client.artistList.setSelectionInterval(0, 0);
			} finally {
				client.suppressArtists = false;
			}
		}

		// resetLists rebuilds the album list from albumSource and reselects selectedAlbums, which
		// it needs non-null whenever there is an album source. The table source is set after it,
		// so the songs are read once.
		client.selectedAlbums = selectedAlbums == null && albumSource != null ? new Object[0] : selectedAlbums;
		client.tableSource = null;
		client.resetLists();
		if (allAlbums && client.showAlbumsView && client.albums.size() > 0 && !client.albumList.isSelectedIndex(0)) {
			client.suppressAlbums = true;
			try {
				client.albumList.setSelectionInterval(0, 0);
			} finally {
				client.suppressAlbums = false;
			}
		}

		// resetLists cleared the sort column; a sorted list is shown again with its column.
		client.header.setSelectedColumn(sortColumn);
		client.header.setReversed(reversed);
		client.header.repaint();
		client.setSongs(tableSource, false);
	}

	/**
	 * Drops a genre removed from the library from the genre selection and the sources.
	 */
	void removeGenre(GenreInfo genre) {
		genres = remove(genres, genre);
		if (albumSource != null)
			albumSource.removeGenre(genre);
		if (tableSource != null)
			tableSource.removeGenre(genre);
	}

	/**
	 * Drops a song removed from the library from the song source.
	 */
	void removeSong(Song song) {
		if (tableSource != null)
			tableSource.removeSong(song);
	}

	/**
	 * Drops an artist removed from the library from the artist selection and the sources.
	 */
	void removeArtist(Artist artist) {
		selectedArtists = remove(selectedArtists, artist);
		if (albumSource != null)
			albumSource.removeArtist(artist);
		if (tableSource != null)
			tableSource.removeArtist(artist);
	}

	/**
	 * Drops an album removed from the library from the album selection and the song source.
	 */
	void removeAlbum(Album album) {
		selectedAlbums = remove(selectedAlbums, album);
		if (tableSource != null)
			tableSource.removeAlbum(album);
	}

	/**
	 * @return objs without its first entry that is o itself, as a new array; objs when o is not
	 *         in it, and null for null
	 */
	private static Object[] remove(Object[] objs, Object o) {
		if (objs == null)
			return null;
		for (int i = 0; i < objs.length; i++) {
			if (objs[i] == o) {
				Object[] tmp = new Object[objs.length - 1];
				System.arraycopy(objs, 0, tmp, 0, i);
				System.arraycopy(objs, i + 1, tmp, i, objs.length - i - 1);
				return tmp;
			}
		}
		return objs;
	}
}
