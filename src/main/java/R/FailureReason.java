/*
 * Failure categories: a driver crash, no picture, or anything else.
 */
package R;

public enum FailureReason {
    DRIVER_CRASH,
    NO_PICTURE,
    OTHER
}
