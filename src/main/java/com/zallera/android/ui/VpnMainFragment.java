/*
 * Shows the state of a VPN connection held by a bound VpnStateService and lets the user start or
 * stop it. onCreate binds the service and opens the profile data source, taking the first stored
 * profile or building and storing a default one; onDestroy releases both. The service connection
 * and onStart/onStop share mService and mVisible, so the fragment is a state listener only while
 * it is both started and bound, and whichever of the two happens last does the registering. Each
 * state change runs updateView, which shows either the error with its retry countdown or the
 * button and status text for the state, then passes the state on to the host listener.
 */
package com.zallera.android.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zallera.android.R;
import com.zallera.android.data.VpnProfile;
import com.zallera.android.data.VpnProfileDataSource;
import com.zallera.android.data.VpnType;
import com.zallera.android.data.parser.BasicParser;
import com.zallera.android.global.Singleton;
import com.zallera.android.logic.VpnStateService;
import com.zallera.android.network.NetManagerListener;
import com.zallera.android.ui.base.XBaseFragment;
import com.zallera.android.ui.base.XIntentManager;

import java.util.List;
import java.util.TreeSet;
import java.util.UUID;

public class VpnMainFragment extends XBaseFragment implements VpnStateService.VpnStateListener {

    @BindView(R.id.action)
    Button _actionBtn;

    @BindView(R.id.ticketing)
    Button _ticketing;

    @BindView(R.id.logo)
    ImageView _home_logo;

    @BindView(R.id.progress)
    ProgressBar _progress;

    @BindView(R.id.vpn_state)
    TextView _vpn_state;

    /**
     * Set in onAttach only when the host context implements the interface; otherwise it stays
     * null.
     */
    private VpnProfileListFragment.OnVpnProfileSelectedListener mListener;
    private VpnProfile mProfile;
    private VpnProfileDataSource mDataSource;
    private VpnStateService mService;
    /**
     * True between onStart and onStop; onServiceConnected reads it to decide whether to register
     * at once.
     */
    private boolean mVisible;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Once cleared, onStart, onStop and clicks skip the service until it connects again.
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ((VpnStateService.LocalBinder)service).getService();
            // The service can connect before or after onStart; registering here covers the case
            // where onStart ran while mService was still null.
            if (mVisible) {
                mService.registerListener(VpnMainFragment.this);
                updateView();
            }
        }
    };

    @Override
    public void initNetworkListener() {
        _netManagerListener = new NetManagerListener() {
            @Override
            public void onNetworkEvent(String CMD, String strResult, int nNetResult, BasicParser parser, int curCnt, int maxCnt, boolean isLast) {
                try {
                    // The indicator is hidden for every event, whatever the command.
                    hideIndicator();
                    if ( "NET_R_INSTALL_SUCCESS".equals(CMD) ) {
                        Log.d(TAG, "1234");
                    }
                    // This test is not chained to the one above, so an install-success event still
                    // reaches the parser error check in the else branch.
                    if ( "NET_R_CONCOMPLETE_SUCCESS".equals(CMD) ) {
                        Log.d(TAG, "Connection complete");
                    }
                    else {
                        // Any exception here, including one from a null parser, is caught and
                        // dropped by the catch below.
                        if (parser.isError()) {
                            showToastMessage(parser.getErrorData().getDpMsg());
                        }
                    }
                }
                catch (Exception e) {
                }
            }

            @Override
            public void onNetworkUploadProgress(BasicParser parser, int nNetResult) {
            }

            @Override
            public void onNetworkConnectedFail(boolean bForceQuit, int nNetResult) {
            }
        };
    }


    @OnClick(R.id.action)
    public void onClickAction() {
        // Clicks do nothing until the service is bound.
        if (null != mService) {
            // DISABLED and DISCONNECTING hand the profile to the listener. CONNECTED, and
            // CONNECTING (the button reads cancel), lead to a disconnect.
            if (mService.getState() != VpnStateService.State.CONNECTED
                    && mService.getState() != VpnStateService.State.CONNECTING) {
                mListener.onVpnProfileSelected(mProfile);
            } else {
                mService.disconnect();
            }
        }
    }

    @OnClick(R.id.ticketing)
    public void onClickTicketing() {
        XIntentManager.getInstance().push(getActivity(), PayActivity.class, true, 0, false );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Context context = getActivity().getApplicationContext();
        final Intent intent = new Intent(context, VpnStateService.class);
        // The bind uses the application context, and onDestroy must unbind through that same
        // context.
        context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        mDataSource = new VpnProfileDataSource(getActivity());
        // The source must be open before the query below and stays open until onDestroy closes it.
        mDataSource.open();

        List<VpnProfile> profiles = mDataSource.getAllVpnProfiles();
        // A null or empty list leads to a new profile filled with defaults and inserted; otherwise
        // the first stored profile is used.
        if (profiles == null || (profiles != null && profiles.size() == 0) ) {
            mProfile = new VpnProfile();
            updateProfileData();
            mDataSource.insertProfile(mProfile);
        } else {
            mProfile = profiles.get(0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = createViewX(R.layout.vpn_main_fragment, inflater, container, savedInstanceState);
        // initView runs 100 ms later on this thread's handler, after the view returned here has
        // been handed back to the framework.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initView();
            }
        },100);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // mVisible is set before the check so that a service connecting later also registers.
        mVisible = true;
        if (mService != null) {
            mService.registerListener(this);
            updateView();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        mVisible = false;
        if (mService != null) {
            // Unregistering stops state callbacks, and so view updates, while the fragment is
            // stopped.
            mService.unregisterListener(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The bind from onCreate is released even when the service never connected or has gone.
        Context context = getActivity().getApplicationContext();
        context.unbindService(mServiceConnection);
        mDataSource.close();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof VpnProfileListFragment.OnVpnProfileSelectedListener) {
            mListener = (VpnProfileListFragment.OnVpnProfileSelectedListener)context;
        }
    }

    @Override
    public void stateChanged() {
        // Called by the service on each state change while registered.
        updateView();
    }

    private void initView() {
        // Exactly one of the two buttons is shown: the action button when the ticketing flag is
        // set, the ticketing button otherwise.
        if (Singleton.I().isTicketing()) {
            _ticketing.setVisibility(View.GONE);
            _actionBtn.setVisibility(View.VISIBLE);
        }
        else {
            _ticketing.setVisibility(View.VISIBLE);
            _actionBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Callers only invoke this with mService non-null. The service values are read before the
     * activity check, and a detached fragment leaves the view unchanged.
     */
    public void updateView() {

        long connectionID = mService.getConnectionID();
        VpnProfile profile = mService.getProfile();
        VpnStateService.State state = mService.getState();
        VpnStateService.ErrorState error = mService.getErrorState();

        if (getActivity() == null){
            return;
        }

        // An error takes precedence: the state switch and the listener call below are skipped.
        if (reportError(connectionID, profile != null ? profile.getName() : "", error)) {
            return;
        }
        // reportError may have switched the bar to a determinate countdown on an earlier update,
        // so it is reset here.
        _progress.setIndeterminate(true);
        switch (state) {
            case DISABLED:
                _progress.setVisibility(View.GONE);
                _actionBtn.setText("Connect");
                _vpn_state.setText(R.string.state_disabled);
                break;
            case CONNECTING:
                _progress.setVisibility(View.VISIBLE);
                _actionBtn.setText(getString(android.R.string.cancel));
                _vpn_state.setText(R.string.state_connecting);
                break;
            case CONNECTED:
                _progress.setVisibility(View.GONE);
                _actionBtn.setText(getString(R.string.disconnect));
                _vpn_state.setText(R.string.state_connected);
                break;
            case DISCONNECTING:
                _progress.setVisibility(View.VISIBLE);
                _actionBtn.setText("...");
                _vpn_state.setText(R.string.state_disconnecting);
                break;
        }
        // The host listener hears each state that is shown without an error.
        mListener.onVpnState(state);
    }

    /**
     * Returns false for NO_ERROR so updateView goes on. Otherwise it shows the error text and the
     * retry progress and returns true.
     */
    private boolean reportError(long connectionID, String profileName, VpnStateService.ErrorState error) {
        if (error == VpnStateService.ErrorState.NO_ERROR) {
            return false;
        }
        int retryIn = mService.getRetryIn();
        // For a retry timeout of 30 and retryIn of 12, the bar shows 12 of 30. When retryIn is 0
        // and the timeout is positive, visibility is left as it was.
        if (retryIn > 0) {
            _progress.setIndeterminate(false);
            _progress.setMax(mService.getRetryTimeout());
            _progress.setProgress(retryIn);
            _progress.setVisibility(View.VISIBLE);
        } else if (mService.getRetryTimeout() <= 0) {
            _progress.setVisibility(View.GONE);
        }
        String msg = getString(R.string.error_format, getString(mService.getErrorText()));
        _vpn_state.setText(msg);
        return true;
    }

    /**
     * Fills the already created mProfile with fixed defaults and a new random UUID before onCreate
     * inserts it.
     */
    private void updateProfileData() {
        VpnType vpnType = VpnType.IKEV2_EAP;
        String username = null;
        String password = null;

        mProfile.setName("gateway.example");
        mProfile.setGateway("gateway.example");
        mProfile.setVpnType(VpnType.IKEV2_EAP);

        // Credentials are set only when the type includes the USER_PASS feature.
        if (vpnType.has(VpnType.VpnTypeFeature.USER_PASS)) {
            username = "demo_user";
            password = "YOUR_PASSWORD";
            if (username != null) {
                username = username.trim();
            }
            if (password != null) {
                password = password.trim();
                // A password that is empty after trimming is stored as null.
                if (password.isEmpty()) {
                    password = null;
                }
            }

            mProfile.setUsername(username);
            mProfile.setPassword(password);
        }
        vpnType.has(VpnType.VpnTypeFeature.CERTIFICATE);
        mProfile.setCertificateAlias(null);
        mProfile.setRemoteId(null);

        mProfile.setMTU(null);
        mProfile.setPort(null);
        mProfile.setNATKeepAlive(null);
        mProfile.setFlags(0);
        mProfile.setIncludedSubnets(null);
        mProfile.setExcludedSubnets(null);
        mProfile.setSplitTunneling(null);
        // An empty app set, with selected-app handling disabled.
        TreeSet<String> selectedApps = new TreeSet<String>();
        mProfile.setSelectedAppsHandling(VpnProfile.SelectedAppsHandling.SELECTED_APPS_DISABLE);
        mProfile.setSelectedApps(selectedApps);
        mProfile.setIkeProposal(null);
        mProfile.setEspProposal(null);
        mProfile.setDnsServers(null);
        mProfile.setUUID(UUID.randomUUID());
    }
}
