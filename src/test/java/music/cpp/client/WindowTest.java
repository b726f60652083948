/*
 * Starts one program on the three shared songs, after giving Noon the composer Ann Writer, and
 * checks the View menu's panel toggles, which role the artist list shows, sorting by the Title
 * header, and the copy and paste popup of a text field. Every test works on the same static
 * program, so each puts back what it toggles. Menu items are found by their text and clicked on
 * the event thread, and idle lets the window catch up before each check.
 */
package music.cpp.client;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.List;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * View › show/hide the library panel, genres, albums, images; what the artist list shows; sort by
 * a column header; the copy/paste popup of text fields.
 */
class WindowTest {
    @TempDir static Path dir;
    static MusicClient app;

    @BeforeAll
    static void start() throws Exception {
        File music = TestProgram.music(dir);
        AudioFile af = AudioFileIO.read(new File(music, "a/2.wav"));
        af.getTag().setField(FieldKey.COMPOSER, "Ann Writer");
        af.commit();
        app = TestProgram.start(dir, music, 3);
    }

    static void choose(String item) throws Exception {
        // Looks in the menu bar the frame has, or in menubar if none is set, with any & taken out
        // of the text.
        JMenuItem m = TestProgram.menuItem(item);
        // Clicked directly, which is fine only for items that open no modal dialog.
        TestProgram.onEdt(() -> m.doClick());
        TestProgram.idle();
    }

    @Test
    void panelsAreHiddenAndShown() throws Exception {
        // The panels and items arrays go in the same order, so index i pairs a panel with its
        // item.
        Component[] panels = { app.libraryPanel, app.genreList, app.albumList, app.imagePanel };
        String[] items = { MusicClient.iShowLibrary, MusicClient.iShowGenres, MusicClient.iShowAlbums, MusicClient.iShowImages };
        // images first: its item works only while the library panel shows
        for (int i : new int[] { 3, 1, 2, 0 }) {
            assertTrue(panels[i].isShowing(), items[i]);
            choose(items[i]);
            assertFalse(panels[i].isShowing(), items[i]);
            // The second click shows the panel again, so later checks and tests find it as it
            // started.
            choose(items[i]);
            assertTrue(panels[i].isShowing(), items[i]);
        }
    }

    static String artists() throws Exception {
        return TestProgram.onEdt(() -> app.artists.toString());
    }

    @Test
    void artistListShowsTheChosenRole() throws Exception {
        // The default list holds both the composer and the performing artist.
        assertTrue(artists().contains("Ann Writer") && artists().contains("Stone Band"));
        choose(MusicClient.iComposers);
        // The label over the list takes the item's text.
        assertEquals(MusicClient.iComposers, app.artistsLabel.getText());
        assertTrue(artists().contains("Ann Writer") && !artists().contains("Stone Band"));
        choose(MusicClient.iArtists);
        assertTrue(!artists().contains("Ann Writer") && artists().contains("Stone Band"));
        // Contributors covers the composer too.
        choose(MusicClient.iContributors);
        assertTrue(artists().contains("Ann Writer"));
    }

    @Test
    void clickOnAColumnHeaderSorts() throws Exception {
        Runnable click = () -> {
            // Finds the Title column's current view index through its identifier, then presses at
            // the middle of its header cell.
            Rectangle r = app.header.getHeaderRect(app.table.getColumnModel().getColumnIndex(MusicClient.iFieldTitle));
            app.header.dispatchEvent(new MouseEvent(app.header, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                InputEvent.BUTTON1_DOWN_MASK, r.x + r.width / 2, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
        };
        TestProgram.onEdt(click);
        TestProgram.idle();
        // The first click sorts ascending.
        assertEquals(List.of("Dawn", "Noon", "Smoke"), TestProgram.titles());
        TestProgram.onEdt(click);
        TestProgram.idle();
        // The second click on the same header reverses the order.
        assertEquals(List.of("Smoke", "Noon", "Dawn"), TestProgram.titles());
    }

    /**
     * right-clicks the field and clicks the popup's item; an item that finds the field without
     * the focus (under Xvfb, with no window manager, the popup may take it) acts once the field
     * has it again
     */
    static void popup(JTextField f, String item) throws Exception {
        // Sends press, release and click, with only the release marked as the popup trigger, to
        // open the field's popup.
        for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
            TestProgram.onEdt(() -> f.dispatchEvent(new MouseEvent(f, id, System.currentTimeMillis(),
                InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, id == MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON3)));
        TestProgram.onEdt(() -> {
            // The first element of the selected path is the popup just opened, and its items are
            // matched by text.
            MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
            for (MenuElement e : path[0].getSubElements())
                if (((JMenuItem) e).getText().equals(item)) ((JMenuItem) e).doClick();
        });
        TestProgram.onEdt(() -> f.requestFocusInWindow());
        TestProgram.waitFor(f::hasFocus, 5000);
        TestProgram.idle();
    }

    @Test
    void textFieldPopupCopiesAndPastes() throws Exception {
        // The registration dialog is modal, so its menu item is clicked later.
        TestProgram.later(TestProgram.menuItem(MusicClient.iEnterKey)::doClick);
        JDialog d = TestProgram.dialog(RegistrationDialog.class);
        JTextField key = TestProgram.find(d, JTextField.class, f -> f.isEditable());
        TestProgram.onEdt(() -> {
            key.setText("ABCD-1234");
            key.selectAll();
        });
        popup(key, "Copy");
        // After setText the caret is at the end, so the paste lands after the x and gives
        // xABCD-1234.
        TestProgram.onEdt(() -> key.setText("x"));
        popup(key, "Paste");
        assertEquals("xABCD-1234", key.getText());
        // Hiding the modal dialog ends its loop, so the event thread is free for the other tests.
        TestProgram.onEdt(() -> d.setVisible(false));
    }
}
