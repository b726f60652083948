package music.cpp.client;

/**
 * User object of a node in the filters, playlists and devices tree. The device is set for entries
 * that belong to a device and is null for those of the user's own library.
 */
public abstract class Library {
	DeviceThunk thunk;

	/**
	 * @return the device the entry belongs to, or null for the user's own library
	 */
	public DeviceThunk getThunk() {
		return thunk;
	}

	public void setThunk(DeviceThunk thunk) {
		this.thunk = thunk;
	}

	/**
	 * @return the label of the node in the tree
	 */
	public abstract String getName();

	/**
	 * @return the wrapped filter, playlist or device, which setLibrarySelection looks for
	 */
	public abstract Object getObject();

	/**
	 * The tree reads a node's text through toString, for instance when the user types to find a
	 * node, so it gives the label shown.
	 */
	public String toString() {
		return getName();
	}
}
