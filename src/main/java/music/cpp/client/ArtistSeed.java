/*
 * An artist seed with a name. writeExternal writes tag byte 1 and then the name with writeUTF; the
 * id held by Seed is not written.
 */
package music.cpp.client;

import java.io.DataOutput;
import java.io.IOException;

public class ArtistSeed extends Seed {
  String name;
  public ArtistSeed(long id, String name) {
    super(id);
    this.name = name;
  }
  public void writeExternal(DataOutput out) throws IOException {
    out.writeByte(1);
    out.writeUTF(name);
  }
  
  public int getSeedType() {
    return ARTIST_SEED;
  }
  
  public String getName() {
    return name;
  }
}
