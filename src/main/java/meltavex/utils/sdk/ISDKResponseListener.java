/*
 * Callbacks through which a platform reports how a request ended. UnitySDKUtilAction implements
 * them and forwards each result to the game.
 */
package meltavex.utils.sdk;

import java.util.HashMap;

import meltavex.utils.sdk.platform.Platform;

/**
 * 平台请求结果的回调，action 为发起请求时平台的 curAction
 */
public interface ISDKResponseListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onCancel(Platform platform, int action);

    void onError(Platform platform, int action, Throwable throwable);
}
