/*
 * zip writes an optional meta.json and one library entry, both under a folder prefix. elf supplies
 * a 64-byte ELF header with a chosen machine value. valid combines the two into a zip with
 * meta.json at its root and a driverVersion field.
 */
package R;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Driver zips made by the tests: meta.json and a library that is (or is not) an arm64 ELF. */
public final class DriverZips {
    public static byte[] elf(int machine) {
        ByteBuffer b = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
        b.put(new byte[]{0x7f, 'E', 'L', 'F', 2, 1, 1, 0});
        // All little-endian: type 3 (a shared object) at 16, the machine at 18, version 1 at 20
        // and header size 64 at 52. The ident bytes mark the file as 64-bit, little-endian,
        // version 1.
        b.putShort(16, (short) 3).putShort(18, (short) machine).putInt(20, 1).putShort(52, (short) 64);
        return b.array();
    }

    /**
     * folder prefixes both entry names, so "pack/" puts them in one top-level folder; it must end
     * with a slash or be empty.
     */
    public static byte[] zip(String folder, String meta, String library, byte[] libraryBytes) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            // A null meta leaves meta.json out, for the missing-meta import case.
            if (meta != null) {
                zip.putNextEntry(new ZipEntry(folder + "meta.json"));
                zip.write(meta.getBytes(StandardCharsets.UTF_8));
            }
            zip.putNextEntry(new ZipEntry(folder + library));
            zip.write(libraryBytes);
        }
        return out.toByteArray();
    }

    public static byte[] valid(String name) throws Exception {
        return zip("", "{\"name\":\"" + name + "\",\"libraryName\":\"libtest.so\",\"driverVersion\":\"1\"}", "libtest.so", elf(183));
    }
}
