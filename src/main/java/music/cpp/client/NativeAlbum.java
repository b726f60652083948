package music.cpp.client;

/**
 * An album held in the native engine. Only the name and the id live in Java; what needs library
 * data is asked of native code with the id.
 */
public class NativeAlbum implements Album {
    private String name;
    private long id;

    public NativeAlbum(String name, long id) {
        this.name = name;
        this.id = id;
    }

    public String name() {
        return name;
    }

    public String toString() {
        return name;
    }

    public long getID() {
        return id;
    }

    /**
     * Only id decides equality, as for NativeGenreInfo.
     */
    public boolean equals(Object o) {
        if (o instanceof NativeAlbum) {
            return id == ((NativeAlbum) o).id;
        }

        return false;
    }

    public int hashCode() {
        return (int) id;
    }

    // reset, IDs are invalid from here on
    public void reset() {
        id = 0L;
    }

    // renames the album here and in the native engine
    public void setName(String newName) {
        name = newName;
        setName(id, newName);
    }

    public Artist artist() {
        return artist(id);
    }

    public int getYear() {
        return getYear(id);
    }

    public boolean contains(GenreInfo gi) {
        return contains(id, gi);
    }

    public boolean containsMultipleGenres() {
        return containsMultipleGenres(id);
    }

    public boolean containsMultipleArtists() {
        return containsMultipleArtists(id);
    }

    public Profile getProfile() {
        return getProfile(id);
    }

    /**
     * True when the engine's genre selection or filter hides some of the album's songs.
     */
    public boolean isFiltered(MusicClient client) {
        return isFiltered(id);
    }

    public boolean hasProfile() {
        return hasProfile(id);
    }

    private native void setName(long ptr, String newName);

    private native Artist artist(long id);

    private native int getYear(long id);

    private native boolean contains(long id, GenreInfo gi);

    private native boolean containsMultipleGenres(long id);

    private native boolean containsMultipleArtists(long id);

    private native Profile getProfile(long id);

    private native boolean isFiltered(long id);

    private native boolean hasProfile(long id);
}
