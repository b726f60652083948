/*
 * Artist data with rename support: name, profile and whether a profile exists.
 */
package music.cpp.client;

public interface Artist {
  public boolean hasProfile();
  public String name();
  public Profile getProfile();
  public void setName(String name);
}
