package music.cpp.client;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs 1 and 21 on the engine stand-in: adding a folder of tagged files gives genres, artists,
 * albums and songs from the tags, one object per id, kept in the library file.
 */
class EngineStandInTest {
    @TempDir Path dir;

    /** a second of silence as a 16-bit mono WAV file, tagged */
    static void song(File f, String title, String artist, String album, String genre) throws Exception {
        Logger.getLogger("org.jaudiotagger").setLevel(Level.OFF);
        f.getParentFile().mkdirs();
        int n = 16000;
        try (DataOutputStream o = new DataOutputStream(new FileOutputStream(f))) {
            o.writeBytes("RIFF"); o.writeInt(Integer.reverseBytes(36 + n)); o.writeBytes("WAVEfmt ");
            o.writeInt(Integer.reverseBytes(16)); o.writeShort(0x0100); o.writeShort(0x0100);
            o.writeInt(Integer.reverseBytes(8000)); o.writeInt(Integer.reverseBytes(16000));
            o.writeShort(0x0200); o.writeShort(0x1000);
            o.writeBytes("data"); o.writeInt(Integer.reverseBytes(n)); o.write(new byte[n]);
        }
        AudioFile af = AudioFileIO.read(f);
        Tag t = af.getTagOrCreateAndSetDefault();
        t.setField(FieldKey.TITLE, title); t.setField(FieldKey.ARTIST, artist);
        t.setField(FieldKey.ALBUM, album); t.setField(FieldKey.GENRE, genre);
        af.commit();
    }

    @Test
    void addsAFolderAndKeepsItInTheLibraryFile() throws Exception {
        File music = dir.resolve("music").toFile();
        song(new File(music, "a/1.wav"), "Dawn", "Stone Band", "First Light", "Rock");
        song(new File(music, "a/2.wav"), "Noon", "Stone Band", "First Light", "Rock");
        song(new File(music, "b/1.wav"), "Smoke", "Blue Trio", "Late Set", "Jazz");
        File lib = dir.resolve("test.m3lib").toFile();
        NativeEngine.dll.setName("MusicMagic");

        NativeEngine engine = new NativeEngine(null, lib, false, false);
        Vector songs = engine.addMusic(music.getPath(), true);
        assertEquals(3, songs.size());
        assertEquals("[Jazz, Rock]", engine.getGenres().toString());
        assertEquals("[Blue Trio, Stone Band]", engine.getArtists(null, false).toString());
        Song dawn = engine.getSongByFile(new File(music, "a/1.wav").getPath());
        assertEquals("Dawn", dawn.name());
        assertEquals("First Light", dawn.getField(0));
        assertEquals("Stone Band", dawn.getField(1));
        assertEquals("0:01", dawn.getField(2));
        assertSame(dawn.artist(), engine.getArtists(null, false).get(1));
        assertEquals(2, engine.getSongs(dawn.album(), false).size());
        engine.setGenres(new GenreInfo[] { dawn.genre() });
        assertEquals("[Stone Band]", engine.getArtists(null, true).toString());
        assertEquals(1, NativeEngine.checkKey("any key"));
        assertEquals('-', NativeEngine.getTrialKey("someone@example.com", false).charAt(0));
        engine.shutdown();

        NativeEngine again = new NativeEngine(null, lib, false, false);
        assertEquals(3, again.size());
        assertEquals("[First Light, Late Set]", again.getAlbums(null, false).toString());
    }
}
