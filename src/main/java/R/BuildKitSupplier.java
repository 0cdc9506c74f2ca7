/*
 * Supplies build-kit work to a BuildActivity as a Kotlin Function0 whose kind picks the job. Kind
 * 0 loads the RecompilerConfig through KitBuilder and returns it, throwing when there is none; any
 * other kind checks for build inputs and returns Unit.
 */
package R;

import com.mw2.recomp.BuildActivity;

import kotlin.Unit;

public final class BuildKitSupplier implements kotlin.jvm.functions.Function0 {
    public final BuildActivity activity;
    public final int kind;

    public BuildKitSupplier(final BuildActivity activity, final int n) {
        this.kind = n;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        final BuildActivity buildActivity = this.activity;
        switch (this.kind) {
            default: {
                final boolean buildInputs = KitBuilder.INSTANCE.hasBuildInputs(buildActivity);
                // The check's answer is posted to the activity's handler, so DeferredFlagSetter
                // runs on that handler's thread rather than inside invoke.
                buildActivity.handler.post(new DeferredFlagSetter(buildActivity, buildInputs));
                return Unit.INSTANCE;
            }
            case 0: {
                final RecompilerConfig kit = KitBuilder.INSTANCE.loadKit(buildActivity);
                if (kit == null) {
                    throw new IllegalStateException("this app has no build kit");
                }
                return kit;
            }
        }
    }
}
