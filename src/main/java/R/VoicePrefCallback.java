/*
 * Saves the driver choice made from a three-option picker. Index 0 clears the directory and
 * library. Index 1 uses defaultValue with profile.library. Any higher index uses fallbackValue
 * with customValue.
 */
package R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import com.mw2.recomp.GameActivity;

public final class VoicePrefCallback implements Function1 {
    public final GameActivity activity;
    public final String defaultValue;
    public final String fallbackValue;
    public final DriverInfo profile;
    public final String customValue;

    public VoicePrefCallback(GameActivity activity, String defaultValue, String fallbackValue, DriverInfo profile, String customValue) {
        this.activity = activity;
        this.defaultValue = defaultValue;
        this.fallbackValue = fallbackValue;
        this.profile = profile;
        this.customValue = customValue;
    }

    @Override
    public final Object invoke(Object choice) {
        int index = (Integer) choice;
        // The choice is marked as made before the directory and library are written, whichever
        // option was picked.
        activity.prefs.setDriverChoiceMade(true);
        String directory;
        switch (index) {
            case 0:
                directory = "";
                break;
            case 1:
                directory = defaultValue;
                break;
            default:
                directory = fallbackValue;
        }
        activity.prefs.setDriverDirectory(directory);
        // profile is dereferenced only for index 1, so other choices never read it.
        activity.prefs.setDriverLibrary(index != 0 ? index != 1 ? customValue : profile.library : "");
        return Unit.INSTANCE;
    }
}
