package R;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * A job run by kind: owner and arg are cast to what the kind expects. Kinds 13 and 14 write the
 * install places under PropertyStore's file lock and return whether the write succeeded.
 */
public final class UpdateJob implements Function0 {
    public final Object owner;
    public final int kind;
    public final Object arg;

    public UpdateJob(Object owner, int kind, Object arg) {
        this.owner = owner;
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public Object invoke() {
        switch (this.kind) {
            case 13:
                // Migration: every given key replaces the stored one.
                return ((PropertyStore) this.owner).writeAll((Map<String, String>) this.arg);
            case 14:
                // Overrides: an empty value removes its key.
                return ((PropertyStore) this.owner).update((kotlin.jvm.functions.Function1) this.arg);
            // ---- main screen kinds ----
            case 3:
                // The charger job's chain has run: the job is done and not rescheduled.
                ((android.app.job.JobService) this.owner).jobFinished((android.app.job.JobParameters) this.arg, false);
                return Unit.INSTANCE;
            // ---- setup kinds ----
            // ---- settings kinds ----
            // ---- extras kinds ----
            // ---- game kinds ----
            default:
                return Unit.INSTANCE;
        }
    }
}
