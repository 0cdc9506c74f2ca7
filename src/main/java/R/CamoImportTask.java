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
            InputStream open = camoPacksActivity.getAssets().open("camo-packs.json");
            try {
                Intrinsics.checkNotNull(open);
                byte[] bytes = ByteStreamsKt.readBytes(open);
                jsonStr = new String(bytes, Charsets.UTF_8);
            } catch (Throwable th) {
                CloseableKt.closeFinally(open, th);
                throw th;
            }
            CloseableKt.closeFinally(open, null);
        } catch (Throwable ignored) {
            jsonStr = "";
        }
        StringBuilder u = new StringBuilder();

        List uris = this.uris;
        ArrayList names = this.names;
        Iterator iterator = this.indices.iterator();
        while (iterator.hasNext()) {
            int i2 = ((Number) iterator.next()).intValue();
            // Every pack reuses this one cache file name, so packs are imported one at a time. The
            // finally deletes it after each pack, whether or not the import worked.
            File file = new File(camoPacksActivity.getCacheDir(), "camo-import.zip");
            try {
                InputStream openInputStream = camoPacksActivity.getContentResolver().openInputStream(
                        (Uri) uris.get(i2));
                Intrinsics.checkNotNull(openInputStream);
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    try {
                        // The stream is copied to a real file because ZipFile needs a File to
                        // open, not a stream.
                        ByteStreamsKt.copyTo(openInputStream, fileOutputStream, 8192);
                    } catch (Throwable th) {
                        CloseableKt.closeFinally(fileOutputStream, th);
                        throw th;
                    }
                    CloseableKt.closeFinally(fileOutputStream, null);
                } catch (Throwable th) {
                    CloseableKt.closeFinally(openInputStream, th);
                    throw th;
                }
                CloseableKt.closeFinally(openInputStream, null);
                ZipFile zipFile = new ZipFile(file);
                try {
                    u.append(camoPacksActivity.importPack(CamoPacksActivity.collectTextures(zipFile),
                                    (String) names.get(i2), jsonStr, ""));
                    u.append('\n');
                } catch (Throwable th) {
                    CloseableKt.closeFinally(zipFile, th);
                    throw th;
                }
                CloseableKt.closeFinally(zipFile, null);
            } catch (Throwable th3) {
                Object obj = names.get(i2);
                String message = th3.getMessage();
                if (message == null) {
                    message = th3.getClass().getSimpleName();
                }
                u.append(camoPacksActivity.getString(2131689600, obj, message));
                u.append('\n');
            } finally {
                file.delete();
            }
        }

        ArrayList selected = this.selected;
        if (!selected.isEmpty()) {
            ArrayList arrayList = new ArrayList(selected.size());
            for (Number num : (ArrayList<Number>) selected) {
                final int i3 = num.intValue();
                // Locale.ROOT makes the lowercase result the same on every device language; a
                // Turkish locale, for example, would map "I" to a dotless i.
                final String lowerCase = ((String) names.get(i3)).toLowerCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                arrayList.add(new TextureSource(lowerCase,
                                new BackgroundTask(camoPacksActivity, uris, i3)));
            }

            String string;
            try {
                // All selected entries go through a single importPack call, so any failure yields
                // one error line under defaultName.
                string = camoPacksActivity.importPack(arrayList, defaultName, jsonStr, defaultName);
            } catch (Throwable th) {
                String message2 = th.getMessage();
                if (message2 == null) {
                    message2 = th.getClass().getSimpleName();
                }
                string = camoPacksActivity.getString(2131689600, defaultName, message2);
            }
            u.append(string);
            u.append('\n');
        }
        // If both lists are empty, the report handed on is empty.
        camoPacksActivity.runOnUiThread(new DialogSubmitRunnable(this.onDone, camoPacksActivity, u, 0));
    }
}
