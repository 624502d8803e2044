/*
 * Holds one VPN connection's settings as mutable fields that VpnProfileDataSource copies to and
 * from a database row and that ZalleraVpnService reads when it builds the tunnel. Each new
 * instance gets a random UUID, which the data source replaces with the stored one when loading.
 * The row id stays -1 until an insert assigns one. A fresh profile starts with IKEV2_EAP, per-app
 * handling disabled and an empty app set.
 */
package com.zallera.android.data;

import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;

/**
 * One VPN connection's settings, as stored by VpnProfileDataSource.
 */
public class VpnProfile {

    /** Per-app VPN: in the order of the settings screen's spinner. */
    public enum SelectedAppsHandling {
        /**
         * The data source stores these constants by ordinal and reads them back by index, so
         * reordering or inserting constants changes what stored rows mean.
         */
        SELECTED_APPS_DISABLE,
        SELECTED_APPS_EXCLUDE,
        SELECTED_APPS_ONLY
    }

    /**
     * -1 marks a profile not yet stored; insertProfile sets the row id, and updateVpnProfile finds
     * the row by it.
     */
    private long mId = -1;
    private UUID mUUID;
    private String mName, mGateway, mUsername, mPassword, mCertificate, mUserCertificate, mLocalId, mRemoteId;
    private String mIncludedSubnets, mExcludedSubnets, mIkeProposal, mEspProposal, mDnsServers;
    /**
     * Boxed so that null means unset: the data source writes and reads such fields as SQL NULL,
     * and the tunnel builder uses 1400 for a null MTU.
     */
    private Integer mMTU, mPort, mNATKeepAlive, mFlags, mSplitTunneling;
    private VpnType mVpnType = VpnType.IKEV2_EAP;
    private SelectedAppsHandling mSelectedAppsHandling = SelectedAppsHandling.SELECTED_APPS_DISABLE;
    /**
     * The TreeSet keeps package names sorted and unique, so the space-joined string the data
     * source stores comes out in the same order for the same apps.
     */
    private SortedSet<String> mSelectedApps = new TreeSet<String>();

    public VpnProfile() {
        mUUID = UUID.randomUUID();
    }

    public long getId() { return mId; }
    public void setId(long id) { mId = id; }
    public UUID getUUID() { return mUUID; }
    public void setUUID(UUID uuid) { mUUID = uuid; }
    public String getName() { return mName; }
    public void setName(String name) { mName = name; }
    public String getGateway() { return mGateway; }
    public void setGateway(String gateway) { mGateway = gateway; }
    public VpnType getVpnType() { return mVpnType; }
    public void setVpnType(VpnType type) { mVpnType = type; }
    public String getUsername() { return mUsername; }
    public void setUsername(String username) { mUsername = username; }
    public String getPassword() { return mPassword; }
    public void setPassword(String password) { mPassword = password; }
    public void setCertificateAlias(String alias) { mCertificate = alias; }
    public String getUserCertificateAlias() { return mUserCertificate; }
    public String getLocalId() { return mLocalId; }
    public void setRemoteId(String remoteId) { mRemoteId = remoteId; }
    public Integer getMTU() { return mMTU; }
    public void setMTU(Integer mtu) { mMTU = mtu; }
    public void setPort(Integer port) { mPort = port; }
    public Integer getNATKeepAlive() { return mNATKeepAlive; }
    public void setNATKeepAlive(Integer keepalive) { mNATKeepAlive = keepalive; }
    public Integer getFlags() { return mFlags; }
    public void setFlags(Integer flags) { mFlags = flags; }
    public String getIncludedSubnets() { return mIncludedSubnets; }
    public void setIncludedSubnets(String subnets) { mIncludedSubnets = subnets; }
    public void setExcludedSubnets(String subnets) { mExcludedSubnets = subnets; }
    public void setSplitTunneling(Integer splitTunneling) { mSplitTunneling = splitTunneling; }
    public void setIkeProposal(String proposal) { mIkeProposal = proposal; }
    public void setEspProposal(String proposal) { mEspProposal = proposal; }
    public String getDnsServers() { return mDnsServers; }
    public void setDnsServers(String dnsServers) { mDnsServers = dnsServers; }
    public SelectedAppsHandling getSelectedAppsHandling() { return mSelectedAppsHandling; }
    public void setSelectedAppsHandling(SelectedAppsHandling handling) { mSelectedAppsHandling = handling; }
    /**
     * Hands out the profile's own set, so changes the caller makes to it change the profile.
     */
    public SortedSet<String> getSelectedAppsSet() { return mSelectedApps; }

    /** A null set counts as no apps. */
    public void setSelectedApps(SortedSet<String> apps) {
        // A non-null set is kept as given, so later changes to it show up in the profile.
        mSelectedApps = (apps == null) ? new TreeSet<String>() : apps;
    }
}
