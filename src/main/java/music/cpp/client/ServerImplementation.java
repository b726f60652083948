/*
 * Wraps a named server entry whose active flag lives on the native side, keyed by the id; isActive
 * and setActive pass that id to the private native methods. Equality and hash use only the id, and
 * reset zeroes it, so later native calls receive 0.
 */
package music.cpp.client;

public class ServerImplementation {
	String name;
	private long id = 0;

	public ServerImplementation(String name, long id) {
		this.name = name;
		this.id = id;
	}
	public long getID(){
		return id;
	}
	public boolean equals(Object o) {
		if (!(o instanceof ServerImplementation))
			return false;
		ServerImplementation wi = (ServerImplementation)o;

		return id == wi.id;
	}
	public int hashCode() {
		return (int)id;
	}
	public void reset(){
		id = 0;
	}

	public String getName(){
		return name;
	}
	public boolean isActive(){
		return isActive(id);
	}
	public void setActive(boolean active){
		setActive(id, active);
	}

	native private boolean isActive(long id);
	native private void setActive(long id, boolean active);

}
