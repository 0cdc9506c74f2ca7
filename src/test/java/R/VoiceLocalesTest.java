package R;

import static org.junit.Assert.assertEquals;

import java.util.Locale;
import kotlin.Pair;
import org.junit.Test;

public class VoiceLocalesTest {

    private static Pair<Integer, Integer> codes(Locale locale) {
        return VoiceLocales.INSTANCE.resolveLocale(locale);
    }

    @Test
    public void listedRegionKeepsItsIndexAndUnlistedFallsBack() {
        assertEquals(new Pair<>(3, 2), codes(new Locale("de", "AT")));
        assertEquals(new Pair<>(3, 36), codes(new Locale("de", "XX")));
        assertEquals(new Pair<>(5, 22), codes(new Locale("es")));
        assertEquals(new Pair<>(5, 31), codes(new Locale("es", "ES")));
        assertEquals(new Pair<>(1, 36), codes(new Locale("ja", "JP")));
    }
}
