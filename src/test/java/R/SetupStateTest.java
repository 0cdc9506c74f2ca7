package R;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetupStateTest {
    /**
     * J1: the wizard asks for the disc until the game folder holds every title's executable, and
     * then, in a fresh process, waits in the update stage until the title update and the
     * compatibility packs are there, and goes on to the build.
     */
    @Test
    public void aFreshProcessGoesFromTheDiscToTheBuild() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(SetupStage.DISC, SetupState.getSetupStage(context));
        File game = new File(context.getFilesDir(), "game");
        game.mkdirs();
        for (ConfigFlags title : ConfigFlags.flavors) {
            try (FileOutputStream out = new FileOutputStream(new File(game, title.executable))) {
                out.write(TestDisc.xex(ConfigFlags.titleId, 3));
            }
        }
        new SettingsStore(context).setGameDirectory(game.getPath());
        assertEquals(SetupStage.UPDATE, SetupState.getSetupStage(context));
        DlcPackages.imported(context);
        assertEquals(SetupStage.BUILD, SetupState.getSetupStage(context));
    }
}
