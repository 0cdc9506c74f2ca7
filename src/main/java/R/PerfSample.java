package R;

/**
 * Mutable fields with no synchronization. Sharing across threads needs outside locking.
 */
public final class PerfSample {
    public long startNanos;
    public int frames;
    public int drops;
    public long totalNanos;
    // Rumble state (GameActivity.updateVibration): the level asked for (0..255) and when it last
    // changed, the level playing and when it was last sent.
    public int target;
    public long startedAt;
    public int current;
    public long changedAt;
}
