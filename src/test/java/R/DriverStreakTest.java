/*
 * Checks RunRecord, the per-driver count of failed starts, and its text form read back by
 * BuildSettings.parseStreak. Also checks BuildSettings.parseGpu, which reads a vendor and a model
 * number from a GPU name.
 */
package R;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DriverStreakTest {
    @Test
    public void failedStartsCountPerDriverAndSurviveTheStore() {
        // A driver crash counts in crashes and keeps its library; a no-picture end counts in
        // stops.
        RunRecord streak = RunRecord.EMPTY
                .afterRun("turnip", new Verdict(FailureReason.DRIVER_CRASH, "libvulkan_freedreno.so"))
                .afterRun("turnip", new Verdict(FailureReason.NO_PICTURE, ""));
        assertEquals(1, streak.crashes);
        assertEquals(1, streak.stops);
        assertEquals("libvulkan_freedreno.so", streak.library);
        // toString and parseStreak round-trip to an equal record.
        assertEquals(streak, BuildSettings.parseStreak(streak.toString()));

        // Another driver starts over; a run that ended otherwise clears the streak.
        assertEquals(1, streak.afterRun("system", new Verdict(FailureReason.NO_PICTURE, "")).totalStarts());
        assertEquals(RunRecord.EMPTY, streak.afterRun("turnip", new Verdict(FailureReason.OTHER, "")));
        // Text that cannot be parsed gives the empty record rather than an error.
        assertEquals(RunRecord.EMPTY, BuildSettings.parseStreak("garbage"));
    }

    @Test
    public void gpuNamesMapToCatalogVendors() {
        Gpu adreno = BuildSettings.parseGpu("Adreno (TM) 740");
        assertEquals("Qualcomm", adreno.vendor);
        assertEquals(740, adreno.model);
        assertEquals("ARM", BuildSettings.parseGpu("Mali-G78 MC24").vendor);
        // The model number is taken from the name even when it comes last.
        assertEquals(920, BuildSettings.parseGpu("Samsung Xclipse 920").model);
        // An empty name gives an empty vendor rather than failing.
        assertEquals("", BuildSettings.parseGpu("").vendor);
    }
}
