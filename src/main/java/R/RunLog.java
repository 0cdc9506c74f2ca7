/*
 * Value holder for a run's last step, its backtrace and whether it faulted, with equals, hashCode
 * and toString based on all three fields.
 */
package R;

public final class RunLog {
    public final String lastStep;
    public final boolean faulted;
    public final String backtrace;


    public RunLog(String lastStep, String backtrace, boolean faulted) {
        this.lastStep = lastStep;
        this.faulted = faulted;
        this.backtrace = backtrace;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RunLog)) {
            return false;
        }
        RunLog runLog = (RunLog) obj;


        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.lastStep, runLog.lastStep)) {
            return false;
        }
        if (this.faulted != runLog.faulted) {
            return false;
        }
        return kotlin.jvm.internal.Intrinsics.areEqual(this.backtrace, runLog.backtrace);
    }

    @Override
    public final int hashCode() {
        // Combines the fields as (lastStep * 31 + faulted) * 31 + backtrace, in the same order
        // equals compares them; both strings are dereferenced, so hashCode needs them non-null.
        int hashCode = this.lastStep.hashCode();

        return this.backtrace.hashCode() + ((Boolean.hashCode(this.faulted) + (hashCode * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "RunLog(lastStep=" + this.lastStep + ", faulted=" + this.faulted + ", backtrace=" + this.backtrace + ")";
    }
}
