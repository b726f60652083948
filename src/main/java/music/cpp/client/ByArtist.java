/*
 * Builds a playlist from every song of a set of artists, merged into one sorted vector, and can
 * list those artists' albums through the client. The artists vector is the caller's own. The all
 * vector is a separate copy taken at construction, and removeArtist drops the artist from both.
 */
package music.cpp.client;

import java.util.Iterator;
import java.util.Vector;

public class ByArtist implements ListGenerator {
	static final String iSongsByMultipleArtists = MusicClient.STRINGS.get("IDSTR_PLAYLIST_BY_ARTISTS");
	
	Vector artists;
	Vector all;

	ByArtist(Vector artists) {
		this.artists = artists;
		all = new Vector();
		for (int i=0; i<artists.size(); i++) {
			all.add(artists.elementAt(i));
		}
	}
	
	public Vector getAlbums(MusicClient mc) {
		Artist[] ar = new Artist[artists.size()];
		for (int i=0; i<ar.length; i++)
			ar[i] = (Artist)artists.elementAt(i);
		return mc.getAlbums(ar, true);
	}

	public Vector getSongs(MusicClient mc) {
		SortableVector vect = new SortableVector();
		Sorter sorter = new Sorter() {
			public int compare(Object o1, Object o2) {
				// Orders by name ignoring punctuation. Equal names on the same Album object are
				// ordered by track number, equal names on different albums by file.
				int c = StringUtil.compareToIgnorePunctuation(((Song)o1).name(), ((Song)o2).name());
				// Albums are compared by identity, not equals. Example: two songs named "Intro" on
				// one album with tracks 3 and 1 compare as 3 - 1 = 2, so track 1 sorts first.
				if (c == 0 && ((Song)o1).album() == ((Song)o2).album())
					c = ((Song)o1).track() - ((Song)o2).track();
				else if (c == 0)
					c = ((Song)o1).mp3().compareTo(((Song)o2).mp3());
				return c;
			}
		};
		for (int i=0; i<artists.size(); i++) {
			Artist artist = (Artist)artists.elementAt(i);
			// Artists with a null song vector are skipped. The rest are fed one song at a time to
			// insertUnique with this sorter.
			Vector v = mc.getSongs(artist, true);
			if (v == null)
				continue;
			for (Iterator it = v.iterator(); it.hasNext();) {
				vect.insertUnique(sorter, it.next());
			}
		}
		return vect;
	}

	public boolean showTracks() { return true; }
	
	public String getTitle(MusicClient mc) {
		return artists.size() == 1 ? MusicClient.STRINGS.expand("IDSTR_PLAYLIST_BY_ARTIST", new String[] { artists.elementAt(0).toString() }) : iSongsByMultipleArtists;
	}
	
	public boolean isFixed() { return false; }
	
	public String toString() {
		// Expands the single-artist template with an empty name, then appends every artist joined
		// by ", ". Example: artists A and B give the template text followed by "A, B".
		StringBuffer sb = new StringBuffer(MusicClient.STRINGS.expand("IDSTR_PLAYLIST_BY_ARTIST", new String[] { "" }));

		for (int i=0; i<artists.size(); i++) {
			if (i>0)
				sb.append(", ");
			sb.append(artists.elementAt(i).toString());
		}
		
		return sb.toString();
	}
	
	public void removeArtist(Artist artist) {
		for (Iterator it = artists.iterator(); it.hasNext();)
			if (it.next().equals(artist)) {
				it.remove();
				break;
			}
		for (Iterator it = all.iterator(); it.hasNext();)
			if (it.next().equals(artist)) {
				it.remove();
				break;
			}
	}
	
	public void removeAlbum(Album album) { }
	public void removeGenre(GenreInfo genre) { }
	public void removeSong(Song song) { }
	
}
