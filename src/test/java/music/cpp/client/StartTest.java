package music.cpp.client;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 1 and 2: the window with its lists, table and status bar, filled by -add=DIR. */
class StartTest {
    @TempDir Path dir;

    @Test
    void unattendedAddFillsTheWindow() throws Exception {
        MusicClient app = TestProgram.start(dir, "-add=" + TestProgram.music(dir), "-nopopups");
        TestProgram.waitFor(() -> app.table.getRowCount() == 3, 20000);
        TestProgram.idle();
        assertEquals("[Jazz, Rock]", TestProgram.onEdt(() -> app.genres.toString()).replaceAll("^\\[[^,]*, ", "["));
    }
}
