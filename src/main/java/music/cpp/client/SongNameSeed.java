/*
 * A seed that identifies a song by title, artist and length rather than by analysis values. It
 * writes type byte 5 followed by those three fields; the id passed to Seed is not written by this
 * method.
 */
package music.cpp.client;

import java.io.DataOutput;
import java.io.IOException;

public class SongNameSeed extends Seed {

    String name;
    String artist;
    int len;

    public SongNameSeed (long id, String name, String artist, int len) {
        super(id);
        this.name = name;
        this.artist = artist;
        this.len = len;
    }
    
    public void writeExternal(DataOutput out) throws IOException {
        
        out.writeByte(5);
        out.writeUTF(name);
        out.writeUTF(artist);
        out.writeInt(len);
    }

    public int getSeedType() {
        return SONG_NAME_SEED;
    }    

    public String getName() {
        return name;
    }

    public String getArtist() {
        return artist;
    }
    
    public int getLen() {
        return len;
    }    
}
