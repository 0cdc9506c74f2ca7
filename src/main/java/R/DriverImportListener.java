/*
 * Confirms the import of a driver that the catalog doesn't know. On click it records the driver's
 * name and SHA-256 in the boot trail, and also in the native log when the native library is
 * loaded. It then installs from the given file with a null third argument.
 */
package R;

import android.content.DialogInterface;

import com.mw2.recomp.DriverActivity;
import com.mw2.recomp.NativeBridge;

import java.io.File;

public final class DriverImportListener implements DialogInterface.OnClickListener {

    public DriverImportListener(DriverActivity  a, String b, String c, File d) {driverName = b;activity = a;file = d;sha256 = c;}
    public final DriverActivity activity;
    public final String driverName;
    public final File file;
    public final String sha256;

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        String text = "the player imports a driver the catalog does not know: " + this.driverName + ", SHA-256 " + this.sha256;
        CrashTrail.appendBootTrail(this.activity, "driver: ".concat(text));
        NativeBridge bridge = NativeBridge.INSTANCE;
        // nativeLog is tried only when isLoaded is true. If logging throws, the install still goes
        // ahead.
        if (bridge.isLoaded()) {
            try {
                bridge.nativeLog(false, "driver: ".concat(text));
            } catch (Throwable th) {
                // native logging is best effort
            }
        }
        this.activity.installFromFile(this.file, this.driverName, null);
    }
}
