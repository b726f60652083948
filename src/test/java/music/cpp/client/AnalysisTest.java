/*
 * Drives the running client through analysis in the order the tests are numbered, since each test
 * relies on what the one before left behind: the analysed songs, the dead mark on a file that
 * cannot be decoded and the ignored duplicate. The client and its music folder are built once in
 * start, and each step acts through the user interface and then polls until the library shows the
 * outcome.
 */
package music.cpp.client;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** Analysis, duplicates, unanalysable songs and resetting the analysis status. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AnalysisTest {
    @TempDir static Path dir;
    static MusicClient app;

    @BeforeAll
    static void start() throws Exception {
        File music = TestProgram.music(dir);
        TestProgram.song(new File(music, "c/1.wav"), "Dawn", "Stone Band", "Live", "Rock");
        // Bytes that are not audio give a song analysis cannot read, which test 1 expects to be
        // marked dead and test 3 lists as unanalysable.
        Files.write(new File(music, "c/bad.mp3").toPath(), "not audio".getBytes());
        app = TestProgram.start(dir, music, 5);
        FiltersTest.idleAnalysis(app);
        FiltersTest.clearAnalysisExclusions(app);
        TestProgram.onEdt(() -> app.artistList.setSelectedIndex(0));
        TestProgram.waitFor(() -> TestProgram.titles().contains("Smoke"), 5000);
    }

    @Test
    @Order(1)
    void analyseSelectedThenAll() throws Exception {
        assertFalse(TestProgram.librarySong("Smoke").hasAnalysis());
        TestProgram.selectSong("Smoke");
        TestProgram.onEdt(() -> app.processSelected.doClick());
        TestProgram.waitFor(() -> TestProgram.librarySong("Smoke").hasAnalysis(), 10000);
        FiltersTest.idleAnalysis(app);
        assertFalse(TestProgram.librarySong("Noon").hasAnalysis());

        TestProgram.onEdt(() -> app.processNow.doClick());
        TestProgram.waitFor(() -> TestProgram.librarySong("Noon").hasAnalysis(), 10000);
        FiltersTest.idleAnalysis(app);
        // When the whole run has ended, the button shows its start label again, compared without
        // the mnemonic marker.
        assertEquals(MusicClient.iStartAnalysis.replace("&", ""), app.processNow.getText());
        assertTrue(TestProgram.librarySong("bad").isDead());
    }

    @Test
    @Order(2)
    void listDuplicatesAndIgnoreOne() throws Exception {
        TestProgram.later(() -> app.listDuplicates.doClick());
        TestProgram.waitFor(() -> MusicClient.iDuplicateSongs.equals(app.tableTitle.getText()), 5000);
        // The Dawn added in start matches a Dawn already in the music folder, so both rows are
        // listed.
        assertEquals(List.of("Dawn", "Dawn"), TestProgram.titles());

        TestProgram.rightClickRow(0);
        TestProgram.choose(MusicClient.iIgnoreSingleDuplicate);
        TestProgram.waitFor(() -> app.table.getRowCount() == 1, 5000);

        TestProgram.later(() -> app.listDuplicates.doClick());
        // Listing again finds nothing, since the ignored copy no longer counts against the other.
        TestProgram.waitFor(() -> app.table.getRowCount() == 0, 5000);
    }

    @Test
    @Order(3)
    void listUnanalysableAndResetItsStatus() throws Exception {
        TestProgram.later(TestProgram.menuItem(MusicClient.iListUnanalyzable)::doClick);
        TestProgram.waitFor(() -> app.table.getRowCount() == 1, 5000);
        assertEquals(List.of("bad"), TestProgram.titles());

        TestProgram.rightClickRow(0);
        TestProgram.choose(MusicClient.iResetStatus);
        // Resetting removes the dead mark but does not analyse the song.
        TestProgram.waitFor(() -> !TestProgram.librarySong("bad").isDead(), 5000);
        assertFalse(TestProgram.librarySong("bad").hasAnalysis());
    }
}
