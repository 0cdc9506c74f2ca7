package R;

/**
 * Reasons a disc read fails; DiscReadException shows the lowercased name.
 */
public enum ReadFailure {
    MISSING,
    PERMISSION,
    NOT_SEEKABLE,
    IO
}
