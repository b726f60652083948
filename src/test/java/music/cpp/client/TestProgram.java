package music.cpp.client;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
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

    /** a second of silence as a 16-bit mono WAV file with these tags */
    static File song(File f, String title, String artist, String album, String genre) throws Exception {
        Logger.getLogger("org.jaudiotagger").setLevel(Level.OFF);
        f.getParentFile().mkdirs();
        int n = 16000;
        try (DataOutputStream o = new DataOutputStream(new FileOutputStream(f))) {
            o.writeBytes("RIFF"); o.writeInt(Integer.reverseBytes(36 + n)); o.writeBytes("WAVEfmt ");
            o.writeInt(Integer.reverseBytes(16)); o.writeShort(0x0100); o.writeShort(0x0100);
            o.writeInt(Integer.reverseBytes(8000)); o.writeInt(Integer.reverseBytes(16000));
            o.writeShort(0x0200); o.writeShort(0x1000);
            o.writeBytes("data"); o.writeInt(Integer.reverseBytes(n)); o.write(new byte[n]);
        }
        AudioFile af = AudioFileIO.read(f);
        Tag t = af.getTagOrCreateAndSetDefault();
        t.setField(FieldKey.TITLE, title); t.setField(FieldKey.ARTIST, artist);
        t.setField(FieldKey.ALBUM, album); t.setField(FieldKey.GENRE, genre);
        af.commit();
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

    /** waits for a showing dialog whose title or text has this string */
    static JDialog dialog(String text) throws Exception {
        AtomicReference<JDialog> d = new AtomicReference<>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && (text.equals(((JDialog) w).getTitle())
                    || find(w, JTextComponent.class, t -> t.getText().contains(text)) != null)) {
                    d.set((JDialog) w);
                    return true;
                }
            }
            return false;
        }, 20000);
        return d.get();
    }

    /** clicks the button of this text in dialog d, later on the event thread */
    static void press(JDialog d, String button) throws Exception {
        AbstractButton b = onEdt(() -> find(d, AbstractButton.class, x -> button.equals(x.getText())));
        later(b::doClick);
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
