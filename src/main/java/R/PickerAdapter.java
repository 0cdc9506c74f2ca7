package R;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.mw2.recomp.CamoPacksActivity;
import com.mw2.recomp.DriverActivity;

/**
 * The list rows of two screens. Kind 0, camo packs: name, author and camo count, an "on" switch
 * and a "use" box (the pack's camos are picked in game); a long press removes the pack. Kind 1,
 * drivers: row 0 the phone's own driver, then the installed drivers with their test verdicts,
 * then the catalog drivers that can be downloaded.
 */
public final class PickerAdapter extends BaseAdapter {
    public final Object activity;
    public final int kind;

    public PickerAdapter(Object activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final int getCount() {
        if (kind == 0) {
            return ((CamoPacksActivity) activity).packs.size();
        }
        DriverActivity a = (DriverActivity) activity;
        return 1 + a.drivers.size() + a.visibleDrivers.size();
    }

    @Override
    public final Object getItem(int position) {
        if (kind == 0) {
            return ((CamoPacksActivity) activity).packs.get(position);
        }
        DriverActivity a = (DriverActivity) activity;
        if (position == 0) return null;
        int i = position - 1;
        return i < a.drivers.size() ? a.drivers.get(i) : a.visibleDrivers.get(i - a.drivers.size());
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (kind == 0) {
            CamoPacksActivity a = (CamoPacksActivity) activity;
            CamoPack pack = (CamoPack) getItem(position);
            LinearLayout row = new LinearLayout(a);
            row.setOrientation(LinearLayout.HORIZONTAL);
            int pad = (int) (8 * a.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            TextView text = new TextView(a);
            text.setText(pack.name + (pack.author.isEmpty() ? "" : "\n" + pack.author) + "\n" + pack.camos.size());
            row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            CheckBox use = new CheckBox(a);
            use.setText(com.mw2.recomp.R.string.camo_selected);
            use.setChecked(a.gameState.animate.contains(pack.id));
            use.setOnCheckedChangeListener(new CamoPackToggleListener(a, pack, 0));
            row.addView(use);
            Switch on = new Switch(a);
            on.setText(com.mw2.recomp.R.string.camo_enabled);
            on.setChecked(!a.gameState.off.contains(pack.id));
            on.setOnCheckedChangeListener(new CamoPackToggleListener(a, pack, 1));
            row.addView(on);
            row.setOnLongClickListener(new CamoPackLongClickListener(a, pack));
            return row;
        }
        DriverActivity a = (DriverActivity) activity;
        View row = convertView != null ? convertView
                : a.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
        TextView title = row.findViewById(android.R.id.text1);
        TextView detail = row.findViewById(android.R.id.text2);
        Object item = getItem(position);
        if (item == null) {
            title.setText(a.getString(2131689755));
            detail.setText("");
        } else if (item instanceof DriverInfo) {
            DriverInfo d = (DriverInfo) item;
            title.setText(d.name + (d.version.isEmpty() ? "" : " " + d.version));
            detail.setText(DriverActivity.verdictLabelFor(a, DriverInstaller.describeDriver(d, a.prefs, a.catalog)));
        } else {
            ManifestEntry e = (ManifestEntry) item;
            title.setText(e.name + " " + e.version);
            detail.setText(a.getString(2131689731, DriverActivity.formatSize(e.size)));
        }
        return row;
    }
}
