/*
 * Dispatches a view click, by an integer action code, to one of four behaviors on a single target
 * object, which onClick casts to the type that code expects. A target of the wrong type fails with
 * ClassCastException at click time. The default branch gathers setup diagnostics into one text and
 * hands it to a share dialog: the SetupActivity's fields, its BuildState preferences, the native
 * log and several report helpers.
 */
package R;

import android.content.SharedPreferences;
import android.view.View;

import com.mw2.recomp.NativeBridge;
import com.mw2.recomp.SetupActivity;

import app.render.BuildState;

/**
 * A click listener that runs one of several actions on [target].
 *
 * @property action 0 = run a [MenuAction], 1 = dismiss an
 *                 [OptionPickerOverlay], 2 = run the callback held as the
 *                 second value of a pair, otherwise share the setup report
 *                 of a [SetupActivity]
 * @property target the object the action works on
 */
public final class  ActionClickListener implements View.OnClickListener {
   public ActionClickListener(int action, Object target) {
      this.action = action;
      this.target = target;
   }

   public final int action;
   public final Object target;

   @Override // android.view.View.OnClickListener
   public final void onClick(View view) {
      // Codes 0 to 2 each return right after their action; every other value, negative ones
      // included, reaches the report branch.
      switch (this.action) {
         case 0:
            ((MenuAction) this.target).invoke();
            return;
         case 1:
            ((OptionPickerOverlay) this.target).close();
            return;
         case 2:
            // The target must be a kotlin.Pair whose second element is a no-argument Kotlin
            // function; the first element is ignored.
            kotlin.jvm.functions.Function0 onResult = (kotlin.jvm.functions.Function0) ((kotlin.Pair) this.target).getSecond();
            onResult.invoke();
            return;
         default:
            // Stays empty unless the native library reports itself loaded and nativeLogTail
            // returns normally; it is later passed to CrashReport.buildReport.
            String nativeTail = "";
            SetupActivity setupActivity = (SetupActivity) this.target;
            // Catching Throwable means that link errors or native-call errors drop only the native
            // log, not the whole report.
            try {
               NativeBridge nativeBridge = NativeBridge.INSTANCE;
               if (nativeBridge.isLoaded()) {
                  nativeTail = nativeBridge.nativeLogTail();
               }
            } catch (Throwable e) {
               // the report goes out without the native log
            }
            StringBuilder report = new StringBuilder();
            report.append("===== setup =====\n");
            report.append("step: " + SetupState.getSetupStage(setupActivity).name() + "\n");
            String disc = setupActivity.problemText;
            if (disc != null) {
               report.append("disc: " + disc + "\n");
            }
            if (ConfigFlags.dlcEnabled) {
               report.append("dlc: " + DlcManager.describeInstalled(setupActivity) + "\n");
            }
            String patch = setupActivity.searchRoot;
            if (patch != null) {
               report.append("update: " + patch + "\n");
            }
            BuildState state = setupActivity.getSetupState();
            if (state == null) {
               // An unset state aborts the click with UninitializedPropertyAccessException before
               // anything is shared; the throw null after it is never reached.
               kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("state");
               throw null;
            }
            String error = state.prefs.getString("error", "");
            // A stored null counts the same as a missing key: both end as an empty string, and the
            // build line is then left out.
            if (error == null) {
               error = "";
            }
            if (error.length() > 0) {
               report.append("build: " + error + "\n");
            }
            report.append(GameLibraries.getVersionSummary(setupActivity) + "\n");
            report.append("\n===== game-build-report.txt =====\n");
            String raw = KitBuilder.readBuildReport(setupActivity);
            report.append(BuildSettings.clip(raw, 8000));
            report.append("\n\n");
            report.append(CrashReport.buildReport(setupActivity, nativeTail));
            String reportText = report.toString();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(reportText, "toString(...)");
            LogShare.showShareDialog(setupActivity, reportText);
            return;
      }
   }
}
