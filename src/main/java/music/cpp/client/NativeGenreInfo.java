/*
 * Holds a genre's name and native id, compares by id alone, and renames through a native call
 * keyed by that id.
 */
package music.cpp.client;

public class NativeGenreInfo implements GenreInfo {
    private String name;
    private long id;

    public NativeGenreInfo(String name, long id) {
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

    public boolean equals(Object o) {
        if (o instanceof NativeGenreInfo) {
            // Names are ignored, so objects with equal ids but different names are equal.
            return id == ((NativeGenreInfo) o).id;
        }

        return false;
    }

    public int hashCode() {
        // Keeps only the low 32 bits of id; equal ids always give equal hashes.
        return (int) id;
    }

    // reset, IDs are invalid from here on
    public void reset() {
        id = 0L;
    }

    // renames the genre here and in the native engine
    public void setName(String newName) {
        name = newName;
        setName(id, newName);
    }

    private native void setName(long ptr, String newName);
}
