/*
 * A Kotlin no-argument function whose result depends on the mode given at construction. Mode 0
 * builds a memory summary string from ActivityManager. Mode 1 runs disc image verification through
 * DiscVerifier and returns Unit. Any other mode returns the tail of game.log. The verification
 * path reads and resets DiscVerifier's static fields busy, failed, hashWorker and hashState, and
 * takes the DiscVerifier instance's monitor whenever it decides on hashWorker.
 */
package R;

import android.app.ActivityManager;
import android.content.Context;

import java.io.File;
import java.util.List;

public final class DiagnosticSupplier implements kotlin.jvm.functions.Function0<Object> {
    public final int mode;
    public final Context context;

    public DiagnosticSupplier(Context context, int i) {
        this.mode = i;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                this.context.getSystemService(ActivityManager.class).getMemoryInfo(memoryInfo);
                // Byte counts are divided by 1048576 (1024 * 1024) with integer division, so
                // 3,145,727 bytes shows as 2 MB.
                return (memoryInfo.totalMem / 1048576) + " MB, " + (memoryInfo.availMem / 1048576) + " MB available (the system starts killing below " + (memoryInfo.threshold / 1048576) + " MB)" + (memoryInfo.lowMemory ? ", and it is short now" : "");
            case 1:
                Context context = this.context;
                try {
                    // A null context makes checkNotNull throw, and the catch block below still
                    // resets hashState and hashWorker before rethrowing.
                    kotlin.jvm.internal.Intrinsics.checkNotNull(context);
                    SettingsStore settingsStore = new SettingsStore(context);
                    boolean again;
                    // Verify both disc images, and again if a verification failed while not busy
                    do {
                        again = false;
                        // failed is cleared before each pass, so only a failure from this pass can
                        // cause a repeat.
                        DiscVerifier.failed = false;
                        kotlin.Pair[] discs = new kotlin.Pair[]{new kotlin.Pair(settingsStore.getDiscImage(), DiscType.GAME), new kotlin.Pair(settingsStore.getInstallDiscImage(), DiscType.INSTALL)};
                        for (kotlin.Pair pair : (List<kotlin.Pair>) kotlin.collections.CollectionsKt.listOf(discs)) {
                            String str = (String) pair.getFirst();
                            DiscType discType = (DiscType) pair.getSecond();
                            // An empty path is skipped, and so is every disc once busy is set, so
                            // a pass may verify zero, one or both images.
                            if (str.length() != 0 && !DiscVerifier.busy) {
                                DiscVerifier.verify(context, settingsStore, str, discType);
                            }
                        }
                        DiscVerifier discVerifier2 = DiscVerifier.INSTANCE;
                        synchronized (discVerifier2) {
                            // The check runs under the DiscVerifier monitor, so failed, busy and
                            // hashWorker are read and changed together. hashWorker is cleared only
                            // on the final pass.
                            if (DiscVerifier.failed && !DiscVerifier.busy) {
                                again = true;
                            }
                            if (!again) {
                                DiscVerifier.hashWorker = null;
                            }
                        }
                    } while (again);
                    // The normal path and the catch block do the same cleanup: hashState becomes
                    // -1, and hashWorker is cleared if it still names this thread.
                    DiscVerifier.hashState = -1;
                    DiscVerifier discVerifier3 = DiscVerifier.INSTANCE;
                    synchronized (discVerifier3) {
                        // hashWorker is compared with the current thread, so a worker that another
                        // thread registered is left in place.
                        if (DiscVerifier.hashWorker == Thread.currentThread()) {
                            DiscVerifier.hashWorker = null;
                        }
                    }
                    return kotlin.Unit.INSTANCE;
                } catch (Throwable th) {
                    DiscVerifier.hashState = -1;
                    DiscVerifier discVerifier4 = DiscVerifier.INSTANCE;
                    synchronized (discVerifier4) {
                        if (DiscVerifier.hashWorker == Thread.currentThread()) {
                            DiscVerifier.hashWorker = null;
                        }
                    }
                    throw th;
                }
            default:
                Context context2 = this.context;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context2, "context");
                File file = new File(context2.getFilesDir(), "game.log");
                // Returns whatever readTail gives for game.log in the app files directory, with
                // 1048576 as its second argument.
                return BuildSettings.readTail(file, 1048576);
        }
    }
}
