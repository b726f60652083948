package music.cpp.client;

import static music.cpp.client.PlaylistsTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * A folder added as a disk device, its first selection, refresh,
 * properties, songs copied to it and to disk, closing it and finding it again with Scan.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DevicesTest {
    @TempDir static Path dir;
    static MusicClient app;
    static File player, devices;

    @BeforeAll
    static void start() throws Exception {
        File music = TestProgram.music(dir);
        player = dir.resolve("player").toFile();
        TestProgram.song(new File(player, "x/1.wav"), "Echo", "Far Band", "Away", "Pop");
        app = TestProgram.start(dir, music, 3);
        devices = new File(TestProgram.home(app), "devices/devices");
    }

    /** the node's songs in the table, the node selected */
    static void show(String name) throws Exception {
        TestProgram.selectInTree(name);
        TestProgram.onEdt(() -> app.setList(app.viewEngine.getSongs(), true, ""));
        TestProgram.idle();
    }

    /** sets the publish pattern fields of the properties dialog that is showing and presses OK */
    static void patterns(String songs, String lists) throws Exception {
        PropertiesDialog d = TestProgram.dialog(PropertiesDialog.class);
        TestProgram.onEdt(() -> {
            d.spp.setText(songs);
            d.ppp.setText(lists);
        });
        TestProgram.click(MusicClient.iOK);
        TestProgram.idle();
    }

    /** a device added, its first selection, refresh, publish patterns and a song copied to it */
    @Test
    @Order(1)
    void addDeviceSelectRefreshPublish() throws Exception {
        TestProgram.menu(MusicClient.iFMAddDevice.replace("&", ""));
        TestProgram.chooseFile(player);
        TestProgram.waitFor(() -> TestProgram.treeRow("player") >= 0, 20000);
        assertTrue(Files.readString(devices.toPath()).startsWith(player.getPath() + "\t"));

        // the first selection offers to scan the device, keeping its library file on it
        int r = TestProgram.treeRow("player");
        TestProgram.later(() -> app.libraryTree.setSelectionRow(r));
        tickAndClick(MusicClient.iYes);
        TestProgram.waitFor(() -> app.viewEngine.size() == 1, 20000);
        assertEquals(new File(player, "autoload.m3lib").getPath(), app.viewEngine.getFile());

        TestProgram.song(new File(player, "x/2.wav"), "Wave", "Far Band", "Away", "Pop");
        popup("player", MusicClient.iRefresh);
        TestProgram.waitFor(() -> app.viewEngine.size() == 2, 20000);

        // the device's publish patterns, then a library song copied to it
        popup("player", MusicClient.iProperties);
        patterns("%genre/%title.%ext", "lists/%name.m3u");
        show(LibraryFilter.iLibrary);
        TestProgram.onEdt(() -> app.table.setRowSelectionInterval(1, 1));
        dropOn("player");
        File copy = new File(player, "Rock/Dawn.wav");
        TestProgram.waitFor(copy::isFile, 20000);
        NativeEngine device = app.thunks.isEmpty() ? null : ((DeviceThunk) app.thunks.get(0)).getEngine();
        TestProgram.waitFor(() -> device.size() == 3, 20000);

        // a playlist on the device: a named playlist, a device song dropped on it, saved by the playlist pattern
        popup("player", MusicClient.iNewPlaylist);
        TestProgram.typeInDialog("road");
        TestProgram.click("OK");
        TestProgram.waitFor(() -> TestProgram.treeRow("road") >= 0, 20000);
        show("player");
        TestProgram.onEdt(() -> app.table.setRowSelectionInterval(0, 0));
        String first = TestProgram.onEdt(() -> ((Song) app.table.getValueAt(0, MusicClient.TitleOffset)).mp3().getPath());
        dropOn("road");
        popup("road", MusicClient.iSavePlaylist);
        assertEquals(List.of(first), Files.readAllLines(new File(player, "lists/road.m3u").toPath()));

        // the library's properties name the disk copy's pattern; a device song copied beside the library
        popup(LibraryFilter.iLibrary, MusicClient.iProperties);
        patterns("copies/%file", "%name.m3u");
        show("player");
        TestProgram.onEdt(() -> app.table.setRowSelectionInterval(0, 0));
        dropOn(LibraryFilter.iLibrary);
        File lib = new File(app.userEngine.getFile()).getParentFile();
        TestProgram.waitFor(() -> app.userEngine.size() == 4, 20000);
        assertTrue(new File(lib, "copies/1.wav").isFile() || new File(lib, "copies/2.wav").isFile());
    }

    /** a closed device is forgotten; Scan opens the devices remembered */
    @Test
    @Order(2)
    void closeAndScan() throws Exception {
        List<String> remembered = Files.readAllLines(devices.toPath());
        popup("player", MusicClient.iCloseDevice);
        TestProgram.click(MusicClient.iYes);
        TestProgram.waitFor(() -> TestProgram.treeRow("player") < 0, 20000);
        assertEquals(0, Files.readAllLines(devices.toPath()).size());

        Files.write(devices.toPath(), remembered);
        TestProgram.menu(MusicClient.iFMScanDevices.replace("&", ""));
        TestProgram.waitFor(() -> TestProgram.treeRow("player") >= 0, 20000);
        assertEquals(3, ((DeviceThunk) app.thunks.get(0)).getEngine().size());
    }
}
