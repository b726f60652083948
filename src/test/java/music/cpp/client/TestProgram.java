package music.cpp.client;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

/**
 * Starts the program as its main does, in this test JVM (one JVM per test class, see the pom),
 * with its home under a temporary user home, and drives its window on the event thread.
 */
class TestProgram {
    /** the program's System.exit would end the test JVM: it is turned into an exception */
    static class ExitTrap extends SecurityManager {
        volatile Integer status;

        public void checkPermission(java.security.Permission perm) {
        }

        public void checkExit(int status) {
            if (!StackWalker.getInstance().walk(s -> s.anyMatch(f -> f.getClassName().startsWith("music.cpp.client.")
                && !f.getClassName().startsWith("music.cpp.client.TestProgram")))) {
                return;
            }
            this.status = status;
            throw new SecurityException("exit " + status);
        }
    }

    static final ExitTrap exits = new ExitTrap();

    /** runs MusicClient.main with user.home set to userHome and waits for its window */
    static MusicClient start(Path userHome, String... args) throws Exception {
        System.setProperty("user.home", userHome.toString());
        MusicClient.main(args);
        System.setSecurityManager(exits);
        waitFor(() -> MusicClient.getMusicClient() != null && MusicClient.getMusicClient().isShowing(), 30000);
        idle();
        return MusicClient.getMusicClient();
    }

    /** starts as above with -add=music -nopopups and the more arguments, and waits for this many rows in the song table */
    static MusicClient start(Path userHome, File music, int rows, String... more) throws Exception {
        String[] args = new String[more.length + 2];
        args[0] = "-add=" + music;
        args[1] = "-nopopups";
        System.arraycopy(more, 0, args, 2, more.length);
        MusicClient app = start(userHome, args);
        waitFor(() -> app.table.getRowCount() == rows, 20000);
        return app;
    }

    /** a second of silence as a 16-bit mono WAV file with these tags */
    static File song(File f, String title, String artist, String album, String genre) throws Exception {
        Logger.getLogger("org.jaudiotagger").setLevel(Level.OFF);
        wav(f, 16000);
        AudioFile af = AudioFileIO.read(f);
        Tag t = af.getTagOrCreateAndSetDefault();
        t.setField(FieldKey.TITLE, title); t.setField(FieldKey.ARTIST, artist);
        t.setField(FieldKey.ALBUM, album); t.setField(FieldKey.GENRE, genre);
        af.commit();
        return f;
    }

    /** n bytes of silence as an untagged 16-bit mono WAV file, sparse past its header */
    static File wav(File f, long n) throws Exception {
        f.getParentFile().mkdirs();
        try (RandomAccessFile o = new RandomAccessFile(f, "rw")) {
            o.writeBytes("RIFF"); o.writeInt(Integer.reverseBytes((int) (36 + n))); o.writeBytes("WAVEfmt ");
            o.writeInt(Integer.reverseBytes(16)); o.writeShort(0x0100); o.writeShort(0x0100);
            o.writeInt(Integer.reverseBytes(8000)); o.writeInt(Integer.reverseBytes(16000));
            o.writeShort(0x0200); o.writeShort(0x1000);
            o.writeBytes("data"); o.writeInt(Integer.reverseBytes((int) n)); o.setLength(44 + n);
        }
        return f;
    }

    /** three songs: two Rock songs by Stone Band on First Light, one Jazz song by Blue Trio */
    static File music(Path dir) throws Exception {
        File music = dir.resolve("music").toFile();
        song(new File(music, "a/1.wav"), "Dawn", "Stone Band", "First Light", "Rock");
        song(new File(music, "a/2.wav"), "Noon", "Stone Band", "First Light", "Rock");
        song(new File(music, "b/1.wav"), "Smoke", "Blue Trio", "Late Set", "Jazz");
        return music;
    }

    static <T> T onEdt(Callable<T> c) throws Exception {
        AtomicReference<T> r = new AtomicReference<>();
        AtomicReference<Exception> x = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                r.set(c.call());
            } catch (Exception e) {
                x.set(e);
            }
        });
        if (x.get() != null) throw x.get();
        return r.get();
    }

    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** runs r later on the event thread, for actions that open a modal dialog */
    static void later(Runnable r) {
        SwingUtilities.invokeLater(r);
    }

    /** lets the event thread run what is queued */
    static void idle() throws Exception {
        for (int i = 0; i < 3; i++) {
            onEdt(() -> { });
            Thread.sleep(50);
        }
    }

    static void waitFor(BooleanSupplier done, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(50);
        }
    }

    /** the first component of type t under c (or c itself) that matches p, or null */
    static <T> T find(Component c, Class<T> t, Predicate<T> p) {
        if (t.isInstance(c) && p.test(t.cast(c))) return t.cast(c);
        if (c instanceof Container) {
            for (Component k : ((Container) c).getComponents()) {
                T f = find(k, t, p);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** clicks the item of this text in the main window's menus, later on the event thread */
    static void menu(String text) throws Exception {
        JMenuItem item = onEdt(() -> item(MusicClient.getMusicClient().menubar, text));
        if (item == null) throw new AssertionError("no menu item " + text);
        later(item::doClick);
    }

    /** the item of the main window's menu bar with this text (the mnemonic's & left out), or null */
    static JMenuItem menuItem(String text) throws Exception {
        MusicClient app = MusicClient.getMusicClient();
        return onEdt(() -> item(app.getJMenuBar() != null ? app.getJMenuBar() : app.menubar, text.replace("&", "")));
    }

    static JMenuItem item(MenuElement e, String text) {
        if (e instanceof JMenuItem && text.equals(((JMenuItem) e).getText())) return (JMenuItem) e;
        for (MenuElement k : e.getSubElements()) {
            JMenuItem f = item(k, text);
            if (f != null) return f;
        }
        return null;
    }

    /** waits for a showing dialog with a button of this text and clicks it; returns the dialog */
    static JDialog click(String button) throws Exception {
        AtomicReference<JDialog> d = new AtomicReference<>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()
                    && find(w, AbstractButton.class, b -> button.equals(b.getText()) && b.isShowing()) != null) {
                    d.set((JDialog) w);
                    return true;
                }
            }
            return false;
        }, 20000);
        onEdt(() -> find(d.get(), AbstractButton.class, b -> button.equals(b.getText())).doClick());
        return d.get();
    }

    /** waits for a showing window of type t that passes p; returns the first */
    static <T extends Window> T showing(Class<T> t, Predicate<T> p) throws Exception {
        AtomicReference<T> d = new AtomicReference<>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (t.isInstance(w) && w.isShowing() && p.test(t.cast(w))) {
                    d.set(t.cast(w));
                    return true;
                }
            }
            return false;
        }, 20000);
        return d.get();
    }

    /** waits for a showing dialog whose title or text has this string */
    static JDialog dialog(String text) throws Exception {
        return showing(JDialog.class, d -> text.equals(d.getTitle())
            || find(d, JTextComponent.class, t -> t.getText().contains(text)) != null);
    }

    /** waits for a showing dialog of this type and lets the event thread run what it queued */
    static <T extends Window> T dialog(Class<T> type) throws Exception {
        T d = showing(type, w -> true);
        idle();
        return d;
    }

    /** waits for the showing message dialog with this text */
    static JDialog message(String text) throws Exception {
        return showing(JDialog.class, d -> find(d, JTextArea.class, t -> text.equals(t.getText())) != null);
    }

    /** clicks the button of this text in c, later on the event thread (it may open a modal dialog) */
    static void press(Container c, String button) throws Exception {
        AbstractButton b = onEdt(() -> find(c, AbstractButton.class, x -> button.equals(x.getText())));
        if (b == null) throw new AssertionError("no button " + button);
        later(b::doClick);
    }

    /** types text into the text field of the showing dialog */
    static void typeInDialog(String text) throws Exception {
        JDialog d = showing(JDialog.class, w -> find(w, JTextField.class, t -> true) != null);
        onEdt(() -> find(d, JTextField.class, t -> true).setText(text));
    }

    /** waits for the file chooser that is showing */
    static JFileChooser fileChooser() throws Exception {
        return find(showing(Window.class, w -> find(w, JFileChooser.class, c -> true) != null), JFileChooser.class, c -> true);
    }

    /** picks f in the file chooser that is showing; null cancels it */
    static void chooseFile(File f) throws Exception {
        JFileChooser c = fileChooser();
        onEdt(() -> {
            if (f == null) {
                c.cancelSelection();
                return;
            }
            c.setSelectedFile(f);
            c.approveSelection();
        });
    }

    /** the library's song of this title, or null */
    static Song librarySong(String title) {
        for (Object o : MusicClient.getMusicClient().userEngine.getSongs()) {
            if (((Song) o).name().equals(title)) return (Song) o;
        }
        return null;
    }

    /** the titles of the song table's rows, in order */
    static List<String> titles() {
        try {
            return onEdt(() -> {
                List<String> t = new ArrayList<>();
                MusicClient app = MusicClient.getMusicClient();
                for (int i = 0; i < app.table.getRowCount(); i++) {
                    t.add(((Song) app.table.getValueAt(i, MusicClient.TitleOffset)).name());
                }
                return t;
            });
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** selects the song table's row of this title */
    static void selectSong(String title) throws Exception {
        int row = titles().indexOf(title);
        onEdt(() -> MusicClient.getMusicClient().table.setRowSelectionInterval(row, row));
    }

    /** the path of the file of the song in this row of the song table */
    static String path(int row) throws Exception {
        return onEdt(() -> ((Song) MusicClient.getMusicClient().table.getValueAt(row, MusicClient.TitleOffset)).mp3().getAbsolutePath());
    }

    /** the row of the filters and playlists tree whose entry has this name, or -1 */
    static int treeRow(String name) {
        try {
            return onEdt(() -> {
                MusicClient app = MusicClient.getMusicClient();
                for (int i = 0; i < app.libraryTree.getRowCount(); i++) {
                    Object o = ((DefaultMutableTreeNode) app.libraryTree.getPathForRow(i).getLastPathComponent()).getUserObject();
                    if (o instanceof Library && name.equals(((Library) o).getName())) return i;
                }
                return -1;
            });
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** selects the tree's entry of this name and lets the program show it */
    static void selectInTree(String name) throws Exception {
        int row = treeRow(name);
        if (row < 0) throw new AssertionError("no tree entry " + name);
        onEdt(() -> MusicClient.getMusicClient().libraryTree.setSelectionRow(row));
        idle();
    }

    /** presses the key with these modifiers on c, later on the event thread (it may open a modal dialog), and lets it act */
    static void key(Component c, int code, int modifiers) throws Exception {
        later(() -> c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED)));
        idle();
    }

    /** a right click on c at (x, y): the popup trigger, on press */
    static void rightClick(Component c, int x, int y) throws Exception {
        onEdt(() -> {
            MouseEvent e = new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                InputEvent.BUTTON3_DOWN_MASK, x, y, 1, true, MouseEvent.BUTTON3);
            for (MouseListener l : c.getMouseListeners()) l.mousePressed(e);
        });
    }

    /** a right click on a row of the song table */
    static void rightClickRow(int row) throws Exception {
        MusicClient app = MusicClient.getMusicClient();
        Rectangle r = onEdt(() -> app.table.getCellRect(row, 0, true));
        rightClick(app.table, r.x + 2, r.y + 2);
    }

    /** a right click on the tree's entry of this name, once it is there */
    static void rightClickTree(String name) throws Exception {
        waitFor(() -> treeRow(name) >= 0, 20000);
        MusicClient app = MusicClient.getMusicClient();
        int row = treeRow(name);
        Rectangle r = onEdt(() -> app.libraryTree.getRowBounds(row));
        rightClick(app.libraryTree, r.x + 2, r.y + 2);
    }

    /** the showing popup's item of this text (looked for in submenus too), or null */
    static JMenuItem popupItem(String text) {
        for (Window w : Window.getWindows()) {
            JMenuItem m = inPopups(w, text);
            if (m != null) return m;
        }
        return null;
    }

    private static JMenuItem inPopups(Component c, String text) {
        if (c instanceof JPopupMenu && c.isShowing()) return item((JPopupMenu) c, text);
        if (c instanceof Container) {
            for (Component k : ((Container) c).getComponents()) {
                JMenuItem m = inPopups(k, text);
                if (m != null) return m;
            }
        }
        return null;
    }

    /** chooses the showing popup's item of this text, later (it may open a modal dialog) */
    static void choose(String text) throws Exception {
        AtomicReference<JMenuItem> m = new AtomicReference<>();
        waitFor(() -> { m.set(popupItem(text)); return m.get() != null; }, 5000);
        later(() -> {
            m.get().doClick();
            MenuSelectionManager.defaultManager().clearSelectedPath();
        });
    }

    /** a shell script that writes down its arguments in log, a line a call */
    static File recorder(File script, File log) throws Exception {
        Files.writeString(script.toPath(), "#!/bin/sh\necho \"$@\" >> '" + log + "'\n");
        script.setExecutable(true);
        return script;
    }

    /** the program's home folder (where it keeps register.key) */
    static File home(MusicClient app) {
        return app.register_key.getParentFile();
    }

    /** the number of lines in f, 0 while it cannot be read */
    static int lines(File f) {
        try {
            return Files.readAllLines(f.toPath()).size();
        } catch (Exception e) {
            return 0;
        }
    }
}
