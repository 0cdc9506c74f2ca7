/*
 * Error for an unreadable disc image. The message embeds the reason name lowercased with
 * Locale.ROOT, e.g. NOT_SEEKABLE becomes "not_seekable".
 */
package R;

import java.util.Locale;

public final class DiscReadException extends ErrorMessageException {
    public final ReadFailure reason;

    public DiscReadException(ReadFailure reason, Exception cause) {
        super("the disc image cannot be read (" + reason.name().toLowerCase(Locale.ROOT) + ")", cause);
        this.reason = reason;
    }
}
