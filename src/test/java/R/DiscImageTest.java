/*
 * Unit tests of XboxDiscImage and the ImportResult disc helpers, run against synthetic images
 * built with TestDisc. They cover game-disc detection by title id at either base offset,
 * case-insensitive nested lookup, the error messages for junk and truncated files, and the whole,
 * partition or other layout check with its cut-short count. Other tests also use gameDisc to build
 * their images.
 */
package R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DiscImageTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds a disc holding one executable per ConfigFlags flavour, each at that flavour's disc
     * path and all with the given title id, plus a 5000-byte file two folders deep.
     */
    static TestDisc gameDisc(long titleId) {
        TestDisc disc = new TestDisc();
        for (ConfigFlags lib : ConfigFlags.flavors) {
            disc.add(lib.discPath, TestDisc.xex(titleId, 3));
        }
        return disc.add("media/sub/patch.ff", new byte[5000]);
    }

    /**
     * Closing the channel also closes the stream it came from.
     */
    private static FileChannel open(File f) throws IOException {
        return new FileInputStream(f).getChannel();
    }

    /** J3: a disc whose executables carry the game's title id is the game disc, at any base offset. */
    @Test
    public void identifiesTheGameDisc() throws Exception {
        File plain = gameDisc(ConfigFlags.titleId).write(tmp.newFile(), 0, 0);
        // The same content is written behind the game partition offset, so the reader must find
        // the base offset itself.
        File whole = gameDisc(ConfigFlags.titleId).write(tmp.newFile(), ImportResult.GAME_PARTITION, 0);
        // An unrelated title id must make the disc OTHER, even though its file layout is
        // identical.
        File other = gameDisc(0x12345678L).write(tmp.newFile(), 0, 0);
        try (FileChannel a = open(plain); FileChannel b = open(whole); FileChannel c = open(other)) {
            assertEquals(DiscType.GAME, new XboxDiscImage(a).detectDiscType());
            XboxDiscImage disc = new XboxDiscImage(b);
            assertEquals(ImportResult.GAME_PARTITION, disc.baseOffset);
            assertEquals(DiscType.GAME, disc.detectDiscType());
            assertEquals(DiscType.OTHER, new XboxDiscImage(c).detectDiscType());
        }
    }

    /** A nested path is followed folder by folder, in any letter case. */
    @Test
    public void findsNestedFiles() throws Exception {
        File f = gameDisc(ConfigFlags.titleId).write(tmp.newFile(), 0, 0);
        try (FileChannel ch = open(f)) {
            XboxDiscImage disc = new XboxDiscImage(ch);
            // findFile returns a pair whose second value is the file size, here the 5000 bytes
            // written.
            assertEquals(Long.valueOf(5000), disc.findFile("MEDIA/sub/patch.ff").getSecond());
            // A file under the wrong folder is not found, because each path part must match in
            // turn.
            assertNull(disc.findFile("media/patch.ff"));
            // A path that ends at a folder gives null, since only files are returned.
            assertNull(disc.findFile("media/sub"));
        }
    }

    /** A file that is no disc image gives the reader's own error; a cut image another one. */
    @Test
    public void brokenImagesGiveTheirErrors() throws Exception {
        File junk = tmp.newFile();
        try (RandomAccessFile r = new RandomAccessFile(junk, "rw")) {
            // 300000 zero bytes: long enough to read, yet with no disc structure.
            r.setLength(300000);
        }
        try (FileChannel ch = open(junk)) {
            new XboxDiscImage(ch);
            fail();
        } catch (DiscFormatException e) {
            assertEquals("this is not an Xbox 360 disc image", e.getMessage());
        }
        File cut = gameDisc(ConfigFlags.titleId).write(tmp.newFile(), 0, 0);
        try (RandomAccessFile r = new RandomAccessFile(cut, "rw")) {
            // Truncating a real image gives the cut-short error instead of the not-a-disc one.
            r.setLength(33 * 2048 + 4);
        }
        try (FileChannel ch = open(cut)) {
            new XboxDiscImage(ch);
            fail();
        } catch (DiscFormatException e) {
            assertEquals("the disc image is cut short", e.getMessage());
        }
        try {
            // A missing file raises DiscReadException with reason MISSING.
            ImportResult.openChannel(null, new File(tmp.getRoot(), "gone.iso").getPath());
            fail();
        } catch (DiscReadException e) {
            assertEquals(ReadFailure.MISSING, e.reason);
        }
    }

    /** The layout check: whole disc, bare game partition, anything else, and files past the end. */
    @Test
    public void checksTheLayout() throws Exception {
        long p = ImportResult.GAME_PARTITION;
        // The spec pairs a total of p plus 4,000,000 bytes with offset p, matching how whole is
        // written below.
        ImageSpec spec = new ImageSpec("", p + 4_000_000L, p);
        File whole = gameDisc(ConfigFlags.titleId).write(tmp.newFile(), p, p + 4_000_000L);
        // The same game data from offset 0 with 4,000,000 bytes matches the partition part of the
        // spec, which is the total minus the offset.
        File part = gameDisc(ConfigFlags.titleId).write(tmp.newFile(), 0, 4_000_000L);
        File small = gameDisc(ConfigFlags.titleId).write(tmp.newFile(), 0, 0);
        try (FileChannel a = open(whole); FileChannel b = open(part); FileChannel c = open(small)) {
            DiscImage w = ImportResult.checkLayout(a, "w", spec);
            assertEquals(DiscLayout.WHOLE, w.layout());
            assertTrue(w.isComplete());
            assertEquals(DiscLayout.PARTITION, ImportResult.checkLayout(b, "p", spec).layout());
            DiscImage s = ImportResult.checkLayout(c, "s", spec);
            // small fits neither size, so it is OTHER, and being intact it is 0 bytes short.
            assertEquals(DiscLayout.OTHER, s.layout());
            assertEquals(0, s.cutShortBytes());
        }
        try (RandomAccessFile r = new RandomAccessFile(small, "rw")) {
            r.setLength(r.length() - 1000);
        }
        try (FileChannel c = open(small)) {
            // Cutting 1000 bytes off makes cutShortBytes report exactly those 1000.
            assertEquals(1000, ImportResult.checkLayout(c, "s", spec).cutShortBytes());
        }
    }
}
