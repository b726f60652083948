package music.cpp.client;

/**
 * An artist held in the native engine. Only the name and the id live in Java; what needs library
 * data is asked of native code with the id.
 */
public class NativeArtist implements Artist {
    private String name;
    private long id;

    public NativeArtist(String name, long id) {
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
        if (o instanceof NativeArtist) {
            return id == ((NativeArtist) o).id;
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

    // renames the artist here and in the native engine
    public void setName(String newName) {
        name = newName;
        setName(id, newName);
    }

    public boolean hasProfile() {
        return hasProfile(id);
    }

    public Profile getProfile() {
        return getProfile(id);
    }

    private native void setName(long ptr, String newName);

    private native boolean hasProfile(long id);

    private native Profile getProfile(long id);
}
