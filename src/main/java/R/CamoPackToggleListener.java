/*
 * Keeps a camo pack's switch in step with the activity's shared gameState and saves that state to
 * the game directory after each change. Mode 0 treats the switch as membership in the animate
 * collection, so checked adds the pack id and unchecked removes it. Any other mode treats the
 * switch as "enabled", so checked removes the id from the off collection and unchecked adds it,
 * and the pack list is then reloaded.
 */
package R;

import android.widget.CompoundButton;

import com.mw2.recomp.CamoPacksActivity;

import kotlin.jvm.internal.Intrinsics;

public final class CamoPackToggleListener implements CompoundButton.OnCheckedChangeListener {
   public final int mode;

   public final CamoPacksActivity activity;

   public final CamoPack pack;

   public CamoPackToggleListener(CamoPacksActivity activity, CamoPack pack, int mode) {
      this.mode = mode;
      this.activity = activity;
      this.pack = pack;
   }

   @Override
   public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
      switch(this.mode) {
         case 0: {
            CamoPack pack = this.pack;
            CamoPacksActivity activity = this.activity;
            String id = pack.id;
            if (isChecked) {
               activity.gameState.animate.add(id);
            } else {
               activity.gameState.animate.remove(id);
            }

            // gameDirectory must be set on the activity before any switch fires; if it is null, an
            // uninitialized-property exception is thrown and nothing is saved, although the id
            // change above has already been made.
            String gameDirectory = activity.gameDirectory;
            if (gameDirectory == null) {
               Intrinsics.throwUninitializedPropertyAccessException("gameDirectory");
               throw null;
            }

            BuildSettings.saveCamoState(gameDirectory, activity.gameState);
            return;
         }
         default: {
            CamoPack pack = this.pack;
            CamoPacksActivity activity = this.activity;
            String id = pack.id;
            if (isChecked) {
               activity.gameState.off.remove(id);
            } else {
               activity.gameState.off.add(id);
            }

            String gameDirectory = activity.gameDirectory;
            if (gameDirectory == null) {
               Intrinsics.throwUninitializedPropertyAccessException("gameDirectory");
               throw null;
            }

            BuildSettings.saveCamoState(gameDirectory, activity.gameState);
            // Only the enable/disable mode reloads, and it does so after saving, so the reloaded
            // list reflects the new off contents.
            activity.reloadPacks();
            return;
         }
      }
   }
}
