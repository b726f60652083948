package music.cpp.client;

/**
 * A device in the tree. Its filters and playlists are the children of its node.
 */
public class LibraryThunk extends Library {

	public LibraryThunk(DeviceThunk thunk) {
		this.thunk = thunk;
	}

	public String getName() {
		return thunk.getName();
	}

	public Object getObject() {
		return thunk;
	}
}
