package music.cpp.client;

import java.io.IOException;

/**
 * This exception is thrown whenever the version of the file read doesn't match the supported ones
 * by the client
 *
 */
public class UnsupportedVersion extends IOException {
    /**
     * Extends IOException so file readers can throw it through their existing IOException paths.
     * The message includes the version number that was read.
     */
    public UnsupportedVersion(int ver) {
        super("Unsupported version: " + ver);
    }
}
