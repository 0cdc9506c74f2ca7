/*
 * Turns multi-touch input into one virtual gamepad state and draws the controls that produce it.
 * In edit mode, onTouchEvent moves, resizes and selects the ControlElements of the shared
 * ControlStore. At runtime it binds each pointer id to the control it landed on and updates
 * pressedNames, lockedNames, dpadBits, stickVectors, stickOffsets and pointerTracks. After any
 * runtime change, sendTouchState folds those maps into one NativeBridge call and onDraw repaints
 * from the same maps, so what is drawn and what is sent share one source. reset clears the
 * per-touch maps and timers; setEditing and setLayout call it, and so does a cancelled gesture.
 */
package R;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.mw2.recomp.NativeBridge;

import app.data.LazyValue;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

/**
 * On-screen controls drawn and operated by this single View.
 *
 *  • runtime  — every finger that lands on a control owns it until it lifts (buttons, sticks,
 *    d-pad). Touches on the LOOK area drive look-drag; historical samples of a batch are
 *    applied per pointer before the live position. Optional "tap to fire": a short look touch
 *    with little travel fires for a moment.
 *  • edit mode — drag moves a control (optional snap to grid), pinch scales it, tap selects.
 *
 * Each runtime event batch ends in one nativeTouchState call: buttons are a bitmask, triggers
 * 0 or 255, sticks floats clamped to [-1, 1]. The aim-when-firing hold and the auto-sprint
 * delay are timestamped; a reposted task keeps them updated when no touch events arrive.
 */
public final class TouchOverlayView extends View {
    /**
     * Set by any edit-mode move or pinch. On ACTION_UP or ACTION_CANCEL it decides whether
     * onLayoutEdited fires, so a plain tap only selects and does not report an edit.
     */
    public boolean dragged;
    /**
     * Distance in pixels between the first two pointers when the pinch began. It is forced to at
     * least 1, so the ratio taken on each move never divides by zero.
     */
    public float pinchStartDistance;
    /**
     * sizeDp of the pinched control when the pinch began. The new size is this value times the
     * current distance over pinchStartDistance.
     */
    public float pinchStartScale;
    /**
     * True only while exactly two fingers took part in starting a pinch on a non-LOOK control.
     * Cleared when a pointer lifts and two or fewer were down, and at the end of the gesture.
     */
    public boolean pinching;
    /**
     * Called by select with the new selection (or null), and again on every pinch step so
     * listeners see the changing size.
     */
    public Function1 onSelectionChanged;
    /**
     * Called once per edit gesture that moved or resized a control, on its final ACTION_UP or
     * ACTION_CANCEL.
     */
    public Function0 onLayoutEdited;
    public boolean editing;
    /**
     * Kept across runtime use and cleared only when editing is turned off.
     */
    public ControlElement selected;
    public boolean snapToGrid;
    // "Tap to fire": set by a short look tap, cleared when tapFireTask runs.
    public boolean tapFiring;
    /**
     * Control grabbed by the edit-mode ACTION_DOWN. When it is null, moves and pinches fall back
     * to selected.
     */
    public ControlElement activeItem;
    /**
     * Offset from the finger to the control's centre at touch-down. Adding it on every move keeps
     * the control from jumping so that its centre sits under the finger.
     */
    public float dragOffsetX;
    public float dragOffsetY;
    /**
     * Builds the SettingsStore from the constructor's Context on first use. Every preference read
     * goes through getPrefs, so a changed setting takes effect on the next event.
     */
    public final LazyValue prefsProvider;
    /**
     * All hit testing, sending and drawing iterate layout.elements in list order. Replacing the
     * store through setLayout also resets touch state.
     */
    public ControlStore layout;
    /**
     * Volatile, so a value written through setLookInvert from another thread is seen by the next
     * handleLookMove without locking.
     */
    public volatile BoolPair lookInvert;
    /**
     * Pixels per dp. Every size rule in this view (slop, thresholds, margins, grid, stroke widths)
     * is scaled by it.
     */
    public final float density;
    /**
     * Pointer id to the control that pointer claimed at touch-down. A finger keeps its control
     * until it lifts, even if it slides off. containsValue on this map also stops a second finger
     * from taking the floating stick.
     */
    public final HashMap<Integer, ControlElement> pointerItems;
    /**
     * Deflection of each held stick by id, x to the right and y upward, each inside the unit
     * circle. An entry exists only while a finger holds that stick.
     */
    public final HashMap<String, float[]> stickVectors;
    /**
     * Direction mask of each held d-pad by id: 1 up, 2 down, 4 left, 8 right. sendTouchState ORs
     * it straight into the button mask.
     */
    public final HashMap<String, Integer> dpadBits;
    // Non-toggle controls currently held, by id.
    public final HashSet<String> pressedNames;
    // Toggle controls currently locked on, by id; cleared by reset() only in edit mode.
    public final HashSet<String> lockedNames;
    // Floating stick origin: when "floatingStick" is on, the left stick's base jumps to
    // wherever its touch lands. No entry => draw and read at the layout's static position.
    public final HashMap<String, float[]> stickOffsets;
    /**
     * Two-element array that updateStick overwrites on each call. stickVectors gets its own fresh
     * array, so stored vectors never alias this one.
     */
    public final float[] scratchVector;
    // Look-drag state of each live finger, by pointer id.
    public final HashMap<Integer, PointerTrack> pointerTracks;
    /**
     * Posted 80 ms after a qualifying tap. It is removed before every repost, so quick repeated
     * taps extend one firing window rather than queue several.
     */
    public final ViewUpdateTask tapFireTask;
    // Aim-when-firing hold, started by the fire trigger.
    public final Throttle triggerHold;
    // Auto-sprint delay before the sprint button is held.
    public final Timing sprintHold;
    /**
     * Posted by sendTouchState for the next hold or sprint deadline. Removed before each repost
     * and by reset, so at most one is pending.
     */
    public final ViewUpdateTask tickTask;
    /**
     * Pointer that moves the control in edit mode, or -1. With -1, findPointerIndex returns a
     * negative index and moves are ignored.
     */
    public int activePointerId;
    /**
     * Paints, the path and the rects below are shared by all controls. onDraw sets colour and
     * stroke width before each use, so none carries state from one control to the next.
     */
    public final Paint fillPaint;
    public final Paint strokePaint;
    public final Paint labelPaint;
    public final Paint smallLabelPaint;
    public final Paint arcPaint;
    public final Paint dpadPaint;
    public final Paint dotPaint;
    public final Paint dashPaint;
    /**
     * Reset and rebuilt on each d-pad draw as the 12-vertex outline of the cross.
     */
    public final Path trianglePath;
    /**
     * Scratch rect for the LOOK area, reused by isHit and onDraw so that no rect is allocated per
     * event or frame.
     */
    public final RectF halfRect;
    /**
     * Bounds of the highlight arc drawn on face buttons.
     */
    public final RectF arcRect;

    /**
     * Only builds state and paints; nothing reaches the native side until a touch or reset.
     * setWillNotDraw(false) makes Android call onDraw, and onTouchEvent still receives and
     * consumes touches although the view is neither clickable nor focusable.
     */
    public TouchOverlayView(Context activity) {
        super(activity, null);
        // Deferred, so no SettingsStore is built until a touch or a draw first reads a preference.
        prefsProvider = new LazyValue(() -> new SettingsStore(activity));
        layout = BuildSettings.defaultLayout();
        lookInvert = BoolPair.NONE;
        density = getResources().getDisplayMetrics().density;
        pointerItems = new HashMap<>();
        stickVectors = new HashMap<>();
        dpadBits = new HashMap<>();
        pressedNames = new HashSet<>();
        lockedNames = new HashSet<>();
        stickOffsets = new HashMap<>();
        scratchVector = new float[2];
        pointerTracks = new HashMap<>();
        tapFireTask = new ViewUpdateTask(this, 0);
        // window starts at 200 ms and is replaced by the aim-when-firing delay on each
        // fire-trigger press. A deadline of Long.MAX_VALUE is the marker the touch code checks for
        // "no release recorded yet".
        Throttle hold = new Throttle();
        hold.window = 200L;
        hold.deadline = Long.MAX_VALUE;
        triggerHold = hold;
        // startTime (300 ms) is how long the left stick must stay at 0.9 or more before sprint is
        // held. An elapsedTime of Long.MAX_VALUE means no timing is running.
        Timing sprint = new Timing();
        sprint.startTime = 300L;
        sprint.elapsedTime = Long.MAX_VALUE;
        sprintHold = sprint;
        tickTask = new ViewUpdateTask(this, 1);
        activePointerId = -1;
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setStyle(Paint.Style.FILL);
        fillPaint = fill;
        Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        stroke.setStyle(Paint.Style.STROKE);
        // The same 2 dp width is reused for the dashed LOOK outline.
        float strokeWidth = 2.0F * density;
        stroke.setStrokeWidth(strokeWidth);
        strokePaint = stroke;
        Paint label = new Paint(Paint.ANTI_ALIAS_FLAG);
        label.setTextAlign(Paint.Align.CENTER);
        label.setFakeBoldText(true);
        labelPaint = label;
        Paint smallLabel = new Paint(Paint.ANTI_ALIAS_FLAG);
        smallLabel.setTextAlign(Paint.Align.CENTER);
        smallLabel.setFakeBoldText(true);
        smallLabelPaint = smallLabel;
        Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
        arc.setStyle(Paint.Style.STROKE);
        arcPaint = arc;
        Paint dpad = new Paint(Paint.ANTI_ALIAS_FLAG);
        dpad.setStyle(Paint.Style.STROKE);
        dpadPaint = dpad;
        Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
        dot.setStyle(Paint.Style.FILL);
        dotPaint = dot;
        Paint dash = new Paint(Paint.ANTI_ALIAS_FLAG);
        dash.setStyle(Paint.Style.STROKE);
        dash.setStrokeWidth(strokeWidth);
        // Dashes of 10 dp separated by 8 dp gaps, starting at phase 0.
        dash.setPathEffect(new DashPathEffect(new float[]{10.0F * density, density * 8.0F}, 0.0F));
        dashPaint = dash;
        trianglePath = new Path();
        halfRect = new RectF();
        arcRect = new RectF();
        setFocusable(false);
        setClickable(false);
        setWillNotDraw(false);
    }

    /** Trigger with value 1 (the fire trigger), which starts the aim-when-firing hold. */
    public static boolean isAimTrigger(ControlElement item) {
        return item.kind == ControlKind.TRIGGER && item.value == 1;
    }

    /**
     * Casts the lazily built value. Values are read per call rather than cached, so a toggle takes
     * effect without a reset.
     */
    private SettingsStore getPrefs() {
        return (SettingsStore) prefsProvider.getValue();
    }

    /**
     * Alpha is alpha × (0.45 when dim) × 255, clamped to 0..255; active adds 70 (capped at 255)
     * and switches to pure white. Example: alpha 0.8 and dim gives 0.8 × 0.45 × 255 = 91.8,
     * truncated to 91, so inactive is argb(91, 235, 238, 242) and active is argb(161, 255, 255,
     * 255).
     */
    public static int labelColor(float alpha, boolean active, boolean dim) {
        int base = RangesKt.coerceIn((int) (alpha * (dim ? 0.45F : 1.0F) * 255), 0, 255);
        if (active) {
            return Color.argb(Math.min(255, base + 70), 255, 255, 255);
        }
        return Color.argb(base, 235, 238, 242);
    }

    /**
     * Measures between pointer indices 0 and 1, the first two pointers in the event. With fewer
     * than two it returns 1 so that divisions stay finite.
     */
    public static float pinchDistance(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return 1.0F;
        }
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    /**
     * editMode adds hidden controls to the candidates. At runtime with floatingStick on, the left
     * stick (value 0) is skipped, so a touch near its static spot falls through to the
     * floating-stick path in onTouchEvent. Example: a touch 30 px from a 60 px-radius button
     * scores 0.5, while 40 px from a 100 px-radius stick scores 0.4, so the stick wins although it
     * is farther away.
     */
    public final ControlElement hitTest(float x, float y, boolean editMode) {
        // Circles beat the big LOOK half-rect: the nearest control circle (relative to its
        // radius) wins, LOOK is only checked when no circle was hit.
        ControlElement best = null;
        float bestDistance = Float.MAX_VALUE;
        for (ControlElement item : (ArrayList<ControlElement>) layout.elements) {
            // The floating-stick exclusion uses the editing field rather than editMode, so it is
            // lifted only while the view itself is in edit mode.
            if (item.kind != ControlKind.LOOK && (item.visible || editMode)
                    && (editing || !getPrefs().getPrefs().getBoolean("floatingStick", false)
                    || item.kind != ControlKind.STICK || item.value != 0) && isHit(item, x, y)) {
                // Distance divided by the radius, so large and small controls compete fairly
                // wherever their slop areas overlap.
                float distance = (float) Math.hypot(x - item.xFrac * getWidth(), y - item.yFrac * getHeight())
                        / radius(item);
                if (distance < bestDistance) {
                    best = item;
                    bestDistance = distance;
                }
            }
        }
        if (best != null) {
            return best;
        }
        // Only the first hit LOOK element in list order is returned.
        for (ControlElement item : (ArrayList<ControlElement>) layout.elements) {
            if (item.kind == ControlKind.LOOK && (item.visible || editMode) && isHit(item, x, y)) {
                return item;
            }
        }
        return null;
    }

    /**
     * LOOK elements test their half-screen rect. Other elements are circles with 6 dp of slop
     * beyond the radius. Example: density 2 and sizeDp 72 give radius 72 px plus slop 12 px, so a
     * touch within 84 px of the centre hits.
     */
    public final boolean isHit(ControlElement item, float x, float y) {
        if (item.kind == ControlKind.LOOK) {
            // Overwrites the shared halfRect, so a caller must not hold a value computed there
            // across this call.
            RectF rect = halfRect;
            lookRect(item, rect);
            return rect.contains(x, y);
        }
        float slop = density * 6.0F;
        return (float) Math.hypot(x - item.xFrac * getWidth(), y - item.yFrac * getHeight()) <= radius(item) + slop;
    }

    /**
     * Offsets from the centre are divided by the radius, and each axis past ±0.32 sets one bit, so
     * diagonals set two bits. Example: radius 100 and a touch 50 px right, 40 px up give dx 0.5
     * and dy −0.4, so bits = 1 | 8 = 9.
     */
    public final void updateDpad(ControlElement item, float x, float y) {
        float radius = radius(item);
        float dx = (x - item.xFrac * getWidth()) / radius;
        float dy = (y - item.yFrac * getHeight()) / radius;
        String id = item.id;
        Integer previous = dpadBits.get(id);
        int old = previous != null ? previous : 0;
        int bits = 0;
        if (dy < -0.32F) {
            bits = 1;
        }
        if (dy > 0.32F) {
            bits |= 2;
        }
        if (dx < -0.32F) {
            bits |= 4;
        }
        if (dx > 0.32F) {
            bits |= 8;
        }
        dpadBits.put(id, bits);
        // Vibrates only on entering a new non-zero direction set. Moving back to the centre dead
        // zone or holding steady stays silent.
        if (bits != 0 && bits != old) {
            vibrate();
        }
    }

    /**
     * The base is the floating origin when one is stored, else the static centre. Screen y is
     * negated so that up is positive. Past the rim the vector is scaled back to length 1 with its
     * direction kept. Example: radius 100 and a finger 120 px right, 160 px up give (1.2, 1.6),
     * magnitude 2, stored as (0.6, 0.8).
     */
    public final void updateStick(ControlElement item, float x, float y) {
        String id = item.id;
        float[] origin = stickOffsets.get(id);
        float baseX = origin != null ? origin[0] : item.xFrac * getWidth();
        float baseY = origin != null ? origin[1] : item.yFrac * getHeight();
        float radius = radius(item);
        float[] out = scratchVector;
        float vx = (x - baseX) / radius;
        float vy = -(y - baseY) / radius;
        float magnitude = (float) Math.hypot(vx, vy);
        if (magnitude > 1.0F) {
            vx /= magnitude;
            vy /= magnitude;
        }
        out[0] = vx;
        out[1] = vy;
        // A new array per call, so a stored vector is never changed by a later updateStick.
        stickVectors.put(id, new float[]{vx, vy});
    }

    /** True while a visible trigger with value 0 is held or locked. */
    public final boolean hasActiveTrigger() {
        ArrayList<ControlElement> elements = (ArrayList<ControlElement>) layout.elements;
        if (elements.isEmpty()) {
            return false;
        }
        // Both sets are checked because a toggle trigger lives in lockedNames and a momentary one
        // in pressedNames.
        for (ControlElement item : elements) {
            if (item.visible && item.kind == ControlKind.TRIGGER && item.value == 0) {
                String id = item.id;
                if (pressedNames.contains(id) || lockedNames.contains(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Rebuilds the whole state from scratch on every call, so a control with no entry simply
     * contributes zero. It runs after each changed runtime batch and from reset, and it
     * reschedules tickTask so that the timed parts update without touch events.
     */
    public final void sendTouchState() {
        long now = SystemClock.uptimeMillis();
        Throttle hold = triggerHold;
        // Sampled once, so all trigger decisions in this pass agree on the hold state.
        boolean holdActive = hold.isActiveAt(now);
        float lsx = 0.0F;
        float lsy = 0.0F;
        float rsx = 0.0F;
        float rsy = 0.0F;
        int buttons = 0;
        int lt = 0;
        int rt = 0;
        for (ControlElement item : (ArrayList<ControlElement>) layout.elements) {
            if (!item.visible) {
                continue;
            }
            String id = item.id;
            boolean pressed = pressedNames.contains(id) || lockedNames.contains(id);
            int value = item.value;
            // The cases rely on ControlKind's declaration order: button 0, trigger 1, d-pad 2,
            // stick 3, LOOK 4. onDraw and onTouchEvent use the same ordinals, so reordering the
            // enum changes all three.
            switch (item.kind.ordinal()) {
                case 0: // button
                    if (pressed) {
                        // value is a bit mask, so two buttons sharing a bit merge into one press.
                        buttons |= value;
                    }
                    break;
                case 1: // trigger; the fire trigger is left to the hold while it runs
                    if (pressed && (!holdActive || !isAimTrigger(item))) {
                        // Value 0 drives LT and any other value drives RT. Both are
                        // all-or-nothing, 0 or 255.
                        if (value == 0) {
                            lt = 255;
                        } else {
                            rt = 255;
                        }
                    }
                    break;
                case 2: { // d-pad
                    Integer bits = dpadBits.get(id);
                    buttons |= bits != null ? bits : 0;
                    break;
                }
                case 3: { // stick
                    float[] vector = stickVectors.get(id);
                    if (vector != null) {
                        if (value == 0) {
                            // Sticks with the same value add together; the sum is clamped only at
                            // the native call.
                            lsx += vector[0];
                            lsy += vector[1];
                        } else {
                            rsx += vector[0];
                            rsy += vector[1];
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
        // Forces RT for the tap-to-fire window whatever the on-screen triggers show.
        if (tapFiring) {
            rt = 255;
        }
        // While the hold is active LT is forced to 255. Once now has reached hold.end, RT is
        // forced as well.
        if (holdActive) {
            if (hold.isActiveAt(now) && now >= hold.end) {
                lt = 255;
                rt = 255;
            } else {
                lt = 255;
            }
        }
        // "Auto sprint": hold button 0x40 once the left stick has stayed near full deflection
        // for the sprint delay; released again when it drops below 0.7.
        boolean autoSprint = getPrefs().getPrefs().getBoolean("autoSprint", false);
        Timing sprint = sprintHold;
        if (autoSprint) {
            // Uses the summed left stick, capped at 1, so two left sticks cannot exceed full
            // deflection.
            float magnitude = (float) Math.hypot(lsx, lsy);
            if (magnitude > 1.0F) {
                magnitude = 1.0F;
            }
            // Hysteresis: engage at 0.9 or more after the delay, release only below 0.7. Example:
            // the stick reaches 0.95 at t = 1000, sprint turns on at t = 1300, and it stays on
            // while the magnitude wobbles between 0.7 and 0.9.
            if (sprint.done) {
                if (magnitude < 0.7F) {
                    sprint.done = false;
                    sprint.elapsedTime = Long.MAX_VALUE;
                }
            } else if (magnitude >= 0.9F) {
                // Only the first sample at or above 0.9 records the start, so the delay counts
                // from when full deflection began.
                if (sprint.elapsedTime == Long.MAX_VALUE) {
                    sprint.elapsedTime = now;
                }
                if (now - sprint.elapsedTime >= sprint.startTime) {
                    sprint.done = true;
                }
            } else {
                // Any dip below 0.9 before the delay elapses restarts the wait from zero.
                sprint.elapsedTime = Long.MAX_VALUE;
            }
            if (sprint.done) {
                buttons |= 0x40;
            }
        } else {
            // Turning autoSprint off clears the timer, so turning it on again never fires from a
            // stale start.
            sprint.done = false;
            sprint.elapsedTime = Long.MAX_VALUE;
        }
        // Clamping happens here, after summing, so combined sticks still stay within [−1, 1].
        NativeBridge.INSTANCE.nativeTouchState(buttons, lt, rt, RangesKt.coerceIn(lsx, -1.0F, 1.0F), RangesKt.coerceIn(lsy, -1.0F, 1.0F),
                RangesKt.coerceIn(rsx, -1.0F, 1.0F), RangesKt.coerceIn(rsy, -1.0F, 1.0F));
        // Repost for the next upcoming expiry.
        ViewUpdateTask tick = tickTask;
        // Removing first keeps at most one tick pending, whatever was posted before.
        removeCallbacks(tick);
        long holdExpiry;
        // hold.end is the next deadline until it passes; after that hold.expiry() gives the next
        // one.
        if (!hold.isActiveAt(now)) {
            holdExpiry = Long.MAX_VALUE;
        } else {
            holdExpiry = hold.end;
            if (now >= holdExpiry) {
                holdExpiry = hold.expiry();
            }
        }
        long elapsed;
        long sprintAt;
        // While the sprint wait is running, this is the moment it would complete, never earlier
        // than now. Example: a start at 1000 with delay 300 and now = 1100 gives 1300, posted 200
        // ms ahead.
        if (!sprint.done && (elapsed = sprint.elapsedTime) != Long.MAX_VALUE) {
            sprintAt = Math.max(now, elapsed + sprint.startTime);
        } else {
            sprintAt = Long.MAX_VALUE;
        }
        long next = Math.min(holdExpiry, sprintAt);
        // With no hold and no sprint wait pending nothing is posted, so an idle overlay schedules
        // no ticks.
        if (next != Long.MAX_VALUE) {
            postDelayed(tick, Math.max(0L, next - now));
        }
    }

    public final boolean getEditing() {
        return editing;
    }

    public final ControlStore getLayout() {
        return layout;
    }

    public final BoolPair getLookInvert() {
        return lookInvert;
    }

    public final Function0 getOnLayoutEdited() {
        return onLayoutEdited;
    }

    public final Function1 getOnSelectionChanged() {
        return onSelectionChanged;
    }

    public final ControlElement getSelected() {
        return selected;
    }

    public final boolean getSnapToGrid() {
        return snapToGrid;
    }

    /**
     * sizeDp is a diameter in dp. Example: sizeDp 64 at density 2.75 gives a radius of 88 px.
     */
    public final float radius(ControlElement item) {
        return item.sizeDp * density * 0.5F;
    }

    /**
     * The rect covers the left or right half of the view, chosen by whether xFrac is at least 0.5,
     * at full height. yFrac and size play no part.
     */
    public final void lookRect(ControlElement item, RectF out) {
        float left;
        if (item.xFrac >= 0.5F) {
            left = getWidth() * 0.5F;
        } else {
            left = 0.0F;
        }
        out.set(left, 0.0F, getWidth() * 0.5F + left, getHeight());
    }

    /**
     * Drops every per-touch binding and both timers, then tells the native side that look ended
     * and sends the now-neutral state. Locked toggles survive at runtime, so a cancelled gesture
     * keeps them latched.
     */
    public final void reset() {
        pointerItems.clear();
        stickVectors.clear();
        stickOffsets.clear();
        dpadBits.clear();
        pressedNames.clear();
        if (editing) {
            lockedNames.clear();
        }
        pointerTracks.clear();
        removeCallbacks(tapFireTask);
        removeCallbacks(tickTask);
        Throttle hold = triggerHold;
        hold.active = false;
        hold.deadline = Long.MAX_VALUE;
        Timing sprint = sprintHold;
        sprint.done = false;
        sprint.elapsedTime = Long.MAX_VALUE;
        tapFiring = false;
        NativeBridge bridge = NativeBridge.INSTANCE;
        // Guarded so that a reset before the native library is loaded makes no native calls,
        // though the view still clears and redraws.
        if (bridge.isLoaded()) {
            bridge.nativeLookEnd();
            sendTouchState();
        }
        invalidate();
    }

    /**
     * Notifies even when the item is unchanged. Passing null clears the selection and still
     * notifies.
     */
    public final void select(ControlElement item) {
        selected = item;
        Function1 listener = onSelectionChanged;
        if (listener != null) {
            listener.invoke(item);
        }
        invalidate();
    }

    /** Apply one pointer's motion: a finger crossing the 8 dp threshold becomes a real LOOK
     *  drag anchored at the crossing point (no jump); after that each move sends its delta. */
    public final void handleLookMove(PointerTrack track, float x, float y, long time) {
        // maxTravel is the largest distance from the start point ever reached, and it keeps
        // growing after dragging starts; the tap-to-fire test reads it on lift. Example: at
        // density 3 the threshold is 24 px.
        float travel = track.maxTravel = Math.max(track.maxTravel,
                (float) Math.hypot(x - track.startX, y - track.startY));
        if (!track.dragging) {
            if (travel <= density * 8.0F) {
                return;
            }
            track.dragging = true;
            track.anchorX = x;
            track.anchorY = y;
            return;
        }
        float deltaX = x - track.anchorX;
        float deltaY = y - track.anchorY;
        track.anchorX = x;
        track.anchorY = y;
        // Samples at the same position are skipped, so no zero deltas are sent.
        if (deltaX != 0.0F || deltaY != 0.0F) {
            BoolPair invert = lookInvert;
            // Event times are uptime milliseconds; × 1,000,000 converts them to nanoseconds. Each
            // axis is inverted independently.
            NativeBridge.INSTANCE.nativeLookDelta(invert.first ? -deltaX : deltaX, invert.second ? -deltaY : deltaY,
                    time * 1000000L);
        }
    }

    /**
     * Skipped when the "vibration" preference, which defaults to true, is off.
     * FLAG_IGNORE_GLOBAL_SETTING requests feedback even when system touch feedback is disabled,
     * and any Throwable is swallowed so haptics cannot interrupt touch handling.
     */
    public final void vibrate() {
        if (!getPrefs().getPrefs().getBoolean("vibration", true)) {
            return;
        }
        try {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        } catch (Throwable ignored) {
        }
    }

    // ───────── drawing ─────────

    @Override
    public final void onDraw(Canvas canvas) {
        // Draws in list order, so later elements paint over earlier ones. At runtime hidden
        // controls are skipped; in edit mode they are drawn dimmed by 0.45 and every control gets
        // at least 0.28 alpha, so none becomes invisible.
        for (ControlElement item : (ArrayList<ControlElement>) layout.elements) {
            boolean visible = item.visible;
            if (!visible && !editing) {
                continue;
            }
            boolean editMode = editing;
            boolean dim = editMode && !visible;
            float alpha = editMode ? Math.max(0.28F, item.alpha) : item.alpha;
            ControlKind kind = item.kind;
            int ordinal = kind.ordinal();
            Paint fill = fillPaint;
            Paint lbl = labelPaint;
            Paint stk = strokePaint;
            String id = item.id;
            RectF half = halfRect;
            String label = item.label;
            int value = item.value;
            float dimFactor = dim ? 0.45F : 1.0F;
            float d = density;
            if (ordinal == 0 || ordinal == 1) {
                // Buttons and triggers
                float r = radius(item);
                float cx = item.xFrac * getWidth();
                float cy = item.yFrac * getHeight();
                boolean active;
                // A value-0 trigger also lights while the aim hold runs, because the hold forces
                // LT. A button with value 64 (the 0x40 bit used by auto-sprint) lights while
                // sprint is held.
                if (pressedNames.contains(id) || lockedNames.contains(id)) {
                    active = true;
                } else if (kind == ControlKind.TRIGGER && value == 0) {
                    active = triggerHold.isActiveAt(SystemClock.uptimeMillis());
                } else {
                    active = kind == ControlKind.BUTTON && value == 64 ? sprintHold.done : false;
                }
                // Style is chosen from the lowercased id (Locale.ROOT) rather than the kind or
                // label; ids outside the listed names get the generic style in the last branch.
                String nameLower = id.toLowerCase(Locale.ROOT);
                boolean isA = nameLower.equals("a");
                boolean isB = nameLower.equals("b");
                boolean isX = nameLower.equals("x");
                boolean isY = nameLower.equals("y");
                boolean isFaceBtn = isA || isB || isX || isY;
                boolean isRT = nameLower.equals("rt");
                boolean isLT = nameLower.equals("lt");
                boolean isBumper = nameLower.equals("lb") || nameLower.equals("rb");
                boolean isStickClick = nameLower.equals("l3") || nameLower.equals("r3");
                boolean isMenuBtn = nameLower.equals("start") || nameLower.equals("back");
                // Packed colour ints. Only their red, green and blue channels are read below;
                // alpha is always rebuilt from the control's alpha and dim factor.
                int fillCol;
                if (isA) {
                    fillCol = -15696880;
                } else if (isB) {
                    fillCol = -4645860;
                } else if (isX) {
                    fillCol = -14856488;
                } else if (isY) {
                    fillCol = -2525434;
                } else if (isRT) {
                    fillCol = -2024120;
                } else if (isLT) {
                    fillCol = -15817239;
                } else if (isBumper) {
                    fillCol = -13418155;
                } else {
                    fillCol = -14801876;
                }
                int strokeCol;
                if (isA) {
                    strokeCol = -14498466;
                } else if (isB) {
                    strokeCol = -1096636;
                } else if (isX) {
                    strokeCol = -12877066;
                } else if (isY) {
                    strokeCol = -680437;
                } else if (isRT) {
                    strokeCol = -298619;
                } else if (isLT) {
                    strokeCol = -13058568;
                } else {
                    strokeCol = -7035976;
                }
                // Glow behind an active control
                if (active) {
                    // The glow alpha is 130 × alpha × dim factor over a circle 1.15 times the
                    // radius, so it shows as a rim around the control.
                    fill.setColor(Color.argb(RangesKt.coerceIn((int) (alpha * dimFactor * 130), 0, 255), Color.red(strokeCol),
                            Color.green(strokeCol), Color.blue(strokeCol)));
                    canvas.drawCircle(cx, cy, 1.15F * r, fill);
                }
                // Face buttons are drawn in layers: a dark base disc, a coloured inner disc at
                // 0.84 r, a highlight arc, and the label with a dark copy offset 1.5 dp down as a
                // shadow.
                if (isFaceBtn) {
                    float s = alpha * dimFactor;
                    fill.setColor(Color.argb(RangesKt.coerceIn((int) (140 * s), 0, 255), 18, 22, 28));
                    canvas.drawCircle(cx, cy, r, fill);
                    stk.setColor(Color.argb(RangesKt.coerceIn((int) (180 * s), 0, 255), 48, 56, 70));
                    stk.setStrokeWidth(Math.max(1.5F, r * 0.05F));
                    // Inset by half the stroke width so that the stroke stays inside radius r.
                    canvas.drawCircle(cx, cy, r - stk.getStrokeWidth() * 0.5F, stk);
                    float cc = r * 0.84F;
                    fill.setColor(Color.argb(RangesKt.coerceIn((int) ((active ? 230 : 125) * s), 0, 255), Color.red(fillCol),
                            Color.green(fillCol), Color.blue(fillCol)));
                    canvas.drawCircle(cx, cy, cc, fill);
                    stk.setColor(Color.argb(RangesKt.coerceIn((int) ((active ? 255 : 180) * s), 0, 255), Color.red(strokeCol),
                            Color.green(strokeCol), Color.blue(strokeCol)));
                    stk.setStrokeWidth(Math.max(1.5F, 0.08F * cc));
                    canvas.drawCircle(cx, cy, cc - stk.getStrokeWidth() * 0.5F, stk);
                    Paint arc = arcPaint;
                    arc.setColor(Color.argb(RangesKt.coerceIn((int) (150 * s), 0, 255), 255, 255, 255));
                    arc.setStrokeWidth(Math.max(1.5F, 0.07F * cc));
                    float margin = 0.22F * cc;
                    arcRect.set(cx - cc + margin, 0.6F * margin + (cy - cc), cx + cc - margin, cy + cc - margin * 1.4F);
                    // Android measures angles clockwise from three o'clock, so −145° sweeping 110°
                    // traces an arc over the top of the disc.
                    canvas.drawArc(arcRect, -145.0F, 110.0F, false, arc);
                    lbl.setTextSize(cc * 0.88F);
                    // Vertical centring: ascent is negative, so subtracting half of ascent +
                    // descent moves the baseline down. Example: ascent −20 and descent 5 put the
                    // baseline at cy + 7.5.
                    float baseLine = cy - (lbl.ascent() + lbl.descent()) * 0.5F;
                    lbl.setColor(Color.argb(RangesKt.coerceIn((int) (160 * s), 0, 255), 0, 0, 0));
                    canvas.drawText(label, cx, 1.5F * d + baseLine, lbl);
                    lbl.setColor(Color.argb(RangesKt.coerceIn((int) (s * 255), 0, 255), 255, 255, 255));
                    canvas.drawText(label, cx, baseLine, lbl);
                } else if (isRT || isLT) {
                    float s = alpha * dimFactor;
                    fill.setColor(Color.argb(RangesKt.coerceIn((int) ((active ? 190 : 95) * s), 0, 255), Color.red(fillCol),
                            Color.green(fillCol), Color.blue(fillCol)));
                    canvas.drawCircle(cx, cy, r, fill);
                    stk.setColor(Color.argb(RangesKt.coerceIn((int) ((active ? 255 : 170) * s), 0, 255), Color.red(strokeCol),
                            Color.green(strokeCol), Color.blue(strokeCol)));
                    stk.setStrokeWidth(Math.max(2.0F, 0.065F * r));
                    canvas.drawCircle(cx, cy, r - stk.getStrokeWidth() * 0.5F, stk);
                    // The LT and RT styles ignore item.label and always show these fixed texts.
                    String capLabel = isRT ? "RT" : "LT";
                    String subLabel = isRT ? "FIRE" : "AIM";
                    lbl.setTextSize(0.58F * r);
                    lbl.setColor(-1);
                    canvas.drawText(capLabel, cx, cy - 0.05F * r, lbl);
                    smallLabelPaint.setTextSize(0.26F * r);
                    smallLabelPaint.setColor(Color.argb(RangesKt.coerceIn((int) (s * 220), 0, 255), 226, 232, 240));
                    canvas.drawText(subLabel, cx, 0.42F * r + cy, smallLabelPaint);
                    // A small dot marks a trigger that is locked on as a toggle.
                    if (item.toggle && lockedNames.contains(id)) {
                        fill.setColor(Color.argb(255, 56, 189, 248));
                        canvas.drawCircle(cx, cy - r * 0.55F, d * 3.5F, fill);
                    }
                } else if (isBumper) {
                    float s = alpha * dimFactor;
                    fill.setColor(Color.argb(RangesKt.coerceIn((int) ((active ? 180 : 85) * s), 0, 255), 30, 38, 48));
                    canvas.drawCircle(cx, cy, r, fill);
                    stk.setColor(Color.argb(RangesKt.coerceIn((int) (s * (active ? 240 : 140)), 0, 255), Color.red(strokeCol),
                            Color.green(strokeCol), Color.blue(strokeCol)));
                    stk.setStrokeWidth(Math.max(1.5F, 0.055F * r));
                    canvas.drawCircle(cx, cy, r - stk.getStrokeWidth() * 0.5F, stk);
                    lbl.setTextSize(r * 0.52F);
                    lbl.setColor(-1);
                    canvas.drawText(label, cx, cy - (lbl.ascent() + lbl.descent()) * 0.5F, lbl);
                } else if (isStickClick) {
                    float s = alpha * dimFactor;
                    fill.setColor(Color.argb(RangesKt.coerceIn((int) ((active ? 180 : 80) * s), 0, 255), 24, 30, 38));
                    canvas.drawCircle(cx, cy, r, fill);
                    stk.setColor(Color.argb(RangesKt.coerceIn((int) ((active ? 230 : 130) * s), 0, 255), 100, 116, 139));
                    stk.setStrokeWidth(Math.max(1.5F, 0.05F * r));
                    canvas.drawCircle(cx, cy, r - stk.getStrokeWidth() * 0.5F, stk);
                    // The shown texts are fixed by id; item.label is not used.
                    String capLabel = nameLower.equals("l3") ? "LS" : "RS";
                    String subLabel = nameLower.equals("l3") ? "RUN" : "MELEE";
                    lbl.setTextSize(r * 0.5F);
                    lbl.setColor(-1);
                    canvas.drawText(capLabel, cx, cy - 0.06F * r, lbl);
                    smallLabelPaint.setTextSize(0.25F * r);
                    smallLabelPaint.setColor(Color.argb(RangesKt.coerceIn((int) (s * 210), 0, 255), 148, 163, 184));
                    canvas.drawText(subLabel, cx, r * 0.4F + cy, smallLabelPaint);
                } else if (isMenuBtn) {
                    float s = alpha * dimFactor;
                    fill.setColor(Color.argb(RangesKt.coerceIn((int) ((active ? 180 : 75) * s), 0, 255), 22, 27, 34));
                    canvas.drawCircle(cx, cy, r, fill);
                    stk.setColor(Color.argb(RangesKt.coerceIn((int) (s * (active ? 230 : 120)), 0, 255), 100, 116, 139));
                    stk.setStrokeWidth(Math.max(1.5F, 0.045F * r));
                    canvas.drawCircle(cx, cy, r - stk.getStrokeWidth() * 0.5F, stk);
                    // Start shows one glyph and back shows two, so back is drawn with a smaller
                    // text size to fit.
                    String sym = nameLower.equals("start") ? "▶" : "◀◀";
                    lbl.setTextSize(r * (nameLower.equals("start") ? 0.65F : 0.48F));
                    lbl.setColor(-1);
                    canvas.drawText(sym, cx, cy - (lbl.ascent() + lbl.descent()) * 0.5F, lbl);
                } else {
                    fill.setColor(Color.argb(RangesKt.coerceIn((int) ((active ? 160 : 75) * (dimFactor * alpha)), 0, 255), 18, 22, 28));
                    canvas.drawCircle(cx, cy, r, fill);
                    stk.setColor(labelColor(alpha, active, dim));
                    stk.setStrokeWidth(Math.max(1.5F, 0.055F * r));
                    canvas.drawCircle(cx, cy, r - stk.getStrokeWidth() * 0.5F, stk);
                    lbl.setColor(labelColor(alpha, active, dim));
                    // Labels longer than two characters use the smaller size, 0.52 r, so they fit
                    // inside the circle.
                    lbl.setTextSize(r * (label.length() > 2 ? 0.52F : 0.8F));
                    canvas.drawText(label, cx, cy - (lbl.ascent() + lbl.descent()) * 0.5F, lbl);
                }
            } else if (ordinal == 2) {
                // D-pad
                float r = radius(item);
                // Each arm is 2 × arm = 0.8 r wide and reaches r from the centre.
                float arm = r * 0.4F;
                float cx = item.xFrac * getWidth();
                float cy = getHeight() * item.yFrac;
                Integer storedBits = dpadBits.get(id);
                int bits = storedBits != null ? storedBits : 0;
                float s = alpha * dimFactor;
                fill.setColor(Color.argb(RangesKt.coerceIn((int) (85 * s), 0, 255), 16, 20, 26));
                float outer = 0.95F * r;
                canvas.drawCircle(cx, cy, outer, fill);
                stk.setColor(Color.argb(RangesKt.coerceIn((int) (110 * s), 0, 255), 45, 55, 68));
                stk.setStrokeWidth(Math.max(1.5F, 1.8F * d));
                canvas.drawCircle(cx, cy, outer, stk);
                Path path = trianglePath;
                // The path is cleared first because it is shared and rebuilt on every d-pad draw.
                path.reset();
                path.moveTo(cx - arm, cy - r);
                path.lineTo(cx + arm, cy - r);
                path.lineTo(cx + arm, cy - arm);
                path.lineTo(cx + r, cy - arm);
                path.lineTo(cx + r, cy + arm);
                path.lineTo(cx + arm, cy + arm);
                path.lineTo(cx + arm, cy + r);
                path.lineTo(cx - arm, cy + r);
                path.lineTo(cx - arm, cy + arm);
                path.lineTo(cx - r, cy + arm);
                path.lineTo(cx - r, cy - arm);
                path.lineTo(cx - arm, cy - arm);
                path.close();
                fill.setColor(Color.argb(RangesKt.coerceIn((int) (160 * s), 0, 255), 26, 32, 42));
                canvas.drawPath(path, fill);
                stk.setColor(Color.argb(RangesKt.coerceIn((int) (190 * s), 0, 255), 65, 78, 96));
                stk.setStrokeWidth(Math.max(1.5F, 0.045F * r));
                canvas.drawPath(path, stk);

                boolean upActive = (bits & 1) != 0;
                boolean downActive = (bits & 2) != 0;
                boolean leftActive = (bits & 4) != 0;
                boolean rightActive = (bits & 8) != 0;

                // One highlight rectangle per set bit, so a diagonal lights two arms.
                fill.setColor(Color.argb(RangesKt.coerceIn((int) (220 * s), 0, 255), 16, 124, 16));
                if (upActive) {
                    canvas.drawRect(cx - arm, cy - r, cx + arm, cy - arm, fill);
                }
                if (downActive) {
                    canvas.drawRect(cx - arm, cy + arm, cx + arm, cy + r, fill);
                }
                if (leftActive) {
                    canvas.drawRect(cx - r, cy - arm, cx - arm, cy + arm, fill);
                }
                if (rightActive) {
                    canvas.drawRect(cx + arm, cy - arm, cx + r, cy + arm, fill);
                }

                lbl.setTextSize(r * 0.28F);
                float textOffset = (lbl.ascent() + lbl.descent()) * 0.5F;
                // Arrows sit 0.65 r from the centre, inside the arm ends.
                float arrowDistance = r * 0.65F;
                lbl.setColor(upActive ? -1 : Color.argb(RangesKt.coerceIn((int) (180 * s), 0, 255), 148, 163, 184));
                canvas.drawText("▲", cx, cy - arrowDistance - textOffset, lbl);
                lbl.setColor(downActive ? -1 : Color.argb(RangesKt.coerceIn((int) (180 * s), 0, 255), 148, 163, 184));
                canvas.drawText("▼", cx, cy + arrowDistance - textOffset, lbl);
                lbl.setColor(leftActive ? -1 : Color.argb(RangesKt.coerceIn((int) (180 * s), 0, 255), 148, 163, 184));
                float textY = cy - textOffset;
                canvas.drawText("◀", cx - arrowDistance, textY, lbl);
                lbl.setColor(rightActive ? -1 : Color.argb(RangesKt.coerceIn((int) (180 * s), 0, 255), 148, 163, 184));
                canvas.drawText("▶", cx + arrowDistance, textY, lbl);

                fill.setColor(Color.argb(RangesKt.coerceIn((int) (230 * s), 0, 255), 18, 22, 28));
                // Hub disc covering the centre where the arms cross.
                float hub = arm * 0.55F;
                canvas.drawCircle(cx, cy, hub, fill);
                stk.setColor(Color.argb(RangesKt.coerceIn((int) (140 * s), 0, 255), 50, 60, 75));
                stk.setStrokeWidth(Math.max(1.0F, d * 1.5F));
                canvas.drawCircle(cx, cy, hub, stk);
            } else if (ordinal == 3) {
                // Stick; a floating left stick is not drawn at runtime until a touch places it.
                boolean floatStick = !editing && getPrefs().getPrefs().getBoolean("floatingStick", false)
                        && kind == ControlKind.STICK && value == 0 && !stickOffsets.containsKey(id);
                if (!floatStick) {
                    // A floating stick with a stored origin is drawn around the touch point
                    // instead of its layout position.
                    float radius = radius(item);
                    float[] origin = stickOffsets.get(id);
                    float cx = origin != null ? origin[0] : item.xFrac * getWidth();
                    float cy = origin != null ? origin[1] : item.yFrac * getHeight();
                    float s = alpha * dimFactor;
                    float[] vector = stickVectors.get(id);
                    boolean hasVector = vector != null;
                    fill.setColor(Color.argb(RangesKt.coerceIn((int) (75 * s), 0, 255), 16, 20, 26));
                    canvas.drawCircle(cx, cy, radius, fill);
                    int ringAlpha = (int) (130 * s);
                    stk.setColor(Color.argb(RangesKt.coerceIn(ringAlpha, 0, 255), 45, 55, 70));
                    stk.setStrokeWidth(Math.max(1.5F, 0.035F * radius));
                    canvas.drawCircle(cx, cy, radius - stk.getStrokeWidth() * 0.5F, stk);
                    float tick = radius * 0.1F;
                    Paint dp = dpadPaint;
                    dp.setColor(Color.argb(RangesKt.coerceIn((int) (160 * s), 0, 255), 70, 85, 105));
                    dp.setStrokeWidth(Math.max(1.5F, d * 2.0F));
                    canvas.drawLine(cx, cy - radius, cx, cy - radius + tick, dp);
                    canvas.drawLine(cx, cy + radius - tick, cx, cy + radius, dp);
                    canvas.drawLine(cx - radius, cy, cx - radius + tick, cy, dp);
                    canvas.drawLine(cx + radius - tick, cy, cx + radius, cy, dp);
                    // The knob travels at most 0.62 r. Vector y is positive upward while screen y
                    // grows downward, hence the subtraction.
                    float knobX = (vector != null ? vector[0] : 0.0F) * radius * 0.62F + cx;
                    float knobY = cy - (vector != null ? vector[1] : 0.0F) * radius * 0.62F;
                    // The direction line is drawn only once the knob is more than 4 dp from the
                    // centre.
                    if (hasVector && (float) Math.hypot(knobX - cx, knobY - cy) > 4.0F * d) {
                        dp.setColor(Color.argb(RangesKt.coerceIn((int) (100 * s), 0, 255), 16, 124, 16));
                        dp.setStrokeWidth(Math.max(2.0F, 3.0F * d));
                        canvas.drawLine(cx, cy, knobX, knobY, dp);
                    }
                    float knobR = radius * 0.38F;
                    fill.setColor(Color.argb(RangesKt.coerceIn((int) ((hasVector ? 240 : 210) * s), 0, 255), 36, 42, 52));
                    canvas.drawCircle(knobX, knobY, knobR, fill);
                    stk.setColor(Color.argb(RangesKt.coerceIn((int) ((hasVector ? 220 : 160) * s), 0, 255), 68, 78, 94));
                    stk.setStrokeWidth(Math.max(1.5F, 0.08F * knobR));
                    canvas.drawCircle(knobX, knobY, knobR - stk.getStrokeWidth() * 0.5F, stk);
                    float innerR = 0.72F * knobR;
                    fill.setColor(Color.argb(RangesKt.coerceIn((int) (240 * s), 0, 255), 20, 24, 30));
                    canvas.drawCircle(knobX, knobY, innerR, fill);
                    stk.setColor(Color.argb(RangesKt.coerceIn((int) (100 * s), 0, 255), 12, 14, 18));
                    stk.setStrokeWidth(Math.max(1.0F, 1.5F * d));
                    canvas.drawCircle(knobX, knobY, innerR, stk);
                    if (!hasVector) {
                        Paint small = smallLabelPaint;
                        small.setTextSize(innerR * 0.45F);
                        small.setColor(Color.argb(RangesKt.coerceIn(ringAlpha, 0, 255), 148, 163, 184));
                        // The "right" match is case-sensitive.
                        boolean isRight = value == 1 || kotlin.text.StringsKt.contains(id, "right", false);
                        String stickLabel = isRight ? "RS" : "LS";
                        canvas.drawText(stickLabel, knobX, knobY - (small.ascent() + small.descent()) * 0.5F, small);
                    }
                    float dotOffset = knobR * 0.44F;
                    float dotSize = Math.max(2.0F, 2.8F * d);
                    Paint dot = dotPaint;
                    dot.setStyle(Paint.Style.FILL);
                    dot.setColor(Color.argb(RangesKt.coerceIn((int) ((hasVector ? 230 : 170) * s), 0, 255), 88, 100, 118));
                    canvas.drawCircle(knobX, knobY - dotOffset, dotSize, dot);
                    canvas.drawCircle(knobX, knobY + dotOffset, dotSize, dot);
                    canvas.drawCircle(knobX - dotOffset, knobY, dotSize, dot);
                    canvas.drawCircle(knobX + dotOffset, knobY, dotSize, dot);
                }
            } else if (ordinal == 4) {
                // LOOK area, only shown while editing
                if (editing) {
                    lookRect(item, half);
                    Paint dp = dashPaint;
                    // A hidden LOOK area is drawn with alpha 90 instead of 170.
                    dp.setColor(dim ? Color.argb(90, 120, 170, 255) : Color.argb(170, 120, 170, 255));
                    float corner = 14.0F * d;
                    canvas.drawRoundRect(half, corner, corner, dp);
                    lbl.setColor(dp.getColor());
                    lbl.setTextSize(15.0F * d);
                    canvas.drawText(label, half.centerX(), half.centerY(), lbl);
                }
            }
            // The outline for LOOK is grown by 6 dp (a negative inset); other controls get a ring
            // 7 dp outside their radius at the static position.
            if (editing && item == selected) {
                stk.setColor(Color.argb(230, 120, 200, 120));
                stk.setStrokeWidth(d * 2.5F);
                if (kind == ControlKind.LOOK) {
                    lookRect(item, half);
                    float inset = d * -6.0F;
                    half.inset(inset, inset);
                    float corner = d * 16.0F;
                    canvas.drawRoundRect(half, corner, corner, stk);
                } else {
                    canvas.drawCircle(item.xFrac * getWidth(), item.yFrac * getHeight(), d * 7.0F + radius(item), stk);
                }
            }
        }
    }

    // ───────── touch input ─────────

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Every edit-mode action returns true so the gesture stays with this view. Nothing here
        // calls the native side.
        if (editing) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    float x = event.getX();
                    float y = event.getY();
                    // Passing true lets hidden controls be grabbed and edited.
                    ControlElement item = hitTest(x, y, true);
                    if (item != null) {
                        select(item);
                        activePointerId = event.getPointerId(0);
                        activeItem = item;
                        // Example: a centre at x 300 touched at x 280 gives an offset of 20, so
                        // the control keeps its place relative to the finger.
                        dragOffsetX = item.xFrac * getWidth() - x;
                        dragOffsetY = item.yFrac * getHeight() - y;
                        dragged = false;
                    } else {
                        select(null);
                        activeItem = null;
                        activePointerId = -1;
                    }
                    return true;
                }
                case MotionEvent.ACTION_MOVE: {
                    ControlElement item = activeItem;
                    if (item == null) {
                        item = selected;
                        if (item == null) {
                            return true;
                        }
                    }
                    if (pinching && event.getPointerCount() >= 2) {
                        // Example: a start distance of 200 px that is now 300 px gives 1.5, so
                        // sizeDp 60 becomes 90. The result is always clamped to 36..200.
                        float scale = pinchDistance(event) / pinchStartDistance;
                        item.sizeDp = RangesKt.coerceIn(pinchStartScale * scale, 36.0F, 200.0F);
                        dragged = true;
                        Function1 listener = onSelectionChanged;
                        if (listener != null) {
                            listener.invoke(item);
                        }
                        invalidate();
                        return true;
                    }
                    // A negative index means the grabbing finger is no longer in the event, so the
                    // move is ignored.
                    int index = event.findPointerIndex(activePointerId);
                    if (index < 0) {
                        return true;
                    }
                    float x = event.getX(index) + dragOffsetX;
                    float y = event.getY(index) + dragOffsetY;
                    // Snaps the centre to a 24 dp grid. Example: at density 2 the grid is 48 px,
                    // so x = 130 rounds 2.71 to 3 and becomes 144.
                    if (snapToGrid) {
                        float grid = 24.0F * density;
                        x = MathKt.roundToInt(x / grid) * grid;
                        y = MathKt.roundToInt(y / grid) * grid;
                    }
                    // Keeps the centre at least 8 dp inside each edge. Math.max(1, …) avoids
                    // dividing by zero before the view has a size.
                    float margin = density * 8.0F;
                    item.xFrac = RangesKt.coerceIn(x, margin, getWidth() - margin) / Math.max(1, getWidth());
                    item.yFrac = RangesKt.coerceIn(y, margin, getHeight() - margin) / Math.max(1, getHeight());
                    dragged = true;
                    invalidate();
                    return true;
                }
                case MotionEvent.ACTION_POINTER_DOWN: {
                    ControlElement item = activeItem;
                    if (item == null) {
                        item = selected;
                    }
                    // Starts a pinch only when this is the second finger. LOOK is excluded because
                    // its area is a fixed half of the screen.
                    if (item != null && item.kind != ControlKind.LOOK && event.getPointerCount() == 2) {
                        pinching = true;
                        pinchStartDistance = Math.max(1.0F, pinchDistance(event));
                        pinchStartScale = item.sizeDp;
                    }
                    return true;
                }
                case MotionEvent.ACTION_POINTER_UP:
                    // The count still includes the lifting pointer, so two or fewer means fewer
                    // than two fingers remain.
                    if (event.getPointerCount() <= 2) {
                        pinching = false;
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    if (dragged) {
                        Function0 listener = onLayoutEdited;
                        if (listener != null) {
                            listener.invoke();
                        }
                    }
                    activePointerId = -1;
                    activeItem = null;
                    pinching = false;
                    dragged = false;
                    return true;
                }
                default:
                    return true;
            }
        }

        // Set when control state changed; only then are the native call and redraw made, once per
        // batch.
        boolean changed = false;

        HashMap<Integer, PointerTrack> tracks = pointerTracks;
        HashMap<Integer, ControlElement> items = pointerItems;
        Throttle hold = triggerHold;

        int actionMasked = event.getActionMasked();
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                // getActionIndex picks the pointer that went down; other pointers in the event are
                // already tracked.
                int index = event.getActionIndex();
                int pointerId = event.getPointerId(index);
                float x = event.getX(index);
                float y = event.getY(index);
                long time = event.getEventTime();
                ControlElement item = hitTest(x, y, false);
                if (item == null) {
                    // A touch on empty space on the left stick's half claims the first visible
                    // left stick and puts its base at the touch point, so the initial vector is
                    // zero.
                    if (getPrefs().getPrefs().getBoolean("floatingStick", false)) {
                        ControlElement leftStick = null;
                        for (ControlElement candidate : (ArrayList<ControlElement>) layout.elements) {
                            if (candidate.kind == ControlKind.STICK && candidate.value == 0 && candidate.visible) {
                                leftStick = candidate;
                                break;
                            }
                        }
                        if (leftStick != null) {
                            float half = getWidth() * 0.5F;
                            boolean onStickSide = leftStick.xFrac >= 0.5F ? x >= half : x < half;
                            // Skipped if another finger already holds that stick.
                            if (onStickSide && !items.containsValue(leftStick)) {
                                vibrate();
                                items.put(pointerId, leftStick);
                                float[] initialOffset = {x, y};
                                stickOffsets.put(leftStick.id, initialOffset);
                                updateStick(leftStick, x, y);
                                changed = true;
                            }
                        }
                    }
                } else if (item.kind != ControlKind.LOOK) {
                    vibrate();
                    items.put(pointerId, item);
                    int ordinal = item.kind.ordinal();
                    if (ordinal == 0 || ordinal == 1) {
                        String id = item.id;
                        if (item.toggle) {
                            // Each tap flips the lock; remove returns whether the id was present.
                            boolean wasLocked = lockedNames.remove(id);
                            if (!wasLocked) {
                                lockedNames.add(id);
                            }
                            // The hold is restarted when the fire toggle locks. When it unlocks,
                            // the release time is recorded, but only if the hold is running and no
                            // release was recorded yet.
                            if (isAimTrigger(item) && getPrefs().getPrefs().getBoolean("aimWhenFiring", false)) {
                                hold.window = getPrefs().getAimWhenFiringDelay();
                                if (!wasLocked) {
                                    hold.update(time, hasActiveTrigger());
                                } else if (hold.active && hold.deadline == Long.MAX_VALUE) {
                                    hold.deadline = time;
                                }
                            }
                        } else {
                            pressedNames.add(id);
                            if (isAimTrigger(item) && getPrefs().getPrefs().getBoolean("aimWhenFiring", false)) {
                                hold.window = getPrefs().getAimWhenFiringDelay();
                                hold.update(time, hasActiveTrigger());
                            }
                        }
                        // A button on the same half as the LOOK area also feeds look-drag once
                        // the finger travels far enough.
                        ControlElement lookItem = null;
                        for (ControlElement candidate : (ArrayList<ControlElement>) layout.elements) {
                            if (candidate.kind == ControlKind.LOOK && candidate.visible) {
                                lookItem = candidate;
                                break;
                            }
                        }
                        // A button touch gets a look track only when the button and the first
                        // visible LOOK area lie on the same half of the screen.
                        if (lookItem != null && (item.xFrac >= 0.5F) == (lookItem.xFrac >= 0.5F)) {
                            // Button tracks are created with false and LOOK-area tracks with true,
                            // so the two can be told apart later.
                            tracks.put(pointerId, new PointerTrack(x, y, time, false));
                        }
                    } else if (ordinal == 2) {
                        updateDpad(item, x, y);
                    } else if (ordinal == 3) {
                        updateStick(item, x, y);
                    }
                    // Set for every control kind, including sticks and d-pads that changed on
                    // touch-down.
                    changed = true;
                } else {
                    // A LOOK touch only starts a track; nothing is sent until it travels past the
                    // threshold.
                    tracks.put(pointerId, new PointerTrack(x, y, time, true));
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int count = event.getPointerCount();
                // Apply every historical sample before the live position so fast flicks are
                // not reduced to one step per batch.
                for (int index = 0; index < count; index++) {
                    int pointerId = event.getPointerId(index);
                    float x = event.getX(index);
                    float y = event.getY(index);
                    PointerTrack track = tracks.get(pointerId);
                    if (track != null) {
                        // The history size is shared by all pointers in the event, while each
                        // sample is read at this pointer's index.
                        int history = event.getHistorySize();
                        for (int h = 0; h < history; h++) {
                            handleLookMove(track, event.getHistoricalX(index, h), event.getHistoricalY(index, h),
                                    event.getHistoricalEventTime(h));
                        }
                        handleLookMove(track, x, y, event.getEventTime());
                    }
                    // Only sticks and d-pads react to moves. A button stays pressed while its
                    // finger slides off it.
                    ControlElement item = items.get(pointerId);
                    if (item != null) {
                        int ordinal = item.kind.ordinal();
                        if (ordinal == 2) {
                            updateDpad(item, x, y);
                            changed = true;
                        } else if (ordinal == 3) {
                            updateStick(item, x, y);
                            changed = true;
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                // Cancel runs the full reset. Because editing is off here, locked toggles survive.
                reset();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP: {
                int index = event.getActionIndex();
                int pointerId = event.getPointerId(index);
                float x = event.getX(index);
                float y = event.getY(index);
                long time = event.getEventTime();

                // The lift position is applied before the track is dropped. Look ends only when
                // the last track is gone, so one finger lifting does not stop another's drag.
                PointerTrack track = tracks.remove(pointerId);
                if (track != null) {
                    handleLookMove(track, x, y, time);
                    if (tracks.isEmpty()) {
                        NativeBridge.INSTANCE.nativeLookEnd();
                    }
                }

                // Releases by kind. Dropping the stick's origin makes a floating stick disappear
                // again until the next touch.
                ControlElement item = items.remove(pointerId);
                if (item != null) {
                    int ordinal = item.kind.ordinal();
                    String id = item.id;
                    if (ordinal == 2) {
                        dpadBits.remove(id);
                    } else if (ordinal == 3) {
                        stickVectors.remove(id);
                        stickOffsets.remove(id);
                    } else {
                        pressedNames.remove(id);
                        // Releasing a momentary fire trigger records the first release time of a
                        // running hold. Toggles record theirs on the unlocking tap instead.
                        if (isAimTrigger(item) && !item.toggle && hold.active && hold.deadline == Long.MAX_VALUE) {
                            hold.deadline = time;
                        }
                    }
                    changed = true;
                } else if (track != null && getPrefs().getPrefs().getBoolean("tapToFire", false)) {
                    float travel = track.maxTravel;
                    if (time - track.downTime <= 200L && travel <= density * 8.0F) {
                        tapFiring = true;
                        ViewUpdateTask task = tapFireTask;
                        removeCallbacks(task);
                        // Fires for 80 ms; a new tap replaces the pending clear and restarts that
                        // window.
                        postDelayed(task, 80L);
                        changed = true;
                    }
                }
                break;
            }
            default:
                break;
        }

        // One native call and one redraw per event batch, however many pointers changed.
        if (changed) {
            sendTouchState();
            invalidate();
        }
        return true;
    }

    public final void setEditing(boolean value) {
        if (editing == value) {
            return;
        }
        editing = value;
        // editing is set before reset, so entering edit mode also clears locked toggles, while
        // leaving it keeps the now-empty set.
        reset();
        // Leaving edit mode drops the selection without calling onSelectionChanged.
        selected = value ? selected : null;
        invalidate();
    }

    public final void setLayout(ControlStore value) {
        layout = value;
        // Reset so that no pointer keeps a binding to an element of the old layout.
        reset();
        invalidate();
    }

    public final void setLookInvert(BoolPair value) {
        // No redraw or send; the next look delta reads the new value.
        lookInvert = value;
    }

    public final void setOnLayoutEdited(Function0 value) {
        onLayoutEdited = value;
    }

    public final void setOnSelectionChanged(Function1 value) {
        onSelectionChanged = value;
    }

    public final void setSnapToGrid(boolean value) {
        snapToGrid = value;
    }
}
