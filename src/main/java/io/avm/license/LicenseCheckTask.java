/*
 * Runs a check for one package and, though it calls no thread itself, hands its result to the main
 * looper. It prefers a cached body in SharedPreferences and otherwise fetches from the primary
 * host, then the fallback host. A body that verifySignedPayload accepts is stored with its fetch
 * time. The result is posted as a ResultDelivery, and it is null when every source fails. An error
 * outside the per-source catch blocks skips the delivery and calls LicenseUtils.reportFailure.
 */
package io.avm.license;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.util.Log;

import org.json.JSONObject;

public final class LicenseCheckTask implements Runnable {
    public final SharedPreferences prefs;
    public final String packageName;
    public final PackageInfo packageInfo;

    public LicenseCheckTask(SharedPreferences prefs, String packageName, PackageInfo packageInfo) {
        this.prefs = prefs;
        this.packageName = packageName;
        this.packageInfo = packageInfo;
    }

    @Override
    public final void run() {
        SharedPreferences store = prefs;
        try {
            // A cached response is reused for up to 15 minutes
            boolean cacheUsable = false;
            long now = System.currentTimeMillis();
            // A missing timestamp reads as 0, which the check below rejects. A value stored under
            // this key with another type makes getLong throw, and the outer catch then reports
            // failure.
            long savedFetchedAt = store.getLong(StringDecoder.decodeString(0), 0L);
            // A timestamp later than now is also refused, as happens after the clock is set back.
            // Saved at 10:00:00 with now at 10:14:59 gives 899000 ms, so the cache is still
            // usable.
            if (savedFetchedAt > 0 && now >= savedFetchedAt && now - savedFetchedAt < 900_000L) {
                cacheUsable = true;
            }

            String pkg = packageName;

            JSONObject verified = null;
            if (cacheUsable) {
                // The cached body is verified again on every use, so a cached body whose signature
                // or claims fail falls through to the network.
                String rawCached = store.getString(StringDecoder.decodeString(278), "");
                if (!rawCached.isEmpty()) {
                    try {
                        verified = LicenseUtils.verifySignedPayload(rawCached, pkg);
                    } catch (Exception ignored) {
                    }
                }
            }

            if (verified == null) {
                String[] hosts = new String[]{LicenseUtils.primaryHost, LicenseUtils.fallbackHost};
                for (int i = 0; i < hosts.length; i++) {
                    try {
                        String body = LicenseUtils.fetch(hosts[i] + pkg + StringDecoder.decodeString(279));
                        verified = LicenseUtils.verifySignedPayload(body, pkg);
                        // Body and timestamp are written only after verification passes, so a
                        // rejected response never replaces the cache. The break then stops at the
                        // first host that succeeds.
                        store.edit()
                                .putString(StringDecoder.decodeString(278), body)
                                .putLong(StringDecoder.decodeString(0), System.currentTimeMillis())
                                .apply();
                        Log.i(LicenseUtils.logTag, StringDecoder.decodeString(280) + (i == 0 ? StringDecoder.decodeString(281) : StringDecoder.decodeString(282)));
                        break;
                    } catch (Exception ignored) {
                        Log.i(LicenseUtils.logTag, (i == 0 ? StringDecoder.decodeString(283) : StringDecoder.decodeString(284)) + StringDecoder.decodeString(285));
                    }
                }
            }

            JSONObject finalResult = verified;
            LicenseUtils.mainHandler.post(new ResultDelivery(this, finalResult));
        } catch (Exception ignored) {
            LicenseUtils.reportFailure();
        }
    }
}
