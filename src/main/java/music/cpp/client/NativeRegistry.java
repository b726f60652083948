/*
 * Reads registry values through a native library loaded lazily on first use, and turns load
 * failures and native errors into NativeCodeException.
 */
package music.cpp.client;

public class NativeRegistry {
    public static final NativeDLL dll = new NativeDLL("NativeRegistry");

    protected static native String doGetRegistryKey(String key);
    protected static native String doGetRegistryKeyValue(String key, String value);

    public static String getRegistryKey(String key) throws NativeCodeException {
        // A null value selects doGetRegistryKey below.
        return getRegistryKey(key, null);
    }

    public static String getRegistryKey(String key, String value) throws NativeCodeException {
        if (! dll.isLoaded()) {
            throw new NativeCodeException("getRegistryKey");
        }

        // Any Exception or LinkageError from the native call is logged and then rethrown as
        // NativeCodeException; a null native result is returned as is.
        try {
            if (value == null) {
                return doGetRegistryKey(key);
            }

            return doGetRegistryKeyValue(key, value);
        } catch (LinkageError e) {
            App.logException(e);

        } catch (Exception e) {
            App.logException(e);
        }

        throw new NativeCodeException("getRegistryKey");
    }
}
