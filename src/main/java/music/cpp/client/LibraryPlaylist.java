package music.cpp.client;

/**
 * A playlist of a library in the tree.
 */
public class LibraryPlaylist extends Library {
	UserPlaylist playlist;

	public LibraryPlaylist(UserPlaylist playlist) {
		this.playlist = playlist;
	}

	public String getName() {
		return playlist.getName();
	}

	public Object getObject() {
		return playlist;
	}
}
