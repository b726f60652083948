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
import javax.swing.JTextField;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs 31, 36 and 65: moods saved and played, the mood overview in the browser, songs played by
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
        File script = dir.resolve("record.sh").toFile();
        Files.write(script.toPath(), Arrays.asList("#!/bin/sh", "echo \"$1\" >> '" + args + "'"));
        script.setExecutable(true);
        app = TestProgram.start(dir, "-add=" + music, "-nopopups");
        TestProgram.waitFor(() -> app.table.getRowCount() == 3, 20000);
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

    static String path(int row) throws Exception {
        return TestProgram.onEdt(() -> ((Song) app.table.getValueAt(row, MusicClient.TitleOffset)).mp3().getAbsolutePath());
    }

    /** job 36: one song goes to the player as its file, several as a temporary .m3u */
    @Test
    void playSongsInThePlayer() throws Exception {
        library();
        TestProgram.onEdt(() -> app.table.setRowSelectionInterval(0, 0));
        TestProgram.onEdt(() -> app.play.doClick());
        assertEquals(path(0), arg());

        args.delete();
        TestProgram.onEdt(() -> app.table.setRowSelectionInterval(0, 1));
        TestProgram.onEdt(() -> app.play.doClick());
        String m3u = arg();
        assertTrue(m3u.endsWith(".m3u"), m3u);
        List<String> lines = Files.readAllLines(new File(m3u).toPath());
        assertTrue(lines.contains(path(0)) && lines.contains(path(1)), lines.toString());
    }

    /** job 65: Ctrl+O on a song opens its folder in the file manager */
    @Test
    void openFileLocation() throws Exception {
        library();
        TestProgram.onEdt(() -> app.table.setRowSelectionInterval(2, 2));
        key(app.table, KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK);
        assertEquals(new File(path(2)).getParent(), arg());
    }

    /** job 31: the selected songs saved as a mood, the mood played from the menu, the overview in the browser */
    @Test
    void saveAndPlayMoodAndOverview() throws Exception {
        library();
        TestProgram.onEdt(() -> app.table.setRowSelectionInterval(1, 2));
        TestProgram.menu(MusicClient.iSaveAsMood.replace("&", ""));
        JTextField[] name = new JTextField[1];
        TestProgram.waitFor(() -> {
            for (java.awt.Window w : java.awt.Window.getWindows())
                if (w instanceof javax.swing.JDialog && w.isShowing()) name[0] = TestProgram.find(w, JTextField.class, t -> true);
            return name[0] != null;
        }, 20000);
        TestProgram.onEdt(() -> name[0].setText("calm"));
        TestProgram.click(MusicClient.iOK);
        File mood = dir.resolve(".MusicMagic/moods/calm.m3u").toFile();
        TestProgram.waitFor(mood::isFile, 20000);
        assertTrue(Files.readAllLines(mood.toPath()).containsAll(Arrays.asList(path(1), path(2))));

        TestProgram.waitFor(() -> TestProgram.item(app.menubar, "calm") != null, 20000);
        TestProgram.menu("calm");
        TestProgram.waitFor(() -> app.tableTitle.getText().contains("calm"), 20000);
        assertTrue(app.table.getRowCount() >= 2);

        TestProgram.menu(MusicClient.iMoodOverview.replace("&", ""));
        assertTrue(arg().startsWith("http"));
    }
}
