/*
 * Feeds a built DLC package through ChunkHasher in 1000-byte pieces and checks its failed flag and
 * blockCount for an intact, a bit-flipped and a truncated copy.
 */
package R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChunkHasherTest {
    private static ChunkHasher feed(byte[] data, int blocks) throws Exception {
        ChunkHasher hasher = new ChunkHasher(blocks);
        // Odd read sizes, as a content stream hands them out.
        for (int at = 0; at < data.length; at += 1000) {
            byte[] part = java.util.Arrays.copyOfRange(data, at, Math.min(data.length, at + 1000));
            hasher.update(part, part.length);
        }
        return hasher;
    }

    @Test
    public void everyDataBlockIsCheckedAgainstTheHashTable() throws Exception {
        byte[] good = DlcPackages.build("Pack", DlcPackages.MW2_TITLE_ID, 2, 3);
        ChunkHasher hasher = feed(good, 3);
        assertFalse(hasher.failed);
        assertEquals(3, hasher.blockCount);

        byte[] damaged = good.clone();
        // One flipped bit inside the data is enough to set failed.
        damaged[49152 + 4096 + 7] ^= 1;
        assertTrue(feed(damaged, 3).failed);

        // A copy that ends early checks fewer blocks than the header promises.
        ChunkHasher shortCopy = feed(java.util.Arrays.copyOf(good, good.length - 4096), 3);
        // Truncation is not reported as a failure; a caller sees it only by comparing blockCount
        // with the expected count.
        assertFalse(shortCopy.failed);
        assertEquals(2, shortCopy.blockCount);
    }
}
