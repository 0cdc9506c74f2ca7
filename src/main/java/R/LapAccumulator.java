/*
 * A callback that, on each call with a key, adds the milliseconds elapsed since the shared
 * lastTime reference to that key's running total in lapTimes, then moves lastTime to now.
 */
package R;

import android.os.SystemClock;

import java.util.LinkedHashMap;

public final class LapAccumulator implements kotlin.jvm.functions.Function1<String, kotlin.Unit> {
    public final LinkedHashMap<String, Long> $lapTimes;
    public final kotlin.jvm.internal.Ref.LongRef $lastTime;

    public LapAccumulator(LinkedHashMap<String, Long> linkedHashMap, kotlin.jvm.internal.Ref.LongRef longRef) {
        this.$lapTimes = linkedHashMap;
        this.$lastTime = longRef;
    }

    @Override
    public final kotlin.Unit invoke(String p0) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(p0, "p0");
        long t = SystemClock.elapsedRealtime();
        Long l = this.$lapTimes.get(p0);
        long prev = l != null ? l.longValue() : 0L;
        // Example: lastTime 1000, now 1250, existing total 40, so 290 is stored.
        this.$lapTimes.put(p0, (t - this.$lastTime.element) + prev);
        this.$lastTime.element = t;
        return kotlin.Unit.INSTANCE;
    }
}
