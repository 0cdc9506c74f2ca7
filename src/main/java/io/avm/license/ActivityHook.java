/*
 * Static entry point forwarding an activity to LicenseUtils.postActivity, keeping no state.
 */
package io.avm.license;

import android.app.Activity;

public final class ActivityHook {
    public static void postActivity(Activity activity) {
        LicenseUtils.postActivity(activity);
    }
}
