/*
 * Drives the NetManager singleton end to end, with every reply going to one Recorder listener that
 * logs the result command and keeps the parser that carried it. Each request method takes a fresh
 * parser and the shared listener. await then blocks until a new command is logged and checks that
 * it is the expected success or fail constant. In the first test the calls must run in order: the
 * intro reply sets the service address, and the purchase reply supplies the token that check-in,
 * route and ping calls need. Later tests build FmApiRequest objects directly to exercise delivery,
 * cancellation and body encoding.
 */
package com.zallera.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.volley.Request;
import com.zallera.android.data.parser.BasicParser;
import com.zallera.android.data.parser.CheckInDataParser;
import com.zallera.android.data.parser.ConCompleteDataParser;
import com.zallera.android.data.parser.DefaultParser;
import com.zallera.android.data.parser.IntroDataParser;
import com.zallera.android.data.parser.PurchaseDataParser;
import com.zallera.android.global.C;
import com.zallera.android.host.AppHost;
import com.zallera.android.logic.VKApplication;
import com.zallera.android.volley.custom.FmApiRequest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetManagerTest {
    private AppHost host;
    private NetManager net;
    /**
     * JUnit makes a new test instance for each test method, so every test starts with an empty
     * Recorder.
     */
    private final Recorder listener = new Recorder();

    /**
     * Keeps only the command strings and the most recent parser; upload progress is ignored and
     * connection failures are only counted.
     */
    static class Recorder implements NetManagerListener {
        final List<String> commands = new ArrayList<>();
        BasicParser parser;
        /**
         * Connection failures never add to commands, so a failed request leaves commands empty and
         * only raises this count.
         */
        int connectedFails;

        @Override
        public void onNetworkEvent(String command, String result, int netResult, BasicParser parser, int curCnt, int maxCnt, boolean isLast) {
            commands.add(command);
            // Overwritten on each event; await reads it straight after the count grows, so with
            // one request in flight it is that request's parser.
            this.parser = parser;
        }

        @Override
        public void onNetworkUploadProgress(BasicParser parser, int netResult) {
        }

        @Override
        public void onNetworkConnectedFail(boolean forceQuit, int netResult) {
            connectedFails++;
        }
    }

    @Before
    public void setUp() {
        host = new AppHost();
        net = NetManager.getInstance();
        // Rebinds the shared singleton to this test's application on every setUp.
        net.init(host.app);
    }

    /**
     * Snapshots the command count, waits up to 10000 ms for it to grow, then checks the entry at
     * the old count: with 2 commands logged it waits for a third and compares commands.get(2).
     */
    private BasicParser await(String command) {
        int before = listener.commands.size();
        assertTrue("no reply for " + command, host.waitFor(() -> listener.commands.size() > before, 10000));
        assertEquals(command, listener.commands.get(before));
        return listener.parser;
    }

    @Test
    public void everyCallReachesTheServerAndGetsItsParsedReply() {
        net.reqAppInstall(new DefaultParser(), listener, "aid-1", "35", "carrier", "board##brand", "model");
        assertEquals("installed", ((DefaultParser) await(NetworkResultState.NET_R_INSTALL_SUCCESS)).get().message);

        net.reqAppInstallRefer(new DefaultParser(), listener, "utm_source=test", "KR", "1");
        assertEquals("recorded", ((DefaultParser) await(NetworkResultState.NET_R_INSTALL_REFER_SUCCESS)).get().message);

        net.reqIntro(new IntroDataParser(), listener, "aid-1");
        IntroDataParser intro = (IntroDataParser) await(NetworkResultState.NET_R_INTRO_SUCCESS);
        assertEquals(0, intro.get().access_state);
        // Later requests go to the address the intro reply names; the unknown-server test uses the
        // same setter to point at a name that does not resolve.
        VKApplication.setServiceAddress(intro.get().server_url);

        // A random purchase token, so each run reports a purchase the server has not seen before.
        String ptoken = UUID.randomUUID().toString();
        // Purchase time in whole seconds since the epoch.
        String now = String.valueOf(System.currentTimeMillis() / 1000);
        net.reqPurchase(new PurchaseDataParser(), listener, "aid-1", "35", "carrier", "board", "model", ptoken,
                "zallera_month", "GPA.1", now, "0", true);
        String token = ((PurchaseDataParser) await(NetworkResultState.NET_R_PURCHASE_SUCCESS)).get().token;

        // Same token, product, order and time as the purchase, so check-in matches it and must
        // hand back the purchase reply's token.
        net.reqAppCheckIn(new CheckInDataParser(), listener, "aid-1", ptoken, "zallera_month", "GPA.1", now, "0", false);
        CheckInDataParser checkIn = (CheckInDataParser) await(NetworkResultState.NET_R_CHECKIN_SUCCESS);
        assertEquals(C.CHECK_IN_OK, checkIn.get().check_state);
        assertEquals(token, checkIn.get().token);
        assertEquals("seoul.gateway.example", checkIn.get().vp_gateway);

        // Route open, close and ping are all keyed by the check-in token; the first two also take
        // the client address.
        net.reqConComplete(new ConCompleteDataParser(), listener, token, "10.8.0.2");
        assertEquals("connected", ((ConCompleteDataParser) await(NetworkResultState.NET_R_CONCOMPLETE_SUCCESS)).get().route_state);
        net.reqConClose(new ConCompleteDataParser(), listener, token, "10.8.0.2");
        assertEquals("closed", ((ConCompleteDataParser) await(NetworkResultState.NET_R_CONCLOSE_SUCCESS)).get().route_state);
        net.reqPingPong(new DefaultParser(), listener, token);
        assertEquals("pong", ((DefaultParser) await(NetworkResultState.NET_R_PINGPONG_SUCCESS)).get().message);
    }

    @Test
    public void anErrorReplyGivesTheFailCommandWithItsDecodedMessage() {
        // An unknown token makes the server answer with an error body, which arrives under the
        // fail command rather than as a connection failure.
        net.reqPingPong(new DefaultParser(), listener, "no-such-token");
        BasicParser parser = await(NetworkResultState.NET_R_PINGPONG_FAIL);

        assertTrue(parser.isError());
        assertEquals("401.1001", parser.getErrorData().code);
        assertEquals("Unknown token", parser.getErrorData().getDpMsg());
    }

    /** A request as the queue holds it. */
    private FmApiRequest request(BasicParser parser) {
        // Builds the pingpong request by hand with its success and fail commands and sequence 1,
        // so deliverResponse can be called without the queue.
        FmApiRequest request = new FmApiRequest(Request.Method.POST, net.getApiUrl("app/android/pingpong"), listener, null,
                NetworkResultState.NET_R_PINGPONG_SUCCESS, NetworkResultState.NET_R_PINGPONG_FAIL, parser);
        request.setSequence(1);
        return request;
    }

    @Test
    public void anUnlistedAuthErrorIsOneConnectionFailureAndNoneOnceCancelled() throws Exception {
        DefaultParser parser = new DefaultParser();
        // Fills the parser with an error whose code the test expects to reach
        // onNetworkConnectedFail rather than the listener's event method.
        parser.parse("{\"error\":{\"code\":\"401.9999\",\"display_message\":\"Denied\"}}");
        FmApiRequest request = request(parser);

        request.deliverResponse(parser, "reply");
        assertEquals(1, listener.connectedFails);
        // After cancel, a second delivery reaches no listener, so the count stays at 1.
        request.cancel();
        request.deliverResponse(parser, "reply");
        assertEquals(1, listener.connectedFails);
    }

    @Test
    public void jsonAndMultipartTextBodiesAreUtf8() throws Exception {
        // Non-ASCII text whose UTF-8 form is several bytes per character, so a body in another
        // charset would not match.
        String korean = "\uC548\uB155";
        FmApiRequest json = request(null);
        json.setJsonString("{\"title\":\"" + korean + "\"}");
        assertEquals("{\"title\":\"" + korean + "\"}", new String(json.getBody(), StandardCharsets.UTF_8));

        // An empty temp file gives the multipart body a file part next to the text part.
        File photo = File.createTempFile("photo", ".jpg");
        FmApiRequest upload = request(null);
        upload.setMultipartFile("image", photo.getPath());
        upload.setMultipartText("title", korean);
        // contains rather than equals because the text sits among multipart boundaries and part
        // headers.
        assertTrue(new String(upload.getBody(), StandardCharsets.UTF_8).contains(korean));
    }

    @Test
    public void anUnknownServerNameIsAConnectionFailure() {
        // A reserved .invalid name that never resolves.
        VKApplication.setServiceAddress("api.nowhere.invalid");
        net.reqPingPong(new DefaultParser(), listener, "token");

        assertTrue(host.waitFor(() -> listener.connectedFails == 1, 10000));
        assertTrue(listener.commands.isEmpty());
    }

    @Test
    public void aCancelledRequestCallsNoListener() {
        net.reqIntro(new IntroDataParser(), listener, "aid-1");
        // Cancelling straight after the request; waitFor returning false after 3000 ms means no
        // event arrived.
        net.cancelRequest(listener);

        assertFalse(host.waitFor(() -> !listener.commands.isEmpty(), 3000));
    }
}
