/*
 * Holds the list of control elements and saves it as JSON in the app's files directory. toJson
 * turns each ControlElement into an object with its id, position fractions, size, alpha,
 * visibility and toggle, and wraps the array with a version number. save writes that text to
 * controls.json by way of a .part file, and findElement looks up one element by id in the same
 * list. The constructor keeps the caller's list itself, so any change a caller makes to it shows
 * up in the next save.
 */
package R;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ControlStore {
    /**
     * Every method here casts the entries to ControlElement, so an entry of any other type makes
     * them throw ClassCastException.
     */
    public final ArrayList elements;

    public ControlStore(ArrayList elements) {
        this.elements = elements;
    }

    /**
     * Returns the first element whose id equals the given id. With duplicate ids the earliest wins,
     * and null means none.
     */
    public final ControlElement findElement(String id) {
        Object match;
        Iterator it = this.elements.iterator();
        while (true) {
            if (!it.hasNext()) {
                match = null;
                break;
            }
            match = it.next();
            if (((ControlElement) match).id.equals(id)) {
                break;
            }
        }
        return (ControlElement) match;
    }

    public final void save(Context context) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        // Every Throwable from the steps below is caught and ignored, including a JSONException
        // from toJson or an I/O error, so the caller never learns whether the save succeeded.
        try {
            File target = new File(context.getFilesDir(), "controls.json");
            File partFile = new File(context.getFilesDir(), "controls.json.part");
            // Write to a temporary file first, then move it into place
            kotlin.io.FilesKt.writeText(partFile, toJson(), kotlin.text.Charsets.UTF_8);
            // renameTo reports failure by returning false rather than by throwing. In that case
            // the JSON is built again and written straight over controls.json, and the leftover
            // .part file is deleted.
            if (!partFile.renameTo(target)) {
                kotlin.io.FilesKt.writeText(target, toJson(), kotlin.text.Charsets.UTF_8);
                partFile.delete();
            }
        } catch (Throwable unused) {
        }
    }

    public final String toJson() throws JSONException {
        JSONArray elementArray = new JSONArray();
        Iterator it = this.elements.iterator();
        while (it.hasNext()) {
            ControlElement controlElement = (ControlElement) it.next();
            JSONObject elementJson = new JSONObject();
            elementJson.put("id", controlElement.id);
            elementJson.put("x", controlElement.xFrac);
            elementJson.put("y", controlElement.yFrac);
            elementJson.put("size", controlElement.sizeDp);
            elementJson.put("alpha", controlElement.alpha);
            elementJson.put("visible", controlElement.visible);
            elementJson.put("toggle", controlElement.toggle);
            elementArray.put(elementJson);
        }
        JSONObject root = new JSONObject();
        // The root holds a fixed version of 3 beside the element array, and toString(2) indents
        // each nesting level by two spaces.
        root.put("version", 3);
        root.put("elements", elementArray);
        String json = root.toString(2);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(json, "toString(...)");
        return json;
    }
}
