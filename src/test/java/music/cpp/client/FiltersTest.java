/*
 * Runs one shared client, started once over the songs TestProgram.music writes, through the filter
 * features: a saved filter made, shown, edited and deleted from the library tree, a one-off custom
 * filter, and the exclusion rules for adding, analysis and mixes. The tests keep their @Order
 * sequence because each builds on the state the last one leaves. The second expects no saved
 * filters, which holds only after the first deletes its own. MixesTest reuses three of the static
 * helpers.
 */
package music.cpp.client;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JMenuItem;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** Exclusions, the custom filter, showing the library or a filter, and new/edit/delete filter. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FiltersTest {
    @TempDir static Path dir;
    static MusicClient app;

    @BeforeAll
    static void start() throws Exception {
        app = TestProgram.start(dir, TestProgram.music(dir), 3);
        idleAnalysis(app);
    }

    // ---- helpers shared by this area's tests ----

    /** waits until the analysis that adding songs starts is over */
    static void idleAnalysis(MusicClient app) throws Exception {
        // The pause lets the workers that adding songs starts get going; checked at once,
        // areWorkersRunning could still be false before they begin, and the wait would end too
        // early.
        Thread.sleep(500);
        TestProgram.waitFor(() -> !app.areWorkersRunning(), 20000);
        TestProgram.idle();
    }

    /** clears the analysis exclusions (the test songs are under 10 seconds) as a user does */
    static void clearAnalysisExclusions(MusicClient app) throws Exception {
        ExclusionsPanel p = TestProgram.onEdt(() -> new ExclusionsPanel(app));
        // Queued with later rather than run through onEdt, so the test thread is not held while
        // the dialog the click opens waits for an answer.
        TestProgram.later(p.editAnalyze::doClick);
        FiltersDialog d = TestProgram.dialog(FiltersDialog.class);
        TestProgram.onEdt(() -> d.clear.doClick());
        TestProgram.click(MusicClient.iOK);
    }

    /** sets a filter dialog's only condition and presses OK */
    static void condition(FiltersDialog d, int field, int condition, String value) throws Exception {
        TestProgram.onEdt(() -> {
            // An existing condition, as when editing a filter, is reused; only an empty dialog
            // gets a new row before row 0 is set.
            if (d.conditions.isEmpty()) d.addCondition.doClick();
            ConditionPanel cp = d.conditions.get(0);
            cp.setCategoryIndex(field);
            cp.condition.setSelectedIndex(condition);
            cp.text1.setText(value);
        });
        TestProgram.click(MusicClient.iOK);
        TestProgram.idle();
    }

    /** the names of the artist list's artists */
    static List<String> artists(MusicClient app) {
        // Failures on the event thread become an AssertionError, so callers need no throws clause
        // and can use this inside waitFor lambdas.
        try {
            return TestProgram.onEdt(() -> {
                List<String> a = new ArrayList<>();
                for (Object o : app.artists.toArray()) {
                    // Only Artist entries count, so the leading All entry is skipped.
                    if (o instanceof Artist) a.add(o.toString());
                }
                return a;
            });
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    @Order(1)
    void newEditDeleteAndShowFilters() throws Exception {
        // With field 8, condition index 2 and the value jazz, the new filter is expected to leave
        // only Blue Trio, whose one song is Smoke.
        TestProgram.rightClickTree(LibraryFilter.iLibrary);
        TestProgram.choose(MusicClient.iNewFilter);
        FiltersDialog d = TestProgram.dialog(FiltersDialog.class);
        TestProgram.onEdt(() -> d.nameField.setText("Jazz only"));
        condition(d, 8, 2, "jazz");
        TestProgram.waitFor(() -> artists(app).equals(List.of("Blue Trio")), 5000);
        TestProgram.onEdt(() -> app.artistList.setSelectedIndex(0));
        TestProgram.waitFor(() -> app.table.getRowCount() == 1, 5000);
        assertEquals(List.of("Smoke"), TestProgram.titles());

        // Switching between the library node and the filter node changes the artist list, so the
        // tree selection alone decides what is shown.
        TestProgram.selectInTree(LibraryFilter.iLibrary);
        TestProgram.waitFor(() -> artists(app).size() == 2, 5000);
        TestProgram.selectInTree("Jazz only");
        TestProgram.waitFor(() -> artists(app).equals(List.of("Blue Trio")), 5000);

        TestProgram.rightClickTree("Jazz only");
        TestProgram.choose(MusicClient.iEditFilter);
        FiltersDialog e = TestProgram.dialog(FiltersDialog.class);
        TestProgram.onEdt(() -> e.nameField.setText("No jazz"));
        // The same field and value with condition index 3 is expected to leave only Stone Band
        // instead, under the new name.
        condition(e, 8, 3, "jazz");
        TestProgram.waitFor(() -> artists(app).equals(List.of("Stone Band")), 5000);

        TestProgram.rightClickTree("No jazz");
        TestProgram.choose(MusicClient.iDeleteFilter);
        TestProgram.click(MusicClient.iYes);
        TestProgram.waitFor(() -> app.getFilters().isEmpty() && artists(app).size() == 2, 5000);
        assertEquals(-1, TestProgram.treeRow("No jazz"));
    }

    @Test
    @Order(2)
    void customFilterShowsTheSongsItMeets() throws Exception {
        JMenuItem custom = TestProgram.menuItem(MusicClient.iListCustom);
        TestProgram.later(custom::doClick);
        condition(TestProgram.dialog(FiltersDialog.class), 1, 0, "TRIO");
        TestProgram.waitFor(() -> artists(app).equals(List.of("Blue Trio")), 5000);
        // A custom filter is applied without being saved, so the filter list stays empty.
        assertTrue(app.getFilters().isEmpty());
        int library = TestProgram.treeRow(LibraryFilter.iLibrary);
        // Clearing first makes selecting the library row a real change even if it is already
        // selected, so the full artist list comes back.
        TestProgram.onEdt(() -> {
            app.libraryTree.clearSelection();
            app.libraryTree.setSelectionRow(library);
        });
        TestProgram.waitFor(() -> artists(app).size() == 2, 5000);
    }

    @Test
    @Order(3)
    void exclusionsFromAddingAnalysisAndMixes() throws Exception {
        ExclusionsPanel p = TestProgram.onEdt(() -> new ExclusionsPanel(app));

        // adding: the files whose path holds "skip" are left out
        TestProgram.later(p.editAdd::doClick);
        // Field 9, condition 0 and the value skip set the adding exclusion; of the two new files,
        // only the one under skip should be left out.
        condition(TestProgram.dialog(FiltersDialog.class), 9, 0, "skip");
        File more = dir.resolve("more").toFile();
        TestProgram.song(new File(more, "skip/1.wav"), "Skipped", "Grey Owls", "Embers", "Rock");
        TestProgram.song(new File(more, "keep/1.wav"), "Kept", "Grey Owls", "Embers", "Rock");
        new Thread(() -> app._addMusic(new File[] { more }, false)).start();
        TestProgram.waitFor(() -> TestProgram.librarySong("Kept") != null, 10000);
        idleAnalysis(app);
        assertNull(TestProgram.librarySong("Skipped"));

        // analysis: by default songs under 10 seconds are not analysed; cleared, they are
        assertFalse(TestProgram.librarySong("Kept").hasAnalysis());
        TestProgram.later(p.editAnalyze::doClick);
        FiltersDialog a = TestProgram.dialog(FiltersDialog.class);
        TestProgram.onEdt(() -> a.clear.doClick());
        TestProgram.click(MusicClient.iOK);
        // After the analysis exclusions are cleared, processing now is expected to analyse both
        // Kept and Dawn within ten seconds.
        TestProgram.onEdt(() -> app.processNow.doClick());
        TestProgram.waitFor(() -> TestProgram.librarySong("Kept").hasAnalysis() && TestProgram.librarySong("Dawn").hasAnalysis(), 10000);

        // mixes: disabled songs are not mixed, by default
        TestProgram.librarySong("Noon").setEnabled(false);
        // With Noon disabled, a mix from Dawn should still take in Smoke and Kept but leave Noon
        // out.
        TestProgram.onEdt(() -> app.artistList.setSelectedIndex(0));
        TestProgram.selectSong("Dawn");
        TestProgram.onEdt(() -> app.playlist.doClick());
        List<String> mix = TestProgram.titles();
        assertTrue(mix.containsAll(List.of("Dawn", "Smoke", "Kept")), mix.toString());
        assertFalse(mix.contains("Noon"));
    }
}
