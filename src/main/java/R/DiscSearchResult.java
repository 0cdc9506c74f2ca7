/*
 * Holds a search's findings as three final lists set once in the constructor and stored as passed.
 * The images are File objects, while the two disc lists hold path strings.
 */
package R;

import java.io.File;
import java.util.List;

/**
 * What a search of the device's storage for disc images found: every image file, and the paths of
 * those that hold the game disc and the install (second) disc.
 */
public final class DiscSearchResult {
    public final List<File> files;
    public final List<String> firstDisc;
    public final List<String> secondDisc;

    public DiscSearchResult(List<File> files, List<String> firstDisc, List<String> secondDisc) {
        this.files = files;
        this.firstDisc = firstDisc;
        this.secondDisc = secondDisc;
    }
}
