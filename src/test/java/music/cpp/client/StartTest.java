/*
 * Starts one client on five songs with analysis turned off and checks what its window shows. The
 * tests run in the order fixed by @Order: the genre list and messages file, the status bar,
 * browsing by genre, artist and album, song information, then search. The order matters because
 * browsing leaves Stone Band's album First Light selected, which the information test reads as row
 * 0. The search test then puts its match into the table last.
 */
package music.cpp.client;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import javax.swing.JDialog;
import javax.swing.JTextArea;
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
 * The window with its lists, table and status bar, filled by
 * -add=DIR with popups and analysis off; browsing, song information and search over those songs.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartTest {
    @TempDir static Path dir;
    static MusicClient app;

    @BeforeAll
    static void start() throws Exception {
        File music = TestProgram.music(dir);
        // A second song named Dawn, by Stone Band, on the album Live in the genre Rock, used by
        // the browsing test.
        TestProgram.song(new File(music, "c/1.wav"), "Dawn", "Stone Band", "Live", "Rock");
        // with no title tag a song is named after its file, here with a blank at the end
        AudioFile fog = AudioFileIO.read(TestProgram.song(new File(music, "c/Fog .wav"), "Fog", "Red Band", "Grey", "Jazz"));
        // With its title removed and saved, the song is named after its file, "Fog ", which is why
        // search shows it with two blanks.
        fog.getTag().deleteField(FieldKey.TITLE);
        fog.commit();
        // Five songs: the three of the music folder and the two added above.
        app = TestProgram.start(dir, music, 5, "-noanalysis");
        TestProgram.idle();
    }

    @Test @Order(1)
    void unattendedAddFillsTheWindowAndMessagesGoToAFile() throws Exception {
        // The regex removes the first entry of the list, whatever its text, so only the real
        // genres are compared.
        assertEquals("[Jazz, Rock]", TestProgram.onEdt(() -> app.genres.toString()).replaceAll("^\\[[^,]*, ", "["));
        TestProgram.menu("Check for updates...");
        File messages = new File(TestProgram.home(app), "messages.txt");
        TestProgram.waitFor(() -> TestProgram.lines(messages) > 0, 20000);
        // The messages file's last line must end with the text for no updates, after a closing
        // bracket.
        assertTrue(Files.readString(messages.toPath()).endsWith("] " + MusicClient.iUpdatesNotAvailable + "\n"));
    }

    @Test @Order(2)
    void statusBarCountsTheSongs() throws Exception {
        // With -noanalysis, none of the five songs is analysed.
        assertEquals("Songs: 5 (0 ready, 5 to analyze)", TestProgram.onEdt(() -> app.statusBar.label.getText()));
    }

    @Test @Order(3)
    void browseGenreArtistAlbumSongs() throws Exception {
        // an artist chosen while the albums are hidden, before any album was selected: shown
        // again, the albums are refilled when a genre is chosen
        WindowTest.choose(MusicClient.iShowAlbums);
        // The list holds objects, not strings, so find looks up the entry whose text is Stone Band
        // before its index is taken.
        TestProgram.onEdt(() -> app.artistList.setSelectedIndex(app.artists.indexOf(find(app.artists.toArray(), "Stone Band"))));
        WindowTest.choose(MusicClient.iShowAlbums);
        TestProgram.onEdt(() -> app.genreList.setSelectedIndex(app.genres.indexOf(find(app.genres.toArray(), "Rock"))));
        // Once Rock is chosen, the artists shown are narrowed to that genre.
        assertEquals("[All (1 contributor), Stone Band]", TestProgram.onEdt(() -> app.artists.toString()));
        TestProgram.onEdt(() -> app.artistList.setSelectedIndex(1));
        // Stone Band's two albums are listed after the All entry.
        assertEquals("[All (2 albums), First Light, Live]", TestProgram.onEdt(() -> app.albums.toString()));
        // the artist's songs of one name on two albums are both listed
        assertEquals(List.of("Dawn", "Dawn", "Noon"), TestProgram.titles());
        // Index 1 is First Light, so only its two songs remain; idle waits for the table to be
        // refilled.
        TestProgram.onEdt(() -> app.albumList.setSelectedIndex(1));
        TestProgram.idle();
        assertEquals(List.of("Dawn", "Noon"), TestProgram.titles());
    }

    /**
     * Returns the first value whose toString equals name, or null if there is none.
     */
    static Object find(Object[] values, String name) {
        for (Object o : values) if (o.toString().equals(name)) return o;
        return null;
    }

    @Test @Order(4)
    void songInformation() throws Exception {
        TestProgram.onEdt(() -> app.table.setRowSelectionInterval(0, 0));
        TestProgram.key(app.table, KeyEvent.VK_I, InputEvent.CTRL_DOWN_MASK);
        JDialog info = TestProgram.dialog(SongInfoDialog.class);
        assertEquals("Title: Dawn\nArtist: Stone Band\nAlbum: First Light\nFile: " + dir.resolve("music/a/1.wav"),
            TestProgram.onEdt(() -> TestProgram.find(info, JTextArea.class, t -> true).getText()));
        TestProgram.click(MusicClient.iOK);
    }

    @Test @Order(5)
    void searchArtistsAlbumsAndSongs() throws Exception {
        TestProgram.key(app.table, KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK);
        Search search = TestProgram.dialog(Search.class);
        // Matching ignores case: "n" finds both songs named Dawn and Noon, and "o" finds Fog, Noon
        // and Smoke.
        assertEquals("[Dawn (Stone Band), Dawn (Stone Band), Noon (Stone Band)]", TestProgram.onEdt(() -> query(search, "n", search.bSongs)));
        assertEquals("[Fog  (Red Band), Noon (Stone Band), Smoke (Blue Trio)]", TestProgram.onEdt(() -> query(search, "o", search.bSongs)));
        assertEquals("[Blue Trio]", TestProgram.onEdt(() -> query(search, "trio", search.bArtists)));
        assertEquals("[Late Set (Blue Trio)]", TestProgram.onEdt(() -> query(search, "late", search.bAlbums)));
        TestProgram.onEdt(() -> query(search, "smoke", search.bSongs));
        TestProgram.onEdt(() -> search.matchList.setSelectedIndex(0));
        // Replace puts the chosen match into the table and closes the dialog.
        TestProgram.onEdt(() -> search.replace.doClick());
        assertEquals(List.of("Smoke"), TestProgram.titles());
        assertFalse(search.isShowing());
    }

    /**
     * Picks a search mode with its button, types the text and fires an action as Enter would, then
     * returns the matches as text. Callers run it on the event thread.
     */
    static String query(Search search, String text, javax.swing.AbstractButton mode) {
        mode.doClick();
        search.name.setText(text);
        search.name.postActionEvent();
        return search.matches.toString();
    }
}
