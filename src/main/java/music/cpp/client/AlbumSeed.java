/*
 * An album seed that carries an album name and an artist string. writeExternal writes tag byte 3
 * and then both strings with writeUTF.
 */
package music.cpp.client;

import java.io.DataOutput;
import java.io.IOException;

public class AlbumSeed extends Seed {
  String name;
  String artist;
  public AlbumSeed(long id, String name, String artist) {
    super(id);
    this.name = name;
    this.artist = artist;
  }
  public void writeExternal(DataOutput out) throws IOException {
    // The tag byte comes first so that the written seed kinds can be told apart. The id passed to
    // super is not written here.
    out.writeByte(3);
    out.writeUTF(name);
    out.writeUTF(artist);
  }
  
  public int getSeedType() {
    return ALBUM_SEED;
  }
  
  public String getName() {
    return name;
  }
  public String getArtist() {
    return artist;
  }
}
