package music.cpp.client;

/**
 * Native representation of a device in the device manager. A device
 * manager monitors a list of devices that media files can be published to.
 * Devices are typically iPod's, Phillips MP3 devices, or Windows Media
 * compatible portable media players.
 */
public class DeviceThunk {
    
    /**
     * Device type public flags:
     */
    public static final int DM_DISK = 1;
    /**
     * Public flag values 1 and 2.
     */
    public static final int DM_PHILIPS = 2;
    
    String name;
    
    /**
     * Zero means the device is gone. After reset() every wrapper below passes 0 to the native
     * side.
     */
    private long id = 0;
    
    /**
     * Set only through setInitialized. Nothing in this class acts on it.
     */
    boolean initialized = false;
    
    /*
     * Constructor called from native code when a new device is discovered.
     */
    public DeviceThunk(String name, long id) {
        this.name = name;
        this.id = id;
    }
    
    /**
     * Returns the unique device ID in the device manager, or zero if the
     * device is no longer present.
     */
    public long getID() {
        return id;
    }
    
    /**
     * Equality uses only the id; the name is ignored. After reset() every unplugged thunk equals
     * every other one.
     */
    public boolean equals(Object other) {
    	return other instanceof DeviceThunk && id == ((DeviceThunk) other).id;
    }
    
    public int hashCode() {
    	// The cast keeps the low 32 bits of the id, so distinct ids may share a hash. Because
    	// reset() changes the id, it also changes the hash, so a thunk stored in a hashed
    	// collection should be removed before reset.
    	return (int)id;
    }
    
    /**
     * Resets the ID -- usually because the device has been unplugged.
     */
    public void reset() {
        id = 0;
    }
    
    /**
     * Returns the user-friendly name of the device.
     */
    public String getName() {
        return name;
    }
    
    public boolean isInitialized() {
        return initialized;
    }
    
    public void setInitialized(boolean yes) {
        initialized = yes;
    }
    
    /**
     * Queries the native engine *(once) to see if the device is currently
     * <em> connected </em>to the computer.
     */
    public boolean isActive() {
        return isActive(id);
    }
    
    /**
     * Returns the proxy engine representing this device. If there is no
     * access to the device, returns null.
     */
    public NativeEngine getEngine() {
        return getEngine(id);
    }
    
    /**
     * Returns an icon to represent the device to the user.
     */
    public String getIcon() {
        return getIcon(id);
    }
    
    /**
     * Initiates at attempt to reconnect to a device in response to the user's
     * "insert" action.
     */
    public void refresh() {
        refresh(id);
    }
    
    /**
     * Initiates a graceful shutdown of this device's engine. Note that there
     * is no "open" method. The only way for a client to undo the "close()" is
     * for the device to be disconnected and reconnected.
     */
    public void close(boolean wait) {
        close(id, wait);
    }
    
    /**
     * Returns true if the device is willing to receive a media item of the
     * same kind as the indicated song. For example, an iPod will typically be
     * willing to receive only m4a audio data, so will return false to this
     * query for other kinds of data.
     */
    public boolean acceptsPublish(Song song) {
        // The song must be non-null, since its id is read here.
        return acceptsPublish(id, song.getID());
    }
    
    /**
     * Publishes the song from the given engine and returns the corresponding
     * song in the device engine, or null if failure.
     */
    public Song publish(Song song, NativeEngine engine) {
        // Both arguments must be non-null. The native side receives the song id and the source
        // engine id.
        return publish(id, song.getID(), engine.getID());
    }
    
    /**
     * Returns true if the device can support removal of the indicated song.
     */
    public boolean acceptsRemove(Song song) {
        // The boolean tells the native side that itemId is a song (true) or a playlist (false),
        // since both arrive in the same long slot.
        return acceptsRemove(id, song.getID(), true);
    }
    
    /**
     * Removes the indicated song from the device.
     */
    public boolean remove(Song song) {
        return remove(id, song.getID(), true);
    }
    
    /**
     * False marks itemId as a playlist id.
     */
    public boolean acceptsRemove(UserPlaylist plist) {
        return acceptsRemove(id, plist.getID(), false);
    }
    
    public boolean remove(UserPlaylist plist) {
        return remove(id, plist.getID(), false);
    }
    
    public boolean load(UserPlaylist plist) {
        // The playlist id is passed as the native "context" argument.
        return load(id, plist.getID());
    }
    
    public boolean save(UserPlaylist plist) {
        return save(id, plist.getID());
    }

    public int getDeviceManagerID() {
        return getDeviceManagerID(id);
    }
    
    public String getSongPublishPattern() {
        return getSongPublishPattern(id);
    }
    
    public String getPlaylistPublishPattern() {
        return getPlaylistPublishPattern(id);
    }
    
    public void setSongPublishPattern(String sPat) {
        setSongPublishPattern(id, sPat);
    }
    
    public void setPlaylistPublishPattern(String pPat) {
        setPlaylistPublishPattern(id, pPat);
    }
    
    public String getRoot() {
        return getRoot(id);
    }
    
    public void setRoot(String root) {
        setRoot(id, root);
    }
    
    /**
     * The native methods take the device id explicitly instead of reading the field, so every call
     * sees the current value, including 0 after reset().
     */
    native private boolean isActive(long id);
    
    native private NativeEngine getEngine(long id);

    native private String getIcon(long id);
    
    native private void refresh(long id);
    
    native private void close(long id, boolean wait);
    
    native private boolean acceptsPublish(long id, long songId);
    
    native private Song publish(long deviceId, long songId, long engId);
    
    native private boolean acceptsRemove(long deviceId, long itemId, boolean song);
    
    native private boolean remove(long deviceId, long itemId, boolean song);
    
    native private boolean load(long deviceId, long context);
    
    native private boolean save(long deviceId, long context);
    
    native private int getDeviceManagerID(long deviceId);
    
    native private String getSongPublishPattern(long deviceId);
    
    native private String getPlaylistPublishPattern(long deviceId);
    
    native private void setSongPublishPattern(long deviceId, String sPat);
    
    native private void setPlaylistPublishPattern(long deviceId, String pPat);
    
    native private String getRoot(long id);
    
    native private void setRoot(long deviceId, String root);
}
