/*
 * Wraps a numeric song handle and answers every Song query by passing that handle to a native
 * method of the same purpose, so nothing but the handle is held on the Java side. Public accessors
 * delegate straight to the private natives, converting results only where a Java type is needed: a
 * File for the path and a Date for the two timestamps. Identity and hashing depend only on the
 * handle, and reset() zeroes it, after which every call passes 0 to the natives.
 */
package music.cpp.client;

import java.io.File;
import java.util.Date;

public class NativeSong implements Song {

    /**
     * Handle passed to every native call; equals and hashCode are based on it alone, and only
     * reset() changes it after construction.
     */
    private long id = 0;

    public NativeSong(long id) {
        this.id = id;
    }

    public String name() {
        return getName(id);
    }

    public String toString() {
        return name();
    }

    public long getID() {
        return id;
    }

    public boolean hasAnalysis() {
        return hasAnalysis(id);
    }

    public boolean isDead() {
        return isDead(id);
    }

    public boolean isProcessed() {
        return isProcessed(id);
    }

    public boolean getInsufficientResources() {
        return getInsufficientResources(id);
    }

    public int track() {
        return track(id);
    }

    public int year() {
        return year(id);
    }

    public int seconds() {
        return seconds(id);
    }

    public long bytes() {
        return bytes(id);
    }

    public Artist artist() {
        return getArtist(id);
    }

    public Artist composer() {
        return getComposer(id);
    }

    public Artist conductor() {
        return getConductor(id);
    }

    public Artist lyricist() {
        return getLyricist(id);
    }

    public Artist orchestra() {
        return getOrchestra(id);
    }

    public String publisher() {
        return getPublisher(id);
    }

    public Album album() {
        return getAlbum(id);
    }

    public GenreInfo genre() {
        return getGenre(id);
    }

    /**
     * The native path string is wrapped without any check; the File constructor throws
     * NullPointerException if that string is null.
     */
    public File mp3() {
        return new File(getFile(id));
    }

    /**
     * The native value is multiplied by 1000 because Date takes milliseconds, so it is treated as
     * seconds since the epoch; for example 1,000,000,000 becomes 1,000,000,000,000 ms.
     */
    public Date added() {
        return new Date(getDateAdded(id) * 1000);
    }

    public Date lastModified() {
        return new Date(getLastModified(id) * 1000);
    }

    /**
     * Any two NativeSong objects with the same handle are equal, including two that have both been
     * reset to 0; instances of other Song classes are never equal to one.
     */
    public boolean equals(Object o) {
        if (!(o instanceof NativeSong)) return false;
        NativeSong s = ((NativeSong) o);
        return id == s.id;
    }

    /**
     * The cast keeps only the low 32 bits, so handles that differ only above bit 31 share a hash
     * code; equals still tells them apart, and equal handles always hash alike.
     */
    public int hashCode() {
        return (int) id;
    }

    /**
     * Only the Java-side handle is cleared; later calls on this object pass 0 to the natives.
     */
    public void reset() {
        id = 0;
    }

    /**
     * The engine must be a NativeEngine, or the cast throws ClassCastException; its handle goes
     * first, then this song's.
     */
    public void resetStatus(Engine engine) {
        resetStatus(((NativeEngine) engine).getID(), id);
    }

    public boolean ignoreDuplicate() {
        return ignoreDuplicate(id);
    }

    public void setIgnoreDuplicate(boolean b) {
        setIgnoreDuplicate(id, b);
    }

    public void setCheckName(boolean b) {
        setCheckName(id, b);
    }

    public boolean getCheckName() {
        return getCheckName(id);
    }

    public Profile getProfile() {
        return getProfile(id);
    }

   public short[] getRawValues() {
        return getRawValues(id);
    }

    public void setLocked(boolean b) {
        setLocked(id, b);
    }
    
    public void setEnabled(boolean b) {
        setEnabled(id, b);
    }

    public boolean isLocked() {
        return isLocked(id);
    }

    public boolean isEnabled() {
        return isEnabled(id);
    }
    
    public void setRating(int rating) {
        setRating(id, rating);
    }
    
    public int getRating() { return getRating(id); }
    
    public boolean hasData() { return hasData(id); }
    
    public boolean hasPrint() { return hasPrint(id); }
    
    public String getField(int type) { return getField(id,type); }
    
    public int getBitrate() { return getBitrate(id); }
    
    public boolean hasImage() { return hasImage(id); }
    
    public void setImage(boolean b) { setImage(id,b); }
    
    /**
     * The artist, album, genre and publisher lookups are static natives that need only the handle,
     * unlike the instance natives below.
     */
    private static native Artist getArtist(long id);

    private static native Artist getComposer(long id);

    private static native Artist getConductor(long id);

    private static native String getPublisher(long id);

    private static native Artist getLyricist(long id);

    private static native Artist getOrchestra(long id);

    private static native Album getAlbum(long id);

    private static native GenreInfo getGenre(long id);

    /**
     * Instance natives that also receive the handle explicitly, in the same position as the static
     * ones.
     */
    private native boolean hasAnalysis(long id);

    private native boolean isDead(long id);

    private native boolean isProcessed(long id);

    private native boolean getInsufficientResources(long id);

    private native int track(long id);

    private native int year(long id);

    private native int seconds(long id);

    private native long bytes(long id);

    private native String getFile(long id);

    private native String getName(long id);

    private native long getDateAdded(long id);

    private native long getLastModified(long id);

    private native void resetStatus(long engineID, long songID);

    private native boolean ignoreDuplicate(long id);

    private native void setIgnoreDuplicate(long id, boolean b);

    private native void setCheckName(long id, boolean b);

    private native boolean getCheckName(long id);

    private native Profile getProfile(long id);

    private native short[] getRawValues(long id);

    private native void setLocked(long id, boolean b);

    private native boolean isLocked(long id);

    private native void setEnabled(long id, boolean b);

    private native boolean isEnabled(long id);

    private native void setRating(long id, int r);

    private native int getRating(long id);

    private native boolean hasData(long id);

    private native boolean hasPrint(long id);

    private native String getField(long id,int type);

    private native int getBitrate(long id);

    private native boolean hasImage(long id);

    
    private native void setImage(long id, boolean b);
}
