package R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import com.mw2.recomp.SettingsActivity;


/**
 * One callback for many settings controls, with [index] picking the case. Most cases store the new
 * value under a preference key and return Unit.INSTANCE. Cases 12, 14, 20 and 26 instead return the
 * label text for a slider position and store nothing. The keys must match the code that reads
 * them; renaming one here orphans values already stored.
 */
public final class SettingChangeHandler2<T, V> implements Function1<T, V> {
    public final int index;
    public final SettingsActivity activity;

    public SettingChangeHandler2(SettingsActivity settingsActivity, int i) {
        this.index = i;
        this.activity = settingsActivity;
    }

    @Override
    public final Object invoke(Object it) {
        // Each case casts its argument to the type its control sends, Boolean or Integer. A wrong
        // type throws ClassCastException, and a null argument throws NullPointerException on
        // unboxing.
        switch (this.index) {
            case 0:
                boolean booleanValue = ((Boolean) it).booleanValue();
                SettingsStore settingsStore = this.activity.prefs;
                // prefs must be set before any control reports a change. A null prefs ends every
                // storing case with an exception.
                if (settingsStore == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                settingsStore.putBoolean("gamepad", booleanValue);
                return Unit.INSTANCE;
            case 1:
                boolean booleanValue2 = ((Boolean) it).booleanValue();
                SettingsStore settingsStore2 = this.activity.prefs;
                if (settingsStore2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                settingsStore2.putBoolean("multisampling", booleanValue2);
                return Unit.INSTANCE;
            case 2:
                boolean booleanValue3 = ((Boolean) it).booleanValue();
                SettingsStore settingsStore3 = this.activity.prefs;
                if (settingsStore3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                settingsStore3.putBoolean("lanAccept", booleanValue3);
                return Unit.INSTANCE;
            case 3:
                boolean booleanValue4 = ((Boolean) it).booleanValue();
                SettingsStore settingsStore4 = this.activity.prefs;
                if (settingsStore4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                settingsStore4.putBoolean("liveSignIn", booleanValue4);
                return Unit.INSTANCE;
            case 4:
                boolean booleanValue5 = ((Boolean) it).booleanValue();
                SettingsStore settingsStore5 = this.activity.prefs;
                if (settingsStore5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                settingsStore5.putBoolean("voiceChat", booleanValue5);
                // The value is stored first. The record-audio permission is then requested only
                // when turning voice chat on and only if it is not yet granted (0 means granted).
                // Turning it off makes no permission request.
                if (booleanValue5 && this.activity.checkSelfPermission("android.permission.RECORD_AUDIO") != 0) {
                    this.activity.permissionLauncher.launch("android.permission.RECORD_AUDIO");
                }
                return Unit.INSTANCE;
            case 5:
                boolean booleanValue6 = ((Boolean) it).booleanValue();
                SettingsStore settingsStore6 = this.activity.prefs;
                if (settingsStore6 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                settingsStore6.putBoolean("voicePushToTalk", booleanValue6);
                return Unit.INSTANCE;
            case 6:
                int intValue = ((Integer) it).intValue();
                final SettingsStore settingsStore7 = this.activity.prefs;
                if (settingsStore7 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                // The raw slider position is stored with no scaling. apply() commits in memory at
                // once and writes to disk in the background.
                settingsStore7.getPrefs().edit().putInt("matchJump", intValue).apply();
                return Unit.INSTANCE;
            case 7:
                boolean booleanValue7 = ((Boolean) it).booleanValue();
                SettingsStore settingsStore8 = this.activity.prefs;
                if (settingsStore8 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                settingsStore8.putBoolean("vibration", booleanValue7);
                return Unit.INSTANCE;
            case 8:
                boolean booleanValue8 = ((Boolean) it).booleanValue();
                SettingsStore settingsStore9 = this.activity.prefs;
                if (settingsStore9 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                settingsStore9.putBoolean("lookInvertX", booleanValue8);
                return Unit.INSTANCE;
            case 9:
                boolean booleanValue9 = ((Boolean) it).booleanValue();
                SettingsStore settingsStore10 = this.activity.prefs;
                if (settingsStore10 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                settingsStore10.putBoolean("prewarmAllShaders", booleanValue9);
                return Unit.INSTANCE;
            case 10:
                boolean booleanValue10 = ((Boolean) it).booleanValue();
                SettingsStore settingsStore11 = this.activity.prefs;
                if (settingsStore11 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                settingsStore11.putBoolean("lookInvertY", booleanValue10);
                return Unit.INSTANCE;
            case 11:
                boolean booleanValue11 = ((Boolean) it).booleanValue();
                SettingsStore settingsStore12 = this.activity.prefs;
                if (settingsStore12 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                settingsStore12.putBoolean("padInvertX", booleanValue11);
                return Unit.INSTANCE;
            case 12:
                int intValue2 = ((Integer) it).intValue();
                SettingsActivity settingsActivity = this.activity;
                // Label for position p is p * 5 + 25, so 0 shows 25, 15 shows 100 and 35 shows
                // 200. Cases 13 and 16 use the same mapping.
                String string = settingsActivity.getString(2131690209, new Object[]{Integer.valueOf((intValue2 * 5) + 25)});
                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                return string;
            case 13:
                int intValue3 = ((Integer) it).intValue();
                final SettingsStore settingsStore13 = this.activity.prefs;
                if (settingsStore13 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                // Position p becomes (p * 5 + 25) / 100 before storing. For example, 15 gives 1.0
                // and 35 gives 2.0. The bounds 0.25 and 2.0 passed with it match positions 0 and
                // 35.
                int i6 = (intValue3 * 5) + 25;
                settingsStore13.getPrefs().edit().putFloat("touchLookVertical", RangesKt.coerceIn(i6 / 100.0f, 0.25f, 2.0f)).apply();
                return Unit.INSTANCE;
            case 14:
                int intValue4 = ((Integer) it).intValue();
                SettingsActivity settingsActivity2 = this.activity;
                String string2 = settingsActivity2.getString(2131690206, new Object[]{Integer.valueOf((intValue4 * 5) + 25)});
                Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
                return string2;
            case 15:
                boolean booleanValue12 = ((Boolean) it).booleanValue();
                SettingsStore settingsStore14 = this.activity.prefs;
                if (settingsStore14 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                settingsStore14.putBoolean("matchUnlimitedSprint", booleanValue12);
                return Unit.INSTANCE;
            case 16:
                int intValue5 = ((Integer) it).intValue();
                final SettingsStore settingsStore15 = this.activity.prefs;
                if (settingsStore15 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                int i8 = (intValue5 * 5) + 25;
                // Same mapping and bounds as touchLookVertical.
                settingsStore15.getPrefs().edit().putFloat("touchLookAiming", RangesKt.coerceIn(i8 / 100.0f, 0.25f, 2.0f)).apply();
                return Unit.INSTANCE;
            case 17:
                boolean booleanValue13 = ((Boolean) it).booleanValue();
                SettingsStore settingsStore16 = this.activity.prefs;
                if (settingsStore16 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                settingsStore16.putBoolean("tapToFire", booleanValue13);
                return Unit.INSTANCE;
            case 18:
                boolean booleanValue14 = ((Boolean) it).booleanValue();
                SettingsStore settingsStore17 = this.activity.prefs;
                if (settingsStore17 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                settingsStore17.putBoolean("aimWhenFiring", booleanValue14);
                return Unit.INSTANCE;
            case 19:
                boolean booleanValue15 = ((Boolean) it).booleanValue();
                SettingsStore settingsStore18 = this.activity.prefs;
                if (settingsStore18 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                settingsStore18.putBoolean("asyncPipelines", booleanValue15);
                return Unit.INSTANCE;
            case 20:
                int intValue6 = ((Integer) it).intValue();
                SettingsActivity settingsActivity3 = this.activity;
                // Label value is p * 50, so position 4 shows 200.
                String string3 = settingsActivity3.getString(2131689504, new Object[]{Integer.valueOf(intValue6 * 50)});
                Intrinsics.checkNotNullExpressionValue(string3, "getString(...)");
                return string3;
            case 21:
                int intValue7 = ((Integer) it).intValue();
                final SettingsStore settingsStore19 = this.activity.prefs;
                if (settingsStore19 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                // Stored delay is p * 50 with bounds 0 and 500, which positions 0 to 10 fall
                // inside. For example, 3 gives 150.
                settingsStore19.getPrefs().edit().putInt("aimWhenFiringDelay", RangesKt.coerceIn(intValue7 * 50, 0, 500)).apply();
                return Unit.INSTANCE;
            case 22:
                boolean booleanValue16 = ((Boolean) it).booleanValue();
                SettingsStore settingsStore20 = this.activity.prefs;
                if (settingsStore20 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                settingsStore20.putBoolean("floatingStick", booleanValue16);
                return Unit.INSTANCE;
            case 23:
                boolean booleanValue17 = ((Boolean) it).booleanValue();
                SettingsStore settingsStore21 = this.activity.prefs;
                if (settingsStore21 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                settingsStore21.putBoolean("autoSprint", booleanValue17);
                return Unit.INSTANCE;
            case 24:
                int intValue8 = ((Integer) it).intValue();
                final SettingsStore settingsStore22 = this.activity.prefs;
                if (settingsStore22 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                // gyroMode goes in with bounds 0 and 2.
                settingsStore22.getPrefs().edit().putInt("gyroMode", RangesKt.coerceIn(intValue8, 0, 2)).apply();
                return Unit.INSTANCE;
            case 25:
                boolean booleanValue18 = ((Boolean) it).booleanValue();
                SettingsStore settingsStore23 = this.activity.prefs;
                if (settingsStore23 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                settingsStore23.putBoolean("matchFallDamage", booleanValue18);
                return Unit.INSTANCE;
            case 26:
                int intValue9 = ((Integer) it).intValue();
                SettingsActivity settingsActivity4 = this.activity;
                // Float division, so the label is (p + 1) / 4: 0 shows 0.25, 1 shows 0.5 rather
                // than 0, and 15 shows 4.0.
                String string4 = settingsActivity4.getString(2131689824, new Object[]{Float.valueOf((intValue9 + 1) / 4.0f)});
                Intrinsics.checkNotNullExpressionValue(string4, "getString(...)");
                return string4;
            case 27:
                int intValue10 = ((Integer) it).intValue();
                final SettingsStore settingsStore24 = this.activity.prefs;
                if (settingsStore24 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                // Same (p + 1) / 4 mapping as the label. Positions 0 and 15 give 0.25 and 4.0, the
                // bounds passed with it.
                float f = (intValue10 + 1) / 4.0f;
                settingsStore24.getPrefs().edit().putFloat("gyroSensitivity", RangesKt.coerceIn(f, 0.25f, 4.0f)).apply();
                return Unit.INSTANCE;
            case 28:
                boolean booleanValue19 = ((Boolean) it).booleanValue();
                SettingsStore settingsStore25 = this.activity.prefs;
                if (settingsStore25 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                settingsStore25.putBoolean("persistPipelineCache", booleanValue19);
                return Unit.INSTANCE;
            // Any index above 28 lands here and writes botsAgainstPlayers, so a mistaken index
            // still stores under this key.
            default:
                boolean booleanValue20 = ((Boolean) it).booleanValue();
                SettingsStore settingsStore26 = this.activity.prefs;
                if (settingsStore26 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                settingsStore26.putBoolean("botsAgainstPlayers", booleanValue20);
                return Unit.INSTANCE;
        }
    }
}
