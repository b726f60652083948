/*
 * Abstract base for seeds that carry a single long id. equals and hashCode look only at that id,
 * so seeds of different subclasses with equal ids are equal, and hashCode keeps only the id's low
 * 32 bits. Subclasses supply serialization to a DataOutput and a type code; the other getters
 * return null or 0 unless overridden.
 */
package music.cpp.client;

import java.io.DataOutput;
import java.io.IOException;

public abstract class Seed {
	public static final int ALBUM_SEED = 0;
	public static final int ARTIST_SEED = 1;
	public static final int PROFILE_SEED = 2;
	public static final int SONG_NAME_SEED = 3;
	public static final int SONG_SEED = 4;

	private long id;

	public Seed(long id) {
		this.id = id;
	}
	long getID(){
		return id;
	}
	public boolean equals(Object o) {
		if (!(o instanceof Seed))
			return false;
		return id == ((Seed)o).id;
	}
	public int hashCode() {
		return (int)id;
	}
	public void reset(){
		id = 0;
	}
	public abstract void writeExternal(DataOutput out) throws IOException;
	public abstract int getSeedType();
	
	public String getName(){
		return null;
	}
	public String getArtist(){
		return null;
	}
	public Profile getProfile(){
		return null;
	}
	public int getType(){
		return 0;
	}
	public int getLen(){
		return 0;
	}
	public short[] getValues(){
		return null;
	}

}
