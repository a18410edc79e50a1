/*
 * Tests three pieces against a local GameServer: CrashManager's handling of an uncaught exception,
 * the ConversionOCCO_360 report, and NoSSLv3SocketFactory. The crash test puts a recorder in place
 * of the default handler so it can see what CrashManager hands on. The conversion test grants
 * phone permissions and sets up the main activity first. The socket test uses only a loopback
 * connection.
 */
package meltavex.utils.sdk.engine.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import gameserver.GameServer;
import meltavex.utils.TestState;
import meltavex.utils.sdk.tools.ConversionOCCO_360;
import meltavex.utils.sdk.tools.NoSSLv3SocketFactory;
import meltavex.utils.sdk.tools.permissionTool.DeviceIdHelper;

@RunWith(RobolectricTestRunner.class)
public class CrashAndConversionTest {
    private Application app;
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new GameServer().start();
        // The saved device ID is what the reports below are expected to send as imei.
        DeviceIdHelper.getInstance().saveDeviceID("device-5");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        TestState.reset();
    }

    @Test
    public void crashIsReportedToastedAndHandedToThePreviousHandler() throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        final Throwable[] handed = new Throwable[1];
        // This recorder becomes the handler CrashManager finds when it installs itself, so the
        // crash it hands on lands in handed[0].
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handed[0] = e);
        try {
            // Clears the singleton so init installs its handler in this test even if an earlier
            // test made an instance.
            ReflectionHelpers.setStaticField(CrashManager.class, "instance", null);
            CrashManager.getInstance().init(app);
            RuntimeException crash = new RuntimeException("boom in the game");
            // Calls the installed handler directly on this thread instead of letting a thread die.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            GameServer.Request report = server.await("setGameError", 1, 5000);
            assertTrue(report.fields.get("ErrorCon").contains("boom in the game"));
            assertEquals("device-5", report.fields.get("imei"));
            assertEquals("很抱歉，应用出现异常，即将退出", ShadowToast.getTextOfLatestToast());
            // The very same exception object is handed on after the report and the toast.
            assertSame(crash, handed[0]);
        } finally {
            // Restores the original handler so later tests run with the usual one.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    @Test
    public void conversionIsPostedOverHttps() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(UnityPlayerMainActiviy.class).setup();
        ConversionOCCO_360.Init("{\"url_ip\":\"\",\"url_api\":\"\"}");
        ConversionOCCO_360.UpdataOCPC("{\"type\":\"1\",\"UserID\":\"31\"}");

        GameServer.Request request = server.await("Api360", 1, 5000);
        assertNotNull(request);
        // Despite the empty URLs given to Init, the request reaches the https form of the api URL.
        assertEquals("https://api.example/index", request.url);
        assertEquals("1", request.fields.get("Type"));
        assertEquals("31", request.fields.get("UserID"));
        assertEquals("376", request.fields.get("ChannelID"));

        // With phone state access revoked, the next report is expected to send an empty imei
        // instead of the saved device ID.
        shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        ConversionOCCO_360.UpdataOCPC("{\"type\":\"2\",\"UserID\":\"31\"}");
        assertEquals("", server.await("Api360", 2, 5000).fields.get("imei"));
    }

    @Test
    public void noSslV3SocketFactoryDropsSslV3() throws Exception {
        final SSLSocketFactory plain = (SSLSocketFactory) SSLSocketFactory.getDefault();
        // An inner factory that enables SSLv3 and TLSv1.2 on each layered socket, so the outer
        // wrapper has SSLv3 to remove.
        SSLSocketFactory withSslV3 = new NoSSLv3SocketFactory(plain) {
            @Override
            public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws java.io.IOException {
                SSLSocket socket = (SSLSocket) plain.createSocket(s, host, port, autoClose);
                socket.setEnabledProtocols(new String[]{"SSLv3", "TLSv1.2"});
                return socket;
            }
        };
        // A listener on an ephemeral loopback port gives raw a live connection. Layering an SSL
        // socket over it does not start a handshake, so no TLS server is needed.
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket raw = new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort())) {
            SSLSocket socket = (SSLSocket) new NoSSLv3SocketFactory(withSslV3).createSocket(raw, "api.example", 443, true);
            // SSLv3 is gone and TLSv1.2 is the only protocol left.
            assertEquals(Arrays.asList("TLSv1.2"), Arrays.asList(socket.getEnabledProtocols()));
        }
    }
}
