/*
 * View click listener that runs a stored callback on every click.
 */
package R;

import android.view.View;

public final class CallbackClickListener implements View.OnClickListener {
    public final int action;
    public final kotlin.jvm.functions.Function0 callback;

    public CallbackClickListener(kotlin.jvm.functions.Function0 callback, int type) {
        this.action = type;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        // Both branches call the callback the same way, so the action value does not change
        // behaviour.
        switch (this.action) {
            case 0:
                this.callback.invoke();
                break;
            default:
                this.callback.invoke();
                break;
        }
    }
}
