/*
 * Checks the client's media web server and its HTML report through the user interface. Before all
 * tests a free port is found, a fourth, large song is added, and the client is started with the
 * media server on that port. The browser setting is pointed at a script that records its argument
 * to a file, which browsed() waits for, reads and deletes. page() fetches the server's root page
 * over HTTP. The tests share the running client, and each test that stops the server starts it
 * again before closing the dialog, so the next test finds it running.
 */
package music.cpp.client;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The media server: started by -mmserver PORT, stopped, started and shown in the browser
 * from Options › Services; the HTML report, written and opened in the browser. The
 * browser is a script that records its argument.
 */
class ServicesTest {
    @TempDir static Path dir;
    static MusicClient app;
    static int port;
    static File browsed;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system pick a free port; the socket is closed when the try ends, so the
        // client can bind that port itself.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        File music = TestProgram.music(dir);
        // 1536L << 20 is 1536 × 1,048,576 = 1,610,612,736, which is 1536 / 1024 = 1.50 in units of
        // 2^30, the disk space the report test expects.
        TestProgram.wav(new File(music, "c/long.wav"), 1536L << 20);
        // The report test expects four songs: the three of the music folder plus the long one.
        app = TestProgram.start(dir, music, 4, "-mmserver", String.valueOf(port));
        browsed = dir.resolve("browsed.txt").toFile();
        File script = TestProgram.recorder(dir.resolve("browser.sh").toFile(), browsed);
        ConfigDialog d = OptionsTest.options(app, ConfigDialog.iApplications);
        // From here on, opening a page or file in the browser runs the recording script.
        TestProgram.onEdt(() -> d.applicationsPanel.browser.setText(script.getPath()));
        OptionsTest.ok(d);
    }

    static String page() throws IOException {
        // If nothing listens on the port, getInputStream throws an IOException, which the stop
        // test relies on.
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + "/").openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** what the browser was given since the last call */
    static String browsed() throws Exception {
        // Waits up to 10 seconds for the script to write a line. The file is deleted after
        // reading, so the next call sees only the next argument.
        TestProgram.waitFor(() -> TestProgram.lines(browsed) > 0, 10000);
        String s = Files.readString(browsed.toPath()).trim();
        browsed.delete();
        return s;
    }

    @Test
    void mediaServerStopsStartsAndShows() throws Exception {
        TestProgram.waitFor(app::isMMServerRunning, 10000);
        // (?s) lets . match line breaks, so the page must list each artist, then its album, then
        // its songs in this order.
        assertTrue(page().matches("(?s).*Blue Trio.*Late Set.*Smoke.*Stone Band.*First Light.*Dawn.*Noon.*"));

        ConfigDialog d = OptionsTest.options(app, ConfigDialog.iServices);
        ServicesPanel s = d.servicesPanel;
        // While the server runs, its port field stays disabled.
        assertFalse(s.port.isEnabled());
        TestProgram.press(s, ServicesPanel.iServicesStop);
        TestProgram.waitFor(() -> ServicesPanel.iServicesStart.equals(s.start.getText()), 10000);
        // Once stopped, the server no longer answers, so fetching the page must fail.
        assertThrows(IOException.class, ServicesTest::page);
        assertTrue(s.port.isEnabled());

        TestProgram.press(s, ServicesPanel.iServicesStart);
        TestProgram.waitFor(() -> ServicesPanel.iServicesStop.equals(s.start.getText()), 10000);
        assertTrue(page().contains("Smoke"));
        TestProgram.press(s, ServicesPanel.iServicesShow);
        // Show must hand the browser the server's local address on the chosen port.
        assertEquals("http://localhost:" + port + "/", browsed());
        OptionsTest.ok(d);
    }

    @Test
    void busyPortIsReported() throws Exception {
        TestProgram.waitFor(app::isMMServerRunning, 10000);
        ConfigDialog d = OptionsTest.options(app, ConfigDialog.iServices);
        ServicesPanel s = d.servicesPanel;
        TestProgram.press(s, ServicesPanel.iServicesStop);
        TestProgram.waitFor(() -> s.port.isEnabled(), 10000);
        // Messages are written to messages.txt in the folder of the client's configuration file.
        File messages = new File(app.config.getParentFile(), "messages.txt");
        // The socket stays open while Start is pressed, so the port is taken; it is closed when
        // the try block ends.
        try (ServerSocket busy = new ServerSocket(0)) {
            TestProgram.onEdt(() -> s.port.setText(String.valueOf(busy.getLocalPort())));
            TestProgram.press(s, ServicesPanel.iServicesStart);
            TestProgram.waitFor(() -> messages.exists(), 10000);
            assertTrue(Files.readString(messages.toPath()).contains(ServicesPanel.iUnableStartServer));
            // After the failed start the button must still offer Start.
            assertEquals(ServicesPanel.iServicesStart, s.start.getText());
        }
        // Back on the original port, so the server runs again for the later tests.
        TestProgram.onEdt(() -> s.port.setText(String.valueOf(port)));
        TestProgram.press(s, ServicesPanel.iServicesStart);
        TestProgram.waitFor(() -> ServicesPanel.iServicesStop.equals(s.start.getText()), 10000);
        OptionsTest.ok(d);
    }

    @Test
    void reportIsWrittenAndOpened() throws Exception {
        File report = dir.resolve("report.html").toFile();
        // The click goes through TestProgram.later so this thread is free to answer the file
        // chooser and the question that follow.
        TestProgram.later(TestProgram.menuItem(MusicClient.iGenerateReport)::doClick);
        TestProgram.chooseFile(report);
        TestProgram.press(TestProgram.message(MusicClient.iAskViewReport), MusicClient.iYes);
        assertEquals(report.getAbsolutePath(), browsed());
        String html = Files.readString(report.toPath());
        // The four songs include the large one added before all tests.
        assertTrue(html.contains("<TD>Songs</TD><TD>4</TD>"));
        assertTrue(html.contains("<TD>Disk space</TD><TD>1.50GB</TD>"));
        // Each artist is in bold, and each of its albums is on the next line, indented with
        // non-breaking spaces.
        assertTrue(html.matches("(?s).*<B>Blue Trio</B><BR>\\s*(&nbsp;)+Late Set<BR>.*<B>Stone Band</B><BR>\\s*(&nbsp;)+First Light<BR>.*"));
    }
}
