/*
 * Checks that SettingsStore moves the install places out of SharedPreferences into a separate
 * store, read through openInstallPlaces, on first read.
 */
package R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings store every screen reads: the install places. */
@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void installPlacesMoveOnceFromThePreferencesToTheirFile() {
        SettingsStore store = new SettingsStore(context);
        // commit writes synchronously, so the store sees the values right away.
        store.getPrefs().edit().putString("gameDirectory", "/sdcard/game").putString("discImage", "/sdcard/disc.iso").commit();
        assertEquals("/sdcard/game", store.getGameDirectory());
        // Reading the game folder removed its key from the preferences.
        assertFalse(store.getPrefs().contains("gameDirectory"));
        // The disc image moved too, and is kept as lastDiscImage.
        assertEquals("/sdcard/disc.iso", store.openInstallPlaces().get("lastDiscImage"));

        // Clearing the disc image keeps the last one; the game folder can be changed and cleared.
        store.setDiscImage("");
        assertEquals("", store.getDiscImage());
        assertEquals("/sdcard/disc.iso", store.openInstallPlaces().get("lastDiscImage"));
        store.setGameDirectory("/sdcard/other");
        // A new SettingsStore reads the change back, so setGameDirectory persists it.
        assertEquals("/sdcard/other", new SettingsStore(context).getGameDirectory());
    }
}
