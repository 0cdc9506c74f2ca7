/*
 * Runs one deferred action, chosen by the kind given to the constructor, against the target stored
 * beside it. run switches on kind, casts target to the type that branch needs and acts on it. The
 * branches finish steps on the DLC and install screens, run a pending runnable once, load an emoji
 * typeface and metadata repository and report the outcome under a lock, dispatch pause and stop
 * lifecycle events, or recreate an activity. The casts are unchecked, so each kind must be paired
 * with a target of the matching type.
 */
package R;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Trace;
import android.widget.ProgressBar;

import com.mw2.recomp.DlcActivity;
import com.mw2.recomp.GameBuildService;
import com.mw2.recomp.InstallActivity;

import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;

public final class ActionRunnable implements Runnable {
    public final int kind;
    /**
     * Cast again in whichever branch run takes, so a target of the wrong type for its kind ends in
     * a ClassCastException.
     */
    public final Object target;

    public ActionRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                int noFlags = DlcActivity.NO_FLAGS;
                DlcActivity dlcActivity = (DlcActivity) this.target;
                // A finishing or destroyed activity is skipped, so the import is finished only on
                // a screen that is still alive.
                if (dlcActivity.isFinishing() || dlcActivity.isDestroyed()) {
                    return;
                }
                int defaultValue = GameBuildService.DEFAULT_VALUE;
                ImportResult.finishImport(dlcActivity, false);
                return;
            case 1:
                InstallActivity installActivity = (InstallActivity) this.target;
                ProgressBar progressBar = installActivity.progressBar;
                // A missing bar ends in a throw before any of the state below is touched.
                if (progressBar == null) {
                    e0.f_2.g("progress");
                    throw null;
                }
                progressBar.setIndeterminate(false);
                installActivity.setBusy(false);
                installActivity.finishStep();
                return;
            case 2:
                androidx.activity.k_2 owner = (androidx.activity.k_2) this.target;
                e0.f_2.e(owner, "this$0");
                Runnable runnable2 = owner.b;
                if (runnable2 != null) {
                    runnable2.run();
                    // The field is cleared only after the runnable returns, so a stored runnable
                    // runs once; a null field makes this branch a no-op.
                    owner.b = null;
                    return;
                }
                return;
            case 3:
                f.g.b((f.g) this.target);
                return;
            case 4: {
                androidx.emoji2.text.p_2 loader = (androidx.emoji2.text.p_2) this.target;
                // With no callback in h, checked under the lock held in d, nothing is fetched and
                // a() is not called.
                synchronized (loader.d) {
                    if (loader.h == null) {
                        return;
                    }
                }
                Throwable failure;
                try {
                    y.i_2 fontInfo = loader.b();
                    int resultCode = fontInfo.e;
                    if (resultCode == 2) {
                        synchronized (loader.d) {
                        }
                    }
                    // Any non-zero result becomes an exception, which the catch below reports as a
                    // failure instead of letting it leave run.
                    if (resultCode != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                    }
                    androidx.emoji2.text.s_2 metadataRepo;
                    int traceMarker = x.e_2.a;
                    Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                    // The nested finally blocks end each trace section even when building throws,
                    // so a failure leaves none open.
                    try {
                        G.c_2 fontProvider = loader.c;
                        Context context = loader.a;
                        fontProvider.getClass();
                        y.i_2[] fontInfos = {fontInfo};
                        c.a_2 typefaceImpl = u.e_2.a;
                        A.b_2.g("TypefaceCompat.createFromFontInfo");
                        Typeface typeface;
                        try {
                            typeface = u.e_2.a.q(context, fontInfos, 0);
                        } finally {
                            Trace.endSection();
                        }
                        // A null mapped buffer or a null typeface is turned into a failure through
                        // the same catch.
                        MappedByteBuffer buffer = c.a_2.D(loader.a, fontInfo.a);
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        Trace.beginSection("EmojiCompat.MetadataRepo.create");
                        try {
                            metadataRepo = new androidx.emoji2.text.s_2(typeface, A.b_2.D(buffer));
                        } finally {
                            Trace.endSection();
                        }
                    } finally {
                        Trace.endSection();
                    }
                    synchronized (loader.d) {
                        // The callback is read again under the lock; if it is null by now, the
                        // repository is dropped.
                        A.b_2 loadCallback = loader.h;
                        if (loadCallback != null) {
                            loadCallback.B(metadataRepo);
                        }
                    }
                    // a() runs after reporting on both the success and the failure path, but not
                    // after the early return above.
                    loader.a();
                    return;
                } catch (Throwable throwable) {
                    failure = throwable;
                }
                synchronized (loader.d) {
                    A.b_2 loadCallback = loader.h;
                    if (loadCallback != null) {
                        // Failures from fetching, the result check, file mapping or repository
                        // creation all arrive here and go to the callback's A, but only if it is
                        // still set.
                        loadCallback.A(failure);
                    }
                }
                loader.a();
                return;
            }
            case 5:
                androidx.lifecycle.y_2 processLifecycleOwner = (androidx.lifecycle.y_2) this.target;
                e0.f_2.e(processLifecycleOwner, "this$0");
                // When b is zero, c is set and ON_PAUSE is sent; the next test then sees c, so
                // with a and b both zero one run sends ON_PAUSE and then ON_STOP.
                if (processLifecycleOwner.b == 0) {
                    processLifecycleOwner.c = true;
                    processLifecycleOwner.f.d(androidx.lifecycle.l_2.ON_PAUSE);
                }
                if (processLifecycleOwner.a == 0 && processLifecycleOwner.c) {
                    processLifecycleOwner.f.d(androidx.lifecycle.l_2.ON_STOP);
                    processLifecycleOwner.d = true;
                    return;
                }
                return;
            case 6: {
                Activity activity = (Activity) this.target;
                // A finishing activity is not recreated on any path.
                if (activity.isFinishing()) {
                    return;
                }
                int sdkInt = Build.VERSION.SDK_INT;
                // API 28 and later skip the reflective path entirely.
                if (sdkInt >= 28) {
                    Class recreatorClass = r.c_2.a;
                    activity.recreate();
                    return;
                }
                Class recreatorClass = r.c_2.a;
                // On API 26 and 27 the reflective path also needs performStop; below 26 it calls
                // recreate inside the try instead.
                boolean oreo = sdkInt == 26 || sdkInt == 27;
                Method performStop = r.c_2.f;
                // Recreate through the activity thread when the reflected members are available,
                // otherwise fall back to a plain recreate.
                if ((!oreo || performStop != null) && (r.c_2.e != null || r.c_2.d != null)) {
                    try {
                        // Without a token or an activity thread, the code falls through to the
                        // plain recreate at the end.
                        Object token = r.c_2.c.get(activity);
                        if (token != null) {
                            Object activityThread = r.c_2.b.get(activity);
                            if (activityThread != null) {
                                Application application = activity.getApplication();
                                r.b_2 lifecycleCallbacks = new r.b_2(activity);
                                // The callbacks are registered and a task carrying the token is
                                // posted before recreating; the finally posts a second task with
                                // the application and callbacks, so it is queued even if
                                // recreating throws.
                                application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
                                Handler handler = r.c_2.g;
                                handler.post(new r.a_2(lifecycleCallbacks, 0, token));
                                try {
                                    if (oreo) {
                                        Boolean no = Boolean.FALSE;
                                        // After the receiver, the call passes the token and eight
                                        // fixed arguments in this order, which must match the
                                        // reflected method's parameters.
                                        performStop.invoke(activityThread, token, null, null, 0, no, null, null, no, no);
                                    } else {
                                        activity.recreate();
                                    }
                                } finally {
                                    handler.post(new r.a_2(application, lifecycleCallbacks, 1, false));
                                }
                                return;
                            }
                        }
                    } catch (Throwable ignored) {
                        // handled by the plain recreate below
                    }
                }
                activity.recreate();
                return;
            }
            default:
                ((k.T_2) this.target).getClass();
                return;
        }
    }
}
