package R;

import java.io.File;
import java.io.IOException;

/** The test disc image of the game for tests outside this package. */
public final class TestDiscs {
    private TestDiscs() {
    }

    public static File gameDisc(File file) throws IOException {
        return DiscImageTest.gameDisc(ConfigFlags.titleId).write(file, 0, 0);
    }
}
