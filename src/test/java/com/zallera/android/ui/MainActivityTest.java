/*
 * Runs MainActivity and VpnMainFragment through whole user flows on Robolectric. AppHost provides
 * the application and a VPN state service that the tests also drive directly. setUp blocks cancel
 * for transparent activities and puts the TestSupport app config into the Singleton before any
 * activity is built. A purchase goes through a real PayActivity, and its result code is fed back
 * with receiveResult. Connections start from the action button or from connecting with a stored
 * profile. Assertions poll view text and visibility with host.waitFor because replies and state
 * changes arrive asynchronously.
 */
package com.zallera.android.ui;

import static com.zallera.android.TestSupport.purchase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.zallera.android.R;
import com.zallera.android.TestSupport;
import com.zallera.android.data.VpnProfile;
import com.zallera.android.data.VpnProfileDataSource;
import com.zallera.android.global.Singleton;
import com.zallera.android.host.AppHost;
import com.zallera.android.logic.VKApplication;
import com.zallera.android.logic.VpnStateService;
import com.zallera.android.ui.base.XAppCompactBaseActivity;
import com.zallera.android.ui.base.XBaseFragment;
import com.zallera.android.ui.base.XIntentManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        XIntentManager.getInstance().setBlockCancelForTransparentActivity();
        Singleton.I().setAppConfig(TestSupport.appConfig());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both read as not shown.
     */
    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** A profile in the store, connecting as the VPN service reports it. */
    private VpnProfile connecting(Activity activity, String gateway) {
        // Stores the profile through its own data source and closes it; the state service is then
        // given the same object through reflection, so it reports connecting without the consent
        // step.
        VpnProfileDataSource dataSource = new VpnProfileDataSource(activity).open();
        VpnProfile profile = new VpnProfile();
        profile.setName("Nowhere");
        profile.setGateway(gateway);
        dataSource.insertProfile(profile);
        dataSource.close();
        ReflectionHelpers.callInstanceMethod(host.stateService, "startConnection", ClassParameter.from(VpnProfile.class, profile));
        return profile;
    }

    /** A screen that hosts the VPN panel fragment with the callbacks that it asks of its activity. */
    public static class PanelHost extends XAppCompactBaseActivity
            implements XBaseFragment.OnFragmentInteractionListener, VpnProfileListFragment.OnVpnProfileSelectedListener {
        VpnProfile selected;

        @Override
        public void initNetworkListener() {
        }

        @Override
        public void onFragmentInteraction(String uri) {
        }

        @Override
        public void onVpnProfileSelected(VpnProfile profile) {
            selected = profile;
        }

        @Override
        public void onVpnState(VpnStateService.State state) {
        }
    }

    @Test
    public void aPurchaseChecksInAndTheVpnConnectsAndDisconnects() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown(main, R.id.ticketing));
        assertTrue(!shown(main, R.id.action));

        main.findViewById(R.id.ticketing).performClick();
        // The ticketing click starts PayActivity for a result; the captured intent is used both to
        // build that activity and to return its result.
        ShadowActivity.IntentForResult payIntent = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PayActivity.class.getName(), payIntent.intent.getComponent().getClassName());
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, payIntent.intent).setup().get();
        // Injects a store purchase directly; PayActivity reports it to the server and finishes.
        pay.onProductPurchased("zallera_month", purchase("zallera_month", System.currentTimeMillis()));
        assertTrue(host.waitFor(pay::isFinishing, 10000));
        // Hands PayActivity's result code back to MainActivity as the system would.
        shadowOf(main).receiveResult(payIntent.intent, shadowOf(pay).getResultCode(), null);

        assertTrue(host.waitFor(() -> shown(main, R.id.action), 10000));
        assertTrue(!shown(main, R.id.ticketing));
        // Expected expiry is now plus 30 × 86400000 ms, formatted yyyy-MM-dd in the default
        // locale.
        String expire = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(System.currentTimeMillis() + 30 * 86400000L));
        assertEquals(expire, text(main, R.id.expire_date));
        assertEquals(VKApplication.getPurchaseData().purchaseToken, Singleton.I().get_billkey());
        VpnProfileDataSource dataSource = new VpnProfileDataSource(main).open();
        // Check-in leaves a profile in the store whose gateway comes from the reply and whose
        // username is the stored rdid.
        VpnProfile profile = dataSource.getAllVpnProfiles().get(0);
        dataSource.close();
        assertEquals("seoul.gateway.example", profile.getGateway());
        assertEquals(Singleton.I().get_rdid(), profile.getUsername());

        main.findViewById(R.id.action).performClick();
        // The action click asks for VPN consent; answering RESULT_OK lets the connection proceed.
        Intent consent = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(consent, Activity.RESULT_OK, null);
        assertTrue(host.waitFor(() -> main.getString(R.string.state_connected).equals(text(main, R.id.vpn_state)), 10000));
        assertEquals(main.getString(R.string.disconnect), text(main, R.id.action));

        // A second click while connected disconnects, ending in the disabled state.
        main.findViewById(R.id.action).performClick();
        assertTrue(host.waitFor(() -> main.getString(R.string.state_disabled).equals(text(main, R.id.vpn_state)), 10000));
    }

    @Test
    public void aRefusedCheckInClearsTheSubscriptionAndSaysWhy() {
        // A purchase the server does not know, plus old token and key, so MainActivity checks in
        // on start and gets refused.
        VKApplication.setPurchaseData(purchase("zallera_month", System.currentTimeMillis()).purchaseInfo.purchaseData);
        Singleton.I().set_token("old-token");
        Singleton.I().set_billkey("old-key");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The refusal shows the server's message and clears token and billkey to empty strings,
        // bringing back the ticketing button.
        assertTrue(host.waitFor(() -> "Unknown purchase".equals(text(main, R.id.process_notice)), 10000));
        assertEquals("", Singleton.I().get_token());
        assertEquals("", Singleton.I().get_billkey());
        assertTrue(shown(main, R.id.ticketing));
        assertTrue(!shown(main, R.id.action));
    }

    @Test
    public void anOfflineCheckInTakesTheLoadingOverlayDown() {
        VKApplication.setPurchaseData(purchase("zallera_month", System.currentTimeMillis()).purchaseInfo.purchaseData);
        // An address that never resolves makes the start-up check-in fail as a connection failure;
        // only the loading overlay coming down is checked.
        VKApplication.setServiceAddress("api.nowhere.invalid");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(host.waitFor(() -> !main.isShowingIndicator(), 10000));
    }

    @Test
    public void aConnectionErrorShowsItsTextAndCountdown() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The condition is never true, so this only lets 200 ms of pending work run before the
        // connection starts.
        host.waitFor(() -> false, 200);

        // An unresolvable gateway ends in error_format filled with the lookup-failed text, with
        // the progress view still shown.
        host.stateService.connect(connecting(main, "vpn.nowhere.invalid"));
        String expected = main.getString(R.string.error_format, main.getString(R.string.error_lookup_failed));
        assertTrue(host.waitFor(() -> expected.equals(text(main, R.id.vpn_state)), 10000));
        assertTrue(shown(main, R.id.progress));
    }

    @Test
    public void cancelWhileConnectingDisconnects() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.waitFor(() -> false, 200);
        connecting(main, "seoul.gateway.example");
        assertTrue(host.waitFor(() -> main.getString(R.string.state_connecting).equals(text(main, R.id.vpn_state)), 10000));

        // Clicking while connecting starts no consent activity and switches to disconnecting at
        // once.
        main.findViewById(R.id.action).performClick();
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertEquals(main.getString(R.string.state_disconnecting), text(main, R.id.vpn_state));
    }

    @Test
    public void thePanelFragmentAddedAgainCancelsAConnectionAndShowsErrors() {
        PanelHost activity = Robolectric.buildActivity(PanelHost.class).setup().get();
        VpnMainFragment panel = new VpnMainFragment();
        // The same fragment instance is added, removed and added again with commitNow, so the
        // checks below run on a re-added fragment.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
        activity.getSupportFragmentManager().beginTransaction().remove(panel).commitNow();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
        host.waitFor(() -> false, 200);

        VpnProfile profile = connecting(activity, "vpn.nowhere.invalid");
        assertTrue(host.waitFor(() -> activity.getString(R.string.state_connecting).equals(text(activity, R.id.vpn_state)), 10000));
        // This click must cancel the connection without reporting a profile selection to the host.
        activity.findViewById(R.id.action).performClick();
        assertNull(activity.selected);
        assertEquals(activity.getString(R.string.state_disconnecting), text(activity, R.id.vpn_state));

        // Reconnecting the same profile after the cancel still shows the lookup error in the
        // re-added fragment.
        host.stateService.connect(profile);
        String expected = activity.getString(R.string.error_format, activity.getString(R.string.error_lookup_failed));
        assertTrue(host.waitFor(() -> expected.equals(text(activity, R.id.vpn_state)), 10000));
    }

    @Test
    public void theMenuOpensTheSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView navigation = main.findViewById(R.id.nv_main_navigation_root);
        MenuItem setting = navigation.getMenu().findItem(R.id.nav_setting);
        // Runs the menu item's handler as a tap would.
        navigation.getMenu().performIdentifierAction(setting.getItemId(), 0);

        assertEquals(AppSettingExActivity.class.getName(), host.nextStartedActivity().getComponent().getClassName());
    }
}
