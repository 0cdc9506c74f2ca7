/*
 * Runs UpdateJob with kind 17 on a temporary game folder. It checks that each ConfigFlags flavor's
 * executable is written to MediaStore Downloads under ExecutableExporter.fileName. The Downloads
 * provider, registered under the "media" authority, answers an insert with a URI ending in the
 * display name. The shadow resolver maps each such URI to its own ByteArrayOutputStream, so the
 * bytes written per title can be compared. The second test shows that the export reads each file's
 * content and stops with IllegalStateException.
 */
package R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The executable export (settings, J17) from a game folder: UpdateJob kind 17. */
@RunWith(RobolectricTestRunner.class)
public class ExportJobTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * One file per flavor, named by its executable field, holding magic, a space and the label,
     * such as "XEX2 " followed by the label.
     */
    private static File gameFolder(String magic) throws Exception {
        File folder = Files.createTempDirectory("game").toFile();
        for (ConfigFlags title : ConfigFlags.flavors) {
            Files.write(new File(folder, title.executable).toPath(), (magic + " " + title.label).getBytes(StandardCharsets.UTF_8));
        }
        return folder;
    }

    /** Downloads collection stand-in: an insert names the entry by its display name. */
    public static final class Downloads extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * The collection URI plus the display name must equal the URI registered in the test, or
         * the resolver would find no output stream for it.
         */
        @Override public Uri insert(Uri uri, ContentValues values) {
            return uri.buildUpon().appendPath(values.getAsString("_display_name")).build();
        }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void eachTitlesExecutableGoesToDownloads() throws Exception {
        Robolectric.setupContentProvider(Downloads.class, "media");
        Map<ConfigFlags, ByteArrayOutputStream> written = new HashMap<>();
        for (ConfigFlags title : ConfigFlags.flavors) {
            written.put(title, new ByteArrayOutputStream());
            // Builds the same URI shape the provider's insert returns.
            Uri entry = MediaStore.Downloads.getContentUri("external").buildUpon().appendPath(ExecutableExporter.fileName(title)).build();
            shadowOf(context.getContentResolver()).registerOutputStream(entry, written.get(title));
        }
        // Kind 17 is the executable export.
        new UpdateJob(context, 17, gameFolder("XEX2").getPath()).invoke();
        for (ConfigFlags title : ConfigFlags.flavors) {
            assertEquals("XEX2 " + title.label, written.get(title).toString("UTF-8"));
        }
    }

    @Test
    public void aFileThatIsNoExecutableStopsTheExport() throws Exception {
        try {
            new UpdateJob(context, 17, gameFolder("JUNK").getPath()).invoke();
            fail();
        } catch (IllegalStateException e) {
            // The message names CAMPAIGN's label, so the export stops at that title.
            assertEquals(ConfigFlags.CAMPAIGN.label + " is not an Xbox 360 executable", e.getMessage());
        }
    }
}
