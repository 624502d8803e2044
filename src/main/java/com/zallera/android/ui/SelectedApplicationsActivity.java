/*
 * Lets the user tick installed applications and hands the ticked package names back to the caller.
 * The caller's list seeds a sorted set of package names, and each installed application becomes an
 * entry flagged as selected when its package is in that set. The entries are sorted and shown in a
 * multiple-choice list with icons. Each click flips both the entry's flag and the set. On back,
 * the set is returned as a list.
 */
package com.zallera.android.ui;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zallera.android.ui.adapter.SelectedApplicationEntry;
import com.zallera.android.util.Tool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Lists the installed applications by name, checked where their package is in the
 * "selected_apps_list" extra. Leaving the screen returns the selection under the same key.
 */
public class SelectedApplicationsActivity extends AppCompatActivity {
    public static final String KEY_SELECTED_APPS = "selected_apps_list";

    /**
     * A TreeSet drops duplicates from the incoming extra and keeps the returned list ordered by
     * package name, so the extra ["com.b", "com.a", "com.b"] comes back as ["com.a", "com.b"].
     */
    private final SortedSet<String> mSelection = new TreeSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is null when the caller passes none, and the screen then starts with nothing
        // selected.
        ArrayList<String> selected = getIntent().getStringArrayListExtra(KEY_SELECTED_APPS);
        if (selected != null) {
            mSelection.addAll(selected);
        }

        PackageManager packageManager = getPackageManager();
        List<SelectedApplicationEntry> entries = new ArrayList<>();
        for (ApplicationInfo info : packageManager.getInstalledApplications(0)) {
            SelectedApplicationEntry entry = new SelectedApplicationEntry(packageManager, info);
            // The flag is set before sorting, so it moves with its entry to that entry's new
            // position.
            entry.setSelected(mSelection.contains(info.packageName));
            entries.add(entry);
        }
        // Sorting uses the entries' own ordering and must come before the adapter and the check
        // loop below, because list positions index into this sorted list.
        Collections.sort(entries);

        // This converts 32dp to pixels, for example 64 px at a density of 2.0.
        final int iconSize = (int) Tool.dp2px(32, this);
        final ArrayAdapter<SelectedApplicationEntry> adapter = new ArrayAdapter<SelectedApplicationEntry>(this,
                android.R.layout.simple_list_item_multiple_choice, entries) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                Drawable icon = getItem(position).getIcon();
                if (icon != null) {
                    // setCompoundDrawablesRelative draws with the drawable's current bounds, so
                    // the icon needs them set to show at 32dp.
                    icon.setBounds(0, 0, iconSize, iconSize);
                }
                // Passing a null icon still runs, which clears any icon left on a recycled
                // convertView.
                view.setCompoundDrawablesRelative(icon, null, null, null);
                return view;
            }
        };

        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(adapter);
        // The ListView keeps its own checked state, so it is seeded from the entry flags or every
        // row would start unchecked.
        for (int i = 0; i < entries.size(); i++) {
            list.setItemChecked(i, entries.get(i).isSelected());
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SelectedApplicationEntry entry = adapter.getItem(position);
                // The returned selection comes from the entry flag and the set, not from the
                // list's checked state. Both flip on each click, so they stay in step.
                entry.setSelected(!entry.isSelected());
                if (entry.isSelected()) {
                    mSelection.add(entry.getInfo().packageName);
                } else {
                    mSelection.remove(entry.getInfo().packageName);
                }
            }
        });
        setContentView(list);
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putStringArrayListExtra(KEY_SELECTED_APPS, new ArrayList<>(mSelection));
        // The result must be set before super.onBackPressed() finishes the activity, so that it
        // reaches the caller.
        setResult(RESULT_OK, data);
        super.onBackPressed();
    }
}
