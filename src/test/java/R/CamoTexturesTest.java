/*
 * Unit tests for CamoImageUtils. They cover how texture paths become camo profiles and slugs, and
 * how an IWi header and BGRA pixels become a Picture, including rejection of an older version.
 */
package R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.render.PictureCodec;

/** The rules a camo import rests on: naming textures into camos, and reading IWi pictures. */
public class CamoTexturesTest {
    /**
     * Wraps fixed bytes in a TextureSource whose loader returns the same array on every call.
     */
    private static TextureSource texture(String path, byte[] data) {
        return new TextureSource(path, () -> data);
    }

    @Test
    public void texturesAreGroupedByTheirNames() {
        List<WeaponProfile> camo = CamoImageUtils.buildEntries(Collections.singletonList(texture("images/weapon_camo_snow.png", new byte[]{1})), "Winter", Collections.emptyMap());
        assertEquals(1, camo.size());
        // From images/weapon_camo_snow.png only snow remains as the id: the folder, the prefix and
        // the extension are dropped.
        assertEquals("snow", camo.get(0).id);
        // The only profile of the pack takes the pack's name.
        assertEquals("Winter", camo.get(0).name);
        assertTrue(camo.get(0).stats.containsKey("colour"));

        // A picture with no camo name becomes a still image of its own.
        List<WeaponProfile> still = CamoImageUtils.buildEntries(Collections.singletonList(texture("foo.png", new byte[]{2})), "Pack", Collections.emptyMap());
        // A plain name keeps its stem as the id: foo.png gives foo.
        assertEquals("foo", still.get(0).id);
        assertEquals(1, still.get(0).frames.size());

        // The extension check ignores letter case and any folders in the path.
        assertTrue(CamoImageUtils.isTexture("A/B.PNG"));
        assertFalse(CamoImageUtils.isTexture("notes.txt"));
        // Lower case, the space turned into a hyphen, the exclamation mark dropped.
        assertEquals("desert-eagle", CamoImageUtils.slugify("Desert Eagle!"));
    }

    @Test
    public void iwiPicturesAreDecoded() {
        // IWi v8, format 1 (BGRA), 2x1 pixels after a 32-byte header.
        byte[] iwi = new byte[32 + 8];
        iwi[0] = 'I'; iwi[1] = 'W'; iwi[2] = 'i'; iwi[3] = 8;
        iwi[8] = 1; iwi[10] = 2; iwi[12] = 1;
        // Each pixel is stored as B, G, R, A: 10 20 30 ff becomes ARGB 0xff302010, and 00 00 ff 80
        // becomes 0x80ff0000.
        byte[] pixels = {(byte) 0x10, (byte) 0x20, (byte) 0x30, (byte) 0xff, 0, 0, (byte) 0xff, (byte) 0x80};
        System.arraycopy(pixels, 0, iwi, 32, 8);
        Picture picture = CamoImageUtils.decodeTexture(new PictureCodec(8), texture("gold.iwi", iwi));
        assertEquals(2, picture.width);
        assertArrayEquals(new int[]{0xff302010, 0x80ff0000}, picture.pixels);

        // Only the version byte changes, so the error must come from the version check alone.
        iwi[3] = 6;
        Exception old = org.junit.Assert.assertThrows(Exception.class,
                () -> CamoImageUtils.decodeTexture(new PictureCodec(8), texture("old.iwi", iwi)));
        assertTrue(old instanceof SettingsException && old.getMessage().contains("IWi version 6"));
    }
}
