/*
 * Reads a byte range into a caller's buffer, either from an in-memory byte array or from a
 * RandomAccessFile, depending on kind.
 */
package R;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class ByteSource {

    // 0: source is a byte array; otherwise a RandomAccessFile.
    public final int kind;
    public final Object source;

    public final long offset;

    public ByteSource(Object source, long offset, int kind) {
        this.kind = kind;
        this.source = source;
        this.offset = offset;
    }

    /**
     * Kind 0 casts position to int for System.arraycopy. Any other kind seeks the file, and
     * readFully throws EOFException when fewer than length bytes remain.
     */
    public final void readAt(long position, byte[] buffer, int bufferOffset, int length) throws IOException {
        switch (this.kind) {
            case 0:
                System.arraycopy((byte[]) this.source, (int) position, buffer, bufferOffset, length);
                break;
            default:
                RandomAccessFile randomAccessFile = (RandomAccessFile) this.source;
                randomAccessFile.seek(position);
                randomAccessFile.readFully(buffer, bufferOffset, length);
                break;
        }
    }
}
