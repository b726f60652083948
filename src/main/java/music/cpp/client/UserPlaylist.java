package music.cpp.client;

import java.io.File;
import java.util.Vector;

/**
 * User playlist object - manages all the playlist-related functions through the native interface
 */
public class UserPlaylist {
    /**
     * Null when the playlist was created with a null file name.
     */
    File file = null;
    /**
     * Native handle for this playlist. Every operation except construction and reset passes it to
     * native code, and equality and hashing use it alone.
     */
    private long id = 0;

    /**
     * creates the playlist based upon the name of the file and ID of the playlist
     *
     * @param path String
     * @param id long
     */
    public UserPlaylist(String path,long id) {
        file = path == null?null:new File(path);
        this.id = id;
    }

    /**
     * get the name of this playlist
     *
     * @return String
     */
    public String toString() {
        // Each call asks native code for the name, so showing a playlist in a list makes a native
        // call per render.
        return getName();
    }

    /**
     * get ID of this playlist
     *
     * @return long
     */
    public long getID() {
        return id;
    }

    /**
     * Two playlists are equal when their ids match, whatever their files. After reset() all of
     * them share id 0.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof UserPlaylist)) return false;
        return id == ((UserPlaylist) obj).id;
    }

    /**
     * Keeps only the low 32 bits of id. This stays consistent with equals.
     */
    public int hashCode() {
        return (int) id;
    }

    /**
     * Only the Java-side id is cleared and no native call is made. Later calls pass 0 as the id.
     */
    public void reset() {
        id = 0;
    }

    /**
     * set dirty flag for the playlist
     *
     * @param d boolean
     */
    public void setDirty(boolean d) {
        setDirty(id,d);
    }

    /**
     * check dirty flag for the playlist
     *
     * @return boolean - true if dirty, false otherwise
     */
    public boolean isDirty() {
        return isDirty(id);
    }

    /**
     * set name of the playlist
     *
     * @param s String
     */
    public void setName(String s) {
        setName(id,s);
    }

    /**
     * get name for the playlist
     *
     */
    public String getName() {
        return getName(id);
    }

    /**
     * add item to the playlist
     *
     * @param s String
     */
    public void add(String s) {
        add(id,s);
    }

    /**
     * add item to the playlist
     *
     * @param s Song
     */
    public void add(Song s) {
        // The Song overloads pass the song's native id, not the song object.
        add(id,s.getID());
    }

    /**
     * remove item in the playlist
     *
     * @param s Song
     */
    public void removeSong(Song s) {
        removeSong(id,s.getID());
    }

    /**
     * remove pointer to item in the playlist
     *
     * @param s Song
     */
    public void removePointer(Song s) {
        removePointer(id,s.getID());
    }

    /**
     * clear all items in the playlist
     */
    public void clear() {
        clear(id);
    }

    /**
     * check if the playlist is loaded
     *
     * @return boolean - true if it is, false otherwise
     */
    public boolean isLoaded() {
        return isLoaded(id);
    }

    /**
     * set "loaded" flag for the playlist
     *
     * @param l boolean
     */
    public void setLoaded(boolean l) {
        setLoaded(id,l);
    }

    /**
     * get the collection of Songs for this playlist
     *
     * @return Vector
     */
    public Vector getSongs(Engine engine) {
        // The engine must be a NativeEngine. Any other Engine fails here with ClassCastException.
        return getSongs(id,((NativeEngine) engine).getID());
    }

    /**
     * returns true if selected song is part of this playlist
     *
     * @param song Song
     * @return boolean
     */
    public boolean contains(Song song) {
        return contains(id, song.getID());
    }

    /**
     * update colection of songs for this playlist
     *
     */
    public void update(Vector v) {
        // The Vector is passed to native code as is.
        update(id,v);
    }

    /**
     * unload all the playlist item in memory
     */
    public void unload() {
        unload(id);
    }

    /**
     * is this playlist file relative or not
     *
     * @return boolean
     */
    public boolean isRelative() {
        return isRelative(id);
    }

    /**
     * set relative flag for the playlist item
     *
     * @param r boolean
     */
    public void setRelative(boolean r) {
        setRelative(id,r);
    }

    /**
     * get extended flag for the playlist
     *
     * @return boolean
     */
    public boolean isExtended() {
        return isExtended(id);
    }

    /**
     * set extended flag for the playlist
     *
     * @param e boolean
     */
    public void setExtended(boolean e) {
        setExtended(id,e);
    }

    /**
     * These declarations are bound to native code by name and parameter types, so renaming one or
     * changing its parameters fails with UnsatisfiedLinkError. The playlist id always comes first,
     * and id2 is the song or engine id.
     */
    private native void setDirty(long id, boolean d);
    private native boolean isDirty(long id);
    private native void setName(long id, String s);
    private native String getName(long id);
    private native void add(long id, String s);
    private native void add(long id, long id2);
    private native void removeSong(long id, long id2);
    private native void removePointer(long id, long id2);
    private native void clear(long id);
    private native Vector getSongs(long id, long id2);
    private native boolean contains(long id, long id2);
    private native void update(long id, Vector v);
    private native void unload(long id);
    private native boolean isLoaded(long id);
    private native void setLoaded(long id, boolean l);
    private native boolean isRelative(long id);
    private native void setRelative(long id, boolean r);
    private native boolean isExtended(long id);
    private native void setExtended(long id, boolean e);
}
