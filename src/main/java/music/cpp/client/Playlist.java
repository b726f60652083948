/*
 * Holds a titled list of songs backed by a caller-supplied Vector, which it keeps by reference, so
 * removals through removeSong and changes through the caller's reference are seen by both.
 */
package music.cpp.client;

import java.util.Iterator;
import java.util.Vector;

public class Playlist implements ListGenerator {
static final String iPlaylist = MusicClient.STRINGS.get( "IDSTR_PLAYLIST" );
String title;
Vector /*Song[]*/ songs;
boolean fixed=false;
boolean tracks=true;

Playlist(Vector v) {
	songs=v;
	title=iPlaylist;
}

public Vector getSongs(MusicClient mc) {
	return songs;
}

public boolean showTracks() { return tracks; }

public void removeSong(Song s) {
	Iterator i=songs.iterator();
	while (i.hasNext()) {
		// Removes only the first matching entry; equals is called on s, so a null argument throws.
		if (s.equals(i.next())) {
			i.remove();
			break;
		}
	}
}

public void setTitle(String s) { title=s; }

public String getTitle(MusicClient mc) { return title; }

public boolean isFixed() { return fixed; }

public String toString() { return title; }

public void removeArtist(Artist o) { }
public void removeAlbum(Album o) { }
public void removeGenre(GenreInfo o) { }

}//class
