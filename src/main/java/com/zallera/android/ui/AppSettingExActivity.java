/*
 * Edits the first stored VPN profile's per-app routing mode and app list, NAT keep-alive interval
 * and certificate/OCSP flags, then saves them through VpnProfileDataSource. onCreate binds the
 * views, wires the spinner and app-list row, opens the data source and fills the form from the
 * profile. The spinner listener and onActivityResult change the shared _cur_profile straight away,
 * while onSave validates and writes the keep-alive and flags. The data source stays open until
 * onDestroy closes it.
 */
package com.zallera.android.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputEditText;
import com.zallera.android.R;
import com.zallera.android.data.VpnProfile;
import com.zallera.android.data.VpnProfileDataSource;
import com.zallera.android.data.parser.BasicParser;
import com.zallera.android.network.NetManagerListener;
import com.zallera.android.ui.base.XAppCompactBaseActivity;
import com.zallera.android.ui.base.XIntentManager;
import com.zallera.android.ui.widget.TextInputLayoutHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class AppSettingExActivity extends XAppCompactBaseActivity {
    /**
     * Request code that onActivityResult matches to recognise results from
     * SelectedApplicationsActivity.
     */
    private static final int SELECT_APPLICATIONS = 1;

    @BindView(R.id.title)
    TextView _title;

    @BindView(R.id.apps_handling)
    Spinner _selectSelectedAppsHandling;

    @BindView(R.id.select_applications)
    RelativeLayout _select_applications_layout;

    @BindView(R.id.nat_keepalive_wrap)
    TextInputLayoutHelper _nat_keepalibe_wrap;

    @BindView(R.id.nat_keepalive)
    TextInputEditText _nat_keepalive;

    @BindView(R.id.cert_req)
    Switch _cert_req;

    @BindView(R.id.use_ocsp)
    Switch _use_ocsp;

    /**
     * Mirrors the spinner; updateAppsSelector reads it to show or hide the app-list row.
     */
    private VpnProfile.SelectedAppsHandling _selectedAppsHandling = VpnProfile.SelectedAppsHandling.SELECTED_APPS_DISABLE;
    private SortedSet<String> _selectedApps = new TreeSet<>();

    private VpnProfile _cur_profile = null;
    private VpnProfileDataSource _dataSource = null;

    @OnClick(R.id.back_layout)
    public void onClickBack() {
        XIntentManager.getInstance().pop(this);
    }

    @OnClick(R.id.save)
    public void onSave() {
        try {
            // An empty field passes validation and is saved as null; a value such as 5 or 200
            // fails, shows the range error and returns before anything is written.
            if (!validateInteger(_nat_keepalive,10,120)){
                _nat_keepalibe_wrap.setError(String.format(getString(R.string.alert_text_out_of_range), 10, 120));
                return;
            }

            // bit 1: peer certificate not required, bit 4: OCSP disabled
            int flags = 0 | (_cert_req.isChecked() ? 0 : 1 )
                        | (_use_ocsp.isChecked() ? 0 : 4);

            // Flags take only bits 1 and 4 here, e.g. certificate switch off and OCSP on gives 1,
            // both off gives 5.
            _cur_profile.setFlags( flags);

            _cur_profile.setNATKeepAlive(getInteger(_nat_keepalive));

            // The profile is written only after the range check, so an out-of-range keep-alive
            // leaves the stored profile unchanged.
            _dataSource.updateVpnProfile(_cur_profile);
            XIntentManager.getInstance().pop(this);

        } catch (Exception ex) {
        }
    }

    @OnClick(R.id.cancel)
    public void onCancel() {
        XIntentManager.getInstance().pop(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // The layout must be set before any bound view field such as _title is used below.
            setContentsViewBind(this, R.layout.activity_setting);

            _title.setText(getResources().getString(R.string.setting_title));

            // Before Lollipop the per-app controls are hidden, though the listener is still
            // attached.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                _selectSelectedAppsHandling.setVisibility(View.GONE);
                _select_applications_layout.setVisibility(View.GONE);
            }

            _selectSelectedAppsHandling.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    ((TextView) parent.getChildAt(0)).setTextColor(Color.parseColor("#ffffff"));

                    // The spinner position is used as the enum ordinal, so the spinner entries
                    // must follow the declaration order of SelectedAppsHandling.
                    _selectedAppsHandling = VpnProfile.SelectedAppsHandling.values()[position];

                    // Null until loadProfileData has found a profile, so early selection events
                    // only update the local state.
                    if (_cur_profile != null)
                        _cur_profile.setSelectedAppsHandling(_selectedAppsHandling);

                    updateAppsSelector();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    _selectedAppsHandling = VpnProfile.SelectedAppsHandling.SELECTED_APPS_DISABLE;
                    updateAppsSelector();
                }
            });

            _select_applications_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AppSettingExActivity.this,
                            SelectedApplicationsActivity.class);
                    // The current set is passed as an ArrayList, and the chosen list returns under
                    // the same key.
                    intent.putExtra("selected_apps_list",
                            new ArrayList<>(_selectedApps));
                    startActivityForResult(intent, SELECT_APPLICATIONS);
                }
            });

            // get the profile
            _dataSource = new VpnProfileDataSource(this);
            _dataSource.open();

            // Runs last because it needs the open data source and the listeners, whose callbacks
            // refresh the row.
            loadProfileData();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (_dataSource != null) {
            _dataSource.close();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SELECT_APPLICATIONS && resultCode == RESULT_OK) {
            ArrayList<String> selected = data.getStringArrayListExtra("selected_apps_list");
            // Wrapping in a TreeSet keeps the apps sorted and drops duplicates.
            _selectedApps = new TreeSet<>(selected);
            if (_cur_profile != null) {
                _cur_profile.setSelectedApps(_selectedApps);
                // The app list is stored at once, without waiting for Save.
                _dataSource.updateVpnProfile(_cur_profile);
            }
            updateAppsSelector();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Private Methods...
    private void loadProfileData() {
        try {
            List<VpnProfile> vpnProfileList = _dataSource.getAllVpnProfiles();

            // Only the first profile returned is edited.
            if (vpnProfileList != null && !(vpnProfileList.size() == 0))
                _cur_profile = vpnProfileList.get(0);

            // With no stored profile the screen shows a login prompt and closes before touching
            // any field.
            if (_cur_profile == null) {
                showToastMessage(getResources().getString(R.string.please_login));
                XIntentManager.getInstance().pop(this);
                return;
            }

            _selectedAppsHandling = _cur_profile.getSelectedAppsHandling();
            _selectedApps = _cur_profile.getSelectedAppsSet();

            // Setting the selection by ordinal lets the spinner listener fire and copy the same
            // mode back into the profile.
            _selectSelectedAppsHandling.setSelection(_selectedAppsHandling.ordinal());

            updateAppsSelector();

            Integer flags = _cur_profile.getFlags();

            // A cleared bit turns a switch on, and a null flags value turns both on, e.g. flags 4
            // gives certificate on and OCSP off.
            _cert_req.setChecked(flags == null ? true : ((flags & 1) == 0 ? true : false));
            _use_ocsp.setChecked(flags == null ? true : ((flags & 4) == 0 ? true : false));
            _nat_keepalive.setText(_cur_profile.getNATKeepAlive() != null ? _cur_profile.getNATKeepAlive().toString() : null);
        } catch (Exception ex) {}
    }

    private void updateAppsSelector()
    {
        // In disabled mode the row is both disabled and hidden; any other mode shows it with a
        // count-based summary.
        if (_selectedAppsHandling == VpnProfile.SelectedAppsHandling.SELECTED_APPS_DISABLE) {
            _select_applications_layout.setEnabled(false);
            _select_applications_layout.setVisibility(View.GONE);
        } else {
            _select_applications_layout.setEnabled(true);
            _select_applications_layout.setVisibility(View.VISIBLE);

            ((TextView) _select_applications_layout.findViewById(android.R.id.text1)).setText(R.string.profile_select_apps);

            String s;

            // The summary depends on the count, e.g. 3 apps uses the formatted string with 3.
            switch (_selectedApps.size()) {
                case 0:
                    s = getString(R.string.profile_select_no_apps);
                    break;

                case 1:
                    s = getString(R.string.profile_select_one_app);
                    break;

                default:
                    s = getString(R.string.profile_select_x_apps, _selectedApps.size());
                    break;
            }

            ((TextView) _select_applications_layout.findViewById(android.R.id.text2)).setText(s);
        }
    }

    @Override
    public void initNetworkListener() {
        // Each network event hides the progress indicator and, unless the activity is finishing,
        // shows the parser's error message for any command other than the purchase success.
        _netManagerListener = new NetManagerListener() {
            @Override
            public void onNetworkEvent(String CMD, String strResult, int nNetResult, BasicParser parser, int curCnt, int maxCnt, boolean isLast) {

                try {
                    hideIndicator();

                    if (isFinishing())
                        return;

                    if (!"NET_R_PURCHASE_SUCCESS".equals(CMD)) {

                        Log.d(TAG, "Failure complete");

                        if (parser.isError())
                            showToastMessage(parser.getErrorData().getDpMsg());
                    }

                } catch (Exception ex) {
                }
            }

            @Override
            public void onNetworkConnectedFail(boolean bForceQuit, int nNetResult)
            {
            }

            @Override
            public void onNetworkUploadProgress(final BasicParser parser, final int nNetResult)
            {
            }
        };
    }

    private Integer getInteger(EditText text)
    {
        // Returns null both for blank text and for text that is not a valid integer.
        String s = text.getText().toString().trim();
        try {
            return s.isEmpty() ? null : Integer.valueOf(s);
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    private boolean validateInteger(EditText text, Integer minimum, Integer maximum)
    {
        String s = text.getText().toString().trim();
        try {
            // A blank field counts as valid, so the keep-alive setting is optional.
            if (s.isEmpty()) {
                return true;
            }
            int i = Integer.valueOf(s);
            // Both bounds are inclusive, so 10 and 120 pass.
            return minimum <= i && i <= maximum;
        } catch (NumberFormatException ex) {
            return false;
        }
    }
}
