package R;


import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import com.mw2.recomp.DriverActivity;

import java.io.File;

/**
 * Handles the outcome of a driver download. A non-null pair holds the catalog key and the byte
 * size.
 */
public final class DownloadResultCallback implements Function2 {
    public final File file;
    public final DriverActivity activity;
    public final String name;

    public DownloadResultCallback(File file, DriverActivity driverActivity, String str) {
        this.file = file;
        this.activity = driverActivity;
        this.name = str;
    }

    // A null pair means the download failed; otherwise it holds the catalog key and the size.
    @Override
    public final Object invoke(Object obj, Object obj2) {
        Pair pair = (Pair) obj;
        String error = (String) obj2;
        Intrinsics.checkNotNullParameter(error, "error");
        final File file = this.file;
        final DriverActivity driverActivity = this.activity;
        if (pair == null) {
            // On failure the downloaded file is deleted before the error is shown.
            file.delete();
            String string = driverActivity.getString(2131689729, error);
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            driverActivity.showErrorDialog(string);
        } else {
            final String str = (String) pair.getFirst();
            final long longValue = ((Number) pair.getSecond()).longValue();
            Catalog catalog = driverActivity.catalog;
            final ManifestEntry m;
            // catalog must be loaded. A key it knows installs straight away under the catalog's
            // name and id.
            if (catalog == null) {
                Intrinsics.throwUninitializedPropertyAccessException("catalog");
                throw null;
            }
            if ((m = catalog.findBySha(str)) != null) {
                driverActivity.installFromFile(file, m.name, m.id);
            } else {
                // An unknown key asks the user first, showing the download name, formatted size
                // and key.
                DialogBuilder dlg = new DialogBuilder(driverActivity);
                dlg.setTitle(2131689762);
                Object[] objArr = new Object[3];
                objArr[0] = name;
                objArr[1] = DriverActivity.formatSize(longValue);
                objArr[2] = str;
                String string = driverActivity.getString(2131689761, objArr);
                DialogBuilder.Params params = dlg.params;
                params.message = string;
                // Not cancelable, so the dialog ends only through one of its two buttons, and each
                // of them is handed the file.
                params.cancelable = false;
                dlg.setNegativeButton(2131689616, new DialogActionListener(1, file));
                dlg.setPositiveButton(2131689756, new DriverImportListener(driverActivity, name, str, file));
                dlg.show();
            }
        }
        return Unit.INSTANCE;
    }
}
