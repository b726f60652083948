/*
 * Supplies an Album to callers.
 */
package music.cpp.client;

public interface AlbumProvider {
  public Album getAlbum();
}
