package R;

import android.os.SystemClock;

import java.util.LinkedHashMap;

/**
 * Adds the time since the previous lap to a running total per label.
 */
public final class LapAccumulator extends e0.d_2 implements d0.l_2 {
    public final LinkedHashMap<String, Long> $lapTimes;
    public final e0.k_2 $lastTime;

    public LapAccumulator(LinkedHashMap<String, Long> linkedHashMap, e0.k_2 longRef) {
        super(e0.e_2.class, "lap",
                "run$lap(Ljava/util/LinkedHashMap;Lkotlin/jvm/internal/Ref$LongRef;Ljava/lang/String;)V");
        this.$lapTimes = linkedHashMap;
        this.$lastTime = longRef;
    }

    @Override
    public final Object c(Object obj) {
        String p0 = (String) obj;
        e0.f_2.e(p0, "p0");
        long t = SystemClock.elapsedRealtime();
        Long l = this.$lapTimes.get(p0);
        long prev = l != null ? l.longValue() : 0L;
        // Example: last time 1000, now 1250, earlier total 40, giving a new total of 290. Each
        // interval is charged to exactly one label.
        this.$lapTimes.put(p0, (t - this.$lastTime.a) + prev);
        this.$lastTime.a = t;
        return S.f_2.c;
    }
}
