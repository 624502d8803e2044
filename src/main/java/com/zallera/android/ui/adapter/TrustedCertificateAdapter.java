/*
 * Adapts trusted certificate entries to list rows that show each subject's primary and secondary
 * text. Callers replace the contents through setData, which empties the adapter before adding the
 * new entries.
 */
package com.zallera.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zallera.android.R;
import com.zallera.android.security.TrustedCertificateEntry;

import java.util.List;

public class TrustedCertificateAdapter extends ArrayAdapter<TrustedCertificateEntry> {
    public TrustedCertificateAdapter(Context context) {
        super(context, R.layout.trusted_certificates_item);
    }

    public void setData(List<TrustedCertificateEntry> list) {
        // A null list leaves the adapter empty instead of failing.
        clear();
        if (list != null) {
            addAll(list);
        }
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled rows are reused. Otherwise the row is inflated against the parent with
            // attachToRoot false, so it gets the list's layout params without being added twice.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.trusted_certificates_item, parent, false);
        }
        TrustedCertificateEntry trustedCertificateEntry = getItem(pos);
        ((TextView) convertView.findViewById(R.id.subject_primary)).setText(trustedCertificateEntry.getSubjectPrimary());
        ((TextView) convertView.findViewById(R.id.subject_secondary)).setText(trustedCertificateEntry.getSubjectSecondary());
        return convertView;
    }
}
