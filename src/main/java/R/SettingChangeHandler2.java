/*
 * Maps a settings-screen value to a preference write, with the index choosing both the key and the
 * conversion. Each label case pairs with a storing case that applies the same position formula: 12
 * with 13, 14 with 16, 20 with 21 and 26 with 27. Every storing case reads the activity's prefs
 * field and throws UninitializedPropertyAccessException if it is still unset, so the handler must
 * not run before the activity has set it. A value of the wrong boxed type fails with
 * ClassCastException.
 */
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
    /**
     * Chosen at construction and fixed; 0 to 28 select named cases, and every other value,
     * negatives included, falls to the default botsAgainstPlayers case.
     */
    public final int index;
    /**
     * Supplies both the preference store and the string resources used for the slider labels.
     */
    public final SettingsActivity activity;

    public SettingChangeHandler2(SettingsActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    /**
     * Boolean cases expect a Boolean and slider cases an Integer; the return is Unit.INSTANCE for
     * writes and a String for the label cases.
     */
    @Override
    public final Object invoke(Object it) {
        // Each case handles exactly one control and returns from inside the switch, so no case
        // falls through to the next.
        switch (this.index) {
            case 0:
                boolean gamepad = ((Boolean) it).booleanValue();
                SettingsStore gamepadPrefs = this.activity.prefs;
                if (gamepadPrefs == null) {
                    // Kotlin's lateinit check: it throws UninitializedPropertyAccessException
                    // naming prefs, so the throw null below is never reached; every storing case
                    // repeats this pattern.
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                gamepadPrefs.putBoolean("gamepad", gamepad);
                return Unit.INSTANCE;
            case 1:
                boolean multisampling = ((Boolean) it).booleanValue();
                SettingsStore multisamplingPrefs = this.activity.prefs;
                if (multisamplingPrefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                multisamplingPrefs.putBoolean("multisampling", multisampling);
                return Unit.INSTANCE;
            case 2:
                boolean lanAccept = ((Boolean) it).booleanValue();
                SettingsStore lanAcceptPrefs = this.activity.prefs;
                if (lanAcceptPrefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                lanAcceptPrefs.putBoolean("lanAccept", lanAccept);
                return Unit.INSTANCE;
            case 3:
                boolean liveSignIn = ((Boolean) it).booleanValue();
                SettingsStore liveSignInPrefs = this.activity.prefs;
                if (liveSignInPrefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                liveSignInPrefs.putBoolean("liveSignIn", liveSignIn);
                return Unit.INSTANCE;
            case 4:
                boolean voiceChat = ((Boolean) it).booleanValue();
                SettingsStore voiceChatPrefs = this.activity.prefs;
                if (voiceChatPrefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                voiceChatPrefs.putBoolean("voiceChat", voiceChat);
                // A checkSelfPermission result other than 0 (PERMISSION_GRANTED) asks for the
                // microphone permission; the preference is already saved as true whatever the user
                // answers, and turning the option off revokes nothing.
                if (voiceChat && this.activity.checkSelfPermission("android.permission.RECORD_AUDIO") != 0) {
                    // Only launches the request; this handler neither waits for nor reads the
                    // answer.
                    this.activity.permissionLauncher.launch("android.permission.RECORD_AUDIO");
                }
                return Unit.INSTANCE;
            case 5:
                boolean voicePushToTalk = ((Boolean) it).booleanValue();
                SettingsStore voicePushToTalkPrefs = this.activity.prefs;
                if (voicePushToTalkPrefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                voicePushToTalkPrefs.putBoolean("voicePushToTalk", voicePushToTalk);
                return Unit.INSTANCE;
            case 6:
                int matchJump = ((Integer) it).intValue();
                final SettingsStore matchJumpPrefs = this.activity.prefs;
                if (matchJumpPrefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                // The integer is written through the editor as received, with no bounds, unlike
                // the slider cases below that clamp their values.
                matchJumpPrefs.getPrefs().edit().putInt("matchJump", matchJump).apply();
                return Unit.INSTANCE;
            case 7:
                boolean vibration = ((Boolean) it).booleanValue();
                SettingsStore vibrationPrefs = this.activity.prefs;
                if (vibrationPrefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                vibrationPrefs.putBoolean("vibration", vibration);
                return Unit.INSTANCE;
            case 8:
                boolean lookInvertX = ((Boolean) it).booleanValue();
                SettingsStore lookInvertXPrefs = this.activity.prefs;
                if (lookInvertXPrefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                lookInvertXPrefs.putBoolean("lookInvertX", lookInvertX);
                return Unit.INSTANCE;
            case 9:
                boolean prewarmAllShaders = ((Boolean) it).booleanValue();
                SettingsStore prewarmAllShadersPrefs = this.activity.prefs;
                if (prewarmAllShadersPrefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                prewarmAllShadersPrefs.putBoolean("prewarmAllShaders", prewarmAllShaders);
                return Unit.INSTANCE;
            case 10:
                boolean lookInvertY = ((Boolean) it).booleanValue();
                SettingsStore lookInvertYPrefs = this.activity.prefs;
                if (lookInvertYPrefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                lookInvertYPrefs.putBoolean("lookInvertY", lookInvertY);
                return Unit.INSTANCE;
            case 11:
                boolean padInvertX = ((Boolean) it).booleanValue();
                SettingsStore padInvertXPrefs = this.activity.prefs;
                if (padInvertXPrefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                padInvertXPrefs.putBoolean("padInvertX", padInvertX);
                return Unit.INSTANCE;
            case 12:
                // The input here is the slider position, not the percentage.
                int verticalLabelPosition = ((Integer) it).intValue();
                // Label for the vertical look slider: position p shows p*5+25, so position 0 shows
                // 25 and position 15 shows 100; case 13 saves the same number divided by 100.
                String verticalLabel = this.activity.getString(2131690209, new Object[]{Integer.valueOf((verticalLabelPosition * 5) + 25)});
                Intrinsics.checkNotNullExpressionValue(verticalLabel, "getString(...)");
                return verticalLabel;
            case 13:
                int verticalPosition = ((Integer) it).intValue();
                final SettingsStore verticalPrefs = this.activity.prefs;
                if (verticalPrefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                // Same formula as case 12, clamped to 0.25..2.0 after division: position 15 stores
                // 1.0, position 35 stores 2.0, and position 40 gives 2.25 but stores 2.0.
                int verticalPercent = (verticalPosition * 5) + 25;
                // Dividing by 100.0f gives floating-point division; integer division would drop
                // fractions such as the 0.75 from position 10.
                verticalPrefs.getPrefs().edit().putFloat("touchLookVertical", RangesKt.coerceIn(verticalPercent / 100.0f, 0.25f, 2.0f)).apply();
                return Unit.INSTANCE;
            case 14:
                int aimLabelPosition = ((Integer) it).intValue();
                // Aim slider label using the case 12 formula; case 16 stores the matching value.
                String aimLabel = this.activity.getString(2131690206, new Object[]{Integer.valueOf((aimLabelPosition * 5) + 25)});
                Intrinsics.checkNotNullExpressionValue(aimLabel, "getString(...)");
                return aimLabel;
            case 15:
                boolean matchUnlimitedSprint = ((Boolean) it).booleanValue();
                SettingsStore matchUnlimitedSprintPrefs = this.activity.prefs;
                if (matchUnlimitedSprintPrefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                matchUnlimitedSprintPrefs.putBoolean("matchUnlimitedSprint", matchUnlimitedSprint);
                return Unit.INSTANCE;
            // The aim counterpart of case 13, written under touchLookAiming with the same
            // 0.25..2.0 bounds.
            case 16:
                int aimPosition = ((Integer) it).intValue();
                final SettingsStore aimPrefs = this.activity.prefs;
                if (aimPrefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                // Position 5 gives 50 and stores 0.5; a position of -1 gives 20, which the clamp
                // raises to the 0.25 floor.
                int aimPercent = (aimPosition * 5) + 25;
                aimPrefs.getPrefs().edit().putFloat("touchLookAiming", RangesKt.coerceIn(aimPercent / 100.0f, 0.25f, 2.0f)).apply();
                return Unit.INSTANCE;
            case 17:
                boolean tapToFire = ((Boolean) it).booleanValue();
                SettingsStore tapToFirePrefs = this.activity.prefs;
                if (tapToFirePrefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                tapToFirePrefs.putBoolean("tapToFire", tapToFire);
                return Unit.INSTANCE;
            case 18:
                boolean aimWhenFiring = ((Boolean) it).booleanValue();
                SettingsStore aimWhenFiringPrefs = this.activity.prefs;
                if (aimWhenFiringPrefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                aimWhenFiringPrefs.putBoolean("aimWhenFiring", aimWhenFiring);
                return Unit.INSTANCE;
            case 19:
                boolean asyncPipelines = ((Boolean) it).booleanValue();
                SettingsStore asyncPipelinesPrefs = this.activity.prefs;
                if (asyncPipelinesPrefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                asyncPipelinesPrefs.putBoolean("asyncPipelines", asyncPipelines);
                return Unit.INSTANCE;
            case 20:
                int delayLabelPosition = ((Integer) it).intValue();
                // Label for the delay slider in steps of 50: position 3 shows 150. Case 21 stores
                // the same product.
                String delayLabel = this.activity.getString(2131689504, new Object[]{Integer.valueOf(delayLabelPosition * 50)});
                Intrinsics.checkNotNullExpressionValue(delayLabel, "getString(...)");
                return delayLabel;
            case 21:
                int delayPosition = ((Integer) it).intValue();
                final SettingsStore delayPrefs = this.activity.prefs;
                if (delayPrefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                // Clamped to 0..500, so position 10 stores 500, position 12 computes 600 but also
                // stores 500, and a negative position stores 0.
                delayPrefs.getPrefs().edit().putInt("aimWhenFiringDelay", RangesKt.coerceIn(delayPosition * 50, 0, 500)).apply();
                return Unit.INSTANCE;
            case 22:
                boolean floatingStick = ((Boolean) it).booleanValue();
                SettingsStore floatingStickPrefs = this.activity.prefs;
                if (floatingStickPrefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                floatingStickPrefs.putBoolean("floatingStick", floatingStick);
                return Unit.INSTANCE;
            case 23:
                boolean autoSprint = ((Boolean) it).booleanValue();
                SettingsStore autoSprintPrefs = this.activity.prefs;
                if (autoSprintPrefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                autoSprintPrefs.putBoolean("autoSprint", autoSprint);
                return Unit.INSTANCE;
            case 24:
                int gyroMode = ((Integer) it).intValue();
                final SettingsStore gyroModePrefs = this.activity.prefs;
                if (gyroModePrefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                // Bounds the stored mode to 0, 1 or 2; an input of 5 stores 2, and -1 stores 0.
                gyroModePrefs.getPrefs().edit().putInt("gyroMode", RangesKt.coerceIn(gyroMode, 0, 2)).apply();
                return Unit.INSTANCE;
            case 25:
                boolean matchFallDamage = ((Boolean) it).booleanValue();
                SettingsStore matchFallDamagePrefs = this.activity.prefs;
                if (matchFallDamagePrefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                matchFallDamagePrefs.putBoolean("matchFallDamage", matchFallDamage);
                return Unit.INSTANCE;
            case 26:
                int sensitivityLabelPosition = ((Integer) it).intValue();
                // The label shows (p+1)/4 as a float: position 0 shows 0.25, and position 3 shows
                // 1.0.
                String sensitivityLabel = this.activity.getString(2131689824, new Object[]{Float.valueOf((sensitivityLabelPosition + 1) / 4.0f)});
                Intrinsics.checkNotNullExpressionValue(sensitivityLabel, "getString(...)");
                return sensitivityLabel;
            case 27:
                int sensitivityPosition = ((Integer) it).intValue();
                final SettingsStore sensitivityPrefs = this.activity.prefs;
                if (sensitivityPrefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                // Adding 1 before dividing keeps position 0 above zero. Under the clamp to
                // 0.25..4.0, position 15 stores 4.0, and position 20 computes 5.25 yet stores 4.0.
                float sensitivity = (sensitivityPosition + 1) / 4.0f;
                sensitivityPrefs.getPrefs().edit().putFloat("gyroSensitivity", RangesKt.coerceIn(sensitivity, 0.25f, 4.0f)).apply();
                return Unit.INSTANCE;
            case 28:
                boolean persistPipelineCache = ((Boolean) it).booleanValue();
                SettingsStore persistPipelineCachePrefs = this.activity.prefs;
                if (persistPipelineCachePrefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                persistPipelineCachePrefs.putBoolean("persistPipelineCache", persistPipelineCache);
                return Unit.INSTANCE;
            // Any index outside 0 to 28 lands here and writes botsAgainstPlayers, so a handler
            // built with an index no case lists changes this setting.
            default:
                boolean botsAgainstPlayers = ((Boolean) it).booleanValue();
                SettingsStore botsAgainstPlayersPrefs = this.activity.prefs;
                if (botsAgainstPlayersPrefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                botsAgainstPlayersPrefs.putBoolean("botsAgainstPlayers", botsAgainstPlayers);
                return Unit.INSTANCE;
        }
    }
}
