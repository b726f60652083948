/*
 * A seed built from a song's raw analysis values and an optional profile.
 */
package music.cpp.client;

import java.io.DataOutput;
import java.io.IOException;

public class SongSeed extends Seed {
    
    Profile profile;
    short[] values;

    public SongSeed (long id, Profile profile, short[] values) {
        super(id);
        this.profile = profile;
        this.values = values;
    }
    
    public void writeExternal(DataOutput out) throws IOException {
        
        // Writes type byte 6, each value as a short, then a flag telling whether a profile
        // follows. The value count is not written, so a reader must already know it.
        out.writeByte(6);
        for (int i = 0; i < values.length; i++) {
            
            out.writeShort(values[i]);
        }
        if (profile != null) {
            
            out.writeBoolean(true);
            profile.writeExternal(out);
            
        } else {
            
            out.writeBoolean(false);
        }
    }
    
    public int getSeedType() {
        return SONG_SEED;
    }
    
    public Profile getProfile() {
        return profile;
    }
    
    public short[] getValues() {
        return values;
    }        
}
