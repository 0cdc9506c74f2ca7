package R;

/**
 * <p>Reads protobuf wire-format fields one at a time from a byte array,
 * between a start position and a limit.</p>
 **/
public final class ProtoReader {
    public int tag;
    public long varint;
    public int stringStart;
    public int stringEnd;
    public final byte[] buffer;
    public int pos;
    public final int limit;

    public ProtoReader(byte[] buffer, int pos, int limit) {
        this.buffer = buffer;
        this.pos = pos;
        this.limit = limit;
    }

    /**
     * Moves to the next field and sets its tag, and by wire type either the
     * varint value or the bounds of the length-delimited value. Fixed-width
     * values are skipped. Returns false once the limit is reached.
     **/
    public final boolean nextField() {
        int pos = this.pos;
        if (pos >= limit) {
            return false;
        }
        long key = readVarint();
        int fieldNum = (int) (key >>> 3);
        tag = fieldNum;

        switch ((int) (key & 7L)) {

            case 0:
                varint = readVarint();
                break;
            case 1:
                this.pos += 8;
                break;
            case 2:
                int length = (int) readVarint();
                int newPos = this.pos;
                if (length < 0 || newPos + length > limit) {
                    throw new IllegalStateException("a field runs off the message");
                }
                stringStart = newPos;
                stringEnd = newPos + length;
                this.pos = stringEnd;
                break;
            case 5:
                this.pos += 4;
                break;
            default:
                throw new IllegalStateException("a wire type no tombstone has");
        }
        return true;
    }

    public final String readString() {
        return new String(this.buffer, this.stringStart, this.stringEnd - this.stringStart, kotlin.text.Charsets.UTF_8);
    }

    public final long readVarint() {
        long result = 0;
        int shift = 0;

        while (true) {
            int pos = this.pos;
            if (pos < limit) {
                this.pos = pos + 1;
                int section = buffer[pos];
                result |= ((long) (section & 127) << shift);
                if ((section & 128) == 0) {
                    return result;
                }
                shift += 7;
                if (shift > 63) {
                    throw new IllegalStateException("a varint runs off the message");
                }
            } else {
                throw new IllegalStateException("a varint runs off the message");
            }
        }
    }
}
