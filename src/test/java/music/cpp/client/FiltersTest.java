package music.cpp.client;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.tree.DefaultMutableTreeNode;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 12 (exclusions), 27 (custom filter), 42 (show the library or a filter), 43 (new/edit/delete filter). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FiltersTest {
    @TempDir static Path dir;
    static MusicClient app;

    @BeforeAll
    static void start() throws Exception {
        app = TestProgram.start(dir, "-add=" + TestProgram.music(dir), "-nopopups");
        TestProgram.waitFor(() -> app.table.getRowCount() == 3, 20000);
        idleAnalysis(app);
    }

    // ---- helpers shared by this area's tests ----

    /** waits until the analysis that adding songs starts is over */
    static void idleAnalysis(MusicClient app) throws Exception {
        Thread.sleep(500);
        TestProgram.waitFor(() -> !app.areWorkersRunning(), 20000);
        TestProgram.idle();
    }

    /** clears the analysis exclusions (the test songs are under 10 seconds) as a user does */
    static void clearAnalysisExclusions(MusicClient app) throws Exception {
        ExclusionsPanel p = TestProgram.onEdt(() -> new ExclusionsPanel(app));
        TestProgram.later(p.editAnalyze::doClick);
        FiltersDialog d = dialog(FiltersDialog.class);
        TestProgram.onEdt(() -> d.clear.doClick());
        TestProgram.click(MusicClient.iOK);
    }

    /** a right click on c at (x, y): the popup trigger, on press */
    static void rightClick(Component c, int x, int y) throws Exception {
        TestProgram.onEdt(() -> {
            MouseEvent e = new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                InputEvent.BUTTON3_DOWN_MASK, x, y, 1, true, MouseEvent.BUTTON3);
            for (MouseListener l : c.getMouseListeners()) l.mousePressed(e);
        });
    }

    /** a right click on a row of the song table */
    static void rightClickRow(MusicClient app, int row) throws Exception {
        Rectangle r = TestProgram.onEdt(() -> app.table.getCellRect(row, 0, true));
        rightClick(app.table, r.x + 2, r.y + 2);
    }

    /** the showing popup's item of this text (looked for in submenus too), or null */
    static JMenuItem item(String text) {
        for (Window w : Window.getWindows()) {
            JMenuItem m = inPopups(w, text);
            if (m != null) return m;
        }
        return null;
    }

    private static JMenuItem inPopups(Component c, String text) {
        if (c instanceof JPopupMenu && c.isShowing()) return inMenu(((JPopupMenu) c).getSubElements(), text);
        if (c instanceof Container) {
            for (Component k : ((Container) c).getComponents()) {
                JMenuItem m = inPopups(k, text);
                if (m != null) return m;
            }
        }
        return null;
    }

    private static JMenuItem inMenu(MenuElement[] elements, String text) {
        for (MenuElement e : elements) {
            if (e instanceof JMenuItem && text.equals(((JMenuItem) e).getText())) return (JMenuItem) e;
            JMenuItem m = inMenu(e.getSubElements(), text);
            if (m != null) return m;
        }
        return null;
    }

    /** chooses the showing popup's item of this text, later (it may open a modal dialog) */
    static void choose(String text) throws Exception {
        AtomicReference<JMenuItem> m = new AtomicReference<>();
        TestProgram.waitFor(() -> { m.set(item(text)); return m.get() != null; }, 5000);
        TestProgram.later(() -> {
            m.get().doClick();
            MenuSelectionManager.defaultManager().clearSelectedPath();
        });
    }

    /** the item of the menu bar with this text (the mnemonic's & left out) */
    static JMenuItem menuItem(MusicClient app, String text) throws Exception {
        String t = text.replace("&", "");
        return TestProgram.onEdt(() -> {
            for (int i = 0; i < app.getJMenuBar().getMenuCount(); i++) {
                JMenu menu = app.getJMenuBar().getMenu(i);
                for (Component c : menu == null ? new Component[0] : menu.getMenuComponents()) {
                    if (c instanceof JMenuItem && t.equals(((JMenuItem) c).getText())) return (JMenuItem) c;
                }
            }
            return null;
        });
    }

    /** the showing dialog of this type */
    static <T extends Window> T dialog(Class<T> type) throws Exception {
        AtomicReference<T> d = new AtomicReference<>();
        TestProgram.waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    d.set(type.cast(w));
                    return true;
                }
            }
            return false;
        }, 10000);
        return d.get();
    }

    /** sets a filter dialog's only condition and presses OK */
    static void condition(FiltersDialog d, int field, int condition, String value) throws Exception {
        TestProgram.onEdt(() -> {
            if (d.conditions.isEmpty()) d.addCondition.doClick();
            ConditionPanel cp = d.conditions.get(0);
            cp.setCategoryIndex(field);
            cp.condition.setSelectedIndex(condition);
            cp.text1.setText(value);
        });
        TestProgram.click(MusicClient.iOK);
        TestProgram.idle();
    }

    /** the titles of the table's rows, in order */
    static List<String> titles(MusicClient app) {
        try {
            return TestProgram.onEdt(() -> {
                List<String> t = new ArrayList<>();
                for (int i = 0; i < app.table.getRowCount(); i++) {
                    t.add(((Song) app.model.getValueAt(i, MusicClient.TitleOffset)).name());
                }
                return t;
            });
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** the row of the filters and playlists tree whose entry has this name */
    static int treeRow(MusicClient app, String name) throws Exception {
        return TestProgram.onEdt(() -> {
            for (int i = 0; i < app.libraryTree.getRowCount(); i++) {
                Object o = ((DefaultMutableTreeNode) app.libraryTree.getPathForRow(i).getLastPathComponent()).getUserObject();
                if (o instanceof Library && name.equals(((Library) o).getName())) return i;
            }
            return -1;
        });
    }

    static void rightClickTree(MusicClient app, String name) throws Exception {
        int row = treeRow(app, name);
        Rectangle r = TestProgram.onEdt(() -> app.libraryTree.getRowBounds(row));
        rightClick(app.libraryTree, r.x + 2, r.y + 2);
    }

    /** selects the table's row of this title */
    static void select(MusicClient app, String title) throws Exception {
        int row = titles(app).indexOf(title);
        TestProgram.onEdt(() -> app.table.setRowSelectionInterval(row, row));
    }

    /** the names of the artist list's artists */
    static List<String> artists(MusicClient app) {
        try {
            return TestProgram.onEdt(() -> {
                List<String> a = new ArrayList<>();
                for (Object o : app.artists.toArray()) {
                    if (o instanceof Artist) a.add(o.toString());
                }
                return a;
            });
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static Song song(MusicClient app, String title) {
        for (Object o : app.userEngine.getSongs()) {
            if (((Song) o).name().equals(title)) return (Song) o;
        }
        return null;
    }

    // ---- the jobs ----

    @Test
    @Order(1)
    void newEditDeleteAndShowFilters() throws Exception {
        rightClickTree(app, LibraryFilter.iLibrary);
        choose(MusicClient.iNewFilter);
        FiltersDialog d = dialog(FiltersDialog.class);
        TestProgram.onEdt(() -> d.nameField.setText("Jazz only"));
        condition(d, 8, 2, "jazz");
        TestProgram.waitFor(() -> artists(app).equals(List.of("Blue Trio")), 5000);
        TestProgram.onEdt(() -> app.artistList.setSelectedIndex(0));
        TestProgram.waitFor(() -> app.table.getRowCount() == 1, 5000);
        assertEquals(List.of("Smoke"), titles(app));

        int library = treeRow(app, LibraryFilter.iLibrary);
        TestProgram.onEdt(() -> app.libraryTree.setSelectionRow(library));
        TestProgram.waitFor(() -> artists(app).size() == 2, 5000);
        int jazz = treeRow(app, "Jazz only");
        TestProgram.onEdt(() -> app.libraryTree.setSelectionRow(jazz));
        TestProgram.waitFor(() -> artists(app).equals(List.of("Blue Trio")), 5000);

        rightClickTree(app, "Jazz only");
        choose(MusicClient.iEditFilter);
        FiltersDialog e = dialog(FiltersDialog.class);
        TestProgram.onEdt(() -> e.nameField.setText("No jazz"));
        condition(e, 8, 3, "jazz");
        TestProgram.waitFor(() -> artists(app).equals(List.of("Stone Band")), 5000);

        rightClickTree(app, "No jazz");
        choose(MusicClient.iDeleteFilter);
        TestProgram.click(MusicClient.iYes);
        TestProgram.waitFor(() -> app.getFilters().isEmpty() && artists(app).size() == 2, 5000);
        assertEquals(-1, treeRow(app, "No jazz"));
    }

    @Test
    @Order(2)
    void customFilterShowsTheSongsItMeets() throws Exception {
        JMenuItem custom = menuItem(app, MusicClient.iListCustom);
        TestProgram.later(custom::doClick);
        condition(dialog(FiltersDialog.class), 1, 0, "TRIO");
        TestProgram.waitFor(() -> artists(app).equals(List.of("Blue Trio")), 5000);
        assertTrue(app.getFilters().isEmpty());
        int library = treeRow(app, LibraryFilter.iLibrary);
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
        condition(dialog(FiltersDialog.class), 9, 0, "skip");
        File more = dir.resolve("more").toFile();
        TestProgram.song(new File(more, "skip/1.wav"), "Skipped", "Grey Owls", "Embers", "Rock");
        TestProgram.song(new File(more, "keep/1.wav"), "Kept", "Grey Owls", "Embers", "Rock");
        new Thread(() -> app._addMusic(new File[] { more }, false)).start();
        TestProgram.waitFor(() -> song(app, "Kept") != null, 10000);
        idleAnalysis(app);
        assertNull(song(app, "Skipped"));

        // analysis: by default songs under 10 seconds are not analysed; cleared, they are
        assertFalse(song(app, "Kept").hasAnalysis());
        TestProgram.later(p.editAnalyze::doClick);
        FiltersDialog a = dialog(FiltersDialog.class);
        TestProgram.onEdt(() -> a.clear.doClick());
        TestProgram.click(MusicClient.iOK);
        TestProgram.onEdt(() -> app.processNow.doClick());
        TestProgram.waitFor(() -> song(app, "Kept").hasAnalysis() && song(app, "Dawn").hasAnalysis(), 10000);

        // mixes: disabled songs are not mixed, by default
        song(app, "Noon").setEnabled(false);
        TestProgram.onEdt(() -> app.artistList.setSelectedIndex(0));
        select(app, "Dawn");
        TestProgram.onEdt(() -> app.playlist.doClick());
        List<String> mix = titles(app);
        assertTrue(mix.containsAll(List.of("Dawn", "Smoke", "Kept")), mix.toString());
        assertFalse(mix.contains("Noon"));
    }
}
