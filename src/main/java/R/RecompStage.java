package R;

/**
 * Where recompilation stands.
 */
public enum RecompStage {
    IDLE,
    PREPARE,
    TOOLCHAIN,
    RECOMPILE,
    COMPILE,
    LINK,
}
