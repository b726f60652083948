package music.cpp.client;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.FlavorTable;
import java.awt.datatransfer.SystemFlavorMap;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.Window;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Playlists made, opened, saved, edited, dropped on, saved
 * relative and extended, reverted and deleted through the File menu, the tree and the song table.
 */
class PlaylistsTest {
    @TempDir static Path dir;
    static MusicClient app;
    static File music;

    @BeforeAll
    static void start() throws Exception {
        music = TestProgram.music(dir);
        app = TestProgram.start(dir, music, 3);
    }

    // ---- helpers, also used by the other tests of playlists, devices and moods ----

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

    static MusicClient app() {
        return MusicClient.getMusicClient();
    }

    /** opens the tree's popup menu on the node and clicks the item, later on the event thread */
    static void popup(String name, String item) throws Exception {
        TestProgram.rightClickTree(name);
        TestProgram.choose(item);
        TestProgram.idle();
    }

    /** drops the table's selected rows on the tree node */
    static void dropOn(String name) throws Exception {
        int r = TestProgram.treeRow(name);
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

    static List<String> lines(File f) throws Exception {
        return Files.readAllLines(f.toPath());
    }

    /** shows the whole library in the table */
    static void library() throws Exception {
        TestProgram.selectInTree(LibraryFilter.iLibrary);
        TestProgram.onEdt(() -> app().setList(app().viewEngine.getSongs(), true, ""));
        TestProgram.waitFor(() -> app().table.getRowCount() == 3, 20000);
    }

    /** a new playlist, songs dropped on it, saved relative and extended, edited, reverted */
    @Test
    void newPlaylistDropSaveEditRevert() throws Exception {
        File f = dir.resolve("lists/new.m3u").toFile();
        f.getParentFile().mkdirs();
        TestProgram.menu(MusicClient.iNewFMPlaylist.replace("&", ""));
        TestProgram.chooseFile(f);
        TestProgram.waitFor(() -> f.isFile(), 20000);
        TestProgram.waitFor(() -> TestProgram.treeRow("new") >= 0, 20000);

        library();
        assertEquals(List.of("Smoke", "Dawn", "Noon"), TestProgram.titles());
        TestProgram.onEdt(() -> app.table.setRowSelectionInterval(0, 1));
        dropOn("new");
        TestProgram.selectInTree("new");
        assertEquals(List.of("Smoke", "Dawn"), TestProgram.titles());

        popup("new", MusicClient.iUseRelativePaths);
        popup("new", MusicClient.iSavePlaylist);
        assertEquals(Arrays.asList("../music/b/1.wav", "../music/a/1.wav"), lines(f));
        popup("new", MusicClient.iUseExtendedM3U);
        popup("new", MusicClient.iSavePlaylist);
        assertEquals(Arrays.asList("#EXTM3U", "#EXTINF:1,Blue Trio - Smoke", "../music/b/1.wav",
                                   "#EXTINF:1,Stone Band - Dawn", "../music/a/1.wav"), lines(f));

        // a song dragged above another, and one removed with Delete; the list follows
        TestProgram.onEdt(() -> app.table.setRowSelectionInterval(1, 1));
        dropOn(app.table, app.table.getCellRect(0, 0, true));
        assertEquals(List.of("Dawn", "Smoke"), TestProgram.titles());
        popup("new", MusicClient.iSavePlaylist);
        assertEquals("../music/b/1.wav", lines(f).get(4));
        TestProgram.onEdt(() -> app.table.setRowSelectionInterval(0, 0));
        TestProgram.key(app.table, KeyEvent.VK_DELETE, 0);
        assertEquals(List.of("Smoke"), TestProgram.titles());

        popup("new", MusicClient.iRevertPlaylist);
        TestProgram.waitFor(() -> app.table.getRowCount() == 2, 20000);
        assertEquals(List.of("Dawn", "Smoke"), TestProgram.titles());
        // Ctrl+Down, twice from the keyboard, moves a song two places down in the view and in the
        // playlist, which stays selected with the song; deleting every row empties it
        library();
        TestProgram.onEdt(() -> app.table.setRowSelectionInterval(2, 2));
        dropOn("new");
        TestProgram.selectInTree("new");
        TestProgram.onEdt(() -> app.table.setRowSelectionInterval(0, 0));
        TestProgram.onEdt(() -> app.table.requestFocusInWindow());
        TestProgram.waitFor(app.table::hasFocus, 5000);
        for (int i = 0; i < 2; i++)
            TestProgram.key(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner(), KeyEvent.VK_DOWN, InputEvent.CTRL_DOWN_MASK);
        assertEquals(List.of("Smoke", "Noon", "Dawn"), TestProgram.titles());
        assertEquals(2, TestProgram.onEdt(() -> app.table.getSelectedRow()));
        assertEquals(TestProgram.treeRow("new"), TestProgram.onEdt(() -> app.libraryTree.getMinSelectionRow()));
        popup("new", MusicClient.iSavePlaylist);
        assertEquals("../music/a/1.wav", lines(f).get(6));
        TestProgram.onEdt(() -> app.table.selectAll());
        TestProgram.key(app.table, KeyEvent.VK_DELETE, 0);
        popup("new", MusicClient.iSavePlaylist);
        assertEquals(List.of("#EXTM3U"), lines(f));
    }

    /**
     * the list saved as a playlist and added to the library, "don't ask again" ticked
     * so the next one is added unasked; a playlist file opened into the view, leaving the selected
     * playlist as it was
     */
    @Test
    void saveListAsPlaylistAndOpenOne() throws Exception {
        library();
        File f = dir.resolve("saved.m3u").toFile();
        TestProgram.menu(MusicClient.iSaveAsPlaylist.replace("&", ""));
        TestProgram.chooseFile(f);
        assertFalse(TestProgram.find(TestProgram.dialog(MusicClient.iAskAddPlaylist), JCheckBox.class, b -> true).isSelected());
        tickAndClick(MusicClient.iYes);
        TestProgram.waitFor(() -> TestProgram.treeRow("saved") >= 0, 20000);
        assertEquals(7, lines(f).size());
        assertEquals("#EXTM3U", lines(f).get(0));
        TestProgram.menu(MusicClient.iSaveAsPlaylist.replace("&", ""));
        TestProgram.chooseFile(dir.resolve("again.m3u").toFile());
        TestProgram.waitFor(() -> TestProgram.treeRow("again") >= 0, 20000);

        File open = dir.resolve("open.m3u").toFile();
        Files.write(open.toPath(), Arrays.asList("#EXTM3U", "music/b/1.wav", new File(music, "a/2.wav").getPath()));
        TestProgram.menu(MusicClient.iOpenPlaylist);
        TestProgram.chooseFile(open);
        TestProgram.waitFor(() -> app.table.getRowCount() == 2, 20000);
        assertEquals(List.of("Smoke", "Noon"), TestProgram.titles());
        assertTrue(TestProgram.onEdt(() -> app.tableTitle.getText()).contains("open"));
        TestProgram.selectInTree("again");
        TestProgram.waitFor(() -> app.table.getRowCount() == 3, 20000);
    }

    /** what the JDK hands another program that drops t: the data of each native format, joined */
    static String toAnotherProgram(Transferable t) throws Exception {
        Class<?> c = Class.forName("sun.awt.datatransfer.DataTransferer");
        Object d = c.getMethod("getInstance").invoke(null);
        Map<Long, DataFlavor> formats = (Map<Long, DataFlavor>) c.getMethod("getFormatsForTransferable", Transferable.class,
            FlavorTable.class).invoke(d, t, SystemFlavorMap.getDefaultFlavorMap());
        Method translate = c.getMethod("translateTransferable", Transferable.class, DataFlavor.class, long.class);
        StringBuilder s = new StringBuilder();
        for (Map.Entry<Long, DataFlavor> f : formats.entrySet())
            s.append(new String((byte[]) translate.invoke(d, t, f.getValue(), f.getKey())));
        return s.toString();
    }

    /** a song dragged out of the table (pressed and moved with the mouse) is offered as its file, to another program too */
    @Test
    void dragSongsOutAsFiles() throws Exception {
        library();
        Point p = TestProgram.onEdt(() -> {
            Rectangle c = app.table.getCellRect(1, 1, true);
            Point o = app.table.getLocationOnScreen();
            return new Point(o.x + c.x + c.width / 2, o.y + c.y + c.height / 2);
        });
        AtomicReference<Transferable> offered = new AtomicReference<>();
        DragSourceAdapter l = new DragSourceAdapter() {
            public void dragMouseMoved(DragSourceDragEvent e) {
                offered.compareAndSet(null, e.getDragSourceContext().getTransferable());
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
        assertEquals(Arrays.asList(new File(TestProgram.path(1))), offered.get().getTransferData(DataFlavor.javaFileListFlavor));
        assertTrue(toAnotherProgram(offered.get()).contains(TestProgram.path(1)));
    }

    /** Save as playlist cancelled: nothing is asked and nothing fails */
    @Test
    void saveAsPlaylistCancelled() throws Exception {
        library();
        AtomicReference<Throwable> failed = new AtomicReference<>();
        Thread.UncaughtExceptionHandler h = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> failed.set(e));
        try {
            TestProgram.menu(MusicClient.iSaveAsPlaylist.replace("&", ""));
            TestProgram.chooseFile(null);
            Thread.sleep(500);
            TestProgram.idle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(h);
        }
        assertNull(failed.get());
        assertFalse(Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof JDialog && w.isShowing()));
    }

    /** a playlist deleted from the tree, with its file when asked */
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
        assertEquals(-1, TestProgram.treeRow("gone"));
    }
}
