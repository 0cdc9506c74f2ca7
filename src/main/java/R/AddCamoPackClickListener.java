package R;

import android.content.DialogInterface;
import android.widget.EditText;

import com.mw2.recomp.CamoPacksActivity;
import com.mw2.recomp.R;

import java.util.ArrayList;
import java.util.List;

public final class AddCamoPackClickListener implements DialogInterface.OnClickListener {

    public AddCamoPackClickListener(CamoPacksActivity  a, List b, ArrayList c, ArrayList d, ArrayList e, EditText f) {this.activity = a; this.packNames = b; this.packIds = c; this.packFiles = d; this.packSizes = e; this.nameInput = f;}

    public final CamoPacksActivity activity;
    public final List packNames;
    public final ArrayList packIds;
    public final ArrayList packFiles;
    public final ArrayList packSizes;
    public final EditText nameInput;

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // An empty name after m0.j_2.z0 falls back to the default pack name. The four lists are
        // passed through unchanged.
        String str = kotlin.text.StringsKt.trim((CharSequence) this.nameInput.getText().toString()).toString();
        if (str.length() == 0) {
            str = this.activity.getString(R.string.pack_default_name);
        }
        this.activity.startInstall(this.packNames, this.packIds, this.packFiles, this.packSizes, str);
    }
}
