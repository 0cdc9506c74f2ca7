/*
 * Writes two drivers straight into DriverInstaller's drivers folder, without importing them, then
 * feeds DriverSelection.replaceFailed one failure after another. Each call records a verdict under
 * the failed id, which is "dir:" plus the folder name or "system". It writes the replacement into
 * the directory and library preferences and returns the replacement's meta.json name, or null when
 * nothing is left.
 */
package R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The driver switch after a run's picture failed (J16): the failed driver is marked and the next
// one that has not failed is selected for the next start, down to the phone's own driver.
@RunWith(RobolectricTestRunner.class)
public class DriverSwitchTest {
    /**
     * Writes a minimal driver folder: a library holding only the ELF magic, and a meta.json naming
     * it. The library is libvulkan_ plus the folder name, so folder a gives libvulkan_a.so.
     */
    private static File driver(Context context, String folder, String name) throws IOException {
        File dir = new File(new DriverInstaller(context).getDriversDir(), folder);
        dir.mkdirs();
        Files.write(new File(dir, "libvulkan_" + folder + ".so").toPath(), new byte[]{0x7f, 'E', 'L', 'F'});
        Files.write(new File(dir, "meta.json").toPath(), ("{\"name\":\"" + name + "\",\"libraryName\":\"libvulkan_" + folder + ".so\"}")
                .getBytes(StandardCharsets.UTF_8));
        return dir;
    }

    @Test
    public void aFailedDriverIsReplacedByTheNextOneUntilNoneIsLeft() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        SettingsStore prefs = new SettingsStore(context);
        File a = driver(context, "a", "Driver A");
        driver(context, "b", "Driver B");
        prefs.setDriverDirectory(a.getPath());
        prefs.setDriverLibrary("libvulkan_a.so");

        // A is marked failed and B, the only other driver that has not failed, is selected and
        // named.
        assertEquals("Driver B", DriverSelection.replaceFailed(context, prefs, "dir:a", "speckle", false));
        // Verdicts are kept per driver id, and a failure's verdict starts with "fail".
        assertTrue(prefs.getDriverVerdicts().get("dir:a").startsWith("fail"));
        assertTrue(prefs.getDriverDirectory().endsWith("/b"));
        assertEquals("libvulkan_b.so", prefs.getPrefs().getString("driverLibrary", ""));

        // B fails too: the phone's own driver (no directory) is next, then nothing is left.
        DriverSelection.replaceFailed(context, prefs, "dir:b", "one colour", true);
        assertEquals("", prefs.getDriverDirectory());
        // Falling back to the phone's own driver also counts as a choice made.
        assertTrue(prefs.isDriverChoiceMade());
        // With both folders and the phone's own driver failed, nothing is left, and findFallback
        // agrees.
        assertNull(DriverSelection.replaceFailed(context, prefs, "system", "no frame", false));
        assertNull(DriverSelection.findFallback(context, prefs, "system"));
    }
}
