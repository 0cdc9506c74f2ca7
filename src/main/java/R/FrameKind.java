package R;

/**
 * What one look at a game frame saw; the picture check counts looks by ordinal, so the order is
 * fixed.
 */
public enum FrameKind {
    IDLE,
    FLAT,
    SPECKLE,
    PICTURE
}
