package music.cpp.client;

/**
 * Thrown when a native call cannot be made: the library is missing or the call failed. The
 * message names the class or call that failed.
 */
public class NativeCodeException extends Exception {

	public NativeCodeException(String message) {
		super(message);
	}
}
