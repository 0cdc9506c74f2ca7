/*
 * Adjusts one option of an OptionPickerOverlay. Both kinds first select the row at index, then
 * kind 0 passes -1 and any other kind passes +1 to changeValue for the stored option. Returning
 * Unit.INSTANCE lets it stand in for a Kotlin function with no result.
 */
package R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class StepAction implements Function0 {
    public final int kind;
    public final OptionPickerOverlay overlay;
    public final int index;
    public final ValueRow option;

    public StepAction(OptionPickerOverlay overlay, int index, ValueRow option, int kind) {
        this.kind = kind;
        this.overlay = overlay;
        this.index = index;
        this.option = option;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                OptionPickerOverlay overlay = this.overlay;
                overlay.selectIndex(this.index);
                overlay.changeValue(this.option, -1);
                return Unit.INSTANCE;
            }
            default: {
                OptionPickerOverlay overlay = this.overlay;
                overlay.selectIndex(this.index);
                overlay.changeValue(this.option, 1);
                return Unit.INSTANCE;
            }
        }
    }
}
