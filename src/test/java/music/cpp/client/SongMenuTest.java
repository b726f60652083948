/*
 * Exercises the song table's right-click menu on a client started once with three songs, after
 * FiltersTest.idleAnalysis has been called on it. Before each test the first genre and the first
 * artist are selected again, so the table shows Dawn, Noon and Smoke in that order. Rows are then
 * picked by index. Results are read from the library's own songs through TestProgram.librarySong,
 * not from the table.
 */
package music.cpp.client;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The song table's context menu: enable/disable, rate, hide genres. */
class SongMenuTest {
    @TempDir static Path dir;
    static MusicClient app;

    @BeforeAll
    static void start() throws Exception {
        app = TestProgram.start(dir, TestProgram.music(dir), 3);
        FiltersTest.idleAnalysis(app);
    }

    @BeforeEach
    void showEverySong() throws Exception {
        TestProgram.onEdt(() -> {
            // Clearing first makes selecting index 0 a real change, so the list's listeners fire
            // even if that row was already selected.
            app.genreList.setSelectedIndex(0);
            app.artistList.clearSelection();
            app.artistList.setSelectedIndex(0);
        });
        // Rows 0, 1 and 2 are then Dawn, Noon and Smoke.
        TestProgram.waitFor(() -> TestProgram.titles().equals(List.of("Dawn", "Noon", "Smoke")), 5000);
    }

    @Test
    void disableAndEnableSeveralSongs() throws Exception {
        // Rows 0 and 1 are Dawn and Noon.
        TestProgram.onEdt(() -> app.table.setRowSelectionInterval(0, 1));
        TestProgram.rightClickRow(1);
        TestProgram.choose("Disable");
        TestProgram.waitFor(() -> !TestProgram.librarySong("Dawn").isEnabled() && !TestProgram.librarySong("Noon").isEnabled(), 5000);
        assertTrue(TestProgram.librarySong("Smoke").isEnabled());

        TestProgram.rightClickRow(0);
        // With disabled songs selected, the menu offers Enable and no Disable item.
        assertNull(TestProgram.popupItem("Disable"));
        TestProgram.choose("Enable");
        TestProgram.waitFor(() -> TestProgram.librarySong("Dawn").isEnabled() && TestProgram.librarySong("Noon").isEnabled(), 5000);
    }

    @Test
    void rateASong() throws Exception {
        TestProgram.onEdt(() -> app.table.setRowSelectionInterval(2, 2));
        TestProgram.rightClickRow(2);
        // The item labelled with three stars gives row 2, Smoke, a rating of 3 and leaves the
        // other songs unrated.
        TestProgram.choose("***");
        TestProgram.waitFor(() -> TestProgram.librarySong("Smoke").getRating() == 3, 5000);
        assertEquals(0, TestProgram.librarySong("Dawn").getRating());
    }

    @Test
    void hideTheSongsGenre() throws Exception {
        TestProgram.onEdt(() -> app.table.setRowSelectionInterval(2, 2));
        TestProgram.rightClickRow(2);
        // The item's label is built from a string resource with the song's genre, Jazz. Once that
        // genre is hidden, only the Rock artist is left.
        TestProgram.choose(MusicClient.STRINGS.expand("IDSTR_HIDE_GENRE", new String[] { "Jazz" }));
        TestProgram.waitFor(() -> FiltersTest.artists(app).equals(List.of("Stone Band")), 5000);
    }
}
