package R;

import android.widget.CompoundButton;

import com.mw2.recomp.CamoPacksActivity;
import com.mw2.recomp.GameActivity;

/**
 * mode 0 saves the camo-pack toggle. Any other mode sets grid snapping on the game overlay.
 */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    public CheckedChangeListener(f.i_2  a, int b) {mode = b;sliderStyleRes = a;}
    public final int mode;
    public final f.i_2 sliderStyleRes;

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        switch(mode) {
            case 0:
                CamoPacksActivity camoPacksActivity = (CamoPacksActivity) this.sliderStyleRes;
                CamoConfig camoConfig = camoPacksActivity.camoConfig;
                // The in-memory config changes first. If gameDirectory is unset, the call throws
                // and the change is never saved.
                camoConfig.enabled = z;
                String gameDirectory = camoPacksActivity.gameDirectory;
                if (gameDirectory == null) {
                    e0.f_2.g("gameDirectory");
                    throw null;
                }
                BuildSettings.saveCamoConfig(gameDirectory, camoConfig);
                return;
            default:
                TouchOverlayView overlay = ((GameActivity) this.sliderStyleRes).overlay;
                // The overlay must exist before the switch is used. Otherwise e0.f_2.g is called
                // and a NullPointerException follows.
                if (overlay != null) {
                    overlay.setSnapToGrid(z);
                    return;
                } else {
                    e0.f_2.g("overlay");
                    throw null;
                }
        }
    }
}
