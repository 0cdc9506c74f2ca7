/*
 * Checks how DlcManager.parsePackageHeader sorts a package read from a stream, given a size. A
 * usable package yields an entry with no kind that carries its name, its minor number and the
 * given size. Each fault yields its own PackageKind instead.
 */
package R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;

@RunWith(RobolectricTestRunner.class)
public class DlcManagerTest {
    @Test
    public void headerRules() throws Exception {
        byte[] good = DlcPackages.build("Stimulus", DlcManager.titleId, 2, 2);
        PackageEntry entry = DlcManager.parsePackageHeader(new ByteArrayInputStream(good), good.length);
        // A null kind marks a package that passed every check.
        assertNull(entry.kind);
        assertEquals("Stimulus", entry.name);
        assertEquals(2, entry.minor);
        assertEquals(good.length, entry.size);

        // 0x12345678 is not DlcManager.titleId, so the package belongs to another game; below,
        // content type 1 instead of 2 gives OTHER_KIND.
        assertEquals(PackageKind.OTHER_GAME, DlcManager.parsePackageHeader(
                new ByteArrayInputStream(DlcPackages.build("x", 0x12345678, 2, 1)), 0).kind);
        assertEquals(PackageKind.OTHER_KIND, DlcManager.parsePackageHeader(
                new ByteArrayInputStream(DlcPackages.build("x", DlcManager.titleId, 1, 1)), 0).kind);
        byte[] badHeader = good.clone();
        // Byte 2000 lies inside the range the header digest covers (836 up to 45056), so flipping
        // one bit makes the header DAMAGED.
        badHeader[2000] ^= 1;
        assertEquals(PackageKind.DAMAGED, DlcManager.parsePackageHeader(new ByteArrayInputStream(badHeader), 0).kind);
        // A size 4096 bytes short of the data gives INCOMPLETE.
        assertEquals(PackageKind.INCOMPLETE, DlcManager.parsePackageHeader(new ByteArrayInputStream(good), good.length - 4096).kind);
        // The four leading bytes of a zip file are not a LIVE header.
        assertEquals(PackageKind.NOT_A_PACKAGE, DlcManager.parsePackageHeader(new ByteArrayInputStream("PK\3\4".getBytes()), 0).kind);
    }
}
