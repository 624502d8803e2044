/*
 * Wraps an installed application's info with its display label, icon and a changeable selection
 * flag, so a list can show and check applications. Entries sort by label using collation for the
 * default locale.
 */
package com.zallera.android.ui.adapter;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import java.text.Collator;

public class SelectedApplicationEntry implements Comparable<SelectedApplicationEntry> {
    private final Drawable mIcon;
    private final ApplicationInfo mInfo;
    private final String mName;
    private boolean mSelected;

    public SelectedApplicationEntry(PackageManager packageManager, ApplicationInfo applicationInfo) {
        this.mInfo = applicationInfo;
        CharSequence label = applicationInfo.loadLabel(packageManager);
        // Falls back to the package name when no label is loaded, so toString and compareTo never
        // see a null name.
        this.mName = label == null ? applicationInfo.packageName : label.toString();
        this.mIcon = applicationInfo.loadIcon(packageManager);
    }

    public void setSelected(boolean selected) {
        this.mSelected = selected;
    }

    public boolean isSelected() {
        return this.mSelected;
    }

    public ApplicationInfo getInfo() {
        return this.mInfo;
    }

    public Drawable getIcon() {
        return this.mIcon;
    }

    public String toString() {
        return this.mName;
    }

    public int compareTo(@NonNull SelectedApplicationEntry another) {
        // A Collator for the current default locale orders labels by language rules rather than
        // raw character codes; it is looked up again on each comparison.
        return Collator.getInstance().compare(toString(), another.toString());
    }
}
