/*
 * Drives the options dialog as a user would and checks that each page's settings reach the running
 * client once OK is pressed. One client is started for the whole class, so every test works on the
 * same client and sees whatever settings the others left. The options helper opens the dialog from
 * its menu item and picks a page by name. The ok helper presses OK and then waits before anything
 * is checked. Both helpers are also called from the server-options and services tests.
 */
package music.cpp.client;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.Vector;
import javax.swing.JList;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Pages of File › Customize options, set in the dialog, OK. */
class OptionsTest {
    /**
     * Shared by every test of the class, because the client is started only once on this
     * directory.
     */
    @TempDir static Path dir;
    static MusicClient app;

    @BeforeAll
    static void start() throws Exception {
        app = TestProgram.start(dir, TestProgram.music(dir), 3);
    }

    /** opens File › Customize options on this page */
    static ConfigDialog options(MusicClient app, String page) throws Exception {
        // The click goes through TestProgram.later so this thread is free to go on and find the
        // dialog the click opens.
        TestProgram.later(TestProgram.menuItem(MusicClient.iCustomizeOptions)::doClick);
        ConfigDialog d = TestProgram.dialog(ConfigDialog.class);
        // Selects the page by its name in the JList found in the dialog, on the event thread;
        // false leaves the list unscrolled.
        TestProgram.onEdt(() -> TestProgram.find(d, JList.class, l -> true).setSelectedValue(page, false));
        return d;
    }

    static void ok(ConfigDialog d) throws Exception {
        TestProgram.press(d, MusicClient.iOK);
        // Waits up to 20 seconds for the dialog to close, then for the program to go idle, so the
        // asserts after ok see the settings applied.
        TestProgram.waitFor(() -> !d.isShowing(), 20000);
        TestProgram.idle();
    }

    @Test
    void applicationsAreTakenOnOk() throws Exception {
        ConfigDialog d = options(app, ConfigDialog.iApplications);
        TestProgram.onEdt(() -> {
            d.applicationsPanel.player.setText("/opt/play");
            d.applicationsPanel.browser.setText("/opt/browse");
        });
        ok(d);
        assertEquals("/opt/play", MusicClient.getPlayer());
        assertEquals("/opt/browse", MusicClient.getBrowser());
    }

    @Test
    void generalOptionsAndResetOfIgnoredDuplicates() throws Exception {
        Vector<Song> songs = app.userEngine.getSongs();
        songs.get(0).setIgnoreDuplicate(true);
        songs.get(1).setIgnoreDuplicate(true);
        ConfigDialog d = options(app, ConfigDialog.iGeneralOptions);
        GeneralOptions g = d.generalOptions;
        // Two songs were marked just above, so the label must end in a count of 2 before the
        // reset.
        assertTrue(TestProgram.onEdt(() -> g.duplicates.getText()).endsWith(": 2"));
        TestProgram.press(g, GeneralOptions.iReset);
        TestProgram.waitFor(() -> g.duplicates.getText().endsWith(": 0"), 5000);
        assertFalse(g.reset.isEnabled());
        TestProgram.onEdt(() -> g.vbr.setSelected(!g.vbr.isSelected()));
        // Read back after the toggle, so the check holds whatever value the client had stored.
        boolean vbr = g.vbr.isSelected();
        ok(d);
        assertEquals(0, app.countMarkedDuplicates());
        assertEquals(vbr, app.getScanVBR());
    }

    @Test
    void unregisteredMixSizeIsCapped() throws Exception {
        ConfigDialog d = options(app, ConfigDialog.iMixOptions);
        TestProgram.onEdt(() -> {
            d.mixOptions.sizeTypeList.setSelectedIndex(0);
            d.mixOptions.playlistSize.setText("120");
            d.mixOptions.variety.setValue(7);
        });
        TestProgram.press(d, MusicClient.iOK);
        // With the first size type and a size of 120, OK brings up a message that must be answered
        // before the dialog closes; the size then taken is 75, not 120.
        TestProgram.press(TestProgram.message(PlaylistOptions.iBuyAnySizeMix), MusicClient.iOK);
        TestProgram.waitFor(() -> !d.isShowing(), 20000);
        assertEquals(75, app.getPlaylistSize());
        assertEquals(7, app.getVariety());
    }

    @Test
    void addedColumnShowsInTheTable() throws Exception {
        ConfigDialog d = options(app, ConfigDialog.iPlaylistView);
        TableConfigurationPanel t = d.playlistView;
        TestProgram.onEdt(() -> {
            // Finds the year field by its text in the list of available columns and selects it, so
            // Add moves it to the shown columns.
            for (int i = 0; i < t.optionsModel.size(); i++)
                if (t.optionsModel.get(i).toString().equals(MusicClient.iFieldYear)) t.options.setSelectedIndex(i);
        });
        TestProgram.press(t, TableConfigurationPanel.iAdd);
        TestProgram.waitFor(() -> t.toolbarModel.toString().contains(MusicClient.iFieldYear), 5000);
        ok(d);
        // getColumnIndex throws IllegalArgumentException for a missing column, so this passes only
        // if the year column was added.
        assertTrue(app.table.getColumnModel().getColumnIndex(MusicClient.iFieldYear) >= 0);
    }

    @Test
    void shuffleTypeIsChosen() throws Exception {
        ConfigDialog d = options(app, ConfigDialog.iShuffle);
        // Selecting the button at index 3 must set the client's shuffle type to 3.
        TestProgram.onEdt(() -> d.shufflePanel.rb[3].setSelected(true));
        ok(d);
        assertEquals(3, app.shuffleType);
    }
}
