/*
 * Acts both as a callback for activity results and as a one-argument function, with kind choosing
 * the behaviour and target holding the object it works on. For kind 2 it handles a camo-pack file
 * pick: it collects and names the chosen URIs, sorts them into archives and images, refuses RAR or
 * 7z selections, and then either asks for a pack name or starts the install. Other result kinds
 * re-select the main activity's primary flavor on success. As a function it maps values through a
 * picture codec, formats a checksum line, or formats one JSON field from a map.
 */
package picker;

import android.app.Activity;
import app.render.PictureCodec;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntProgressionIterator;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import R.AddCamoPackClickListener;
import R.DialogBuilder;
import R.CamoImageUtils;
import R.KitBuilder;
import R.RunReport;

import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;

import com.mw2.recomp.CamoPacksActivity;
import com.mw2.recomp.MainActivity;
import com.mw2.recomp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class PickResultHandler implements Function1, ActivityResultCallback<ActivityResult> {

    /**
     * Selects the branch in both entry points, and each branch casts target to the type it
     * expects.
     */
    public final int kind;

    public final Object target;

    public PickResultHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        switch (this.kind) {
            case 2:
                Intrinsics.checkNotNullParameter(result, "result");
                // Cancelled or failed picks are ignored.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null) {
                        List uriList;
                        // A multi-select result carries every URI in ClipData, while a single pick
                        // has only getData. With no URI at all the list is empty and the handler
                        // ends without a message.
                        ClipData clipData = data.getClipData();
                        if (clipData != null) {
                            IntProgression progression = RangesKt.until(0, clipData.getItemCount());
                            ArrayList uris = new ArrayList(clipData.getItemCount());
                            uriList = uris;
                            Iterator clipIterator = progression.iterator();
                            while (clipIterator.hasNext()) {
                                uris.add(clipData.getItemAt(((IntProgressionIterator) clipIterator).nextInt()).getUri());
                            }
                        } else {
                            Uri singleUri = data.getData();
                            uriList = singleUri != null ? CollectionsKt.listOf(singleUri) : EmptyList.INSTANCE;
                        }
                        if (!uriList.isEmpty()) {
                            CamoPacksActivity camoPacksActivity = (CamoPacksActivity) this.target;
                            // Names are added in the same order as uriList, so an index picks the
                            // same file in both lists, and the index lists passed on depend on
                            // that.
                            ArrayList uriItems = new ArrayList(uriList.size());
                            for (Uri uri : (List<Uri>) uriList) {
                                String fallbackName = "";
                                String displayName = null;
                                // Prefer the provider's display name; any failure falls back to the last path segment
                                try {
                                    Cursor cursor = camoPacksActivity.getContentResolver().query(uri, new String[]{"_display_name"}, null, null, null);
                                    // A null cursor or an empty result leaves displayName null and
                                    // so uses the path fallback, while a row whose name is null
                                    // gives an empty name.
                                    if (cursor != null) {
                                        try {
                                            if (cursor.moveToFirst()) {
                                                displayName = cursor.getString(0);
                                                if (displayName == null) {
                                                    displayName = "";
                                                }
                                            }
                                        } catch (Throwable th) {
                                            CloseableKt.closeFinally(cursor, th);
                                            throw th;
                                        }
                                        // Closes the cursor on the normal path; on failure the
                                        // catch above closes it and rethrows.
                                        CloseableKt.closeFinally(cursor, null);
                                    }
                                } catch (Throwable unused) {
                                    displayName = null;
                                }
                                if (displayName == null) {
                                    String lastPathSegment = uri.getLastPathSegment();
                                    if (lastPathSegment != null) {
                                        // Keeps only the text after the last '/', so a segment
                                        // "Download/pack.zip" gives "pack.zip". A URI without a
                                        // path segment gets an empty name.
                                        fallbackName = StringsKt.substringAfterLast(lastPathSegment, '/', lastPathSegment);
                                    }
                                    displayName = fallbackName;
                                }
                                uriItems.add(displayName);
                            }
                            IntProgression indices = CollectionsKt.getIndices(uriItems);
                            ArrayList zipIndices = new ArrayList();
                            Iterator zipIterator = indices.iterator();
                            while (zipIterator.hasNext()) {
                                Object index = zipIterator.next();
                                // Lowercasing with Locale.ROOT makes the extension checks ignore
                                // case in every device language, so "PACK.ZIP" counts as a zip.
                                String lowerName = ((String) uriItems.get(((Number) index).intValue())).toLowerCase(Locale.ROOT);
                                Intrinsics.checkNotNullExpressionValue(lowerName, "toLowerCase(...)");
                                if (StringsKt.endsWith(lowerName, ".zip", false) || StringsKt.endsWith(lowerName, ".iwd", false)) {
                                    zipIndices.add(index);
                                }
                            }
                            ArrayList rarNames = new ArrayList();
                            for (Object name : uriItems) {
                                String lowerName = ((String) name).toLowerCase(Locale.ROOT);
                                Intrinsics.checkNotNullExpressionValue(lowerName, "toLowerCase(...)");
                                if (StringsKt.endsWith(lowerName, ".rar", false) || StringsKt.endsWith(lowerName, ".7z", false)) {
                                    rarNames.add(name);
                                }
                            }
                            // Any RAR or 7z file rejects the whole selection, and the message
                            // lists all such names joined by ", " without a limit.
                            if (!rarNames.isEmpty()) {
                                String title = camoPacksActivity.getString(R.string.cannot_import);
                                Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
                                String message = camoPacksActivity.getString(R.string.rar_function, CollectionsKt.joinToString(rarNames, ", ", "", "", -1, "...", null));
                                Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                                camoPacksActivity.showMessage(title, message);
                                break;
                            } else {
                                IntProgression allIndices = CollectionsKt.getIndices(uriItems);
                                ArrayList imageIndices = new ArrayList();
                                Iterator imageIterator = allIndices.iterator();
                                while (imageIterator.hasNext()) {
                                    Object index = imageIterator.next();
                                    int position = ((Number) index).intValue();
                                    // Archive positions are skipped, so a file lands in at most
                                    // one index list, and names that are neither archives nor
                                    // accepted by isTexture are dropped. Example: "a.zip", "b.png"
                                    // and "c.txt" give archives [0] and, if isTexture accepts
                                    // b.png, images [1]; c.txt is ignored.
                                    if (!zipIndices.contains(Integer.valueOf(position))) {
                                        if (CamoImageUtils.isTexture((String) uriItems.get(position))) {
                                            imageIndices.add(index);
                                        }
                                    }
                                }
                                if (zipIndices.isEmpty() && imageIndices.isEmpty()) {
                                    String title = camoPacksActivity.getString(R.string.cannot_import);
                                    Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
                                    String message = camoPacksActivity.getString(R.string.no_match_file);
                                    Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
                                    camoPacksActivity.showMessage(title, message);
                                    break;
                                } else {
                                    // Loose images make one pack, so the user is asked for its
                                    // name first. An archive-only selection installs at once with
                                    // an empty name.
                                    if (!imageIndices.isEmpty()) {
                                        EditText editText = new EditText(camoPacksActivity);
                                        // 8193 is TYPE_CLASS_TEXT (1) plus
                                        // TYPE_TEXT_FLAG_CAP_WORDS (8192), and selecting the
                                        // default name lets the first keystroke replace it.
                                        editText.setInputType(8193);
                                        editText.setText(R.string.pack_default_name);
                                        editText.selectAll();
                                        DialogBuilder dialogBuilder = new DialogBuilder(camoPacksActivity);
                                        dialogBuilder.setTitle(R.string.camo_pack_name);
                                        dialogBuilder.params.view = editText;
                                        dialogBuilder.setNegativeButton(R.string.cancel, null);
                                        // The listener gets the URIs, the names, both index lists
                                        // and the text field from which it reads the chosen name.
                                        dialogBuilder.setPositiveButton(R.string.next, new AddCamoPackClickListener(camoPacksActivity, uriList, uriItems, zipIndices, imageIndices, editText));
                                        dialogBuilder.show();
                                        return;
                                    }
                                    camoPacksActivity.startInstall(uriList, uriItems, zipIndices, imageIndices, "");
                                    return;
                                }
                            }
                        }
                    }
                }
                break;
            default:
                Intrinsics.checkNotNullParameter(result, "result");
                // Cancelled or failed results do nothing.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    MainActivity mainActivity = (MainActivity) this.target;
                    mainActivity.onFlavorSelected(mainActivity.getPrimaryFlavor());
                    break;
                }
                break;
        }
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 1:
                // Kind 1 maps each value through the codec held in target and returns a new array
                // of the same length.
                int[] alphas = (int[]) obj;
                Intrinsics.checkNotNullParameter(alphas, "alphas");
                int[] mapped = new int[alphas.length];
                for (int i = 0; i < mapped.length; i++) {
                    mapped[i] = ((Number) ((PictureCodec) this.target).invoke(Integer.valueOf(alphas[i]))).intValue();
                }
                return mapped;
            case 3:
                String name = (String) obj;
                // Builds a line in sha256sum's layout (hash, two spaces, name) for a file inside
                // the directory held in target.
                return KitBuilder.sha256File(new File((File) this.target, name), true) + "  " + name + "\n";
            default:
                String field = (String) obj;
                Intrinsics.checkNotNullParameter(field, "field");
                // MapsKt.getValue throws when the map has no entry for the key, so every field
                // asked for has to be present in the map.
                String value = (String) MapsKt.getValue((Map) this.target, field);
                // Fields in the summary or frame-rate key sets are written unquoted so that they
                // appear as JSON numbers, and all other fields are quoted. Example: field f with
                // value 60 gives "f":60 if f is in either set, otherwise "f":"60".
                if (RunReport.summaryKeys.contains(field) || RunReport.frameRateKeys.contains(field)) {
                    return "\"" + field + "\":" + value;
                }
                return "\"" + field + "\":\"" + value + "\"";
        }
    }
}
