/*
 * Closes the install activity when invoked; both kinds do the same thing.
 */
package R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import com.mw2.recomp.InstallActivity;

public final class FinishActivityCallback implements Function0 {
    public final int kind;
    public final InstallActivity activity;

    public FinishActivityCallback(InstallActivity installActivity, int kind) {
        this.kind = kind;
        this.activity = installActivity;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                this.activity.finish();
                return Unit.INSTANCE;
            default:
                this.activity.finish();
                return Unit.INSTANCE;
        }
    }
}
