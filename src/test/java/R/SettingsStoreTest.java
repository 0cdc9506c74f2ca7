package R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings store every screen reads: its defaults, the graphics presets and the install places. */
@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aFreshInstallHasTheDefaultsOfTheAutomaticPreset() {
        SettingsStore store = new SettingsStore(context);
        assertEquals(0.7f, store.getResolutionScale(), 0f);
        assertTrue(store.isAutoFps());
        assertEquals(0, store.getSunShadows());
        assertEquals(1, store.getRenderScale());
        assertEquals(0, store.getSceneMode());
        assertTrue(store.isDepthOfField());
        assertEquals(85, store.getFov());
        assertEquals("online", store.getNetworkMode());
        assertEquals("server", store.getRelayMode());
        // The defaults equal preset 0's profile, so they read as "automatic", not "custom".
        assertEquals(0, store.getGraphicsPreset());
        assertEquals("automatic", store.getPresetName());
    }

    @Test
    public void aPresetWritesItsProfileAndCustomValuesComeBack() {
        SettingsStore store = new SettingsStore(context);
        store.applyGraphicsPreset(1);
        assertEquals(0.5f, store.getResolutionScale(), 0f);
        assertEquals(30, store.getFpsLimit());
        assertEquals(2, store.getSunShadows());
        assertEquals(2, store.getSceneMode());
        assertFalse(store.isDepthOfField());
        assertEquals("battery saver", store.getPresetName());

        // One changed value makes the settings custom; leaving custom keeps its values for later.
        store.setRenderScale(3);
        assertEquals(4, store.getGraphicsPreset());
        store.applyGraphicsPreset(3);
        assertEquals(1, store.getRenderScale());
        assertEquals(1.0f, store.getResolutionScale(), 0f);
        store.applyGraphicsPreset(4);
        assertEquals(3, store.getRenderScale());
        assertEquals(0.5f, store.getResolutionScale(), 0f);
        assertEquals(30, store.getFpsLimit());
    }

    @Test
    public void installPlacesMoveOnceFromThePreferencesToTheirFile() {
        SettingsStore store = new SettingsStore(context);
        store.getPrefs().edit().putString("gameDirectory", "/sdcard/game").putString("discImage", "/sdcard/disc.iso").commit();
        assertEquals("/sdcard/game", store.getGameDirectory());
        assertFalse(store.getPrefs().contains("gameDirectory"));
        assertEquals("/sdcard/disc.iso", store.openInstallPlaces().get("lastDiscImage"));

        // Clearing the disc image keeps the last one; the game folder can be changed and cleared.
        store.setDiscImage("");
        assertEquals("", store.getDiscImage());
        assertEquals("/sdcard/disc.iso", store.openInstallPlaces().get("lastDiscImage"));
        store.setGameDirectory("/sdcard/other");
        assertEquals("/sdcard/other", new SettingsStore(context).getGameDirectory());
    }
}
