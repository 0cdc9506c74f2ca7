/*
 * Editor panel for one on-screen control of the game activity. The constructor inflates the
 * layout, finds its widgets and wires listeners that get this panel and the activity. bind fills
 * the widgets from a control element, or puts the panel into an empty state when the element is
 * null. The activity's root must already be set before construction, or an uninitialized-property
 * exception is thrown.
 */
package R;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.mw2.recomp.GameActivity;

import kotlin.jvm.internal.Intrinsics;

public final class InputBindingPanel {
   public final GameActivity activity;

   public final View root;

   public final TextView label;

   public final View container;

   public final SeekBar seekX;

   public final SeekBar seekY;

   public final SwitchCompat invertX;

   public final SwitchCompat invertY;

   /**
    * Element last passed to bind; null when none is selected.
    */
   public ControlElement item;

   public boolean expanded;

   public InputBindingPanel(GameActivity activity) {
      this.activity = activity;
      LayoutInflater inflater = activity.getLayoutInflater();
      FrameLayout parent = activity.root;
      if (parent == null) {
         Intrinsics.throwUninitializedPropertyAccessException("root");
         throw null;
      }
      // With attachToRoot false, the parent supplies only layout parameters, so the caller must
      // add root to a view hierarchy itself.
      View view = inflater.inflate(2131492904, parent, false);
      Intrinsics.checkNotNullExpressionValue(view, "inflate(...)");
      this.root = view;
      View labelView = this.root.findViewById(2131296399);
      Intrinsics.checkNotNullExpressionValue(labelView, "findViewById(...)");
      this.label = (TextView)labelView;
      View containerView = this.root.findViewById(2131296396);
      Intrinsics.checkNotNullExpressionValue(containerView, "findViewById(...)");
      this.container = containerView;
      View seekXView = this.root.findViewById(2131296395);
      Intrinsics.checkNotNullExpressionValue(seekXView, "findViewById(...)");
      this.seekX = (SeekBar)seekXView;
      View seekYView = this.root.findViewById(2131296391);
      Intrinsics.checkNotNullExpressionValue(seekYView, "findViewById(...)");
      this.seekY = (SeekBar)seekYView;
      View invertXView = this.root.findViewById(2131296401);
      Intrinsics.checkNotNullExpressionValue(invertXView, "findViewById(...)");
      this.invertX = (SwitchCompat)invertXView;
      View invertYView = this.root.findViewById(2131296400);
      Intrinsics.checkNotNullExpressionValue(invertYView, "findViewById(...)");
      this.invertY = (SwitchCompat)invertYView;
      View overlaySwitchView = this.root.findViewById(2131296397);
      Intrinsics.checkNotNullExpressionValue(overlaySwitchView, "findViewById(...)");
      CompoundButton overlaySwitch = (SwitchCompat)overlaySwitchView;
      // Both sliders run from 0 to 100; bind maps seekX to size and seekY to alpha.
      this.seekX.setMax(100);
      this.seekY.setMax(100);
      // The listeners share one class each for sliders and for switches, and the 0/1 argument
      // tells the X widget from the Y widget.
      this.seekX.setOnSeekBarChangeListener(new OverlaySeekBarListener(this, activity, 0));
      this.seekY.setOnSeekBarChangeListener(new OverlaySeekBarListener(this, activity, 1));
      this.invertX.setOnCheckedChangeListener(new OverlaySwitchListener(this, activity, 0));
      this.invertY.setOnCheckedChangeListener(new OverlaySwitchListener(this, activity, 1));
      // The overlay switch is not kept in a field; its listener gets only the activity, not this
      // panel.
      overlaySwitch.setOnCheckedChangeListener(new CheckedChangeListener(activity, 1));
      ((Button)this.root.findViewById(2131296394)).setOnClickListener(new OverlayClickListener(this, 1, activity));
      ((Button)this.root.findViewById(2131296393)).setOnClickListener(new DebugMenuClickListener(activity, 6));
      ((Button)this.root.findViewById(2131296390)).setOnClickListener(new DebugMenuClickListener(activity, 7));
   }

   public final void bind(ControlElement item) {
      this.item = item;
      // With no element, a placeholder label shows and the four widgets are disabled, but their
      // progress and checked values are not reset, so they still show the previous element's
      // values.
      if (item == null) {
         this.label.setText(2131689768);
         this.container.setVisibility(View.VISIBLE);
         this.seekX.setEnabled(false);
         this.seekY.setEnabled(false);
         this.invertX.setEnabled(false);
         this.invertY.setEnabled(false);
         return;
      }

      ControlKind kind = item.kind;
      // LOOK controls hide the container and disable both sliders; every other kind can adjust
      // size and alpha.
      boolean adjustable = kind != ControlKind.LOOK;
      int textRes = adjustable ? 2131689769 : 2131689770;
      this.label.setText(this.activity.getString(textRes, new Object[]{item.label}));
      this.container.setVisibility(adjustable ? View.VISIBLE : View.GONE);
      this.seekX.setEnabled(adjustable);
      this.seekY.setEnabled(adjustable);
      // invertX is enabled for every kind, but invertY only for BUTTON and TRIGGER.
      this.invertX.setEnabled(true);
      this.invertY.setEnabled(kind == ControlKind.BUTTON || kind == ControlKind.TRIGGER);
      // Size 36..200 is shown as 0..100 on the slider.
      this.seekX.setProgress(kotlin.ranges.RangesKt.coerceIn(kotlin.math.MathKt.roundToInt((item.sizeDp - 36.0F) / 164.0F * 100.0F), 0, 100));
      // Alpha 0.5 shows as 50; values outside 0..1 clamp to the slider ends, and setProgress calls
      // the slider listener with fromUser set to false.
      this.seekY.setProgress(kotlin.ranges.RangesKt.coerceIn(kotlin.math.MathKt.roundToInt(item.alpha * 100.0F), 0, 100));
      // invertX shows the element's visible flag and invertY its toggle flag; a setChecked that
      // changes the state also calls the switch listeners.
      this.invertX.setChecked(item.visible);
      this.invertY.setChecked(item.toggle);
   }
}
