/*
 * Implemented by objects that can hand back the song they stand for.
 */
package music.cpp.client;

public interface SongProvider {
    
    public Song getSong();
}
