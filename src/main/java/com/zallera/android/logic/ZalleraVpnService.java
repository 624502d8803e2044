/*
 * Android VPN service that runs one connection at a time. Start commands arrive as intents and
 * wait in mPendingIntent until the bound VpnStateService is available. handle then stops any
 * running connection and either reports DISABLED for a disconnect or loads the profile by UUID and
 * starts a worker thread. The worker asks IkeDaemon to initiate with the profile, builds and
 * establishes the tunnel with the address it returns, and reports CONNECTED or an error state to
 * VpnStateService. stopConnection waits for the worker, terminates the daemon and closes the
 * tunnel; it runs before each command is handled and on destroy.
 */
package com.zallera.android.logic;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;

import com.zallera.android.data.VpnProfile;
import com.zallera.android.data.VpnProfileDataSource;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Runs one VPN connection at a time: hands the stored profile to the IKE daemon and, once the
 * daemon is up, builds the tunnel from the profile. Progress goes to VpnStateService.
 */
public class ZalleraVpnService extends VpnService {
    public static final String KEY_UUID = "_uuid";
    public static final String DISCONNECT_ACTION = "com.zallera.android.logic.ZalleraVpnService.DISCONNECT";
    /**
     * Used when the profile has no MTU of its own.
     */
    private static final int DEFAULT_MTU = 1400;

    private VpnProfileDataSource mDataSource;
    private VpnStateService mService;
    /**
     * Holds one command while the binding is pending, so a later command overwrites an earlier
     * one.
     */
    private Intent mPendingIntent;
    private Thread mWorker;
    /**
     * Written by the worker thread and closed by stopConnection only after joining that worker, so
     * the join orders the write before the close.
     */
    private ParcelFileDescriptor mTunnel;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ((VpnStateService.LocalBinder) service).getService();
            if (mPendingIntent != null) {
                // Handles the command that arrived before the binding was ready.
                handle(mPendingIntent);
                mPendingIntent = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mDataSource = new VpnProfileDataSource(this).open();
        // Binding completes asynchronously, so mService stays null until onServiceConnected, and
        // onStartCommand holds commands back until then.
        bindService(new Intent(this, VpnStateService.class), mServiceConnection, BIND_AUTO_CREATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (mService == null) {
                mPendingIntent = intent;
            } else {
                handle(intent);
            }
        }
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // until it is started again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopConnection();
        if (mService != null) {
            unbindService(mServiceConnection);
        }
        mDataSource.close();
        super.onDestroy();
    }

    private void handle(Intent intent) {
        // Runs for both actions, so the previous worker has finished and its daemon and tunnel are
        // gone before anything new starts.
        stopConnection();
        if (DISCONNECT_ACTION.equals(intent.getAction())) {
            mService.setState(VpnStateService.State.DISABLED);
            return;
        }
        final VpnProfile profile = findProfile(intent.getStringExtra(KEY_UUID));
        if (profile == null) {
            // A UUID that matches no stored profile leaves the connection stopped and reports
            // nothing to VpnStateService.
            return;
        }
        // Reported before the worker starts, and both reports go through VpnStateService's
        // main-thread handler. Listeners therefore see CONNECTING and a new connection ID before
        // this attempt's CONNECTED or error.
        mService.startConnection(profile);
        // The daemon call and tunnel setup run off the main thread; stopConnection later joins
        // this thread.
        mWorker = new Thread(new Runnable() {
            @Override
            public void run() {
                connect(profile);
            }
        });
        mWorker.start();
    }

    private VpnProfile findProfile(String uuid) {
        for (VpnProfile profile : mDataSource.getAllVpnProfiles()) {
            if (profile.getUUID().toString().equals(uuid)) {
                return profile;
            }
        }
        return null;
    }

    private void connect(VpnProfile profile) {
        try {
            String address = IkeDaemon.initiate(profile);
            mTunnel = buildTunnel(profile, address).establish();
            if (mTunnel == null) {
                // Builder.establish returns null when the app is not prepared for VPN; throwing
                // turns that case into GENERIC_ERROR through the catch below.
                throw new IllegalStateException("no tunnel: the app is not prepared for VPN");
            }
            mService.setState(VpnStateService.State.CONNECTED);
        } catch (IkeDaemon.IkeException e) {
            // A daemon failure carries its own error state; AUTH_FAILED is the one state that
            // VpnStateService does not retry.
            mService.setError(e.getErrorState());
        } catch (Exception e) {
            // Any other failure may happen after the daemon is up, so it is terminated before the
            // error is reported.
            IkeDaemon.terminate();
            mService.setError(VpnStateService.ErrorState.GENERIC_ERROR);
        }
    }

    /**
     * The tunnel takes the client address the daemon was given, the profile's subnets (all traffic
     * when none), DNS servers, MTU and per-app choice.
     */
    private Builder buildTunnel(VpnProfile profile, String address) throws IOException {
        Builder builder = new Builder();
        builder.setSession(profile.getName());
        // A /32 prefix assigns the daemon's client address as a single host.
        builder.addAddress(InetAddress.getByName(address), 32);
        String subnets = profile.getIncludedSubnets();
        if (subnets == null || subnets.trim().isEmpty()) {
            subnets = "0.0.0.0/0";
        }
        for (String subnet : subnets.trim().split("\\s+")) {
            String[] parts = subnet.split("/");
            builder.addRoute(InetAddress.getByName(parts[0]), Integer.parseInt(parts[1]));
        }
        if (profile.getDnsServers() != null) {
            for (String server : profile.getDnsServers().trim().split("\\s+")) {
                builder.addDnsServer(InetAddress.getByName(server));
            }
        }
        builder.setMtu(profile.getMTU() != null ? profile.getMTU() : DEFAULT_MTU);
        // With SELECTED_APPS_DISABLE neither branch runs, so the set is ignored and the builder
        // applies no per-app rule.
        for (String app : profile.getSelectedAppsSet()) {
            try {
                if (profile.getSelectedAppsHandling() == VpnProfile.SelectedAppsHandling.SELECTED_APPS_ONLY) {
                    builder.addAllowedApplication(app);
                } else if (profile.getSelectedAppsHandling() == VpnProfile.SelectedAppsHandling.SELECTED_APPS_EXCLUDE) {
                    builder.addDisallowedApplication(app);
                }
            } catch (PackageManager.NameNotFoundException e) {
                // an uninstalled app needs no routing
            }
        }
        return builder;
    }

    private void stopConnection() {
        if (mWorker != null) {
            try {
                // Waits until any attempt in progress has returned, so the daemon is terminated
                // only after its initiate call has finished.
                mWorker.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller.
                Thread.currentThread().interrupt();
            }
            mWorker = null;
        }
        // Runs even when no worker was started.
        IkeDaemon.terminate();
        if (mTunnel != null) {
            try {
                mTunnel.close();
            } catch (IOException e) {
                // already closed
            }
            mTunnel = null;
        }
    }
}
