package R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import B.TypedArrayWrapper;
import B.ViewAttrHelper;
import c.MathUtils;
import styleables.StyleableIds;
import k.DrawableTintUtils;
import k.TintDrawableHelper;
import k.TintInfo;

import java.util.ArrayList;

/**
 * Holds tint state for an ImageView. Only the first constructor stores an ImageView; both instance
 * methods cast view to ImageView, so they need an instance built that way.
 */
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

    /**
     * Reapplies tintList, when set, to the current drawable using the view's drawable state.
     * Without a drawable nothing happens.
     */
    public void applyTint() {
        ImageView imageView = (ImageView) this.view;
        Drawable current = imageView.getDrawable();
        if (current != null) {
            DrawableTintUtils.fixDrawable(current);
        }
        if (current != null) {
            TintInfo tintInfo = (TintInfo) this.tintList;
            if (tintInfo != null) {
                TintDrawableHelper.tintDrawable(current, tintInfo, imageView.getDrawableState());
            }
        }
    }

    public void loadTintAttributes(AttributeSet attrs, int defStyle) {
        ImageView imageView = (ImageView) this.view;
        Context context = imageView.getContext();
        int[] styleable = StyleableIds.fourIdsF;
        TypedArrayWrapper typedArrayWrapper = TypedArrayWrapper.obtainStyledAttributes(context, attrs, styleable, defStyle);
        TypedArray array = (TypedArray) typedArrayWrapper.wrapped;
        ViewAttrHelper.saveAttributeData(imageView, imageView.getContext(), styleable, attrs, (TypedArray) typedArrayWrapper.wrapped, defStyle);
        try {
            Drawable drawable = imageView.getDrawable();
            // A drawable already on the view wins; the resource at index 1 is only loaded when the
            // view has none, and -1 means no resource.
            if (drawable == null) {
                int resourceId = array.getResourceId(1, -1);
                if (resourceId != -1 && (drawable = MathUtils.getDrawable(imageView.getContext(), resourceId)) != null) {
                    imageView.setImageDrawable(drawable);
                }
            }
            if (drawable != null) {
                DrawableTintUtils.fixDrawable(drawable);
            }
            if (array.hasValue(2)) {
                imageView.setImageTintList(typedArrayWrapper.getColorStateList(2));
            }
            if (array.hasValue(3)) {
                int tintModeInt = array.getInt(3, -1);
                imageView.setImageTintMode(DrawableTintUtils.parseTintMode(tintModeInt, null));
            }
        } finally {
            // Recycling in finally returns the array even when a lookup throws; array must not be
            // read after this.
            typedArrayWrapper.recycle();
        }
    }
}
