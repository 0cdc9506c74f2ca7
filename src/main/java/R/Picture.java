/*
 * Holds a decoded image; the pixel at (x, y) is pixels[y * width + x].
 */
package R;

/** A decoded image: ARGB pixels, row after row, width pixels a row. */
public final class Picture {
    public final int width;
    public final int height;
    public final int[] pixels;

    public Picture(int width, int height, int[] pixels) {
        this.width = width;
        this.height = height;
        this.pixels = pixels;
    }
}
