/*
 * Maps each DriverMode ordinal to a case number: ordinal 3 to 1, 4 to 2, 1 to 3, 2 to 4 and 0 to
 * 5. Any further ordinal is left at 0.
 */
package R;

public abstract class DriverModeMap {
    public static final int[] $SwitchMap$core$DriverMode;

    static {
        int[] map = new int[DriverMode.values().length];
        try {
            map[3] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[4] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[1] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            map[2] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            map[0] = 5;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$core$DriverMode = map;
    }
}
