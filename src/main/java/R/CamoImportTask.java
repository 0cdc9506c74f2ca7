/*
 * Imports camo texture packs from archives the user picked and builds a text report of the
 * results. run first reads the bundled camo-packs.json asset as UTF-8 and passes that text to
 * every importPack call; if the asset cannot be read, an empty string is passed instead. Each
 * index in indices is then copied through the content resolver into one cache file, opened as a
 * zip and imported under its own name. The entries of selected are imported together as one pack.
 * All results and failures are collected in one StringBuilder, which is posted to the UI thread
 * with onDone.
 */
package R;

import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;

import com.mw2.recomp.CamoPacksActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipFile;

// Each entry of indices is imported from its own archive; the entries of selected
// are imported together under defaultName. The report is handed to onDone on the UI thread.
public final class CamoImportTask implements Runnable {
    public final CamoPacksActivity activity;
    /**
     * indices and selected hold positions into both uris and names, so those two lists must stay
     * parallel, entry for entry.
     */
    public final ArrayList indices;
    public final List uris;
    public final ArrayList names;
    public final ArrayList selected;
    public final String defaultName;
    public final AlertDialog onDone;

    public CamoImportTask(CamoPacksActivity activity, ArrayList indices,
                          List uris, ArrayList names, ArrayList selected, String defaultName,
                          AlertDialog onDone) {
        this.activity = activity;
        this.indices = indices;
        this.uris = uris;
        this.names = names;
        this.selected = selected;
        this.defaultName = defaultName;
        this.onDone = onDone;
    }

    @Override
    public final void run() {
        CamoPacksActivity camoPacksActivity = this.activity;
        String defaultName = this.defaultName;
        String jsonStr;
        try {
            // Any failure opening or reading the asset is caught below and leaves jsonStr empty,
            // so the imports still run.
            InputStream assetStream = camoPacksActivity.getAssets().open("camo-packs.json");
            try {
                Intrinsics.checkNotNull(assetStream);
                byte[] bytes = ByteStreamsKt.readBytes(assetStream);
                jsonStr = new String(bytes, Charsets.UTF_8);
            } catch (Throwable th) {
                // closeFinally closes the stream and keeps th as the main error if closing also
                // throws; the error is then rethrown to the outer catch.
                CloseableKt.closeFinally(assetStream, th);
                throw th;
            }
            CloseableKt.closeFinally(assetStream, null);
        } catch (Throwable ignored) {
            jsonStr = "";
        }
        StringBuilder report = new StringBuilder();

        List uris = this.uris;
        ArrayList names = this.names;
        Iterator iterator = this.indices.iterator();
        while (iterator.hasNext()) {
            int index = ((Number) iterator.next()).intValue();
            // Every archive uses the same cache path: it is overwritten here and deleted in
            // finally, so two imports running at once would share one file.
            File file = new File(camoPacksActivity.getCacheDir(), "camo-import.zip");
            try {
                InputStream input = camoPacksActivity.getContentResolver().openInputStream(
                        (Uri) uris.get(index));
                Intrinsics.checkNotNull(input);
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    try {
                        // The URI content is copied to a real file because ZipFile needs a File to
                        // open, not a stream.
                        ByteStreamsKt.copyTo(input, fileOutputStream, 8192);
                    } catch (Throwable th) {
                        CloseableKt.closeFinally(fileOutputStream, th);
                        throw th;
                    }
                    CloseableKt.closeFinally(fileOutputStream, null);
                } catch (Throwable th) {
                    CloseableKt.closeFinally(input, th);
                    throw th;
                }
                CloseableKt.closeFinally(input, null);
                ZipFile zipFile = new ZipFile(file);
                try {
                    // The last importPack argument is empty here, while the combined import below
                    // passes defaultName.
                    report.append(camoPacksActivity.importPack(CamoPacksActivity.collectTextures(zipFile),
                                    (String) names.get(index), jsonStr, ""));
                    report.append('\n');
                } catch (Throwable th) {
                    CloseableKt.closeFinally(zipFile, th);
                    throw th;
                }
                CloseableKt.closeFinally(zipFile, null);
            } catch (Throwable error) {
                Object name = names.get(index);
                String message = error.getMessage();
                if (message == null) {
                    // With no message, the exception's class name, e.g. "IOException", fills the
                    // report line.
                    message = error.getClass().getSimpleName();
                }
                report.append(camoPacksActivity.getString(2131689600, name, message));
                report.append('\n');
            } finally {
                file.delete();
            }
        }

        ArrayList selected = this.selected;
        if (!selected.isEmpty()) {
            ArrayList textures = new ArrayList(selected.size());
            for (Number num : (ArrayList<Number>) selected) {
                final int index = num.intValue();
                // Locale.ROOT keeps the lower-casing independent of the device language.
                final String lowerCase = ((String) names.get(index)).toLowerCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                // Each selected entry becomes a TextureSource keyed by its lower-cased name, e.g.
                // "Gold.PNG" becomes "gold.png", paired with a BackgroundTask built from the
                // activity, the uri list and the index.
                textures.add(new TextureSource(lowerCase,
                                new BackgroundTask(camoPacksActivity, uris, index)));
            }

            String packReport;
            try {
                packReport = camoPacksActivity.importPack(textures, defaultName, jsonStr, defaultName);
            } catch (Throwable th) {
                String message = th.getMessage();
                if (message == null) {
                    message = th.getClass().getSimpleName();
                }
                packReport = camoPacksActivity.getString(2131689600, defaultName, message);
            }
            report.append(packReport);
            report.append('\n');
        }
        // The report is handed over on the UI thread, where dialogs must be updated. This happens
        // even when the report is empty.
        camoPacksActivity.runOnUiThread(new DialogSubmitRunnable(this.onDone, camoPacksActivity, report, 0));
    }
}
