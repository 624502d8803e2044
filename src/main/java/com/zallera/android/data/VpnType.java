package com.zallera.android.data;

import java.util.EnumSet;

/**
 * IKEv2 authentication types and what each needs from the profile.
 */
public enum VpnType {
    /** IKEv2 with EAP: the user logs in with username and password. */
    IKEV2_EAP("ikev2-eap", EnumSet.of(VpnTypeFeature.USER_PASS));

    public enum VpnTypeFeature {
        USER_PASS,
        CERTIFICATE
    }

    private final String mIdentifier;
    private final EnumSet<VpnTypeFeature> mFeatures;

    VpnType(String identifier, EnumSet<VpnTypeFeature> features) {
        mIdentifier = identifier;
        mFeatures = features;
    }

    /** The stored form of the type. */
    public String getIdentifier() {
        return mIdentifier;
    }

    public boolean has(VpnTypeFeature feature) {
        return mFeatures.contains(feature);
    }

    /** The type stored as identifier; an unknown one gives IKEV2_EAP. */
    public static VpnType fromIdentifier(String identifier) {
        for (VpnType type : values()) {
            if (type.mIdentifier.equals(identifier)) {
                return type;
            }
        }
        return IKEV2_EAP;
    }
}
