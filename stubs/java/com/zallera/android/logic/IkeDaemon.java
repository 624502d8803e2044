/*
 * STAND-IN for the native IKE daemon (charon behind libandroidbridge), which cannot run here.
 * It does the checks that come before a real IKE_SA: the gateway name must resolve and an EAP
 * profile must carry its credentials. Then the SA counts as up and the client gets a virtual
 * address from the 10.8.0.0/24 pool; no packet leaves this machine.
 */
package com.zallera.android.logic;

import com.zallera.android.data.VpnProfile;
import com.zallera.android.data.VpnType;

import java.net.InetAddress;
import java.net.UnknownHostException;

class IkeDaemon {
    private static int sLastHost = 1;

    static class IkeException extends Exception {
        private final VpnStateService.ErrorState mErrorState;

        IkeException(VpnStateService.ErrorState errorState) {
            super(errorState.name());
            mErrorState = errorState;
        }

        VpnStateService.ErrorState getErrorState() {
            return mErrorState;
        }
    }

    /** Brings the SA up for the profile and returns the client's virtual address. */
    static synchronized String initiate(VpnProfile profile) throws IkeException {
        try {
            InetAddress.getByName(profile.getGateway());
        } catch (UnknownHostException e) {
            throw new IkeException(VpnStateService.ErrorState.LOOKUP_FAILED);
        }
        if (profile.getVpnType().has(VpnType.VpnTypeFeature.USER_PASS)
                && (isEmpty(profile.getUsername()) || isEmpty(profile.getPassword()))) {
            throw new IkeException(VpnStateService.ErrorState.AUTH_FAILED);
        }
        sLastHost = sLastHost % 253 + 1;
        return "10.8.0." + (sLastHost + 1);
    }

    static synchronized void terminate() {
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
