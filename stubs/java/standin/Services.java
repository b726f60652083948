package standin;

import java.util.Vector;

import music.cpp.client.NativeEngine;
import music.cpp.client.ServerImplementation;

/**
 * The engine's stand-in, services: the media server and the services it offers.
 * For now every native answers plainly (nothing, false, null, an empty list); a later issue
 * fills this part.
 */
public class Services {

    public static void startMMServer(NativeEngine engine, long ptr, int flags) {
    }

    public static void stopMMServer(NativeEngine engine, long ptr) {
    }

    public static boolean isMMServerRunning(NativeEngine engine, long ptr) {
        return false;
    }

    public static Vector getServers(NativeEngine engine, long ptr) {
        return new Vector();
    }

    public static void enableTiVo(NativeEngine engine, long ptr, boolean enable) {
    }

    public static void enableAPI(NativeEngine engine, long ptr, boolean enable) {
    }

    public static boolean isTiVoEnabled(NativeEngine engine, long ptr) {
        return false;
    }

    public static boolean isAPIEnabled(NativeEngine engine, long ptr) {
        return false;
    }

    public static boolean isActive(ServerImplementation self, long id) {
        return false;
    }

    public static void setActive(ServerImplementation self, long id, boolean active) {
    }
}
