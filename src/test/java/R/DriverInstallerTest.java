/*
 * Exercises DriverInstaller on the app's files under Robolectric. It imports driver zips built by
 * DriverZips, lists and deletes installed drivers, and installs the bundled driver into
 * SettingsStore depending on Build.SOC_MANUFACTURER. Outcomes are read by casting ImportResult to
 * ImportedDriver or Failed, so a wrong outcome fails with a ClassCastException rather than an
 * assertion message.
 */
package R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;

import com.mw2.recomp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DriverInstallerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new test instance per method, so each test gets its own installer on the
     * application context.
     */
    private final DriverInstaller store = new DriverInstaller(context);

    @Test
    public void importKeepsAValidDriverAndRejectsBrokenOnes() throws Exception {
        // In a single top-level folder, as zips are often made.
        ImportResult ok = store.importDriver(new ByteArrayInputStream(DriverZips.zip("pack/",
                "{\"name\":\"Test Driver 1.0\",\"libraryName\":\"libtest.so\"}", "libtest.so", DriverZips.elf(183))), "fallback", null);
        DriverInfo driver = ((ImportedDriver) ok).driver;
        // The folder name comes from the name in meta.json, with spaces and dots turned into
        // underscores: "Test Driver 1.0" gives Test_Driver_1_0, regardless of the "pack/" folder.
        assertEquals(new File(store.getDriversDir(), "Test_Driver_1_0"), driver.directory);
        assertEquals("libtest.so", driver.library);
        assertEquals(1, store.listInstalledDrivers().size());

        // A missing meta.json and a library name with a path are refused.
        ImportResult noMeta = store.importDriver(new ByteArrayInputStream(DriverZips.zip("", null, "libtest.so", DriverZips.elf(183))), "none", null);
        // Failed carries a reason string from the app's resources, which the test compares
        // directly.
        assertEquals(context.getString(R.string.driver_not_a_driver), ((Failed) noMeta).reason);
        ImportResult path = store.importDriver(new ByteArrayInputStream(DriverZips.zip("",
                "{\"libraryName\":\"lib/libtest.so\"}", "lib/libtest.so", DriverZips.elf(183))), "path", null);
        // Only the failure type is checked here. The count staying at 1 shows neither rejected zip
        // left a driver behind.
        assertTrue(path instanceof Failed);
        assertEquals(1, store.listInstalledDrivers().size());

        // Deleting removes only folders inside the drivers folder.
        store.deleteDriverDir(driver);
        assertEquals(0, store.listInstalledDrivers().size());
    }

    @Test
    public void bundledDriverIsInstalledAndSelectedOnQualcomm() throws Exception {
        // Build.SOC_MANUFACTURER is overwritten by reflection so the installer sees a "QTI"
        // device.
        ReflectionHelpers.setStaticField(Build.class, "SOC_MANUFACTURER", "QTI");
        SettingsStore prefs = new SettingsStore(context);
        store.installBundledQuietly(prefs);
        DriverInfo bundled = DriverInstaller.loadBundledDriver(prefs);
        assertEquals(bundled.directory.getAbsolutePath(), prefs.getDriverDirectory());
        // Installing the bundled driver also selects it, writing both the directory and the
        // library preferences.
        assertEquals("libvulkan_freedreno.so", prefs.getPrefs().getString("driverLibrary", ""));
        // The bundled zip is the catalog's entry, so it is known by its catalog id.
        assertEquals("turnip-v27-r2", DriverInstaller.describeDriver(bundled, prefs, Catalog.load(context)));
    }

    @Test
    public void noBundledDriverElsewhere() {
        // Any maker other than "QTI" gets no bundled driver.
        ReflectionHelpers.setStaticField(Build.class, "SOC_MANUFACTURER", "Mediatek");
        SettingsStore prefs = new SettingsStore(context);
        store.installBundledQuietly(prefs);
        assertNull(DriverInstaller.loadBundledDriver(prefs));
        // An empty directory preference means no driver folder was selected.
        assertEquals("", prefs.getDriverDirectory());
    }
}
