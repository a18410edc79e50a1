/*
 * Tests XiaoMiPlatform through the UnitySDKUtilAction singleton: login, user info, payment, native
 * actions and notch detection. Results reach the game as entries in UnityPlayer.sentMessages, and
 * lastMessage reads the newest one. The SDK outcome is scripted by queuing codes in
 * MiCommplatform.loginAnswers, payAnswers and exitAnswers, which are taken in order. An empty
 * queue gives a successful login, an unpaid purchase and an exit that kills the process. User info
 * and PostRequest2 calls travel to the local GameServer on another thread, so those tests poll or
 * wait on a latch.
 */
package meltavex.utils.sdk.platform.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Process;

import com.unity3d.player.UnityPlayer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import gameserver.GameServer;
import meltavex.utils.TestState;
import meltavex.utils.UserLostAnalysis;
import meltavex.utils.sdk.engine.unity3d.UnityPlayerMainActiviy;
import meltavex.utils.sdk.engine.unity3d.UnitySDKUtilAction;
import meltavex.utils.sdk.platform.ConfigManager;
import meltavex.utils.sdk.platform.Platform;
import meltavex.utils.sdk.platform.PurchaseInfo;
import meltavex.utils.sdk.tools.PostRequest2;

@RunWith(RobolectricTestRunner.class)
public class XiaoMiPlatformTest {
    private GameServer server;
    private UnitySDKUtilAction sdk;
    private XiaoMiPlatform platform;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The main activity is built first, with both permissions granted, so the SDK finds a
        // current activity.
        Robolectric.buildActivity(UnityPlayerMainActiviy.class).setup();
        server = new GameServer().start();
        sdk = UnitySDKUtilAction.getInstance();
        // init takes url_api and url_ip from this JSON and registers the platforms. XiaoMiPlatform
        // is then fetched by its ID.
        sdk.init("{\"url_api\":\"http://api.example/index\",\"url_ip\":\"http://203.0.113.1:45291/index\"}");
        platform = (XiaoMiPlatform) sdk.getPlatform(XiaoMiPlatform.ID);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        UserLostAnalysis.channelID = 376;
        TestState.reset();
    }

    /** The last message the game got, as {method, JSON}. */
    private static Object[] lastMessage() throws Exception {
        // Each entry is {game object, method, JSON}. Every message is expected to target
        // UnitySDKUtilAction.GAME_OBJECT.
        String[] message = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
        assertEquals(UnitySDKUtilAction.GAME_OBJECT, message[0]);
        return new Object[]{message[1], new JSONObject(message[2])};
    }

    private String login() throws Exception {
        // With no queued answer the login succeeds, and the OnComplete message exists as soon as
        // authorize returns.
        assertTrue(platform.authorize(new HashMap<String, Object>(), sdk));
        return ((JSONObject) lastMessage()[1]).getJSONObject("res").getString("accountId");
    }

    @Test
    public void initBuildsTheXiaomiPlatformFromTheProviders() {
        assertSame(platform, ConfigManager.getInstance().getCurPlatform());
        HashMap<String, Object> config = (HashMap<String, Object>) ConfigManager.getInstance().getPlatformConfig().get("58");
        // The URLs given to init are copied into the platform config stored under "58".
        assertEquals("http://api.example/index", config.get("url_api"));
        assertEquals("http://203.0.113.1:45291/index", config.get("url_ip"));
    }

    @Test
    public void initWithoutLuaTakesThePlatformMapFromTheJson() {
        // With the Lua flag off, init reads the JSON as a map from platform ID to settings. Key 58
        // builds a new XiaoMiPlatform that replaces the one from setUp, and the unknown key 9999
        // does not stop init.
        ConfigManager.getInstance().setLuaVersion(false);
        sdk.init("{\"58\":{\"AppID\":\"app\",\"AppKEY\":\"key\"},\"9999\":{}}");
        assertTrue(sdk.getPlatform(58) instanceof XiaoMiPlatform);
        assertFalse(sdk.getPlatform(58) == platform);
    }

    @Test
    public void platform64IsTheOppoAdPlatformForChannels387To389() throws Exception {
        HashMap<Integer, Platform> platforms = org.robolectric.util.ReflectionHelpers.getStaticField(
                meltavex.utils.sdk.SDKUtilAction.class, "platforms");
        platforms.put(0x809, platform);
        // On channel 376 ID 64 resolves to nothing. On channel 388 it resolves to the entry under
        // 0x809.
        assertNull(sdk.getPlatform(64));
        UserLostAnalysis.channelID = 388;
        assertSame(platform, sdk.getPlatform(64));
    }

    @Test
    public void loginSendsTheAccount() throws Exception {
        String uid = login();
        assertEquals("OnComplete", lastMessage()[0]);
        assertEquals(58, ((JSONObject) lastMessage()[1]).getInt("platform"));
        assertEquals(Platform.ACTION_AUTHORIZING, ((JSONObject) lastMessage()[1]).getInt("action"));
        assertFalse(uid.isEmpty());
    }

    @Test
    public void loginRetriesFiveTimesThenGivesUpWithError1() throws Exception {
        // Each -102 answer makes the platform try the login again. After five of them it stops and
        // sends OnError with code 1, so the queued 0 is never taken and the size stays 1.
        for (int i = 0; i < 5; i++) {
            MiCommplatform.loginAnswers.add(-102);
        }
        MiCommplatform.loginAnswers.add(0);   // would succeed, but the sixth call gives up first
        platform.authorize(new HashMap<String, Object>(), sdk);
        assertEquals("OnError", lastMessage()[0]);
        assertEquals(1, ((JSONObject) lastMessage()[1]).getInt("code"));
        assertEquals(1, MiCommplatform.loginAnswers.size());

        MiCommplatform.loginAnswers.add(-102);
        platform.authorize(new HashMap<String, Object>(), sdk);   // the count starts again
        assertEquals("OnComplete", lastMessage()[0]);
    }

    @Test
    public void cancelledLoginSendsOnCancelAndLoginInProgressSendsNothing() throws Exception {
        // -20011 ends the login with OnCancel. -18006 ends it without sending anything, which the
        // unchanged message count shows.
        MiCommplatform.loginAnswers.add(-20011);
        platform.authorize(new HashMap<String, Object>(), sdk);
        assertEquals("OnCancel", lastMessage()[0]);
        int sent = UnityPlayer.sentMessages.size();
        MiCommplatform.loginAnswers.add(-18006);
        platform.authorize(new HashMap<String, Object>(), sdk);
        assertEquals(sent, UnityPlayer.sentMessages.size());
    }

    private JSONObject awaitMessage(int count) throws Exception {
        // Polls at most 250 times 20 ms, about 5 s, until count messages exist. After a timeout it
        // still returns the newest message, and the caller's assertion fails on its content.
        for (int i = 0; i < 250 && UnityPlayer.sentMessages.size() < count; i++) {
            Thread.sleep(20);
        }
        return (JSONObject) lastMessage()[1];
    }

    @Test
    public void userInfoCarriesTheAgeFromTheServer() throws Exception {
        String uid = login();
        server.setAge(uid, "20");
        assertTrue(platform.getUserInfor("", sdk));
        // The count is 2 because the login already sent one message and the user-info reply is the
        // second.
        JSONObject res = awaitMessage(2).getJSONObject("res");
        assertEquals("20", res.getString("age"));
        // The nickname is "player" followed by the account ID from the login, and the city is
        // empty.
        assertEquals("player" + uid, res.getString("nickname"));
        assertEquals("", res.getString("city"));
        // The age is looked up with a checkXiaomiUnindulge request that carries the logged-in uid.
        assertEquals(uid, server.await("checkXiaomiUnindulge", 1, 1000).fields.get("uid"));
    }

    @Test
    public void userInfoOfAnUnknownAccountHasAgeMinusOne() throws Exception {
        login();
        platform.getUserInfor("", sdk);
        // The server has no age for this uid, and the platform reports "-1" rather than failing.
        assertEquals("-1", awaitMessage(2).getJSONObject("res").getString("age"));
    }

    @Test
    public void userInfoWithAnEmptyOrMissingAgeHasAgeMinusOne() throws Exception {
        String uid = login();
        // An empty age and a missing age both become "-1". The wait count rises from 2 to 3
        // because each getUserInfor call adds one message.
        server.setAge(uid, "");
        assertTrue(platform.getUserInfor("", sdk));
        assertEquals("-1", awaitMessage(2).getJSONObject("res").getString("age"));
        server.setAge(uid, null);
        assertTrue(platform.getUserInfor("", sdk));
        assertEquals("-1", awaitMessage(3).getJSONObject("res").getString("age"));
    }

    @Test
    public void postsStartedTogetherKeepTheirOwnRequestAndCallback() throws Exception {
        server.setAge("1", "31");
        server.setAge("2", "32");
        // Each callback writes to the slot of its own loop index. If requests or callbacks got
        // mixed up between the two posts, the ages 31 and 32 would swap.
        final String[] results = new String[2];
        final CountDownLatch done = new CountDownLatch(2);
        for (int i = 0; i < 2; i++) {
            final int index = i;
            PostRequest2.getInstance().startPostWithEncrypt("https://api.example/index",
                    "Action=checkXiaomiUnindulge&uid=" + (i + 1), new PostRequest2.RequestCallback() {
                        @Override
                        public void OnError(String errMsg) {
                            // OnError counts down as well, so a failed post leaves a null result
                            // and fails the assertion instead of blocking until the 5 s timeout.
                            done.countDown();
                        }

                        @Override
                        public void OnSucess(String result) {
                            results[index] = result;
                            done.countDown();
                        }
                    });
        }
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("31", new JSONObject(results[0]).getString("age"));
        assertEquals("32", new JSONObject(results[1]).getString("age"));
    }

    @Test
    public void purchaseIsUnpaidUnlessTheStoreSaysPaid() throws Exception {
        HashMap<String, Object> info = new HashMap<>();
        info.put("tradeNo", "order-1");
        info.put("ProductPrice", 6);
        info.put("cpUserInfo", "user-1");
        // tradeNo, ProductPrice and cpUserInfo become the cp order ID, amount and user info of the
        // buy request. With no queued answer the payment counts as unpaid and ends in OnError with
        // ACTION_PURCHASE.
        platform.purchase(info, sdk);
        assertEquals("OnError", lastMessage()[0]);
        assertEquals(Platform.ACTION_PURCHASE, ((JSONObject) lastMessage()[1]).getInt("action"));
        assertEquals("order-1", MiCommplatform.getLastBuyInfo().getCpOrderId());
        assertEquals(6, MiCommplatform.getLastBuyInfo().getAmount());
        assertEquals("user-1", MiCommplatform.getLastBuyInfo().getCpUserInfo());

        // A pay answer of 0 gives OnComplete, and -18004 gives OnCancel.
        MiCommplatform.payAnswers.add(0);
        platform.purchase(info, sdk);
        assertEquals("OnComplete", lastMessage()[0]);
        MiCommplatform.payAnswers.add(-18004);
        platform.purchase(info, sdk);
        assertEquals("OnCancel", lastMessage()[0]);
    }

    @Test
    public void purchaseV2PaysFromThePurchaseInfoAndRejectsBadInput() throws Exception {
        PurchaseInfo purchase = new PurchaseInfo();
        purchase.setTradeNo("order-2");
        purchase.setMoney("12");
        HashMap<String, Object> xiaomi = new HashMap<>();
        xiaomi.put("cpUserInfo", "user-2");
        HashMap<String, Object> product = new HashMap<>();
        product.put("XiaoMiPay", xiaomi);
        // purchaseV2 returns true once the request is made, even though the payment itself ends in
        // OnError. The money string "12" becomes the whole amount 12, and cpUserInfo comes from
        // the "XiaoMiPay" sub-map.
        assertTrue(platform.purchaseV2(purchase, product, sdk));
        assertEquals("OnError", lastMessage()[0]);
        assertEquals(12, MiCommplatform.getLastBuyInfo().getAmount());
        assertEquals("user-2", MiCommplatform.getLastBuyInfo().getCpUserInfo());

        // A money value with a fraction, "12.5", is rejected with code 10. So is a product map
        // without a "XiaoMiPay" entry.
        purchase.setMoney("12.5");
        platform.purchaseV2(purchase, product, sdk);
        assertEquals(10, ((JSONObject) lastMessage()[1]).getInt("code"));
        purchase.setMoney("12");
        platform.purchaseV2(purchase, new HashMap<String, Object>(), sdk);
        assertEquals(10, ((JSONObject) lastMessage()[1]).getInt("code"));
    }

    private boolean action(int type) {
        HashMap<String, Object> info = new HashMap<>();
        // ActionType is passed as a decimal string, not as an Integer.
        info.put("ActionType", String.valueOf(type));
        return platform.actionNatively(info, sdk);
    }

    @Test
    public void nativeActionsSetTheCurrentActionAndExitKillsOnlyOn10001() {
        // Types 12, 13, 15, 16 and 17 are accepted and stored in curAction. Type 14 is refused.
        for (int type : new int[]{12, 13, 15, 16, 17}) {
            assertTrue(action(type));
            assertEquals(type, platform.curAction);
        }
        assertFalse(action(14));

        // Type 19 is exit. A queued 10002 answer leaves the process alive, and the next exit, with
        // the queue empty, kills it.
        MiCommplatform.exitAnswers.add(10002);
        assertTrue(action(19));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(action(19));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void notchComesFromMiuiProperty() {
        assertFalse(platform.isIphoneX());
        // The notch is read only from the ro.miui.notch system property. It is absent by default,
        // and "1" turns it on.
        ShadowSystemProperties.override("ro.miui.notch", "1");
        assertTrue(platform.isIphoneX());
    }
}
