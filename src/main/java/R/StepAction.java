package R;

import shared.Results;
import tasks.Task;

/**
 * Focuses row index, then steps option by one: kind 0 steps back, and any other kind steps
 * forward.
 */
public final class StepAction implements Task {
    public final int kind;
    public final OptionPickerOverlay overlay;
    public final int index;
    public final PickerOption option;

    public StepAction(OptionPickerOverlay overlay, int index, PickerOption option, int kind) {
        this.kind = kind;
        this.overlay = overlay;
        this.index = index;
        this.option = option;
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case 0: {
                OptionPickerOverlay overlay = this.overlay;
                overlay.focusRow(this.index);
                overlay.stepOption(this.option, -1);
                return Results.NONE;
            }
            default: {
                OptionPickerOverlay overlay = this.overlay;
                overlay.focusRow(this.index);
                overlay.stepOption(this.option, 1);
                return Results.NONE;
            }
        }
    }
}
