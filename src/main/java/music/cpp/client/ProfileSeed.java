/*
 * A seed that carries a profile and an integer type; it serializes as the type byte followed by
 * the profile's own encoding, and reports PROFILE_SEED as its seed type.
 */
package music.cpp.client;

import java.io.DataOutput;
import java.io.IOException;

/**
 * A seed based on a profile
 */
public class ProfileSeed extends Seed {
    Profile profile;
    int type;
    public ProfileSeed(long id, Profile profile, int type) {
        super(id);
        this.profile = profile;
        this.type = type;
    }
    /**
     * The type byte is written first so a reader can tell it apart before reading the profile
     * data.
     */
    public void writeExternal(DataOutput output) throws IOException {
        output.writeByte(type);
        profile.writeExternal(output);
    }
    public int getSeedType() {
        return PROFILE_SEED;
    }
    public Profile getProfile() {
        return profile;
    }
    public int getType() {
        return type;
    }
}
