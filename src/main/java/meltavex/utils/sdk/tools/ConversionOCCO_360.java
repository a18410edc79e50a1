/*
 * Reports conversion events, called from the Unity side, to a remote endpoint. Init parses a JSON
 * string and stores the two endpoint URLs in static fields; UpdataOCPC records the user id and
 * triggers SendMsgUtil with the event type. SendMsgUtil gathers the IMEI and Wi-Fi MAC through
 * CommonTool, fills default URLs when none were given, encrypts a form-encoded payload with
 * DES.encrypt, and posts it on a new thread through HttpsUtils. All state is static, so Init must
 * run before UpdataOCPC for the configured URLs to be used.
 */
package meltavex.utils.sdk.tools;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import meltavex.utils.UserLostAnalysis;

/**
 *  360 OCCO 转化上报
 */

public class ConversionOCCO_360 {
    private static final String TAG = "SDKUtilAction";
    private static String Url_ip="",Url_api = "";
    private static String UserID="";
    private static String eventType = "";
    private static int urlType = 1,runTimes;

    /**
     * @param jsonStr {"url_ip":"...","url_api":"..."}
     */
    public static void Init(String jsonStr){
        // Hashon parses the JSON and the cast treats every value as a string; a missing key gives
        // null, which SendMsgUtil later replaces with a default URL.
        HashMap<String, String> res = (HashMap<String, String>) new Hashon().fromJson(jsonStr);

        log("初始360的OCCO转化参数 ");
        log("初始360的OCCO转化参数");
        Url_ip = res.get("url_ip");
        Url_api = res.get("url_api");

        log("初始360的OCCO---C#返回的信息:" + res.values().toString());
    }
    /**
     * @param jsonStr {"type" : "1","UserID" : "31"}
     */
    public static void UpdataOCPC(String jsonStr){

        // type must parse as an integer; a missing or non-numeric value makes Integer.parseInt
        // throw here, before anything is sent.
        HashMap<String, String> res = (HashMap<String, String>) new Hashon().fromJson(jsonStr);

        String type = res.get("type");

        // UserID is kept in a static field and reused by every later send until the next call
        // replaces it.
        UserID = res.get("UserID");

        log("初始360的OCCO---C#返回的信息:" + res.values().toString());

        SendMsgUtil(Integer.parseInt(type));
    }
    /*
     * 将转化类型 type 连同 imei、mac、通道号和 UserID 加密后发送到服务器，KindID 固定为 8
     */
    private static void SendMsgUtil(int type) {
        log("----360--OCPC 数据转化  由网站传过来  post-url : " + Url_ip + "  " +Url_api );

        //获取 device imei 和 mac 地址
        String imei = CommonTool.getIMEI(UnityPlayer.currentActivity);
        // A null IMEI is turned into "" so the payload does not carry the text "null".
        if (!isEmpty(imei)) {
            log("----360--OCPC 数据转化2  imei:" + imei);
        }else {
            imei = "";
        }
        String wifiMac = CommonTool.getWifiMac(UnityPlayer.currentActivity);
        if (!isEmpty(wifiMac)) {
            log("----360--OCPC 数据转化2  wifiMac:" + wifiMac);
        }else {
            wifiMac = "";
        }
        // A URL that is null or empty falls back to a built-in default.
        if("".equals(Url_ip)||Url_ip==null){
            Url_ip = "http://203.0.113.10:53288/index";
        }
        if("".equals(Url_api)||Url_api==null){
            Url_api = "https://api.example/index";
        }
        try {
            // With channel 12 and type 3 this builds
            // "Action=Api360&KindID=8&ChannelID=12&Mac=...&imei=...&Type=3&UserID=31"; KindID is
            // always 8.
            String postDataTmp = String.format("Action=Api360&KindID=%d&ChannelID=%s&Mac=%s&imei=%s&Type=%s"
                            +"&UserID=%s", 8,
                    UserLostAnalysis.channelID, wifiMac, imei, type,UserID);
            // The request body is "pack=" followed by the encrypted string, which is not
            // URL-encoded here.
            String postDataFinal = "pack=" + DES.encrypt(postDataTmp, DES.DES_KEY_STRING);


            log ("postData: " + postDataTmp);
            log ("postDataFinal: " + postDataFinal);
            // urlType starts at 1 and nothing in this class changes it, so the post goes to
            // Url_api.
            final String url = urlType == 1 ? Url_api : Url_ip;
            log("----360--OCPC 数据转化post-url : " +url);
            // The request runs on a new thread because Android forbids network I/O on the main
            // thread. The outer catch covers only building the payload; errors inside the thread
            // go to the inner handlers.
            new Thread() {
                public void run() {
                    try {
                        //开启线程进行网络请求
                        result = HttpsUtils.post(url, postDataFinal,new HttpsUtils.CallBack() {

                            @Override
                            public void PostResult(String res) {
                                log("----360--OCPC 数据转化 postData--callback--result: " + res);
                            }
                        });

                    } catch (KeyManagementException e) {
                        LogUtils.vTag(TAG,"----360--OCPC 数据转化 post--1 : ");
                        e.printStackTrace();
                    } catch (NoSuchAlgorithmException e) {
                        LogUtils.vTag(TAG,"----360--OCPC 数据转化 post--2 : ");
                        e.printStackTrace();
                    } catch (IOException e) {
                        LogUtils.vTag(TAG,"----360--OCPC 数据转化 post--3 : ");
                        e.printStackTrace();
                    }
                }
            }.start();
        } catch (Exception e) {
            log("----360--OCPC 数据转化 post error:" + e.getMessage());

            e.printStackTrace();
        }

    }

    private static boolean isEmpty(String str) {
        return null == str || str.length() == 0;
    }
    static String result;
    private static boolean postSuccess = true;
    public static void log(String msg){
    }

}
