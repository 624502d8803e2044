package com.zallera.android.logic;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.zallera.android.R;
import com.zallera.android.data.VpnProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * Bound service that keeps the VPN connection's state. ZalleraVpnService reports to it; screens
 * register listeners, which are told of every change on the main thread.
 */
public class VpnStateService extends Service {
    /** Seconds before a connection that failed with a retryable error is tried again. */
    static final int RETRY_TIMEOUT = 10;

    private final List<VpnStateListener> mListeners = new ArrayList<VpnStateListener>();
    private final IBinder mBinder = new LocalBinder();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mConnectionID = 0;
    private VpnProfile mProfile;
    private State mState = State.DISABLED;
    private ErrorState mError = ErrorState.NO_ERROR;
    private int mRetryTimeout;
    private int mRetryIn;

    public enum State {
        DISABLED,
        CONNECTING,
        CONNECTED,
        DISCONNECTING,
    }

    public enum ErrorState {
        NO_ERROR,
        AUTH_FAILED,
        LOOKUP_FAILED,
        GENERIC_ERROR,
    }

    public interface VpnStateListener {
        void stateChanged();
    }

    public class LocalBinder extends Binder {
        public VpnStateService getService() {
            return VpnStateService.this;
        }
    }

    private final Runnable mRetryTick = new Runnable() {
        @Override
        public void run() {
            mRetryIn--;
            if (mRetryIn > 0) {
                mHandler.postDelayed(this, 1000);
                notifyListeners();
            } else {
                connect(mProfile);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void registerListener(VpnStateListener listener) {
        mListeners.add(listener);
    }

    public void unregisterListener(VpnStateListener listener) {
        mListeners.remove(listener);
    }

    /** Counts the connections started, so a listener can tell a new attempt from the last one. */
    public long getConnectionID() {
        return mConnectionID;
    }

    public VpnProfile getProfile() {
        return mProfile;
    }

    public State getState() {
        return mState;
    }

    public ErrorState getErrorState() {
        return mError;
    }

    /** Length of the retry countdown in seconds; 0 when the error is not retried. */
    public int getRetryTimeout() {
        return mRetryTimeout;
    }

    /** Seconds left before the retry. */
    public int getRetryIn() {
        return mRetryIn;
    }

    public int getErrorText() {
        switch (mError) {
            case AUTH_FAILED:
                return R.string.error_auth_failed;
            case LOOKUP_FAILED:
                return R.string.error_lookup_failed;
            default:
                return R.string.error_generic;
        }
    }

    /**
     * Starts a connection with the stored profile of the same UUID; a running one is replaced.
     */
    public void connect(VpnProfile profile) {
        resetRetry();
        Intent intent = new Intent(this, ZalleraVpnService.class);
        intent.putExtra(ZalleraVpnService.KEY_UUID, profile.getUUID().toString());
        startService(intent);
    }

    /** Goes through DISCONNECTING; the VPN service reports DISABLED once the tunnel is down. */
    public void disconnect() {
        resetRetry();
        mError = ErrorState.NO_ERROR;
        mState = State.DISCONNECTING;
        notifyListeners();
        startService(new Intent(this, ZalleraVpnService.class).setAction(ZalleraVpnService.DISCONNECT_ACTION));
    }

    /** Called by the VPN service, from any thread, as it starts connecting with the profile. */
    void startConnection(final VpnProfile profile) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                resetRetry();
                mConnectionID++;
                mProfile = profile;
                mError = ErrorState.NO_ERROR;
                mState = State.CONNECTING;
                notifyListeners();
            }
        });
    }

    void setState(final State state) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mState = state;
                notifyListeners();
            }
        });
    }

    /**
     * The connection failed: it is down, and unless the credentials were refused it is tried again
     * after RETRY_TIMEOUT seconds.
     */
    void setError(final ErrorState error) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mError = error;
                mState = State.DISABLED;
                if (error != ErrorState.AUTH_FAILED) {
                    mRetryTimeout = mRetryIn = RETRY_TIMEOUT;
                    mHandler.postDelayed(mRetryTick, 1000);
                }
                notifyListeners();
            }
        });
    }

    private void resetRetry() {
        mHandler.removeCallbacks(mRetryTick);
        mRetryTimeout = mRetryIn = 0;
    }

    private void notifyListeners() {
        for (VpnStateListener listener : new ArrayList<VpnStateListener>(mListeners)) {
            listener.stateChanged();
        }
    }
}
