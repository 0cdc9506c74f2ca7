/*
 * Routes a dialog button press on the game screen to an action chosen by kind, working on the
 * owning GameActivity's fields and methods. Kinds 1 and 2 only reapply immersive mode, and kind 3
 * quits the game. Kind 0 also tells the native side that the picture has settled and logs the
 * verdict with the driver key. The layout reset changes the overlay's own layout object in place,
 * so the repainted view and the saved copy are the same data.
 */
package R;

import android.content.DialogInterface;
import android.view.View;

import com.mw2.recomp.GameActivity;
import com.mw2.recomp.NativeBridge;

import java.util.List;

/**
 * Click handler for the game screen's dialogs; {@link #kind} picks the action. Kind 0 records that the
 * picture looks fine; the default resets the touch controls to the default layout, repaints and saves them.
 */
public final class GameClickListener implements DialogInterface.OnClickListener {
    public final int kind;

    public final GameActivity owner;

    public GameClickListener(GameActivity owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int i) {
        String str;
        GameActivity owner = this.owner;
        switch (this.kind) {
            case 0:
                // The flags change before anything can throw, so they are set even if prefs turns
                // out to be missing below.
                owner.askingAboutPicture = false;
                owner.pictureConfirmed = true;
                NativeBridge nativeBridge = NativeBridge.INSTANCE;
                nativeBridge.nativePictureSettled();
                SettingsStore gameSettings = owner.prefs;
                if (gameSettings != null) {
                    // The verdict is stored under driverKey, the same key written to the log line.
                    gameSettings.recordVerdict(owner.driverKey, "good");
                    nativeBridge.nativeLog(false, "driver: the player says the picture is fine [" + owner.driverKey + "]");
                    owner.applyImmersive();
                    return;
                }
                // Reached only when prefs was never set; the helper always throws, so the throw
                // null never runs.
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            case 1: {
                owner.applyImmersive();
                return;
            }
            case 2: {
                owner.applyImmersive();
                return;
            }
            case 3: {
                owner.quitGame();
                return;
            }
            default:
                TouchOverlayView touchOverlayView = owner.overlay;
                if (touchOverlayView != null) {
                    ControlStore layout = touchOverlayView.getLayout();
                    ControlStore defaultLayout = BuildSettings.defaultLayout();
                    List list = layout.elements;
                    // The list is refilled rather than replaced, so the layout the overlay holds
                    // is the one that changes and is later saved.
                    list.clear();
                    list.addAll(defaultLayout.elements);
                    TouchOverlayView touchOverlayView2 = owner.overlay;
                    if (touchOverlayView2 != null) {
                        // Clears any selection before the repaint.
                        touchOverlayView2.select(null);
                        View view = owner.overlay;
                        if (view != null) {
                            view.invalidate();
                            TouchOverlayView touchOverlayView3 = owner.overlay;
                            if (touchOverlayView3 != null) {
                                // Saves after the repaint, through the same layout object that was
                                // just refilled.
                                touchOverlayView3.getLayout().save(owner);
                                return;
                            }
                            str = "overlay";
                        } else {
                            str = "overlay";
                        }
                    } else {
                        str = "overlay";
                    }
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException(str);
                    throw null;
                }
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("overlay");
                throw null;
        }
    }
}
