/*
 * Converts a brightness value into a 0..255 target on the activity's shared PerfSample, then has
 * the activity update its vibration.
 */
package R;

import android.os.SystemClock;

import com.mw2.recomp.GameActivity;

import kotlin.ranges.RangesKt;

public final class BrightnessTask implements Runnable {
    public final GameActivity activity;
    public final int brightness;

    public BrightnessTask(GameActivity activity, int brightness) {
        this.activity = activity;
        this.brightness = brightness;
    }

    @Override public final void run() {
        GameActivity a = activity;
        PerfSample s = a.vibeState;
        long now = SystemClock.uptimeMillis();
        // Scales the 0..0xFFFF input to 1..255; zero and negative inputs become 0.
        int next = brightness <= 0 ? 0 : RangesKt.coerceIn(brightness * 255 / 0xFFFF, 1, 255);
        // A new target restarts startedAt, but an equal one keeps the old start. For example,
        // 0x8000 gives 32768 * 255 / 65535 = 127.
        if (next != s.target) { s.target = next; s.startedAt = now; }
        a.updateVibration();
    }
}
