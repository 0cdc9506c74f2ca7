package app.search;

import java.io.File;
import java.util.List;

/** The disc images a search found: game discs first, install discs second. */
public final class DiscSearchResult {
    public final List<File> firstDisc;
    public final List<File> secondDisc;

    public DiscSearchResult(List<File> firstDisc, List<File> secondDisc) {
        this.firstDisc = firstDisc;
        this.secondDisc = secondDisc;
    }
}
