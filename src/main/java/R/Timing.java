/*
 * Mutable holder for a start time, elapsed time and done flag.
 */
package R;

public final class Timing {
    public long elapsedTime;
    public boolean done;
    public long startTime;
}
