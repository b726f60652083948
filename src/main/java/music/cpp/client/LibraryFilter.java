package music.cpp.client;

/**
 * A filter of a library in the tree. A null filter stands for the whole library.
 */
public class LibraryFilter extends Library {
	static final String iLibrary = MusicClient.STRINGS.get("IDSTR_LIBRARY");

	SongFilter filter;

	public LibraryFilter(SongFilter filter) {
		this.filter = filter;
	}

	public String getName() {
		return filter == null ? iLibrary : filter.getName();
	}

	public Object getObject() {
		return filter;
	}
}
