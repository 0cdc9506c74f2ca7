/*
 * A single shared instance of a BuildSettings subtype with no state of its own.
 */
package R;

public final class IdleOutcome extends BuildSettings {
    public static final IdleOutcome INSTANCE = new IdleOutcome();
}
