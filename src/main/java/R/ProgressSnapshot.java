package R;

/**
 * Mutable holder for progress values. Every field is zero until it is assigned.
 */
public final class ProgressSnapshot {
    public long bytes;
    public int index;
    public float scale;
    public int x;
    public int y;
    public int mask;
}
