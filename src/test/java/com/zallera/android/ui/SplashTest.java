/*
 * Drives the intro screen under Robolectric and checks where it navigates, what it stores and what
 * it toasts. It does this either by running the screen's full start-up or by handing it parsed
 * server replies directly. Each test builds its own IntroActivity. setUp makes a fresh AppHost,
 * whose waitFor and nextStartedActivity the tests poll. The helper deliver runs a JSON body
 * through IntroDataParser and passes the parser, under a command name, to the activity's network
 * listener, so no request is made.
 */
package com.zallera.android.ui;

import static com.zallera.android.TestSupport.listenerOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.zallera.android.data.parser.BasicParser;
import com.zallera.android.data.parser.IntroDataParser;
import com.zallera.android.global.Singleton;
import com.zallera.android.host.AppHost;
import com.zallera.android.logic.VKApplication;
import com.zallera.android.ui.base.XIntentManager;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
        // The navigation singleton keeps its state between tests, so this call is repeated before
        // each one, ahead of any push the intro screen makes.
        XIntentManager.getInstance().setBlockCancelForTransparentActivity();
    }

    @Test
    public void introStoresServerConfigAndOpensMain() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // A one-element array holds the intent that the polling lambda finds, since a lambda may
        // only capture effectively final locals.
        Intent[] next = new Intent[1];
        // setup() takes the activity through create, start and resume, so nothing is delivered by
        // hand here; the test waits up to 20,000 ms for the screen to start its next activity.
        assertTrue(host.waitFor(() -> (next[0] = host.nextStartedActivity()) != null, 20000));

        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(intro.isFinishing());
        // Besides navigating, a successful start-up is expected to clear the first-install flag
        // and to store the service address and the payment title from the server's config.
        assertFalse(VKApplication.isFirstInstall());
        assertEquals("api.vpn-service.example", VKApplication.getServiceAddress());
        assertEquals("Zallera Premium", Singleton.I().getAppConfigData().pay_title);
    }

    @Test
    public void refusedAccessAndServerErrorAreToasted() throws Exception {
        // Only create() is run here, and the replies below are handed in with deliver.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).create().get();

        // An access_state of 1 is expected to be refused with the toast text "error".
        deliver(intro, "NET_R_INTRO_SUCCESS", "{\"access_state\":1}");
        assertEquals("error", ShadowToast.getTextOfLatestToast());
        // The failure's display_message arrives URL-encoded, and the toast shows it decoded: +
        // becomes a space and %21 an exclamation mark.
        deliver(intro, "NET_R_INTRO_FAIL", "{\"error\":{\"code\":\"503.0001\",\"display_message\":\"Server+is+busy%21\"}}");
        assertEquals("Server is busy!", ShadowToast.getTextOfLatestToast());
        assertFalse(intro.isFinishing());
    }

    @Test
    public void updateAlertOpensItsLinkAndCloses() throws Exception {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).create().get();
        // This reply has access_state 0 plus an update alert; the asserts below expect the alert's
        // link to be opened and no other activity to follow it.
        deliver(intro, "NET_R_INTRO_SUCCESS", "{\"access_state\":0,\"server_url\":\"api.vpn-service.example\","
                + "\"alert_message\":\"Please update\",\"alert_type\":\"update\",\"alert_url\":\"https://vpn-service.example/app\"}");

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The condition never holds, so this call only lets up to a second pass, giving any
        // delayed start time to show up before the checks.
        host.waitFor(() -> false, 1000);

        assertEquals("https://vpn-service.example/app", host.nextStartedActivity().getDataString());
        assertTrue(intro.isFinishing());
        assertEquals(null, host.nextStartedActivity());
    }

    @Test
    public void withoutNetworkItAsksToCheckIt() {
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the intro screen is expected to wait for one before doing
        // anything else.
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(IntroActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull("the wait for a network holds the main thread", ShadowToast.getTextOfLatestToast());

        // After that held wait, the toast is expected within ten seconds, and no next screen may
        // be started.
        assertTrue(host.waitFor(() -> "Please check network..".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(null, host.nextStartedActivity());
    }

    /**
     * Builds the reply an IntroActivity would get from the network. The JSON is parsed by
     * IntroDataParser, and the parser is passed with the command to the activity's network
     * listener; the remaining arguments are the same on every call.
     */
    private static void deliver(IntroActivity intro, String command, String json) throws Exception {
        BasicParser parser = new IntroDataParser();
        parser.parse(json);
        listenerOf(intro).onNetworkEvent(command, null, 0, parser, 200, 1, false);
    }
}
