/*
 * Click handler shared by the promo dialog's buttons, with its behaviour chosen by kind and
 * accepted. Kind 0 ends the offer in one of two ways. With accepted true it stores the config's id
 * and removes three entries. Otherwise it opens the config's link in a browser and stores the id
 * and the time it was opened. Both paths then clear the manager's pending config, set disabled and
 * detach from the activity. Any other kind passes the negated accepted flag to
 * PromoManager.recordChoice, which redraws the dialog.
 */
package io.avm.license;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;

public final class ActionClickListener implements View.OnClickListener {
    public final int kind;
    public final PromoDialog owner;
    public final boolean accepted;

    public ActionClickListener(PromoDialog owner, boolean accepted, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.accepted = accepted;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                if (this.accepted) {
                    PromoManager manager = this.owner.manager;
                    // Nothing is saved unless a config is pending and handleConfig has supplied
                    // preferences; otherwise the click has no effect.
                    if (manager.pendingConfig != null && manager.prefs != null) {
                        manager.prefs.edit()
                                .putString(StringDecoder.decodeString(10), manager.pendingConfig.optString(StringDecoder.decodeString(1)))
                                .remove(StringDecoder.decodeString(9))
                                .remove(StringDecoder.decodeString(7))
                                .remove(StringDecoder.decodeString(8))
                                .apply();
                        // No code shown ever resets disabled, so after this handleConfig, showFor
                        // and showDialog do nothing for the rest of the process.
                        manager.pendingConfig = null;
                        manager.choiceMade = false;
                        manager.disabled = true;
                        manager.detachActivity();
                    }
                } else {
                    PromoManager manager = this.owner.manager;
                    // The activity is held weakly and may already be collected; in that case the
                    // click does nothing.
                    Activity activity = (Activity) manager.currentActivity.get();
                    if (activity != null && manager.pendingConfig != null) {
                        try {
                            // getString throws on a missing key. That failure, or one in parsing
                            // or in startActivity when no app handles the intent, lands in the
                            // catch, which only logs and leaves all state unchanged.
                            Intent intent = new Intent("android.intent.action.VIEW", LicenseUtils.parseUri(manager.pendingConfig.getString(StringDecoder.decodeString(18))));
                            intent.addCategory("android.intent.category.BROWSABLE");
                            activity.startActivity(intent);
                            // These writes run only after startActivity returns, so the opened-at
                            // time is stored only when the link really launched; handleConfig
                            // reads it later.
                            manager.prefs.edit()
                                    .putString(StringDecoder.decodeString(11), manager.pendingConfig.getString(StringDecoder.decodeString(1)))
                                    .putLong(StringDecoder.decodeString(12), System.currentTimeMillis())
                                    .remove(StringDecoder.decodeString(9))
                                    .apply();
                            manager.pendingConfig = null;
                            manager.choiceMade = false;
                            manager.disabled = true;
                            manager.detachActivity();
                        } catch (Exception exception) {
                            Log.w(StringDecoder.decodeString(3), StringDecoder.decodeString(19));
                        }
                    }
                }
                return;
            default:
                // recordChoice gets the negation of accepted, e.g. a listener built with
                // accepted=true records false and removes the stored choice.
                this.owner.manager.recordChoice(!this.accepted);
                return;
        }
    }
}
