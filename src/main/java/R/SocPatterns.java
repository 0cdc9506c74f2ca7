package R;

import java.util.Set;

public abstract class SocPatterns {
    /** Chipset platform names. */
    public static final Set chipsets = T.v_2.T(new String[]{"msmnile", "kona", "lahaina", "lito", "atoll", "sdmmagpie", "trinket", "bengal", "holi", "taro"}
    );

    /**
     * The pattern accepts one listed prefix, three or four digits, then optional lowercase
     * letters, as in sm8250 or msm8998a.
     */
    public static final e0.l_2 chipPattern = new e0.l_2("(msm|sdm|sm|apq|sda|qcs|qcm)\\d{3,4}[a-z]*");
}
