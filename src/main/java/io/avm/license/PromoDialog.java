/*
 * Builds a fixed vertical dialog in code, with no layout file. Its views are a title, a
 * height-capped scrolling message, a version line and five text buttons, added top to bottom in
 * that order. Text arrives later through bindConfig, which must run before the dialog is shown;
 * otherwise every view is blank and the choice button has no listener. updateLayout works out the
 * width and the text cap from the host activity's window, and it can run again whenever that
 * window resizes.
 */
package io.avm.license;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import org.json.JSONObject;

/**
 * The notice shown over an activity: a title, the notice text in a scroll view capped at maxHeight,
 * and its buttons (open the link, never again, the choice, later, close).
 */
public final class PromoDialog extends Dialog {
    public final PromoManager manager;
    public int maxHeight;
    public final Activity activity;
    public final ConfigAwareLayout root;
    public final AutoSizeTextView title;
    public final TextView message;
    public final TextView version;
    public final TextView openButton;
    public final TextView neverButton;
    public final TextView choiceButton;
    public final TextView laterButton;
    public final TextView closeButton;

    public PromoDialog(Activity activity, PromoManager manager) {
        super(activity);
        this.activity = activity;
        this.manager = manager;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        root = new ConfigAwareLayout(this, activity);
        root.setOrientation(LinearLayout.VERTICAL);
        // 16 dp converted to pixels and truncated: a density of 2.75 gives 44 px on every side.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        // Force dark exists only from API 29, so the call is gated; switching it off keeps the
        // dialog's own colours as drawn.
        if (Build.VERSION.SDK_INT >= 29) {
            DarkModeHelper.disableForceDark(root);
        }
        title = new AutoSizeTextView(activity);
        TextLayoutHelper.applyBreakStrategy(title);
        TextLayoutHelper.applyHyphenationFrequency(title);
        root.addView(title);
        HeightLimitedScrollView scroll = new HeightLimitedScrollView(this, activity);
        message = new TextView(activity);
        scroll.addView(message);
        root.addView(scroll);
        version = new TextView(activity);
        root.addView(version);
        // Both action buttons share ActionClickListener; only the boolean and int arguments tell
        // the listener which button was pressed.
        openButton = button(new ActionClickListener(this, false, 0));
        neverButton = button(new ActionClickListener(this, true, 0));
        // No listener yet: bindConfig attaches one once it knows whether the choice was made.
        choiceButton = button(null);
        laterButton = button(new DismissClickListener(this, 1));
        closeButton = button(new DismissClickListener(this, 0));
        setContentView(root);
        // The dialog is not cancelable, so neither the back key nor a touch outside closes it;
        // only a button listener can dismiss it.
        setCancelable(false);
    }

    private TextView button(View.OnClickListener listener) {
        TextView view = new TextView(activity);
        view.setAccessibilityDelegate(new AccessibilityClassNameDelegate());
        view.setOnClickListener(listener);
        root.addView(view);
        return view;
    }

    /** Fills the dialog from the config; the choice button records the other choice. */
    public final void bindConfig(String installedVersion, JSONObject config, boolean choiceMade) {
        // The labels array is read at indices 0 to 7, so the lookup must give at least eight
        // entries for the device language.
        String[] labels = TextMatch.lookupAliases(Locale.getDefault().getLanguage());
        title.setText(labels[0]);
        // optString gives empty text instead of throwing when the key is absent from the config.
        message.setText(config.optString(StringDecoder.decodeString(31)));
        version.setText(labels[1] + installedVersion);
        openButton.setText(labels[2]);
        neverButton.setText(labels[3]);
        // With choiceMade true the button shows labels[5] and its listener gets true; otherwise it
        // shows labels[4] and the listener gets false.
        choiceButton.setText(choiceMade ? labels[5] : labels[4]);
        choiceButton.setOnClickListener(new ActionClickListener(this, choiceMade, 1));
        laterButton.setText(labels[6]);
        closeButton.setText(labels[7]);
    }

    /** Sizes the dialog to the activity's window: at most 90% wide, the text at most half as high. */
    public final void updateLayout() {
        View decor = activity.getWindow().getDecorView();
        // A 1080x2400 decor gives maxHeight 1200. Before the decor is laid out its height is 0,
        // and the floor of 1 keeps the cap positive.
        maxHeight = Math.max(1, decor.getHeight() / 2);
        Window window = getWindow();
        if (window != null) {
            // Integer math multiplies first, so a width of 1080 gives 972 px. A width of 0 falls
            // back to full width, and the height always wraps the content.
            window.setLayout(decor.getWidth() > 0 ? decor.getWidth() * 9 / 10 : ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Forces a new measure pass so the scroll view picks up the new maxHeight.
        root.requestLayout();
    }
}
