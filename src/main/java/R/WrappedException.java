/*
 * Wraps an exception, using its message, or its toString when the message is null.
 */
package R;

public final class WrappedException extends ErrorMessageException {
    public WrappedException(Exception exc) {
        super(exc.getMessage() == null ? exc.toString() : exc.getMessage(), exc);
    }
}
