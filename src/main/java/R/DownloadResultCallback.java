/*
 * Handles the end of a driver download. A failure deletes the file and shows the error text. On
 * success, the hash is looked up in the catalog: a known hash installs the file under the catalog
 * entry's name and id. An unknown hash shows a confirmation dialog with the name, the size and the
 * hash. Its buttons either discard the file or import it anyway.
 */
package R;


import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import com.mw2.recomp.DriverActivity;

import java.io.File;

public final class DownloadResultCallback implements Function2 {
    public final File file;
    public final DriverActivity activity;
    public final String name;

    public DownloadResultCallback(File file, DriverActivity activity, String name) {
        this.file = file;
        this.activity = activity;
        this.name = name;
    }

    // A null pair means the download failed; otherwise it holds the catalog key and the size.
    @Override
    public final Object invoke(Object result, Object errorText) {
        // The first element is used as a SHA-256 hash and looked up with findBySha; the second is
        // the byte count.
        Pair pair = (Pair) result;
        String error = (String) errorText;
        Intrinsics.checkNotNullParameter(error, "error");
        final File file = this.file;
        final DriverActivity driverActivity = this.activity;
        if (pair == null) {
            // The downloaded file is deleted before the error dialog appears, so nothing is left
            // on disk.
            file.delete();
            String message = driverActivity.getString(2131689729, error);
            Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
            driverActivity.showErrorDialog(message);
        } else {
            final String sha256 = (String) pair.getFirst();
            final long size = ((Number) pair.getSecond()).longValue();
            Catalog catalog = driverActivity.catalog;
            final ManifestEntry entry;
            if (catalog == null) {
                Intrinsics.throwUninitializedPropertyAccessException("catalog");
                throw null;
            }
            if ((entry = catalog.findBySha(sha256)) != null) {
                driverActivity.installFromFile(file, entry.name, entry.id);
            } else {
                DialogBuilder dlg = new DialogBuilder(driverActivity);
                dlg.setTitle(2131689762);
                Object[] formatArgs = new Object[3];
                formatArgs[0] = name;
                // formatSize turns the byte count into display text for the message.
                formatArgs[1] = DriverActivity.formatSize(size);
                formatArgs[2] = sha256;
                String confirmMessage = driverActivity.getString(2131689761, formatArgs);
                DialogBuilder.Params params = dlg.params;
                params.message = confirmMessage;
                // With cancelable off, the dialog closes only through one of its two buttons, and
                // both of them are given the file.
                params.cancelable = false;
                dlg.setNegativeButton(2131689616, new DialogActionListener(1, file));
                dlg.setPositiveButton(2131689756, new DriverImportListener(driverActivity, name, sha256, file));
                dlg.show();
            }
        }
        return Unit.INSTANCE;
    }
}
