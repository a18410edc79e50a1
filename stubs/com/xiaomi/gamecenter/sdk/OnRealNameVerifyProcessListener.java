/* Stand-in for the Xiaomi game center SDK's real-name verification listener (see MiCommplatform). */
package com.xiaomi.gamecenter.sdk;

public interface OnRealNameVerifyProcessListener {
    void onSuccess();

    void closeProgress();

    void onFailure();
}
