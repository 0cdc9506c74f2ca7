/*
 * Produces one of three values from the SettingsStore it holds, chosen by kind. Kind 0 asks the
 * display service for the refresh rates of the default display's modes. Kind 1 passes the store's
 * modesSupplier result to DisplayModes.pickRefreshRate. Any other kind builds a short label from
 * the device model and the Android ID. Each invoke recomputes its value.
 */
package R;

import android.hardware.display.DisplayManager;
import android.provider.Settings;
import android.view.Display;

import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function0;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class DeviceInfoSupplier implements Function0 {
    public final int kind;
    public final SettingsStore store;

    public DeviceInfoSupplier(SettingsStore store, int kind) {
        this.kind = kind;
        this.store = store;
    }

    @Override
    public final Object invoke() {
        SettingsStore p = this.store;
        switch (this.kind) {
            case 0: {
                // Refresh rates of all modes of the default display; empty when there is none.
                Display d = null;
                DisplayManager dm = p.appContext.getSystemService(DisplayManager.class);
                if (dm != null) {
                    // Display id 0 is Display.DEFAULT_DISPLAY.
                    d = dm.getDisplay(0);
                }
                List list = null;
                if (d != null) {
                    Display.Mode[] modes = d.getSupportedModes();
                    if (modes != null) {
                        List acc = new ArrayList(modes.length);
                        list = acc;
                        for (Display.Mode mode : modes) {
                            // Each float rate is boxed to a Float, so the list holds Float
                            // objects.
                            list.add(mode.getRefreshRate());
                        }
                    }
                }
                return (list != null) ? list : EmptyList.INSTANCE;
            }
            case 1: {
                return DisplayModes.pickRefreshRate((List) p.modesSupplier.getValue());
            }
            default: {
                // Short label: the device model, cut at spaces to fit, followed by four hex digits
                // taken from the hash of the Android ID.
                String androidId = Settings.Secure.getString(p.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                String source = (androidId != null) ? androidId : "";
                // Masking the hash to 16 bits makes %04X print exactly four hex digits, so the
                // budget below is always 10 characters.
                String code = String.format(Locale.US, "%04X", source.concat("/1").hashCode() & 0xFFFF);
                int budget = 14 - code.length();
                String model = android.os.Build.MODEL;
                String fitted = ((model != null) ? model : "").trim();
                // Drops whole trailing words while the model is too long and still has a space.
                // For example, "Phone Five Pro" (14) becomes "Phone Five" (10), which fits.
                while (fitted.length() > budget && fitted.indexOf(' ') >= 0) {
                    fitted = fitted.substring(0, fitted.lastIndexOf(' ')).trim();
                }
                // A single word still over budget is cut to 10 characters. The outer trim removes
                // the leading space when the model is empty, leaving just the code.
                return (fitted.substring(0, Math.min(budget, fitted.length())).trim() + " " + code).trim();
            }
        }
    }
}
