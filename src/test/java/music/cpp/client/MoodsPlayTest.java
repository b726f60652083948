package music.cpp.client;

import static music.cpp.client.PlaylistsTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Moods saved and played, the mood overview in the browser, songs played by
 * the player and their folder opened by the file manager set in the options (here a script
 * that writes down its argument).
 */
class MoodsPlayTest {
    @TempDir static Path dir;
    static MusicClient app;
    static File music, args;

    @BeforeAll
    static void start() throws Exception {
        music = TestProgram.music(dir);
        args = dir.resolve("args.txt").toFile();
        File script = TestProgram.recorder(dir.resolve("record.sh").toFile(), args);
        app = TestProgram.start(dir, music, 3);
        MusicClient.setPlayer(script.getPath());
        MusicClient.setFileManager(script.getPath());
        MusicClient.setBrowser(script.getPath());
    }

    @BeforeEach
    void clear() {
        args.delete();
    }

    /** the one argument the script got */
    static String arg() throws Exception {
        TestProgram.waitFor(args::isFile, 20000);
        TestProgram.waitFor(() -> {
            try {
                return Files.readAllLines(args.toPath()).size() == 1;
            } catch (Exception e) {
                return false;
            }
        }, 20000);
        return Files.readAllLines(args.toPath()).get(0);
    }

    /** one song goes to the player as its file, several as a temporary .m3u */
    @Test
    void playSongsInThePlayer() throws Exception {
        library();
        TestProgram.onEdt(() -> app.table.setRowSelectionInterval(0, 0));
        TestProgram.onEdt(() -> app.play.doClick());
        assertEquals(TestProgram.path(0), arg());

        args.delete();
        TestProgram.onEdt(() -> app.table.setRowSelectionInterval(0, 1));
        TestProgram.onEdt(() -> app.play.doClick());
        String m3u = arg();
        assertTrue(m3u.endsWith(".m3u"), m3u);
        List<String> lines = Files.readAllLines(new File(m3u).toPath());
        assertTrue(lines.contains(TestProgram.path(0)) && lines.contains(TestProgram.path(1)), lines.toString());
    }

    /** Ctrl+O on a song opens its folder in the file manager */
    @Test
    void openFileLocation() throws Exception {
        library();
        TestProgram.onEdt(() -> app.table.setRowSelectionInterval(2, 2));
        TestProgram.key(app.table, KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK);
        assertEquals(new File(TestProgram.path(2)).getParent(), arg());
    }

    /** the selected songs saved as a mood, the mood played from the menu, the overview in the browser */
    @Test
    void saveAndPlayMoodAndOverview() throws Exception {
        library();
        TestProgram.onEdt(() -> app.table.setRowSelectionInterval(1, 2));
        TestProgram.menu(MusicClient.iSaveAsMood.replace("&", ""));
        TestProgram.typeInDialog("calm");
        TestProgram.click(MusicClient.iOK);
        File mood = new File(TestProgram.home(app), "moods/calm.m3u");
        List<String> both = Arrays.asList(TestProgram.path(1), TestProgram.path(2));
        TestProgram.waitFor(() -> {
            try {
                return Files.readAllLines(mood.toPath()).containsAll(both);
            } catch (Exception e) {
                return false;
            }
        }, 20000);

        TestProgram.waitFor(() -> TestProgram.item(app.menubar, "calm") != null, 20000);
        TestProgram.menu("calm");
        TestProgram.waitFor(() -> app.tableTitle.getText().contains("calm"), 20000);
        assertTrue(app.table.getRowCount() >= 2);

        TestProgram.menu(MusicClient.iMoodOverview.replace("&", ""));
        assertTrue(arg().startsWith("http"));
    }
}
