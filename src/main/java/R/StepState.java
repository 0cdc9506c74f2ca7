/*
 * Immutable snapshot of a recompilation step. The shorter constructors fill every field they omit
 * with defaults: inactive, IDLE, empty strings, zero counters, since of -1 and progress 0.
 */
package R;

import kotlin.jvm.internal.Intrinsics;

public final class StepState {

    public final boolean active;

    public final RecompStage step;

    public final String library;

    public final int frame;

    public final int level;

    public final int retries;

    public final long since;

    public final String held;

    public final float progress;

    /**
     * step, library and held must be non-null, or checkNotNullParameter throws.
     */
    public StepState(boolean active, RecompStage step, String library, int frame, int level, int retries, long since, String held, float progress) {
        Intrinsics.checkNotNullParameter(step, "step");
        Intrinsics.checkNotNullParameter(library, "library");
        Intrinsics.checkNotNullParameter(held, "held");
        this.active = active;
        this.step = step;
        this.library = library;
        this.frame = frame;
        this.level = level;
        this.retries = retries;
        this.since = since;
        this.held = held;
        this.progress = progress;
    }

    public StepState() {
        this(false, RecompStage.IDLE, "", 0, 0, 0, -1L, "", 0.0f);
    }

    public StepState(boolean active, RecompStage step) {
        this(active, step, "", 0, 0, 0, -1L, "", 0.0f);
    }

    public StepState(boolean active, RecompStage step, String library, int frame, int level) {
        this(active, step, library, frame, level, 0, -1L, "", 0.0f);
    }

    // Each set bit in mask replaces the matching argument with its default.
    public StepState(boolean active, RecompStage step, String library, int frame, int level, int mask) {
        // For example, mask 6 (bits 2 and 4) keeps active, frame and level, but resets step to
        // IDLE and library to the empty string. retries, since, held and progress take their
        // defaults whatever the mask.
        this((mask & 1) != 0 ? false : active, (mask & 2) != 0 ? RecompStage.IDLE : step, (mask & 4) != 0 ? "" : library, (mask & 8) != 0 ? 0 : frame, (mask & 16) != 0 ? 0 : level, 0, -1L, "", 0.0f);
    }
}
