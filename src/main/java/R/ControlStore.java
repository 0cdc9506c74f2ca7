package R;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the control layout and writes it to controls.json in the app files directory.
 */
public final class ControlStore {
    public final ArrayList elements;

    public ControlStore(ArrayList arrayList) {
        this.elements = arrayList;
    }

    /**
     * Returns the first element whose id equals str. With duplicate ids the earliest wins, and
     * null means none.
     */
    public final ControlElement findElement(String str) {
        Object obj;
        Iterator it = this.elements.iterator();
        while (true) {
            if (!it.hasNext()) {
                obj = null;
                break;
            }
            obj = it.next();
            if (((ControlElement) obj).id.equals(str)) {
                break;
            }
        }
        return (ControlElement) obj;
    }

    public final void save(Context context) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        try {
            File file = new File(context.getFilesDir(), "controls.json");
            File file2 = new File(context.getFilesDir(), "controls.json.part");
            // Write to a temporary file first, then move it into place
            kotlin.io.FilesKt.writeText(file2, toJson(), kotlin.text.Charsets.UTF_8);
            // If the rename fails, the layout is written straight to controls.json and the
            // temporary file is removed.
            if (!file2.renameTo(file)) {
                kotlin.io.FilesKt.writeText(file, toJson(), kotlin.text.Charsets.UTF_8);
                file2.delete();
            }
        } catch (Throwable unused) {
        }
    }

    public final String toJson() throws JSONException {
        JSONArray jSONArray = new JSONArray();
        Iterator it = this.elements.iterator();
        while (it.hasNext()) {
            ControlElement controlElement = (ControlElement) it.next();
            JSONObject jSONObject = new JSONObject();
            // Position is stored as the xFrac and yFrac fractions and size as sizeDp, next to
            // alpha, visibility and toggle.
            jSONObject.put("id", controlElement.id);
            jSONObject.put("x", controlElement.xFrac);
            jSONObject.put("y", controlElement.yFrac);
            jSONObject.put("size", controlElement.sizeDp);
            jSONObject.put("alpha", controlElement.alpha);
            jSONObject.put("visible", controlElement.visible);
            jSONObject.put("toggle", controlElement.toggle);
            jSONArray.put(jSONObject);
        }
        JSONObject jSONObject2 = new JSONObject();
        // The format version is written next to the element list.
        jSONObject2.put("version", 3);
        jSONObject2.put("elements", jSONArray);
        // Indent of 2 spaces per level.
        String jSONObject3 = jSONObject2.toString(2);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(jSONObject3, "toString(...)");
        return jSONObject3;
    }
}
