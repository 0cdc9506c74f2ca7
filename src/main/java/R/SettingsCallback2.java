/*
 * Applies one game setting, chosen by the kind fixed at construction, from a value the caller
 * passes to invoke. Most kinds cast the argument to an int where 1 means on. Kind 12 takes a long
 * and kind 11 takes a ControlElement. Each case writes the value to the activity's preferences and
 * then calls the activity's matching apply method. Graphics cases read the preset before writing
 * and rebuild the graphics menu unless that preset was 4. Every path returns Unit.INSTANCE.
 */
package R;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import com.mw2.recomp.GameActivity;
import com.mw2.recomp.NativeBridge;

public final class SettingsCallback2 implements Function1 {
    /**
     * Chooses the branch in invoke; kinds 0 to 20 have their own cases, and any other value falls
     * to the default branch, which toggles the stats overlay.
     */
    public final int kind;
    public final GameActivity activity;

    public SettingsCallback2(GameActivity gameActivity, int kind) {
        this.kind = kind;
        this.activity = gameActivity;
    }

    @Override
    public final Object invoke(Object arg) {
        // In several cases value serves as the 0 or 1 flag, and in the default case it is also the
        // View visibility, where 0 means VISIBLE; fallback is the detail bias stored when the
        // looked-up step is not among the allowed steps.
        int value = 0;
        int fallback = 1;
        final GameActivity activity = this.activity;
        switch (this.kind) {
            default: {
                final int intValue = (int)arg;
                int enabled = value;
                if (intValue == 1) {
                    enabled = 1;
                }
                activity.prefs.getPrefs().edit().putBoolean("showStats", enabled != 0).apply();
                final View hudContainer = activity.hudContainer;
                if (hudContainer != null) {
                    // View.GONE is 8, so turning stats off removes the overlay from the layout,
                    // while turning it on leaves value at 0, which is View.VISIBLE.
                    if (enabled == 0) {
                        value = 8;
                    }
                    hudContainer.setVisibility(value);
                }
                else {
                    // hudContainer is a late-initialised property, so reaching this branch means
                    // it was never assigned, and the helper throws an error that names it.
                    Intrinsics.throwUninitializedPropertyAccessException("hudContainer");
                    throw null;
                }
                return Unit.INSTANCE;
            }
            case 20: {
                final int intValue2 = (int)arg;
                final SettingsStore settings = activity.prefs;
                // The argument is an index into detailBiasSteps, not a bias value, so index 2
                // stores the third step; an index outside the array throws
                // ArrayIndexOutOfBoundsException.
                final int step = SettingsStore.detailBiasSteps[intValue2];
                final SharedPreferences.Editor edit = settings.getPrefs().edit();
                if (ArraysKt.contains(SettingsStore.detailBiasSteps, step)) {
                    fallback = step;
                }
                edit.putInt("detailBias", fallback).apply();
                final NativeBridge bridge = NativeBridge.INSTANCE;
                final SettingsStore settings2 = activity.prefs;
                // The native side receives the bias read back from the settings store as a decimal
                // string, not the raw picker index.
                bridge.nativeApplyOption("MW2_LOD_BIAS", String.valueOf(settings2.getDetailBias()));
                return Unit.INSTANCE;
            }
            case 19: {
                final int intValue3 = (int)arg;
                final SettingsStore settings = activity.prefs;
                final int graphicsPreset = settings.getGraphicsPreset();
                final SettingsStore settings2 = activity.prefs;
                int enabled = value;
                if (intValue3 == 1) {
                    enabled = 1;
                }
                settings2.editGraphicsPreset().putBoolean("depthOfField", enabled != 0).apply();
                activity.applyDepthOfField();
                // The preset was read before the write; when it was not 4, the graphics menu is
                // rebuilt and reopened so its entries show the edited value.
                if (graphicsPreset != 4) {
                    activity.getOptionPicker().reopen(activity.buildGraphicsMenu());
                    return Unit.INSTANCE;
                }
                return Unit.INSTANCE;
            }
            case 18: {
                final int intValue4 = (int)arg;
                final SettingsStore settings = activity.prefs;
                final int graphicsPreset2 = settings.getGraphicsPreset();
                activity.prefs.setSunShadows(intValue4);
                activity.applyShadows();
                if (graphicsPreset2 != 4) {
                    activity.getOptionPicker().reopen(activity.buildGraphicsMenu());
                    return Unit.INSTANCE;
                }
                return Unit.INSTANCE;
            }
            case 17: {
                activity.prefs.getPrefs().edit().putBoolean("multisampling", (int)arg == 1).apply();
                return Unit.INSTANCE;
            }
            case 16: {
                final int intValue5 = (int)arg;
                final SettingsStore settings = activity.prefs;
                final int graphicsPreset3 = settings.getGraphicsPreset();
                // scene is written through editGraphicsPreset, as depthOfField is, while toggles
                // such as multisampling go straight to the plain preferences editor.
                activity.prefs.editGraphicsPreset().putInt("scene", intValue5).apply();
                if (graphicsPreset3 != 4) {
                    activity.getOptionPicker().reopen(activity.buildGraphicsMenu());
                    return Unit.INSTANCE;
                }
                return Unit.INSTANCE;
            }
            case 15: {
                final int intValue6 = (int)arg;
                final SettingsStore settings = activity.prefs;
                final int graphicsPreset4 = settings.getGraphicsPreset();
                // The picker index starts at 0 while the stored render scale starts at 1, so index
                // 0 stores 1 and index 2 stores 3.
                activity.prefs.setRenderScale(intValue6 + 1);
                if (graphicsPreset4 != 4) {
                    activity.getOptionPicker().reopen(activity.buildGraphicsMenu());
                    return Unit.INSTANCE;
                }
                return Unit.INSTANCE;
            }
            case 14: {
                final int intValue7 = (int)arg;
                final SettingsStore settings = activity.prefs;
                int enabled = value;
                if (intValue7 == 1) {
                    enabled = 1;
                }
                settings.getPrefs().edit().putBoolean("fillScreen", enabled != 0).apply();
                activity.applySurfaceSize();
                return Unit.INSTANCE;
            }
            case 13: {
                // A preset can change several stored values at once, so the frame limit, shadows,
                // depth of field and surface size are each reapplied, and the menu is rebuilt
                // whatever the previous preset was.
                activity.prefs.applyGraphicsPreset((int)arg);
                activity.applyFpsLimit();
                activity.applyShadows();
                activity.applyDepthOfField();
                activity.applySurfaceSize();
                activity.getOptionPicker().reopen(activity.buildGraphicsMenu());
                return Unit.INSTANCE;
            }
            case 12: {
                final long playerId = (long)arg;
                // nativeInvitePlayer reports failure by returning false, and in that case a toast
                // is shown; the third argument 1 is Toast.LENGTH_LONG.
                if (!NativeBridge.INSTANCE.nativeInvitePlayer(playerId)) {
                    Toast.makeText(activity, 2131689877, 1).show();
                }
                return Unit.INSTANCE;
            }
            case 11: {
                final InputBindingPanel panel = activity.bindingPanel;
                // When bindingPanel is null, the selected control is dropped without any error.
                if (panel != null) {
                    panel.bind((ControlElement)arg);
                }
                return Unit.INSTANCE;
            }
            case 10: {
                activity.prefs.getPrefs().edit().putBoolean("floatingStick", (int)arg == 1).apply();
                return Unit.INSTANCE;
            }
            case 9: {
                activity.prefs.getPrefs().edit().putBoolean("aimWhenFiring", (int)arg == 1).apply();
                return Unit.INSTANCE;
            }
            case 8: {
                activity.prefs.getPrefs().edit().putBoolean("tapToFire", (int)arg == 1).apply();
                return Unit.INSTANCE;
            }
            case 7: {
                final int intValue8 = (int)arg;
                final SettingsStore settings = activity.prefs;
                int enabled;
                if (intValue8 == 1) {
                    enabled = 1;
                }
                else {
                    enabled = 0;
                }
                settings.getPrefs().edit().putBoolean("padInvertX", enabled != 0).apply();
                activity.applyLookSettings();
                return Unit.INSTANCE;
            }
            case 6: {
                final int intValue9 = (int)arg;
                final SettingsStore settings = activity.prefs;
                int enabled = value;
                if (intValue9 == 1) {
                    enabled = 1;
                }
                settings.getPrefs().edit().putBoolean("lookInvertY", enabled != 0).apply();
                activity.applyLookSettings();
                return Unit.INSTANCE;
            }
            case 5: {
                final int intValue10 = (int)arg;
                final SettingsStore settings = activity.prefs;
                int enabled = value;
                if (intValue10 == 1) {
                    enabled = 1;
                }
                settings.getPrefs().edit().putBoolean("lookInvertX", enabled != 0).apply();
                activity.applyLookSettings();
                return Unit.INSTANCE;
            }
            case 4: {
                // coerceIn clamps the mode to the range 0..2, so an argument of 5 stores 2 and an
                // argument of -1 stores 0.
                activity.prefs.getPrefs().edit().putInt("gyroMode", kotlin.ranges.RangesKt.coerceIn((int)arg, 0, 2)).apply();
                activity.applyLookSettings();
                return Unit.INSTANCE;
            }
            case 3: {
                activity.prefs.getPrefs().edit().putBoolean("autoSprint", (int)arg == 1).apply();
                return Unit.INSTANCE;
            }
            case 2: {
                final int intValue11 = (int)arg;
                if (intValue11 == 1) {
                    value = 1;
                }
                activity.prefs.getPrefs().edit().putBoolean("gamepad", value != 0).apply();
                // The pad manager is switched in step with the stored flag, so gamepad input
                // follows the new value right away.
                activity.padManager.setEnabled(value != 0);
                return Unit.INSTANCE;
            }
            case 1: {
                final int intValue12 = (int)arg;
                if (intValue12 == 1) {
                    value = 1;
                }
                // Unlike the other toggles, this case writes nothing itself and hands the flag to
                // setTouchControls on the activity.
                activity.setTouchControls(value != 0);
                return Unit.INSTANCE;
            }
            case 0: {
                final int intValue13 = (int)arg;
                // The count is both saved and sent to the running game as the console command bots
                // N, so an argument of 3 runs bots 3.
                activity.prefs.setBotCount(intValue13);
                NativeBridge.INSTANCE.nativeRunConsoleCommand("bots " + intValue13);
                return Unit.INSTANCE;
            }
        }
    }
}
