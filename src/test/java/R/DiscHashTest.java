/*
 * Robolectric test of DiscVerifier. It hashes only whole-disc images, stores each answer in the
 * settings keyed by path and size, and keeps the stored answer for the other configured image.
 */
package R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DiscHashTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * J4: a whole-disc image is hashed against the supported disc, the answer is kept against the
     * file's size beside the other image's, and an image of another layout is not hashed.
     */
    @Test
    public void hashesWholeImagesAndRemembersTheAnswer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SettingsStore settings = new SettingsStore(context);
        // Written at the game partition offset and padded to the whole-disc size; small uses
        // offset 0 and size 0.
        File whole = DiscImageTest.gameDisc(ConfigFlags.titleId).write(tmp.newFile("whole.iso"), ImportResult.GAME_PARTITION, ImportResult.WHOLE_DISC_BYTES);
        File small = DiscImageTest.gameDisc(ConfigFlags.titleId).write(tmp.newFile("small.iso"), 0, 0);
        settings.setDiscImage(whole.getPath());
        settings.openInstallPlaces().set("installDiscImage", small.getPath());
        // Each line is path, tab, size, tab, answer; the small image's line says SAME at size 5.
        settings.getPrefs().edit().putString("discHashes", small.getPath() + "\t5\tSAME\nother.iso\t7\tSAME").commit();

        DiscVerifier.verify(context, settings, small.getPath(), DiscType.GAME);
        // small has no whole-disc layout, so verifying it records nothing.
        assertNull(DiscVerifier.hashes.get(small.getPath()));
        DiscVerifier.verify(context, settings, whole.getPath(), DiscType.GAME);

        // The test disc is not the supported disc, so its hash differs.
        assertEquals(ValueKind.DIFFERS, DiscVerifier.hashes.get(whole.getPath()));
        assertEquals(ValueKind.DIFFERS, DiscVerifier.cachedHash(settings, whole.getPath(), ImportResult.WHOLE_DISC_BYTES));
        // A cached answer counts only for the size it was stored with, so the same path at size 5
        // gives null.
        assertNull(DiscVerifier.cachedHash(settings, whole.getPath(), 5));
        // Writing whole's answer kept the small image's stored line.
        assertEquals(ValueKind.SAME, DiscVerifier.cachedHash(settings, small.getPath(), 5));
        // other.iso is neither configured image, so its listed line gives no answer.
        assertNull(DiscVerifier.cachedHash(settings, "other.iso", 7));
    }
}
