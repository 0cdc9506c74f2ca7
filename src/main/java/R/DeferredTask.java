/*
 * Runs one of four background jobs chosen by kind, with its inputs in three untyped slots that
 * each job casts to the types it needs. The build job (0), the patch job (2) and the scan job (any
 * other kind) catch their own failures and turn them into a message or value. They then post the
 * outcome to the activity's handler, so the screen is updated on the thread that handler serves.
 * The self-test job (1) returns its result to the caller instead. For jobs 0 and 2, a posted null
 * message is read as success by the receiving MainThreadAction.
 */
package R;

import com.mw2.recomp.BuildActivity;
import com.mw2.recomp.DriverActivity;
import com.mw2.recomp.InstallActivity;
import com.mw2.recomp.NativeBridge;
import com.mw2.recomp.SetupActivity;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Background work run off the main thread; {@link #kind} picks the job, and the jobs that report
 * back post their result to the owning activity's handler.
 */
public final class DeferredTask implements kotlin.jvm.functions.Function0 {
    /**
     * 0 runs a build task, 1 a driver self-test, 2 applies an update file through NativeBridge;
     * any other value scans candidate images.
     */
    public final int kind;

    /**
     * The task for kind 0, the activity for kinds 1 and 2, the candidate list otherwise.
     */
    public final Object first;

    /**
     * BuildActivity for 0, DriverInfo for 1, the update File for 2, SetupActivity otherwise.
     */
    public final Object second;

    /**
     * A path String for 0 (may be null), a String for 1, the output directory for 2, the Set of
     * hashes otherwise.
     */
    public final Object third;

    public DeferredTask(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final Object invoke() {
        Object result = null;
        Object thirdArg = this.third;
        Object secondArg = this.second;
        Object firstArg = this.first;
        switch (this.kind) {
            case 0:
                kotlin.jvm.functions.Function0 task = (kotlin.jvm.functions.Function0) firstArg;
                BuildActivity buildActivity = (BuildActivity) secondArg;
                String path = (String) thirdArg;
                try {
                    // Only Exceptions are caught here; an Error thrown by the task escapes and
                    // nothing is posted.
                    task.invoke();
                } catch (Exception e) {
                    if (e instanceof ErrorMessageException) {
                        ErrorMessageException message = (ErrorMessageException) e;
                        // A null path is passed as "" so errorMessageFor always gets a string.
                        result = BuildSettings.errorMessageFor(message, buildActivity, path == null ? "" : path);
                    } else {
                        result = e.getMessage();
                        if (result == null) {
                            result = e.toString();
                        }
                    }
                }
                // Posted whether or not the task failed; result stays null on success, which
                // MainThreadAction kind 1 treats as a finished build.
                buildActivity.handler.post(new MainThreadAction(buildActivity, result, path, 1));
                return kotlin.Unit.INSTANCE;
            case 1:
                DriverActivity driverActivity = (DriverActivity) firstArg;
                SettingsStore gameSettings = driverActivity.prefs;
                if (gameSettings != null) {
                    // Unlike the other kinds, this returns the self-test's result directly instead
                    // of posting it.
                    return DriverSelection.runSelfTest(driverActivity, gameSettings, (DriverInfo) secondArg, (String) thirdArg);
                }
                // The helper always throws, so the throw null never runs.
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            case 2:
                InstallActivity installActivity = (InstallActivity) firstArg;
                File updateFile = (File) secondArg;
                File outputDir = (File) thirdArg;
                String status;
                try {
                    NativeBridge nativeBridge = NativeBridge.INSTANCE;
                    if (!nativeBridge.isLoaded()) {
                        // Without the native library, the patch is skipped and a resource string
                        // is posted as the error.
                        status = installActivity.getString(2131690044);
                    } else {
                        String updatePath = updateFile.getAbsolutePath();
                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(updatePath, "getAbsolutePath(...)");
                        String outputPath = outputDir.getAbsolutePath();
                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(outputPath, "getAbsolutePath(...)");
                        status = nativeBridge.nativeApplyTu6(updatePath, outputPath);
                    }
                } catch (Throwable th) {
                    status = th.getMessage();
                    if (status == null) {
                        status = installActivity.getString(2131690219);
                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(status, "getString(...)");
                    }
                }
                // Picks the InstallActivity, Serializable, File constructor, so the status lands
                // in third and the directory in second.
                installActivity.handler.post(new MainThreadAction(installActivity, status, outputDir, 2));
                return kotlin.Unit.INSTANCE;
            default:
                List candidates = (List) firstArg;
                SetupActivity setupActivity = (SetupActivity) secondArg;
                Set hashes = (Set) thirdArg;
                // Its element stays null unless the scan throws; then it holds the exception's
                // image, and result keeps whatever was found before the throw.
                kotlin.jvm.internal.Ref.ObjectRef failureRef = new kotlin.jvm.internal.Ref.ObjectRef();
                try {
                    // keeps the catch below legal when the exception is a checked one
                    if (false) {
                        throw (DiscLayoutException) null;
                    }
                    // The first candidate for which findInstallableImage returns non-null wins and stops
                    // the scan; an empty list posts a null result.
                    Iterator it = candidates.iterator();
                    while (it.hasNext()) {
                        String found = setupActivity.findInstallableImage((String) it.next(), hashes);
                        if (found != null) {
                            result = found;
                            break;
                        }
                    }
                } catch (DiscLayoutException e) {
                    failureRef.element = e.image;
                }
                // Both the found value and the failure ref go to DeferredAction kind 3, together
                // with the hashes.
                setupActivity.handler.post(new DeferredAction(setupActivity, result, failureRef, hashes, 3));
                return kotlin.Unit.INSTANCE;
        }
    }
}
