/*
 * Tests UserLostAnalysis and OkHttpUtils against a local GameServer. Step reports carry the step
 * and device ID, and reports with a URL go to that URL. triggerStep_2 sends a step once but sends
 * it again after a failure. The turn post moves from the api URL to the IP URL before failing.
 * Each test starts the server and saves a device ID; tearDown stops the server and calls
 * TestState.reset, so one test's steps do not carry into the next.
 */
package meltavex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import gameserver.GameServer;
import meltavex.utils.sdk.tools.OkHttpUtils;
import meltavex.utils.sdk.tools.permissionTool.DeviceIdHelper;

@RunWith(RobolectricTestRunner.class)
public class UserLostAnalysisTest {
    private GameServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new GameServer().start();
        context = RuntimeEnvironment.getApplication();
        // Saved before any report, so requests carry it as imei.
        DeviceIdHelper.getInstance().saveDeviceID("device-1");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        TestState.reset();
    }

    @Test
    public void triggerStepReportsTheStepAndTakesTheCurrentStepFromTheReply() throws Exception {
        UserLostAnalysis.triggerStep(context, 5);
        GameServer.Request request = server.await("setUserRunoffData", 1, 5000);
        assertNotNull(request);
        assertEquals(UserLostAnalysis.URL_API, request.url);
        assertEquals("5", request.fields.get("type"));
        assertEquals("376", request.fields.get("ditch"));
        assertEquals("device-1", request.fields.get("imei"));
        // Gives the reply time to come back and set the current step before the next calls.
        Thread.sleep(300);

        // With the current step now at 5, the test expects a repeated 5 and the lower 4 to send
        // nothing, and only 6 to be sent.
        UserLostAnalysis.triggerStep(context, 5);
        UserLostAnalysis.triggerStep(context, 4);
        UserLostAnalysis.triggerStep(context, 6);
        GameServer.Request next = server.await("setUserRunoffData", 2, 5000);
        assertEquals("6", next.fields.get("type"));
        // The pause plus the count of two shows that no third request followed.
        Thread.sleep(300);
        assertEquals(2, server.getRequests().size());
    }

    @Test
    public void triggerStepWithUrlPostsTheGivenData() throws Exception {
        UserLostAnalysis.triggerStep("http://api.example/activity", "Action=setUserRunoffData&type=7&KindID=8");
        GameServer.Request request = server.await("setUserRunoffData", 1, 5000);
        assertEquals("http://api.example/activity", request.url);
        assertEquals("7", request.fields.get("type"));
    }

    @Test
    public void triggerStep2SendsEachStepOnceAndAgainAfterAFailure() throws Exception {
        // Both hosts fail, so every attempt is answered with an error status.
        server.setFailing("api.example", true);
        server.setFailing("203.0.113.1", true);
        UserLostAnalysis.triggerStep_2(context, 1);
        UserLostAnalysis.triggerStep_2(context, 1);   // in flight: not sent again
        // A longer timeout, since ten attempts must all reach the server before this returns.
        assertNotNull(server.await("setUserRunoffData", 10, 15000));
        Thread.sleep(300);                             // the tenth failure ends the first call

        server.setFailing("api.example", false);
        server.setFailing("203.0.113.1", false);
        // After the failure, the same step is accepted again and sent as request 11, now
        // succeeding.
        UserLostAnalysis.triggerStep_2(context, 1);
        assertEquals("1", server.await("setUserRunoffData", 11, 5000).fields.get("type2"));
        Thread.sleep(300);
        UserLostAnalysis.triggerStep_2(context, 1);   // sent once: never again
        // await returns null when no twelfth request arrives within 1.5 s.
        assertNull(server.await("setUserRunoffData", 12, 1500));
    }

    @Test
    public void startPostTurnTurnsToTheIpAndFailsOnlyAfterTheLastTry() throws Exception {
        server.setFailing("api.example", true);
        server.setFailing("203.0.113.1", true);
        final List<String> results = new ArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        // Two tries: the first goes to the api URL and the second to the IP URL. With both
        // failing, the callback fires once, with a failure carrying the last status code.
        OkHttpUtils.getInstance().startPostWithEncryptTurn(UserLostAnalysis.URL_API, UserLostAnalysis.URL_IP,
                "Action=setUserRunoffData&type=1", 2, new OkHttpUtils.RequestCallback() {
                    @Override
                    public void onFailure(String errMsg) {
                        results.add("failure " + errMsg);
                        done.countDown();
                    }

                    @Override
                    public void onSuccess(String resultMsg) {
                        results.add("success " + resultMsg);
                        done.countDown();
                    }
                });
        // Bounded wait, so a missing callback fails the results assertion instead of hanging the
        // test.
        done.await(10, TimeUnit.SECONDS);
        assertEquals("[failure response.code = 503]", results.toString());
        List<GameServer.Request> requests = server.getRequests();
        assertEquals(2, requests.size());
        assertEquals(UserLostAnalysis.URL_API, requests.get(0).url);
        assertEquals(UserLostAnalysis.URL_IP, requests.get(1).url);
    }
}
