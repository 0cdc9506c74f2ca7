package R;

/**
 * Base class of the build, import and driver outcomes (Success, Failure, Cancelled, NoneDriver,
 * SuccessResult, ErrorResult, IdleOutcome, StoppedOutcome, ...), and the home of the static
 * helpers that the screens share. Each area adds the helpers only it calls in its own section.
 */
public abstract class BuildSettings {

    // ---- main screen ----

    // ---- setup ----

    // ---- game ----

    // ---- settings ----

    // ---- extras (drivers, DLC, camo) ----
}
