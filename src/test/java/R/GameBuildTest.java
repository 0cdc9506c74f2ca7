/*
 * Runs the whole game library build under Robolectric with a toolchain package written from
 * stubs/toolchain. installToolchain copies the package's tools for ToolchainPackage.ARCH into a
 * folder and registers a PackageInfo pointing at the apk and that folder. This must happen before
 * KitBuilder.buildAll. The test then checks that every title in the kit has its library file and
 * an ABI file matching the manifest.
 */
package R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import kotlin.jvm.internal.Ref;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ToolchainPackage;

@RunWith(RobolectricTestRunner.class)
public class GameBuildTest {
    /**
     * TemporaryFolder gives fresh files for each test and deletes them afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The host's part of installing the toolchain package: its tools land in the native library folder. */
    public static void installToolchain(Context context, File apk, File libDir) throws Exception {
        libDir.mkdirs();
        try (ZipFile zip = new ZipFile(apk)) {
            for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                // Only entries under lib/ plus ARCH plus a slash are copied; every other entry is
                // skipped.
                if (e.getName().startsWith("lib/" + ToolchainPackage.ARCH + "/")) {
                    // Keeps only the part after the last slash, so lib/ARCH/x lands as libDir/x;
                    // Files.copy fails if that file already exists.
                    File out = new File(libDir, e.getName().substring(e.getName().lastIndexOf('/') + 1));
                    try (InputStream in = zip.getInputStream(e)) {
                        Files.copy(in, out.toPath());
                    }
                    // Marked executable so that the copies can be run as tools.
                    out.setExecutable(true);
                }
            }
        }
        PackageInfo info = new PackageInfo();
        info.packageName = ImportResult.TOOLCHAIN_PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.nativeLibraryDir = libDir.getPath();
        // The shadow package manager now answers queries for TOOLCHAIN_PACKAGE with this apk path
        // and library folder.
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /** J7: the build takes the executable out of the chosen disc image, recompiles, compiles, links and installs the library. */
    @Test
    public void buildsTheGameLibraryFromTheDisc() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestDiscs.chooseDiscAndStartBuild(context, tmp.newFile("game.iso"));
        // Writes the toolchain apk from stubs/toolchain and installs it, after a disc is chosen
        // and before the build starts.
        installToolchain(context, ToolchainPackage.write(new File("stubs/toolchain"), tmp.newFile("tc.apk")), tmp.newFolder("lib"));

        // The build reports into fresh ProgressSnapshot and LapAccumulator objects, and its
        // supplier lambda always answers true.
        KitBuilder.INSTANCE.buildAll(context, false, () -> true, new ProgressSnapshot(), new LapAccumulator(new LinkedHashMap<>(), new Ref.LongRef()));

        for (GameManifest title : KitBuilder.INSTANCE.loadKit(context).titles) {
            File library = GameLibraries.getLibraryFile(context, title.library);
            assertTrue(library.isFile());
            // Each library has an ABI file beside it whose text must equal the title's
            // expectedAbi.
            assertEquals(title.expectedAbi, new String(Files.readAllBytes(GameLibraries.getAbiFile(library).toPath())));
        }
        // After a full build, no title's library is missing.
        assertTrue(KitBuilder.INSTANCE.missingLibraries(context).isEmpty());
    }
}
