/*
 * Wraps an Album so that its string form also shows the artist.
 */
package music.cpp.client;

public class AlbumProxy implements AlbumProvider {
  Album album;
  public AlbumProxy(Album a) {
    this.album = a;
  }
  public Album getAlbum() {
    return album;
  }
  /**
   * Shows the album's text followed by the artist name in parentheses, or by "Various Artists"
   * when the artist or its name is null or empty.
   */
  public String toString() {
    Artist a = album.artist();
    String name = a==null ? null : a.name();
    if (name == null || name.length() == 0) {
      name = "Various Artists";
    }
    return album.toString() + " (" + name + ")";
  }
}
