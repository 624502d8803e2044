/*
 * Shows VPN profiles as list rows sorted by name, ignoring case. It keeps that order by sorting
 * the caller's list in place, once at construction and again on every notifyDataSetChanged. Each
 * row shows the name and gateway, a user line chosen from the profile type's features, and a
 * certificate alias line for certificate types.
 */
package com.zallera.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zallera.android.R;
import com.zallera.android.data.VpnProfile;
import com.zallera.android.data.VpnType;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VpnProfileAdapter extends ArrayAdapter<VpnProfile> {
    /**
     * The same list reference is handed to the superclass, so sorting it here reorders what
     * getItem returns and changes the caller's list too.
     */
    private final List<VpnProfile> items;
    private final int resource;

    public VpnProfileAdapter(Context context, int resource, List<VpnProfile> items) {
        super(context, resource, items);
        this.resource = resource;
        this.items = items;
        sortItems();
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating with a null parent means layout params declared on the row XML root are
            // not applied.
            convertView = LayoutInflater.from(getContext()).inflate(this.resource, null);
        }
        VpnProfile profile = getItem(pos);
        TextView name = convertView.findViewById(R.id.profile_item_name);
        name.setText(profile.getName());
        TextView gateway = convertView.findViewById(R.id.profile_item_gateway);
        gateway.setText(getContext().getString(R.string.profile_gateway_label) + ": " + profile.getGateway());
        TextView username = convertView.findViewById(R.id.profile_item_username);
        // Username takes priority. A type with USER_PASS shows the username even if it also has
        // CERTIFICATE. A certificate type shows its local id only when one is set, and otherwise
        // the line is hidden.
        if (profile.getVpnType().has(VpnType.VpnTypeFeature.USER_PASS)) {
            username.setVisibility(View.VISIBLE);
            username.setText(getContext().getString(R.string.profile_username_label) + ": " + profile.getUsername());
        }
        else if (profile.getVpnType().has(VpnType.VpnTypeFeature.CERTIFICATE) && profile.getLocalId() != null) {
            username.setVisibility(View.VISIBLE);
            username.setText(getContext().getString(R.string.profile_user_select_id_label) + ": " + profile.getLocalId());
        }
        else {
            username.setVisibility(View.GONE);
        }
        TextView certificate = convertView.findViewById(R.id.profile_item_certificate);
        // Visibility is set in every branch because rows are recycled; a branch that left it unset
        // would keep the previous profile's state.
        if (profile.getVpnType().has(VpnType.VpnTypeFeature.CERTIFICATE)) {
            certificate.setText(getContext().getString(R.string.profile_user_certificate_label) + ": " + profile.getUserCertificateAlias());
            certificate.setVisibility(View.VISIBLE);
        }
        else {
            certificate.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Sorts before notifying, so observers rebuilding views see the new order.
        sortItems();
        super.notifyDataSetChanged();
    }

    private void sortItems() {
        Collections.sort(this.items, new Comparator<VpnProfile>() {
            public int compare(VpnProfile profile1, VpnProfile profile2) {
                // Both names must be non-null, or compareToIgnoreCase throws during the sort.
                return profile1.getName().compareToIgnoreCase(profile2.getName());
            }
        });
    }
}
