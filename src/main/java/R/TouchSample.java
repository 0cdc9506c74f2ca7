/*
 * A mutable touch record holding an active flag, four box floats and an end time.
 */
package R;

public final class TouchSample {
    public boolean active;
    public final float[] box = new float[4];
    public long endTime;
}
