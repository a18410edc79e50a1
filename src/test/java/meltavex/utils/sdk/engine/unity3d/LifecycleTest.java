/*
 * Tests how the main activity's lifecycle reaches platforms and produces user-lost step reports,
 * and how the Application reports step 0. Also tests how APK installs start from a request code or
 * from ApkUtil.startTask. A local GameServer records the reports, and setUp grants the
 * permissions. tearDown calls TestState.reset, which clears the static platform map and the
 * singletons these tests fill.
 */
package meltavex.utils.sdk.engine.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import gameserver.GameServer;
import meltavex.utils.ApkUtil;
import meltavex.utils.TestState;
import meltavex.utils.sdk.SDKUtilAction;
import meltavex.utils.sdk.platform.ConfigManager;
import meltavex.utils.sdk.platform.Platform;
import meltavex.utils.sdk.tools.permissionTool.DeviceIdHelper;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
    private Application app;
    private GameServer server;

    /** A platform that records the lifecycle calls it gets. */
    static class RecordingPlatform extends Platform {
        /**
         * Names of the lifecycle calls in the order they arrived, checked later as one string.
         */
        final List<String> calls = new ArrayList<>();

        RecordingPlatform(Context context) {
            super(context);
        }

        /**
         * Id 1 matches the key the test stores this platform under in the platforms map.
         */
        @Override public int id() { return 1; }
        @Override public int version() { return 1; }
        @Override public boolean isInstalled() { return true; }
        @Override public void initDevInfo(HashMap<String, Object> startConfigs) { }
        @Override public void onStart() { calls.add("start"); }
        @Override public void onResume() { calls.add("resume"); }
        @Override public void onPause() { calls.add("pause"); }
        @Override public void onStop() { calls.add("stop"); }
        @Override public void onDestroy() { calls.add("destroy"); }
        @Override public void onActivityResult(int requestCode, int resultCode, Intent data) { calls.add("result " + requestCode); }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server = new GameServer().start();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        TestState.reset();
    }

    @Test
    public void lifecycleReachesEveryPlatformAndReportsUserLostSteps() throws Exception {
        DeviceIdHelper.getInstance().saveDeviceID("device-2");
        RecordingPlatform platform = new RecordingPlatform(app);
        // Puts the recording platform into SDKUtilAction's static map under key 1, so lifecycle
        // calls passed to the platforms reach it.
        HashMap<Integer, Platform> platforms = ReflectionHelpers.getStaticField(SDKUtilAction.class, "platforms");
        platforms.put(1, platform);
        UnitySDKUtilAction.getInstance();

        ActivityController<UnityPlayerMainActiviy> controller = Robolectric.buildActivity(UnityPlayerMainActiviy.class).setup();
        // Close-system-dialogs broadcasts with reason homekey and recentapps, as Android sends
        // them for the home and recent apps keys.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        // Delivers the queued broadcasts before the lifecycle goes on.
        shadowOf(app.getMainLooper()).idle();
        // onActivityResult is protected, so it is called by reflection; request code 7 shows up as
        // "result 7".
        ReflectionHelpers.callInstanceMethod(controller.get(), "onActivityResult",
                ClassParameter.from(int.class, 7), ClassParameter.from(int.class, 0), ClassParameter.from(Intent.class, null));
        controller.pause().stop().destroy();

        // start and resume come from setup, then the result, then pause, stop and destroy from the
        // controller.
        assertEquals("[start, resume, result 7, pause, stop, destroy]", platform.calls.toString());
        List<String> steps = new ArrayList<>();
        // Four setUserRunoffData requests are expected, with type2 values 1 to 4.
        for (int i = 1; i <= 4; i++) {
            GameServer.Request request = server.await("setUserRunoffData", i, 5000);
            assertNotNull(request);
            steps.add(request.fields.get("type2"));
        }
        // Sorted so the check does not depend on the order in which the requests reached the
        // server.
        steps.sort(null);
        assertEquals("[1, 2, 3, 4]", steps.toString());
    }

    @Test
    public void applicationReportsStepZeroOnceADeviceIdIsStored() throws Exception {
        DeviceIdHelper.getInstance().saveDeviceID("device-3");
        // Calls Application.onCreate again now that a device ID is stored; a step 0 report is
        // expected.
        ReflectionHelpers.callInstanceMethod(app, "onCreate");
        assertEquals("0", server.await("setUserRunoffData", 1, 5000).fields.get("type"));
    }

    @Test
    public void requestCode2057InstallsTheConfiguredApk() throws Exception {
        File apk = new File(app.getExternalCacheDir(), "update.apk");
        // Creates the file so the configured path points at something that exists.
        new FileOutputStream(apk).close();
        ConfigManager.getInstance().setInstallApkPath(apk.getPath());
        UnityPlayerMainActiviy activity = Robolectric.buildActivity(UnityPlayerMainActiviy.class).setup().get();
        // Request code 2057 is expected to start the install of the configured path.
        ReflectionHelpers.callInstanceMethod(activity, "onActivityResult",
                ClassParameter.from(int.class, 2057), ClassParameter.from(int.class, 0), ClassParameter.from(Intent.class, null));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install is an ACTION_VIEW intent with the APK MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void startTaskFinishesAnApkInstallInProgress() throws Exception {
        File apk = new File(app.getExternalCacheDir(), "pending.apk");
        new FileOutputStream(apk).close();
        ConfigManager.getInstance().setInstallApkPath(apk.getPath());
        // Marks an install as in progress, the state startTask looks for.
        ConfigManager.getInstance().setApkInstalling(true);
        ApkUtil.getIntance().startTask();
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(ConfigManager.getInstance().isApkInstalling());
        // The second call finds the flag cleared and starts nothing, so no further activity is
        // recorded.
        ApkUtil.getIntance().startTask();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
