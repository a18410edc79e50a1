/*
 * Base class for each login, payment and share platform the SDK talks to. Every request method
 * follows one pattern: SetListener stores the caller's listener, curAction records which request
 * is pending, and the boolean result says whether the request was accepted. Subclasses override
 * these methods to do the real work and call clearResponseListener once they answer.
 * actionNatively turns the numeric "ActionType" from a request map into a call to one of the
 * game-event methods. The lifecycle hooks are empty or only log, so a subclass overrides only
 * those it needs.
 */
package meltavex.utils.sdk.platform;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.HashMap;

import meltavex.utils.sdk.ISDKResponseListener;
import meltavex.utils.sdk.engine.unity3d.UnitySDKUtilAction;
import meltavex.utils.sdk.tools.LogUtils;

/**
 * Platform 定义各平台的标识符和接口的标识符
 */
public abstract class Platform {

    protected final static String NICKNAME = "nickname";
    protected final static String FIGUREURL_1 = "figureurl_1";
    protected final static String FIGUREURL_2 = "figureurl_2";
    protected final static String GENDER = "gender";
    protected final static String PRIVILEGE = "privilege";
    protected final static String AUTHORIZED_EXTRA = "authorizedExtra";
    protected final static String ACCOUNT_ID = "accountId";
    protected final static String CITY = "city";
    protected static final String AGE = "age";

    /**
     * Share content types are distinct bits (1, 256 and 512), so a single value can carry several
     * of them at once.
     */
    protected static final int SHARE_CONTENT_TYPE_TAG_SESSION = 1;
    protected static final int SHARE_CONTENT_TYPE_WEBPAGE = 1 << 8;
    protected static final int SHARE_CONTENT_TYPE_IMAGE = 1 << 9;

    /**
     * Values kept in curAction; ACTION_NONE means no request is pending.
     */
    public static final int ACTION_NONE = 0;
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;
    public static final int ACTION_PURCHASE = 10;
    public static final int ACTION_PURCHASE_VERIFIED = 11;
    public static final int ACTION_ENTER_GAME = 12;// 进入游戏
    public static final int ACTION_LEAVE_GAME = 13;// 离开游戏
    public static final int ACTION_BACKTOGAMEENTER = 14;// 已经进入游戏大厅，显示悬浮按钮

    public static final int ACTION_LEVELUP_ROLE = 15;// 游戏上报，等级升级或者数据改变
    public static final int ACTION_ENTERLOADING = 16;// 进入loading界面，用以升级游戏使用
    public static final int ACTION_CLOSELOADING = 17;// 关闭loading界面，用以升级游戏使用
    public static final int ACTION_EXITERROR = 18;// 升级游戏时异常退出
    public static final int ACTION_USESDKEXIT = 19;//	退出SDK，提供游戏关闭渠道销毁SDK使用
    public static final int ACTION_SDKINIT = 26;// 初始化SDK

    /**
     * Key names for entries in the request and response maps.
     */
    public static final String ACTION_KEY_ACCOUNT = "account";
    public static final String ACTION_KEY_USER_ID = "userID";
    public static final String ACTION_KEY_MONEY = "money";
    public static final String ACTION_KEY_MONEY_TYPE = "moneyType";
    public static final String ACTION_KEY_TRADENO = "tradeNo";
    public static final String ACTION_KEY_Game_ID = "gameID";
    public static final String ACTION_KEY_TOTALPAY = "totalPay";
    public static final String ACTION_KEY_PAY_TYPE = "payType";

    /**
     * Kinds of user-data report, numbered from 1.
     */
    public static final int USERDATA_TYPE_CREATE = 1;// 创建角色
    public static final int USERDATA_TYPE_ENTER = 2;// 角色登录
    public static final int USERDATA_TYPE_UPGRADE = 3;// 升级
    public static final int USERDATA_TYPE_LEAVE = 4;// 退出游戏

    /**
     * Listener of the request in progress; replaced by each accepted request and cleared by
     * clearResponseListener.
     */
    protected ISDKResponseListener responseListener;
    protected Context context;
    protected boolean isSDKInitialized = false;
    /**
     * Set by each accepted request method to that request's ACTION_ constant, and reset to
     * ACTION_NONE by clearResponseListener.
     */
    public int curAction = ACTION_NONE;

    public abstract int id();

    public abstract int version();

    public abstract boolean isInstalled();

    public boolean isIphoneX() {
        return false;
    }
    public String name() {
        // Defaults to the simple class name of the concrete subclass.
        return this.getClass().getSimpleName();
    }// 获取类名

    public Platform(Context context) {
        this.context = context;
    }

    public abstract void initDevInfo(HashMap<String, Object> startConfigs);

    /**
     * Sets listener boolean.
     *
     * @param listener 响应监听器
     * @return Boolean 是否已设置监听器
     */
    public boolean SetListener(ISDKResponseListener listener) {
        // checkRequesting returns false, so every call here replaces the listener and returns
        // true.
        if (checkRequesting()) {
            // 如果同一个Platform请求, 并且没有收到回调结果,则Platform不能处理新请求
            return false;
        }
        responseListener = listener;
        return true;
    }

    protected void clearResponseListener() {
        // Subclasses call this after delivering a result, which puts the platform back to
        // ACTION_NONE.
        responseListener = null;
        curAction = ACTION_NONE;
    }

    private boolean checkRequesting() {
        return false;
    }

    public boolean authorize(HashMap<String, Object> loginMessage, ISDKResponseListener listener) {
        if (!SetListener(listener)) {
            return false;
        }
        // The base version only records the listener and the action; any authorisation work comes
        // from a subclass override.
        curAction = ACTION_AUTHORIZING;
        return true;
    }

    public boolean getUserInfor(String account, ISDKResponseListener listener) {
        if (!SetListener(listener)) {
            return false;
        }
        curAction = ACTION_USER_INFOR;
        return true;
    }

    public boolean purchase(HashMap<String, Object> cpInfo, ISDKResponseListener listener) {
        if (!SetListener(listener)) {
            return false;
        }
        curAction = ACTION_PURCHASE;
        return true;
    }

    public boolean purchaseV2(PurchaseInfo purchaseInfo, HashMap<String, Object> cpInfo, ISDKResponseListener listener) {
        if (!SetListener(listener)) {
            return false;
        }
        curAction = ACTION_PURCHASE;
        return true;
    }

    public void doGetForumUrl() {
    }

    public boolean share(HashMap<String, Object> content, ISDKResponseListener listener, int curUserID) {
        if (!SetListener(listener)) {
            return false;
        }
        curAction = ACTION_SHARE;
        return true;
    }

    public void onPause() {
    }

    public void onStart() {
        LogUtils.vTag("Platform", "onStart");
    }

    public void onStop() {
        LogUtils.vTag("Platform", "onStop");
    }

    public void onResume() {
        LogUtils.vTag("Platform", "onStop");
    }

    public void onReStart() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * Empty by default; receives the user-data report as a JSON string.
     */
    public void uploadUserData(final String jsonUserData) {
    }

    public void onBackPressed() {

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    public boolean checkAuthorize(int requestCode, Object data) {
        // The base class accepts every request code and data value.
        return true;
    }

    public boolean actionNatively(HashMap<String, Object> cpInfo, ISDKResponseListener listener) {
        // ActionType must be a numeric String: a missing key or non-numeric text makes parseInt
        // throw NumberFormatException, and a value of another type fails the cast.
        int actionType = Integer.parseInt((String) cpInfo.get("ActionType"));
        UnitySDKUtilAction.instance.log("actionType:" + actionType);
        boolean isDo = false;
        // Only actions 12, 13, 15, 16, 17 and 19 are dispatched, so "12" calls enterGame, while
        // any other value, such as 14 or 18, leaves isDo false.
        switch (actionType) {

            case ACTION_ENTER_GAME:
                //进入游戏
                isDo = enterGame(cpInfo, listener);
                break;
            case ACTION_LEAVE_GAME:
                //离开游戏
                isDo = leaveGame(cpInfo, listener);
                break;
            case ACTION_LEVELUP_ROLE:
                //升级
                isDo = levelUp_Role(cpInfo, listener);
                break;
            case ACTION_ENTERLOADING:
                isDo = enter_loading(cpInfo, listener);
                break;
            case ACTION_CLOSELOADING:
                isDo = close_loading(cpInfo, listener);
                break;
            case ACTION_USESDKEXIT:
                isDo = useSDKExit(cpInfo, listener);
                break;
        }

        return isDo;
    }


    /**
     * Like the public request methods, these game-event methods record their ACTION_ constant in
     * curAction, and overrides add the platform's own work.
     */
    protected boolean enterGame(HashMap<String, Object> cpInfo, ISDKResponseListener listener) {
        if (!SetListener(listener)) {
            return false;
        }
        curAction = ACTION_ENTER_GAME;
        return true;

    }

    protected boolean leaveGame(HashMap<String, Object> cpInfo, ISDKResponseListener listener) {
        if (!SetListener(listener)) {
            return false;
        }
        curAction = ACTION_LEAVE_GAME;
        return true;
    }

    protected boolean levelUp_Role(HashMap<String, Object> cpInfo, ISDKResponseListener listener) {
        if (!SetListener(listener)) {
            return false;
        }
        curAction = ACTION_LEVELUP_ROLE;
        return true;
    }

    protected boolean enter_loading(HashMap<String, Object> cpInfo, ISDKResponseListener listener) {
        if (!SetListener(listener)) {
            return false;
        }
        curAction = ACTION_ENTERLOADING;
        return true;
    }

    protected boolean close_loading(HashMap<String, Object> cpInfo, ISDKResponseListener listener) {
        if (!SetListener(listener)) {
            return false;
        }
        curAction = ACTION_CLOSELOADING;
        return true;
    }

    protected boolean useSDKExit(HashMap<String, Object> cpInfo, ISDKResponseListener listener) {
        if (!SetListener(listener)) {
            return false;
        }
        curAction = ACTION_USESDKEXIT;
        return true;
    }

    /**
     * 返回渠道ID
     *
     * @return String 渠道id
     */
    public String getChannelID() {
        // The base class returns an empty string; subclasses override it with their channel id.
        return "";
    }

    /**
     * Empty hook that receives an action tag and its info string.
     */
    public void doAction(int actionTag, String cpInfo) {

    }
}
