package music.cpp.client;

/**
 * The tag writer object which provides tags reading and alteration for a song
 * through native calls.
 */
public class TagWriter {
    /**
     * Only file, id and format are kept on the Java side. Every tag call forwards id and format to
     * native code.
     */
    String file = null;
    private long id = 0;
    private int format = 0;

    /**
     * create a writer object for the given file, native id and format
     */
    public TagWriter(String f,long id,int format) {
        file = f;
        this.id = id;
        this.format = format;
    }

    /**
     * get id of this object
     * @return long
     */
    public long getID() {
        return id;
    }

    /**
     * get format of this object
     * @return int
     */
    public int getFormat() {
        return format;
    }

    /**
     * Equality uses id alone, ignoring file and format. After reset() every writer has id 0, so
     * all reset writers compare equal.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof TagWriter)) return false;
        TagWriter other = (TagWriter) obj;
        return id == other.id;
    }

    /**
     * Keeps only the low 32 bits of id. This stays consistent with equals, because equal ids give
     * equal hashes.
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
     * set song's name
     * @param newName String
     * @return boolean
     */
    public boolean setName(String newName) {
        // Each setter passes the current id and format to the native method of the same name and
        // returns its result unchanged.
        return setName(id,format,newName);
    }

    /**
     * set song's artist
     * @param newArtist String
     * @return boolean
     */
    public boolean setArtist(String newArtist) {
        return setArtist(id,format,newArtist);
    }

    /**
     * set song's album
     * @param newAlbum String
     * @return boolean
     */
    public boolean setAlbum(String newAlbum) {
        return setAlbum(id,format,newAlbum);
    }

    /**
     * set song's genre
     * @param newGenre String
     * @return boolean
     */
    public boolean setGenre(String newGenre) {
        return setGenre(id,format,newGenre);
    }

    /**
     * set song's track
     * @param newTrack String
     * @return boolean
     */
    public boolean setTrack(String newTrack) {
        return setTrack(id,format,newTrack);
    }

    /**
     * set song's year
     * @param newYear String
     * @return boolean
     */
    public boolean setYear(String newYear) {
        return setYear(id,format,newYear);
    }

    /**
     * set song's lyrics
     * @param newLyrics String
     * @return boolean
     */
    public boolean setLyrics(String newLyrics) {
        return setLyrics(id,format,newLyrics);
    }

    /**
     * set song's comments
     * @param newComments String
     * @return boolean
     */
    public boolean setComments(String newComments) {
        return setComments(id,format,newComments);
    }

    /**
     * set song's composer
     * @param newComposer String
     * @return boolean
     */
    public boolean setComposer(String newComposer) {
        return setComposer(id,format,newComposer);
    }

    /**
     * set song's lyricist
     * @param newLyricist String
     * @return boolean
     */
    public boolean setLyricist(String newLyricist) {
        return setLyricist(id,format,newLyricist);
    }

    /**
     * set song's orchestra
     * @param newOrchestra String
     * @return boolean
     */
    public boolean setOrchestra(String newOrchestra) {
        return setOrchestra(id,format,newOrchestra);
    }

    /**
     * set song's conductor
     * @param newConductor String
     * @return boolean
     */
    public boolean setConductor(String newConductor) {
        return setConductor(id,format,newConductor);
    }

    /**
     * set song's publisher
     * @param newPublisher String
     * @return boolean
     */
    public boolean setPublisher(String newPublisher) {
        return setPublisher(id,format,newPublisher);
    }

    /**
     * update song on the disk
     *
     * @return boolean
     */
    public boolean saveChanges(boolean clearTags) {
        // The javadoc describes this as the call that updates the song on disk. clearTags is
        // forwarded as given.
        return saveChanges(id,format,clearTags);
    }

    //***********************************************************
    // get tags info about the song
    //***********************************************************
    /**
     * get song's name
     * @return String
     */
    public String getName() {
        return getName(id,format);
    }

    /**
     * get song's artist
     * @return String
     */
    public String getArtist() {
        return getArtist(id,format);
    }

    /**
     * get song's album
     * @return String
     */
    public String getAlbum() {
        return getAlbum(id,format);
    }

    /**
     * get song's genre
     * @return String
     */
    public String getGenre() {
        return getGenre(id,format);
    }

    /**
     * Returns the track as text, the same way getYearString returns the year.
     */
    public String getTrackString() {
        return getTrackString(id,format);
    }

    /**
     * get song's year
     * @return String
     */
    public String getYearString() {
        return getYearString(id,format);
    }

    /**
     * get song's comments
     * @return String
     */
    public String getComments() {
        return getComments(id,format);
    }

    /**
     * get song's lyrics
     * @return String
     */
    public String getLyrics() {
        return getLyrics(id,format);
    }

    /**
     * get song's composer
     * @return String
     */
    public String getComposer() {
        return getComposer(id,format);
    }

    /**
     * get song's lyricist
     * @return String
     */
    public String getLyricist() {
        return getLyricist(id,format);
    }

    /**
     * get song's orchestra
     * @return String
     */
    public String getOrchestra() {
        return getOrchestra(id,format);
    }

    /**
     * get song's conductor
     * @return String
     */
    public String getConductor() {
        return getConductor(id,format);
    }

    /**
     * get song's publisher
     * @return String
     */
    public String getPublisher() {
        return getPublisher(id,format);
    }

    /**
     * set analysis found for the song
     *
     * @param song Song
     * @return boolean
     */
    public boolean setAnalysis(Song song) {
        // This overload passes the song's native id, not analysis data. The byte[] overload below
        // passes the buffer and the size separately, and size is not checked against buf.length
        // here.
        return setAnalysis(id,format,song.getID());
    }

    public boolean setAnalysis(byte[] buf,int size) {
        return setAnalysis(id,format,buf,size);
    }

    /**
     * set fingerprint found for the song
     *
     * @param song Song
     * @return boolean
     */
    public boolean setFingerprint(Song song) {
        // Like setAnalysis, this passes either a song's id or a raw buffer with a caller-supplied
        // size.
        return setFingerprint(id,format,song.getID());
    }

    public boolean setFingerprint(byte[] buf,int size) {
        return setFingerprint(id,format,buf,size);
    }

    /**
     * get picture stored for given song
     *
     * @return byte[]
     */
    public byte[] getImage() {
        return getImage(id,format);
    }

    /**
     * set picture stored for given song
     *
     * @param s String
     * @return boolean
     */
    public boolean setImage(String s) {
        return setImage(id,format,s);
    }

    /**
     * These declarations are bound to native code by name and parameter types. Renaming one or
     * changing its parameters breaks that binding, and the call then fails with
     * UnsatisfiedLinkError. All of them take the handle first and the format second.
     */
    private native boolean setName(long id, int format, String newName);
    private native boolean setArtist(long id, int format, String newArtist);
    private native boolean setAlbum(long id, int format, String newAlbum);
    private native boolean setGenre(long id, int format, String newGenre);
    private native boolean setTrack(long id, int format, String newTrack);
    private native boolean setYear(long id, int format, String newYear);
    private native boolean setComments(long id, int format, String newComments);
    private native boolean setLyrics(long id, int format, String newLyrics);
    private native boolean setComposer(long id, int format, String newComposer);
    private native boolean setLyricist(long id, int format, String newLyricist);
    private native boolean setOrchestra(long id, int format, String newOrchestra);
    private native boolean setConductor(long id, int format, String newConductor);
    private native boolean setPublisher(long id, int format, String newPublisher);
    private native boolean saveChanges(long id, int format, boolean clearTags);
    private native String getName(long id, int format);
    private native String getArtist(long id, int format);
    private native String getAlbum(long id, int format);
    private native String getGenre(long id, int format);
    private native String getTrackString(long id, int format);
    private native String getYearString(long id, int format);
    private native String getComments(long id, int format);
    private native String getLyrics(long id, int format);
    private native String getComposer(long id, int format);
    private native String getLyricist(long id, int format);
    private native String getOrchestra(long id, int format);
    private native String getConductor(long id, int format);
    private native String getPublisher(long id, int format);
    private native boolean setAnalysis(long id, int format, long id2);
    private native boolean setAnalysis(long id, int format, byte[] buf, int size);
    private native boolean setFingerprint(long id, int format, long id2);
    private native boolean setFingerprint(long id, int format, byte[] buf, int size);
    private native byte[] getImage(long id, int format);
    private native boolean setImage(long id, int format, String s);
}
