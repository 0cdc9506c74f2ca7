/*
 * Both modes return early when the activity is finishing or the message is empty. Mode 0 detaches
 * the previous banner tracked in noticeText and adds a new TextView over the existing content. It
 * records that view in noticeText and posts a DispatchTask holding it to mainHandler, ten seconds
 * later. Other modes only replace the text of statsText, subject to the showStats preference. The
 * task creates and changes views, so it belongs on the main thread.
 */
package R;

import android.view.ViewGroup;
import android.view.ViewParent;

import com.mw2.recomp.GameActivity;

import app.tasks2.DispatchTask;

/**
 * Mode 0 shows a message banner at the top of the screen; other modes put the
 * message into the stats text when stats are shown.
 */
public final class HudMessageTask implements Runnable {
    public final int mode;
    public final GameActivity activity;
    public final String message;

    public HudMessageTask(GameActivity activity, String message, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        boolean isEmpty = false;
        switch (this.mode) {
            case 0: {
                String msg = this.message;
                GameActivity activity = this.activity;

                if (activity.isFinishing()) {
                    return;
                }
                if (msg.length() == 0) {
                    isEmpty = true;
                }
                if (isEmpty) {
                    return;
                }

                // Detaching the old banner first keeps banners from stacking. If its parent is not
                // a ViewGroup, it stays attached, though noticeText is still replaced below.
                if (activity.noticeText != null) {
                    ViewParent parent = activity.noticeText.getParent();
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(activity.noticeText);
                    }
                }

                android.widget.TextView tt = new android.widget.TextView(activity);
                tt.setText(msg);
                // Warm near-white text at alpha 245 sits on a dark box at alpha 230, with rounded
                // corners and a thin orange outline.
                tt.setTextColor(android.graphics.Color.argb(245, 255, 236, 214));
                tt.setTextSize(14f);
                tt.setPadding(activity.dp(14), activity.dp(8), activity.dp(14), activity.dp(8));

                android.graphics.drawable.GradientDrawable bg = new android.graphics.drawable.GradientDrawable();
                bg.setColor(android.graphics.Color.argb(230, 20, 20, 23));
                bg.setCornerRadius(activity.dp(10));
                bg.setStroke(activity.dp(1), android.graphics.Color.argb(170, 255, 122, 26));
                tt.setBackground(bg);

                android.widget.FrameLayout.LayoutParams lp = new android.widget.FrameLayout.LayoutParams(
                        android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
                        android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
                        android.view.Gravity.CENTER_HORIZONTAL | android.view.Gravity.TOP);
                lp.topMargin = activity.dp(16);
                lp.setMarginStart(activity.dp(48));
                lp.setMarginEnd(activity.dp(48));
                // addContentView layers the banner over the current content instead of replacing
                // it, and the gravity centres it at the top.
                activity.addContentView(tt, lp);
                activity.noticeText = tt;

                // The delayed task gets this view itself, not noticeText, which a newer banner may
                // have replaced within the 10,000 ms.
                activity.mainHandler.postDelayed(new DispatchTask(activity, 3, tt), 10000);
                return;
            }
            default: {
                String msg = this.message;
                GameActivity activity = this.activity;

                if (!activity.isFinishing()) {
                    if (msg.length() > 0) {
                        SettingsStore prefs = activity.prefs;

                        // showStats counts as on when it has never been stored.
                        if (prefs.getPrefs().getBoolean("showStats", true)) {
                            android.widget.TextView hudText = activity.statsText;
                            hudText.setText(msg);
                        }
                    }
                }
                return;
            }
        }
    }
}
