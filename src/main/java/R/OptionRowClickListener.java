/*
 * Binds one row of OptionPickerOverlay to its position and its Labelled entry. The index given
 * here is the one selectIndex receives, so it must match the row's place in the overlay's list.
 */
package R;

import android.view.View;

public final class OptionRowClickListener implements View.OnClickListener {
    public final Labelled entry;
    public final int index;
    public final OptionPickerOverlay overlay;

    public OptionRowClickListener(OptionPickerOverlay optionPickerOverlay, int i, Labelled labelled) {
        this.overlay = optionPickerOverlay;
        this.index = i;
        this.entry = labelled;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The row is marked as selected before its action runs. Entries that are not NamedSource
        // only change the selection.
        this.overlay.selectIndex(this.index);
        Labelled labelled = this.entry;
        if (labelled instanceof NamedSource) {
            ((NamedSource) labelled).source.invoke();
        }
    }
}
