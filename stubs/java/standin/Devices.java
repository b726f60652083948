package standin;

import java.util.Vector;

import music.cpp.client.DeviceThunk;
import music.cpp.client.NativeEngine;
import music.cpp.client.Song;

/**
 * The engine's stand-in, devices: disk devices (a folder each) and their thunks, and the media players on the network.
 * For now every native answers plainly (nothing, false, null, an empty list); a later issue
 * fills this part.
 */
public class Devices {

    public static boolean isActive(DeviceThunk self, long id) {
        return false;
    }

    public static NativeEngine getEngine(DeviceThunk self, long id) {
        return null;
    }

    public static String getIcon(DeviceThunk self, long id) {
        return null;
    }

    public static void refresh(DeviceThunk self, long id) {
    }

    public static void close(DeviceThunk self, long id, boolean wait) {
    }

    public static boolean acceptsPublish(DeviceThunk self, long id, long songId) {
        return false;
    }

    public static Song publish(DeviceThunk self, long deviceId, long songId, long engId) {
        return null;
    }

    public static boolean acceptsRemove(DeviceThunk self, long deviceId, long itemId, boolean song) {
        return false;
    }

    public static boolean remove(DeviceThunk self, long deviceId, long itemId, boolean song) {
        return false;
    }

    public static boolean load(DeviceThunk self, long deviceId, long context) {
        return false;
    }

    public static boolean save(DeviceThunk self, long deviceId, long context) {
        return false;
    }

    public static int getDeviceManagerID(DeviceThunk self, long deviceId) {
        return 0;
    }

    public static String getSongPublishPattern(DeviceThunk self, long deviceId) {
        return null;
    }

    public static String getPlaylistPublishPattern(DeviceThunk self, long deviceId) {
        return null;
    }

    public static void setSongPublishPattern(DeviceThunk self, long deviceId, String sPat) {
    }

    public static void setPlaylistPublishPattern(DeviceThunk self, long deviceId, String pPat) {
    }

    public static String getRoot(DeviceThunk self, long id) {
        return null;
    }

    public static void setRoot(DeviceThunk self, long deviceId, String root) {
    }

    public static Vector getThunks() {
        return new Vector();
    }

    public static void enableDiskDevices() {
    }

    public static void enablePhilips() {
    }

    public static void loadThunks() {
    }

    public static void scanThunks() {
    }

    public static void closeThunks() {
    }

    public static DeviceThunk getDiskThunk(long id) {
        return null;
    }

    public static DeviceThunk createDiskThunk(String mountpoint, String file, boolean diskdevice) {
        return null;
    }

    public static Vector detectSlimServers() {
        return new Vector();
    }

    public static void playOnSlimServer(Vector playlist, int serverindex) {
    }

    public static DeviceThunk getOwnedThunk(NativeEngine engine, long ptr) {
        return null;
    }

    public static void setOwnedThunk(NativeEngine engine, long ptr, long id) {
    }
}
