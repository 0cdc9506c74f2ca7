/*
 * Applies slider changes to the control element held by an InputBindingPanel on the game's touch
 * overlay. While the user drags, each change updates that element's size or transparency and
 * redraws the overlay. The layout is saved only when the drag ends, so a whole drag costs one
 * save. Changes not made by the user, such as setting the slider in code, are ignored.
 */
package R;

import android.view.View;
import android.widget.SeekBar;

import kotlin.ranges.RangesKt;
import kotlin.jvm.internal.Intrinsics;

import com.mw2.recomp.GameActivity;

public final class OverlaySeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final int kind;
    public final InputBindingPanel holder;
    public final GameActivity activity;

    public OverlaySeekBarListener(InputBindingPanel holder, GameActivity activity, int kind) {
        this.kind = kind;
        this.holder = holder;
        this.activity = activity;
    }

    // kind 0 maps progress 0..100 to a size of 36..200 dp; any other kind to an alpha of 0.05..1.
    @Override
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        switch (kind) {
            case 0:
                Intrinsics.checkNotNullParameter(bar, "bar");
                if (fromUser) {
                    ControlElement item = holder.item;
                    // A null item means no element is selected, and the change is dropped.
                    if (item != null) {
                        // This is a linear map with a span of 164, which is 200 - 36: progress 0
                        // gives 36 dp, 50 gives 118 dp and 100 gives 200 dp.
                        item.sizeDp = progress / 100.0F * 164.0F + 36.0F;
                        View view = activity.overlay;
                        if (view == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("overlay");
                            throw null;
                        }
                        // invalidate only schedules a redraw, so rapid changes during a drag do
                        // not each draw at once.
                        view.invalidate();
                    }
                }
                return;
            default:
                Intrinsics.checkNotNullParameter(bar, "bar");
                if (fromUser) {
                    ControlElement item = holder.item;
                    if (item != null) {
                        // Progress 0 to 5 all give 0.05, so an element never becomes fully
                        // transparent; progress 40 gives 0.4.
                        item.alpha = RangesKt.coerceIn(progress / 100.0F, 0.05F, 1.0F);
                        View view = activity.overlay;
                        if (view == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("overlay");
                            throw null;
                        }
                        view.invalidate();
                    }
                }
                return;
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar bar) {
        switch (kind) {
            case 0:
                Intrinsics.checkNotNullParameter(bar, "bar");
                return;
            default:
                Intrinsics.checkNotNullParameter(bar, "bar");
                return;
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar bar) {
        switch (kind) {
            case 0:
                {
                    Intrinsics.checkNotNullParameter(bar, "bar");
                    GameActivity activity = this.activity;
                    TouchOverlayView overlay = activity.overlay;
                    if (overlay == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("overlay");
                        throw null;
                    }
                    // The overlay's layout is saved even when no element is held, since this path
                    // does not check item.
                    overlay.getLayout().save(activity);
                    return;
                }
            default:
                {
                    Intrinsics.checkNotNullParameter(bar, "bar");
                    GameActivity activity = this.activity;
                    TouchOverlayView overlay = activity.overlay;
                    if (overlay == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("overlay");
                        throw null;
                    }
                    overlay.getLayout().save(activity);
                    return;
                }
        }
    }
}
