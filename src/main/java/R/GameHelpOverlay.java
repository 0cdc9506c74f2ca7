/*
 * Builds the whole help view tree once, in the constructor. A dimmed frame that absorbs taps holds
 * a centred rounded card with text lines, a row containing a filled primary button and an outlined
 * close button, and a small footnote. Sizes are written in dp and converted through the display
 * density. Nothing here adds root to host; dismiss removes it from host and then runs the
 * callback.
 */
package R;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A help card laid over the game screen, with a confirm button and a close button; dismissing it
 * can record that the help was seen.
 */
public final class GameHelpOverlay {
    public final FrameLayout host;
    public final FrameLayout root;
    public final SettingsStore prefs;
    /**
     * Invoked at the end of every dismiss, after the view has been removed.
     */
    public final MenuAction callback;
    public final float density;
    public final int accentColor;
    public final int textColor;
    public final int dimColor;

    public GameHelpOverlay(Context context, FrameLayout host, SettingsStore prefs, MenuAction callback) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(host, "host");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(prefs, "prefs");
        this.host = host;
        this.prefs = prefs;
        this.callback = callback;
        // Pixels per dp, used by dp(): with a density of 2.75, dp(14) is 38.5, which rounds to 39.
        this.density = context.getResources().getDisplayMetrics().density;
        this.accentColor = Color.rgb(255, 122, 26);
        this.textColor = Color.rgb(236, 238, 242);
        this.dimColor = Color.rgb(160, 168, 180);
        FrameLayout frame = new FrameLayout(context);
        frame.setBackgroundColor(Color.argb(150, 0, 0, 0));
        // Clickable so taps on the dimmed area are consumed here instead of reaching the views
        // beneath; sound effects are off so those taps stay silent.
        frame.setClickable(true);
        frame.setSoundEffectsEnabled(false);
        LinearLayout column = new LinearLayout(context);
        // 1 is LinearLayout.VERTICAL.
        column.setOrientation(1);
        GradientDrawable card = new GradientDrawable();
        card.setColor(Color.argb(240, 20, 20, 23));
        card.setCornerRadius(dp(14));
        card.setStroke(dp(1), Color.argb(200, 255, 122, 26));
        column.setBackground(card);
        column.setPadding(dp(20), dp(14), dp(20), dp(14));
        TextView title = makeText(context, 2131689810, 19.0f, accentColor);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        column.addView(title);
        column.addView(makeText(context, 2131689805, 14.5f, textColor));
        column.addView(makeText(context, 2131689809, 14.5f, textColor));
        // A missing preference counts as true, so the touch-controls line shows unless that
        // setting was turned off.
        if (prefs.getPrefs().getBoolean("touchControls", true)) {
            column.addView(makeText(context, 2131689811, 14.5f, textColor));
        }
        column.addView(makeText(context, 2131689808, 14.5f, textColor));
        LinearLayout row = new LinearLayout(context);
        // 0 is LinearLayout.HORIZONTAL.
        row.setOrientation(0);
        row.setPadding(0, dp(8), 0, dp(4));
        // Each button runs its ToggleTask through a CallbackClickListener; see makeButton.
        row.addView(makeButton(context, 2131689806, true, new ToggleTask(this, 0)));
        TextView close = makeButton(context, 2131689716, false, new ToggleTask(this, 1));
        // -2 is WRAP_CONTENT for both sizes; the start margin separates the close button from the
        // primary one.
        ViewGroup.MarginLayoutParams marginLayoutParams = new LinearLayout.LayoutParams(-2, -2);
        marginLayoutParams.setMarginStart(dp(12));
        row.addView(close, marginLayoutParams);
        column.addView(row);
        // root here is the same column, so the footnote goes inside the card, below the button
        // row.
        LinearLayout root = column;
        root.addView(makeText(context, 2131689807, 12.0f, dimColor));
        // The card is 460 dp wide, wraps its height, and is centred by gravity 17.
        frame.addView(column, new FrameLayout.LayoutParams(dp(460), -2, 17));
        this.root = frame;
    }

    public final TextView makeButton(Context context, int labelRes, boolean primary, kotlin.jvm.functions.Function0 action) {
        TextView button = new TextView(context);
        button.setText(labelRes);
        button.setTextSize(15.0f);
        button.setTypeface(Typeface.DEFAULT_BOLD);
        button.setGravity(17);
        // -1 is opaque white as an ARGB int.
        button.setTextColor(primary ? -1 : this.textColor);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dp(10));
        // Primary buttons get a filled accent background; others get only a 1 dp dim outline.
        if (primary) {
            background.setColor(this.accentColor);
        } else {
            background.setStroke(dp(1), this.dimColor);
        }
        button.setBackground(background);
        button.setPadding(dp(18), dp(10), dp(18), dp(10));
        button.setOnClickListener(new CallbackClickListener(action, 0));
        return button;
    }

    public final int dp(int dp) {
        return kotlin.math.MathKt.roundToInt(((float) dp) * this.density);
    }

    public final TextView makeText(Context context, int labelRes, float size, int color) {
        TextView text = new TextView(context);
        text.setText(labelRes);
        text.setTextSize(size);
        text.setTextColor(color);
        // Adds 2 dp between lines on top of the font's own spacing.
        text.setLineSpacing(dp(2), 1.0f);
        text.setPadding(0, dp(5), 0, dp(5));
        return text;
    }

    public final void dismiss(boolean remember) {
        if (remember) {
            // apply writes in the background, so the view is removed without waiting for storage.
            prefs.getPrefs().edit().putBoolean("seenGameHelp", true).apply();
        }
        FrameLayout root = this.root;
        host.removeView(root);
        callback.invoke();
    }
}
