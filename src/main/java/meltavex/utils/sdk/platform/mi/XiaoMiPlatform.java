/*
 * Connects the Xiaomi game center SDK to the Platform base class for the Unity game, covering
 * login, user info with real-name verification and a backend age query, payment, notch detection
 * and exit. Each public entry point first calls the base method and goes on only when that returns
 * true. Results arrive later in SDK or HTTP callbacks and reach the base-class listener together
 * with curAction. A successful login stores uid, session and nickname in fields that getUserInfor
 * and getUserAge read later, so the age query needs an earlier successful authorize to send real
 * values.
 */
package meltavex.utils.sdk.platform.mi;

import android.content.Context;

import com.blankj.utilcode.util.StringUtils;
import com.unity3d.player.UnityPlayer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.OnRealNameVerifyProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import meltavex.utils.UserLostAnalysis;
import meltavex.utils.sdk.ISDKResponseListener;
import meltavex.utils.sdk.SDKUtilAction;
import meltavex.utils.sdk.engine.unity3d.UnitySDKUtilAction;
import meltavex.utils.sdk.platform.Platform;
import meltavex.utils.sdk.platform.PlatformType;
import meltavex.utils.sdk.platform.PurchaseInfo;
import meltavex.utils.sdk.tools.LogUtils;
import meltavex.utils.sdk.tools.PostRequest2;

public class XiaoMiPlatform extends Platform {

    public static final int ID = PlatformType.XiaoMi;

    private String appId = "";
    private String appKey = "";


    private String NickName = "";
    /**
     * Counts miLogin attempts in the current login cycle; Login raises it before each attempt and
     * the callbacks set it back to zero.
     */
    private int loginCount = 0;

    /**
     * Session and uid are filled only by a successful login callback and are then sent by
     * getUserAge; before any login they are empty strings.
     */
    private String session = "";
    private String userId = "";
    /**
     * Last age string returned by the backend; it is overwritten on each reply that parses.
     */
    private String userAge = "";


    public XiaoMiPlatform(Context context) {super(context);}

    /**
     * Missing keys leave the fields null, and a value that is not a String makes the cast throw
     * ClassCastException.
     */
    @Override
    public void initDevInfo(HashMap<String,Object> hashMap) {
        appId = (String) hashMap.get("AppID");
        appKey = (String) hashMap.get("AppKEY");

    }

    @Override
    public boolean authorize(HashMap<String, Object> devInfo, ISDKResponseListener responseListener) {
        // The base method decides whether login may start; when it returns false, nothing is
        // posted and false goes back to the caller.
        boolean bRet = super.authorize(devInfo, responseListener);
        SDKUtilAction.getInstance().log("000000.XiaoMiPlatform---即将开始登陆："+ bRet);
        if (bRet) {
            // Login is posted to the UI thread of UnityPlayer.currentActivity, and authorize
            // returns before the login result is known.
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Login();
                }
            });

        }
        return bRet;
    }

    /**
     * 调用小米账户登录，最多重试5次
     *
     * */
    public void Login(){
        // The count goes up before the check, so calls one to five reach miLogin and the sixth
        // gives up. For example, five -102 failures in a row lead to a sixth Login call, which
        // reports error code 1 through UnitySDKUtilAction and resets the count to zero.
        loginCount++;
        if(loginCount >= 6)
        {
            Throwable err = new Throwable("登录重试次数大于5次，不再重试登录");
            UnitySDKUtilAction.instance.ationError(this, 1, err);
            loginCount = 0;
            return ;
        }
        MiCommplatform.getInstance().miLogin(UnityPlayer.currentActivity, new OnLoginProcessListener() {
            @Override
            public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
                switch (code) {
                    case 0://登录成功
                        if(NickName.equals("默认账号")) NickName = "";
                        String Uid = accountInfo.getUid();
                        userId =  accountInfo.getUid();
                        session = accountInfo.getSessionId();
                        SDKUtilAction.getInstance().log("000000.XiaoMiPlatform---回调用戶名SessionId:" + session);
                        NickName = accountInfo.getNikename();
                        SDKUtilAction.getInstance().log("000000.XiaoMiPlatform---回调用戶名" + NickName);

                        HashMap<String,Object> userInfor = new HashMap<>();
                        userInfor.put("accountId",""+Uid);
                        SDKUtilAction.getInstance().log("000000.XiaoMiPlatform---回调用戶名Uid:" + Uid);
                        // responseListener and curAction here are inherited fields, not
                        // parameters. The map carries only the uid as a string under accountId.
                        responseListener.onComplete(XiaoMiPlatform.this, curAction,userInfor);
                        // The count is reset on success, on cancel or after giving up, so separate
                        // failures inside one authorize add up.
                        loginCount = 0;
                        break;
                    // While a login is still running, this code is only logged; the listener is
                    // not called and no retry is made.
                    case -18006: //正在登录
                        SDKUtilAction.getInstance().log("000000.XiaoMiPlatform---正在登录");
                        break;
                    case -102://登录失败
                        SDKUtilAction.getInstance().log("000000.XiaoMiPlatform---登录失败了");
                        // A failed login calls Login again at once from inside the callback, and
                        // the attempt limit above ends the chain.
                        Login();
                        break;
                    case -20011: //取消登录
                        responseListener.onCancel(XiaoMiPlatform.this, curAction);
                        SDKUtilAction.getInstance().log("000000.XiaoMiPlatform---取消了");
                        loginCount = 0;
                        break;
                    // Logout results, and any code not listed, are only logged or ignored, so the
                    // listener gets no answer for them.
                    case -104: //退出登录成功
                        SDKUtilAction.getInstance().log("000000.XiaoMiPlatform---退出登录成功");
                        break;
                    case -103: //退出登录失败
                        SDKUtilAction.getInstance().log("000000.XiaoMiPlatform---退出登录失败");
                        break;

                    default:
                        break;
                }
            }

        });
    }

    /**
     * 获取用戶 用戶头像 和 用戶名称，并在实名认证流程结束后查询用户年龄
     */
    @Override
    public boolean getUserInfor(String extraData, ISDKResponseListener responseListener) {
        // The answer is not produced here: it is sent later from getUserAge, after the real-name
        // step ends.
        boolean bRet = super.getUserInfor(extraData, responseListener);

        if(bRet) {
            SDKUtilAction.getInstance().log("获取用户信息");
            final HashMap<String, Object> params = new HashMap<String, Object>();
            // blankj StringUtils.isEmpty treats null and a zero-length string alike, so in both
            // cases nickname becomes an empty string rather than null.
            if (StringUtils.isEmpty(NickName)) {
                params.put("nickname", "");
            } else {
                params.put("nickname", NickName);
            }
            // City, the two avatar URLs and gender are always empty placeholders, so the map has
            // the keys the caller reads.
            params.put("city", "");
            params.put("figureurl_1", "");
            params.put("figureurl_2", "");
            params.put("gender", "");

            // All three verification outcomes, success, closing the dialog and failure, go on to
            // the same age query, so the user info is delivered whatever the verification result.
            MiCommplatform.getInstance().realNameVerify(UnityPlayer.currentActivity, false, new OnRealNameVerifyProcessListener()
            {
                @Override
                public void onSuccess() {//回调函数，如果实名认证成功回调执行
                    UnitySDKUtilAction.instance.log("实名认证成功");
                    getUserAge(params);
                    SDKUtilAction.getInstance().log("000000.XiaoMiPlatform---获取用户信息成功了" + params.toString());
                }

                @Override
                public void closeProgress() { //回调函数，如果关闭实名认证回调执行
                    UnitySDKUtilAction.instance.log("用户取消了实名认证");
                    getUserAge(params);
                    SDKUtilAction.getInstance().log("000000.XiaoMiPlatform---获取用户信息成功了" + params.toString());

                }

                @Override
                public void onFailure() {//回调函数，如果实名认证失败回调执行
                    UnitySDKUtilAction.instance.log("实名认证失败");
                    getUserAge(params);
                    SDKUtilAction.getInstance().log("000000.XiaoMiPlatform---获取用户信息成功了" + params.toString());

                }
            });
        }


        return bRet;
    }

    /**
     * 向后台查询用户年龄
     * @param params
     */
    private void getUserAge(final HashMap<String, Object> params){
        // The request body is a form-style string with the uid and session saved at login and the
        // channel id. Before any successful login, both values are empty.
        String info = String.format("Action=checkXiaomiUnindulge&uid=%s&session=%s&ChannelID=%s", userId, session, ""+ UserLostAnalysis.channelID);
        LogUtils.d("传递的数据是：", info);
        // The result is handled in RequestCallback; success and failure both end by calling the
        // inherited listener field and clearing it.
        PostRequest2.getInstance().startPostWithEncrypt("https://api.example/index", info, new PostRequest2.RequestCallback() {
            @Override
            public void OnSucess(String result) {
                LogUtils.d("获取年龄返回的结果：", result);
                try {
                    JSONObject rJson = new JSONObject(result);
                    // A reply with no age field throws JSONException here and ends in the catch
                    // below, which reports it as OnError does.
                    userAge = rJson.getString("age");

                    LogUtils.d("返回的年龄数据：", userAge);
                    // An empty age is reported as OnError does.
                    if (!StringUtils.isEmpty(userAge)) {
                        params.put("age", userAge);
                        responseListener.onComplete(XiaoMiPlatform.this, curAction, params);
                        SDKUtilAction.getInstance().log("向服务器发送信息数据成功");
                    } else {
                        OnError(result);
                    }

                    // When the age is empty, OnError has already cleared the listener, and this
                    // line clears it a second time.
                    clearResponseListener();
                } catch (JSONException e) {
                    e.printStackTrace();
                    OnError(e.getMessage());
                }
            }

            @Override
            public void OnError(String errorMsg) {
                params.put("age", "-1");

                if (responseListener != null) {
                    LogUtils.d("获取年龄返回的结果：", errorMsg);
                    responseListener.onComplete(XiaoMiPlatform.this, curAction, params);
                }
                clearResponseListener();
            }
        });
    }

    /**
     * Each value is put into a JSONObject and read back with optString, which turns it into a
     * string. An Integer 6 becomes "6", and parseInt gives 6. A missing key gives an empty string,
     * and a price such as "6.00" is not an integer, so in both cases parseInt throws
     * NumberFormatException, which this JSONException catch does not handle.
     */
    @Override
    public boolean purchase(HashMap<String, Object> info, ISDKResponseListener responseListener) {
        boolean bRet = super.purchase(info, responseListener);
        SDKUtilAction.getInstance().log("小米--进入支付了");
        if(bRet)
        {
            JSONObject infoOBj = new JSONObject();
            try {
                infoOBj.put("cpOrderId", info.get("tradeNo"));
                infoOBj.put("amount", info.get("ProductPrice"));
                infoOBj.put("cpUserInfo", info.get("cpUserInfo"));
                String cpOrderId = infoOBj.optString("cpOrderId");
                String cpUserInfo  = infoOBj.optString("cpUserInfo");
                int amount = Integer.parseInt(infoOBj.optString("amount"));
                MiBuyInfo miBuyInfo = new MiBuyInfo();
                miBuyInfo.setAmount(amount);
                miBuyInfo.setCpOrderId(cpOrderId);
                miBuyInfo.setCpUserInfo(cpUserInfo);
                MiCommplatform.getInstance().miUniPay(UnityPlayer.currentActivity, miBuyInfo, new OnPayProcessListener() {
                    // responseListener here is the captured method parameter, which shadows the
                    // inherited field.
                    @Override
                    public void finishPayProcess(int code) {
                        switch (code) {
                            case 0: //支付成功
                                if(responseListener != null)
                                {
                                    HashMap<String, Object> ret = new  HashMap<String, Object>();
                                    responseListener.onComplete(XiaoMiPlatform.this, curAction, ret);
                                }
                                clearResponseListener();
                                SDKUtilAction.getInstance().log("购买成功");
                                break;
                            case -18004: //取消支付
                                if(responseListener != null)
                                {
                                    responseListener.onCancel(XiaoMiPlatform.this, curAction);
                                }
                                clearResponseListener();
                                SDKUtilAction.getInstance().log("购买取消");
                                break;
                            case -18003: //支付失败
                                if(responseListener != null)
                                {
                                    responseListener.onError(XiaoMiPlatform.this, curAction,  new Exception("BaseResp.errorCode = " + "支付失败"));
                                }
                                clearResponseListener();
                                SDKUtilAction.getInstance().log("购买失败");
                                break;
                            // An in-progress code is only logged and keeps the listener. Codes not
                            // listed fall out of the switch the same way, with no report and no
                            // clearing.
                            case -18006: //操作正在进行中
                                SDKUtilAction.getInstance().log("购买操作正在进行");
                                break;
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Reads the MIUI property ro.miui.notch through reflection on
     * android.os.SystemProperties.getInt with a default of 0. The result is true only when the
     * value is exactly 1. Any reflection failure is caught and printed, and false is returned.
     */
    @Override
    public boolean isIphoneX() {
        SDKUtilAction.getInstance().log("---XiaoMi----isIphoneX-----1----");
        boolean ret = false;
        try {
            Class SystemProperties = Class.forName("android.os.SystemProperties");
            //参数类型
            Class[] paramTypes = {String.class, int.class};
            Method getInt = SystemProperties.getMethod("getInt", paramTypes);
            //参数
            Object[] params = {"ro.miui.notch", 0};
            Integer hasNotch = (Integer) getInt.invoke(null, params);
            if (hasNotch == 1) {
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public boolean purchaseV2(PurchaseInfo purchaseInfo, HashMap<String, Object> productInfo, ISDKResponseListener responseListener) {
        // Any exception from doSdkPay, including a NumberFormatException from the amount or a
        // missing XiaoMiPay map, is reported to Unity with error code 10 and does not leave this
        // method.
        boolean bRet = super.purchaseV2(purchaseInfo, productInfo, responseListener);
        SDKUtilAction.getInstance().log("小米--进入支付了");
        if(bRet) {
            try {
                doSdkPay(purchaseInfo, productInfo);
            } catch (Exception exp) {
                exp.printStackTrace();
                UnitySDKUtilAction.instance.ationError(this, 10, exp);
            }
        }
        return bRet;
    }

    /**
     * productInfo must hold a HashMap under XiaoMiPay that contains cpUserInfo. If that entry is
     * absent, infoMap is null and the get call throws NullPointerException, which purchaseV2
     * catches.
     */
    private void doSdkPay(PurchaseInfo purchaseInfo, HashMap<String, Object> productInfo) {
        HashMap<String,Object> infoMap = (HashMap<String,Object>) productInfo.get("XiaoMiPay");
        JSONObject infoOBj = new JSONObject();
        try {
            infoOBj.put("cpOrderId", purchaseInfo.getTradeNo());
            infoOBj.put("amount", purchaseInfo.getMoney());
            infoOBj.put("cpUserInfo", infoMap.get("cpUserInfo"));
            String cpOrderId = infoOBj.optString("cpOrderId");
            String cpUserInfo  = infoOBj.optString("cpUserInfo");
            // getMoney is turned into a string and then into an int, so it must be a whole number.
            // A value such as 6 works, while 6.5 makes parseInt throw.
            int amount = Integer.parseInt(infoOBj.optString("amount"));
            MiBuyInfo miBuyInfo = new MiBuyInfo();
            miBuyInfo.setAmount(amount);
            miBuyInfo.setCpOrderId(cpOrderId);
            miBuyInfo.setCpUserInfo(cpUserInfo);
            MiCommplatform.getInstance().miUniPay(UnityPlayer.currentActivity, miBuyInfo, new OnPayProcessListener() {
                // This listener is an anonymous class inside doSdkPay, so responseListener refers
                // to the inherited field. The code cases and their clearing match those in
                // purchase.
                @Override
                public void finishPayProcess(int code) {
                    switch (code) {
                        case 0: //支付成功
                            if(responseListener != null)
                            {
                                HashMap<String, Object> ret = new  HashMap<String, Object>();
                                responseListener.onComplete(XiaoMiPlatform.this, curAction, ret);
                            }
                            clearResponseListener();
                            SDKUtilAction.getInstance().log("购买成功");
                            break;
                        case -18004: //取消支付
                            if(responseListener != null)
                            {
                                responseListener.onCancel(XiaoMiPlatform.this, curAction);
                            }
                            clearResponseListener();
                            SDKUtilAction.getInstance().log("购买取消");
                            break;
                        case -18003: //支付失败
                            if(responseListener != null)
                            {
                                responseListener.onError(XiaoMiPlatform.this, curAction,  new Exception("BaseResp.errorCode = " + "支付失败"));
                            }
                            clearResponseListener();
                            SDKUtilAction.getInstance().log("购买失败");
                            break;
                        case -18006: //操作正在进行中
                            SDKUtilAction.getInstance().log("购买操作正在进行");
                            break;
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds nothing of its own and uses the base behaviour.
     */
    @Override
    protected boolean leaveGame(HashMap<String, Object> info, ISDKResponseListener lsr)
    {
        return super.leaveGame(info, lsr);
    }

    @Override
    protected boolean useSDKExit(HashMap<String, Object> info, ISDKResponseListener lsr)
    {
        // The SDK exit dialog is shown whatever the base method returns. The base result is
        // returned at once, before the user chooses.
        boolean hr = super.useSDKExit(info, lsr);

        MiCommplatform.getInstance().miAppExit(UnityPlayer.currentActivity, new OnExitListner()
        {
            @Override
            public void onExit(int code){
                // The app process is ended only when the exit callback reports 10001; any other
                // code leaves the game running.
                if(code == 10001)
                {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        });

        return hr;
    }

    /**
     * Always reports the platform as installed, with no check of the device.
     */
    @Override
    public boolean isInstalled() {
        return true;
    }
    @Override
    public int id() {
        return ID;
    }
    /**
     * Fixed adapter version number reported to the shared SDK layer.
     */
    @Override
    public int version() {
        return 1;
    }
}
