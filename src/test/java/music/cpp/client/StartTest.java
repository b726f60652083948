package music.cpp.client;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.swing.JDialog;
import javax.swing.JTextArea;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs 2, 33, 69, 40, 54 and 30: the window with its lists, table and status bar, filled by
 * -add=DIR with popups and analysis off; browsing, song information and search over those songs.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartTest {
    @TempDir static Path dir;
    static MusicClient app;

    @BeforeAll
    static void start() throws Exception {
        app = TestProgram.start(dir, "-add=" + TestProgram.music(dir), "-nopopups", "-noanalysis");
        TestProgram.waitFor(() -> app.table.getRowCount() == 3, 20000);
        TestProgram.idle();
    }

    /** presses ctrl+key on the song table, later on the event thread */
    static void ctrl(int key) {
        TestProgram.later(() -> app.table.dispatchEvent(new KeyEvent(app.table, KeyEvent.KEY_PRESSED,
            System.currentTimeMillis(), InputEvent.CTRL_DOWN_MASK, key, KeyEvent.CHAR_UNDEFINED)));
    }

    @Test @Order(1)
    void unattendedAddFillsTheWindowAndMessagesGoToAFile() throws Exception {
        assertEquals("[Jazz, Rock]", TestProgram.onEdt(() -> app.genres.toString()).replaceAll("^\\[[^,]*, ", "["));
        TestProgram.menu("Check for updates...");
        File messages = dir.resolve(".MusicMagic/messages.txt").toFile();
        TestProgram.waitFor(() -> TestProgram.lines(messages) > 0, 20000);
        assertTrue(Files.readString(messages.toPath()).endsWith("] " + MusicClient.iUpdatesNotAvailable + "\n"));
    }

    @Test @Order(2)
    void statusBarCountsTheSongs() throws Exception {
        assertEquals("Songs: 3 (0 ready, 3 to analyze)", TestProgram.onEdt(() -> app.statusBar.label.getText()));
    }

    @Test @Order(3)
    void browseGenreArtistAlbumSongs() throws Exception {
        TestProgram.onEdt(() -> app.genreList.setSelectedIndex(app.genres.indexOf(find(app.genres.toArray(), "Rock"))));
        assertEquals("[All (1 contributor), Stone Band]", TestProgram.onEdt(() -> app.artists.toString()));
        TestProgram.onEdt(() -> app.artistList.setSelectedIndex(1));
        assertEquals("[All (1 album), First Light]", TestProgram.onEdt(() -> app.albums.toString()));
        TestProgram.onEdt(() -> app.albumList.setSelectedIndex(1));
        TestProgram.idle();
        assertEquals("Dawn Noon", TestProgram.onEdt(() -> titles()));
    }

    static Object find(Object[] values, String name) {
        for (Object o : values) if (o.toString().equals(name)) return o;
        return null;
    }

    static String titles() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < app.table.getRowCount(); i++) {
            b.append(i == 0 ? "" : " ").append(((Song) app.table.getValueAt(i, MusicClient.TitleOffset)).name());
        }
        return b.toString();
    }

    @Test @Order(4)
    void songInformation() throws Exception {
        TestProgram.onEdt(() -> app.table.setRowSelectionInterval(0, 0));
        ctrl(KeyEvent.VK_I);
        TestProgram.waitFor(() -> showing(SongInfoDialog.class) != null, 20000);
        JDialog info = showing(SongInfoDialog.class);
        assertEquals("Title: Dawn\nArtist: Stone Band\nAlbum: First Light\nFile: " + dir.resolve("music/a/1.wav"),
            TestProgram.onEdt(() -> TestProgram.find(info, JTextArea.class, t -> true).getText()));
        TestProgram.click(MusicClient.iOK);
    }

    static JDialog showing(Class<? extends JDialog> c) {
        for (Window w : Window.getWindows()) if (c.isInstance(w) && w.isShowing()) return (JDialog) w;
        return null;
    }

    @Test @Order(5)
    void searchArtistsAlbumsAndSongs() throws Exception {
        ctrl(KeyEvent.VK_F);
        TestProgram.waitFor(() -> showing(Search.class) != null, 20000);
        Search search = (Search) showing(Search.class);
        assertEquals("[Dawn (Stone Band), Noon (Stone Band)]", TestProgram.onEdt(() -> query(search, "n", search.bSongs)));
        assertEquals("[Blue Trio]", TestProgram.onEdt(() -> query(search, "trio", search.bArtists)));
        assertEquals("[Late Set (Blue Trio)]", TestProgram.onEdt(() -> query(search, "late", search.bAlbums)));
        TestProgram.onEdt(() -> query(search, "smoke", search.bSongs));
        TestProgram.onEdt(() -> search.matchList.setSelectedIndex(0));
        TestProgram.onEdt(() -> search.replace.doClick());
        assertEquals("Smoke", TestProgram.onEdt(() -> titles()));
        assertFalse(search.isShowing());
    }

    static String query(Search search, String text, javax.swing.AbstractButton mode) {
        mode.doClick();
        search.name.setText(text);
        search.name.postActionEvent();
        return search.matches.toString();
    }
}
