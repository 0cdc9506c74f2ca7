package R;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

import kotlin.Pair;
import kotlin.collections.ArrayDeque;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

/**
 * <p>Reads folders and files of an Xbox 360 disc image through a file channel.</p>
 */
public final class XboxDiscImage {
    public final FileChannel channel;
    public  final long baseOffset;

    public static final byte[] MAGIC;
    public static final int SECTOR = 2048;

    static {
        byte[] bytes = "MICROSOFT*XBOX*MEDIA".getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
        MAGIC = bytes;
    }

    public  final ByteBuffer root;

    public  final Pair<Long, Long> findFile(String name) throws DiscReadException {
        Intrinsics.checkNotNullParameter(name, "name");
        ByteBuffer folder = resolveFolder(StringsKt.substringBeforeLast(name, '/', ""));
        return folder != null ? findEntry(folder, StringsKt.substringAfterLast(name, '/', name), false) : null;
    }

    public final ByteBuffer resolveFolder(String directory) throws DiscReadException {
        Iterable parts = StringsKt.split(directory, new char[]{'/'}, false, 0);
        ArrayList names = new ArrayList<>();
        for (Object part : parts) {
            if (((String) part).length() > 0) {
                names.add(part);
            }
        }
        Iterator it = names.iterator();
        ByteBuffer folder = root;
        while (it.hasNext()) {
            Pair<Long, Long> entry = findEntry(folder, (String) it.next(), true);
            if (entry == null) {
                return null;
            }
            long offset = ((Number) entry.getFirst()).longValue();
            long size = ((Number) entry.getSecond()).longValue();
            if (size <= 0 || size > 16777216) {
                return null;
            }
            try {
                folder = readBuffer((int) size, offset);
            } catch (DiscFormatException e) {
                return null;
            }
        }
        return folder;
    }

    /**
     * One entry of one folder going by its name: the (offset, size) pair of
     * what it points at.
     *
     * <p>A folder is a node tree: node k at 4*k, the indices of its two
     * children at +0 and +2, and 0xffff in the first of them an empty node.
     * The directory flag is what separates a file from a folder that shares
     * its name.</p>
     * @return the entry's offset and size, or <code>null</code> if not found
     **/
    public final Pair<Long, Long> findEntry(ByteBuffer buffer, String name, boolean wantFolder) {
        ArrayDeque<Integer> nodes = new ArrayDeque<>(CollectionsKt.listOf(Integer.valueOf(0)));
        HashSet seen = new HashSet();
        while (!nodes.isEmpty()) {
            int nodeOffset = ((Number) nodes.removeLast()).intValue() * 4;
            if (seen.add(nodeOffset) && nodeOffset + 14 <= buffer.limit()) {
                int node_left = buffer.getShort(nodeOffset) & 0xffff;
                int node_right = buffer.getShort(nodeOffset + 2) & 0xffff;
                if (node_left != 0xffff) {
                    int nameLength = buffer.get(nodeOffset + 13) & 0xff;
                    if (nodeOffset + 14 + nameLength <= buffer.limit()) {


                        if (node_left != 0) {
                            nodes.addLast(node_left);
                        }
                        if (node_right != 0) {
                            nodes.addLast(node_right);
                        }


                        boolean isDirectory = (buffer.get(nodeOffset + 12) & 0x10) != 0;
                        byte[] array = buffer.array();
                        Intrinsics.checkNotNullExpressionValue(array, "array(...)");


                        String iso8859_name = new String(array, nodeOffset + 14, nameLength, Charsets.ISO_8859_1);
                        long sector = (buffer.getInt(nodeOffset + 4) & 0xffffffffL);
                        long size = (buffer.getInt(nodeOffset + 8) & 0xffffffffL);

                        long location_pos = baseOffset + (sector * SECTOR);

                        Pair<Long, Long> location = wantFolder == isDirectory && iso8859_name.equalsIgnoreCase(name) ? new Pair<>(location_pos, size) : null;
                        if (location != null) {
                            return location;
                        }
                    }

                }


            }

        }
        return null;
    }

    /**
     * The title id in the XEX2 header of the file at the given path: the
     * value of the optional header 0x00040006, or {@code null} if there is none.
     */
    public final Long readTitleId(String definitionPath) throws DiscReadException {
        Pair<Long, Long> found = findFile(definitionPath);
        if (found == null) {
            return null;
        }
        long offset = ((Number) found.getFirst()).longValue();
        long size = ((Number) found.getSecond()).longValue();
        try {
            ByteBuffer buffer = readBuffer(24, offset);
            ByteOrder order = ByteOrder.BIG_ENDIAN;
            ByteBuffer header = buffer.order(order);
            int count = header.getInt(0x14);
            if (header.getInt(0) == 0x58455832 && 1 <= count && count < 65 && ((long) count * 8 + 24) <= size) {
                ByteBuffer table = readBuffer(count * 8, offset + 0x18).order(order);
                for (int i = 0; i < count; i++) {
                    int entryOffset = i * 8;
                    long dataOffset = table.getInt(entryOffset + 4) & 0xffffffffL;
                    if (table.getInt(entryOffset) == 0x00040006 && dataOffset + 16 <= size) {

                        return Long.valueOf((readBuffer(4, offset + dataOffset + 0xC).order(ByteOrder.BIG_ENDIAN).getInt() & 0xffffffffL));
                    }
                }
            }
        } catch (DiscFormatException unused) {
            return null;
        }
        return null;
    }

    /**
     * The disc's type: {@link DiscType#INSTALL} when it holds the game's
     * install content, {@link DiscType#GAME} when it holds every library file
     * and the first one carries the game's title id, else {@link DiscType#OTHER}.
     */
    public final DiscType detectDiscType() throws DiscReadException {
        if (ConfigFlags.hasInstall && resolveFolder(String.format(Locale.US, "content/0000000000000000/%08X/00000002", Arrays.copyOf(new Object[]{Long.valueOf(ConfigFlags.titleId)}, 1))) != null) {
            return DiscType.INSTALL;
        }
        Iterator it = ConfigFlags.flavors.iterator();
        while (it.hasNext()) {
            if (findFile(((ConfigFlags) it.next()).discPath) == null) {
                return DiscType.OTHER;
            }
        }
        Long titleId = readTitleId(((ConfigFlags) CollectionsKt.first(ConfigFlags.flavors)).discPath);
        long expected = ConfigFlags.titleId;
        return (titleId != null && titleId.longValue() == expected) ? DiscType.GAME : DiscType.OTHER;
    }

    public final ByteBuffer readBuffer(int length, long position) throws DiscFormatException, DiscReadException {
        ByteBuffer read = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
        while (read.hasRemaining()) {
            int count;
            try {
                count = this.channel.read(read, read.position() + position);
            } catch (IOException e) {
                throw ImportResult.readError(e);
            }
            if (count <= 0) {
                throw new DiscFormatException("the disc image is cut short");
            }
        }
        ((Buffer) read).flip();
        return read;
    }

    /**
     * Finds the image's base offset by the magic 0x10000 past each candidate,
     * then reads the root folder.
     */
    public XboxDiscImage(FileChannel channel) throws DiscFormatException, DiscReadException {
        Intrinsics.checkNotNullParameter(channel, "channel");
        this.channel = channel;
        Long foundOffset = null;
        // The XDVDFS base offsets: a bare game partition, the game partition behind the video
        // partition of each disc generation, and a dump with a short header.
        long[] candidates = {0L, 0x0FD90000L, 0x02080000L, 0x18300000L, 0x0000FB20L};
        byte[] magic = MAGIC;
        int i = 0;
        while (true) {
            if (i >= 5) {
                break;
            }
            long candidate = candidates[i];
            long magicOffset = candidate + 65536;
            boolean matches = false;
            try {
                matches = Arrays.equals(readBuffer(magic.length, magicOffset).array(), magic);
            } catch (DiscFormatException unused) {
                matches = false;
            }
            if (matches) {

                foundOffset = candidate;
                break;
            }
            i++;
        }
        if (foundOffset == null) {
            throw new DiscFormatException("this is not an Xbox 360 disc image");
        }
        this.baseOffset = foundOffset;
        ByteBuffer buffer = readBuffer(8, foundOffset + 65536 + (long) magic.length);
        long rootSector = (long) buffer.getInt() & 0xffffffffL;
        int rootSize = buffer.getInt();
        if (rootSize <= 0 || rootSize > 16777216) {
            throw new DiscFormatException("the disc image's root folder is damaged");
        }
        this.root = readBuffer(rootSize, rootSector * SECTOR + this.baseOffset);
    }
}
