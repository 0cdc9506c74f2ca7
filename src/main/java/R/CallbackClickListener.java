package R;

import android.view.View;

public final class CallbackClickListener implements View.OnClickListener {
    public final int action;
    public final d0.a_2 callback;

    public CallbackClickListener(d0.a_2 callback, int type) {
        this.action = type;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        // Every action value invokes the callback the same way.
        switch (this.action) {
            case 0:
                this.callback.a();
                break;
            default:
                this.callback.a();
                break;
        }
    }
}
