/*
 * Serves two screens from one adapter. kind chooses which activity the untyped activity field is
 * cast to and how positions map onto that activity's lists. getCount and getItem read those lists
 * on every call, so after a list changes the activity must call notifyDataSetChanged. getView
 * builds each camo row from scratch with its own listeners, and fills driver rows into a reused
 * two-line system layout.
 */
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
    /**
     * 0 means the camo packs screen and any other value the drivers screen; the activity object
     * must match, or the casts below throw.
     */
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
        DriverActivity driverActivity = (DriverActivity) activity;
        // The extra row is the phone's own driver. For example, 2 installed and 3 catalog drivers
        // give 6 rows: row 0, rows 1 and 2 installed, rows 3 to 5 catalog.
        return 1 + driverActivity.drivers.size() + driverActivity.visibleDrivers.size();
    }

    @Override
    public final Object getItem(int position) {
        if (kind == 0) {
            return ((CamoPacksActivity) activity).packs.get(position);
        }
        DriverActivity driverActivity = (DriverActivity) activity;
        if (position == 0) return null;
        int index = position - 1;
        // With 2 installed drivers, position 4 gives index 3, which is past drivers and so maps to
        // visibleDrivers.get(1).
        return index < driverActivity.drivers.size() ? driverActivity.drivers.get(index) : driverActivity.visibleDrivers.get(index - driverActivity.drivers.size());
    }

    @Override
    public final long getItemId(int position) {
        // The id is only the position, so ids shift whenever the lists change.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (kind == 0) {
            CamoPacksActivity camoActivity = (CamoPacksActivity) activity;
            CamoPack pack = (CamoPack) getItem(position);
            // convertView is not reused for camo rows, so each call creates new listeners bound to
            // the pack currently at this position.
            LinearLayout row = new LinearLayout(camoActivity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            // 8 dp converted to pixels: at density 2.0 the padding is 16 px.
            int pad = (int) (8 * camoActivity.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            TextView text = new TextView(camoActivity);
            // Up to three lines: the name, the author only when it is not empty, then the number
            // of camos.
            text.setText(pack.name + (pack.author.isEmpty() ? "" : "\n" + pack.author) + "\n" + pack.camos.size());
            row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            CheckBox use = new CheckBox(camoActivity);
            use.setText(com.mw2.recomp.R.string.camo_selected);
            // The box is ticked only while the pack's id is in gameState.animate, so a pack not in
            // either set shows as enabled and not in use.
            use.setChecked(camoActivity.gameState.animate.contains(pack.id));
            use.setOnCheckedChangeListener(new CamoPackToggleListener(camoActivity, pack, 0));
            row.addView(use);
            Switch on = new Switch(camoActivity);
            on.setText(com.mw2.recomp.R.string.camo_enabled);
            // The switch is on unless the pack's id is in gameState.off.
            on.setChecked(!camoActivity.gameState.off.contains(pack.id));
            on.setOnCheckedChangeListener(new CamoPackToggleListener(camoActivity, pack, 1));
            row.addView(on);
            row.setOnLongClickListener(new CamoPackLongClickListener(camoActivity, pack));
            return row;
        }
        DriverActivity driverActivity = (DriverActivity) activity;
        // Driver rows share one shape, so a recycled row is refilled. Both texts are set on every
        // path, so no stale text stays behind.
        View row = convertView != null ? convertView
                : driverActivity.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
        TextView title = row.findViewById(android.R.id.text1);
        TextView detail = row.findViewById(android.R.id.text2);
        Object item = getItem(position);
        // Only row 0 has no item: it is the phone's own driver.
        if (item == null) {
            title.setText(driverActivity.getString(2131689755));
            detail.setText("");
        } else if (item instanceof DriverInfo) {
            DriverInfo driver = (DriverInfo) item;
            // A space and the version are appended only when the version is not empty.
            title.setText(driver.name + (driver.version.isEmpty() ? "" : " " + driver.version));
            detail.setText(DriverActivity.verdictLabelFor(driverActivity, DriverInstaller.describeDriver(driver, driverActivity.prefs, driverActivity.catalog)));
        } else {
            ManifestEntry entry = (ManifestEntry) item;
            title.setText(entry.name + " " + entry.version);
            detail.setText(driverActivity.getString(2131689731, DriverActivity.formatSize(entry.size)));
        }
        return row;
    }
}
