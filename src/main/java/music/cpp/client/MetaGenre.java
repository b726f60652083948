package music.cpp.client;

import java.util.Vector;

/**
 * The entry of the genre list that stands for all genres of one name when subcategories are
 * hidden: genres whose names differ only in case share one meta-genre.
 */
public class MetaGenre {
	String name;
	Vector genres = new Vector();

	public MetaGenre(String name) {
		this.name = name;
	}

	public void add(GenreInfo genre) {
		genres.add(genre);
	}

	/**
	 * @return the number of genres held
	 */
	public int size() {
		return genres.size();
	}

	public String toString() {
		return name;
	}

	/**
	 * Equal when the names match ignoring case, as addMetaGenre groups them, so a selection made
	 * before the list is rebuilt finds the new entry of the same name.
	 */
	public boolean equals(Object o) {
		if (o instanceof MetaGenre)
			return name.equalsIgnoreCase(((MetaGenre) o).name);
		return false;
	}

	public int hashCode() {
		return name.toLowerCase().hashCode();
	}
}
