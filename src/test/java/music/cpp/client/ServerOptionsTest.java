package music.cpp.client;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Options › Server options sets the proxy and its login; they reach the engine and are
 * kept across a restart (the preferences file).
 */
class ServerOptionsTest {
    @TempDir static Path dir;

    @Test
    void proxyAndLoginAreKeptAcrossARestart() throws Exception {
        MusicClient app = TestProgram.start(dir, "-nopopups", "-noauto");
        ConfigDialog d = OptionsTest.options(app, ConfigDialog.iServerOptions);
        LibraryOptions o = d.serverPanel;
        TestProgram.onEdt(() -> {
            o.useProxy.doClick();
            o.host.setText("proxy.example");
            o.port.setText("3128");
            o.useProxyAuth.doClick();
            o.user.setText("ann");
            o.pass.setText("secret");
        });
        OptionsTest.ok(d);
        assertEquals("proxy.example:3128", NativeEngine.getProxy());

        TestProgram.later(TestProgram.menuItem(MusicClient.iExit)::doClick);
        TestProgram.waitFor(() -> TestProgram.exits.status != null, 20000);
        // a new engine knows no proxy until the program hands it one
        NativeEngine.setProxy(null, 0);
        TestProgram.onEdt(app::dispose);
        app = TestProgram.start(dir, "-nopopups", "-noauto");
        assertEquals("proxy.example:3128", NativeEngine.getProxy());

        d = OptionsTest.options(app, ConfigDialog.iServerOptions);
        LibraryOptions p = d.serverPanel;
        assertTrue(p.useProxy.isSelected() && p.useProxyAuth.isSelected() && p.user.isEnabled());
        assertEquals("proxy.example 3128 ann secret",
                     p.host.getText() + " " + p.port.getText() + " " + p.user.getText() + " " + new String(p.pass.getPassword()));
        OptionsTest.ok(d);
    }
}
