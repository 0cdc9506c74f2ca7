/*
 * Robolectric test of BuildSettings folder search and disc loading. A folder holding game, other
 * and broken .iso files plus a text file is scanned, then loading the broken image must give an
 * error message that names the file.
 */
package R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DiscSearchTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * J2/J3: a folder's .iso files are sorted into game discs and others; a file that is no disc
     * image is reported to the player with the reader's own words.
     */
    @Test
    public void sortsAFoldersImagesAndNamesABrokenOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File folder = tmp.newFolder("discs");
        File game = DiscImageTest.gameDisc(ConfigFlags.titleId).write(new File(folder, "b-game.iso"), 0, 0);
        DiscImageTest.gameDisc(0x12345678L).write(new File(folder, "a-other.iso"), 0, 0);
        File broken = new File(folder, "c-broken.iso");
        try (RandomAccessFile r = new RandomAccessFile(broken, "rw")) {
            r.setLength(100000);
        }
        // A non-.iso file that searchFolder must ignore.
        new File(folder, "notes.txt").createNewFile();

        DiscSearchResult found = BuildSettings.searchFolder(context, folder);
        // Only the three .iso files are listed, the broken one included.
        assertEquals(3, found.files.size());
        // Only the image with the game's title id counts as the first disc.
        assertEquals(Collections.singletonList(game.getPath()), found.firstDisc);
        // The image with the other title id is not taken as a second disc either.
        assertEquals(Collections.emptyList(), found.secondDisc);
        try {
            BuildSettings.loadDisc(context, broken.getPath());
            fail();
        } catch (ErrorMessageException e) {
            // The message is the file name, a colon, then the reader's own text.
            assertEquals("c-broken.iso: this is not an Xbox 360 disc image", BuildSettings.errorMessageFor(e, context, broken.getPath()));
        }
    }
}
