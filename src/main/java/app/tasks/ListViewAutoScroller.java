/*
 * Turns touches near the edges of a view into a scroll velocity for a list, so a drag held close
 * to the top or bottom keeps the list moving. onTouch passes each down or move position through
 * computeScrollDelta and computeEdgeRatio and stores a target per axis in scrollState. If
 * canScrollFurther agrees, onTouch starts a PostedTask built with this scroller, either at once or
 * after the tap timeout. Up and cancel events go to updateScroll. The per-axis arrays use index 0
 * for horizontal and 1 for vertical, matching the axis argument that onTouch passes.
 */
package app.tasks;

import app.render.ViewAttrHelper;

import widget.ListViewWrapper;

import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import java.util.WeakHashMap;

public final class ListViewAutoScroller implements View.OnTouchListener {
    /**
     * Shared state: onTouch writes targetX and targetY, canScrollFurther reads targetY, and
     * updateScroll writes the timing fields.
     */
    public final ScrollState scrollState;
    public final AccelerateInterpolator interpolator;
    /**
     * Fraction of the view's size, per axis, that counts as the edge zone; computeScrollDelta caps
     * the resulting width with maxValues.
     */
    public final float[] edgeThreshold;
    public final float[] maxValues;
    public final float[] acceleration;
    public final float[] minVelocity;
    public final float[] maxVelocity;
    public final ListView listView;
    public final ListViewWrapper listWrapper;
    public final int edgeType;
    public final int delay;
    /**
     * Created lazily when the first run starts and reused after that, so every later post sends
     * the same task.
     */
    public PostedTask scrollRunnable;
    /**
     * Set when a run starts. While it is set, onTouch starts no new run, and computeEdgeRatio
     * gives a position outside the view full edge strength.
     */
    public boolean active;
    public boolean animating;
    public boolean enabled;
    /**
     * Set together with active when a run starts; while it is set, updateScroll only clears
     * active.
     */
    public boolean scrolling;
    public boolean pressed;
    public static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();

    public ListViewAutoScroller(ListViewWrapper view) {
        ScrollState scrollState = new ScrollState();
        scrollState.startTime = Long.MIN_VALUE;
        scrollState.lastTime = -1L;
        scrollState.stopTime = 0L;
        this.scrollState = scrollState;
        this.interpolator = new AccelerateInterpolator();
        this.edgeThreshold = new float[]{0.0f, 0.0f};
        this.maxValues = new float[]{Float.MAX_VALUE, Float.MAX_VALUE};
        this.acceleration = new float[]{0.0f, 0.0f};
        this.minVelocity = new float[]{0.0f, 0.0f};
        this.maxVelocity = new float[]{Float.MAX_VALUE, Float.MAX_VALUE};
        this.listView = view;
        float f2 = Resources.getSystem().getDisplayMetrics().density;
        // Velocities scale with screen density, are rounded to whole pixels per second and are
        // then divided by 1000 to give pixels per millisecond. At density 2.0 the maximum is (int)
        // 3150.5 / 1000 = 3.15, and the minimum below is 630 / 1000 = 0.63.
        float f3 = ((int) ((1575.0f * f2) + 0.5f)) / 1000.0f;
        float[] fArr = this.maxVelocity;
        fArr[0] = f3;
        fArr[1] = f3;
        float f4 = ((int) ((f2 * 315.0f) + 0.5f)) / 1000.0f;
        float[] fArr2 = this.minVelocity;
        fArr2[0] = f4;
        fArr2[1] = f4;
        // Type 1 makes computeEdgeRatio treat a pointer outside the view as full strength while a
        // run is active.
        this.edgeType = 1;
        float[] fArr3 = this.maxValues;
        fArr3[0] = Float.MAX_VALUE;
        fArr3[1] = Float.MAX_VALUE;
        float[] fArr4 = this.edgeThreshold;
        fArr4[0] = 0.2f;
        fArr4[1] = 0.2f;
        float[] fArr5 = this.acceleration;
        fArr5[0] = 0.001f;
        fArr5[1] = 0.001f;
        this.delay = TAP_TIMEOUT;
        scrollState.rampUpDuration = 500;
        scrollState.rampDownDuration = 500;
        this.listWrapper = view;
    }

    /**
     * Returns f2 limited to the range f3 to f4, testing the upper bound first.
     */
    public static float clamp(float f2, float f3, float f4) {
        return f2 > f4 ? f4 : f2 < f3 ? f3 : f2;
    }

    /**
     * Returns a signed velocity for one axis, from pointer position f2 in a view of size f3,
     * scaled by the list's size f4. The end-edge ratio minus the start-edge ratio is passed
     * through the accelerating interpolator, multiplied by acceleration times f4, and clamped in
     * magnitude to the velocity range. Example: f3 1000 gives a 200 zone; f2 50 gives 0.75 at the
     * start and 0 at the end, so -0.75. The interpolator squares that to 0.5625, and times 0.001 *
     * 1000 that stays 0.5625. At density 2.0 it is raised to the 0.63 minimum, giving -0.63.
     */
    public final float computeScrollDelta(float f2, float f3, float f4, int i2) {
        float f5;
        float f6 = this.edgeThreshold[i2];
        float f7 = this.maxValues[i2];
        float clamp = clamp(f3 * f6, 0.0f, f7);
        float computeEdgeRatio = computeEdgeRatio(f2, clamp);
        float computeEdgeRatio2 = computeEdgeRatio(f3 - f2, clamp);
        float f8 = computeEdgeRatio2 - computeEdgeRatio;
        // Only the magnitude goes through the interpolator, so the sign still tells which edge is
        // near: negative means the start edge.
        if (f8 < 0.0f) {
            f5 = -this.interpolator.getInterpolation(-f8);
        } else if (f8 > 0.0f) {
            f5 = this.interpolator.getInterpolation(f8);
        } else {
            f5 = 0.0f;
        }
        float clamp2 = clamp(f5, -1.0f, 1.0f);
        // In the middle of the view both ratios are 0, so this returns 0 instead of being raised
        // to the minimum velocity.
        if (clamp2 == 0.0f) {
            return 0.0f;
        }
        float f9 = this.acceleration[i2];
        float f10 = this.minVelocity[i2];
        float f11 = this.maxVelocity[i2];
        float f12 = f9 * f4;
        if (clamp2 > 0.0f) {
            return clamp(clamp2 * f12, f10, f11);
        }
        return -clamp((-clamp2) * f12, f10, f11);
    }

    /**
     * Returns how deep f2 lies in an edge zone of width f3, from 0 at the zone's inner boundary to
     * 1 at the view's border; a zero-width zone gives 0. For type 0 or 1 a negative position gives
     * 0, except type 1 while active, which gives 1. For type 2 the ratio grows linearly past the
     * border instead. Example: f3 200 and f2 150 give 1 - 0.75 = 0.25.
     */
    public final float computeEdgeRatio(float f2, float f3) {
        if (f3 == 0.0f) {
            return 0.0f;
        }
        int i2 = this.edgeType;
        if (i2 == 0 || i2 == 1) {
            if (f2 < f3) {
                if (f2 >= 0.0f) {
                    return 1.0f - (f2 / f3);
                }
                if (!this.active || i2 != 1) {
                    return 0.0f;
                }
                return 1.0f;
            }
        } else if (i2 == 2 && f2 < 0.0f) {
            return f2 / (-f3);
        }
        return 0.0f;
    }

    /**
     * While scrolling is set, this only clears active so that a later touch can start a new run.
     * Otherwise it stores the time since startTime, clamped to 0 through rampDownDuration, then
     * asks computeValue for the value at the current time and records that time as lastTime.
     */
    public final void updateScroll() {
        if (this.scrolling) {
            this.active = false;
            return;
        }
        ScrollState scrollState = this.scrollState;
        long currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis();
        int i2 = (int) (currentAnimationTimeMillis - scrollState.startTime);
        int i3 = scrollState.rampDownDuration;
        scrollState.deltaTime = i2 > i3 ? i3 : i2 < 0 ? 0 : i2;
        scrollState.value = scrollState.computeValue(currentAnimationTimeMillis);
        scrollState.lastTime = currentAnimationTimeMillis;
    }

    /**
     * Uses only the sign of targetY to decide whether the list has room to move that way. A zero
     * target gives 0/0 = NaN, which casts to int 0, so the method returns false.
     */
    public final boolean canScrollFurther() {
        boolean z;
        ScrollState scrollState = this.scrollState;
        float f2 = scrollState.targetY;
        int i2 = (int) (f2 / Math.abs(f2));
        float f3 = scrollState.targetX;
        Math.abs(f3);
        if (Math.abs(i2) == 0) {
            return false;
        }
        ListViewWrapper listViewWrapper = this.listWrapper;
        int count = listViewWrapper.getCount();
        if (count == 0) {
            return false;
        }
        int childCount = listViewWrapper.getChildCount();
        int firstVisiblePosition = listViewWrapper.getFirstVisiblePosition();
        // Downward there is room if items remain past the visible ones or the last child extends
        // below the list. Example: count 50, first visible 40 and 8 children give 48 < 50, so
        // true.
        if (i2 > 0) {
            if (firstVisiblePosition + childCount < count || listViewWrapper.getChildAt(childCount - 1).getBottom() > listViewWrapper.getHeight()) {
                z = true;
            } else {
                z = false;
            }
        } else {
            // Upward there is no room only when item 0 is shown with its top at or below the
            // list's top edge.
            if (firstVisiblePosition <= 0 && listViewWrapper.getChildAt(0).getTop() >= 0) {
                z = false;
            } else {
                z = true;
            }
        }
        return z;
    }

    /**
     * Watches the list's touches without consuming them, because every path returns false and the
     * list's own handling still runs. Down resets animating and then, like move, recomputes the
     * targets; up and cancel call updateScroll; other actions are ignored.
     */
    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (!this.enabled) {
            return false;
        }
        int actionMasked = motionEvent.getActionMasked();
        if (actionMasked != 0) {
            if (actionMasked != 1) {
                if (actionMasked != 2) {
                    if (actionMasked != 3) {
                        return false;
                    }
                    updateScroll();
                    return false;
                }
            } else {
                updateScroll();
                return false;
            }
        } else {
            this.pressed = true;
            this.animating = false;
        }
        // The horizontal axis takes its edge zone from the touched view's width and its speed
        // scale from the list's width; the vertical axis does the same with heights.
        float f2 = this.listView.getWidth();
        float x = motionEvent.getX();
        float computeScrollDelta = computeScrollDelta(x, view.getWidth(), f2, 0);
        float computeScrollDelta2 = computeScrollDelta(motionEvent.getY(), view.getHeight(), this.listView.getHeight(), 1);
        ScrollState scrollState = this.scrollState;
        scrollState.targetX = computeScrollDelta;
        scrollState.targetY = computeScrollDelta2;
        // A new run starts only when none is active and the list can move in the direction of the
        // vertical target.
        if (!this.active && canScrollFurther()) {
            if (this.scrollRunnable == null) {
                this.scrollRunnable = new PostedTask(0, this);
            }
            this.active = true;
            this.scrolling = true;
            // The first start after a down waits for the tap timeout, so a plain tap does not
            // scroll. A later start in the same gesture, or a delay of zero or less, runs the task
            // at once.
            if (this.animating || this.delay <= 0) {
                this.scrollRunnable.run();
            } else {
                View view2 = this.listView;
                PostedTask postedTask = this.scrollRunnable;
                WeakHashMap weakHashMap = ViewAttrHelper.viewNames;
                view2.postOnAnimationDelayed(postedTask, this.delay);
            }
            this.animating = true;
        }
        return false;
    }
}
