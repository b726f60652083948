/*
 * Orders songs for the song table by the column at the chosen index of the header's column model,
 * matched by its localized heading. compare picks one by-method per column, chains to tie-breakers
 * for artist and album, and negates the result when reversed is set. Each helper returns a
 * negative, zero or positive int for ascending order.
 */
package music.cpp.client;

public class SongTableSorter implements Sorter {

    int column;
    boolean reversed;
    SongTableHeader header;
    
    public SongTableSorter(SongTableHeader header, int column, boolean reversed, boolean tracks) {
        this.header = header;
        this.column = column;
        this.reversed = reversed;
    }
    
    public int compare(Object o1, Object o2) {
        
        int result = 1;
        // The identifier is looked up on every comparison, so it follows the header's current
        // column model.
        Object id = header.getColumnModel().getColumn(column).getIdentifier();
   
        if (id.equals(MusicClient.iFieldTitle)) {
            result = byName((Song)o1, (Song)o2);
            
        } else if (id.equals(MusicClient.iFieldLength)) {
        
            result = byLength((Song)o1, (Song)o2);
        
        } else if (id.equals(MusicClient.iFieldArtist)) {
        
            // Ties on artist fall back to album and then to track. For example, two songs by one
            // artist on one album with tracks 2 and 5 give -3.
            result = byArtist((Song)o1, (Song)o2);
        
            if (result == 0) {
                
                result = byAlbum((Song)o1, (Song)o2);
                
                if (result == 0) {
                    result = byTrack((Song)o1, (Song)o2);
                }
            }
        
        } else if (id.equals(MusicClient.iFieldTrack)) {
        
            result = byTrack((Song)o1, (Song)o2);
        
        } else if (id.equals(MusicClient.iFieldAlbum)) {
        
            // Ties on album fall back to the track number.
            result = byAlbum((Song)o1, (Song)o2);
            
            if (result == 0) {
                
                result = byTrack((Song)o1, (Song)o2);
            }
        
        } else if (id.equals(MusicClient.iFieldYear)) {
        
            result = byYear((Song)o1, (Song)o2);
        
        } else if (id.equals(MusicClient.iFieldSize)) {
        
            result = bySize((Song)o1, (Song)o2);
        
        } else if (id.equals(MusicClient.iFieldStatus)) {
        
            result = byStatus((Song)o1, (Song)o2);
        
        } else if (id.equals(MusicClient.iFieldGenre)) {
        
            result = byGenre((Song)o1, (Song)o2);
        
        } else if (id.equals(MusicClient.iFieldFile)) {
        
            result = byFile((Song)o1, (Song)o2);
        
        } else if (id.equals(MusicClient.iFieldDateAdded)) {
        
            result = byDateAdded((Song)o1, (Song)o2);
        
        } else if (id.equals(MusicClient.iFieldArtistType)) {
        
            result = byField((Song)o1, (Song)o2, MusicClient.ARTIST_TYPE);

        } else if (id.equals(MusicClient.iFieldComposer)) {
        
            result = byField((Song)o1, (Song)o2, MusicClient.COMPOSER);

        } else if (id.equals(MusicClient.iFieldConductor)) {
        
            result = byField((Song)o1, (Song)o2, MusicClient.CONDUCTOR);

        } else if (id.equals(MusicClient.iFieldOrchestra)) {
        
            result = byField((Song)o1, (Song)o2, MusicClient.ORCHESTRA);

        } else if (id.equals(MusicClient.iFieldLyricist)) {
        
            result = byField((Song)o1, (Song)o2, MusicClient.LYRICIST);
        
        } else if (id.equals(MusicClient.iFieldBitrate)) {
        
            result = byBitrate((Song)o1, (Song)o2);

        } else if (id.equals(MusicClient.iFieldRating)) {
        
            result = byRating((Song)o1, (Song)o2);

        } else if (id.equals(MusicClient.iFieldLastModified)) {
        
            result = byDateModified((Song)o1, (Song)o2);

        } else {

            // unknown columns are not affected by the sort direction
            return result;
        }
        
        // Example: byYear for 1999 against 2003 gives -4; when reversed this returns 4, so the
        // later year comes first.
        return reversed ? -result : result;
    }
    
    int byName(Song s1, Song s2) {
    
        return StringUtil.compareToIgnorePunctuation(s1.name(), s2.name());
    }
    
    int byArtist(Song s1, Song s2) {
        
        return StringUtil.compareToIgnorePunctuation(s1.artist().name(), s2.artist().name());
    }
    
    int byAlbum(Song s1, Song s2) {
        
        return StringUtil.compareToIgnorePunctuation(s1.album().name(), s2.album().name());
    }
    
    int byLength(Song s1, Song s2) {
        
        // Lengths are compared rather than subtracted, so the result is exactly -1, 0 or 1.
        double r1 = s1.seconds();
        double r2 = s2.seconds();
        
        if (r2 > r1) {
        
            return -1;
        
        } else if (r2 < r1) {
        
            return 1;
        
        } else {
        
            return 0;
        }
    }
    
    int byTrack(Song s1, Song s2) {
    
        // Plain difference: track 3 against track 10 gives -7.
        return s1.track() - s2.track();
    }

    int byYear(Song s1, Song s2) {
        
        return s1.year() - s2.year();
    }
    
    int bySize(Song s1, Song s2) {
        
        // Sizes are read from the file on disk at each comparison.
        return (int)(s1.mp3().length() - s2.mp3().length());
    }
    
    // status order: processed, analysed, pending, insufficient resources, dead
    static int getStatus(Song song) {
        
        // Analysis is checked first, so a song that has analysis ranks 0 or 1 even if isDead or
        // getInsufficientResources is also true.
        if (song.hasAnalysis()) {
        
            if (song.isProcessed()) {
                return 0;
            } else {
                return 1;
            }
            
        } else if (song.isDead()) {
        
            return 4;
        } else if (song.getInsufficientResources()) {
        
            return 3;
        
        } else {
            return 2;
        }
    }
    
    int byStatus(Song s1, Song s2) {
        
        // Example: a processed song against a dead one gives 0 minus 4, which is -4, so the
        // processed song sorts first when ascending.
        return getStatus(s1) - getStatus(s2);
    }
    
    int byGenre(Song s1, Song s2) {
        
        return StringUtil.compareToIgnorePunctuation(s1.genre().name(), s2.genre().name());
    }
    
    int byDateAdded(Song s1, Song s2) {
    
        // Times are cut to whole seconds before subtracting, so songs added within the same second
        // compare equal.
        return (int)(s1.added().getTime() / 1000 - s2.added().getTime() / 1000);
    }
    
    int byDateModified(Song s1, Song s2) {
    
        // Uses the same whole-second comparison as byDateAdded.
        return (int)(s1.lastModified().getTime() / 1000 - s2.lastModified().getTime() / 1000);
    }

    int byFile(Song s1, Song s2) {
    
        return StringUtil.compareToIgnorePunctuation(s1.mp3().toString(), s2.mp3().toString());
    }

    int byField(Song s1, Song s2, int field) {
    
        // field selects which tag getField returns, for example MusicClient.COMPOSER.
        return StringUtil.compareToIgnorePunctuation(s1.getField(field), s2.getField(field));
    }
    
    int byBitrate(Song s1, Song s2) {
        // A higher bitrate, like a higher rating below, sorts later when ascending.
        return s1.getBitrate() - s2.getBitrate();
    }

    int byRating(Song s1, Song s2) {
        return s1.getRating() - s2.getRating();
    }
}
