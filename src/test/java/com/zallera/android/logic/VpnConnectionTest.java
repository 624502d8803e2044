/*
 * Drives VPN connections through the state service against an in-process app host. Each test
 * stores a profile, calls connect, and polls the service state until it reaches an expected state
 * or error. The tests cover a connection that builds a tunnel and later shuts down, a failure when
 * the VPN manager gives no tunnel, and a gateway lookup failure with a retry countdown on the main
 * looper's clock. They also cover an authentication failure that schedules no retry and whose
 * error disconnect clears.
 */
package com.zallera.android.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.IVpnManager;
import android.os.Looper;

import com.zallera.android.R;
import com.zallera.android.data.VpnProfile;
import com.zallera.android.data.VpnProfileDataSource;
import com.zallera.android.host.AppHost;
import com.zallera.android.logic.VpnStateService.ErrorState;
import com.zallera.android.logic.VpnStateService.State;

import java.time.Duration;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VpnConnectionTest {
    private AppHost host;
    private VpnStateService service;
    private VpnProfileDataSource dataSource;

    @Before
    public void setUp() {
        host = new AppHost();
        service = host.stateService;
        // Each test opens its own data source on the host's application, and tearDown closes it.
        dataSource = new VpnProfileDataSource(host.app).open();
    }

    @After
    public void tearDown() {
        dataSource.close();
    }

    /**
     * Callers use the returned profile, which is the object insertProfile hands back.
     */
    private VpnProfile storedProfile(String gateway, String username, String password) {
        VpnProfile profile = new VpnProfile();
        profile.setName("Seoul");
        profile.setGateway(gateway);
        profile.setUsername(username);
        profile.setPassword(password);
        return dataSource.insertProfile(profile);
    }

    @Test
    public void aStoredProfileWithAnExcludedApplicationConnectsThroughATunnelAndDisconnects() {
        VpnProfile profile = storedProfile("seoul.gateway.example", "rd1001", "secret");
        profile.setSelectedAppsHandling(VpnProfile.SelectedAppsHandling.SELECTED_APPS_EXCLUDE);
        profile.setSelectedApps(new TreeSet<>(Arrays.asList(host.app.getPackageName())));
        // The profile is saved again so that the stored copy carries the exclusion before
        // connecting.
        dataSource.updateVpnProfile(profile);
        service.connect(profile);
        // assertTrue fails when waitFor gives up at its 10000 limit before the state is CONNECTED.
        assertTrue(host.waitFor(() -> service.getState() == State.CONNECTED, 10000));
        // A non-null mTunnel on the VPN service shows that a tunnel was actually built.
        assertNotNull(ReflectionHelpers.getField(host.vpnService(), "mTunnel"));
        assertEquals(1, service.getConnectionID());
        assertEquals("Seoul", service.getProfile().getName());
        assertEquals(ErrorState.NO_ERROR, service.getErrorState());

        service.disconnect();
        // disconnect() sets DISCONNECTING at once, and DISABLED follows later, so the second check
        // has to poll.
        assertEquals(State.DISCONNECTING, service.getState());
        assertTrue(host.waitFor(() -> service.getState() == State.DISABLED, 10000));
    }

    @Test
    public void withoutATunnelTheConnectionFails() {
        // A null proxy as the VPN management service leaves the connection without a tunnel, which
        // ends in GENERIC_ERROR with the state back at DISABLED.
        ShadowServiceManager.addBinderService(Context.VPN_MANAGEMENT_SERVICE, IVpnManager.class,
                ReflectionHelpers.createNullProxy(IVpnManager.class));
        service.connect(storedProfile("seoul.gateway.example", "rd1001", "secret"));
        assertTrue(host.waitFor(() -> service.getErrorState() == ErrorState.GENERIC_ERROR, 10000));
        assertEquals(State.DISABLED, service.getState());
    }

    @Test
    public void anUnresolvableGatewayCountsDownAndRetries() {
        // The reserved .invalid domain never resolves, so the lookup always fails.
        service.connect(storedProfile("vpn.nowhere.invalid", "rd1001", "secret"));
        assertTrue(host.waitFor(() -> service.getErrorState() == ErrorState.LOOKUP_FAILED, 10000));
        assertEquals(State.DISABLED, service.getState());
        assertEquals(R.string.error_lookup_failed, service.getErrorText());
        // After the lookup failure, a retry is scheduled with the full RETRY_TIMEOUT.
        assertEquals(VpnStateService.RETRY_TIMEOUT, service.getRetryTimeout());

        // idleFor advances the main looper's clock, so the countdown runs without real waiting.
        // After 3 seconds, retryIn is RETRY_TIMEOUT - 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(VpnStateService.RETRY_TIMEOUT - 3, service.getRetryIn());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(VpnStateService.RETRY_TIMEOUT - 3));
        // Idling the remaining seconds lets the retry fire, and the second attempt raises the
        // connection id to 2.
        assertTrue(host.waitFor(() -> service.getConnectionID() == 2, 10000));
    }

    @Test
    public void missingCredentialsFailAuthenticationWithoutRetry() {
        // A null password ends in AUTH_FAILED with a retry timeout of 0, so no retry is scheduled.
        service.connect(storedProfile("seoul.gateway.example", "rd1001", null));
        assertTrue(host.waitFor(() -> service.getErrorState() == ErrorState.AUTH_FAILED, 10000));
        assertEquals(R.string.error_auth_failed, service.getErrorText());
        assertEquals(0, service.getRetryTimeout());

        service.disconnect();
        // disconnect() also resets the error state to NO_ERROR.
        assertEquals(ErrorState.NO_ERROR, service.getErrorState());
    }
}
