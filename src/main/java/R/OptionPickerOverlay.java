/*
 * Builds and drives a menu overlay over a host FrameLayout: a root layer with its own click
 * listener, and a rounded panel holding a title, a scrolling list of rows and an optional footer
 * note. open rebuilds the rows from a NoteEntry's lines and gives each ValueRow a ◀ value ▶
 * control, and selectIndex highlights one row. push stacks the current menu and its selection
 * before opening another, and showNext pops back to it or closes when the stack is empty. close
 * detaches the root, clears state and notifies the listener, while move and changeValue apply
 * directional input to the selection and to the selected value.
 */
package R;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.tasks2.DispatchTask;

import kotlin.jvm.functions.Function0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class OptionPickerOverlay {
    /**
     * Menu now on screen; it is null before the first open and again after close, which makes move
     * and selectIndex do nothing.
     */
    public NoteEntry current;
    public int selected;
    public int anchorIndex;
    public int anchorTop;
    public int lastX;
    public boolean wrapAround;
    // Gamepad navigation state kept by GameActivity: d-pad up/down bits held, whether a left/right
    // press counts, and the last vertical stick direction.
    public int heldDirections;
    public boolean horizontalArmed;
    public int lastY;
    public final FrameLayout host;
    public final Function0 listener;
    public final float density;
    public final int accentColor;
    public final int textColor;
    /**
     * Stack of Pair(menu, selected index) entries: push adds at the end and showNext removes from
     * the end.
     */
    public final ArrayList history;
    /**
     * Row layouts in the same order as current.lines, so index i here is line i; selectIndex
     * relies on this when it picks the row to highlight.
     */
    public final ArrayList rows;
    /**
     * Maps each ValueRow of the open menu to the TextView showing its value; open clears and
     * refills it, so refreshValue does nothing for a row outside the open menu.
     */
    public final HashMap valueViews;
    public final FrameLayout root;
    public final TextView titleView;
    public final LinearLayout optionList;
    public final ScrollView scroller;
    public final TextView footerView;
    public final LinearLayout panel;

    /**
     * Converts dp to pixels: at density 2.0, dp(12) passes 24.0 to roundToInt.
     */
    public final int dp(int value) {
        return kotlin.math.MathKt.roundToInt(value * this.density);
    }

    public final boolean isShowing() {
        return this.root.getParent() != null;
    }

    /**
     * Builds a centred arrow button (gravity 17), at least 44 by 40 dp, with its click sound off;
     * tapping it runs task through a CallbackClickListener.
     */
    public final TextView makeOptionButton(String text, Function0 task) {
        TextView button = new TextView(this.host.getContext());
        button.setText(text);
        button.setTextColor(this.textColor);
        button.setTextSize(18.0f);
        button.setGravity(17);
        button.setMinWidth(dp(44));
        button.setMinHeight(dp(40));
        button.setSoundEffectsEnabled(false);
        button.setOnClickListener(new CallbackClickListener(task, 1));
        return button;
    }

    public final void open(NoteEntry mode, int state) {
        this.current = mode;
        this.titleView.setText(mode.header);
        TextView footer = this.footerView;
        String text = mode.note;
        footer.setText(text);
        // An empty note hides the footer completely (8 is GONE) instead of leaving a blank gap;
        // any text makes it VISIBLE (0).
        footer.setVisibility(text.length() == 0 ? 8 : 0);
        LinearLayout list = this.optionList;
        // The list, rows and value map are cleared together, so nothing from the previous menu
        // mixes with the new one.
        list.removeAllViews();
        this.rows.clear();
        this.valueViews.clear();
        Context context = this.host.getContext();
        Iterator iterator = mode.lines.iterator();
        int index = 0;
        while (iterator.hasNext()) {
            Object next = iterator.next();
            int nextIndex = index + 1;
            if (index < 0) {
                kotlin.collections.CollectionsKt.throwIndexOverflow();
                throw null;
            }
            Labelled labelled = (Labelled)next;
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(0);
            row.setGravity(16);
            row.setMinimumHeight(dp(42));
            row.setPadding(dp(12), dp(4), dp(6), dp(4));
            row.setSoundEffectsEnabled(false);
            row.setOnClickListener(new OptionRowClickListener(this, index, labelled));
            TextView label = new TextView(context);
            // Modified values are marked with a trailing asterisk
            label.setText(labelled instanceof ValueRow && ((ValueRow)labelled).modified ? ((ValueRow)labelled).label + " *" : labelled.label());
            label.setTextColor(this.textColor);
            label.setTextSize(16.0f);
            row.addView(label, new LinearLayout.LayoutParams(0, -2, 1.0f));
            if (labelled instanceof ValueRow) {
                // ◀ and ▶ wrap the same row and index in StepAction with modes 0 and 1, and the
                // value view between them is fixed at 128 dp wide and at most two lines.
                row.addView(makeOptionButton("◀", new StepAction(this, index, (ValueRow)labelled, 0)));
                TextView value = new TextView(context);
                value.setTextColor(this.accentColor);
                value.setTextSize(16.0f);
                value.setTypeface(Typeface.DEFAULT_BOLD);
                value.setGravity(17);
                value.setMaxLines(2);
                // The view is registered before refreshValue below, which looks it up in this map
                // to fill in the first text.
                this.valueViews.put(labelled, value);
                row.addView(value, new LinearLayout.LayoutParams(dp(128), -2));
                row.addView(makeOptionButton("▶", new StepAction(this, index, (ValueRow)labelled, 1)));
                refreshValue((ValueRow)labelled);
            }
            this.rows.add(row);
            list.addView(row, new LinearLayout.LayoutParams(-1, -2));
            index = nextIndex;
        }
        // selectIndex clamps state, so a stale index from history or reopen lands on the nearest
        // valid row.
        selectIndex(state);
    }

    public final void refreshValue(ValueRow row) {
        TextView view = (TextView)this.valueViews.get(row);
        if (view != null) {
            List options = row.options;
            int selectedIndex = row.selectedIndex;
            // An index outside the options shows an empty string: with three options,
            // selectedIndex -1 or 3 both display nothing.
            view.setText((selectedIndex >= 0 && selectedIndex < options.size()) ? (CharSequence)options.get(selectedIndex) : "");
        }
    }

    public final void push(NoteEntry nextMode) {
        NoteEntry mode = this.current;
        // With no current menu nothing is stacked, so a later showNext from the new menu closes
        // the overlay instead of going back.
        if (mode != null) {
            history.add(new kotlin.Pair(mode, Integer.valueOf(selected)));
        }
        // The new menu opens on its first line.
        open(nextMode, 0);
    }

    public final void move(int direction, int delta) {
        NoteEntry mode = this.current;
        if (mode != null) {
            List list = mode.lines;
            if (list != null) {
                if (delta != 0) {
                    // Adding the list size keeps a step of -1 from going negative: with 5 lines
                    // and selected 0, (-1 + 0 + 5) % 5 = 4 wraps to the last row, and stepping on
                    // from 4 gives (1 + 4 + 5) % 5 = 0.
                    selectIndex((delta + selected + list.size()) % list.size());
                }
                Labelled labelled = (Labelled)kotlin.collections.CollectionsKt.getOrNull(list, selected);
                // A non-zero direction is applied after any move, to the newly selected line, and
                // only if that line is a ValueRow; getOrNull covers an index outside the list.
                if (direction != 0) {
                    ValueRow valueRow = labelled instanceof ValueRow ? (ValueRow)labelled : null;
                    if (valueRow != null) {
                        changeValue(valueRow, direction);
                    }
                }
            }
        }
    }

    public final void reopen(NoteEntry mode) {
        if (isShowing()) {
            open(mode, selected);
        }
    }

    public final void selectIndex(int index) {
        NoteEntry mode = this.current;
        if (mode != null) {
            List list = mode.lines;
            if (!list.isEmpty()) {
                // The index is clamped, not wrapped: 7 with 5 lines gives 4, and -2 gives 0.
                this.selected = kotlin.ranges.RangesKt.coerceIn(index, 0, kotlin.collections.CollectionsKt.getLastIndex(list));
                Iterator iterator = this.rows.iterator();
                int i = 0;
                while (iterator.hasNext()) {
                    Object next = iterator.next();
                    int nextIndex = i + 1;
                    if (i < 0) {
                        kotlin.collections.CollectionsKt.throwIndexOverflow();
                        throw null;
                    }
                    LinearLayout row = (LinearLayout)next;
                    GradientDrawable highlight = null;
                    // Only the selected row gets a new rounded, outlined drawable in the accent
                    // colour at alpha 70; every other row gets a null background, which also
                    // clears the old highlight.
                    if (i == this.selected) {
                        GradientDrawable drawable = new GradientDrawable();
                        drawable.setColor(Color.argb(70, 255, 122, 26));
                        drawable.setCornerRadius((float)dp(8));
                        drawable.setStroke(dp(1), this.accentColor);
                        highlight = drawable;
                    }
                    row.setBackground(highlight);
                    i = nextIndex;
                }
                Object selectedItem = this.rows.get(this.selected);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(selectedItem, "get(...)");
                LinearLayout selectedRow = (LinearLayout)selectedItem;
                // The task for the selected row is posted to the scroller, not run here, so it
                // runs later from the scroller's message queue.
                this.scroller.post(new DispatchTask(selectedRow, 5, this));
            }
        }
    }

    public final void showNext() {
        List list = this.history;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(list, "<this>");
        kotlin.Pair pair = (kotlin.Pair)(list.isEmpty() ? null : list.remove(kotlin.collections.CollectionsKt.getLastIndex(list)));
        if (pair == null) {
            close();
        } else {
            // Restores the earlier menu on the line that was selected when it was pushed.
            open((NoteEntry)pair.getFirst(), ((Number)pair.getSecond()).intValue());
        }
    }

    // Uses the first axis when it is clearly deflected, otherwise the second one
    public static int direction(float value, float fallback) {
        // The negated test also sends a NaN first axis to the fallback. Example: direction(0.3,
        // -0.8) uses -0.8 and returns -1, while direction(0.55, 0.9) keeps 0.55, which lies inside
        // ±0.6, and returns 0.
        if (!(Math.abs(value) > 0.5f)) {
            value = fallback;
        }
        return value > 0.6f ? 1 : value < -0.6f ? -1 : 0;
    }

    public final void close() {
        // A second close finds no parent and returns, so the listener fires once for each time the
        // overlay is shown.
        if (!isShowing()) {
            return;
        }
        this.host.removeView(this.root);
        this.current = null;
        this.history.clear();
        this.listener.invoke();
    }

    public final void changeValue(ValueRow row, int direction) {
        // Values step without wrapping: at index 0 a step of -1 clamps back to 0, nothing changes
        // and onChange is not called.
        int newIndex = kotlin.ranges.RangesKt.coerceIn(row.selectedIndex + direction, 0, kotlin.collections.CollectionsKt.getLastIndex(row.options));
        if (newIndex != row.selectedIndex) {
            row.selectedIndex = newIndex;
            refreshValue(row);
            // onChange gets the new index only after the row field and its displayed text are
            // updated.
            row.onChange.invoke(Integer.valueOf(newIndex));
        }
    }

    public OptionPickerOverlay(Context context, FrameLayout host, Function0 callback) {
        super();
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(host, "host");
        this.host = host;
        this.listener = callback;
        // density must be set before the first dp call below, because dp multiplies by it.
        this.density = context.getResources().getDisplayMetrics().density;
        this.accentColor = Color.rgb(255, 122, 26);
        this.textColor = Color.rgb(236, 238, 242);
        int dimColor = Color.rgb(160, 168, 180);
        this.history = new ArrayList();
        this.rows = new ArrayList();
        this.valueViews = new HashMap();
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setOnClickListener(new ActionClickListener(1, this));
        frameLayout.setSoundEffectsEnabled(false);
        this.root = frameLayout;
        TextView title = new TextView(context);
        title.setTextColor(this.accentColor);
        title.setTextSize(19.0f);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setPadding(dp(14), dp(2), dp(14), dp(8));
        this.titleView = title;
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(1);
        this.optionList = list;
        ScrollView scrollView = new ScrollView(context);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.addView(list);
        this.scroller = scrollView;
        TextView footer = new TextView(context);
        footer.setTextColor(dimColor);
        footer.setTextSize(12.5f);
        footer.setPadding(dp(14), dp(8), dp(14), 0);
        this.footerView = footer;
        LinearLayout panelLayout = new LinearLayout(context);
        panelLayout.setOrientation(1);
        GradientDrawable panelBackground = new GradientDrawable();
        panelBackground.setColor(Color.argb(232, 20, 20, 23));
        panelBackground.setCornerRadius((float)dp(14));
        panelBackground.setStroke(dp(1), Color.argb(200, 255, 122, 26));
        panelLayout.setBackground(panelBackground);
        panelLayout.setPadding(dp(6), dp(10), dp(6), dp(10));
        // A clickable panel consumes its own taps, so they do not reach the root's click listener
        // behind it.
        panelLayout.setClickable(true);
        panelLayout.addView(title);
        // Height 0 with weight 1 lets the scroll view fill whatever space the title and footer
        // leave.
        panelLayout.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        panelLayout.addView(footer);
        this.panel = panelLayout;
    }
}
