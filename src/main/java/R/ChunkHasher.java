/*
 * Checks a stream against SHA-1 hash tables stored inside it. Bytes fed through update are
 * gathered into 4096-byte blocks, and processed tracks each block's offset. A block at threshold
 * is kept as the current table. A block at the computed offset of the next data block is hashed
 * and compared with its 24-byte-spaced table entry. Any mismatch sets failed for good.
 */
package R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public final class ChunkHasher {
    public final int limit;

    /**
     * Offset of the next hash-table block; it moves forward after every 170 data blocks.
     */
    public long threshold;
    /**
     * Bytes already consumed as whole blocks, which is the offset of the block being completed.
     */
    public long processed;

    public final MessageDigest digest;
    public int filled;
    public final byte[] buffer;
    /**
     * Starts empty, so a data block checked before any table is read fails the length test.
     */
    public byte[] expected;

    /**
     * Count of data blocks verified so far; it indexes into the table and the layout formula.
     */
    public int blockCount;
    public boolean failed;

    public ChunkHasher(int maxChunks) throws NoSuchAlgorithmException {
        limit = maxChunks;
        digest = MessageDigest.getInstance("SHA-1");
        buffer = new byte[4096];
        expected = new byte[0];
        // 49152 - 4096 = 45056: the first table is the block just before the first data block at
        // 49152.
        threshold = 49152L - 4096;
    }

    public final void update(byte[] data, int length) {
        int copied = 0;
        while (copied < length) {
            // Copies only what fits in the block, so input chunks of any size, including ones
            // spanning blocks, are handled.
            int avail = Math.min(length - copied, 4096 - filled);
            System.arraycopy(data, copied, buffer, filled, avail);
            filled += avail;
            copied += avail;
            if (filled == 4096) {
                int idx = blockCount;
                // Once limit data blocks are verified, later blocks only advance processed.
                if (idx < limit) {
                    if (processed == threshold) {
                        // This block holds the SHA-1 hashes of the data blocks that follow, 24 bytes apart.
                        byte[] storedBuffer = buffer;
                        expected = Arrays.copyOf(storedBuffer, storedBuffer.length);
                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(expected, "copyOf(...)");
                    } else {
                        long partitionOffset = processed;
                        // Hash blocks sit between the data blocks and are skipped when locating a data block.
                        int skipped = idx >= 170 ? idx / 170 + 1 : 0;
                        if (idx >= 28900) {
                            skipped += idx / 28900 + 1;
                        }
                        // Blocks at neither the table offset nor this expected data offset are
                        // skipped. Block idx 170 has skipped 2, so it is expected at 4096*172 +
                        // 49152 = 753664.
                        if (partitionOffset == (4096L * (skipped + idx)) + 49152) {
                            byte[] digestBuffer = digest.digest(buffer);
                            for (int byteIndex = 0; byteIndex < 20; byteIndex++) {
                                // Only the first 20 bytes of each 24-byte entry are compared.
                                if (expected.length != 4096 || digestBuffer[byteIndex] != expected[((blockCount % 170) * 24) + byteIndex]) {
                                    failed = true;
                                }
                            }
                            blockCount++;
                            if (blockCount % 170 == 0) {
                                int skip = blockCount;
                                int hashBlocks = skip >= 170 ? skip / 170 + 1 : 0;
                                if (skip >= 28900) {
                                    hashBlocks += skip / 28900 + 1;
                                }
                                // After 170 blocks, hashBlocks = 2, so threshold = 4096*172 +
                                // 49152 - 4096 = 749568, one block before data block 170.
                                threshold = 4096L * (skip + hashBlocks) + 49152 - 4096;
                            }
                        }
                    }
                }
                processed += 4096;
                filled = 0;
            }
        }
    }
}
