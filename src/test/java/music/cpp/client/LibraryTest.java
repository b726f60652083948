/*
 * Checks that library changes reach both the library model and the song table, and that what exit
 * writes is read back by a new client. The tests share one client and run in @Order sequence:
 * later tests expect the song retitled in the first, and the song deleted in the second must be
 * missing from the saved library. The titles helper reads the engine's songs while rows reads the
 * table, so comparing both checks model and view.
 */
package music.cpp.client;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.TreeSet;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Refresh a changed song, delete a song, save the library file, and exit
 * with preferences, key and library written; the next start finds them all.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LibraryTest {
    @TempDir static Path dir;
    static MusicClient app;
    static File music, home;

    @BeforeAll
    static void start() throws Exception {
        music = TestProgram.music(dir);
        app = TestProgram.start(dir, music, 3);
        home = TestProgram.home(app);
        TestProgram.idle();
    }

    /** the titles of the library's songs, sorted */
    static String titles(MusicClient c) {
        TreeSet<String> t = new TreeSet<>();
        for (Object s : c.userEngine.getSongs()) t.add(((Song) s).name());
        return String.join(" ", t);
    }

    /** the titles in the song table, sorted */
    static String rows() {
        return String.join(" ", new TreeSet<>(TestProgram.titles()));
    }

    @Test @Order(1)
    void refreshShowsAChangedTag() throws Exception {
        // The title tag in the file itself is rewritten, so only refreshing the selected song can
        // bring the new name in.
        AudioFile f = AudioFileIO.read(new File(music, "a/1.wav"));
        f.getTag().setField(FieldKey.TITLE, "Daybreak");
        f.commit();
        TestProgram.selectSong("Dawn");
        TestProgram.menu("Refresh songs");
        TestProgram.waitFor(() -> titles(app).equals("Daybreak Noon Smoke"), 20000);
        TestProgram.idle();
        assertEquals("Daybreak Noon Smoke", rows());
    }

    @Test @Order(2)
    void deleteSongsAsksThenRemovesThem() throws Exception {
        TestProgram.selectSong("Noon");
        TestProgram.menu("Delete songs");
        TestProgram.press(TestProgram.dialog(MusicClient.iAskDeleteSongs), MusicClient.iYes);
        TestProgram.waitFor(() -> app.table.getRowCount() == 2, 20000);
        assertEquals("Daybreak Smoke", rows());
        assertEquals("Daybreak Smoke", titles(app));
        // Deleting removes the song from the library but leaves its file on disk.
        assertTrue(new File(music, "a/2.wav").exists());
    }

    @Test @Order(3)
    void saveCacheWritesTheLibraryFile() throws Exception {
        File lib = new File(home, "default.m3lib");
        // Deleting the old file first keeps the existence check from passing on a stale copy; the
        // line count then waits for the contents to be written.
        lib.delete();
        TestProgram.menu("Save library");
        TestProgram.waitFor(() -> lib.exists(), 20000);
        TestProgram.waitFor(() -> TestProgram.lines(lib) > 2, 20000);
        String saved = Files.readString(lib.toPath());
        assertTrue(saved.contains(new File(music, "b/1.wav").getPath()));
        assertFalse(saved.contains(new File(music, "a/2.wav").getPath()));
    }

    @Test @Order(4)
    void exitWritesWhatTheNextStartReads() throws Exception {
        // With the library file gone, the next client can find the two songs only in what exit
        // writes.
        new File(home, "default.m3lib").delete();
        TestProgram.menu("Show genres");
        TestProgram.menu("Exit");
        TestProgram.waitFor(() -> TestProgram.exits.status != null, 20000);
        assertEquals(0, TestProgram.exits.status);
        File prefs = new File(home, System.getProperty("user.name") + ".m3usr");
        assertTrue(new File(home, "register.key").exists());

        MusicClient next = TestProgram.onEdt(() -> new MusicClient(null, null));
        assertEquals("Daybreak Smoke", titles(next));
        assertFalse(next.showGenresView);
        assertNull(next.getKey());
        assertFalse(next.active);
        try (DataInputStream in = new DataInputStream(new FileInputStream(prefs))) {
            // showGenresView is set true before reading, so its false value afterwards must come
            // from the preferences file; read returning -1 shows readExternal consumed the whole
            // file.
            next.showGenresView = true;
            next.readExternal(in);
            assertEquals(-1, in.read());
        }
        assertFalse(next.showGenresView);
        assertNull(next.proxyHost);
        assertNull(next.mp3Directory);
    }
}
