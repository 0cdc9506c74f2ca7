package R;

/**
 * Mutable holder for a build's statistics. Every field is zero until it is assigned.
 */
public final class ProgressSnapshot {
    public long lowestFreeMemoryMb;
    public int compiled;
    public float peakTemperature;
    public int reusedObjects;
    public int peakWorkers;
    public int peakThermalStatus;
}
