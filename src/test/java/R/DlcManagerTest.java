package R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DlcManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private UriEntry source(String name, byte[] data) throws Exception {
        File file = new File(context.getCacheDir(), name);
        kotlin.io.FilesKt.writeBytes(file, data);
        return new UriEntry(Uri.fromFile(file), name, data.length);
    }

    @Test
    public void headerRules() throws Exception {
        byte[] good = DlcPackages.build("Stimulus", DlcManager.titleId, 2, 2);
        PackageEntry entry = DlcManager.parsePackageHeader(new ByteArrayInputStream(good), good.length);
        assertNull(entry.kind);
        assertEquals("Stimulus", entry.name);
        assertEquals(2, entry.minor);
        assertEquals(good.length, entry.size);

        assertEquals(PackageKind.OTHER_GAME, DlcManager.parsePackageHeader(
                new ByteArrayInputStream(DlcPackages.build("x", 0x12345678, 2, 1)), 0).kind);
        assertEquals(PackageKind.OTHER_KIND, DlcManager.parsePackageHeader(
                new ByteArrayInputStream(DlcPackages.build("x", DlcManager.titleId, 1, 1)), 0).kind);
        byte[] badHeader = good.clone();
        badHeader[2000] ^= 1;
        assertEquals(PackageKind.DAMAGED, DlcManager.parsePackageHeader(new ByteArrayInputStream(badHeader), 0).kind);
        assertEquals(PackageKind.INCOMPLETE, DlcManager.parsePackageHeader(new ByteArrayInputStream(good), good.length - 4096).kind);
        assertEquals(PackageKind.NOT_A_PACKAGE, DlcManager.parsePackageHeader(new ByteArrayInputStream("PK\3\4".getBytes()), 0).kind);
    }

    @Test
    public void importCopiesValidPackagesAndReportsDamagedOnes() throws Exception {
        byte[] good = DlcPackages.build("Stimulus", DlcManager.titleId, 2, 2);
        byte[] damaged = DlcPackages.build("Resurgence", DlcManager.titleId, 2, 2);
        damaged[49152 + 4096 + 1] ^= 1;
        List<UriEntry> sources = Arrays.asList(source("stimulus.pkg", good), source("resurgence.pkg", damaged), source("notes.txt", "hello".getBytes()));
        ArrayList<Long> progress = new ArrayList<>();
        ImageTintHelper result = DlcManager.importPackages(context, sources, (done, total) -> {
            progress.add((Long) done);
            return kotlin.Unit.INSTANCE;
        }, () -> false);

        assertEquals(Arrays.asList("Stimulus"), result.view);
        List problems = (List) result.tintList;
        assertEquals(1, problems.size());
        assertTrue(((String) problems.get(0)).contains("Resurgence"));
        File folder = DlcManager.getDlcFolder(context);
        assertTrue(new File(folder, "stimulus.pkg").isFile());
        assertFalse(new File(folder, "resurgence.pkg").exists());
        assertFalse(new File(folder, "resurgence.pkg.part").exists());
        assertEquals((long) (good.length + damaged.length), (long) progress.get(progress.size() - 1));
        assertEquals(1, DlcManager.listPackages(context).size());

        // The missions a package holds are offered by their names.
        ImageTintHelper missions = DlcManager.importPackages(context, Arrays.asList(source("specops.pkg",
                DlcPackages.build("Spec Ops", DlcManager.titleId, 2, 1, "so_survival_mp_italy.ff", "so_escape_hamburg.ff", "readme.txt"))),
                (done, total) -> kotlin.Unit.INSTANCE, () -> false);
        assertEquals(Arrays.asList("Spec Ops"), missions.view);
        List labels = new ArrayList();
        for (Object mission : DlcManager.listMissions(context)) labels.add(((LabeledValue) mission).label);
        assertEquals(Arrays.asList("Mission: Iron Clad", "Survival: Piazza"), labels);

        // The same file again is skipped, not copied.
        ImageTintHelper again = DlcManager.importPackages(context, sources.subList(0, 1), (done, total) -> kotlin.Unit.INSTANCE, () -> false);
        assertEquals(1, again.state);
    }
}
