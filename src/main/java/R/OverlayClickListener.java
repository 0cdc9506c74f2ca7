package R;

import android.view.View;
import android.widget.EditText;

import com.mw2.recomp.GameActivity;

import java.util.Iterator;
import java.util.List;

/**
 * The controls-editor's click handlers, each bundling up the objects it acts on.
 *
 * @property kind 0 = put [payload]'s text into the [target] EditText,
 *                otherwise reset the element selected in the [target] panel
 *                to its default and save the layout of the [payload] activity
 * @property target the object to use (see [kind])
 * @property payload the second object to use (see [kind])
 */
public final class OverlayClickListener implements View.OnClickListener {
   public OverlayClickListener(Object target, int kind, Object payload) {
      this.kind = kind;
      this.target = target;
      this.payload = payload;
   }

   public final int kind;
   public final Object target;
   public final Object payload;

   @Override // android.view.View.OnClickListener
   public final void onClick(View it) {
      switch (this.kind) {
         case 0:
            ((EditText) this.target).setText((String) this.payload);
            EditText editText = (EditText) this.target;
            // Puts the cursor at the end of the new text. setSelection beyond the text length
            // throws, so the length comes from the same string just set.
            editText.setSelection(((String) this.payload).length());
            return;
         default:
            ControlElement t = ((InputBindingPanel) this.target).item;
            // With nothing selected in the panel, the click does nothing.
            if (t != null) {
               GameActivity activity = (GameActivity) this.payload;
               TouchOverlayView touchOverlayView = activity.overlay;
               if (touchOverlayView == null) {
                  kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("overlay");
                  throw null;
               }
               ControlStore layout = touchOverlayView.getLayout();
               String id = t.id;
               ControlElement defaultElement = BuildSettings.defaultLayout().findElement(id);
               // An id absent from the default layout leaves the element as it is. The reselect,
               // redraw and save below still run.
               if (defaultElement != null) {
                  // replace the element with the same id by its default
                  List elements = layout.elements;
                  Iterator iterator = elements.iterator();
                  int index = -1;
                  int position = 0;
                  // Only the first element with a matching id is replaced. If none matches, the
                  // list stays unchanged.
                  while (iterator.hasNext()) {
                     if (((ControlElement) iterator.next()).id.equals(id)) {
                        index = position;
                        break;
                     }
                     position++;
                  }
                  if (index >= 0) {
                     elements.set(index, defaultElement);
                  }
               }
               TouchOverlayView touchOverlayView2 = activity.overlay;
               if (touchOverlayView2 == null) {
                  kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("overlay");
                  throw null;
               }
               // Reselects by id instead of reusing t, which may have just been replaced in the
               // list.
               touchOverlayView2.select(touchOverlayView2.getLayout().findElement(id));
               View overlayView = activity.overlay;
               if (overlayView == null) {
                  kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("overlay");
                  throw null;
               }
               // A redraw is requested so the reset shows on screen before the layout is saved.
               overlayView.invalidate();
               TouchOverlayView touchOverlayView3 = activity.overlay;
               if (touchOverlayView3 == null) {
                  kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("overlay");
                  throw null;
               }
               // Saves the whole layout through the activity, including any restored element.
               touchOverlayView3.getLayout().save(activity);
            }
            return;
      }
   }
}
