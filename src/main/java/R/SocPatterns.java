/*
 * Holds a fixed set of chipset platform names and a regex for model strings such as sm8250 or
 * msm8998.
 */
package R;

import java.util.Set;

public abstract class SocPatterns {
    /** Chipset platform names. */
    public static final Set chipsets = kotlin.collections.SetsKt.setOf(new String[]{"msmnile", "kona", "lahaina", "lito", "atoll", "sdmmagpie", "trinket", "bengal", "holi", "taro"}
    );

    public static final kotlin.text.Regex chipPattern = new kotlin.text.Regex("(msm|sdm|sm|apq|sda|qcs|qcm)\\d{3,4}[a-z]*");
}
