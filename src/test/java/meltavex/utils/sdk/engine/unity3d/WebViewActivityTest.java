package meltavex.utils.sdk.engine.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebViewClient;

import com.tencent.smtt.sdk.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import gameserver.GameServer;
import meltavex.utils.R;
import meltavex.utils.TestState;
import meltavex.utils.sdk.tools.permissionTool.DeviceIdHelper;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * The page the back key loads, whatever the history holds.
     */
    private static final String HOME = "https://m.portal.example/index.html";
    private Application app;
    private GameServer server;
    private WebViewActivity activity;
    private android.webkit.WebView systemView;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new GameServer().start();
        DeviceIdHelper.getInstance().saveDeviceID("device-4");
        Intent intent = new Intent(app, WebViewActivity.class)
                .putExtra("url", "https://m.portal.example/event.html")
                .putExtra("activity_id", "1")
                .putExtra("postUrl", "http://api.example/index")
                .putExtra("postData", "Action=setUserRunoffData&type=9");
        activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // The shadow of this inner system view records loadUrl calls and holds the client that the
        // activity installed.
        systemView = (android.webkit.WebView) ((WebView) activity.findViewById(R.id.WebView)).getChildAt(0);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        TestState.reset();
    }

    private boolean open(String url) {
        WebViewClient client = shadowOf(systemView).getWebViewClient();
        // A true result means the client took the URL over, either loading it itself, starting an
        // intent or dropping it.
        return client.shouldOverrideUrlLoading(systemView, url);
    }

    @Test
    public void pageOpensWithItsLayoutReportsThePostDataAndClosesItsSplash() throws Exception {
        assertEquals("https://m.portal.example/event.html", shadowOf(systemView).getLastLoadedUrl());
        // The postData fields arrive at the server as a setUserRunoffData request. The call waits
        // up to 5000 ms for it because the post is not finished when setup returns.
        assertEquals("9", server.await("setUserRunoffData", 1, 5000).fields.get("type"));

        // The onloadcompleted command hides splash_view and shows the web view. closeactivity
        // finishes the activity.
        assertTrue(open("meltavex://onloadcompleted"));
        assertEquals(View.GONE, activity.findViewById(R.id.splash_view).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.WebView).getVisibility());
        assertTrue(open("meltavex://closeactivity"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linksLoadInPlaceOrStartTheirIntent() {
        // Plain web links are still reported as handled, but they are loaded into the same view
        // with loadUrl.
        assertTrue(open("https://m.portal.example/other.html"));
        assertEquals("https://m.portal.example/other.html", shadowOf(systemView).getLastLoadedUrl());

        assertTrue(open("alipays://platformapi/startapp?appId=1"));
        Intent alipay = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, alipay.getAction());
        assertEquals("alipays://platformapi/startapp?appId=1", alipay.getDataString());

        assertTrue(open("intent://pay#Intent;scheme=weixin;package=com.example.pay;end"));
        Intent other = shadowOf(app).getNextStartedActivity();
        assertEquals("weixin://pay", other.getDataString());
        assertTrue(other.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    @Test
    public void fileAndScriptLinksAreNotLoaded() {
        assertTrue(open("file:///sdcard/page.html"));
        assertTrue(open("javascript:void(0)"));
        // Both URLs were claimed but never loaded, so the last load is still the starting page.
        assertEquals("https://m.portal.example/event.html", shadowOf(systemView).getLastLoadedUrl());
        assertFalse(systemView.getSettings().getAllowUniversalAccessFromFileURLs());
    }

    @Test
    public void pageWithoutALayoutIdOpensTheFirstLayout() {
        // Without activity_id the activity still picks a layout that contains R.id.WebView.
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("url", "https://m.portal.example/event.html");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertNotNull(page.findViewById(R.id.WebView));
    }

    @Test
    public void alipayWithoutAnAppOffersTheInstallPage() {
        // With checkActivities on, Robolectric throws ActivityNotFoundException when nothing
        // resolves the intent. The activity then shows a dialog instead of starting the app.
        shadowOf(app).checkActivities(true);
        assertTrue(open("alipays://platformapi/startapp?appId=1"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void backGoesToTheHomePage() {
        ShadowWebView shadow = shadowOf(systemView);
        // Even with history to go back to, the back key loads HOME, returns true and keeps the
        // activity open.
        shadow.setCanGoBack(true);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(HOME, shadow.getLastLoadedUrl());
        assertFalse(activity.isFinishing());
    }
}
