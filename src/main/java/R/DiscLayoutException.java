/*
 * A checked exception that carries a DiscImage to the code that catches it.
 */
package R;

public final class DiscLayoutException extends Exception {
    public final DiscImage image;

    public DiscLayoutException(DiscImage discImage) {
        this.image = discImage;
    }
}
