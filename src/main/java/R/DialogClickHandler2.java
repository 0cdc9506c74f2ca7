/*
 * Handles a dialog click for one of two activities, chosen by the constructor used. Kind 0, from
 * GameActivity, opens BuildActivity when confirm is true and InstallActivity otherwise, then runs
 * the MenuAction. Kind 1 passes the file and the confirm flag to InstallActivity.installFile. The
 * clicked button index is ignored, so every button this listener is attached to acts the same way.
 */
package R;

import android.content.DialogInterface;
import android.content.Intent;

import com.mw2.recomp.BuildActivity;
import com.mw2.recomp.GameActivity;
import com.mw2.recomp.InstallActivity;

import java.io.File;

public final class DialogClickHandler2 implements DialogInterface.OnClickListener {
    public final int kind;
    public final androidx.appcompat.app.AppCompatActivity host;
    public final Object payload;
    public final boolean confirm;

    public DialogClickHandler2(InstallActivity installActivity, File file, boolean confirm) {
        this.kind = 1;
        this.host = installActivity;
        this.payload = file;
        this.confirm = confirm;
    }

    public DialogClickHandler2(GameActivity gameActivity, boolean confirm, MenuAction menuAction) {
        this.kind = 0;
        this.host = gameActivity;
        this.confirm = confirm;
        this.payload = menuAction;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        androidx.appcompat.app.AppCompatActivity baseActivity = this.host;
        switch (this.kind) {
            case 0:
                GameActivity gameActivity = (GameActivity) baseActivity;
                // startActivity only queues the launch, so the menu action runs right after it,
                // while GameActivity is still current.
                gameActivity.startActivity(new Intent(gameActivity, confirm ? BuildActivity.class : InstallActivity.class));
                ((MenuAction) payload).invoke();
                return;
            default:
                ((InstallActivity) baseActivity).installFile((File) payload, confirm);
                return;
        }
    }
}
