/*
 * Starts one program for the whole class on a music folder and a library file, and each test then
 * picks a song by title, acts on it by a key, a popup item or a drop, and checks the audio file on
 * disk through jaudiotagger. The folder holds the three shared songs plus six more, each set up
 * for one test. The program and the files are static and shared, so a test's changes, such as
 * Smoke's new artist or the moved Wind song, stay in place for any test that runs after it. The
 * helpers keep Swing work on the event thread and wait out the program's background work and
 * dialogs before each check.
 */
package music.cpp.client;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.List;
import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.ArtworkFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tags, tags from file names, organizing files, analysis data stored in
 * the files and cover art, on one running program.
 */
class TagsTest {
    @TempDir static Path dir;
    static MusicClient app;
    static File music;

    @BeforeAll
    static void start() throws Exception {
        music = TestProgram.music(dir);
        // The folder and file name fit the pattern %artist/%track - %title: "Zed Band" matches the
        // artist tag, "07" gives a track the tag lacks, and "Rain" differs from the title tag "x",
        // so only track and title get suggested.
        AudioFile rain = AudioFileIO.read(TestProgram.song(new File(music, "c/Zed Band/07 - Rain.wav"), "x", "Zed Band", "Sky", "Pop"));
        // The comment is never edited later, so the tag editor's save must leave it as "Wet".
        rain.getTag().setField(FieldKey.COMMENT, "Wet");
        rain.commit();
        TestProgram.song(new File(music, "d/Old/song.wav"), "Wind", "Gale", "Air", "Pop");
        // Kept because the library line below names this file's path.
        File mark = TestProgram.song(new File(music, "e/mark.wav"), "Marked", "Gale", "Air", "Pop");
        TestProgram.song(new File(music, "f/art.wav"), "Framed", "Gale", "Air", "Pop");
        TestProgram.song(new File(music, "g/folder.wav"), "Foldered", "Gale", "Air", "Pop");
        TestProgram.song(new File(music, "h/plain.wav"), "Plain", "Gale", "Air", "Pop");
        AudioFile af = AudioFileIO.read(new File(music, "f/art.wav"));
        // The embedded art is 30 wide and 20 high: the cover test expects the width and the
        // save-as test expects the height.
        af.getTag().setField(ArtworkFactory.createArtworkFromFile(image(new File(dir.toFile(), "art.png"), 30, 20)));
        af.commit();
        // This image sits beside folder.wav with no art embedded in the file, and its width of 40
        // is how the cover test tells it from the other images.
        image(new File(music, "g/cover.png"), 40, 10);
        // a library that knows the marked song as analysed, with data
        File lib = dir.resolve("test.m3lib").toFile();
        // The song path is made absolute and normalized so the library entry names the same file
        // the program finds under the music folder.
        java.nio.file.Files.writeString(lib.toPath(), "# library file of the engine stand-in, version 1\nsong\t"
            + mark.getAbsoluteFile().toPath().normalize() + "\tMarked\tGale\t\tAir\tPop\t\t\t\t\t\t0\t0\t1\t0\t0\t0\t0\t0\tEAH\n");
        // Passes the library file as an extra argument after -add and -nopopups, and waits until
        // the table shows 8 rows.
        app = TestProgram.start(dir, music, 8, lib.getPath());
        settle();
    }

    /**
     * A new BufferedImage is all black, so only its width and height tell the images apart;
     * returning f lets callers create it inline.
     */
    static File image(File f, int w, int h) throws Exception {
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    /**
     * Reads the file again on every call, so a check sees what the program wrote to disk.
     */
    static Tag tags(File f) throws Exception {
        return AudioFileIO.read(f).getTag();
    }

    /** waits until no progress dialog is up */
    static void settle() throws Exception {
        // The program clears progress when its progress dialog goes; idle then drains whatever
        // that work queued on the event thread.
        TestProgram.waitFor(() -> app.progress == null, 20000);
        TestProgram.idle();
    }

    /** selects the song of this title in the table, listing all the artists' songs when it is not there */
    static void select(String title) throws Exception {
        settle();
        if (!TestProgram.titles().contains(title)) {
            TestProgram.onEdt(() -> app.artistList.setSelectedIndex(0));
            // Polls the titles on the event thread every 50 ms and fails with "timed out" after 20
            // seconds if the song never appears.
            TestProgram.waitFor(() -> TestProgram.titles().contains(title), 20000);
        }
        TestProgram.selectSong(title);
        TestProgram.idle();
    }

    static Icon cover() throws Exception {
        return TestProgram.onEdt(() -> app.imageLabel.getIcon());
    }

    @Test
    void editTagsWritesTheFileAndTheListsFollow() throws Exception {
        // Smoke is b/1.wav, the only Blue Trio and Jazz song, so retagging it should drop both
        // names from the lists.
        select("Smoke");
        // Ctrl+E is dispatched later on the event thread because the tag editor it opens is modal
        // and would block a direct call.
        TestProgram.key(app.table, KeyEvent.VK_E, KeyEvent.CTRL_MASK);
        TagEditor editor = TestProgram.dialog(TagEditor.class);
        settle();
        TestProgram.onEdt(() -> {
            editor.artistField.setText("Red Trio");
            editor.genreField.setText("Blues");
            editor.ok.doClick();
        });
        File f = new File(music, "b/1.wav");
        assertEquals("Red Trio", tags(f).getFirst(FieldKey.ARTIST));
        // The album field was not touched, so it keeps its old value.
        assertEquals("Late Set", tags(f).getFirst(FieldKey.ALBUM));
        // The artist and genre lists are rebuilt after the save, not at once, so the test waits
        // for the new names.
        TestProgram.waitFor(() -> app.artists.toString().contains("Red Trio") && app.genres.toString().contains("Blues"), 20000);
        String lists = TestProgram.onEdt(() -> app.artists + " " + app.genres);
        assertFalse(lists.contains("Blue Trio") || lists.contains("Jazz"), lists);
    }

    @Test
    void tagsFromTheFileNameApplyTheSelectedRows() throws Exception {
        // with the song above it, which the pattern does not match
        select("x");
        String above = TestProgram.onEdt(() -> {
            int r = app.table.getSelectedRow();
            // Extends the selection to the row above, giving the editor two songs; the path of
            // that song is kept to check its title afterwards.
            app.table.addRowSelectionInterval(r - 1, r);
            return ((Song) app.table.getValueAt(r - 1, MusicClient.TitleOffset)).mp3().getPath();
        });
        String aboveTitle = tags(new File(above)).getFirst(FieldKey.TITLE);
        TestProgram.key(app.table, KeyEvent.VK_E, KeyEvent.CTRL_MASK);
        TagEditor editor = TestProgram.dialog(TagEditor.class);
        settle();
        // The advanced button opens the automatic tags dialog modally, so it is clicked later and
        // the dialog is then waited for.
        TestProgram.later(() -> editor.advanced.doClick());
        AutomaticTagsDialog at = TestProgram.dialog(AutomaticTagsDialog.class);
        TestProgram.onEdt(() -> {
            at.pattern.setSelectedItem("%artist/%track - %title");
            at.applyPattern.doClick();
        });
        // the artist is the same already: only track and title are suggested
        assertEquals("[[4, , 07], [3, x, Rain]]", TestProgram.onEdt(() -> at.rows.stream()
            .map(r -> List.of(((AutoTagsTableRow) r).getField(), ((AutoTagsTableRow) r).getOldValue(), ((AutoTagsTableRow) r).getNewValue()).toString())
            .toList().toString()));
        TestProgram.onEdt(() -> {
            ((AutoTagsTableRow) at.rows.get(1)).setSelected(true);
            at.ok.doClick();
        });
        settle();
        // each contributor's check box is level with its field
        TestProgram.onEdt(() -> editor.tab.setSelectedIndex(1));
        TestProgram.idle();
        TestProgram.onEdt(() -> {
            JCheckBox[] boxes = { editor.composerBox, editor.lyricistBox, editor.orchestraBox, editor.conductorBox, editor.publisherBox };
            JTextField[] fields = { editor.composerField, editor.lyricistField, editor.orchestraField, editor.conductorField, editor.publisherField };
            for (int i = 0; i < boxes.length; i++) {
                // Compares the vertical centers of each box and its field, allowing up to half the
                // field's height.
                assertEquals(fields[i].getLocationOnScreen().y + fields[i].getHeight() / 2,
                    boxes[i].getLocationOnScreen().y + boxes[i].getHeight() / 2, fields[i].getHeight() / 2, "box " + i);
            }
        });
        // the editor reloads the changed song in its own row: saving both keeps the other's tags,
        // and a field whose box is not checked is left alone in both
        TestProgram.onEdt(() -> {
            // Clicking checks the composer box, so only composer is written from this tab, and it
            // is written to both selected songs.
            editor.composerBox.doClick();
            editor.composerField.setText("Someone");
            editor.ok.doClick();
        });
        Tag t = tags(new File(music, "c/Zed Band/07 - Rain.wav"));
        assertEquals("Rain", t.getFirst(FieldKey.TITLE));
        assertEquals("", t.getFirst(FieldKey.TRACK));
        assertEquals("Someone", t.getFirst(FieldKey.COMPOSER));
        assertEquals("Wet", t.getFirst(FieldKey.COMMENT));
        // The other song's title still reads as before the save.
        assertEquals(aboveTitle, tags(new File(above)).getFirst(FieldKey.TITLE));
    }

    @Test
    void renameMovesFilesByThePatternAndRemovesEmptiedFolders() throws Exception {
        // Wind lives alone in d/Old, so moving it empties both folders.
        select("Wind");
        TestProgram.key(app.table, KeyEvent.VK_M, KeyEvent.CTRL_MASK);
        AutomaticTagsDialog at = TestProgram.dialog(AutomaticTagsDialog.class);
        // An absolute pattern: Gale/Air/Wind under sorted, with the file keeping its .wav
        // extension.
        String target = dir.resolve("sorted") + "/%artist/%album/%title";
        TestProgram.onEdt(() -> {
            at.move.setSelected(true);
            at.removeDirs.setSelected(true);
            at.pattern.setSelectedItem(target);
            at.applyPattern.doClick();
            at.ok.doClick();
        });
        File moved = dir.resolve("sorted/Gale/Air/Wind.wav").toFile();
        assertTrue(moved.isFile());
        // Not just d/Old but d as well is gone, so emptied parent folders are removed upwards.
        assertFalse(new File(music, "d").exists());
        select("Wind");
        // The table row now points at the moved file, not the old path.
        assertEquals(moved.getAbsolutePath(), TestProgram.path(TestProgram.onEdt(() -> app.table.getSelectedRow())));
        // the next dialog applies that pattern at once: the option and the new name chosen after it count
        select("Noon");
        TestProgram.key(app.table, KeyEvent.VK_M, KeyEvent.CTRL_MASK);
        AutomaticTagsDialog again = TestProgram.dialog(AutomaticTagsDialog.class);
        TestProgram.waitFor(() -> again.ok.isEnabled(), 20000);
        // Noon is a/2.wav; typing this path into row 0, column 1 overrides the name the pattern
        // gave.
        File copied = dir.resolve("kept/Noon.wav").toFile();
        TestProgram.onEdt(() -> {
            again.copy.setSelected(true);
            again.table.setValueAt(copied.getPath(), 0, 1);
            again.ok.doClick();
        });
        assertTrue(copied.isFile());
        // Copying leaves the source in place.
        assertTrue(new File(music, "a/2.wav").isFile());
    }

    @Test
    void storeDataWritesTheAnalysisMarkIntoTheFile() throws Exception {
        // The library file lists this song as analysed, which the menu item needs in order to have
        // data to store.
        select("Marked");
        // The popup is opened by calling the table's mouse listeners with a press that counts as
        // the popup trigger.
        TestProgram.rightClickRow(TestProgram.onEdt(() -> app.table.getSelectedRow()));
        JMenuItem item = TestProgram.popupItem(MusicClient.iArchiveAnalysis);
        assertNotNull(item, "no item " + MusicClient.iArchiveAnalysis);
        TestProgram.onEdt(() -> item.doClick());
        // The analysis mark is written into the CUSTOM1 field of the file.
        assertEquals("analysed", tags(new File(music, "e/mark.wav")).getFirst(FieldKey.CUSTOM1));
    }

    @Test
    void coverArtIsEmbeddedOrTheFolderImageOrNone() throws Exception {
        select("Framed");
        assertEquals(30, cover().getIconWidth());
        select("Foldered");
        assertEquals(40, cover().getIconWidth());
        select("Dawn");
        // Dawn has neither embedded art nor a folder image, so the label shows the very same
        // default icon object of the skin.
        assertSame(Skin.getSkin().defaultImage, cover());
    }

    @Test
    void droppedImageBecomesTheSongsCover() throws Exception {
        select("Plain");
        File png = image(new File(dir.toFile(), "drop.png"), 25, 25);
        // The event is built by hand with a file list holding only the PNG; drop runs later
        // because it opens a dialog that waits for OK.
        TestProgram.later(() -> app.dropTargetAdapter.drop(new DropTargetDropEvent(app.table.getDropTarget().getDropTargetContext(),
                new java.awt.Point(1, 1), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
            public boolean isLocalTransfer() { return false; }
            public DataFlavor[] getCurrentDataFlavors() { return new DataFlavor[] { DataFlavor.javaFileListFlavor }; }
            public Transferable getTransferable() {
                return new Transferable() {
                    public DataFlavor[] getTransferDataFlavors() { return getCurrentDataFlavors(); }
                    public boolean isDataFlavorSupported(DataFlavor f) { return true; }
                    public Object getTransferData(DataFlavor f) { return List.of(png); }
                };
            }
        }));
        TestProgram.click(MusicClient.iOK);
        File f = new File(music, "h/plain.wav");
        // Polls the file's tag because the art is written in the background, and a read that fails
        // during the write just counts as not yet.
        TestProgram.waitFor(() -> { try { return tags(f).getFirstArtwork() != null; } catch (Exception e) { return false; } }, 20000);
        settle();
        // Selecting again makes the image label load the new art from the file.
        select("Plain");
        assertEquals(25, cover().getIconWidth());
    }

    @Test
    void coverSavesAsAnImageFile() throws Exception {
        select("Framed");
        // Right-clicks the cover image, whose popup offers saving it as a file.
        TestProgram.rightClick(app.imageLabel, 1, 1);
        TestProgram.choose(MusicClient.iSaveImageAs);
        File out = new File(dir.toFile(), "saved.png");
        TestProgram.chooseFile(out);
        // Retries until the saved file reads as an image, since ImageIO returns null or throws
        // while it is still incomplete.
        TestProgram.waitFor(() -> {
            try {
                return ImageIO.read(out) != null;
            } catch (Exception e) {
                return false;
            }
        }, 20000);
        // Framed's art is 30 by 20, so a height of 20 shows that the embedded image was saved.
        assertEquals(20, ImageIO.read(out).getHeight());
    }
}
