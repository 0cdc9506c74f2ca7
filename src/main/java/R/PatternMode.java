package R;

/**
 * Four-value enumeration: IDLE, FLAT, SPECKLE and PICTURE, with no attached behaviour.
 */
public enum PatternMode {
    IDLE,
    FLAT,
    SPECKLE,
    PICTURE
}
