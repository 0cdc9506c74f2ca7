/*
 * Counts consecutive failed starts for one run id. crashes counts starts that ended in a driver
 * crash, stops counts the other failed starts, and library holds the library of the latest crash.
 * afterRun folds one Verdict into a new record, describe turns the counts into a message, and
 * toString writes the fields separated by tabs.
 */
package R;

public final class RunRecord {
    /**
     * The reset value, returned whenever a run ends for an OTHER reason.
     */
    public static final RunRecord EMPTY = new RunRecord(0, 0, "", "");
    public final int crashes;
    public final String library;
    public final int stops;
    public final String runId;

    public RunRecord(int crashes, int stops, String id, String library) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(id, "id");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(library, "library");
        this.runId = id;
        this.crashes = crashes;
        this.stops = stops;
        this.library = library;
    }

    /** Copies the record; bits of {@code mask} mark the arguments that keep the record's own value. */
    public static RunRecord copy(RunRecord runRecord, int crashes, int stops, String library, int mask) {
        // runId always comes from the source record and is never replaced.
        String id = runRecord.runId;
        if ((mask & 2) != 0) {
            crashes = runRecord.crashes;
        }
        if ((mask & 4) != 0) {
            stops = runRecord.stops;
        }
        if ((mask & 8) != 0) {
            library = runRecord.library;
        }
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(id, "id");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(library, "library");
        return new RunRecord(crashes, stops, id, library);
    }

    public final RunRecord afterRun(String runId, Verdict verdict) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(runId, "runId");
        if (verdict.end == FailureReason.OTHER) {
            return EMPTY;
        }
        if (!runId.equals(this.runId)) {
            // A different run id starts a fresh record with zero counts and then applies the
            // verdict to it, so the first verdict for the new id gives a count of one.
            return new RunRecord(0, 0, runId, "").afterRun(runId, verdict);
        }
        if (verdict.end == FailureReason.DRIVER_CRASH) {
            // Mask 5 sets bit 4, so stops keeps its value while crashes rises by one and library
            // takes the verdict's; e.g. 2 crashes and 1 stop become 3 and 1.
            return copy(this, this.crashes + 1, 0, verdict.library, 5);
        }
        // Mask 11 sets bits 2 and 8, so crashes and library keep their values and only stops
        // rises; e.g. 2 crashes and 1 stop become 2 and 2.
        return copy(this, 0, this.stops + 1, null, 11);
    }

    public final int totalStarts() {
        return this.crashes + this.stops;
    }

    public final String describe() {
        String description;
        // A tie goes to the crash message; e.g. 2 crashes and 2 stops report a crash in the
        // library on the last 4 starts.
        if (this.crashes >= this.stops) {
            int totalStarts = totalStarts();
            description = "the game crashed inside it (" + this.library + ") on the last " + totalStarts + " starts";
        } else {
            description = "the game stopped before its first picture on the last " + totalStarts() + " starts";
        }
        return description;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RunRecord)) {
            return false;
        }
        RunRecord other = (RunRecord) obj;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.runId, other.runId)) {
            return false;
        }
        if (this.crashes != other.crashes) {
            return false;
        }
        if (this.stops != other.stops) {
            return false;
        }
        return kotlin.jvm.internal.Intrinsics.areEqual(this.library, other.library);
    }

    @Override
    public final int hashCode() {
        // Combines the fields that equals compares, in the order runId, crashes, stops, library,
        // with 31 as the multiplier.
        return this.library.hashCode() + ((Integer.hashCode(this.stops) + ((Integer.hashCode(this.crashes) + (this.runId.hashCode() * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return this.runId + "\t" + this.crashes + "\t" + this.stops + "\t" + this.library;
    }
}
