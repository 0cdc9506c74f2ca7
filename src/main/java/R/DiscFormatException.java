/*
 * A checked exception that carries only a message.
 */
package R;

/**
 * The image does not hold a readable disc: no volume descriptor, a damaged folder or a cut.
 */
public final class DiscFormatException extends Exception {
    public DiscFormatException(String message) {
        super(message);
    }
}
