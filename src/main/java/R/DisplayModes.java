/*
 * Chooses a frame rate from a display's supported refresh rates. Static setup fixes the standard
 * rates 30, 60, 90 and 120 and the low rates 20 and 25; minRate is the last low rate, 25. gpuProbe
 * lazily runs StatusProbe mode 0, which reports a one- or two-core Mali GPU. readModes gathers the
 * display's rates, and defaultFpsCap passes them to pickRefreshRate.
 */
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
        refreshRates = CollectionsKt.listOf(new Integer[]{30, 60, 90, 120});
        lowRates = CollectionsKt.listOf(new Integer[]{20, 25});
        // minRate follows the last entry of lowRates, so reordering that list changes it.
        Object last = CollectionsKt.last(lowRates);
        minRate = ((Number) last).intValue();
        StatusProbe probe = new StatusProbe(0);
        gpuProbe = LazyKt.lazy(probe);
    }

    /**
     * Returns the highest standard rate not exceeding the fastest mode by more than 3 percent.
     */
    public static int pickRefreshRate(List modes) {
        Float fastest;
        Intrinsics.checkNotNullParameter(modes, "modes");
        Iterator modeIterator = modes.iterator();
        if (!modeIterator.hasNext()) {
            fastest = null;
        } else {
            float max = ((Number) modeIterator.next()).floatValue();
            while (modeIterator.hasNext()) {
                max = Math.max(max, ((Number) modeIterator.next()).floatValue());
            }
            fastest = Float.valueOf(max);
        }
        // With no modes, the fastest rate is taken as 60.
        float fastestRate = fastest != null ? fastest.floatValue() : 60.0f;
        Iterable rates = refreshRates;
        ArrayList candidates = new ArrayList();
        Iterator rateIterator = rates.iterator();
        while (rateIterator.hasNext()) {
            Object rate = rateIterator.next();
            int value = ((Number) rate).intValue();
            // The 3 percent margin lets a 59.94 Hz mode count as 60, since 59.94*1.03 ≈ 61.7.
            // Modes [59.94, 90] keep 30, 60 and 90, and 90 is chosen.
            if (value <= fastestRate * 1.03f) {
                candidates.add(rate);
            }
        }
        Iterator candidateIterator = candidates.iterator();
        if (!candidateIterator.hasNext()) {
            // Reached when the fastest mode is below about 29.1 Hz; 60 is returned instead.
            return 60;
        }
        Object best = candidateIterator.next();
        int bestValue = ((Number) best).intValue();
        while (candidateIterator.hasNext()) {
            Object next = candidateIterator.next();
            int nextValue = ((Number) next).intValue();
            if (bestValue < nextValue) {
                best = next;
                bestValue = nextValue;
            }
        }
        return best != null ? ((Number) best).intValue() : 60;
    }

    /** Refresh rates of the default display's supported modes (empty when there is no display). */
    public static List<Float> readModes(Context context) {
        ArrayList<Float> rates = new ArrayList<>();
        // Either a missing display service or a missing default display leaves the list empty.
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
        // The argument must be a List of Numbers, or the cast throws.
        return pickRefreshRate((List) modes);
    }
}
