/*
 * Stand-in for the TalkingData game analytics SDK (an analytics service, not rebuilt here): init gives
 * this install a device ID, which getDeviceId answers.
 */
package com.tendcloud.tenddata;

import android.content.Context;

import java.util.UUID;

public class TalkingDataGA {
    private static String deviceId;

    public static void init(Context context, String appId, String channelId) {
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
        }
    }

    public static String getDeviceId() {
        return deviceId;
    }
}
