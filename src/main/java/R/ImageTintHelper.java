/*
 * Applies AppCompat image attributes and tint to an ImageView. loadTintAttributes reads the
 * AppCompatImageView styleable at construction time and writes a fallback drawable, the tint list
 * and the tint mode straight onto the view. applyTint mutates the current drawable and applies the
 * ColorStateList held in tintList when one is set. Both methods cast view to ImageView, so they
 * apply only to instances made with the first constructor.
 */
package R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.TintTypedArray;
import androidx.core.view.ViewCompat;

import java.util.ArrayList;

public final class ImageTintHelper {
    public final Object view;
    public int state;
    public Object tintList;

    public ImageTintHelper(ImageView view) {
        state = 0;
        this.view = view;
    }

    public ImageTintHelper(ArrayList view, int state, ArrayList tintList) {
        this.view = view;
        this.state = state;
        this.tintList = tintList;
    }

    public void applyTint() {
        ImageView imageView = (ImageView) this.view;
        Drawable current = imageView.getDrawable();
        if (current != null) {
            // Mutating first gives this view its own drawable state, so the tint does not spread
            // to other views sharing the same drawable.
            current.mutate();
        }
        if (current != null) {
            ColorStateList tintInfo = (ColorStateList) this.tintList;
            if (tintInfo != null) {
                current.setTintList(tintInfo);
            }
        }
    }

    public void loadTintAttributes(AttributeSet attrs, int defStyle) {
        ImageView imageView = (ImageView) this.view;
        Context context = imageView.getContext();
        int[] styleable = androidx.appcompat.R.styleable.AppCompatImageView;
        TintTypedArray typedArrayWrapper = TintTypedArray.obtainStyledAttributes(context, attrs, styleable, defStyle, 0);
        TypedArray array = typedArrayWrapper.getWrappedTypeArray();
        // This records the attribute data on the view for layout inspection and does not change
        // how the view looks.
        ViewCompat.saveAttributeDataForStyleable(imageView, imageView.getContext(), styleable, attrs, typedArrayWrapper.getWrappedTypeArray(), defStyle, 0);
        try {
            Drawable drawable = imageView.getDrawable();
            if (drawable == null) {
                // The index 1 resource is read only when the view has no drawable yet, and -1 as
                // the default means the attribute is absent.
                int resourceId = array.getResourceId(1, -1);
                if (resourceId != -1 && (drawable = AppCompatResources.getDrawable(imageView.getContext(), resourceId)) != null) {
                    imageView.setImageDrawable(drawable);
                }
            }
            if (drawable != null) {
                drawable.mutate();
            }
            if (array.hasValue(2)) {
                imageView.setImageTintList(typedArrayWrapper.getColorStateList(2));
            }
            if (array.hasValue(3)) {
                int tintModeInt = array.getInt(3, -1);
                // Tint mode ints map to PorterDuff modes; for example, 9 gives SRC_ATOP, while an
                // unlisted value such as 4 passes null.
                imageView.setImageTintMode(tintModeInt == 3 ? PorterDuff.Mode.SRC_OVER : tintModeInt == 5 ? PorterDuff.Mode.SRC_IN : tintModeInt == 9 ? PorterDuff.Mode.SRC_ATOP : tintModeInt == 14 ? PorterDuff.Mode.MULTIPLY : tintModeInt == 15 ? PorterDuff.Mode.SCREEN : tintModeInt == 16 ? PorterDuff.Mode.ADD : null);
            }
        } finally {
            // Recycling in finally returns the TypedArray even if the drawable lookup throws.
            typedArrayWrapper.recycle();
        }
    }
}
