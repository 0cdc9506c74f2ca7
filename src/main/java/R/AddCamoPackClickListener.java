package R;

import android.content.DialogInterface;
import android.widget.EditText;

import com.mw2.recomp.CamoPacksActivity;
import com.mw2.recomp.R;

import java.util.ArrayList;
import java.util.List;

public final class AddCamoPackClickListener implements DialogInterface.OnClickListener {

    public AddCamoPackClickListener(CamoPacksActivity  activity, List packNames, ArrayList packIds, ArrayList packFiles, ArrayList packSizes, EditText nameInput) {this.activity = activity; this.packNames = packNames; this.packIds = packIds; this.packFiles = packFiles; this.packSizes = packSizes; this.nameInput = nameInput;}

    public final CamoPacksActivity activity;
    public final List packNames;
    public final ArrayList packIds;
    public final ArrayList packFiles;
    public final ArrayList packSizes;
    public final EditText nameInput;

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        // An empty name after StringsKt.trim falls back to the default pack name. The four lists are
        // passed through unchanged.
        String packName = kotlin.text.StringsKt.trim((CharSequence) this.nameInput.getText().toString()).toString();
        if (packName.length() == 0) {
            packName = this.activity.getString(R.string.pack_default_name);
        }
        this.activity.startInstall(this.packNames, this.packIds, this.packFiles, this.packSizes, packName);
    }
}
