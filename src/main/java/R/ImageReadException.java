/*
 * Wraps any cause in an ErrorMessageException whose message ends with the cause's own text.
 */
package R;

/**
 * Any other failure while taking the executables out of a disc image.
 */
public final class ImageReadException extends ErrorMessageException {
    public ImageReadException(Exception cause) {
        super("the disc image could not be read: " + cause, cause);
    }
}
