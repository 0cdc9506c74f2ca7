/*
 * Picks a tint ColorStateList for a drawable resource id and builds helper drawables with
 * AppCompat theme utilities. The no-argument constructor fills the id groups as int arrays.
 * getTintList tests single ids first, then the theme-tint, color-list and checkable groups, and
 * returns null when nothing matches. The other constructor stores strings and a map in the same
 * fields, and getTintList casts three of them to int[], so only the no-argument form works with
 * that method.
 */
package R;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.appcompat.widget.ThemeUtils;
import androidx.core.graphics.ColorUtils;

import java.io.Serializable;
import java.util.HashMap;

// Per-resource tint lists for themed views.
public final class ResourceTints {
    /**
     * Typed as Serializable so either a String from one constructor or an int[] from the other
     * fits.
     */
    public final Serializable colorFilterIds;
    public final Serializable themeTintIds;
    public final Serializable activatedFilterIds;
    public final Serializable backgroundFilterIds;
    public final Serializable colorListTintIds;
    /**
     * Declared as Object because it holds either a HashMap or an int[].
     */
    public final Object checkableTintIds;

    public ResourceTints(String colorFilterIds, String themeTintIds, String activatedFilterIds,
            String backgroundFilterIds, String colorListTintIds, HashMap checkableTintIds) {
        this.colorFilterIds = colorFilterIds;
        this.themeTintIds = themeTintIds;
        this.activatedFilterIds = activatedFilterIds;
        this.backgroundFilterIds = backgroundFilterIds;
        this.colorListTintIds = colorListTintIds;
        this.checkableTintIds = checkableTintIds;
    }

    public ResourceTints() {
        colorFilterIds = new int[]{2131230801, 2131230799, 2131230725};
        themeTintIds = new int[]{2131230749, 2131230784, 2131230756, 2131230751, 2131230752, 2131230755, 2131230754};
        activatedFilterIds = new int[]{2131230798, 2131230800, 2131230742, 2131230794, 2131230795, 2131230796, 2131230797};
        backgroundFilterIds = new int[]{2131230774, 2131230740, 2131230773};
        colorListTintIds = new int[]{2131230792, 2131230802};
        checkableTintIds = new int[]{2131230728, 2131230734, 2131230729, 2131230735};
    }

    /**
     * Linear scan: an empty array gives false, and duplicate ids make no difference.
     */
    public static boolean contains(int[] ids, int resId) {
        for (int id : ids) {
            if (id == resId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds four states that ColorStateList tests in order: disabled, pressed, focused, then an
     * empty set that matches anything and so must come last. Pressed and focused both lay the
     * theme highlight over baseColor, so they get the same color.
     */
    public static ColorStateList createButtonTintList(Context context, int baseColor) {
        int[] colors = new int[4];
        int highlight = ThemeUtils.getThemeAttrColor(context, 2130968661);
        colors[0] = ThemeUtils.getDisabledThemeAttrColor(context, 2130968659);
        int[][] stateSets = new int[4][];
        // A negated attribute matches when that state is absent, here when the view is disabled.
        stateSets[0] = new int[]{-android.R.attr.state_enabled};
        stateSets[1] = new int[]{android.R.attr.state_pressed};
        int pressedColor = ColorUtils.compositeColors(highlight, baseColor);
        stateSets[2] = new int[]{android.R.attr.state_focused};
        int focusedColor = ColorUtils.compositeColors(highlight, baseColor);
        stateSets[3] = new int[0];
        colors[1] = pressedColor;
        colors[2] = focusedColor;
        colors[3] = baseColor;
        return new ColorStateList(stateSets, colors);
    }

    /**
     * Renders two resource drawables at the square pixel size given by the dimension resource
     * size. It stacks them as background, secondary progress and progress layers, from bottom to
     * top.
     */
    public static LayerDrawable createTiledLayers(ResourceManagerInternal manager, Context context, int size) {
        int pixelSize = context.getResources().getDimensionPixelSize(size);
        Drawable bg = manager.getDrawable(context, 2131230788);
        Drawable progress = manager.getDrawable(context, 2131230789);
        BitmapDrawable bgDrawable;
        BitmapDrawable progressDrawable;
        // An existing bitmap drawable is reused only when it is already exactly pixelSize square.
        // Otherwise the drawable is drawn into a new ARGB_8888 bitmap.
        if ((bg instanceof BitmapDrawable) && bg.getIntrinsicWidth() == pixelSize && bg.getIntrinsicHeight() == pixelSize) {
            bgDrawable = (BitmapDrawable) bg;
            // The progress layer shares the background's bitmap but is its own BitmapDrawable, so
            // setting its tile mode below leaves the background layer unchanged.
            progressDrawable = new BitmapDrawable(bgDrawable.getBitmap());
        } else {
            Bitmap originalBitmap = Bitmap.createBitmap(pixelSize, pixelSize, Bitmap.Config.ARGB_8888);
            Canvas tempCanvas = new Canvas(originalBitmap);
            bg.setBounds(0, 0, pixelSize, pixelSize);
            bg.draw(tempCanvas);
            bgDrawable = new BitmapDrawable(originalBitmap);
            progressDrawable = new BitmapDrawable(originalBitmap);
        }
        // Only the top layer repeats along X, so when drawn wider than pixelSize it repeats the
        // tile instead of stretching it.
        progressDrawable.setTileModeX(Shader.TileMode.REPEAT);
        BitmapDrawable secondaryDrawable;
        if ((progress instanceof BitmapDrawable) && progress.getIntrinsicWidth() == pixelSize && progress.getIntrinsicHeight() == pixelSize) {
            secondaryDrawable = (BitmapDrawable) progress;
        } else {
            Bitmap originalBitmap = Bitmap.createBitmap(pixelSize, pixelSize, Bitmap.Config.ARGB_8888);
            Canvas tempCanvas = new Canvas(originalBitmap);
            progress.setBounds(0, 0, pixelSize, pixelSize);
            progress.draw(tempCanvas);
            secondaryDrawable = new BitmapDrawable(originalBitmap);
        }
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{bgDrawable, secondaryDrawable, progressDrawable});
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.secondaryProgress);
        layerDrawable.setId(2, android.R.id.progress);
        return layerDrawable;
    }

    public static void setPorterDuffColorFilter(Drawable drawable, int color, PorterDuff.Mode mode) {
        // Mutating first keeps the filter from reaching other drawables that share the same
        // constant state.
        Drawable mutable = drawable.mutate();
        // SRC_IN keeps the drawable's alpha and replaces its colors with color.
        if (mode == null) {
            mode = PorterDuff.Mode.SRC_IN;
        }
        PorterDuffColorFilter filter;
        synchronized (ResourceManagerInternal.class) {
            filter = ResourceManagerInternal.getPorterDuffColorFilter(color, mode);
        }
        mutable.setColorFilter(filter);
    }

    /**
     * Rules are tested in a fixed order and the first match wins, so an id listed in a group is
     * shadowed by an earlier single-id rule.
     */
    public ColorStateList getTintList(Context context, int resId) {
        if (resId == 2131230745) {
            return AppCompatResources.getColorStateList(context, 2131099669);
        }
        if (resId == 2131230791) {
            return AppCompatResources.getColorStateList(context, 2131099672);
        }
        // Covers the disabled, checked and default states. A stateful theme list supplies the
        // disabled and default colors; otherwise the plain and disabled forms of the same
        // attribute do. Checked always comes from a separate theme color.
        if (resId == 2131230790) {
            int[][] stateSets = new int[3][];
            int[] colors = new int[3];
            ColorStateList base = ThemeUtils.getThemeAttrColorStateList(context, 2130968666);
            if (base == null || !base.isStateful()) {
                stateSets[0] = new int[]{-android.R.attr.state_enabled};
                colors[0] = ThemeUtils.getDisabledThemeAttrColor(context, 2130968666);
                stateSets[1] = new int[]{android.R.attr.state_checked};
                colors[1] = ThemeUtils.getThemeAttrColor(context, 2130968660);
                stateSets[2] = new int[0];
                colors[2] = ThemeUtils.getThemeAttrColor(context, 2130968666);
            } else {
                stateSets[0] = new int[]{-android.R.attr.state_enabled};
                colors[0] = base.getColorForState(stateSets[0], 0);
                stateSets[1] = new int[]{android.R.attr.state_checked};
                colors[1] = ThemeUtils.getThemeAttrColor(context, 2130968660);
                stateSets[2] = new int[0];
                colors[2] = base.getDefaultColor();
            }
            return new ColorStateList(stateSets, colors);
        }
        if (resId == 2131230733) {
            // The three button variants differ only in base color. A base of 0 is transparent, so
            // pressed and focused become the highlight color itself.
            return createButtonTintList(context, ThemeUtils.getThemeAttrColor(context, 2130968659));
        }
        if (resId == 2131230727) {
            return createButtonTintList(context, 0);
        }
        if (resId == 2131230732) {
            return createButtonTintList(context, ThemeUtils.getThemeAttrColor(context, 2130968657));
        }
        if (resId == 2131230786 || resId == 2131230787) {
            return AppCompatResources.getColorStateList(context, 2131099671);
        }
        if (contains((int[]) this.themeTintIds, resId)) {
            return ThemeUtils.getThemeAttrColorStateList(context, 2130968662);
        }
        if (contains((int[]) this.colorListTintIds, resId)) {
            return AppCompatResources.getColorStateList(context, 2131099668);
        }
        if (contains((int[]) this.checkableTintIds, resId)) {
            return AppCompatResources.getColorStateList(context, 2131099667);
        }
        if (resId == 2131230783) {
            return AppCompatResources.getColorStateList(context, 2131099670);
        }
        return null;
    }
}
