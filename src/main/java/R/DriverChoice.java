/*
 * Holds one ranked driver option in final fields. score copies rank, so the value it was sorted by
 * can be shown.
 */
package R;

/** One driver worth trying on this GPU: a catalog entry, or null for the system driver. */
public final class DriverChoice {
    public final ManifestEntry entry;
    public final int rank;
    public final boolean knownGood;
    /** The rank it was sorted by, shown beside its name. */
    public final int score;

    public DriverChoice(ManifestEntry entry, int rank, boolean knownGood) {
        this.entry = entry;
        this.rank = rank;
        this.knownGood = knownGood;
        this.score = rank;
    }

    public String entryName() {
        // A null entry names the phone's driver "system", the same key the driver verdicts use for
        // it.
        return entry == null ? "system" : entry.id;
    }
}
