/*
 * Tests AppSettingExActivity and SelectedApplicationsActivity against a profile store that setUp
 * seeds with one profile; stored() reads the first profile back after each action. save types a
 * NAT keepalive value and clicks save, and the settings screen finishes only when the value is
 * accepted. The application picker receives a selected-apps list in its intent extra and returns
 * the edited list under the same key.
 */
package com.zallera.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.zallera.android.R;
import com.zallera.android.data.VpnProfile;
import com.zallera.android.data.VpnProfileDataSource;
import com.zallera.android.host.AppHost;
import com.zallera.android.ui.adapter.SelectedApplicationEntry;
import com.zallera.android.ui.base.XIntentManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
        XIntentManager.getInstance().setBlockCancelForTransparentActivity();
        // stored() always reads index 0, so these tests rely on this profile being the first one
        // in the store.
        VpnProfileDataSource dataSource = new VpnProfileDataSource(host.app).open();
        VpnProfile profile = new VpnProfile();
        profile.setName("Seoul");
        profile.setGateway("seoul.gateway.example");
        dataSource.insertProfile(profile);
        dataSource.close();
    }

    /**
     * Opens and closes a data source on every call, so each read reflects what was last saved.
     */
    private VpnProfile stored() {
        VpnProfileDataSource dataSource = new VpnProfileDataSource(host.app).open();
        VpnProfile profile = dataSource.getAllVpnProfiles().get(0);
        dataSource.close();
        return profile;
    }

    private AppSettingExActivity open() {
        return Robolectric.buildActivity(AppSettingExActivity.class).setup().get();
    }

    private void save(AppSettingExActivity settings, String keepalive) {
        ((TextView) settings.findViewById(R.id.nat_keepalive)).setText(keepalive);
        settings.findViewById(R.id.save).performClick();
        host.waitFor(() -> true, 0);
    }

    @Test
    public void switchesAndKeepaliveAreSavedAndReadBack() {
        AppSettingExActivity settings = open();
        // Certificate request starts switched on.
        assertTrue(((Switch) settings.findViewById(R.id.cert_req)).isChecked());
        ((Switch) settings.findViewById(R.id.use_ocsp)).setChecked(false);
        save(settings, "30");

        assertTrue(settings.isFinishing());
        // With cert_req on and OCSP off the saved flags read 4; after also turning cert_req off
        // they read 5.
        assertEquals(Integer.valueOf(4), stored().getFlags());
        assertEquals(Integer.valueOf(30), stored().getNATKeepAlive());
        AppSettingExActivity again = open();
        assertTrue(((Switch) again.findViewById(R.id.cert_req)).isChecked());
        assertFalse(((Switch) again.findViewById(R.id.use_ocsp)).isChecked());
        assertEquals("30", ((TextView) again.findViewById(R.id.nat_keepalive)).getText().toString());

        ((Switch) again.findViewById(R.id.cert_req)).setChecked(false);
        // An empty keepalive clears the stored value to null.
        save(again, "");
        assertEquals(Integer.valueOf(5), stored().getFlags());
        assertNull(stored().getNATKeepAlive());
    }

    @Test
    public void keepaliveOutsideTenToHundredTwentyIsRefused() {
        AppSettingExActivity settings = open();
        // 9 and 121 are both refused: the error sits on the wrapping input layout, the screen
        // stays open and nothing is stored.
        save(settings, "9");
        assertFalse(settings.isFinishing());
        assertEquals("Please enter a number in the range from 10 - 120",
                ((TextInputLayout) settings.findViewById(R.id.nat_keepalive_wrap)).getError().toString());
        save(settings, "121");
        assertFalse(settings.isFinishing());
        assertNull(stored().getNATKeepAlive());

        // 120 is accepted, so the upper bound is inclusive.
        save(settings, "120");
        assertTrue(settings.isFinishing());
        assertEquals(Integer.valueOf(120), stored().getNATKeepAlive());
    }

    @Test
    public void perAppHandlingShowsTheRowAndAPickIsStoredAtOnce() {
        AppSettingExActivity settings = open();
        View row = settings.findViewById(R.id.select_applications);
        assertEquals(View.GONE, row.getVisibility());

        ((Spinner) settings.findViewById(R.id.apps_handling)).setSelection(VpnProfile.SelectedAppsHandling.SELECTED_APPS_ONLY.ordinal());
        host.waitFor(() -> row.getVisibility() == View.VISIBLE, 1000);
        assertEquals(settings.getString(R.string.profile_select_no_apps), ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

        row.performClick();
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(SelectedApplicationsActivity.class.getName(), pick.getComponent().getClassName());
        // Returns the packages out of order; the stored set reads back sorted.
        Intent picked = new Intent().putStringArrayListExtra("selected_apps_list", new ArrayList<>(Arrays.asList("com.b.app", "com.a.app")));
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, picked);

        // The pick is stored as soon as the result arrives, without pressing save.
        assertEquals(Arrays.asList("com.a.app", "com.b.app"), new ArrayList<>(stored().getSelectedAppsSet()));
        assertEquals(VpnProfile.SelectedAppsHandling.SELECTED_APPS_ONLY, stored().getSelectedAppsHandling());
        // The row summary uses the picked count, here 2.
        assertEquals(settings.getString(R.string.profile_select_x_apps, 2), ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
    }

    @Test
    public void installedApplicationsArePickedAndReturned() {
        // Two fake packages added through the shadow PackageManager, listed out of alphabetical
        // order.
        for (String name : new String[]{"org.zeta.browser", "com.alpha.mail"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.name = name;
            shadowOf(host.app.getPackageManager()).installPackage(info);
        }
        Intent intent = new Intent(host.app, SelectedApplicationsActivity.class)
                .putStringArrayListExtra("selected_apps_list", new ArrayList<>(Arrays.asList("org.zeta.browser")));
        SelectedApplicationsActivity select = Robolectric.buildActivity(SelectedApplicationsActivity.class, intent).setup().get();

        // The list is the content view's first child.
        ListView list = (ListView) ((ViewGroup) select.findViewById(android.R.id.content)).getChildAt(0);
        ArrayList<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            shown.add(((SelectedApplicationEntry) list.getItemAtPosition(i)).getInfo().packageName);
        }
        // The list also holds this app's own package, and order is not fixed, so positions are
        // looked up by name.
        assertTrue(shown.containsAll(Arrays.asList("org.zeta.browser", "com.alpha.mail", "com.zallera.android")));
        int zeta = shown.indexOf("org.zeta.browser");
        int alpha = shown.indexOf("com.alpha.mail");
        // Only the package named in the intent extra starts checked.
        assertTrue(list.isItemChecked(zeta));
        assertFalse(list.isItemChecked(alpha));

        // Checks alpha and unchecks zeta; back then returns RESULT_OK with only alpha.
        list.performItemClick(list.getChildAt(alpha), alpha, alpha);
        list.performItemClick(list.getChildAt(zeta), zeta, zeta);
        select.onBackPressed();

        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals(Arrays.asList("com.alpha.mail"), shadowOf(select).getResultIntent().getStringArrayListExtra("selected_apps_list"));
    }
}
