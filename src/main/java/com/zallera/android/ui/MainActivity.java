/*
 * Main screen that binds to VpnStateService, shows its state, and connects or disconnects with the
 * first stored profile. While the activity is started it is registered as a state listener, and
 * each change redraws the status text, button label and progress bar; a pending error and its
 * retry countdown are shown in place of the state. On creation and after a successful payment it
 * sends the stored purchase to the server. A successful check-in stores the returned token and
 * ids, writes the server's VPN settings into the first profile and shows the expiry date. The
 * navigation drawer opens the settings screen.
 */
package com.zallera.android.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.anjlab.android.iab.v3.PurchaseData;
import com.google.android.material.navigation.NavigationView;
import com.zallera.android.R;
import com.zallera.android.data.VpnProfile;
import com.zallera.android.data.VpnProfileDataSource;
import com.zallera.android.data.VpnType;
import com.zallera.android.data.parser.BasicParser;
import com.zallera.android.data.parser.CheckInData;
import com.zallera.android.data.parser.CheckInDataParser;
import com.zallera.android.global.C;
import com.zallera.android.global.Singleton;
import com.zallera.android.logic.VKApplication;
import com.zallera.android.logic.VpnStateService;
import com.zallera.android.network.NetManager;
import com.zallera.android.network.NetManagerListener;
import com.zallera.android.ui.base.XAppCompactBaseActivity;
import com.zallera.android.ui.base.XIntentManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Main screen: the VPN panel of the bound VpnStateService, the subscription check-in, and the
 * navigation menu that opens the settings.
 */
public class MainActivity extends XAppCompactBaseActivity implements VpnStateService.VpnStateListener {
    /**
     * These request codes tell apart, in onActivityResult, the system VPN consent dialog and the
     * payment screen.
     */
    private static final int PREPARE_VPN_SERVICE = 0;
    private static final int REQUEST_PAY = 1;

    @BindView(R.id.nv_main_navigation_root)
    NavigationView _navigation_view;
    @BindView(R.id.toolbar)
    Toolbar _toolbar;
    @BindView(R.id.logo)
    ImageView _home_logo;
    @BindView(R.id.progress)
    ProgressBar _progress;
    @BindView(R.id.vpn_state)
    TextView _vpn_state;
    @BindView(R.id.expire_date)
    TextView _expire_date;
    @BindView(R.id.action)
    Button _actionBtn;
    @BindView(R.id.process_notice)
    TextView _process_notice;

    private VpnProfileDataSource mDataSource;
    private VpnStateService mService;
    /**
     * True between onStart and onStop. The binding can complete after onStart has already run, so
     * onServiceConnected uses this to decide whether to register the listener.
     */
    private boolean mVisible;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ((VpnStateService.LocalBinder) service).getService();
            if (mVisible) {
                // Registering only while visible matches the onStart/onStop pairing, so the
                // listener is added once per visible period.
                mService.registerListener(MainActivity.this);
                updateView();
            }
        }
    };

    @OnClick(R.id.action)
    public void onClickAction() {
        if (null != mService) {
            // DISABLED and DISCONNECTING lead to a new connection; CONNECTED and CONNECTING lead
            // to a disconnect, so the button also cancels an attempt in progress.
            if (mService.getState() != VpnStateService.State.CONNECTED
                    && mService.getState() != VpnStateService.State.CONNECTING) {
                // VpnService.prepare returns the consent dialog's intent when the app is not yet
                // the active VPN app, and null when it already is.
                Intent intent = VpnService.prepare(this);
                if (intent != null) {
                    startActivityForResult(intent, PREPARE_VPN_SERVICE);
                } else {
                    // Calls the result handler directly, so both paths share the connect code
                    // there.
                    onActivityResult(PREPARE_VPN_SERVICE, RESULT_OK, null);
                }
            } else {
                mService.disconnect();
            }
        }
    }

    @OnClick(R.id.ticketing)
    public void onClickTicketing() {
        // A RESULT_PAY_OK result from this screen starts a new check-in in onActivityResult.
        XIntentManager.getInstance().pushForResult(this, PayActivity.class, REQUEST_PAY, true, false, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentsViewBind(this, R.layout.activity_main);
        setSupportActionBar(_toolbar);

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, _toolbar, R.string.drawer_open, R.string.drawer_close);
        drawer.addDrawerListener(toggle);
        // Matches the toolbar's drawer icon to the drawer's current open or closed state.
        toggle.syncState();
        _navigation_view.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                drawer.closeDrawers();
                if (item.getItemId() == R.id.nav_setting) {
                    XIntentManager.getInstance().push(MainActivity.this, AppSettingExActivity.class, true);
                }
                return true;
            }
        });

        mDataSource = new VpnProfileDataSource(this);
        mDataSource.open();
        // Bound through the application context and unbound through the same context in onDestroy;
        // unbindService needs the same context that made the binding.
        getApplicationContext().bindService(new Intent(getApplicationContext(), VpnStateService.class),
                mServiceConnection, Context.BIND_AUTO_CREATE);

        initView();
        // Sends nothing when no purchase is stored.
        procCheckIn();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mVisible = true;
        if (mService != null) {
            mService.registerListener(this);
            // Redraws at once, because changes made while the activity was stopped were not
            // delivered to it.
            updateView();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mVisible = false;
        if (mService != null) {
            // While stopped the activity gets no state callbacks; the binding itself stays until
            // onDestroy.
            mService.unregisterListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        getApplicationContext().unbindService(mServiceConnection);
        mDataSource.close();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PREPARE_VPN_SERVICE && resultCode == RESULT_OK) {
            List<VpnProfile> profiles = mDataSource.getAllVpnProfiles();
            // The first profile in insertion order is the one saveProfile fills from the check-in.
            // With no profile stored yet, or the service not bound, nothing happens.
            if (mService != null && !profiles.isEmpty()) {
                mService.connect(profiles.get(0));
            }
        } else if (requestCode == REQUEST_PAY && resultCode == PayActivity.RESULT_PAY_OK) {
            procCheckIn();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void stateChanged() {
        updateView();
    }

    /**
     * The action button is shown once a subscription is checked in; until then only ticketing is.
     */
    private void initView() {
        // Shows exactly one of the two buttons, chosen by the Singleton flag; onCheckIn calls this
        // again after each reply.
        boolean ticketing = Singleton.I().isTicketing();
        findViewById(R.id.ticketing).setVisibility(ticketing ? View.GONE : View.VISIBLE);
        _actionBtn.setVisibility(ticketing ? View.VISIBLE : View.GONE);
    }

    private void updateView() {
        if (mService == null) {
            return;
        }
        // An error takes over the panel, so the state switch is skipped until a new connection or
        // a disconnect clears the error in VpnStateService.
        if (reportError(mService.getErrorState())) {
            return;
        }
        // Resets the determinate mode that reportError may have set, so the bar spins again for
        // the busy states.
        _progress.setIndeterminate(true);
        switch (mService.getState()) {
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
    }

    /**
     * Shows a pending error and, while a retry is counting down, how much of it is left.
     */
    private boolean reportError(VpnStateService.ErrorState error) {
        if (error == VpnStateService.ErrorState.NO_ERROR) {
            return false;
        }
        int retryIn = mService.getRetryIn();
        // During a retry the bar counts down: with a timeout of 10 and 7 seconds left it shows 7
        // of 10. Each tick of VpnStateService notifies again and redraws the bar.
        if (retryIn > 0) {
            _progress.setIndeterminate(false);
            _progress.setMax(mService.getRetryTimeout());
            _progress.setProgress(retryIn);
            _progress.setVisibility(View.VISIBLE);
        } else {
            _progress.setVisibility(View.GONE);
        }
        _actionBtn.setText("Connect");
        // Puts the error's string resource into the error format string.
        _vpn_state.setText(getString(R.string.error_format, getString(mService.getErrorText())));
        return true;
    }

    /**
     * Verifies the stored purchase with the server; nothing is sent without one.
     */
    private void procCheckIn() {
        if (!VKApplication.isPurchased()) {
            return;
        }
        PurchaseData pd = VKApplication.getPurchaseData();
        // Every callback of the network listener hides this indicator again, on success and on
        // failure.
        showIndicator("");
        // The purchase time is sent as whole seconds, through integer division of the milliseconds
        // by 1000; for example, 5999 ms is sent as 5.
        NetManager.getInstance().reqAppCheckIn(
                new CheckInDataParser(),
                _netManagerListener,
                Singleton.I().getAndroidId(),
                pd.purchaseToken,
                pd.productId,
                pd.orderId,
                String.valueOf((int) (pd.purchaseTime.getTime() / 1000)),
                getPurchaseState(pd.purchaseState),
                false
        );
    }

    private void onCheckIn(CheckInData data) {
        // Any other check state clears the stored token and bill key, and the server's message is
        // shown in the notice field.
        if (data.check_state == C.CHECK_IN_OK) {
            Singleton.I().set_token(data.token);
            Singleton.I().set_uid(data.uid);
            Singleton.I().set_rdid(data.rd_id);
            // The bill key is the token of the locally stored purchase, not a value from the
            // reply.
            Singleton.I().set_billkey(VKApplication.getPurchaseData().purchaseToken);
            saveProfile(data);
            // Multiplying by 1000L turns the seconds into the milliseconds Date expects, in long
            // arithmetic.
            _expire_date.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(data.expire_time * 1000L)));
            _process_notice.setText("");
        } else {
            Singleton.I().set_token("");
            Singleton.I().set_billkey("");
            _process_notice.setText(data.check_message);
        }
        // Redraws the button visibility after each check-in result.
        initView();
    }

    /**
     * The server's VPN settings go into the first stored profile, which is created when none is.
     */
    private void saveProfile(CheckInData data) {
        List<VpnProfile> profiles = mDataSource.getAllVpnProfiles();
        // Reusing the first row makes repeated check-ins update one profile instead of adding
        // rows; a new profile gets a fresh UUID from its constructor.
        VpnProfile profile = profiles.isEmpty() ? new VpnProfile() : profiles.get(0);
        profile.setName(data.vp_name);
        profile.setGateway(data.vp_gateway);
        profile.setVpnType(VpnType.IKEV2_EAP);
        // The EAP username and password come from the reply's rd_* fields.
        profile.setUsername(data.rd_id);
        profile.setPassword(data.rd_pwd);
        if (profiles.isEmpty()) {
            // insertProfile sets the new row id on the profile. A reply without a name or gateway
            // breaks the NOT NULL constraint, and nothing is stored.
            mDataSource.insertProfile(profile);
        } else {
            mDataSource.updateVpnProfile(profile);
        }
    }

    @Override
    public void initNetworkListener() {
        _netManagerListener = new NetManagerListener() {
            @Override
            public void onNetworkEvent(String CMD, String strResult, int nNetResult, BasicParser parser, int curCnt, int maxCnt, boolean isLast) {
                try {
                    hideIndicator();
                    // A reply that arrives after the activity has started finishing only hides the
                    // indicator.
                    if (isFinishing()) return;

                    // A check-in counts only when the command is the success command and the
                    // parser reports no error; the parser is then the CheckInDataParser that
                    // procCheckIn passed in.
                    if ("NET_R_CHECKIN_SUCCESS".equals(CMD) && !parser.isError()) {
                        onCheckIn(((CheckInDataParser) parser).get());
                    } else {
                        Log.d(TAG, "Failure complete");
                        if (parser.isError()) {
                            showToastMessage(parser.getErrorData().getDpMsg());
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onNetworkUploadProgress(BasicParser parser, int nNetResult) {
            }

            @Override
            public void onNetworkConnectedFail(boolean bForceQuit, int nNetResult) {
                // A failed connection only hides the indicator and shows no message.
                hideIndicator();
            }
        };
    }
}
