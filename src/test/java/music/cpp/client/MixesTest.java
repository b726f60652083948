/*
 * Exercises the mix features on six songs: three from TestProgram.music plus Ash, Mist and Haze
 * added here. Mixes are made from analysed songs, so setup clears the analysis exclusions,
 * processes at once and waits until analysis is over before any test runs. The tests carry no
 * order and share one client, so most first set up their own view through mixFrom. It shows all
 * artists, selects the seed song and presses the playlist button, then waits until the table shows
 * a song-based source.
 */
package music.cpp.client;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import javax.swing.JList;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Morph playlist, new mix, shuffle, back/forward, the artist and album popups, remix, and
 * selecting the song's artist/album.
 */
class MixesTest {
    @TempDir static Path dir;
    static MusicClient app;

    @BeforeAll
    static void start() throws Exception {
        File music = TestProgram.music(dir);
        TestProgram.song(new File(music, "c/1.wav"), "Ash", "Grey Owls", "Embers", "Rock");
        TestProgram.song(new File(music, "d/1.wav"), "Mist", "Cool Cats", "Blue Hour", "Jazz");
        // Haze brings a third genre, Blues, and a second song for Blue Trio.
        TestProgram.song(new File(music, "b/2.wav"), "Haze", "Blue Trio", "Late Set", "Blues");
        app = TestProgram.start(dir, music, 6);
        FiltersTest.idleAnalysis(app);
        // mixes are made from analysed songs
        FiltersTest.clearAnalysisExclusions(app);
        TestProgram.onEdt(() -> app.processNow.doClick());
        // Waiting on Haze alone settles the check; idleAnalysis then waits for every worker.
        TestProgram.waitFor(() -> TestProgram.librarySong("Haze").hasAnalysis(), 10000);
        FiltersTest.idleAnalysis(app);
    }

    /** a new mix from the song of this title */
    static void mixFrom(String title) throws Exception {
        TestProgram.onEdt(() -> {
            // Clearing first makes selecting index 0 a real change even when it is already
            // selected, so the table is refilled with every song before the seed is looked up.
            app.artistList.clearSelection();
            app.artistList.setSelectedIndex(0);
        });
        TestProgram.waitFor(() -> TestProgram.titles().contains(title), 5000);
        TestProgram.selectSong(title);
        TestProgram.onEdt(() -> app.playlist.doClick());
        TestProgram.waitFor(() -> app.tableSource instanceof BySongs, 5000);
    }

    static void selectArtist(String name) throws Exception {
        // The list's first entry is the All entry, which artists() skips, so an artist's list
        // index is one more than its place in that list.
        int index = FiltersTest.artists(app).indexOf(name) + 1;
        TestProgram.onEdt(() -> {
            app.artistList.setSelectedIndex(index);
            app.table.clearSelection();
        });
    }

    static void rightClickList(JList list, int index) throws Exception {
        Point p = TestProgram.onEdt(() -> list.indexToLocation(index));
        // The two-pixel offset puts the click inside the cell, not on its corner.
        TestProgram.rightClick(list, p.x + 2, p.y + 2);
    }

    @Test
    void newMixFromSongsArtistsAndWithinAFilter() throws Exception {
        mixFrom("Dawn");
        // The seed comes first and Noon next, and the mix holds all six songs.
        assertEquals(List.of("Dawn", "Noon"), TestProgram.titles().subList(0, 2));
        assertEquals(6, TestProgram.titles().size());

        selectArtist("Blue Trio");
        TestProgram.onEdt(() -> app.playlist.doClick());
        TestProgram.waitFor(() -> MusicClient.iArtistMix.equals(app.tableTitle.getText()), 5000);
        // An artist mix titles the table iArtistMix and opens with the artist's two songs in
        // either order.
        assertEquals(new HashSet<>(List.of("Smoke", "Haze")), new HashSet<>(TestProgram.titles().subList(0, 2)));

        // The filter is added directly with field 8, condition 2 and the value Jazz; chosen from
        // the playlist button's popup, it is expected to limit a mix from Stone Band to the four
        // songs listed.
        TestProgram.onEdt(() -> app.addFilter("Jazz only", 1, new int[] { 8 }, new int[] { 2 },
            new String[] { "Jazz" }, new String[] { "" }, true));
        TestProgram.selectInTree(LibraryFilter.iLibrary);
        selectArtist("Stone Band");
        TestProgram.rightClick(app.playlist, 2, 2);
        TestProgram.choose("Jazz only");
        TestProgram.waitFor(() -> TestProgram.titles().contains("Smoke"), 5000);
        assertEquals(new HashSet<>(List.of("Dawn", "Noon", "Smoke", "Mist")), new HashSet<>(TestProgram.titles()));
    }

    @Test
    void shuffleKeepsTheSongsAndSmoothKeepsLikeSongsTogether() throws Exception {
        mixFrom("Ash");
        HashSet<String> songs = new HashSet<>(TestProgram.titles());
        TestProgram.onEdt(() -> app.shuffle.doClick());
        assertEquals(songs, new HashSet<>(TestProgram.titles()));

        TestProgram.rightClick(app.shuffle, 2, 2);
        TestProgram.choose(MusicClient.iSmoothShuffle);
        TestProgram.idle();
        List<String> t = TestProgram.titles();
        assertEquals(songs, new HashSet<>(t));
        // Smooth shuffle is expected to keep Dawn and Noon next to each other.
        assertEquals(1, Math.abs(t.indexOf("Dawn") - t.indexOf("Noon")), t.toString());
    }

    @Test
    void backAndForwardThroughTheViews() throws Exception {
        mixFrom("Dawn");
        List<String> first = TestProgram.titles();
        selectArtist("Cool Cats");
        TestProgram.onEdt(() -> app.playlist.doClick());
        TestProgram.waitFor(() -> TestProgram.titles().get(0).equals("Mist"), 5000);
        List<String> second = TestProgram.titles();

        // between the two mixes the view showed the artist's songs
        TestProgram.onEdt(() -> app.back.doClick());
        TestProgram.waitFor(() -> TestProgram.titles().equals(List.of("Mist")), 5000);
        TestProgram.onEdt(() -> app.back.doClick());
        TestProgram.waitFor(() -> TestProgram.titles().equals(first), 5000);
        // Two forward steps pass the artist view and return to the second mix.
        TestProgram.onEdt(() -> app.forward.doClick());
        TestProgram.onEdt(() -> app.forward.doClick());
        TestProgram.waitFor(() -> TestProgram.titles().equals(second), 5000);
    }

    @Test
    void remixMoreOrLessLikeAndReplace() throws Exception {
        mixFrom("Dawn");
        // Each popup choice is expected to drop the song clicked; after less like Ash and
        // replacing Mist and Smoke, only Dawn and Noon remain.
        TestProgram.rightClickRow(TestProgram.titles().indexOf("Ash"));
        TestProgram.choose(MusicClient.iLessLikeThis);
        TestProgram.waitFor(() -> !TestProgram.titles().contains("Ash"), 5000);

        TestProgram.rightClickRow(TestProgram.titles().indexOf("Mist"));
        TestProgram.choose(MusicClient.iReplaceThisSong);
        TestProgram.waitFor(() -> !TestProgram.titles().contains("Mist"), 5000);

        TestProgram.rightClickRow(TestProgram.titles().indexOf("Smoke"));
        TestProgram.choose(MusicClient.iReplaceThisArtist);
        TestProgram.waitFor(() -> !TestProgram.titles().contains("Smoke"), 5000);
        assertEquals(List.of("Dawn", "Noon"), TestProgram.titles());

        TestProgram.rightClickRow(1);
        TestProgram.choose(MusicClient.iMoreLikeThis);
        // More like this keeps the list as it is and marks Noon as a positive in the mix's source.
        TestProgram.waitFor(() -> ((BySongs) app.tableSource).containsPositive(TestProgram.librarySong("Noon")), 5000);
        assertEquals(List.of("Dawn", "Noon"), TestProgram.titles());
    }

    @Test
    void selectTheSongsArtistAndAlbum() throws Exception {
        mixFrom("Smoke");
        TestProgram.rightClickRow(0);
        // The menu texts come from the strings with the song's artist or album filled in.
        TestProgram.choose(MusicClient.STRINGS.expand("IDSTR_SELECT_ARTIST", new String[] { "Blue Trio" }));
        TestProgram.waitFor(() -> "Blue Trio".equals(String.valueOf(app.artistList.getSelectedValue())), 5000);

        TestProgram.rightClickRow(0);
        TestProgram.choose(MusicClient.STRINGS.expand("IDSTR_SELECT_ALBUM", new String[] { "Late Set" }));
        TestProgram.waitFor(() -> "Late Set".equals(String.valueOf(app.albumList.getSelectedValue())), 5000);
    }

    @Test
    void artistAndAlbumPopupsAndMorph() throws Exception {
        selectArtist("Stone Band");
        rightClickList(app.artistList, FiltersTest.artists(app).indexOf("Stone Band") + 1);
        TestProgram.waitFor(() -> TestProgram.popupItem(MusicClient.iSimilarArtists) != null, 5000);
        assertFalse(TestProgram.popupItem(MusicClient.iSimilarArtists).isEnabled());
        TestProgram.choose(MusicClient.iViewSelectedArtists);
        Search s = TestProgram.dialog(Search.class);
        // the mouse passing over the selected mode's button keeps the results
        TestProgram.onEdt(() -> s.bArtists.dispatchEvent(new MouseEvent(s.bArtists, MouseEvent.MOUSE_ENTERED,
            System.currentTimeMillis(), 0, 2, 2, 0, false)));
        // Only the one artist selected in the main window is expected in the results.
        assertEquals(1, s.matches.size());
        assertEquals("Stone Band", s.matches.get(0).toString());
        TestProgram.onEdt(() -> s.dispose());

        rightClickList(app.albumList, 1);
        TestProgram.waitFor(() -> TestProgram.popupItem(MusicClient.iSimilarAlbums) != null, 5000);
        assertFalse(TestProgram.popupItem(MusicClient.iSimilarAlbums).isEnabled());

        // Morph playlist is expected to stay disabled in this state.
        assertFalse(app.morphPlaylist.isEnabled());
    }
}
