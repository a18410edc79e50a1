/*
 * Tests DeviceIdHelper, the singleton that keeps the device ID in the "DeviceInfo" preferences and
 * in an encrypted file on external storage. It also fetches the OAID and checks the overlay
 * permission. The singleton is cleared through its static "helper" field, so each getInstance call
 * here builds a new one from the current storage state. reinstalled() empties the preferences but
 * keeps the file, which is how the tests check which store wins.
 */
package meltavex.utils.sdk.tools.permissionTool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.support.v7.app.AlertDialog;

import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.bun.miitmdid.core.MdidSdkHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import meltavex.utils.TestState;
import meltavex.utils.sdk.engine.unity3d.BaseUnityPlayerMainActivity;
import meltavex.utils.sdk.engine.unity3d.UnityPlayerMainActiviy;
import meltavex.utils.sdk.tools.CommonTool;
import meltavex.utils.sdk.tools.DES;
import meltavex.utils.sdk.tools.GetOaidUtils;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdHelperTest {
    private Application app;
    private File uuidFile;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // External storage must be mounted before the singleton is cleared and rebuilt.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ReflectionHelpers.setStaticField(DeviceIdHelper.class, "helper", null);   // its file path needs the SD card
        // The same path the helper writes: the MD5 of "SY_UUID" under Android/ on external
        // storage. The first test confirms the file appears there.
        uuidFile = new File(Environment.getExternalStorageDirectory(), "Android/" + EncryptUtils.encryptMD5ToString("SY_UUID"));
    }

    @After
    public void tearDown() {
        // Removes the file, since it outlives the Robolectric application between tests.
        uuidFile.delete();
        TestState.reset();
    }

    /** As after a reinstall: the prefs are gone, the file on the SD card stays. */
    private DeviceIdHelper reinstalled() {
        app.getSharedPreferences("DeviceInfo", Context.MODE_PRIVATE).edit().clear().commit();
        ReflectionHelpers.setStaticField(DeviceIdHelper.class, "helper", null);
        return DeviceIdHelper.getInstance();
    }

    @Test
    public void deviceIdSurvivesInTheSdCardFile() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DeviceIdHelper helper = DeviceIdHelper.getInstance();
        assertFalse(helper.hasDeviceID());
        // The second setUuid does not replace the first ID. After the reinstall the file still
        // yields "device-6".
        helper.setUuid("device-6");
        helper.setUuid("device-7");
        assertTrue(uuidFile.exists());

        DeviceIdHelper after = reinstalled();
        assertTrue(after.hasDeviceID());
        assertEquals("device-6", after.getDeviceID());
        assertEquals("device-6", CommonTool.getDeviceID(app));
    }

    @Test
    public void fileWrittenWithTheOldKeyIsStillRead() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A file encrypted with the old DES key is decrypted on read, and the ID is copied back
        // into the preferences under "deviceID".
        FileIOUtils.writeFileFromString(uuidFile, DES.encrypt("device-old", DES.DES_KEY_STRING_OLD));
        assertEquals("device-old", reinstalled().getDeviceID());
        assertEquals("device-old", app.getSharedPreferences("DeviceInfo", 0).getString("deviceID", null));
    }

    @Test
    public void withoutStoragePermissionOnlyThePrefsCount() {
        // Without the write-storage permission the file is not read. The helper reports no ID, and
        // getDeviceID returns "" rather than null.
        FileIOUtils.writeFileFromString(uuidFile, "anything");
        DeviceIdHelper helper = reinstalled();
        assertFalse(helper.hasDeviceID());
        assertEquals("", helper.getDeviceID());
    }

    @Test
    public void sdCardDialogLeadsToTheStorageRequest() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        DeviceIdHelper.getInstance().saveDeviceID("device-8");
        Robolectric.buildActivity(UnityPlayerMainActiviy.class).setup();
        final boolean[] over = new boolean[1];
        // The callback runs only once the storage permission is held. While it is missing, a
        // dialog is shown and the callback is left pending.
        DeviceIdHelper.getInstance().checkSDCardPermission(() -> over[0] = true);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals("com.blankj.utilcode.util.UtilsTransActivity", request.getComponent().getClassName());
        assertFalse(over[0]);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permission granted the callback runs at once, before checkSDCardPermission
        // returns.
        DeviceIdHelper.getInstance().checkSDCardPermission(() -> over[0] = true);
        assertTrue(over[0]);
    }

    @Test
    public void oaidComesFromTheProviderAndFailuresCountAsNone() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(UnityPlayerMainActiviy.class).setup();   // its onCreate starts the OAID fetch
        // Polls at most 100 times 20 ms, about 2 s, for the OAID that the activity started
        // fetching. A 36-character value is expected.
        for (int i = 0; i < 100 && DeviceIdHelper.getInstance().getOaid() == null; i++) {
            Thread.sleep(20);
        }
        assertEquals(36, CommonTool.getOaid().length());
        String oaid = CommonTool.getOaid();

        // With delayed answers and the stored OAID cleared, a new init still brings back the same
        // value.
        MdidSdkHelper.answerLater = true;
        DeviceIdHelper.getInstance().setOaid(null);
        GetOaidUtils.getInstance().init();
        for (int i = 0; i < 100 && DeviceIdHelper.getInstance().getOaid() == null; i++) {
            Thread.sleep(20);
        }
        assertEquals(oaid, CommonTool.getOaid());
        // A stored value starting with "failure:" is reported as "" by CommonTool.getOaid.
        DeviceIdHelper.getInstance().setOaid("failure:不支持的设备");
        assertEquals("", CommonTool.getOaid());
        // getUUID returns the same value on repeated calls.
        assertEquals(CommonTool.getUUID(app), CommonTool.getUUID(app));
    }

    @Test
    public void overlayPermissionFollowsAppOps() {
        // checkFloatPermission follows the AppOps mode for SYSTEM_ALERT_WINDOW: MODE_ERRORED gives
        // false and MODE_ALLOWED gives true.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        assertFalse(BaseUnityPlayerMainActivity.checkFloatPermission(app));
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        assertTrue(BaseUnityPlayerMainActivity.checkFloatPermission(app));
    }
}
