/*
 * Robolectric tests for how the Unity main activity starts up: which splash it shows, the
 * first-launch counter in the "DeviceInfo" preferences, the permission dialog, and behaviour
 * chosen by the static UserLostAnalysis.channelID. Each test builds a fresh activity with setup(),
 * so onCreate, onStart and onResume have all run before anything is asserted. Tests that change
 * the channel or static state depend on tearDown putting channel 376 back and calling
 * TestState.reset. After each dialog click the main looper is idled, so work posted by the click
 * runs before the started intent is read.
 */
package meltavex.utils.sdk.engine.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


import meltavex.utils.R;
import meltavex.utils.TestState;
import meltavex.utils.UserLostAnalysis;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;

    @Before
    public void setUp() {
        // Each test gets the application Robolectric built from the manifest. Preferences and
        // permissions are granted on that instance.
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // 376 is the channel the manifest-built application sets (see
        // UnityPlayerMainApplicationTest). Tests that switch to 55, 63 or 261 rely on this reset.
        UserLostAnalysis.channelID = 376;
        TestState.reset();
    }

    private void grantDevicePermissions() {
        // With both permissions granted the activity goes straight to a splash. Without them it
        // shows the permission dialog and no splash frame, as the second test shows.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void mainActivityShowsTheLogoSplashAndStoresTheFirstLaunch() {
        grantDevicePermissions();
        // The subclass name is spelled UnityPlayerMainActiviy. The shadow of this build is used
        // as-is.
        UnityPlayerMainActiviy activity = Robolectric.buildActivity(UnityPlayerMainActiviy.class).setup().get();

        assertSame(activity, UnityPlayer.currentActivity);
        // On its first launch this subclass shows the logo splash, not the loading splash. Compare
        // firstLaunchShowsTheLoadingSplashWithProgressAndTips, which builds
        // BaseUnityPlayerMainActivity directly.
        assertNotNull(activity.findViewById(R.id.splash_frame));
        assertNull(activity.findViewById(R.id.splash_loading));
        // The key is spelled "isFirstLauch". An unset value reads as 1 (never launched), and one
        // launch stores 2.
        assertEquals(2, app.getSharedPreferences("DeviceInfo", 0).getInt("isFirstLauch", 1));
    }

    @Test
    public void withoutPermissionOrDeviceIdTheDialogLeadsToThePermissionRequest() {
        // No permissions are granted here. The activity stops at the dialog and never inflates
        // splash_frame.
        BaseUnityPlayerMainActivity activity = Robolectric.buildActivity(UnityPlayerMainActiviy.class).setup().get();
        assertNull(activity.findViewById(R.id.splash_frame));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent request = shadowOf(app).getNextStartedActivity();
        // UtilsTransActivity is the transparent activity that the utilcode library starts to ask
        // for runtime permissions.
        assertEquals("com.blankj.utilcode.util.UtilsTransActivity", request.getComponent().getClassName());
    }

    @Test
    public void firstLaunchShowsTheLoadingSplashWithProgressAndTips() throws Exception {
        grantDevicePermissions();
        BaseUnityPlayerMainActivity activity = Robolectric.buildActivity(BaseUnityPlayerMainActivity.class).setup().get();
        TextView loading = activity.findViewById(R.id.splash_loading);
        TextView desc = activity.findViewById(R.id.splash_desc);
        // The start text has two spaces and one decimal, "0.0%". Later updates use whole percents.
        assertEquals("Loading  0.0%", loading.getText().toString());

        // Progress is timed by real elapsed time, so the thread really sleeps before the looper is
        // idled. The regex then accepts any whole number from 1 to 99.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        assertTrue(loading.getText().toString().matches("Loading  [1-9][0-9]?%"));
        assertFalse(desc.getText().toString().isEmpty());
        assertEquals("健康游戏忠告：抵制不良游戏，拒绝盗版游戏。", ((TextView) activity.findViewById(R.id.zcm_text)).getText().toString());

        // hideSplash sets 100% at once but removes the loading view only later.
        activity.hideSplash();
        assertEquals("Loading  100%", loading.getText().toString());
        // Advancing the main looper clock by 200 ms leaves the view in place, and a further 50 ms
        // removes it. The removal is therefore posted with a delay above 200 ms and at most 250
        // ms.
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertNotNull(activity.findViewById(R.id.splash_loading));
        ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertNull(activity.findViewById(R.id.splash_loading));
    }

    @Test
    public void laterLaunchesShowTheLogoAndListedChannelsBlankTheZcmText() {
        grantDevicePermissions();
        // commit() writes synchronously, so the new activity's onCreate already reads 2 and shows
        // the logo splash instead of the loading one.
        app.getSharedPreferences("DeviceInfo", 0).edit().putInt("isFirstLauch", 2).commit();
        BaseUnityPlayerMainActivity later = Robolectric.buildActivity(BaseUnityPlayerMainActivity.class).setup().get();
        assertNotNull(later.findViewById(R.id.splash_frame));
        assertNull(later.findViewById(R.id.splash_loading));

        // This resets the counter to first launch. Only the channel differs from the previous
        // test, where channel 376 kept the notice text.
        app.getSharedPreferences("DeviceInfo", 0).edit().putInt("isFirstLauch", 1).commit();
        UserLostAnalysis.channelID = 261;
        BaseUnityPlayerMainActivity listed = Robolectric.buildActivity(BaseUnityPlayerMainActivity.class).setup().get();
        // On channel 261 the zcm_text view exists but is left empty.
        assertEquals("", ((TextView) listed.findViewById(R.id.zcm_text)).getText().toString());
    }

    @Test
    public void hideSplashRemovesTheLogoAtOnce() {
        grantDevicePermissions();
        UnityPlayerMainActiviy activity = Robolectric.buildActivity(UnityPlayerMainActiviy.class).setup().get();
        // Unlike the loading splash, the logo splash needs only one idle of the looper, with no
        // clock advance, to disappear.
        activity.hideSplash();
        ShadowLooper.idleMainLooper();
        assertNull(activity.findViewById(R.id.splash_frame));
    }

    @Test
    public void jinliChannelPromptsForTheOverlayPermissionOnce() {
        grantDevicePermissions();
        // Channel 55 adds a dialog asking for the draw-over-other-apps permission after the normal
        // startup.
        UserLostAnalysis.channelID = 55;
        Robolectric.buildActivity(UnityPlayerMainActiviy.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // The settings screen is opened for this app's own package, given as a "package:" data
        // URI.
        assertEquals("package:meltavex.utils", settings.getDataString());

        // The dialog history is cleared so that a second activity proves no new dialog appears.
        // The fact that the prompt was already shown outlives the first activity.
        ShadowDialog.reset();
        Robolectric.buildActivity(UnityPlayerMainActiviy.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void ucChannelFinishesALaunchBroughtToFront() {
        grantDevicePermissions();
        UserLostAnalysis.channelID = 63;
        // The intent is flagged as if an existing task was brought to the front. That is the
        // launch channel 63 treats as a repeat.
        Intent intent = new Intent(app, UnityPlayerMainActiviy.class).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        ActivityController<UnityPlayerMainActiviy> controller = Robolectric.buildActivity(UnityPlayerMainActiviy.class, intent).setup();
        assertTrue(controller.get().isFinishing());
        // The static repeat-create flag is set in onCreate before finishing. No splash is built.
        assertTrue(BaseUnityPlayerMainActivity.getRepeatCreate());
        assertNull(controller.get().findViewById(R.id.splash_frame));
    }
}
