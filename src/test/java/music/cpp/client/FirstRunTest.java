/*
 * Starts a client with no library and checks a first run end to end. Songs come in from the
 * chooser offered at start, from the Add songs menu and from a drop on the song table, and the
 * key, web, support, tips and About menus behave as expected. All tests share one client and run
 * in @Order sequence, so counts carry over: three songs after the first test and five after the
 * second, which About then reports. Programs the client launches are replaced by recorder scripts
 * whose logs the tests read.
 */
package music.cpp.client;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.TreeSet;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * A first start with an empty library and popups on; songs added
 * from the chooser it offers, from Library › Add songs and by dropping files; the Help menu and
 * the key dialog.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FirstRunTest {
    @TempDir static Path dir;
    static MusicClient app;

    @BeforeAll
    static void start() throws Exception {
        // a Swedish user, with a Swedish strings file beside the program
        System.setProperty("user.language", "sv");
        // The strings file only has to exist while the client starts; the finally block removes it
        // even if start fails, and the first test expects the first menu to carry its title.
        File svenska = new File(System.getProperty("install.root"), "cpp/win32/svenska.rc");
        svenska.getParentFile().mkdirs();
        Files.writeString(svenska.toPath(), "IDSTR_FILE  L\"&Arkiv\"\n");
        try {
            app = TestProgram.start(dir);
        } finally {
            svenska.delete();
        }
    }

    /** picks f in the showing song chooser */
    static void choose(File f) throws Exception {
        // Asserts the chooser's title, so a different dialog showing fails the test here.
        JFileChooser c = TestProgram.fileChooser();
        TestProgram.onEdt(() -> {
            assertEquals(MusicClient.iSelectMusic, c.getDialogTitle());
            c.setSelectedFiles(new File[] { f });
            c.approveSelection();
        });
    }

    @Test @Order(1)
    void emptyLibraryOffersAddSongs() throws Exception {
        choose(TestProgram.music(dir));
        // The three songs give two genres and two artists, each list headed by an All entry with
        // its count.
        TestProgram.waitFor(() -> app.table.getRowCount() == 3, 20000);
        TestProgram.idle();
        assertEquals("[All (2 genres), Jazz, Rock]", TestProgram.onEdt(() -> app.genres.toString()));
        assertEquals("[All (2 contributors), Blue Trio, Stone Band]", TestProgram.onEdt(() -> app.artists.toString()));
        assertTrue(TestProgram.onEdt(() -> app.statusBar.label.getText()).startsWith("Songs: 3 ("));
        assertEquals("Arkiv", TestProgram.onEdt(() -> app.menubar.getMenu(0).getText().trim()));
    }

    @Test @Order(2)
    void addSongsFromTheMenuAndByDrop() throws Exception {
        File more = TestProgram.song(dir.resolve("more/1.wav").toFile(), "Dusk", "Stone Band", "First Light", "Rock");
        TestProgram.menu("Add songs...");
        choose(more);
        TestProgram.waitFor(() -> app.table.getRowCount() == 4, 20000);

        File dropped = TestProgram.song(dir.resolve("dropped/1.wav").toFile(), "Tide", "Sea Choir", "Waves", "Folk");
        // Offers only the Java file list flavour and hands over the folder that holds the new
        // song, so the drop adds a directory rather than a single file.
        Transferable files = new Transferable() {
            public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] { DataFlavor.javaFileListFlavor }; }
            public boolean isDataFlavorSupported(DataFlavor f) { return DataFlavor.javaFileListFlavor.equals(f); }
            public Object getTransferData(DataFlavor f) { return List.of(dropped.getParentFile()); }
        };
        TestProgram.onEdt(() -> {
            DropTarget t = app.table.getDropTarget();
            // The event is built by hand with its two methods overridden, because a bare context
            // has no transfer of its own to read; drop is called directly on the table's target on
            // the event thread.
            t.drop(new DropTargetDropEvent(t.getDropTargetContext(), new Point(1, 1), DnDConstants.ACTION_COPY,
                DnDConstants.ACTION_COPY, false) {
                public DataFlavor[] getCurrentDataFlavors() { return files.getTransferDataFlavors(); }
                public Transferable getTransferable() { return files; }
            });
        });
        TestProgram.waitFor(() -> app.table.getRowCount() == 5, 20000);
        TestProgram.idle();
        assertEquals("[All (3 genres), Folk, Jazz, Rock]", TestProgram.onEdt(() -> app.genres.toString()));
    }

    @Test @Order(3)
    void keysAreRefused() throws Exception {
        TestProgram.menu("Enter key...");
        JDialog reg = TestProgram.dialog(MusicClient.STRINGS.get("IDSTR_REG_MSG2"));
        // Only the editable text field takes the key; pressing OK is then expected to show the
        // invalid-key message.
        TestProgram.onEdt(() -> TestProgram.find(reg, JTextField.class, f -> f.isEditable()).setText("ABCD-EFGH-IJKL-MNOP-QRST"));
        TestProgram.press(reg, MusicClient.iOK);
        TestProgram.press(TestProgram.dialog(RegistrationDialog.iInvalidKey), MusicClient.iOK);
        TestProgram.press(reg, RegistrationDialog.iTrial);
        JDialog email = TestProgram.dialog(RegistrationDialog.iEmail);
        TestProgram.onEdt(() -> TestProgram.find(email, JTextField.class, f -> true).setText("me@example.com"));
        TestProgram.press(email, UIManager.getString("OptionPane.okButtonText"));
        // The trial answer is found by the trial key for that address minus its first character;
        // afterwards the client is still neither active nor holding a key.
        TestProgram.press(TestProgram.dialog(NativeEngine.getTrialKey("me@example.com", false).substring(1)), MusicClient.iOK);
        assertFalse(app.active);
        assertNull(app.getKey());
    }

    @Test @Order(4)
    void webPagesAndSupportOpenTheChosenPrograms() throws Exception {
        File log = dir.resolve("opened.txt").toFile();
        File program = TestProgram.recorder(dir.resolve("open.sh").toFile(), log);
        // Browser and mail client both point to the recorder, so each of the four menu actions
        // adds one line to the log.
        MusicClient.setBrowser(program.getPath());
        MusicClient.setMailClient(program.getPath());
        TestProgram.menu("Web site");
        TestProgram.menu("Forums");
        TestProgram.menu("Purchase...");
        TestProgram.menu("Contact support...");
        TestProgram.press(TestProgram.dialog(MusicClient.iBuyEmailSupport), MusicClient.iOK);
        TestProgram.waitFor(() -> TestProgram.lines(log) == 4, 20000);
        // Compared as a sorted set, since the four launches may finish in any order.
        assertEquals("[http://forums.vendor.example/, http://mixer.vendor.example/purchase, http://www.vendor.example/, "
            + "mailto:support@vendor.example?subject=Linux%20Feedback]", new TreeSet<>(Files.readAllLines(log.toPath())).toString());
    }

    @Test @Order(5)
    void webBrowserMainOpensTheBrowser() throws Exception {
        File log = dir.resolve("main.txt").toFile();
        File program = TestProgram.recorder(dir.resolve("browser.sh").toFile(), log);
        MusicClient.setBrowser(program.getPath());
        // With no arguments, main is expected to open the home page through the browser set above.
        WebBrowser.main(new String[0]);
        TestProgram.waitFor(() -> TestProgram.lines(log) == 1, 20000);
        assertEquals("[http://www.vendor.example]", Files.readAllLines(log.toPath()).toString());
    }

    @Test @Order(6)
    void tipsShowOneAfterAnother() throws Exception {
        TestProgram.menu("Tips...");
        JDialog tips = TestProgram.dialog(MusicClient.STRINGS.get("IDSTR_J_TIP_OF_THE_DAY"));
        // The first tip is read from the client, so the test works whichever tip the counter
        // starts at.
        int first = app.currentTip;
        assertNotNull(TestProgram.find(tips, JTextArea.class, t -> t.getText().equals(tips(first))));
        TestProgram.press(tips, MusicClient.STRINGS.get("IDSTR_NEXT"));
        TestProgram.waitFor(() -> TestProgram.find(tips, JTextArea.class, t -> t.getText().equals(tips(first + 1))) != null, 20000);
        TestProgram.press(tips, MusicClient.STRINGS.get("IDSTR_CLOSE"));
    }

    static String tips(int n) {
        return MusicClient.STRINGS.get("IDSTR_TIPS + " + n);
    }

    @Test @Order(7)
    void aboutCountsTheSongs() throws Exception {
        TestProgram.menu("About...");
        JDialog about = TestProgram.dialog(AboutDialog.VERSION);
        // Five songs, added by the first two tests, are expected in the count.
        assertNotNull(TestProgram.find(about, Component.class,
            c -> c instanceof JLabel && ((JLabel) c).getText().equals("Songs in the library: 5")));
        TestProgram.press(about, MusicClient.iOK);
    }
}
