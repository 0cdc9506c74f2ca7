package R;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** Writes a small XDVDFS disc image: volume descriptor at base+0x10000, folders, XEX2 files. */
final class TestDisc {
    final Map<String, Object> root = new LinkedHashMap<>();
    private RandomAccessFile out;
    private long base;
    private int nextSector;

    /** Adds a file; the path's folders are made as needed. */
    TestDisc add(String path, byte[] data) {
        Map<String, Object> folder = root;
        String[] parts = path.split("/");
        for (int i = 0; i < parts.length - 1; i++) {
            folder = (Map<String, Object>) folder.computeIfAbsent(parts[i], k -> new LinkedHashMap<String, Object>());
        }
        folder.put(parts[parts.length - 1], data);
        return this;
    }

    /** An XEX2 executable with an execution id of this title id and version. */
    static byte[] xex(long titleId, long version) {
        ByteBuffer b = ByteBuffer.allocate(0x400).order(ByteOrder.BIG_ENDIAN);
        b.putInt(0, 0x58455832).putInt(0x14, 1).putInt(0x18, 0x00040006).putInt(0x1C, 0x100);
        b.putInt(0x104, (int) version).putInt(0x10C, (int) titleId);
        return b.array();
    }

    /** Writes the image with its XDVDFS part at base; the file is padded to at least minSize. */
    File write(File file, long base, long minSize) throws IOException {
        this.base = base;
        nextSector = 33;
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            out = f;
            f.setLength(0);
            f.seek(base + 0x10000);
            f.write("MICROSOFT*XBOX*MEDIA".getBytes(StandardCharsets.US_ASCII));
            long[] where = writeFolder(root);
            ByteBuffer desc = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
            desc.putInt((int) where[0]).putInt((int) where[1]);
            f.seek(base + 0x10000 + 20);
            f.write(desc.array());
            f.setLength(Math.max(minSize, f.length()));
        }
        return file;
    }

    private long[] writeFolder(Map<String, Object> folder) throws IOException {
        ByteBuffer dir = ByteBuffer.allocate(2048).order(ByteOrder.LITTLE_ENDIAN);
        int sector = nextSector++;
        int at = 0;
        int index = 0;
        for (Map.Entry<String, Object> e : folder.entrySet()) {
            long[] where;
            if (e.getValue() instanceof byte[]) {
                byte[] data = (byte[]) e.getValue();
                where = new long[]{nextSector, data.length};
                out.seek(base + (long) nextSector * 2048);
                out.write(data);
                nextSector += (data.length + 2047) / 2048;
            } else {
                where = writeFolder((Map<String, Object>) e.getValue());
            }
            byte[] name = e.getKey().getBytes(StandardCharsets.ISO_8859_1);
            int next = (at + 14 + name.length + 3) & ~3;
            // Each node's right child is the next node, so the tree is a chain.
            dir.putShort(at, (short) 0).putShort(at + 2, (short) (++index < folder.size() ? next / 4 : 0));
            dir.putInt(at + 4, (int) where[0]).putInt(at + 8, (int) where[1]);
            dir.put(at + 12, (byte) (e.getValue() instanceof byte[] ? 0x80 : 0x10)).put(at + 13, (byte) name.length);
            dir.position(at + 14);
            dir.put(name);
            at = next;
        }
        out.seek(base + (long) sector * 2048);
        out.write(dir.array(), 0, 2048);
        return new long[]{sector, Math.max(at, 4)};
    }
}
