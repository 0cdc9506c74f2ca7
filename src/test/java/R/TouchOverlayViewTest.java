package R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.mw2.recomp.NativeBridge;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

// Touch controls (J3): real MotionEvents through TouchOverlayView, read back from the engine
// stand-in's input report (the buttons and triggers it was given).
@RunWith(RobolectricTestRunner.class)
public class TouchOverlayViewTest {
    private TouchOverlayView overlay;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(NativeBridge.INSTANCE.launcher(activity));
        overlay = new TouchOverlayView(activity);
        activity.setContentView(overlay);
        overlay.measure(2000, 1000);
        overlay.layout(0, 0, 2000, 1000);
    }

    private static void prefs(Context context, String key, Object value) {
        if (value instanceof Boolean) {
            context.getSharedPreferences("mw2", 0).edit().putBoolean(key, (Boolean) value).commit();
        } else {
            context.getSharedPreferences("mw2", 0).edit().putInt(key, (Integer) value).commit();
        }
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        overlay.dispatchTouchEvent(event);
        event.recycle();
    }

    private float[] at(String id) {
        ControlElement e = overlay.getLayout().findElement(id);
        return new float[]{e.xFrac * overlay.getWidth(), e.yFrac * overlay.getHeight()};
    }

    private static String engineButtons() {
        String report = NativeBridge.INSTANCE.nativePerformance();
        int at = report.indexOf("touch (buttons ");
        return report.substring(at + 15, at + 19);
    }

    /** The left and right trigger the engine was last given by the touch controls, as "lt/rt". */
    private static String engineTriggers() {
        String report = NativeBridge.INSTANCE.nativePerformance();
        int at = report.indexOf(", triggers ") + 11;
        return report.substring(at, report.indexOf(')', at));
    }

    private static long lookEvents() {
        String session = NativeBridge.INSTANCE.nativeSession();
        int at = session.indexOf("look_events=") + 12;
        return Long.parseLong(session.substring(at, session.indexOf('\n', at)));
    }

    @Test
    public void buttonsAndDpadReachTheEngineAsXInputBits() {
        float[] a = at("a");
        touch(MotionEvent.ACTION_DOWN, a[0], a[1]);
        assertEquals("1000", engineButtons());
        touch(MotionEvent.ACTION_UP, a[0], a[1]);
        assertEquals("0000", engineButtons());

        // Up and to the left of the d-pad's centre sets up (1) and left (4).
        float[] pad = at("dpad");
        float r = overlay.radius(overlay.getLayout().findElement("dpad"));
        touch(MotionEvent.ACTION_DOWN, pad[0] - 0.6f * r, pad[1] - 0.6f * r);
        assertEquals("0005", engineButtons());
    }

    @Test
    public void aimWhenFiringWaitsThePlayersDelayNotTheFpsLimit() {
        prefs(overlay.getContext(), "aimWhenFiring", true);
        prefs(overlay.getContext(), "aimWhenFiringDelay", 300);
        prefs(overlay.getContext(), "fpsCapFollowsScreen", true);
        prefs(overlay.getContext(), "fpsLimit", 60);
        float[] rt = at("rt");
        touch(MotionEvent.ACTION_DOWN, rt[0], rt[1]);
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        // Aim (LT) is held at once; fire (RT) waits for the delay.
        assertEquals("255/0", engineTriggers());
        ShadowLooper.idleMainLooper(60, TimeUnit.MILLISECONDS);
        assertEquals("255/255", engineTriggers());
    }

    @Test
    public void aShortStillTapOnTheLookAreaFiresForAMoment() {
        prefs(overlay.getContext(), "tapToFire", true);
        touch(MotionEvent.ACTION_DOWN, 1200, 700);
        touch(MotionEvent.ACTION_UP, 1200, 700);
        assertEquals("0/255", engineTriggers());
        ShadowLooper.idleMainLooper(80, TimeUnit.MILLISECONDS);
        assertEquals("0/0", engineTriggers());
    }

    @Test
    public void lookDragSendsDeltasOnlyPastTheThreshold() {
        long before = lookEvents();
        touch(MotionEvent.ACTION_DOWN, 1200, 500);
        touch(MotionEvent.ACTION_MOVE, 1205, 500);
        // The first sample past 8 dp only anchors the drag.
        touch(MotionEvent.ACTION_MOVE, 1230, 500);
        assertEquals(before, lookEvents());
        touch(MotionEvent.ACTION_MOVE, 1260, 500);
        assertEquals(before + 1, lookEvents());
    }

    @Test
    public void autoSprintHoldsL3AfterTheStickStaysPushed() {
        prefs(overlay.getContext(), "autoSprint", true);
        float[] stick = at("left_stick");
        touch(MotionEvent.ACTION_DOWN, stick[0], stick[1]);
        touch(MotionEvent.ACTION_MOVE, stick[0], stick[1] - 200);
        assertEquals("0000", engineButtons());
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals("0040", engineButtons());
    }
}
