package com.zallera.android.ui;

import androidx.fragment.app.Fragment;

import com.zallera.android.data.VpnProfile;
import com.zallera.android.logic.VpnStateService;

/**
 * Holds the callbacks that VpnMainFragment gives its host activity.
 */
public class VpnProfileListFragment extends Fragment {

    public interface OnVpnProfileSelectedListener {
        void onVpnProfileSelected(VpnProfile profile);

        void onVpnState(VpnStateService.State state);
    }
}
