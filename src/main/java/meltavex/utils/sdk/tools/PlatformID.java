/*
 * Lists channel IDs, each holding one int.
 */
package meltavex.utils.sdk.tools;

import meltavex.utils.sdk.platform.PlatformType;

/**
 * 渠道ID，与 PlatformType 中同一平台的值相同
 */
public enum PlatformID {
    UC(PlatformType.UC),
    /**
     * The only entry given as a literal instead of a PlatformType constant.
     */
    UCWP(1063),
    UCDS(PlatformType.UCSINGLE),
    WANDOUJIA(PlatformType.WanDouJia),
    JINLI(PlatformType.Amigo);

    private final int platformID;

    PlatformID(int platformID) {
        this.platformID = platformID;
    }

    public int getPlatformID() {
        return platformID;
    }
}
