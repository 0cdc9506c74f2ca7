package R;

/** Anything that has a display label. */
public interface Labelled {
    /**
     * Returns the display label for this instance.
     */
    String label();
}
