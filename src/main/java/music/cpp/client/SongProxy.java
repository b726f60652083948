/*
 * Wraps a song for display in lists.
 */
package music.cpp.client;

public class SongProxy implements SongProvider {
    
    Song song;
    
    public SongProxy(Song song) {
        this.song = song;
    }
    
    public Song getSong() {
        return song;
    }
    
    public String toString() {
        String a = song.artist().name();
        // Example: artist X gives "<song> (X)", while "Various Artists", "Miscellaneous" or an
        // empty name leave only the song's text.
        if (a.equals("Various Artists") || a.equals("Miscellaneous") || a.length() == 0) {
            return song.toString();
        }
        return song.toString() + " (" + a + ")";
    }
}
