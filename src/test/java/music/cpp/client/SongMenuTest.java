package music.cpp.client;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The song table's context menu: jobs 53 (enable/disable), 58 (rate), 62 (hide genres). */
class SongMenuTest {
    @TempDir static Path dir;
    static MusicClient app;

    @BeforeAll
    static void start() throws Exception {
        app = TestProgram.start(dir, "-add=" + TestProgram.music(dir), "-nopopups");
        TestProgram.waitFor(() -> app.table.getRowCount() == 3, 20000);
        FiltersTest.idleAnalysis(app);
    }

    @BeforeEach
    void showEverySong() throws Exception {
        TestProgram.onEdt(() -> {
            app.genreList.setSelectedIndex(0);
            app.artistList.clearSelection();
            app.artistList.setSelectedIndex(0);
        });
        TestProgram.waitFor(() -> FiltersTest.titles(app).equals(List.of("Dawn", "Noon", "Smoke")), 5000);
    }

    static Song song(String title) {
        return FiltersTest.song(app, title);
    }

    @Test
    void disableAndEnableSeveralSongs() throws Exception {
        TestProgram.onEdt(() -> app.table.setRowSelectionInterval(0, 1));
        FiltersTest.rightClickRow(app, 1);
        FiltersTest.choose("Disable");
        TestProgram.waitFor(() -> !song("Dawn").isEnabled() && !song("Noon").isEnabled(), 5000);
        assertTrue(song("Smoke").isEnabled());

        FiltersTest.rightClickRow(app, 0);
        assertNull(FiltersTest.item("Disable"));
        FiltersTest.choose("Enable");
        TestProgram.waitFor(() -> song("Dawn").isEnabled() && song("Noon").isEnabled(), 5000);
    }

    @Test
    void rateASong() throws Exception {
        TestProgram.onEdt(() -> app.table.setRowSelectionInterval(2, 2));
        FiltersTest.rightClickRow(app, 2);
        FiltersTest.choose("***");
        TestProgram.waitFor(() -> song("Smoke").getRating() == 3, 5000);
        assertEquals(0, song("Dawn").getRating());
    }

    @Test
    void hideTheSongsGenre() throws Exception {
        TestProgram.onEdt(() -> app.table.setRowSelectionInterval(2, 2));
        FiltersTest.rightClickRow(app, 2);
        FiltersTest.choose(MusicClient.STRINGS.expand("IDSTR_HIDE_GENRE", new String[] { "Jazz" }));
        TestProgram.waitFor(() -> FiltersTest.artists(app).equals(List.of("Stone Band")), 5000);
    }
}
