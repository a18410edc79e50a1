/*
 * Bridges platform results to the Unity game. One shared instance, created lazily, receives each
 * ISDKResponseListener callback and builds a JSON object with the platform id and action. It adds
 * the result data or error message and sends the JSON text as a message to the game object. The
 * method name sent, OnComplete, OnCancel or OnError, tells the game which outcome it got.
 */
package meltavex.utils.sdk.engine.unity3d;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import meltavex.utils.sdk.ISDKResponseListener;
import meltavex.utils.sdk.SDKUtilAction;
import meltavex.utils.sdk.platform.Platform;

/**
 * Unity 端的渠道工具类入口：游戏调用 getInstance().init(configs)，并把 instance 作为
 * ISDKResponseListener 交给各平台；结果以 JSON 经 UnitySendMessage 发回游戏。
 */
public class UnitySDKUtilAction extends SDKUtilAction implements ISDKResponseListener {

    /** 接收结果的 Unity 游戏对象 */
    public static final String GAME_OBJECT = "SDKUtilAction";

    /**
     * Being public, it can be reset to null, after which getInstance builds a new instance.
     */
    public static volatile UnitySDKUtilAction instance;

    protected UnitySDKUtilAction() {
    }

    public static UnitySDKUtilAction getInstance() {
        if (instance == null) {
            synchronized (UnitySDKUtilAction.class) {
                if (instance == null) {
                    instance = new UnitySDKUtilAction();
                }
            }
        }
        return instance;
    }

    public void init(String configs) {
        try {
            // Uses the activity Unity currently holds. A ClassNotFoundException from the base init
            // is only logged, so the game gets no message for it.
            init(UnityPlayer.currentActivity, configs);
        } catch (ClassNotFoundException e) {
            log("init error:" + e.getMessage());
        }
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        JSONObject json = result(platform, action);
        // The map becomes a nested JSON object. A login, for example, gives
        // {"platform":…,"action":…,"res":{"accountId":…}}.
        put(json, "res", new JSONObject(res));
        send("OnComplete", json);
    }

    @Override
    public void onCancel(Platform platform, int action) {
        send("OnCancel", result(platform, action));
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        JSONObject json = result(platform, action);
        // If the throwable has no message, org.json drops the key, so msg is absent rather than
        // null.
        put(json, "msg", throwable.getMessage());
        send("OnError", json);
    }

    /**
     * 平台自身的错误（如登录重试超限、支付参数错误），带错误码
     */
    public void ationError(Platform platform, int code, Throwable throwable) {
        // Takes the action from the platform's curAction instead of a parameter, and adds the
        // error code to the usual fields.
        JSONObject json = result(platform, platform.curAction);
        put(json, "code", code);
        put(json, "msg", throwable.getMessage());
        send("OnError", json);
    }

    private JSONObject result(Platform platform, int action) {
        JSONObject json = new JSONObject();
        put(json, "platform", platform.id());
        put(json, "action", action);
        return json;
    }

    /**
     * Wraps the checked JSONException, which org.json raises for non-finite numbers, for example.
     * The key is then left out.
     */
    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void send(String method, JSONObject json) {
        // Logged before sending, so every message to the game also appears in the log.
        log(method + ":" + json);
        UnityPlayer.UnitySendMessage(GAME_OBJECT, method, json.toString());
    }
}
