package music.cpp.client;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * StringResource.main compares .rc files into strings.html and, for two files, lists the
 * entries the second one lacks in <xx_yy>.txt.
 */
class StringResourceTest {
    @TempDir Path dir;

    @Test
    void comparesTwoFilesIntoTableAndMissingList() throws Exception {
        Path en = dir.resolve("english.rc"), es = dir.resolve("espanol.rc");
        Files.writeString(en, "IDSTR_ZZ_ONE  L\"One %s\"\nIDSTR_ZZ_TWO  L\"Two\\nlines\"\n");
        // an id with nothing after it, and a dialog id with no space after its + part, hold no value
        Files.writeString(es, "IDSTR_ZZ_ONE  L\"Uno %s\"\nIDSTR_ZZ_END \nIDSTR_ZZ_DLG +1\n");
        try {
            StringResource.main(new String[] { en.toString(), es.toString() });
        } catch (IOException noBrowser) {
            // the last step starts a Windows browser on the page
        }
        String html = Files.readString(dir.resolve("strings.html"));
        assertTrue(html.contains("<TH>english.rc</TH><TH>espanol.rc</TH>"));
        assertTrue(html.contains("<TD WIDTH=300>IDSTR_ZZ_ONE</TD><TD WIDTH=400>One <FONT COLOR=#0000ff>%s</FONT></TD>"
            + "<TD WIDTH=400>Uno <FONT COLOR=#0000ff>%s</FONT></TD>"), html);
        assertTrue(html.contains("<TD WIDTH=300>IDSTR_ZZ_TWO</TD><TD WIDTH=400>Two<FONT COLOR=#00ff00>\\n</FONT>lines</TD>"
            + "<TD WIDTH=400><FONT COLOR=#ff0000>Missing!</FONT></TD>"));
        String missing = Files.readString(dir.resolve("en_es.txt"));
        assertTrue(missing.contains("IDSTR_ZZ_TWO                            L\"Two\\nlines\"\n"), missing);
        assertFalse(missing.contains("IDSTR_ZZ_ONE"));
    }
}
