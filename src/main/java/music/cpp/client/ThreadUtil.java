package music.cpp.client;

public class ThreadUtil {
    /**
     * Sleeps for ms milliseconds. An interrupt only ends the sleep early, so callers that poll in
     * a loop need not catch anything.
     */
    public static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
}
