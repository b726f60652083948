package music.cpp.client;

import java.util.Vector;

/**
 * A source of the songs shown in the song table: songs of artists, of albums, or a playlist.
 * The remove methods drop an object that was removed from the library, so the source no longer
 * refers to it.
 */
public interface ListGenerator {
	Vector getSongs(MusicClient mc);

	String getTitle(MusicClient mc);

	boolean showTracks();

	/**
	 * A fixed list keeps its order when the table is refreshed.
	 */
	boolean isFixed();

	void removeArtist(Artist artist);

	void removeAlbum(Album album);

	void removeGenre(GenreInfo genre);

	void removeSong(Song song);
}
