/*
 * Holds a mix playlist built from seed songs, plus optional positive, negative and excluded song
 * lists that are created on first add. removeSong keeps all four in step with the playlist. copy
 * returns a duplicate whose lists can change independently of the original.
 */
package music.cpp.client;

import java.util.Iterator;
import java.util.Vector;

public class BySongs extends Playlist {
	static final String iMusicMagicMix = MusicClient.STRINGS.get("IDSTR_PLAYLIST_MIX");
	
	Song[] songsLike;
	Vector positive;
	Vector negative;
	Vector exclude;
	boolean useFilters;
	int genrePreference;
	
	BySongs(Song[] songsLike, Vector v, boolean useFilters, int genrePreference) {
		super(v);
		this.songsLike = songsLike; this.useFilters = useFilters; this.genrePreference = genrePreference;
		title = iMusicMagicMix;
	}
	
	public void removeSong(Song s) {
		super.removeSong(s);
		// Rebuilds the seed array one shorter, without the first equal song; example: seeds [A, B,
		// C] minus B give [A, C].
		if (songsLike != null)
			for (int i=0; i<songsLike.length; i++)
				if (s.equals(songsLike[i])) {
					Song[] tmp = new Song[songsLike.length - 1];
					for (int j=0; j<i; j++)
						tmp[j] = songsLike[j];
					for (int j=i+1; j<songsLike.length; j++)
						tmp[j-1] = songsLike[j];
					songsLike = tmp;
					break;
				}
		if (positive != null)
			for (Iterator it = positive.iterator(); it.hasNext();) {
				if (s.equals(it.next())) {
					it.remove();
					break;
				}
			}
		if (negative != null)
			for (Iterator it = negative.iterator(); it.hasNext();) {
				if (s.equals(it.next())) {
					it.remove();
					break;
				}
			}
		if (exclude != null)
			for (Iterator it = exclude.iterator(); it.hasNext();) {
				if (s.equals(it.next())) {
					it.remove();
					break;
				}
			}
	}
	
	public boolean containsSeed(Song song) {
		// Matches by identity (==), while removeSong matches with equals.
		for (int i=0; i<songsLike.length; i++)
			if (songsLike[i] == song)
				return true;
		return false;
	}
	
	public boolean containsPositive(Song song) {
		if (positive != null)
			return positive.contains(song);
		else
			return false;
	}
	
	public void addSeed(Song song) {
		// Grows by copying into a new array rather than changing the old one, so a copy that
		// shares the old array is unaffected.
		Song[] tmp = new Song[songsLike.length + 1];
		for (int i=0; i<songsLike.length; i++)
			tmp[i] = songsLike[i];
		tmp[songsLike.length] = song;
		songsLike = tmp;
	}
	
	public void addPositive(Song song) { 
		if (positive == null)
			positive = new Vector();
		positive.add(song); 
	}
	
	public void addNegative(Song song) {
		if (negative == null)
			negative = new Vector();
		negative.add(song); 
	}
	
	public void addExclusion(Song song) {
		if (exclude == null)
			exclude = new Vector();
		exclude.add(song);
	}
	
	public BySongs copy() {
		// The seed array is shared, but every seed change replaces the array instead of editing
		// it. The three optional vectors are copied into new ones, so adding to one object never
		// shows in the other.
		BySongs bs = new BySongs(songsLike, songs, useFilters, genrePreference);
		bs.title = title;
		if (positive != null) {
			bs.positive = new Vector();
			bs.positive.addAll(positive);
		}
		if (negative != null) {
			bs.negative = new Vector();
			bs.negative.addAll(negative);
		}
		if (exclude != null) {
			bs.exclude = new Vector();
			bs.exclude.addAll(exclude);
		}
		return bs;
	}
	
	public Song[] getSeed() { return songsLike; }
}
