/*
 * Tests PayActivity, built fresh in setUp after the TestSupport app config is installed. It checks
 * the config texts, banner pager and indicator, and single selection in the product list, then
 * what follows when a purchase is reported to the server. Purchases are injected by calling
 * onProductPurchased with a TestSupport purchase. The activity then reports it through NetManager
 * and either finishes with RESULT_PAY_OK or stays and shows the server's message. Rows are read
 * from the RecyclerView after forcing a layout, and a row counts as selected when its name text is
 * white.
 */
package com.zallera.android.ui;

import static com.zallera.android.TestSupport.listenerOf;
import static com.zallera.android.TestSupport.purchase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallera.android.R;
import com.zallera.android.TestSupport;
import com.zallera.android.global.Singleton;
import com.zallera.android.host.AppHost;
import com.zallera.android.logic.VKApplication;
import com.zallera.android.network.NetManager;
import com.zallera.android.ui.base.XIntentManager;
import com.zallera.android.ui.view.XGeneralPageIndicator;
import com.zallera.android.ui.view.XLoopViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {
    private AppHost host;
    private PayActivity pay;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        XIntentManager.getInstance().setBlockCancelForTransparentActivity();
        Singleton.I().setAppConfig(TestSupport.appConfig());
        pay = Robolectric.buildActivity(PayActivity.class).setup().get();
    }

    /**
     * A RecyclerView has no child views until measured and laid out, so this forces a 720×1000
     * layout before reading children.
     */
    private View row(int position) {
        RecyclerView list = pay.findViewById(R.id.product_list);
        list.measure(0, 0);
        list.layout(0, 0, 720, 1000);
        // The child index stands for the adapter position, which holds while the list has not
        // scrolled.
        return list.getChildAt(position);
    }

    private boolean checked(int position) {
        return ((TextView) row(position).findViewById(R.id.name)).getCurrentTextColor() == Color.WHITE;
    }

    @Test
    public void theConfigIsShownAndAReportedPurchaseIsStoredAndClosesOk() {
        assertEquals("Zallera Premium", ((TextView) pay.findViewById(R.id.title)).getText().toString());
        assertEquals("Subscriptions renew automatically until canceled in the store.",
                ((TextView) pay.findViewById(R.id.caution)).getText().toString());
        XLoopViewPager banner = pay.findViewById(R.id.banner_pager);
        // Two banners in the config, with one indicator dot each.
        assertEquals(2, banner.getAdapter().getCount());
        assertEquals(2, ((XGeneralPageIndicator) pay.findViewById(R.id.banner_navigation)).getChildCount());
        assertEquals("1 month", ((TextView) row(0).findViewById(R.id.name)).getText().toString());
        assertTrue(checked(0));
        assertFalse(checked(1));
        assertEquals(View.GONE, row(0).findViewById(R.id.icon).getVisibility());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.icon).getVisibility());
        // Nothing here moves the banner, so reaching item 1 within 8000 ms shows it advances by
        // itself.
        assertTrue("the banner does not scroll by itself", host.waitFor(() -> banner.getCurrentItem() == 1, 8000));

        // A product the server accepts: the activity finishes with RESULT_PAY_OK, stores the
        // purchase and gets a non-empty token.
        pay.onProductPurchased("zallera_year", purchase("zallera_year", System.currentTimeMillis()));
        assertTrue(host.waitFor(pay::isFinishing, 10000));
        assertEquals(PayActivity.RESULT_PAY_OK, shadowOf(pay).getResultCode());
        assertTrue(VKApplication.isPurchased());
        assertEquals("zallera_year", VKApplication.getPurchaseData().productId);
        assertFalse(Singleton.I().get_token().isEmpty());
    }

    @Test
    public void onlyOneProductIsSelectedAndPayNeedsTheStore() {
        row(1).performClick();
        assertFalse(checked(0));
        assertTrue(checked(1));
        // Clicking the selected row again deselects it, leaving no product at all.
        row(1).performClick();
        assertFalse(checked(1));
        assertNull(pay._select_product);

        // With no product selected, the payment button only shows the not-available toast.
        pay.findViewById(R.id.payment).performClick();
        assertEquals("not available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedPurchaseIsToldAndTheScreenStays() {
        // A product the server refuses: its message appears as a toast, the screen stays open and
        // no token is stored.
        pay.onProductPurchased("zallera_week", purchase("zallera_week", System.currentTimeMillis()));

        assertTrue(host.waitFor(() -> "Unknown product".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(pay.isFinishing());
        assertEquals("", Singleton.I().get_token());
    }

    @Test
    public void aPurchaseReportedOfflineTakesTheLoadingOverlayDown() {
        pay.onProductPurchased("zallera_year", purchase("zallera_year", System.currentTimeMillis()));
        assertTrue(pay.isShowingIndicator());
        // Cancels the real request so no reply can arrive, then raises the failure callback by
        // hand.
        NetManager.getInstance().cancelRequest(listenerOf(pay));

        // what FmApiRequest.deliverError reports when the API host does not resolve
        listenerOf(pay).onNetworkConnectedFail(false, 0);
        assertFalse(pay.isShowingIndicator());
    }

    @Test
    public void backClosesWithoutPayment() {
        // Back closes with RESULT_PAY_NONE and no payment.
        pay.findViewById(R.id.back_layout).performClick();

        assertTrue(pay.isFinishing());
        assertEquals(PayActivity.RESULT_PAY_NONE, shadowOf(pay).getResultCode());
    }
}
