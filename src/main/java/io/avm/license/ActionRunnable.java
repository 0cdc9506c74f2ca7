/*
 * One Runnable type whose kind picks the job it runs for PromoManager on the main handler. Kind 0
 * is the delayed show task: when the activity, flags and next-show time allow, it pauses the
 * manager and tears down any dialog. It then checks the package name, syncs a preferences file to
 * the install and update times, and starts a LicenseCheckTask on a background thread. Kind 1
 * redraws the dialog. Any other kind treats the target as an Activity: it registers the singleton
 * for lifecycle callbacks and then shows for that activity.
 */
package io.avm.license;

import android.app.Activity;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.SystemClock;

public final class ActionRunnable implements Runnable {
    public final int kind;
    public final ComponentCallbacks target;

    public ActionRunnable(ComponentCallbacks target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        int i = this.kind;
        ComponentCallbacks componentCallbacks = this.target;
        switch (i) {
            case 0:
                PromoManager promoManager = (PromoManager) componentCallbacks;
                // Checked again at run time because the two-second delay from showFor lets the
                // activity go away, the manager become disabled or the due time move before this
                // runs.
                if (promoManager.currentActivity.get() != null && !promoManager.disabled && !promoManager.paused && SystemClock.elapsedRealtime() >= promoManager.nextShowTime) {
                    // paused stays set until handleConfig clears it, so meanwhile showFor only
                    // schedules refreshes and no second check starts.
                    promoManager.paused = true;
                    promoManager.pendingConfig = null;
                    promoManager.choiceMade = false;
                    promoManager.dismissDialog();
                    Context context = promoManager.application;
                    String str = LicenseUtils.logTag;
                    try {
                        String packageName = context.getPackageName();
                        // Package names over 190 characters, or ones that fail the expected
                        // pattern, go to reportFailure instead of a check.
                        if (packageName.length() <= 190 && packageName.matches(StringDecoder.decodeString(274))) {
                            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                            SharedPreferences sharedPreferences = context.getSharedPreferences(StringDecoder.decodeString(275), 0);
                            // Key built from the first-install and last-update times joined by a
                            // separator, e.g. 1000 and 2000 joined together; a new install or
                            // update changes it.
                            String str2 = packageInfo.firstInstallTime + StringDecoder.decodeString(13) + packageInfo.lastUpdateTime;
                            // Stored values are reset whenever the install or update time changes
                            if (!str2.equals(sharedPreferences.getString(StringDecoder.decodeString(276), ""))) {
                                sharedPreferences.edit().clear().putString(StringDecoder.decodeString(276), str2).apply();
                            }
                            sharedPreferences.edit().remove(StringDecoder.decodeString(277)).apply();
                            // The check runs off the main thread and gets the preferences, the
                            // package name and the package info.
                            new Thread(new LicenseCheckTask(sharedPreferences, packageName, packageInfo), StringDecoder.decodeString(286)).start();
                        } else {
                            LicenseUtils.reportFailure();
                        }
                    } catch (Exception unused) {
                        // Any exception here, such as getPackageInfo failing for a missing
                        // package, is reported the same way as a rejected name.
                        LicenseUtils.reportFailure();
                    }
                }
                return;
            case 1:
                ((PromoManager) componentCallbacks).showDialog();
                return;
            default:
                // This kind always works on the singleton; the target here is the activity to show
                // for.
                PromoManager promoManager3 = PromoManager.instance;
                promoManager3.getClass();
                Activity activity = (Activity) componentCallbacks;
                // Finishing or destroyed activities return before being recorded, so they never
                // join resumedActivityNames.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                // Recording the class name lets onActivityResumed attach again to later instances
                // of the same activity class.
                promoManager3.resumedActivityNames.add(activity.getClass().getName());
                // application is set only here, so registration happens once, on the first live
                // activity; registering again would deliver each callback twice.
                if (promoManager3.application == null) {
                    promoManager3.application = activity.getApplication();
                    promoManager3.application.registerActivityLifecycleCallbacks(promoManager3);
                    promoManager3.application.registerComponentCallbacks(promoManager3);
                }
                promoManager3.showFor(activity);
                return;
        }
    }
}
