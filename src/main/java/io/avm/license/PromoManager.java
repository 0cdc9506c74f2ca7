/*
 * Process-wide singleton that decides when the promo dialog appears over the resumed activity and
 * what it shows. handleConfig receives a URL, an optional JSON config and preferences, and sets
 * the next show time. It then compares the config's id and pattern with the stored ones to decide
 * whether to offer the config through showDialog. Lifecycle callbacks track one weakly held
 * activity: showFor attaches to it and posts the delayed show task or a refresh, and pause or
 * destroy detach it. All posting goes through one main-looper handler, and once disabled is set no
 * further dialog is shown.
 */
package io.avm.license;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentCallbacks;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashSet;

import org.json.JSONObject;

public final class PromoManager implements Application.ActivityLifecycleCallbacks, ComponentCallbacks {
    /**
     * Shared instance used by the static handleConfig and by the activity-start runnable.
     */
    public static final PromoManager instance;
    public Application application;
    /**
     * Passed to the dialog and folded into its state key; handleConfig sets it when the stored
     * choice names the pending id.
     */
    public boolean choiceMade;
    public PromoDialog dialog;
    public boolean disabled;
    /**
     * Snapshot of configuration, decor size and choice from the last successful draw; an empty
     * value forces the next showDialog to rebuild.
     */
    public String lastDialogState;
    public final ActionRunnable refreshRunnable;
    /**
     * The config currently offered; while it is null, showDialog and recordChoice do nothing.
     */
    public JSONObject pendingConfig;
    public final ActionRunnable showRunnable;
    /**
     * Set while a check is running; it keeps showFor from posting another show task until
     * handleConfig clears it.
     */
    public boolean paused;
    public final Handler handler;
    public String currentUrl;
    public SharedPreferences prefs;
    /**
     * elapsedRealtime deadline; before it, showFor only refreshes instead of starting a check.
     */
    public long nextShowTime;
    /**
     * Class names of activities passed to the start runnable; only these are attached again on
     * resume.
     */
    public final HashSet resumedActivityNames;
    /**
     * The reference object itself is never null, but get() returns null once the activity is
     * cleared or collected.
     */
    public WeakReference currentActivity;
    public final RefreshRunnable layoutChangeListener;

    static {
        instance = new PromoManager();
    }

    public PromoManager() {
        // Bound to the main looper so posted work touches views on the UI thread, whatever thread
        // calls in.
        this.handler = new Handler(Looper.getMainLooper());
        this.resumedActivityNames = new HashSet();
        this.currentActivity = new WeakReference(null);
        this.lastDialogState = "";
        this.showRunnable = new ActionRunnable(this, 0);
        this.refreshRunnable = new ActionRunnable(this, 1);
        this.layoutChangeListener = new RefreshRunnable(this);
    }

    public static void handleConfig(String url, JSONObject config, SharedPreferences prefs) {
        PromoManager manager = PromoManager.instance;
        manager.paused = false;
        if (!manager.disabled) {
            // With a config, the next show waits out the rest of 15 minutes since the stored
            // timestamp, e.g. 600000 ms elapsed leaves 300000 ms, never less than 1 ms; a future
            // timestamp counts as 0 elapsed. Without a config it retries after 30 s.
            long elapsed = config == null ? 0L : Math.max(0L, System.currentTimeMillis() - prefs.getLong(StringDecoder.decodeString(0), 0L));
            long delay = config == null ? 30000L : Math.max(1L, 900000L - elapsed);
            manager.nextShowTime = SystemClock.elapsedRealtime() + delay;
            manager.currentUrl = url;
            manager.prefs = prefs;
            // Any earlier offer is dropped; only the path that shows the dialog sets it again.
            manager.pendingConfig = null;
            if (config != null) {
                String id = config.optString(StringDecoder.decodeString(1));
                String pattern = config.optString(StringDecoder.decodeString(2));
                // Level 1 ends handling without writing preferences. Level 4 skips the
                // postponement test and is saved with decision false.
                int level = TextMatch.matchLevel(url, pattern);
                if (level == 1) {
                    Log.i(StringDecoder.decodeString(3), StringDecoder.decodeString(4));
                    return;
                }
                String previousId = prefs.getString(StringDecoder.decodeString(5), "");
                String previousPattern = prefs.getString(StringDecoder.decodeString(6), "");
                boolean postponed = level != 1 && level != 4 && !previousId.isEmpty() && !id.equals(previousId) &&
                        !previousPattern.isEmpty() && !previousPattern.equals(pattern);
                if (postponed) {
                    // Postponement holds only if the old pattern matches the new one at level 2 or
                    // 3.
                    int prevLevel = TextMatch.matchLevel(previousPattern, pattern);
                    postponed = prevLevel == 2 || prevLevel == 3;
                }
                SharedPreferences.Editor editor = prefs.edit();
                String postponedId = prefs.getString(StringDecoder.decodeString(7), "");
                // Null when the decision key is absent, which the removal test below treats
                // differently from false.
                Boolean postponedDecision = prefs.contains(StringDecoder.decodeString(8))
                        ? prefs.getBoolean(StringDecoder.decodeString(8), false) : null;

                // The current id and pattern are staged here and saved by whichever of the two
                // apply calls below runs.
                editor.putString(StringDecoder.decodeString(5), id)
                        .putString(StringDecoder.decodeString(6), pattern);
                // Drop the stored postponed entry once it no longer applies
                if (postponed && id.equals(postponedId)
                        || level != 1 && level != 4 && id.equals(postponedId)
                        && (postponedDecision == null ? level == 3 : !postponedDecision.booleanValue())) {
                    // The stored choice is also removed when it names this id, and postponedId is
                    // blanked so the offer test below cannot match on the removed entry.
                    editor.remove(StringDecoder.decodeString(7)).remove(StringDecoder.decodeString(8));
                    if (id.equals(prefs.getString(StringDecoder.decodeString(9), ""))) {
                        editor.remove(StringDecoder.decodeString(9));
                    }
                    postponedId = "";
                }

                // The config is offered when it is not postponed and one of three holds: the level
                // is 4, the id differs from a non-empty previous id, or it is still the postponed
                // id. Ids already stored by the first dialog button's accepted path are never
                // offered.
                if (!postponed && level != 1
                        && (level == 4 || !previousId.isEmpty() && !previousId.equals(id) || id.equals(postponedId))
                        && !id.equals(prefs.getString(StringDecoder.decodeString(10), ""))) {
                    // Saves this id as postponed with decision level != 4, e.g. true for level 2
                    // and false for level 4.
                    editor.putString(StringDecoder.decodeString(7), id)
                            .putBoolean(StringDecoder.decodeString(8), level != 4)
                            .apply();
                    if (id.equals(prefs.getString(StringDecoder.decodeString(11), ""))) {
                        long now = System.currentTimeMillis();
                        long openedAt = prefs.getLong(StringDecoder.decodeString(12), 0L);
                        // Stay quiet for 48 hours after the link was opened
                        if (openedAt > 0 && now >= openedAt && now - openedAt < 172800000L) {
                            return;
                        }
                    }

                    // choiceMade restores an earlier choice for this same id, and clearing
                    // lastDialogState forces showDialog to redraw.
                    manager.pendingConfig = config;
                    manager.choiceMade = id.equals(prefs.getString(StringDecoder.decodeString(9), ""));
                    manager.lastDialogState = "";
                    manager.showDialog();
                    return;
                }

                // When nothing is offered, the id and pattern are still saved for the next
                // comparison.
                editor.apply();
                Log.i(StringDecoder.decodeString(3), StringDecoder.decodeString(4));
            }
        }
    }

    public final void showFor(Activity activity) {
        if (!this.disabled) {
            // Switching activities first detaches the old one, removing its listener, posts and
            // dialog, so only one decor view is watched at a time.
            if (this.currentActivity.get() != activity) {
                this.detachActivity();
                this.currentActivity = new WeakReference(activity);
                activity.getWindow().getDecorView().addOnLayoutChangeListener(this.layoutChangeListener);
            }

            // When due, the offer and dialog are dropped and the show task is posted again in
            // place of any pending post, so repeated resumes within 2 s start one check.
            if (!this.paused && SystemClock.elapsedRealtime() >= this.nextShowTime) {
                this.pendingConfig = null;
                this.dismissDialog();
                this.handler.removeCallbacks(this.showRunnable);
                this.handler.postDelayed(this.showRunnable, 2000L);
            } else {
                // When not due, only a debounced redraw of the current offer happens.
                this.scheduleRefresh();
            }
        }
    }

    public final void dismissDialog() {
        Dialog dialog = this.dialog;
        if (dialog != null) {
            // Dismiss can throw if the activity's window is gone; the error is swallowed and the
            // reference is cleared either way.
            try {
                dialog.dismiss();
            } catch (Exception exception) {
            }
            this.dialog = null;
        }
        this.lastDialogState = "";
    }

    public final void recordChoice(boolean accepted) {
        // Ignored when nothing is offered or before handleConfig has supplied preferences.
        if (this.pendingConfig != null && this.prefs != null) {
            this.choiceMade = accepted;
            if (accepted) {
                this.prefs.edit()
                        .putString(StringDecoder.decodeString(9), this.pendingConfig.optString(StringDecoder.decodeString(1)))
                        .apply();
            } else {
                this.prefs.edit()
                        .remove(StringDecoder.decodeString(9))
                        .apply();
            }
            // Clearing the state key forces the redraw even when choiceMade did not change.
            this.lastDialogState = "";
            this.showDialog();
        }
    }

    public final void detachActivity() {
        // Both posts are cancelled first so nothing runs against the activity being released.
        this.handler.removeCallbacks(this.refreshRunnable);
        this.handler.removeCallbacks(this.showRunnable);
        Activity activity = (Activity) this.currentActivity.get();
        if (activity != null) {
            activity.getWindow().getDecorView().removeOnLayoutChangeListener(this.layoutChangeListener);
        }

        this.dismissDialog();
        // Clears the referent in place; currentActivity keeps pointing to the same reference
        // object.
        this.currentActivity.clear();
    }

    public final void disable() {
        if (this.prefs != null) {
            // Only the stored choice is removed; postponed and opened-link entries stay.
            this.prefs.edit().remove(StringDecoder.decodeString(9)).apply();
        }

        this.pendingConfig = null;
        this.choiceMade = false;
        this.disabled = true;
        this.detachActivity();
    }

    public final void showDialog() {
        Activity activity = (Activity) this.currentActivity.get();
        // Needs an offer, a manager that is not disabled and a live activity; otherwise it returns
        // without touching the dialog.
        if (this.pendingConfig != null && !this.disabled && activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            // The state key joins the configuration text, the decor width and height, and
            // choiceMade; a rotation, for instance, changes the configuration and the sizes.
            String statePayload = activity.getResources().getConfiguration().toString() + StringDecoder.decodeString(13)
                    + activity.getWindow().getDecorView().getWidth() + StringDecoder.decodeString(13)
                    + activity.getWindow().getDecorView().getHeight() + StringDecoder.decodeString(13)
                    + this.choiceMade;
            // Rebuild only when the dialog is missing or the layout state changed
            if (this.dialog == null || !statePayload.equals(this.lastDialogState)) {
                try {
                    // One dialog is reused across redraws, and bindConfig updates its content in
                    // place.
                    if (this.dialog == null) {
                        this.dialog = new PromoDialog(activity, this);
                    }

                    this.dialog.bindConfig(this.currentUrl, this.pendingConfig, this.choiceMade);
                    if (!this.dialog.isShowing()) {
                        this.dialog.show();
                    }

                    this.dialog.updateLayout();
                    // Saved only after a full success, so the next call can tell whether a redraw
                    // is needed.
                    this.lastDialogState = statePayload;
                    Log.i(StringDecoder.decodeString(3), StringDecoder.decodeString(14) + this.currentUrl + StringDecoder.decodeString(15) + this.pendingConfig.optString(StringDecoder.decodeString(2)) + StringDecoder.decodeString(16) + this.choiceMade);
                } catch (Exception exception) {
                    // Any failure tears the dialog down and empties the state key, so the next
                    // refresh builds a fresh one.
                    Dialog failedDialog = this.dialog;
                    if (failedDialog != null) {
                        try {
                            failedDialog.dismiss();
                        } catch (Exception inner) {
                        }
                        this.dialog = null;
                    }

                    this.lastDialogState = "";
                    Log.w(StringDecoder.decodeString(3), StringDecoder.decodeString(17), exception);
                }
            }
        }
    }

    public final void scheduleRefresh() {
        // Removing before posting debounces bursts, e.g. several layout changes within 100 ms lead
        // to one redraw.
        this.handler.removeCallbacks(this.refreshRunnable);
        this.handler.postDelayed(this.refreshRunnable, 100L);
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        // Only the tracked activity matters; destroying any other activity is ignored.
        if (this.currentActivity.get() == activity) {
            this.detachActivity();
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        // Detaching on pause keeps the dialog from outliving the foreground activity;
        // onActivityResumed attaches again.
        if (this.currentActivity.get() == activity) {
            this.detachActivity();
        }
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        // Only classes recorded by the start runnable are attached again, so activities it never
        // saw get no dialog.
        if (this.resumedActivityNames.contains(activity.getClass().getName())) {
            this.showFor(activity);
        }
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {
    }

    @Override
    public final void onActivityStopped(Activity activity) {
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        // App-wide configuration changes also lead to the debounced redraw.
        this.scheduleRefresh();
    }

    @Override
    public final void onLowMemory() {
    }
}
