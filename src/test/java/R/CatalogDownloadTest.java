/*
 * Robolectric test that downloads the first driver of the bundled catalog from a local server
 * holding a packaged driver zip, then checks it is installed and described under its catalog id.
 */
package R;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;

import stubs.LocalWebServer;

/** Downloading a catalog driver (the job behind its row's Download button), from the loopback server. */
@RunWith(RobolectricTestRunner.class)
public class CatalogDownloadTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aCatalogDriverIsDownloadedAndInstalledUnderItsId() throws Exception {
        ManifestEntry entry = (ManifestEntry) DriverSelection.loadCatalog(context).drivers.get(0);
        File site = folder.newFolder("site");
        // The served file keeps the URL's last path segment: a URL ending in /x.zip is served as
        // x.zip.
        File served = new File(site, "drivers.example.org/" + entry.url.substring(entry.url.lastIndexOf('/') + 1));
        served.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open("drivers/turnip_v27_r2.zip")) {
            kotlin.io.FilesKt.writeBytes(served, kotlin.io.ByteStreamsKt.readBytes(in));
        }
        // Port 0 lets the server take any free port; the finally block stops it even when an
        // assertion fails.
        LocalWebServer server = LocalWebServer.start(site, 0);
        try {
            DriverInfo driver = (DriverInfo) new UpdateJob(context, 8, entry).invoke();
            assertEquals(entry.id, driver.directory.getName());
            // The description for this driver is its catalog id.
            assertEquals(entry.id, DriverInstaller.describeDriver(driver, new SettingsStore(context), null));
        } finally {
            server.stop();
        }
    }
}
