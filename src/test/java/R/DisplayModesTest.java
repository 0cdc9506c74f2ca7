/*
 * Checks DisplayModes.pickRefreshRate, which turns the list of rates the screen reports into one
 * whole frame rate.
 */
package R;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import org.junit.Test;

/** The screen-rate rule every FPS choice of the settings screen rests on. */
public class DisplayModesTest {

    @Test
    public void picksTheFastestKnownRateWithinThreePercentOfTheScreen() {
        // 59.94 is not exactly 60 but still gives 60, so a rate near a known one counts as that
        // one.
        assertEquals(60, DisplayModes.pickRefreshRate(Arrays.asList(59.94f)));
        // Both 60 and 119.88 are near known rates, and the faster match, 120, wins.
        assertEquals(120, DisplayModes.pickRefreshRate(Arrays.asList(60.0f, 119.88f)));
        // The same rule with the faster rate listed first gives 90, so list order does not decide.
        assertEquals(90, DisplayModes.pickRefreshRate(Arrays.asList(90.0f, 60.0f)));
        // No mode, or one slower than every known rate, counts as 60 Hz.
        assertEquals(60, DisplayModes.pickRefreshRate(Collections.emptyList()));
        assertEquals(60, DisplayModes.pickRefreshRate(Arrays.asList(24.0f)));
    }
}
