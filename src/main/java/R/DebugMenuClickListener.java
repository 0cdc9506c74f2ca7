/*
 * Routes taps from the game screen's debug and HUD buttons to GameActivity actions, chosen by the
 * action value fixed at construction. It reads and writes the activity's hudExpanded flag and its
 * statsText and hudExpandedCard views, which must be initialized before any HUD action runs or
 * Kotlin's uninitialized-property exception is thrown. Actions 0 and 5 share one log-sharing path,
 * and actions 1 to 3 switch between the compact stats line and the expanded HUD card. Action 4
 * builds a command console dialog, and action 6 opens a confirmation dialog that hands its
 * positive button to GameClickListener.
 */
package R;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import app.data.Pair;
import kotlin.collections.CollectionsKt;
import com.mw2.recomp.GameActivity;
import com.mw2.recomp.NativeBridge;
import kotlin.jvm.internal.Intrinsics;

/**
 * One listener class serves several menu buttons: action picks the behavior, and any unlisted
 * value goes to GameActivity.leaveEditMode.
 */
public final class DebugMenuClickListener implements View.OnClickListener {
    public final int action;
    public final GameActivity activity;

    public DebugMenuClickListener(GameActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        final GameActivity activity = this.activity;
        switch (this.action) {
            case 0:
                // Takes the native log tail from NativeBridge, wraps it in a CrashReport together
                // with the activity, and passes the report to LogShare; action 5 runs this same
                // chain.
                LogShare.INSTANCE.shareLog(activity, CrashReport.buildReport(activity, NativeBridge.INSTANCE.nativeLogTail()));
                break;
            case 1: {
                // Expanding sets the flag first, then hides the one-line stats (8 is View.GONE)
                // and shows the card (0 is View.VISIBLE).
                activity.hudExpanded = true;
                View statsText = activity.statsText;
                if (statsText == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("statsText");
                    throw null;
                } else {
                    statsText.setVisibility(8);
                    View hudExpandedCard = activity.hudExpandedCard;
                    if (hudExpandedCard == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("hudExpandedCard");
                        throw null;
                    } else {
                        hudExpandedCard.setVisibility(0);
                    }
                }
                break;
            }
            case 2: {
                // Collapsing reverses case 1: the card is hidden and the stats line is shown
                // again; action 3 does exactly the same.
                activity.hudExpanded = false;
                View hudExpandedCard = activity.hudExpandedCard;
                if (hudExpandedCard == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("hudExpandedCard");
                    throw null;
                } else {
                    hudExpandedCard.setVisibility(8);
                    View statsText = activity.statsText;
                    if (statsText == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("statsText");
                        throw null;
                    } else {
                        statsText.setVisibility(0);
                    }
                }
                break;
            }
            case 3: {
                activity.hudExpanded = false;
                View hudExpandedCard = activity.hudExpandedCard;
                if (hudExpandedCard == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("hudExpandedCard");
                    throw null;
                } else {
                    hudExpandedCard.setVisibility(8);
                    View statsText = activity.statsText;
                    if (statsText == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("statsText");
                        throw null;
                    } else {
                        statsText.setVisibility(0);
                    }
                }
                break;
            }
            case 4: {
                // Command console: a text field plus a scrollable row of quick-command chips.
                LinearLayout container = new LinearLayout(activity);
                // Orientation 1 is vertical, so the input field sits above the row of chips.
                container.setOrientation(1);
                container.setPadding(activity.dp(16), activity.dp(12), activity.dp(16), activity.dp(8));
                EditText commandInput = new EditText(activity);
                commandInput.setHint(activity.getString(2131689637));
                // As a color int, -1 is opaque white, which sets the typed text color.
                commandInput.setTextColor(-1);
                commandInput.setHintTextColor(-7829368);
                commandInput.setPadding(activity.dp(12), activity.dp(10), activity.dp(12), activity.dp(10));
                container.addView(commandInput);
                HorizontalScrollView chipScroll = new HorizontalScrollView(activity);
                chipScroll.setFillViewport(true);
                chipScroll.setPadding(0, activity.dp(8), 0, 0);
                LinearLayout chipRow = new LinearLayout(activity);
                chipRow.setOrientation(0);
                // Each pair holds the console command text first and its resource label second;
                // the array order is the left-to-right order of the chips.
                Pair[] commands = new Pair[8];
                commands[0] = new Pair("cg_fov 85", activity.getString(2131689633));
                commands[1] = new Pair("cg_fov 65", activity.getString(2131689632));
                commands[2] = new Pair("cg_drawFPS 1", activity.getString(2131689639));
                commands[3] = new Pair("god", activity.getString(2131689635));
                commands[4] = new Pair("give all", activity.getString(2131689631));
                commands[5] = new Pair("ufo", activity.getString(2131689641));
                Pair fullbright = new Pair("r_fullbright 1", activity.getString(2131689634));
                Pair hideGun = new Pair("cg_drawGun 0", activity.getString(2131689636));
                commands[6] = fullbright;
                commands[7] = hideGun;
                for (Pair pair : CollectionsKt.listOf(commands)) {
                    String cmd = (String) pair.first;
                    String label = (String) pair.second;
                    Button chip = new Button(activity);
                    chip.setText(label);
                    chip.setTextSize(9.5F);
                    chip.setAlpha(0.85F);
                    chip.setPadding(activity.dp(8), activity.dp(2), activity.dp(8), activity.dp(2));
                    chip.setMinHeight(activity.dp(28));
                    chip.setMinWidth(activity.dp(48));
                    // Each chip gets its own OverlayClickListener built with the shared
                    // commandInput, mode 0 and that chip's command string.
                    chip.setOnClickListener(new OverlayClickListener(commandInput, 0, cmd));
                    // -2 is WRAP_CONTENT for both width and height, and the end margin leaves a
                    // 6dp gap between neighbouring chips.
                    ViewGroup.MarginLayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
                    lp.setMarginEnd(activity.dp(6));
                    chipRow.addView(chip, lp);
                }
                chipScroll.addView(chipRow);
                container.addView(chipScroll);
                DialogBuilder dlg = new DialogBuilder(activity);
                dlg.setTitle(2131689640);
                // The custom layout is attached by writing it straight into the builder's params
                // rather than through a setter.
                dlg.params.view = container;
                // DialogActionListener receives code 3 and the same commandInput instance that the
                // chips are bound to.
                dlg.setPositiveButton(2131689638, new DialogActionListener(3, commandInput));
                dlg.setNegativeButton(android.R.string.cancel, null);
                dlg.show();
                break;
            }
            case 5:
                LogShare.INSTANCE.shareLog(activity, CrashReport.buildReport(activity, NativeBridge.INSTANCE.nativeLogTail()));
                break;
            case 6: {
                DialogBuilder dlg = new DialogBuilder(activity);
                dlg.setTitle(2131690033);
                dlg.setMessage(2131690034);
                dlg.setNegativeButton(2131689616, null);
                // Only the positive button runs an action, GameClickListener with code 4; the
                // negative one just closes.
                dlg.setPositiveButton(2131690032, new GameClickListener(activity, 4));
                dlg.show();
                break;
            }
            default:
                GameActivity.leaveEditMode(activity);
        }
    }
}
