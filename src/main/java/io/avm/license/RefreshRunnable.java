/*
 * Listens for layout passes on a view and asks the manager for a refresh only when that view's
 * size changed.
 */
package io.avm.license;

import android.view.View;

/**
 * Watches the decor view of the activity the dialog is shown over: a change of its size refreshes
 * the dialog's layout.
 */
public final class RefreshRunnable implements View.OnLayoutChangeListener {
    public final PromoManager manager;

    public RefreshRunnable(PromoManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom,
                                     int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only width and height are compared. A pure move keeps both and is ignored; rotating
        // 1080x2400 to 2400x1080 changes both and triggers a refresh.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            this.manager.scheduleRefresh();
        }
    }
}
