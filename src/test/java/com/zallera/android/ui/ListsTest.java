/*
 * Exercises list and pager widgets inside a Robolectric activity. Adapter rows for VPN profiles
 * and trusted certificates are inflated with getView under a detached FrameLayout and read back by
 * view id. XLoopViewPager and XGeneralPageIndicator are driven through the small PagerAdapter that
 * pages builds. The looping test listens for adapter changes to capture the adapter the pager
 * actually installs, then checks how a large looped position maps back onto the real pages.
 */
package com.zallera.android.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.zallera.android.R;
import com.zallera.android.data.VpnProfile;
import com.zallera.android.security.TrustedCertificateEntry;
import com.zallera.android.ui.adapter.TrustedCertificateAdapter;
import com.zallera.android.ui.adapter.VpnProfileAdapter;
import com.zallera.android.ui.view.XGeneralPageIndicator;
import com.zallera.android.ui.view.XLoopViewPager;

import java.io.FileInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    private Activity activity;
    private FrameLayout parent;

    @Before
    public void setUp() {
        // A fully set-up activity supplies the theme and resources the row layouts inflate with.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Gives getView a parent for inflation without attaching rows to a window.
        parent = new FrameLayout(activity);
    }

    /**
     * Throws if the id is missing from the row or is not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void profileRowsAreSortedByNameAndShowTheLogin() {
        List<VpnProfile> profiles = new ArrayList<>();
        // Given in reverse order; Seoul sorts before tokyo whether or not case is ignored, so this
        // test does not pin case handling.
        for (String name : new String[]{"tokyo", "Seoul"}) {
            VpnProfile profile = new VpnProfile();
            profile.setName(name);
            // Gives e.g. seoul.gateway.example, which the gateway line must show after its prefix.
            profile.setGateway(name.toLowerCase() + ".gateway.example");
            profile.setUsername("rd1001");
            profiles.add(profile);
        }
        VpnProfileAdapter adapter = new VpnProfileAdapter(activity, R.layout.profile_list_item, profiles);
        View row = adapter.getView(0, null, parent);

        assertEquals("Seoul", text(row, R.id.profile_item_name));
        assertEquals("Server: seoul.gateway.example", text(row, R.id.profile_item_gateway));
        assertEquals("Username: rd1001", text(row, R.id.profile_item_username));
        // No certificate is set on the profile, so its certificate line is GONE.
        assertEquals(View.GONE, row.findViewById(R.id.profile_item_certificate).getVisibility());
    }

    @Test
    public void certificateRowsShowSubjectNameAndOrganization() throws Exception {
        X509Certificate cert;
        try (FileInputStream in = new FileInputStream("src/test/resources/test-ca.pem")) {
            // The same test CA file the certificate store test loads.
            cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
        TrustedCertificateAdapter adapter = new TrustedCertificateAdapter(activity);
        adapter.setData(Arrays.asList(new TrustedCertificateEntry(cert)));
        View row = adapter.getView(0, null, parent);

        // Both lines come from the test certificate's subject.
        assertEquals("Zallera Test CA", text(row, R.id.subject_primary));
        assertEquals("Zallera Labs", text(row, R.id.subject_secondary));
        // A null list empties the adapter rather than failing.
        adapter.setData(null);
        assertEquals(0, adapter.getCount());
    }

    /**
     * Each page is a plain View added on instantiate and removed on destroy, matched by identity;
     * the "page n" titles let a test see which real page a looped position lands on.
     */
    private static PagerAdapter pages(final int count) {
        return new PagerAdapter() {
            @Override
            public int getCount() {
                return count;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = new View(container.getContext());
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return "page " + position;
            }
        };
    }

    @Test
    public void theLoopingPagerMapsPositionsOntoItsPages() {
        XLoopViewPager pager = new XLoopViewPager(activity);
        // One-element array so the lambda can hand back the adapter it receives.
        PagerAdapter[] internal = new PagerAdapter[1];
        // The pager may install a wrapper instead of the adapter passed to setAdapter; this
        // captures whichever one it installs.
        pager.addOnAdapterChangeListener((viewPager, oldAdapter, newAdapter) -> internal[0] = newAdapter);
        pager.setAdapter(pages(4));
        pager.setCurrentItem(1);
        // With looping off the underlying item is the plain position.
        assertEquals(1, pager.getOriginalCurrentItem());

        // With looping on, setCurrentItem(3) still reports 3, but the underlying item is 5000 × 4
        // pages + 3 = 20003 and the start offset is 20000.
        pager.setPageLoop(true);
        pager.setCurrentItem(3);
        assertEquals(3, pager.getCurrentItem());
        assertEquals(5000 * 4 + 3, pager.getOriginalCurrentItem());
        assertEquals(20000, pager.getLoopStartOffset());
        // The installed adapter maps 20003 back onto the fourth page: 20003 − 20000 = 3.
        assertEquals("page 3", internal[0].getPageTitle(pager.getOriginalCurrentItem()));

        pager.setAdapter(pages(1));
        // With a single page the installed adapter reports POSITION_UNCHANGED for any item.
        assertEquals(PagerAdapter.POSITION_UNCHANGED, internal[0].getItemPosition(new Object()));
    }

    @Test
    public void theIndicatorHasADotPerPageAndMarksTheSelectedOne() {
        XLoopViewPager pager = new XLoopViewPager(activity);
        pager.setAdapter(pages(3));
        XGeneralPageIndicator indicator = new XGeneralPageIndicator(activity);
        indicator.setViewPager(pager);
        // One ImageView dot per page, using the normal and selected drawables.
        indicator.setPanel(3, R.drawable.v3_ico_indi_n, R.drawable.v3_ico_indi_s);
        assertEquals(3, indicator.getChildCount());

        // The dots are told apart by the colour of their top-left pixel, which dot reads.
        pager.setCurrentItem(2);
        int selected = dot(indicator, 2);
        assertEquals(0xFF1565C0, selected);
        assertEquals(0xFFBDBDBD, dot(indicator, 0));
    }

    /**
     * Assumes each dot is an ImageView holding a BitmapDrawable; anything else fails with
     * ClassCastException.
     */
    private static int dot(XGeneralPageIndicator indicator, int index) {
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) indicator.getChildAt(index)).getDrawable()).getBitmap();
        return bitmap.getPixel(0, 0);
    }
}
