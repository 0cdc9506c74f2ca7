/*
 * Setup stages in order; SetupState switches on their ordinals, so reordering them changes its
 * results.
 */
package R;

public enum SetupStage {
    DISC,
    SECOND_DISC,
    UPDATE,
    BUILD,
    DLC,
    DONE
}
