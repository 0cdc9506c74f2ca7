/*
 * Two-valued result of comparing an image's SHA-256 with the supported disc's.
 */
package R;

/**
 * How an image's SHA-256 compares with the supported disc's.
 */
public enum ValueKind {
    SAME,
    DIFFERS
}
