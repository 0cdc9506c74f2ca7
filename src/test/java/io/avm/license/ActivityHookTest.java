package io.avm.license;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ActivityHookTest {
    // The notice's hosts are hidden (StringDecoder gives back no text): the check fails quietly,
    // shows nothing, and tries again 30 s later.
    @Test
    public void noticeShowsNothingAndLeavesTheActivityRunning() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();

        ActivityHook.postActivity(activity);
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);

        PromoManager manager = PromoManager.instance;
        assertTrue(manager.resumedActivityNames.contains(Activity.class.getName()));
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(manager.paused);
        assertTrue(manager.nextShowTime > SystemClock.elapsedRealtime());
        assertFalse(activity.isFinishing());
        controller.pause().stop().destroy();
    }
}
