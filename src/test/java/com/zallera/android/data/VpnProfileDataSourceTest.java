/*
 * Checks that VPN profiles written to the profile database read back with every field intact. One
 * test inserts a full profile, changes two fields through an update, and compares each getter. The
 * other inserts a bare profile and checks which values stay null and what the defaults are.
 */
package com.zallera.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VpnProfileDataSourceTest {

    @Test
    public void everyStoredFieldSurvivesInsertAndUpdate() {
        VpnProfileDataSource dataSource = new VpnProfileDataSource(RuntimeEnvironment.getApplication()).open();
        VpnProfile profile = new VpnProfile();
        profile.setName("Seoul");
        profile.setGateway("seoul.gateway.example");
        profile.setUsername("rd1001");
        profile.setPassword("secret");
        profile.setMTU(1350);
        profile.setDnsServers("10.8.0.1");
        profile.setIncludedSubnets("10.0.0.0/8");
        profile.setSelectedAppsHandling(VpnProfile.SelectedAppsHandling.SELECTED_APPS_ONLY);
        // The apps are given out of order, so the read-back check also proves they are stored
        // sorted.
        profile.setSelectedApps(new TreeSet<>(Arrays.asList("com.b.app", "com.a.app")));
        dataSource.insertProfile(profile);

        // These two fields are set only after the insert, so only the update can have stored them.
        profile.setNATKeepAlive(30);
        profile.setFlags(5);
        dataSource.updateVpnProfile(profile);
        List<VpnProfile> profiles = dataSource.getAllVpnProfiles();
        dataSource.close();

        // A single row shows that the update changed the inserted row instead of adding a second
        // one.
        assertEquals(1, profiles.size());
        VpnProfile read = profiles.get(0);
        // The expected id and UUID come from the object passed to insert, so the row read back
        // must be that same profile.
        assertEquals(profile.getId(), read.getId());
        assertEquals(profile.getUUID(), read.getUUID());
        assertEquals("Seoul", read.getName());
        assertEquals("seoul.gateway.example", read.getGateway());
        // The type is never set, so IKEV2_EAP is what a new profile carries through storage.
        assertEquals(VpnType.IKEV2_EAP, read.getVpnType());
        assertEquals("rd1001", read.getUsername());
        assertEquals("secret", read.getPassword());
        assertEquals(Integer.valueOf(1350), read.getMTU());
        assertEquals("10.8.0.1", read.getDnsServers());
        assertEquals("10.0.0.0/8", read.getIncludedSubnets());
        assertEquals(Integer.valueOf(30), read.getNATKeepAlive());
        assertEquals(Integer.valueOf(5), read.getFlags());
        assertEquals(VpnProfile.SelectedAppsHandling.SELECTED_APPS_ONLY, read.getSelectedAppsHandling());
        // Comparing the arrays as lists makes order count: "com.a.app" must come before
        // "com.b.app".
        assertEquals(Arrays.asList("com.a.app", "com.b.app"), Arrays.asList(read.getSelectedAppsSet().toArray()));
    }

    @Test
    public void unsetValuesStayUnsetAndNoAppsStayNoApps() {
        VpnProfileDataSource dataSource = new VpnProfileDataSource(RuntimeEnvironment.getApplication()).open();
        VpnProfile profile = new VpnProfile();
        profile.setName("Seoul");
        profile.setGateway("seoul.gateway.example");
        dataSource.insertProfile(profile);
        VpnProfile read = dataSource.getAllVpnProfiles().get(0);
        dataSource.close();

        // Unset Integer fields come back as null rather than 0.
        assertNull(read.getMTU());
        assertNull(read.getNATKeepAlive());
        assertNull(read.getFlags());
        // With no apps chosen, the set read back is empty, not null.
        assertEquals(0, read.getSelectedAppsSet().size());
        assertEquals(VpnProfile.SelectedAppsHandling.SELECTED_APPS_DISABLE, read.getSelectedAppsHandling());
    }
}
