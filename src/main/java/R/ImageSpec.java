/*
 * Holds the three values an image is checked against, set once; ImportResult.findImage builds it
 * from its disc constants.
 */
package R;

/**
 * The supported disc image: the SHA-256 of the whole image, its size and where its game
 * partition starts.
 */
public final class ImageSpec {
    public final String sha256;
    public final long size;
    public final long partition;

    public ImageSpec(String sha256, long size, long partition) {
        this.sha256 = sha256;
        this.size = size;
        this.partition = partition;
    }
}
