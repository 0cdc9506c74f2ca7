/*
 * Classifies one probed game frame; reordering the constants changes every ordinal() value that
 * the consumer switches on.
 */
package core;

/**
 * What one probed frame of the game looked like to the picture watchdog (tasks.RefreshRunnable):
 * nothing drawn, one colour, speckle noise, or a picture. The watchdog dispatches on ordinal(), so
 * the order is fixed.
 */
public enum FrameKind {
    IDLE,
    FLAT,
    SPECKLE,
    PICTURE
}
