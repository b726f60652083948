/*
 * Defines what the client can read and set on one library song. It covers tag fields such as
 * artist, album, track and year, the file on disk with its size and bitrate, and analysis status
 * flags. Setters change per-song settings such as rating, lock, enabled state, duplicate handling
 * and image presence.
 */
package music.cpp.client;

import java.io.File;
import java.util.Date;

public interface Song {
    
    long getID();

    boolean hasAnalysis();
    boolean isDead();
    boolean isProcessed();
    boolean getInsufficientResources();

    int track();
    int year();
    int seconds();

    long bytes();
    
    String name();
    Artist artist();
    Artist composer();
    Artist conductor();
    String publisher();
    Artist lyricist();
    Artist orchestra();
    Album album();
    File mp3();
    GenreInfo genre();
    Date added();
    Date lastModified();

    void resetStatus(Engine engine);
    
    boolean ignoreDuplicate();
    void setIgnoreDuplicate(boolean ignoreDuplicate);
    
    void setCheckName(boolean checkName);
    boolean getCheckName();

    Profile getProfile();
    short[] getRawValues();
    
    void setLocked(boolean locked);
    boolean isLocked();
    
    void setRating(int rating);
    int getRating();

    boolean isEnabled();
    void setEnabled(boolean enabled);

    boolean hasData();
    boolean hasPrint();
    String getField(int field);

    int getBitrate();
    
    boolean hasImage();
    void setImage(boolean hasImage);
    
}
