/*
 * An interface for an object whose genre name can be read and replaced.
 */
package music.cpp.client;

public interface GenreInfo
{
	String name ();

	void setName (String name);
}
