package music.cpp.client;

public class NativeDDE {
    public static final NativeDLL dll = NativeRegistry.dll;

    protected static native boolean doIssueCommand(String app, String topic, String command);

    /**
     * Sends a DDE command to the application under the topic. Native failures, including
     * LinkageError, are logged and rethrown as NativeCodeException.
     */
    public static boolean issueCommand(String app, String topic, String command) throws NativeCodeException {
        if (! dll.isLoaded()) {
            throw new NativeCodeException("issueCommand");
        }

        try {
            return doIssueCommand(app, topic, command);
        } catch (LinkageError e) {
            App.logException(e);

        } catch (Exception e) {
            App.logException(e);
        }

        throw new NativeCodeException("issueCommand");
    }
}
