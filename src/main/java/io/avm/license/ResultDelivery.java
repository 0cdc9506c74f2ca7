/*
 * Main-thread task that passes one check's response, possibly null, to PromoManager.handleConfig
 * along with the checked package's version name and preferences.
 */
package io.avm.license;

import org.json.JSONObject;

public final class ResultDelivery implements Runnable {
    public final LicenseCheckTask task;
    public final JSONObject response;

    public ResultDelivery(LicenseCheckTask task, JSONObject response) {
        this.task = task;
        this.response = response;
    }

    @Override
    public final void run() {
        PromoManager.handleConfig(task.packageInfo.versionName, response, task.prefs);
    }
}
