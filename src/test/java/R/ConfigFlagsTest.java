/*
 * Checks ConfigFlags title detection: a title matches a game folder path only when the folder
 * holds that title's executable as a file.
 */
package R;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The title configuration decides from the game folder which titles are installed. */
public class ConfigFlagsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aTitleMatchesTheFolderThatHoldsItsExecutable() throws Exception {
        File game = folder.newFolder("game");
        assertFalse(ConfigFlags.CAMPAIGN.matches(game.getPath()));
        // An empty folder and an empty path both give false.
        assertFalse(ConfigFlags.CAMPAIGN.matches(""));

        new File(game, "default.xex").createNewFile();
        assertTrue(ConfigFlags.CAMPAIGN.matches(game.getPath()));
        // The other title needs its own executable.
        assertFalse(ConfigFlags.MULTIPLAYER.matches(game.getPath()));

        // mkdir creates a directory with the executable's name, and matches requires a regular
        // file.
        new File(game, "default_mp.xex").mkdir();
        assertFalse("a folder of that name is no executable", ConfigFlags.MULTIPLAYER.matches(game.getPath()));
    }
}
