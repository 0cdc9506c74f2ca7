/*
 * Holds one steppable menu row: its label, the option list and the current index, with the label
 * exposed through the Labelled interface's label method.
 */
package R;

import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * A menu row of OptionPickerOverlay with a value to step through: its options, the one shown, a
 * star when it differs from the running game (modified), and onChange, called with the new index.
 */
public final class ValueRow implements Labelled {
    public final String label;
    public final List options;
    /**
     * The only mutable field: stepping moves it, while label, options, modified and onChange stay
     * fixed for the row's lifetime.
     */
    public int selectedIndex;
    public final boolean modified;
    public final Function1 onChange;

    public ValueRow(String label, List options, int selectedIndex, boolean modified, Function1 onChange) {
        this.label = label;
        this.options = options;
        this.selectedIndex = selectedIndex;
        this.modified = modified;
        this.onChange = onChange;
    }

    @Override
    public final String label() {
        return label;
    }
}
