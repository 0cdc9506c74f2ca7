/*
 * Dialog click listener that runs its MenuAction. Both kinds run the same call, and the clicked
 * button index is ignored, so every button it is attached to does the same thing.
 */
package R;

import android.content.DialogInterface;


public final class RestartClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final MenuAction host;

    public RestartClickListener(MenuAction menuAction, int i) {
        this.kind = i;
        this.host = menuAction;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        MenuAction menuAction = this.host;
        switch (this.kind) {
            case 0:
                menuAction.invoke();
                return;
            default:
                menuAction.invoke();
                return;
        }
    }
}
