/*
 * Browses the device's folders inside the app. onCreate restores the last browsed folder from
 * settings, falls back to the external storage root, and wires the list and the two buttons to
 * listeners. reload rebuilds entries and the adapter's labels from currentDir and keeps them
 * index-aligned, so a tapped row position maps straight to its File. onResume reloads, so the
 * listing and the access button follow any permission change made while the screen was away.
 */
package com.mw2.recomp;

import R.FileBrowserClickListener;
import R.ItemClickListener;
import R.SettingsStore;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The app's own file browser: lists a folder, opens folders, and returns the picked file or the
 * current folder with RESULT_OK and its absolute path in the "path" extra.
 */
public final class FileBrowserActivity extends AppCompatActivity {
    public SettingsStore prefs;
    public File currentDir;
    /** The listed rows: the parent folder first (when there is one), then folders, then files. */
    public final ArrayList<File> entries = new ArrayList<>();
    public TextView pathText;
    public View accessButton;
    public ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_browser);
        prefs = new SettingsStore(this);
        String last = prefs.getPrefs().getString("lastBrowsed", "");
        // A saved path that is no longer a folder falls back to the external storage root.
        currentDir = last != null && new File(last).isDirectory() ? new File(last) : Environment.getExternalStorageDirectory();
        pathText = findViewById(R.id.browser_path);
        accessButton = findViewById(R.id.browser_access);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView list = findViewById(R.id.browser_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new ItemClickListener(this, 1));
        findViewById(R.id.browser_use_folder).setOnClickListener(new FileBrowserClickListener(this, 0));
        accessButton.setOnClickListener(new FileBrowserClickListener(this, 1));
        reload();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Access may have been granted in the settings screen meanwhile.
        reload();
    }

    /** Lists currentDir again; a folder that cannot be listed shows the storage access button. */
    public void reload() {
        // entries and labels must grow in step: list position i shows labels[i] and stands for
        // entries[i], including the ".." row at position 0.
        entries.clear();
        ArrayList<String> labels = new ArrayList<>();
        File parent = currentDir.getParentFile();
        if (parent != null) {
            entries.add(parent);
            labels.add("..");
        }
        File[] files = currentDir.listFiles();
        // listFiles returns null when the folder cannot be read, and that null is taken as missing
        // access, which shows the button.
        accessButton.setVisibility(files == null ? View.VISIBLE : View.GONE);
        if (files != null) {
            // Folders sort before files because false orders before true, then by lower-cased
            // name; for example Saves, a.iso and B.bin list as Saves/, a.iso, B.bin.
            Arrays.sort(files, Comparator.comparing((File f) -> !f.isDirectory()).thenComparing(f -> f.getName().toLowerCase()));
            for (File f : files) {
                entries.add(f);
                labels.add(f.isDirectory() ? f.getName() + "/" : f.getName());
            }
        }
        pathText.setText(currentDir.getAbsolutePath());
        adapter.clear();
        adapter.addAll(labels);
    }
}
