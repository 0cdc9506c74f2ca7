package R;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import S.Unit;
import app.tasks2.AppUtils;
import app.coll.Intrinsics;

import com.mw2.recomp.GameActivity;
import com.mw2.recomp.NativeBridge;

/**
 * Handles one settings callback; kind picks the branch, and each branch turns arg into a stored
 * preference and, where needed, applies it to the activity.
 */
public final class SettingsCallback2 implements d0.Function1 {
    public final int kind;
    public final GameActivity activity;

    public SettingsCallback2(GameActivity gameActivity, int kind) {
        this.kind = kind;
        this.activity = gameActivity;
    }

    @Override
    public final Object invoke(Object arg) {
        // value is both the off state and, in the default branch, the View visibility (0 is
        // View.VISIBLE, 8 is View.GONE).
        int value = 0;
        int fallback = 1;
        final GameActivity activity = this.activity;
        // Kinds outside 0 to 20 fall to default, the stats overlay. Kind 12 needs a Long, kind 11
        // a ControlElement, the rest an Integer; any other type throws ClassCastException.
        switch (this.kind) {
            default: {
                final int intValue = (int)arg;
                final int marker = GameActivity.INIT_MARKER;
                int enabled = value;
                // Only exactly 1 counts as on; 0, 2 or a negative value all mean off.
                if (intValue == 1) {
                    enabled = 1;
                }
                // The preference is saved before the view is touched, so it stays saved even when
                // the null check below throws.
                AppUtils.setBoolean(activity.prefs, "showStats", enabled != 0);
                final View hudContainer = activity.hudContainer;
                if (hudContainer != null) {
                    if (enabled == 0) {
                        value = 8;
                    }
                    hudContainer.setVisibility(value);
                }
                else {
                    // throw null always ends the call with an exception once the preference is
                    // already written.
                    Intrinsics.g("hudContainer");
                    throw null;
                }
                return Unit.INSTANCE;
            }
            case 20: {
                final int intValue2 = (int)arg;
                final SettingsStore settings = activity.prefs;
                // intValue2 is an index into detailBiasSteps; an index outside the array throws
                // before anything is written.
                final int step = SettingsStore.detailBiasSteps[intValue2];
                final SharedPreferences.Editor edit = settings.getPrefs().edit();
                // Unless this check passes for step, 1 is stored instead.
                if (T.i_2.T(SettingsStore.detailBiasSteps, step)) {
                    fallback = step;
                }
                edit.putInt("detailBias", fallback).apply();
                final NativeBridge bridge = NativeBridge.INSTANCE;
                final SettingsStore settings2 = activity.prefs;
                // The native side gets the value read back from settings, so it matches what was
                // saved, including the fallback 1.
                bridge.nativeApplyOption("MW2_LOD_BIAS", String.valueOf(settings2.getDetailBias()));
                return Unit.INSTANCE;
            }
            case 19: {
                final int intValue3 = (int)arg;
                final SettingsStore settings = activity.prefs;
                // The preset is read before the change. The renderer gets new settings only when
                // that preset is not 4; with 4 the option is still saved and applied to the
                // activity.
                final int graphicsPreset = settings.getGraphicsPreset();
                final SettingsStore settings2 = activity.prefs;
                int enabled = value;
                if (intValue3 == 1) {
                    enabled = 1;
                }
                settings2.editGraphicsPreset().putBoolean("depthOfField", enabled != 0).apply();
                activity.applyDepthOfField();
                if (graphicsPreset != 4) {
                    activity.getRenderer().applySettings(activity.currentRenderSettings());
                    return Unit.INSTANCE;
                }
                return Unit.INSTANCE;
            }
            case 18: {
                final int intValue4 = (int)arg;
                final SettingsStore settings = activity.prefs;
                final int graphicsPreset2 = settings.getGraphicsPreset();
                activity.prefs.setSunShadows(intValue4);
                activity.applyShadowSetting();
                if (graphicsPreset2 != 4) {
                    activity.getRenderer().applySettings(activity.currentRenderSettings());
                    return Unit.INSTANCE;
                }
                return Unit.INSTANCE;
            }
            case 17: {
                // Only saved here; nothing is applied until something else reads it.
                AppUtils.setBoolean(activity.prefs, "multisampling", (int)arg == 1);
                return Unit.INSTANCE;
            }
            case 16: {
                final int intValue5 = (int)arg;
                final SettingsStore settings = activity.prefs;
                final int graphicsPreset3 = settings.getGraphicsPreset();
                activity.prefs.editGraphicsPreset().putInt("scene", intValue5).apply();
                if (graphicsPreset3 != 4) {
                    activity.getRenderer().applySettings(activity.currentRenderSettings());
                    return Unit.INSTANCE;
                }
                return Unit.INSTANCE;
            }
            case 15: {
                final int intValue6 = (int)arg;
                final SettingsStore settings = activity.prefs;
                final int graphicsPreset4 = settings.getGraphicsPreset();
                // The control position is 0-based and the stored scale 1-based: position 0 stores
                // 1, position 3 stores 4.
                activity.prefs.setRenderScale(intValue6 + 1);
                if (graphicsPreset4 != 4) {
                    activity.getRenderer().applySettings(activity.currentRenderSettings());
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
                activity.applySurfaceLayout();
                return Unit.INSTANCE;
            }
            case 13: {
                // The preset is written first so the refresh and apply calls below read the new
                // values. Unlike the single-option branches, the renderer is always updated here.
                activity.prefs.applyGraphicsPreset((int)arg);
                activity.refreshGraphicsOptions();
                activity.applyShadowSetting();
                activity.applyDepthOfField();
                activity.applySurfaceLayout();
                activity.getRenderer().applySettings(activity.currentRenderSettings());
                return Unit.INSTANCE;
            }
            case 12: {
                final long playerId = (long)arg;
                final int marker = GameActivity.INIT_MARKER;
                if (!NativeBridge.INSTANCE.nativeInvitePlayer(playerId)) {
                    // A failed invite shows a long toast (1 is Toast.LENGTH_LONG); success shows
                    // nothing.
                    Toast.makeText(activity, 2131689877, 1).show();
                }
                return Unit.INSTANCE;
            }
            case 11: {
                final InputBindingPanel panel = activity.bindingPanel;
                // With no binding panel the element is dropped without notice.
                if (panel != null) {
                    panel.bind((ControlElement)arg);
                }
                return Unit.INSTANCE;
            }
            case 10: {
                AppUtils.setBoolean(activity.prefs, "floatingStick", (int)arg == 1);
                return Unit.INSTANCE;
            }
            case 9: {
                AppUtils.setBoolean(activity.prefs, "aimWhenFiring", (int)arg == 1);
                return Unit.INSTANCE;
            }
            case 8: {
                AppUtils.setBoolean(activity.prefs, "tapToFire", (int)arg == 1);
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
                activity.prefs.getPrefs().edit().putInt("gyroMode", kotlin.ranges.RangesKt.coerceIn((int)arg, 0, 2)).apply();
                activity.applyLookSettings();
                return Unit.INSTANCE;
            }
            case 3: {
                AppUtils.setBoolean(activity.prefs, "autoSprint", (int)arg == 1);
                return Unit.INSTANCE;
            }
            case 2: {
                final int intValue11 = (int)arg;
                final int marker = GameActivity.INIT_MARKER;
                if (intValue11 == 1) {
                    value = 1;
                }
                AppUtils.setBoolean(activity.prefs, "gamepad", value != 0);
                // The saved choice and the live gamepad input are switched together so they cannot
                // disagree.
                activity.gamepadInput.setEnabled(value != 0);
                return Unit.INSTANCE;
            }
            case 1: {
                final int intValue12 = (int)arg;
                final int marker = GameActivity.INIT_MARKER;
                if (intValue12 == 1) {
                    value = 1;
                }
                // Nothing is saved in this branch; only setFeatureEnabled is called.
                activity.setFeatureEnabled(value != 0);
                return Unit.INSTANCE;
            }
            case 0: {
                final int intValue13 = (int)arg;
                // There is no range check. The count is saved and then sent as a console command:
                // 3 becomes "bots 3".
                activity.prefs.setBotCount(intValue13);
                NativeBridge.INSTANCE.nativeRunConsoleCommand("bots " + intValue13);
                return Unit.INSTANCE;
            }
        }
    }
}
