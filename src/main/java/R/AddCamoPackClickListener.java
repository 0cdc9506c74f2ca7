/*
 * Runs when the user confirms the dialog that names a new camo pack. It reads the typed name,
 * trims it, and passes that name to the activity's startInstall together with the Uris, names and
 * index lists captured at construction. The lists are held as references, so their contents when
 * the button is clicked are what gets installed.
 */
package R;

import android.content.DialogInterface;
import android.widget.EditText;

import com.mw2.recomp.CamoPacksActivity;
import com.mw2.recomp.R;

import java.util.ArrayList;
import java.util.List;

public final class AddCamoPackClickListener implements DialogInterface.OnClickListener {

    public AddCamoPackClickListener(CamoPacksActivity  activity, List uris, ArrayList names, ArrayList zipIndices, ArrayList imageIndices, EditText nameInput) {this.activity = activity; this.uris = uris; this.names = names; this.zipIndices = zipIndices; this.imageIndices = imageIndices; this.nameInput = nameInput;}

    public final CamoPacksActivity activity;
    public final List uris;
    public final ArrayList names;
    public final ArrayList zipIndices;
    public final ArrayList imageIndices;
    public final EditText nameInput;

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        // An empty name after StringsKt.trim falls back to the default pack name. The four lists are
        // passed through unchanged.
        String packName = kotlin.text.StringsKt.trim((CharSequence) this.nameInput.getText().toString()).toString();
        // For example, input "   " trims to "", so the pack_default_name string is used instead.
        if (packName.length() == 0) {
            packName = this.activity.getString(R.string.pack_default_name);
        }
        this.activity.startInstall(this.uris, this.names, this.zipIndices, this.imageIndices, packName);
    }
}
