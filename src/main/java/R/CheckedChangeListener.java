/*
 * Reacts to a switch flip in one of two activities, chosen by mode. Mode 0 sets animateGold in the
 * camo pack state and saves that state under the game directory at once. Any other mode passes the
 * checked value to the game's touch overlay as snap-to-grid. Each branch casts the stored activity
 * to its own type, so mode and activity must match.
 */
package R;

import androidx.appcompat.app.AppCompatActivity;
import kotlin.jvm.internal.Intrinsics;
import android.widget.CompoundButton;

import com.mw2.recomp.CamoPacksActivity;
import com.mw2.recomp.GameActivity;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    /**
     * sliderStyleRes holds the activity. A mode 0 listener given a GameActivity, or a mode 1
     * listener given a CamoPacksActivity, fails at the cast.
     */
    public CheckedChangeListener(AppCompatActivity  activity, int listenerMode) {mode = listenerMode;sliderStyleRes = activity;}
    public final int mode;
    public final AppCompatActivity sliderStyleRes;

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        switch(mode) {
            case 0:
                CamoPacksActivity camoPacksActivity = (CamoPacksActivity) this.sliderStyleRes;
                Options camoConfig = camoPacksActivity.gameState;
                camoConfig.animateGold = checked;
                String gameDirectory = camoPacksActivity.gameDirectory;
                // The flag is set before this check. An unset directory therefore throws with
                // animateGold already changed in memory but not saved.
                if (gameDirectory == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("gameDirectory");
                    throw null;
                }
                BuildSettings.saveCamoState(gameDirectory, camoConfig);
                return;
            default:
                TouchOverlayView overlay = ((GameActivity) this.sliderStyleRes).overlay;
                // The overlay must exist before the switch is used. Otherwise an uninitialized
                // property error is thrown.
                if (overlay != null) {
                    overlay.setSnapToGrid(checked);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("overlay");
                    throw null;
                }
        }
    }
}
