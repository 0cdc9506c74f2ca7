package R;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/** The test disc image of the game for tests outside this package. */
public final class TestDiscs {
    private TestDiscs() {
    }

    public static File gameDisc(File file) throws IOException {
        return DiscImageTest.gameDisc(ConfigFlags.titleId).write(file, 0, 0);
    }

    /**
     * Chooses a fresh game disc written to {@code file}, clears what an earlier test's build left in
     * the files folder, and asks for the build as the setup screen does (this also starts it
     * uncancelled).
     */
    public static void chooseDiscAndStartBuild(Context context, File file) throws IOException {
        new SettingsStore(context).setChosenImage(gameDisc(file).getPath());
        for (String folder : new String[]{"game-code", "game-build", "toolchain"}) {
            kotlin.io.FilesKt.deleteRecursively(new File(context.getFilesDir(), folder));
        }
        ImportResult.startBuild(context, false);
    }
}
