package music.cpp.client;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.Window;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs 4, 5, 6, 45, 46, 47, 48 and 52: playlists made, opened, saved, edited, dropped on, saved
 * relative and extended, reverted and deleted through the File menu, the tree and the song table.
 */
class PlaylistsTest {
    @TempDir static Path dir;
    static MusicClient app;
    static File music;

    @BeforeAll
    static void start() throws Exception {
        music = TestProgram.music(dir);
        app = TestProgram.start(dir, "-add=" + music, "-nopopups");
        TestProgram.waitFor(() -> app.table.getRowCount() == 3, 20000);
    }

    // ---- helpers, also used by the other tests of playlists, devices and moods ----

    /** picks f in the file chooser that is showing; null cancels it */
    static void choose(File f) throws Exception {
        JFileChooser[] c = new JFileChooser[1];
        TestProgram.waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing()) c[0] = TestProgram.find(w, JFileChooser.class, x -> true);
            return c[0] != null;
        }, 20000);
        TestProgram.onEdt(() -> {
            if (f == null) {
                c[0].cancelSelection();
                return;
            }
            c[0].setSelectedFile(f);
            c[0].approveSelection();
        });
    }

    /** ticks the check box of the showing question and answers it with the button */
    static void tickAndClick(String button) throws Exception {
        TestProgram.waitFor(() -> {
            for (Window w : Window.getWindows()) {
                JCheckBox b = w instanceof JDialog && w.isShowing() ? TestProgram.find(w, JCheckBox.class, x -> true) : null;
                if (b != null) {
                    b.setSelected(true);
                    return true;
                }
            }
            return false;
        }, 20000);
        TestProgram.click(button);
    }

    /** the tree row of the node with this label, or -1 */
    static int row(String name) throws Exception {
        return TestProgram.onEdt(() -> {
            JTree t = app().libraryTree;
            for (int i = 0; i < t.getRowCount(); i++) {
                Object o = ((DefaultMutableTreeNode) t.getPathForRow(i).getLastPathComponent()).getUserObject();
                if (o instanceof Library && name.equals(((Library) o).getName())) return i;
            }
            return -1;
        });
    }

    static MusicClient app() {
        return MusicClient.getMusicClient();
    }

    static void select(String name) throws Exception {
        int r = row(name);
        assertTrue(r >= 0, name);
        TestProgram.onEdt(() -> app().libraryTree.setSelectionRow(r));
        TestProgram.idle();
    }

    /** opens the tree's popup menu on the node and clicks the item, later on the event thread */
    static void popup(String name, String item) throws Exception {
        TestProgram.waitFor(() -> {
            try {
                return row(name) >= 0;
            } catch (Exception e) {
                return false;
            }
        }, 20000);
        int r = row(name);
        JMenuItem mi = TestProgram.onEdt(() -> {
            JTree t = app().libraryTree;
            Rectangle b = t.getRowBounds(r);
            t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK,
                                           b.x + 5, b.y + b.height / 2, 1, true, MouseEvent.BUTTON3));
            JMenuItem i = TestProgram.find(app(), JMenuItem.class, x -> item.equals(x.getText()) && x.isShowing());
            assertNotNull(i, item);
            ((JPopupMenu) SwingUtilities.getAncestorOfClass(JPopupMenu.class, i)).setVisible(false);
            return i;
        });
        TestProgram.later(mi::doClick);
        TestProgram.idle();
    }

    /** drops the table's selected rows on the tree node */
    static void dropOn(String name) throws Exception {
        int r = row(name);
        dropOn(app().libraryTree, TestProgram.onEdt(() -> app().libraryTree.getRowBounds(r)));
    }

    /** drops the table's selected rows on that place of the component, as a drag inside the program does */
    static void dropOn(Component c, Rectangle b) throws Exception {
        TestProgram.onEdt(() -> {
            DropTarget d = c.getDropTarget();
            d.drop(new DropTargetDropEvent(d.getDropTargetContext(), new Point(b.x + 5, b.y + b.height / 2),
                                           DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY, true));
        });
        TestProgram.idle();
    }

    static void key(Component c, int code, int modifiers) throws Exception {
        TestProgram.onEdt(() -> c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED)));
        TestProgram.idle();
    }

    /** the titles of the table's rows */
    static String titles() throws Exception {
        return TestProgram.onEdt(() -> {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < app().table.getRowCount(); i++)
                b.append(i > 0 ? "," : "").append(((Song) app().table.getValueAt(i, MusicClient.TitleOffset)).name());
            return b.toString();
        });
    }

    static List<String> lines(File f) throws Exception {
        return Files.readAllLines(f.toPath());
    }

    /** shows the whole library in the table */
    static void library() throws Exception {
        select(LibraryFilter.iLibrary);
        TestProgram.onEdt(() -> app().setList(app().viewEngine.getSongs(), true, ""));
        TestProgram.waitFor(() -> app().table.getRowCount() == 3, 20000);
    }

    // ---- the jobs ----

    /** jobs 4, 46, 47, 45, 52: a new playlist, songs dropped on it, saved relative and extended, edited, reverted */
    @Test
    void newPlaylistDropSaveEditRevert() throws Exception {
        File f = dir.resolve("lists/new.m3u").toFile();
        f.getParentFile().mkdirs();
        TestProgram.menu(MusicClient.iNewFMPlaylist.replace("&", ""));
        choose(f);
        TestProgram.waitFor(() -> f.isFile(), 20000);
        TestProgram.waitFor(() -> {
            try {
                return row("new") >= 0;
            } catch (Exception e) {
                return false;
            }
        }, 20000);

        library();
        assertEquals("Smoke,Dawn,Noon", titles());
        TestProgram.onEdt(() -> app.table.setRowSelectionInterval(0, 1));
        dropOn("new");
        select("new");
        assertEquals("Smoke,Dawn", titles());

        popup("new", MusicClient.iUseRelativePaths);
        popup("new", MusicClient.iSavePlaylist);
        assertEquals(Arrays.asList("../music/b/1.wav", "../music/a/1.wav"), lines(f));
        popup("new", MusicClient.iUseExtendedM3U);
        popup("new", MusicClient.iSavePlaylist);
        assertEquals(Arrays.asList("#EXTM3U", "#EXTINF:1,Blue Trio - Smoke", "../music/b/1.wav",
                                   "#EXTINF:1,Stone Band - Dawn", "../music/a/1.wav"), lines(f));

        // job 52: a song dragged above another, and one removed with Delete; the list follows
        TestProgram.onEdt(() -> app.table.setRowSelectionInterval(1, 1));
        dropOn(app.table, app.table.getCellRect(0, 0, true));
        assertEquals("Dawn,Smoke", titles());
        popup("new", MusicClient.iSavePlaylist);
        assertEquals("../music/b/1.wav", lines(f).get(4));
        TestProgram.onEdt(() -> app.table.setRowSelectionInterval(0, 0));
        key(app.table, KeyEvent.VK_DELETE, 0);
        assertEquals("Smoke", titles());

        popup("new", MusicClient.iRevertPlaylist);
        TestProgram.waitFor(() -> app.table.getRowCount() == 2, 20000);
        assertEquals("Dawn,Smoke", titles());
        // Ctrl+Down moves a song down in the view
        TestProgram.onEdt(() -> app.table.setRowSelectionInterval(0, 0));
        key(app.table, KeyEvent.VK_DOWN, InputEvent.CTRL_DOWN_MASK);
        assertEquals("Smoke,Dawn", titles());
    }

    /** jobs 6 and 5: the list saved as a playlist and added to the library; a playlist file opened into the view */
    @Test
    void saveListAsPlaylistAndOpenOne() throws Exception {
        library();
        File f = dir.resolve("saved.m3u").toFile();
        TestProgram.menu(MusicClient.iSaveAsPlaylist.replace("&", ""));
        choose(f);
        TestProgram.click(MusicClient.iYes);
        TestProgram.waitFor(() -> {
            try {
                return row("saved") >= 0;
            } catch (Exception e) {
                return false;
            }
        }, 20000);
        assertEquals(7, lines(f).size());
        assertEquals("#EXTM3U", lines(f).get(0));

        library();
        File open = dir.resolve("open.m3u").toFile();
        Files.write(open.toPath(), Arrays.asList("#EXTM3U", "music/b/1.wav", new File(music, "a/2.wav").getPath()));
        TestProgram.menu(MusicClient.iOpenPlaylist);
        choose(open);
        TestProgram.waitFor(() -> app.table.getRowCount() == 2, 20000);
        assertEquals("Smoke,Noon", titles());
        assertTrue(TestProgram.onEdt(() -> app.tableTitle.getText()).contains("open"));
    }

    /** job 64: a song dragged out of the table (pressed and moved with the mouse) is offered as its file */
    @Test
    void dragSongsOutAsFiles() throws Exception {
        library();
        Point p = TestProgram.onEdt(() -> {
            Rectangle c = app.table.getCellRect(1, 1, true);
            Point o = app.table.getLocationOnScreen();
            return new Point(o.x + c.x + c.width / 2, o.y + c.y + c.height / 2);
        });
        AtomicReference<Object> offered = new AtomicReference<>();
        DragSourceAdapter l = new DragSourceAdapter() {
            public void dragMouseMoved(DragSourceDragEvent e) {
                try {
                    offered.compareAndSet(null, e.getDragSourceContext().getTransferable().getTransferData(DataFlavor.javaFileListFlavor));
                } catch (Exception x) {
                    offered.set(x);
                }
            }
        };
        DragSource.getDefaultDragSource().addDragSourceMotionListener(l);
        Robot r = new Robot();
        r.setAutoDelay(30);
        r.mouseMove(p.x, p.y);
        r.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        for (int i = 1; i <= 10; i++) r.mouseMove(p.x + i * 4, p.y + i * 3);
        TestProgram.waitFor(() -> offered.get() != null, 10000);
        r.keyPress(KeyEvent.VK_ESCAPE);
        r.keyRelease(KeyEvent.VK_ESCAPE);
        r.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        DragSource.getDefaultDragSource().removeDragSourceMotionListener(l);
        assertEquals(Arrays.asList(new File(path(1))), offered.get());
    }

    static String path(int row) throws Exception {
        return TestProgram.onEdt(() -> ((Song) app().table.getValueAt(row, MusicClient.TitleOffset)).mp3().getAbsolutePath());
    }

    /** job 6 cancelled: nothing is asked and nothing fails */
    @Test
    void saveAsPlaylistCancelled() throws Exception {
        library();
        AtomicReference<Throwable> failed = new AtomicReference<>();
        Thread.UncaughtExceptionHandler h = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> failed.set(e));
        try {
            TestProgram.menu(MusicClient.iSaveAsPlaylist.replace("&", ""));
            choose(null);
            Thread.sleep(500);
            TestProgram.idle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(h);
        }
        assertNull(failed.get());
        assertFalse(Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof JDialog && w.isShowing()));
    }

    /** job 48: a playlist deleted from the tree, with its file when asked */
    @Test
    void deletePlaylistAndItsFile() throws Exception {
        File f = dir.resolve("gone.m3u").toFile();
        Files.write(f.toPath(), Arrays.asList(new File(music, "a/1.wav").getPath()));
        TestProgram.onEdt(() -> {
            app.userEngine.addPlaylist(f.getPath());
            app.updateLibrary();
        });
        TestProgram.idle();
        popup("gone", MusicClient.iDeletePlaylist);
        tickAndClick(MusicClient.iYes);
        TestProgram.waitFor(() -> !f.exists(), 20000);
        assertEquals(-1, row("gone"));
    }
}
