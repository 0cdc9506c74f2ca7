/*
 * Installs each selected source path in order into installDir through the native bridge and stops
 * at the first error. A path that is not a file path is first resolved to a local path, and each
 * resolved path's temporary is discarded after its attempt. When copying, the number of copied
 * files is summed. Each success also stores the path, or an empty string when not copying, in
 * settings. The copied count, error and target are then posted to the activity's handler.
 */
package R;

import com.mw2.recomp.InstallActivity;
import com.mw2.recomp.NativeBridge;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class InstallTask implements Function0 {
   public final ArrayList paths;

   public final InstallActivity activity;

   public final File installDir;

   public final boolean copy;

   public InstallTask(ArrayList paths, InstallActivity activity, File installDir, boolean copy) {
      this.paths = paths;
      this.activity = activity;
      this.installDir = installDir;
      this.copy = copy;
   }

   @Override
   public final Object invoke() {
      InstallActivity activity = this.activity;
      boolean copy = this.copy;
      Ref.LongRef copiedFiles = new Ref.LongRef();
      Ref.ObjectRef error = new Ref.ObjectRef();
      File installDir = this.installDir;
      Iterator iterator = this.paths.iterator();

      while (iterator.hasNext()) {
         String path = (String)iterator.next();
         String localPath;
         // A null resolved path means the source cannot be reached; the error names it by display
         // name, and the loop stops without calling the bridge.
         if (InstallActivity.isFilePath(path)) {
            localPath = path;
         } else {
            localPath = BuildSettings.resolveDiscPath(activity, path);
         }

         if (localPath == null) {
            error.element = activity.getString(2131690162, BuildSettings.displayName(activity, path));
            break;
         }

         String result;
         try {
            NativeBridge bridge = NativeBridge.INSTANCE;
            String target = installDir.getAbsolutePath();
            Intrinsics.checkNotNullExpressionValue(target, "getAbsolutePath(...)");
            result = bridge.nativeInstall(localPath, target, copy);
            // A null result from nativeInstall means success; only then, and only when copying, is
            // the copied-file count added.
            if (result == null && copy) {
               long copied = copiedFiles.element;
               String copyTarget = installDir.getAbsolutePath();
               Intrinsics.checkNotNullExpressionValue(copyTarget, "getAbsolutePath(...)");
               copiedFiles.element = copied + bridge.nativeCopiedFiles(localPath, copyTarget, false);
            }
         } catch (Throwable e) {
            result = e.getMessage();
            if (result == null) {
               result = activity.getString(2131690219);
               Intrinsics.checkNotNullExpressionValue(result, "getString(...)");
            }
         }

         // A thrown error's message becomes the result, with a generic string when the message is
         // null, so every failure ends the loop the same way.
         error.element = result;
         // The temporary is discarded before the error check, so it is cleaned up on failure too.
         BuildSettings.discardTemp(localPath);
         if (error.element != null) {
            break;
         }

         // The selected disc image is stored under the installDiscImage key, and every other path
         // goes through setDiscImage, so among those the last successful one remains.
         if (path.equals(activity.selectedDiscImage)) {
            SettingsStore prefs = activity.prefs;
            if (prefs == null) {
               Intrinsics.throwUninitializedPropertyAccessException("prefs");
               throw null;
            }

            if (!copy) {
               path = "";
            }

            prefs.openInstallPlaces().set("installDiscImage", path);
         } else {
            SettingsStore prefs = activity.prefs;
            if (prefs == null) {
               Intrinsics.throwUninitializedPropertyAccessException("prefs");
               throw null;
            }

            if (!copy) {
               path = "";
            }

            prefs.setDiscImage(path);
         }
      }

      // This is posted on success and failure alike; a null error means every path installed, and
      // the copied count stays 0 when not copying.
      activity.handler.post(new DeferredAction(activity, copiedFiles, error, installDir, 0));
      return Unit.INSTANCE;
   }
}
