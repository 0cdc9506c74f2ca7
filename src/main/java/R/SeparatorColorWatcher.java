/*
 * Recolours edited text after each change. Every ForegroundColorSpan is removed, and then the text
 * after the first ": " gets one fixed colour.
 */
package R;

import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;

public final class SeparatorColorWatcher implements TextWatcher {
    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable s) {
        if (s == null) {
            return;
        }
        // Removing every existing colour span first keeps old spans from piling up or colouring
        // text that no longer follows the separator.
        Object[] spans = s.getSpans(0, s.length(), ForegroundColorSpan.class);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(spans, "getSpans(...)");
        for (Object span : spans) {
            s.removeSpan((ForegroundColorSpan) span);
        }
        // Colour everything after the first ": "
        int separator = kotlin.text.StringsKt.indexOf(s.toString(), ": ", 0, false);
        if (separator >= 0) {
            int start = separator + 2;
            // Flag 33 is SPAN_EXCLUSIVE_INCLUSIVE, so text typed at the end stays coloured.
            // Example: "key: value" gets the span from index 5 to 10.
            s.setSpan(new ForegroundColorSpan(-34278), start, s.length(), 33);
        }
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
