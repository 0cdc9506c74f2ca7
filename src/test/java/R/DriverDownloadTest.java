package R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;

import stubs.LocalWebServer;

@RunWith(RobolectricTestRunner.class)
public class DriverDownloadTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void httpsLinksAreFetchedFromTheServerTheSettingNames() throws Exception {
        File site = folder.newFolder("site");
        byte[] zip = DriverZips.valid("Linked");
        File served = new File(site, "drivers.example.org/linked.zip");
        served.getParentFile().mkdirs();
        kotlin.io.FilesKt.writeBytes(served, zip);
        LocalWebServer server = LocalWebServer.start(site, 0);
        try {
            File target = new File(folder.getRoot(), "driver-incoming.zip");
            DriverSelection.downloadDriver("https://drivers.example.org/linked.zip", target);
            assertArrayEquals(zip, kotlin.io.FilesKt.readBytes(target));

            IOException missing = assertThrows(IOException.class,
                    () -> DriverSelection.downloadDriver("https://drivers.example.org/none.zip", target));
            assertTrue(missing.getMessage().contains("404"));
        } finally {
            server.stop();
        }
    }
}
