/*
 * Applies switch changes to the control element held by an InputBindingPanel and saves the overlay
 * layout right away, since each flip is a single change. Nothing happens when no element is held.
 */
package R;

import android.view.View;
import android.widget.CompoundButton;

import kotlin.jvm.internal.Intrinsics;

import com.mw2.recomp.GameActivity;

public final class OverlaySwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final InputBindingPanel holder;
    public final GameActivity activity;

    public OverlaySwitchListener(InputBindingPanel holder, GameActivity activity, int kind) {
        this.kind = kind;
        this.holder = holder;
        this.activity = activity;
    }

    // kind 0 switches the element's visibility and redraws the overlay; any other kind sets its toggle flag.
    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        switch (kind) {
            case 0:
                {
                    ControlElement item = holder.item;
                    if (item != null) {
                        // visible changes what the overlay draws, so the overlay is invalidated
                        // before the layout is saved.
                        item.visible = isChecked;
                        GameActivity activity = this.activity;
                        View view = activity.overlay;
                        if (view == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("overlay");
                            throw null;
                        }
                        // The overlay is checked again before saving, even though it was just
                        // used.
                        view.invalidate();
                        TouchOverlayView overlay = activity.overlay;
                        if (overlay == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("overlay");
                            throw null;
                        }
                        overlay.getLayout().save(activity);
                    }
                    return;
                }
            default:
                {
                    ControlElement item = holder.item;
                    if (item != null) {
                        // No redraw is requested for toggle; the flag is only stored and saved.
                        item.toggle = isChecked;
                        GameActivity activity = this.activity;
                        TouchOverlayView overlay = activity.overlay;
                        if (overlay == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("overlay");
                            throw null;
                        }
                        // The save happens inside the null check, so with no element held nothing
                        // is written.
                        overlay.getLayout().save(activity);
                    }
                    return;
                }
        }
    }
}
