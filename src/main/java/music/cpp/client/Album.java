/*
 * Album data with rename support: artist, name, year, profile, genre checks and whether it is
 * filtered for a client.
 */
package music.cpp.client;

public interface Album {

  public Artist artist();
  public boolean hasProfile();
  public String name();
  public int getYear();
  public boolean contains(GenreInfo gi);
  public boolean containsMultipleGenres();
  public boolean containsMultipleArtists();
  public Profile getProfile();
  public boolean isFiltered(MusicClient client);
  public void setName(String name);
  
}
