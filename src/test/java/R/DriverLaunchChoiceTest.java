/*
 * Follows DriverSelection.chooseForLaunch through three states: nothing installed, the catalog's
 * driver installed, and the player's choice recorded. A result with an entry is a download offer.
 * A null entry means an installed driver was selected. A null result means there is nothing to do.
 */
package R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DriverLaunchChoiceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theCatalogsBestDriverIsOfferedThenUsedOnceInstalled() {
        // Sets the static renderer name that the catalog match reads, so the result does not
        // depend on the test machine.
        ReflectionHelpers.setStaticField(DriverSelection.class, "renderer", "Adreno (TM) 740");
        SettingsStore prefs = new SettingsStore(context);
        // Not installed yet: the catalog driver is offered for download.
        DriverSelection offer = DriverSelection.chooseForLaunch(context, prefs, false, false);
        // The entry is cast to ManifestEntry and identified by its catalog id.
        assertEquals("turnip-v27-r2", ((ManifestEntry) offer.entry).id);

        // Installed (the bundled zip is that catalog entry): it is selected without asking.
        ReflectionHelpers.setStaticField(Build.class, "SOC_MANUFACTURER", "QTI");
        new DriverInstaller(context).installBundledQuietly(prefs);
        // Clears the directory that installBundledQuietly selected, so chooseForLaunch has to
        // select it again itself.
        prefs.setDriverDirectory("");
        DriverSelection chosen = DriverSelection.chooseForLaunch(context, prefs, false, false);
        assertNull(chosen.entry);
        assertEquals(DriverInstaller.loadBundledDriver(prefs).directory.getAbsolutePath(), prefs.getDriverDirectory());

        // The player's own choice stands.
        prefs.setDriverChoiceMade(true);
        // Once the choice is made, chooseForLaunch returns null.
        assertNull(DriverSelection.chooseForLaunch(context, prefs, false, false));
    }
}
