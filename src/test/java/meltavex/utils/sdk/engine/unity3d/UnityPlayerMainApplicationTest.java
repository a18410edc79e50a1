/*
 * Checks what UnityPlayerMainApplication sets up when Robolectric starts it from the manifest. It
 * checks the channel, the platform config under key "58" filled from SdkInfo for channel 376, the
 * channel name, the crash handler and the MiCommplatform app info.
 */
package meltavex.utils.sdk.engine.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import meltavex.utils.UserLostAnalysis;
import meltavex.utils.sdk.platform.ConfigManager;
import meltavex.utils.sdk.platform.mi.SdkInfo;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerMainApplicationTest {

    @Test
    public void applicationStartsFromTheManifest() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof UnityPlayerMainApplication);
        assertEquals(376, UserLostAnalysis.channelID);

        // Platform configs are keyed by the platform ID as a string. "58" is the ID that
        // XiaoMiPlatformTest uses with getPlatform.
        HashMap<String, Object> xiaomi = (HashMap<String, Object>) ConfigManager.getInstance().getPlatformConfig().get("58");
        assertEquals(SdkInfo.getAppID(376), xiaomi.get("AppID"));
        assertEquals(SdkInfo.getAppKEY(376), xiaomi.get("AppKEY"));
        assertEquals("xiaomi", ConfigManager.getInstance().getChannelConfigProvider().getChannelName());

        // The CrashManager singleton itself is installed as the JVM-wide default
        // uncaught-exception handler.
        assertSame(CrashManager.getInstance(), Thread.getDefaultUncaughtExceptionHandler());

        // assertSame proves the static miAppInfo is the very object handed to MiCommplatform, not
        // a copy with equal fields.
        assertSame(UnityPlayerMainApplication.miAppInfo, MiCommplatform.getAppInfo());
        assertEquals(SdkInfo.getAppID(376), MiCommplatform.getAppInfo().getAppId());
        assertEquals(SdkInfo.getAppKEY(376), MiCommplatform.getAppInfo().getAppKey());
    }
}
