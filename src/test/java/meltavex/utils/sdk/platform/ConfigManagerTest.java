/*
 * Tests ConfigManager on two things. The packaged channel config is read back as JSON describing
 * the xiaomi channel 376, and the pay type is chosen from the requested type and the static
 * channelID. tearDown restores channel 376, because getPayType reads that static value on every
 * call.
 */
package meltavex.utils.sdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import meltavex.utils.UserLostAnalysis;
import meltavex.utils.sdk.ChannelType;
import meltavex.utils.sdk.PayType;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    @After
    public void tearDown() {
        UserLostAnalysis.channelID = 376;
    }

    @Test
    public void channelConfigComesFromTheEncryptedAsset() throws Exception {
        // The config comes back as a JSON string.
        JSONObject config = new JSONObject(ConfigManager.getInstance().getPkgChannelConfig());
        assertEquals("xiaomi", config.getString("channelName"));
        assertEquals(ChannelType.XIAOMI.ordinal(), config.getInt("channelType"));
        // channelPlatformType is compared with the PlatformType.XiaoMi constant, while channelType
        // uses the ChannelType enum ordinal.
        assertEquals(PlatformType.XiaoMi, config.getInt("channelPlatformType"));
        assertEquals(376, config.getInt("channelID"));
        assertEquals("meltavex", config.getString("productName"));
        assertTrue(config.getBoolean("isMain"));
        assertEquals("yx.portal.example", config.getString("url_dn"));
        assertEquals("api-", config.getString("url_api"));
        assertEquals("C30", ConfigManager.getInstance().getFlavorSkin());
    }

    @Test
    public void payTypeFollowsTheChannel() {
        ConfigManager config = ConfigManager.getInstance();
        // Type 100 maps to 27 on any channel. Type 8 picks a XiaoMi skin by channel: 376 gives
        // BYDS, 377 gives BYPAO, 396 gives BYJS, and any other channel, such as 1, gives plain
        // PayType.XiaoMi.
        assertEquals(27, config.getPayType(100));
        assertEquals(PayType.XiaoMi_Skin.BYDS.getValue(), config.getPayType(8));
        UserLostAnalysis.channelID = 377;
        assertEquals(PayType.XiaoMi_Skin.BYPAO.getValue(), config.getPayType(8));
        UserLostAnalysis.channelID = 396;
        assertEquals(PayType.XiaoMi_Skin.BYJS.getValue(), config.getPayType(8));
        UserLostAnalysis.channelID = 1;
        assertEquals(PayType.XiaoMi, config.getPayType(8));
    }
}
