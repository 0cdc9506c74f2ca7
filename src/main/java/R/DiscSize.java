/*
 * Pairs two byte counts, the whole disc size and the partition offset, set once at construction.
 */
package R;

/**
 * The supported disc's size whole, and the offset at which its game partition starts.
 */
public final class DiscSize {
    public final long wholeBytes;
    public final long partitionBytes;

    public DiscSize(long wholeBytes, long partitionBytes) {
        this.wholeBytes = wholeBytes;
        this.partitionBytes = partitionBytes;
    }
}
