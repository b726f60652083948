package music.cpp.client;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * -noframe draws the window's own frame; a drag moves it (snapping to the screen edge) or
 * resizes it. Its close corner, like the close box, asks about a changed playlist.
 */
class FramelessTest {
    @TempDir static Path dir;
    static MusicClient app;

    @BeforeAll
    static void start() throws Exception {
        app = TestProgram.start(dir, "-noframe", "-nopopups", "-noauto");
    }

    static void mouse(MusicClient app, int id, int x, int y) throws Exception {
        TestProgram.onEdt(() -> app.dispatchEvent(new MouseEvent(app, id, System.currentTimeMillis(),
            InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1)));
    }

    /** presses at (x, y) in the window, drags the pointer by (dx, dy) and lets go there */
    static void drag(MusicClient app, int x, int y, int dx, int dy) throws Exception {
        Point a = app.getLocation();
        mouse(app, MouseEvent.MOUSE_PRESSED, x, y);
        mouse(app, MouseEvent.MOUSE_DRAGGED, x + dx, y + dy);
        Point b = app.getLocation();
        // the pointer stays where it was on the screen: in the moved window it is elsewhere
        mouse(app, MouseEvent.MOUSE_RELEASED, x + dx - (b.x - a.x), y + dy - (b.y - a.y));
        TestProgram.idle();
    }

    @Test
    void windowIsMovedSnappedAndResized() throws Exception {
        assertTrue(app.isUndecorated());
        TestProgram.onEdt(() -> app.setLocation(100, 100));
        TestProgram.idle();

        drag(app, 200, 5, 50, 30);
        assertEquals(new Point(150, 130), app.getLocation());
        drag(app, 200, 5, -145, 0);
        assertEquals(new Point(MusicClient.scrInsets.left, 130), app.getLocation());

        Rectangle r = app.getBounds();
        drag(app, r.width - 3, r.height - 3, 40, 20);
        assertEquals(new Rectangle(r.x, r.y, r.width + 40, r.height + 20), app.getBounds());
    }

    /** the close corner and the close box, answered Cancel about a changed playlist, leave the window showing */
    @Test
    void closeCancelledKeepsTheWindow() throws Exception {
        File f = dir.resolve("changed.m3u").toFile();
        Files.write(f.toPath(), List.of());
        TestProgram.onEdt(() -> app.userEngine.addPlaylist(f.getPath()).setDirty(true));
        mouse(app, MouseEvent.MOUSE_PRESSED, app.getWidth() - 16, 8);
        TestProgram.click(MusicClient.iCancel);
        TestProgram.idle();
        assertTrue(app.isShowing());
        TestProgram.onEdt(() -> app.dispatchEvent(new WindowEvent(app, WindowEvent.WINDOW_CLOSING)));
        TestProgram.click(MusicClient.iCancel);
        TestProgram.idle();
        assertTrue(app.isShowing());
        assertNull(TestProgram.exits.status);
    }
}
