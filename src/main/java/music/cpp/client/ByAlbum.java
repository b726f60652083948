/*
 * Builds a playlist from a fixed set of albums. It keeps only songs that pass the client's song
 * check and whose credited person is selected in the client's artist list. getSongs must run
 * before getTitle, because getSongs fills the filtered, visible and total counters that getTitle
 * reports. removeAlbum shrinks the album set, and the other removals do nothing.
 */
package music.cpp.client;

import java.util.Iterator;
import java.util.Vector;

public class ByAlbum implements ListGenerator {
	static final String iSongsFromMultipleAlbums = MusicClient.STRINGS.get("IDSTR_PLAYLIST_BY_ALBUMS");
	
	Vector albums;
	boolean filtered;
	/**
	 * Song counts from the last getSongs call: visible is the number kept and total is the number
	 * examined.
	 */
	int visible, total;
	
	ByAlbum(Vector albums) {
		this.albums = albums;
		filtered = false; visible = 0; total = 0;
	}
	
	public Vector getSongs(MusicClient mc) {
		int showInArtistList = mc.getShowInArtistList();
		filtered = false; visible = 0; total = 0;
		
		// When row 0 of the artist list is selected, any song whose person is found in mc.artists
		// passes.
		boolean showAll = mc.artistList.isSelectedIndex(0);
		Vector results = new Vector();
		for (Iterator it = albums.iterator(); it.hasNext();) {
			Album a = (Album)it.next();
			Vector v = mc.getSongs(a, false);
			if (v == null)
				continue;
			for (Iterator it2 = v.iterator(); it2.hasNext();) {
				Song song = (Song)it2.next();
				total++;
				if (mc.checkSong(song)) {
					boolean ok = false;
					// A showInArtistList of -1 tries artist, composer, conductor, orchestra and
					// lyricist in turn until one matches; any other value checks only that role.
					// The position in mc.artists doubles as the row index in artistList.
					if (showInArtistList == -1 || showInArtistList == MusicClient.ARTIST) {
						Artist artist = song.artist();
						int index = Util.indexOf(mc.artists, artist);
						if (index >= 0) {
							if (showAll)
								ok = true;
							else
								ok = mc.artistList.isSelectedIndex(index);									
						}
					}
					
					if (!ok && (showInArtistList == -1 || showInArtistList == MusicClient.COMPOSER)) {
						Artist artist = song.composer();
						int index = Util.indexOf(mc.artists, artist);
						if (index >= 0) {
							if (showAll)
								ok = true;
							else
								ok = mc.artistList.isSelectedIndex(index);									
						}
					}
					
					if (!ok && (showInArtistList == -1 || showInArtistList == MusicClient.CONDUCTOR)) {
						Artist artist = song.conductor();
						int index = Util.indexOf(mc.artists, artist);
						if (index >= 0) {
							if (showAll)
								ok = true;
							else
								ok = mc.artistList.isSelectedIndex(index);									
						}
					}
					
					if (!ok && (showInArtistList == -1 || showInArtistList == MusicClient.ORCHESTRA)) {
						Artist artist = song.orchestra();
						int index = Util.indexOf(mc.artists, artist);
						if (index >= 0) {
							if (showAll)
								ok = true;
							else
								ok = mc.artistList.isSelectedIndex(index);									
						}
					}
					
					if (!ok && (showInArtistList == -1 || showInArtistList == MusicClient.LYRICIST)) {
						Artist artist = song.lyricist();
						int index = Util.indexOf(mc.artists, artist);
						if (index >= 0) {
							if (showAll)
								ok = true;
							else
								ok = mc.artistList.isSelectedIndex(index);
						}
					}
					
					if (ok) {
						visible++;
						results.add(song);
					} else
						filtered = true;
				} else 
					filtered = true;
			}
		}
		return results;
	}

	public boolean showTracks() { return true; }
	
	public String getTitle(MusicClient mc) {
		int ct = 0, last = 0;
		for (int i=0; i<albums.size(); i++) {
			// Counts the albums that pass checkAlbum and remembers the first one. Exactly one
			// gives that album's title; any other count gives the multiple-albums string.
			if (mc.checkAlbum((Album)albums.elementAt(i))) {
				if (ct == 0)
					last = i;
				ct++;
			}
		}
		String title = ct == 1 ? MusicClient.STRINGS.expand("IDSTR_PLAYLIST_BY_ALBUM", new String[] { albums.elementAt(last).toString() }) : iSongsFromMultipleAlbums;
		// Example: if 12 of 40 examined songs were kept, the suffix is " (12 of 40)", with l2ac
		// formatting each number.
		if (filtered)
			return title + " (" + StringUtil.l2ac(visible) + " of " + StringUtil.l2ac(total) + ")";
		else
			return title;
	}
	
	public boolean isFixed() { return false; }
	
	public String toString() {
		// Unlike getTitle, this uses the size of the whole album set and ignores checkAlbum.
		return albums.size() == 1 ? MusicClient.STRINGS.expand("IDSTR_PLAYLIST_BY_ALBUM", new String[] { albums.elementAt(0).toString() }) : iSongsFromMultipleAlbums;
	}
	
	public void removeAlbum(Album album) {
		// Only the first equal album is removed.
		for (Iterator it = albums.iterator(); it.hasNext();)
			if (album.equals(it.next())) {
				it.remove();
				break;
			}
	}
	
	public void removeGenre(GenreInfo genre) { }
	public void removeSong(Song s) { }
	public void removeArtist(Artist artist) { }
}
