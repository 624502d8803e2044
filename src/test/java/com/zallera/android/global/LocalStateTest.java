/*
 * Checks values kept in the app's shared state and preferences. It covers the rule that ticketing
 * needs both a token and a bill key, and the defaults for uid and rdid. It also covers config and
 * user data round-trips, the first-install and purchase flags, and how the phone number and SIM
 * ids are read and cached until clear().
 */
package com.zallera.android.global;

import static com.zallera.android.TestSupport.purchase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.anjlab.android.iab.v3.PurchaseData;
import com.anjlab.android.iab.v3.PurchaseState;
import com.zallera.android.TestSupport;
import com.zallera.android.data.UserData;
import com.zallera.android.logic.VKApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalStateTest {

    @Test
    public void ticketingNeedsBothTokenAndBillKey() {
        Singleton s = Singleton.I();
        // Ticketing becomes true only once both values are set, and a token of " " makes it false
        // again, so blank counts as unset.
        assertFalse(s.isTicketing());
        s.set_token("token");
        assertFalse(s.isTicketing());
        s.set_billkey("bill");
        assertTrue(s.isTicketing());
        s.set_token(" ");
        assertFalse(s.isTicketing());
        // With no user set, uid and rdid both read as "0".
        assertEquals("0", s.get_uid());
        assertEquals("0", s.get_rdid());
    }

    @Test
    public void configAndUserDataComeBackFromThePreferences() throws Exception {
        Singleton.I().setAppConfig(TestSupport.appConfig());
        UserData user = new UserData();
        user.uid = "1001";
        user.nickname = "kim";
        Singleton.I().setUserData(user);

        // The second pd_list entry of the JSON file's config must come back unchanged after it is
        // stored.
        assertEquals("zallera_year", Singleton.I().getAppConfigData().pd_list.get(1).product_id);
        assertEquals("kim", Singleton.I().getUserData().nickname);
    }

    @Test
    public void onlyASuccessfulStoredPurchaseCounts() {
        // The flag starts true in a fresh test and stays false after setFirstInstall().
        assertTrue(VKApplication.isFirstInstall());
        VKApplication.setFirstInstall();
        assertFalse(VKApplication.isFirstInstall());

        assertFalse(VKApplication.isPurchased());
        PurchaseData data = purchase("zallera_month", 1700000000000L).purchaseInfo.purchaseData;
        VKApplication.setPurchaseData(data);
        assertTrue(VKApplication.isPurchased());
        assertEquals(data.purchaseToken, VKApplication.getPurchaseData().purchaseToken);
        // The purchase time of 1700000000000 ms must come back as a Date with the same
        // milliseconds.
        assertEquals(1700000000000L, VKApplication.getPurchaseData().purchaseTime.getTime());

        // The same record with a Canceled state no longer counts, so isPurchased depends on the
        // state and not just on a stored record.
        data.purchaseState = PurchaseState.Canceled;
        VKApplication.setPurchaseData(data);
        assertFalse(VKApplication.isPurchased());
        VKApplication.setPurchaseData(null);
        assertNull(VKApplication.getPurchaseData());
    }

    @Test
    public void phoneAndSimIdsAreReadOnce() {
        Context app = RuntimeEnvironment.getApplication();
        // The permission is granted first, because reading the subscriber id without
        // READ_PHONE_STATE throws a SecurityException.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setLine1Number("+821012345678");
        shadowOf(tm).setSubscriberId("450051234567890");

        // "+821012345678" is read as "01012345678", with the +82 prefix replaced by a leading 0.
        assertEquals("01012345678", Singleton.I().get_phone());
        // The id is SIM1 and SIM2 joined by ":". With no second SIM, its part reads "null".
        assertEquals("450051234567890:null", Singleton.I().get_simDeviceId());

        // Without clear(), the first values would be returned again. Afterwards, the new
        // subscriber id is read, and "1234" yields an empty phone number.
        Singleton.I().clear();
        shadowOf(tm).setLine1Number("1234");
        shadowOf(tm).setSubscriberId("450059876543210");
        assertEquals("", Singleton.I().get_phone());
        assertEquals("450059876543210:null", Singleton.I().get_simDeviceId());
    }
}
