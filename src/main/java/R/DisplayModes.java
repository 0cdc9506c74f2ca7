package R;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class DisplayModes {
    public static final int minRate;
    public static final List refreshRates;
    public static final Lazy gpuProbe;
    public static final List lowRates;

    static {
        // Candidate rates are in ascending order. pickRefreshRate takes the highest one that fits.
        List list = CollectionsKt.listOf(new Integer[]{30, 60, 90, 120});
        refreshRates = list;
        List list2 = CollectionsKt.listOf(new Integer[]{20, 25});
        lowRates = list2;
        Object last = CollectionsKt.last(list2);
        minRate = ((Number) last).intValue();
        StatusProbe probe = new StatusProbe(0);
        gpuProbe = LazyKt.lazy(probe);
    }

    /**
     * Returns the highest of 30, 60, 90 or 120 that is at most 3% above the fastest mode. Example:
     * fastest 59.94 gives a limit of 61.74, which picks 60.
     */
    public static int pickRefreshRate(List list) {
        Float valueOf;
        Intrinsics.checkNotNullParameter(list, "modes");
        Iterator iterator = list.iterator();
        if (!iterator.hasNext()) {
            valueOf = null;
        } else {
            float max = ((Number) iterator.next()).floatValue();
            while (iterator.hasNext()) {
                max = Math.max(max, ((Number) iterator.next()).floatValue());
            }
            valueOf = Float.valueOf(max);
        }
        // An empty mode list is treated as 60 Hz.
        float floatValue = valueOf != null ? valueOf.floatValue() : 60.0f;
        Iterable rates = refreshRates;
        ArrayList candidates = new ArrayList();
        Iterator iterator2 = rates.iterator();
        while (iterator2.hasNext()) {
            Object rate = iterator2.next();
            int value = ((Number) rate).intValue();
            // The 3% margin lets 119.88 Hz still pick 120, since 120 <= 123.48.
            if (value <= floatValue * 1.03f) {
                candidates.add(rate);
            }
        }
        Iterator iterator3 = candidates.iterator();
        if (!iterator3.hasNext()) {
            Object best = null;
            // If every candidate is too fast, for a fastest mode under about 29.1 Hz, the result
            // is 60, not the lowest rate.
            return best != null ? ((Number) best).intValue() : 60;
        }
        Object best2 = iterator3.next();
        int bestValue = ((Number) best2).intValue();
        while (iterator3.hasNext()) {
            Object next = iterator3.next();
            int nextValue = ((Number) next).intValue();
            if (bestValue < nextValue) {
                best2 = next;
                bestValue = nextValue;
            }
        }
        return best2 != null ? ((Number) best2).intValue() : 60;
    }

    /** Refresh rates of the default display's supported modes (empty when there is no display). */
    public static List<Float> readModes(Context context) {
        ArrayList<Float> rates = new ArrayList<>();
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        Display display = displayManager != null ? displayManager.getDisplay(Display.DEFAULT_DISPLAY) : null;
        if (display != null) {
            for (Display.Mode mode : display.getSupportedModes()) {
                rates.add(mode.getRefreshRate());
            }
        }
        return rates;
    }

    /** The FPS cap an automatic limit starts at: the screen's rate, as pickRefreshRate picks it. */
    public static Integer defaultFpsCap(Object modes) {
        return pickRefreshRate((List) modes);
    }
}
