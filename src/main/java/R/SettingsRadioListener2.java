/*
 * Reacts to radio groups on the settings screen. Both kinds do nothing while the activity's
 * suppressListeners flag is set, so the screen can check buttons in code without writing
 * preferences. The first kind applies a graphics preset by its position. The other records the
 * driver choice in SettingsStore as a directory and a library path. Both end with
 * refreshAllSettings, so the other controls show the new values.
 */
package R;

import android.widget.RadioGroup;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

import com.mw2.recomp.R;
import com.mw2.recomp.SettingsActivity;

// kind 0 stores the index of the checked option; any other kind stores the
// driver choice (the bundled driver, or none for other buttons).
public final class SettingsRadioListener2 implements RadioGroup.OnCheckedChangeListener {
    public final int kind;
    public final SettingsActivity activity;

    public SettingsRadioListener2(SettingsActivity settingsActivity, int kind) {
        this.kind = kind;
        this.activity = settingsActivity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        switch (this.kind) {
            case 0:
                SettingsActivity settingsActivity = this.activity;
                // Converts the checked button id to its position in radioIds. An id missing from
                // the array gives a negative index and is ignored.
                int index = ArraysKt.indexOf(settingsActivity.getRadioIds(), i);
                // Nothing is stored while suppressListeners is true.
                if (!settingsActivity.getSuppressListeners() && index >= 0) {
                    SettingsStore settingsStore = settingsActivity.prefs;
                    if (settingsStore != null) {
                        // For example, the third id in radioIds gives index 2, which is passed to
                        // applyGraphicsPreset.
                        settingsStore.applyGraphicsPreset(index);
                        settingsActivity.refreshAllSettings();
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                }
                return;
            default:
                SettingsActivity settingsActivity2 = this.activity;
                // -1 is the id RadioGroup reports when the selection is cleared, so no choice is
                // stored then.
                if (!settingsActivity2.getSuppressListeners() && i != -1) {
                    DriverInfo info = null;
                    if (i == R.id.driverBundled) {
                        new DriverInstaller(settingsActivity2);
                        SettingsStore settingsStore2 = settingsActivity2.prefs;
                        if (settingsStore2 != null) {
                            // info stays null for any button other than driverBundled.
                            info = DriverInstaller.loadBundledDriver(settingsStore2);
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("prefs");
                            throw null;
                        }
                    }
                    String str = "";
                    SettingsStore settingsStore3 = settingsActivity2.prefs;
                    if (settingsStore3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                    // driverChoiceMade is set to true even when no driver is picked, so choosing
                    // "none" still counts as a choice.
                    settingsStore3.setDriverChoiceMade(true);
                    SettingsStore settingsStore4 = settingsActivity2.prefs;
                    if (settingsStore4 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                    // With no driver, the directory and library are both stored as empty strings,
                    // which replaces any earlier choice.
                    settingsStore4.setDriverDirectory(info != null ? info.directory.getAbsolutePath() : "");
                    SettingsStore settingsStore5 = settingsActivity2.prefs;
                    if (settingsStore5 != null) {
                        if (info != null) {
                            str = info.library;
                        }
                        settingsStore5.setDriverLibrary(str);
                        // The refresh comes after all three writes, so the screen reads the
                        // finished set of values.
                        settingsActivity2.refreshAllSettings();
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                return;
        }
    }
}
