package R;

/**
 * Mutable fields with no synchronization. Sharing across threads needs outside locking.
 */
public final class PerfSample {
    public long startNanos;
    public int frames;
    public int drops;
    public long totalNanos;
}
