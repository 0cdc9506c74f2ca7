/*
 * Writes a package into a byte array: the LIVE magic, big-endian fields at fixed header offsets, a
 * UTF-16BE title, then 4096-byte data blocks from offset 49152. Each block's SHA-1 goes into a
 * table at 45056. Last comes a SHA-1 over bytes 836 up to 45056, stored at 812. That digest must
 * be taken after the loop, because the loop still writes header bytes such as the file count at
 * 892. titleUpdate and compatibilityPacks call build with fixed arguments, and imported writes
 * both into DlcManager's DLC folder.
 */
package R;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** Builds the smallest DLC package the import accepts: a LIVE header, one hash table, data blocks. */
public final class DlcPackages {
    static final int MW2_TITLE_ID = 0x41560817;

    public static byte[] build(String name, int titleId, int contentType, int blocks, String... files) throws Exception {
        // 49152 header bytes plus 4096 per block; for example, 2 blocks give 57344 bytes.
        // ByteBuffer defaults to big-endian, so every putInt below writes big-endian.
        ByteBuffer p = ByteBuffer.allocate(49152 + 4096 * blocks);
        p.put("LIVE".getBytes(StandardCharsets.US_ASCII));
        p.putInt(832, 0xAD0E);
        // The content type sits at 836, the first byte the header digest covers.
        p.putInt(836, contentType);
        p.putInt(856, 1);
        p.putInt(864, titleId);
        p.putInt(917, blocks);
        byte[] title = name.getBytes(StandardCharsets.UTF_16BE);
        // The absolute puts left the position at 4, after the magic, so it is moved to 1041 for
        // the title.
        p.position(1041);
        p.put(title);
        byte[] data = p.array();
        for (int i = 0; i < blocks; i++) {
            for (int j = 0; j < 4096; j++) {
                // The byte pattern depends on both block and offset, so no two blocks share
                // content or a digest.
                data[49152 + 4096 * i + j] = (byte) (i * 31 + j);
            }
            if (i == 0 && files.length > 0) {
                // The file table: one block (LE16 count at 892, LE24 first block at 894), 64-byte
                // entries of name, name length at 40 and parent 0xFFFF (the root) at 50.
                data[892] = 1;
                // Only the low byte of the count is set. The first-block field at 894 stays 0, so
                // the table is block 0, which is zeroed here before its digest is taken.
                java.util.Arrays.fill(data, 49152, 49152 + 4096, (byte) 0);
                for (int f = 0; f < files.length; f++) {
                    byte[] fileName = files[f].getBytes(StandardCharsets.US_ASCII);
                    // Names must stay under 40 bytes to keep clear of the length byte, and at most
                    // 64 entries fit the block.
                    System.arraycopy(fileName, 0, data, 49152 + 64 * f, fileName.length);
                    data[49152 + 64 * f + 40] = (byte) fileName.length;
                    data[49152 + 64 * f + 50] = (byte) 0xff;
                    data[49152 + 64 * f + 51] = (byte) 0xff;
                }
            }
            MessageDigest sha = MessageDigest.getInstance("SHA-1");
            sha.update(data, 49152 + 4096 * i, 4096);
            // Each 20-byte digest gets a 24-byte slot: block i at 45056 + 24 * i, so block 1 is at
            // 45080.
            System.arraycopy(sha.digest(), 0, data, 45056 + 24 * i, 20);
        }
        MessageDigest sha = MessageDigest.getInstance("SHA-1");
        // The range ends just before 45056, so the block table itself is not covered by this
        // digest.
        sha.update(data, 836, 45056 - 836);
        System.arraycopy(sha.digest(), 0, data, 812, 20);
        return data;
    }

    /** A title update package of the game. */
    public static byte[] titleUpdate() throws Exception {
        // Same title id and one block as the DLC packages, with a different content type.
        return build("Title Update", MW2_TITLE_ID, 720896, 1);
    }

    /** A DLC package that holds every compatibility pack, which the setup's update stage waits for too. */
    public static byte[] compatibilityPacks() throws Exception {
        return build("Compatibility Packs", MW2_TITLE_ID, 2, 1, "dlccompat1.id", "dlccompat2.id", "dlccompat3.id",
                "dlccompat4.id", "dlccompat5.id", "dlccompat6.id");
    }

    /** Both, as an earlier import left them in the DLC folder beside the game folder. */
    public static void imported(android.content.Context context) throws Exception {
        // The folder is created first so that writeBytes has a parent directory.
        java.io.File folder = DlcManager.getDlcFolder(context);
        folder.mkdirs();
        kotlin.io.FilesKt.writeBytes(new java.io.File(folder, "tu.pkg"), titleUpdate());
        kotlin.io.FilesKt.writeBytes(new java.io.File(folder, "compat.pkg"), compatibilityPacks());
    }
}
