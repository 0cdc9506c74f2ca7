/*
 * Unit test of Catalog parsing and of choicesFor, which filters catalog drivers and packs by GPU,
 * Android level and an exclusion set, then orders them by rank.
 */
package R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Collections;
import java.util.List;

public class CatalogTest {
    /**
     * Three drivers and one pack, all Qualcomm. Driver a needs API 29 and a GPU from 600 to 799.
     * Driver b covers 600 to 899 at rank 1, raised to 20 for the 740. Driver broken has a bad
     * report for every game. The pack has a good report for mw2.
     */
    private static final String JSON = "{\"drivers\":["
            + "{\"id\":\"a\",\"url\":\"https://x/a.zip\",\"sha256\":\"AA\",\"minApi\":29,\"rank\":10,"
            + "\"gpus\":[{\"vendor\":\"Qualcomm\",\"from\":600,\"to\":799}]},"
            + "{\"id\":\"b\",\"url\":\"https://x/b.zip\",\"rank\":1,\"gpus\":[{\"vendor\":\"Qualcomm\",\"from\":600,\"to\":899}],"
            + "\"rankFor\":[{\"gpus\":[{\"vendor\":\"Qualcomm\",\"from\":740,\"to\":740}],\"rank\":20}]},"
            + "{\"id\":\"broken\",\"rank\":30,\"gpus\":[{\"vendor\":\"Qualcomm\",\"from\":0,\"to\":999}],"
            + "\"reports\":[{\"game\":\"*\",\"good\":false}]}],"
            + "\"packs\":[{\"gpus\":[{\"vendor\":\"Qualcomm\",\"from\":0,\"to\":999}],\"rank\":5,"
            + "\"reports\":[{\"game\":\"mw2\",\"good\":true}]}]}";

    @Test
    public void choicesForAGpuAreRankedAndSkipBrokenAndExcludedDrivers() throws Exception {
        Catalog catalog = Catalog.parse(JSON);
        Gpu gpu = new Gpu(740, "Qualcomm", "Adreno (TM) 740");
        List choices = Catalog.choicesFor(catalog, gpu, 35, Catalog.game, "Adreno (TM) 740", Collections.emptySet());
        // broken ranks highest at 30, but its bad report keeps it out, leaving b, a and the pack.
        assertEquals(3, choices.size());
        // b ranks 20 on this GPU (its rankFor), above a (10) and the known good system driver (5).
        assertEquals("b", ((DriverChoice) choices.get(0)).entryName());
        assertEquals("a", ((DriverChoice) choices.get(1)).entryName());
        assertTrue(((DriverChoice) choices.get(2)).knownGood);
        assertEquals("system", ((DriverChoice) choices.get(2)).entryName());

        // Excluded ids, a too old Android and a GPU outside the ranges leave fewer choices.
        assertEquals(2, Catalog.choicesFor(catalog, gpu, 35, Catalog.game, "", Collections.singleton("b")).size());
        // API 28 is below a's minApi of 29, leaving b and the system entry.
        assertEquals(2, Catalog.choicesFor(catalog, gpu, 28, Catalog.game, "", Collections.emptySet()).size());
        // GPU 830 falls outside a's range of 600 to 799, leaving b, here at its plain rank 1, and
        // the system entry.
        assertEquals(2, Catalog.choicesFor(catalog, new Gpu(830, "Qualcomm", ""), 35, Catalog.game, "", Collections.emptySet()).size());
        // The sha match ignores case: aa finds the entry listed as AA.
        assertEquals("a", catalog.findBySha("aa").id);
    }
}
