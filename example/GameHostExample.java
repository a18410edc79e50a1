/*
 * Runs the whole host flow once under Robolectric against a local GameServer. It starts the
 * Application and main activity, then drives UnitySDKUtilAction and the current Platform through
 * init, login, user info, purchase, splash hiding, pause and resume, a web page post, a conversion
 * report and SDK exit. Replies to the game are read back from UnityPlayer.sentMessages.
 * Server-side effects are checked by waiting on the GameServer's recorded requests, whose full
 * list is printed at the end.
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Process;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.util.HashMap;

import gameserver.GameServer;
import meltavex.utils.R;
import meltavex.utils.sdk.engine.unity3d.UnityPlayerMainActiviy;
import meltavex.utils.sdk.engine.unity3d.UnitySDKUtilAction;
import meltavex.utils.sdk.engine.unity3d.WebViewActivity;
import meltavex.utils.sdk.platform.ConfigManager;
import meltavex.utils.sdk.platform.Platform;
import meltavex.utils.sdk.tools.ConversionOCCO_360;
import meltavex.utils.sdk.tools.permissionTool.DeviceIdHelper;

/**
 * Plays the host's part once, as a user's launch would: Android (Robolectric) starts the Application and
 * the launcher activity from the manifest, and the game's scripts make their calls into the Java side.
 * What the game receives (UnitySendMessage) and what the server stand-in records are printed as they come.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHostExample {
    /**
     * Stored on the server for the logged-in account before user info is asked for, so the reply
     * carries a known age.
     */
    private static final String PLAYER_AGE = "19";

    @Test
    public void run() throws Exception {
        // Started first so that every request made by the steps below reaches it.
        GameServer server = new GameServer().start();
        Application app = RuntimeEnvironment.getApplication();
        say("Application started: " + app.getClass().getSimpleName() + ", channel " + ConfigManager.getInstance().getChannelConfigProvider().getChannelID());

        // Granted before the main activity is built, so its setup runs with phone state and
        // storage access already allowed.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Fixes the UUID that DeviceIdHelper hands out, so it is the same on every run.
        DeviceIdHelper.getInstance().setUuid("example-device-1");
        ActivityController<UnityPlayerMainActiviy> main = Robolectric.buildActivity(UnityPlayerMainActiviy.class).setup();
        say("main screen: logo splash shown = " + (main.get().findViewById(R.id.splash_frame) != null));

        UnitySDKUtilAction sdk = UnitySDKUtilAction.getInstance();
        // The configuration JSON carries the api and IP URLs. init reads
        // UnityPlayer.currentActivity, so it comes after the main activity is set up.
        sdk.init("{\"url_api\":\"http://api.example/index\",\"url_ip\":\"http://203.0.113.1:45291/index\"}");
        Platform platform = ConfigManager.getInstance().getCurPlatform();
        say("SDK init: current platform " + platform.name() + " (" + platform.id() + ")");
        say("channel config: " + ConfigManager.getInstance().getPkgChannelConfig());

        say("login:");
        platform.authorize(new HashMap<String, Object>(), sdk);
        // Each sent message is an array whose element 2 is the JSON text. For the login reply, its
        // res object holds the accountId, which is used as the uid from here on.
        String uid = new org.json.JSONObject(last()[2]).getJSONObject("res").getString("accountId");
        // Set before getUserInfor so that the reply reflects this age.
        server.setAge(uid, PLAYER_AGE);
        say("user info (the server holds age " + PLAYER_AGE + " for account " + uid + "):");
        // Remembers how many messages the game has had, so the loop below can tell when the user
        // info reply arrives.
        int sent = UnityPlayer.sentMessages.size();
        platform.getUserInfor("", sdk);
        // Polls up to 250 times at 20 ms, about five seconds, because the reply comes after
        // getUserInfor returns. If it never comes, the run simply continues.
        for (int i = 0; i < 250 && UnityPlayer.sentMessages.size() == sent; i++) {
            Thread.sleep(20);
        }

        say("purchase of 6 (order example-order-1):");
        HashMap<String, Object> order = new HashMap<>();
        order.put("tradeNo", "example-order-1");
        order.put("ProductPrice", 6);
        // cpUserInfo carries the account ID taken from the login reply.
        order.put("cpUserInfo", uid);
        platform.purchase(order, sdk);

        main.get().hideSplash();
        // Runs whatever is queued on the main looper, so the splash check below sees the effect of
        // hideSplash.
        ShadowLooper.idleMainLooper();
        say("hideSplash: logo splash shown = " + (main.get().findViewById(R.id.splash_frame) != null));

        say("pause and resume:");
        main.pause().resume();
        // Blocks up to 5000 ms for the first setUserRunoffData request to reach the server.
        server.await("setUserRunoffData", 1, 5000);

        say("web page with post data:");
        Intent page = new Intent(app, WebViewActivity.class).putExtra("url", "https://m.portal.example/event.html")
                .putExtra("activity_id", "1").putExtra("postUrl", "http://api.example/index")
                .putExtra("postData", "Action=setUserRunoffData&KindID=8&type=20");
        Robolectric.buildActivity(WebViewActivity.class, page).setup();
        // The web page posts its postData to postUrl, and the server records this as the second
        // setUserRunoffData request.
        server.await("setUserRunoffData", 2, 5000);

        say("360 conversion:");
        // Both URLs are empty here, yet the await below still expects an Api360 request at the
        // server.
        ConversionOCCO_360.Init("{\"url_ip\":\"\",\"url_api\":\"\"}");
        ConversionOCCO_360.UpdataOCPC("{\"type\":\"1\",\"UserID\":\"" + uid + "\"}");
        server.await("Api360", 1, 5000);

        say("SDK exit:");
        HashMap<String, Object> exit = new HashMap<>();
        exit.put("ActionType", String.valueOf(Platform.ACTION_USESDKEXIT));
        // Exit is requested as a generic action whose ActionType is the exit constant as a string.
        // ShadowProcess records the kill instead of ending the JVM, so the line below can read it.
        platform.actionNatively(exit, sdk);
        say("process killed = " + ShadowProcess.wasKilled(Process.myPid()));

        say("the server recorded " + server.getRequests().size() + " requests:");
        for (GameServer.Request request : server.getRequests()) {
            say("  " + request.action + " " + request.url);
        }
        server.stop();
    }

    /**
     * Throws IndexOutOfBoundsException if no message has been sent yet.
     */
    private static String[] last() {
        return UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
    }

    private static void say(String line) {
        System.out.println("== " + line);
    }
}
