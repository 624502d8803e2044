/*
 * Exercises the navigation singleton XIntentManager together with the base activity. It checks the
 * stack of pushed screens, the extras queued for the next start and how links become intents. It
 * also checks the base activity's loading indicator, its OK dialog and its purchase-state codes.
 * Because the singleton outlives each test, setUp pops it back to its first activity and builds a
 * fresh IntroActivity, which is the caller for every push and start. Started intents are read back
 * through Robolectric's shadow of that activity, one per getNextStartedActivity call.
 */
package com.zallera.android.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.anjlab.android.iab.v3.PurchaseState;
import com.zallera.android.ui.AppSettingExActivity;
import com.zallera.android.ui.IntroActivity;
import com.zallera.android.ui.MainActivity;
import com.zallera.android.ui.PayActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    private XIntentManager nav;
    private XAppCompactBaseActivity activity;

    @Before
    public void setUp() {
        nav = XIntentManager.getInstance();
        nav.setBlockCancelForTransparentActivity();
        // Pops with no activity until only the first remains, which undoes pushes left on the
        // singleton by earlier tests.
        while (!nav.isFirstActivity()) {
            nav.popForNoAnim(null);
        }
        // create() alone is enough, because the activity only serves as the caller of pushes and
        // starts.
        activity = Robolectric.buildActivity(IntroActivity.class).create().get();
    }

    @Test
    public void pushesStackUpBlockBrieflyAndPopsComeOffTheTop() {
        nav.push(activity, MainActivity.class, true);
        // This push comes right after the first, so it is expected to be dropped: the foreground
        // stays MainActivity and only one intent is started.
        nav.push(activity, PayActivity.class, true);
        assertEquals("MainActivity", nav.getForeGroundActivityName());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Idling the main looper for 400 ms lets the brief block after a push run out, so the same
        // PayActivity push now goes through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        nav.push(activity, PayActivity.class, true);
        assertEquals("PayActivity", nav.getForeGroundActivityName());
        // A pop takes the top entry off and finishes the activity passed to it.
        nav.pop(activity);
        assertEquals("MainActivity", nav.getForeGroundActivityName());
        assertTrue(activity.isFinishing());
        // The second pop removes MainActivity, which leaves the stack at its first activity.
        nav.pop(activity);
        assertTrue(nav.isFirstActivity());
    }

    @Test
    public void extrasStayQueuedUntilAFinishingPush() {
        // Extras are queued on the manager, not on an intent, and are attached to the next push.
        nav.putExtra(XIntentManager.EXTRA_TITLE, "title");
        nav.putExtra(XIntentManager.EXTRA_NUMBER, 7);
        // A push with false as its last argument sends the extras but keeps them queued, as the
        // next push shows.
        nav.push(activity, MainActivity.class, false);
        Intent first = shadowOf(activity).getNextStartedActivity();
        assertEquals("title", first.getStringExtra(XIntentManager.EXTRA_TITLE));
        assertEquals(7, first.getIntExtra(XIntentManager.EXTRA_NUMBER, 0));

        // Each later push is preceded by this call and still starts at once, unlike the
        // back-to-back push in the first test.
        nav.setBlockCancelForTransparentActivity();
        nav.push(activity, PayActivity.class, true);
        // A push with true as its last argument still sends the queued title but empties the
        // queue, so the following push carries no title.
        assertEquals("title", shadowOf(activity).getNextStartedActivity().getStringExtra(XIntentManager.EXTRA_TITLE));
        nav.setBlockCancelForTransparentActivity();
        nav.push(activity, AppSettingExActivity.class, true);
        assertFalse(shadowOf(activity).getNextStartedActivity().hasExtra(XIntentManager.EXTRA_TITLE));
    }

    @Test
    public void linksOpenInAViewerAndYoutubeLinksInTheApp() {
        // Ordinary links open through an ACTION_VIEW intent flagged FLAG_ACTIVITY_NEW_TASK.
        nav.redirectLink(activity, "https://vpn-service.example/notice");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://vpn-service.example/notice", web.getDataString());
        assertTrue((web.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Watch links become a vnd.youtube URI built from the v parameter alone, here abc123XYZ
        // with &t=10 dropped, and are addressed to the video app's package.
        nav.redirectLink(activity, "https://www.youtube.com/watch?v=abc123XYZ&t=10");
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals("vnd.youtube://abc123XYZ", video.getDataString());
        assertEquals("com.google.android.youtube", video.getPackage());
        // extractVideoIdFromUrl also accepts the short-link form, where the ID is the path after
        // the host.
        assertEquals("Ab_cD-1234x", XIntentManager.extractVideoIdFromUrl("https://youtu.be/Ab_cD-1234x"));
    }

    @Test
    public void theBaseActivityShowsLoadingDialogsAndPurchaseStateCodes() {
        // Two shows are followed by one hide, and the indicator is expected to be gone, so the
        // calls are not counted.
        activity.showIndicator("");
        activity.showIndicator("");
        assertTrue(activity.isShowingIndicator());
        activity.hideIndicator();
        assertFalse(activity.isShowingIndicator());

        // With null as the second argument the dialog is still shown, and its message view holds
        // the given text.
        activity.showDialogOK("Done", null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Done", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // The four known states map to "0" through "3", and null maps to "10".
        assertEquals("0", activity.getPurchaseState(PurchaseState.PurchasedSuccessfully));
        assertEquals("1", activity.getPurchaseState(PurchaseState.Canceled));
        assertEquals("2", activity.getPurchaseState(PurchaseState.Refunded));
        assertEquals("3", activity.getPurchaseState(PurchaseState.SubscriptionExpired));
        assertEquals("10", activity.getPurchaseState(null));
    }
}
