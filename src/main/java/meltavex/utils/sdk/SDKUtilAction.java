/*
 * Loads platform classes by reflection from a per-platform configuration, then forwards activity
 * lifecycle callbacks to every loaded platform. init takes a map from platform ID strings to
 * parameter maps, either through ConfigManager in the Lua version or by parsing JSON with Hashon.
 * It looks each ID up in platformClasses, builds the class with its Context constructor and passes
 * it its parameters. Built platforms go into the static platforms map, which getPlatform and each
 * on... method read, so these have nothing to act on until init has run.
 */
package meltavex.utils.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import meltavex.utils.UserLostAnalysis;
import meltavex.utils.sdk.platform.ConfigManager;
import meltavex.utils.sdk.platform.Platform;
import meltavex.utils.sdk.platform.PlatformType;
import meltavex.utils.sdk.tools.Hashon;
import meltavex.utils.sdk.tools.LogUtils;

//渠道工具类入口
public class SDKUtilAction {

    /**
     * Prefixed to each platformClasses value before Class.forName: key 58 loads
     * meltavex.utils.sdk.platform.mi.XiaoMiPlatform. It is a mutable static, so changing it
     * redirects every later init.
     */
    public static String BasePlatformPath = "meltavex.utils.sdk.platform."; // 平台相关类的包名前缀路径
    public static final String TAG = "SDKUtilAction";
    // 已初始化的平台，按平台ID保存
    @SuppressLint("UseSparseArrays")
    protected static HashMap<Integer, Platform> platforms = new HashMap<Integer, Platform>();
    // 当前支付平台
    protected Platform curPlatform;
    // 平台类的集合类，后续如有新增平台支持可在此加上
    @SuppressLint("UseSparseArrays")
    protected HashMap<Integer, String> platformClasses = new HashMap<Integer, String>() {
        {
            // Keys are PlatformType IDs, matched against the config keys, which init parses as
            // decimal. 356 stays a number: PlatformType names it YOUYI, not this pay-pack class.
            // Trailing numbers such as //8 match PayType values and are not keys.
            put(PlatformType.QQ,"qq.QQPlatform");
            put(PlatformType.WeChatSession,"wechat.WechatPlatform");
            put(PlatformType.Alipay,"alipay.AliPayPlatform");
            put(PlatformType.JPush,"jpush.JPushPlatform");
            put(PlatformType.Amigo,"jinli.JinLiPlatform");//jinli,//5
            put(PlatformType.AnZhi,"anzhi.AnZhiPlatform");//anzhi,//6
            put(PlatformType.XiaoMi,"mi.XiaoMiPlatform");//xiaomi,//8
            put(PlatformType.WanDouJia,"wandoujia.WanDouJiaPlatform");//wandoujia,//7
            put(PlatformType.QiHoo,"qihoo.QihooPlatform");//qihoo,//10
            put(PlatformType.YSDK, "yyb.YSDKPlatform");//yyb
            put(PlatformType.HuaWei, "huawei.NewHUAWEIPlatform");//huawei,//9
            put(PlatformType.UC, "uc.UCPlatform");//uc,//11
            put(PlatformType.OPPO, "oppo.OPPOPlatform");//oppo,//12
            // getPlatform(PlatformType.OPPO) also returns this entry for channels 387 to 389 in
            // the Lua version.
            put(PlatformType.OPPOAD, "oppoad.OPPOAdPlatform");//oppoad
            put(PlatformType.LENOVO, "lenovo.LENOVOPlatform");//lenovo,//15
            put(PlatformType.LENOVO_IPAY, "lenovo_api.LENOVO_Api_Platform");//lenovo_ipay,//16
            put(PlatformType.MEIZU, "meizu.MeizuPlatform");//Meizu,//18
            put(PlatformType.AlipayNew, "alipaynew.AliPayNewPlatform");//AlipayNew,//111 官网支付
            put(PlatformType.CoolPad, "coolpad.NewCoolPadPlatform");//CoolPad,//17
            put(PlatformType.YINGYONGHUI, "yyh.YingYongHuiPlatform");//yyh,//24
            put(PlatformType.VIVO, "vivo.VIVOPlatform");//vivo,//54
            put(PlatformType.SAMSUNG, "samsung.SamSungPlatform");//samsung,//29
            put(PlatformType.DANGLEWANG, "dlw.DangLeWangPlatform");//DangLeWang,//30
            put(PlatformType.SOGOU, "sogou.SoGouPlatform");//Sogou,//31
            put(PlatformType.BAIDU, "baidu.DuNiangPlatform");//baidu,//34
            put(PlatformType.HPlay, "hplay.HPlayPlatform");//hplay
            put(PlatformType.ChengDuXunYo, "xunYo.ChengDuXunYo");//成都讯游
            put(PlatformType.Nubia, "nubia.NubiaPlatform");//nubia
            put(PlatformType.MASTERKEY, "Wifi_Universal.MasterKeyPlatform"); // master key
            put(PlatformType.TTVOICE, "TTVoice.TTVoicePlatform"); // TTVoice
            put(PlatformType.VIVODS, "vivo.VIVODSPlatform"); // vivo ds
            put(PlatformType.XAREA, "WZJY.XAreaPlatform");//weiZhiJiYu
            put(PlatformType.HANFENG, "hanFeng.HanFengPlatform");//hanfeng移动
            put(PlatformType.UCSINGLE, "ucsingle.UCSinglePlatform");//uc单机
            put(356, "paypack.PayPackPlatform");
            put(PlatformType.MANBA, "ManBaSDK.ManBaPlatform");// Manba SDK支付
            put(PlatformType.MMY, "mmy.MuMaYiPlatform");// 木马易
            put(PlatformType.ZhangXin, "zhangxin.ZhangXinPlatform");//掌心
            put(PlatformType.DuoYou, "duoyou.DuoYouPlatform");//多游
            put(PlatformType.KuaiYou, "kuaiyou.KuaiYouPlatform");//快游
            put(PlatformType.XinChang, "xinchang.XinChangPlatform");//心畅渠道
            put(PlatformType.JueFengGame, "juefeng.JueFengGamePlatform");//绝峰游戏渠道jueFengGame
            put(PlatformType.BuGu, "bugu.BuGuPlatform");//步谷渠道
        }
    };

    protected SDKUtilAction() {

    }

    /**
     * volatile lets the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile SDKUtilAction instance;

    public static SDKUtilAction getInstance() {
        // The unlocked check skips the lock once the instance exists; the second check under the
        // lock stops two threads that both saw null from creating two instances.
        if(instance == null){
            synchronized (SDKUtilAction.class) {
                if (instance == null) {
                    instance = new SDKUtilAction();
                }
            }
        }
        return instance;
    }

    protected Context context;

    /**
     * Calls add up: platforms is static, so a later init replaces entries with the same ID and
     * keeps the others already loaded.
     */
    protected void init(Context context, String configsParam) throws ClassNotFoundException {
        this.context = context;
        HashMap<String, Object>  configParams;

        // In the Lua version the raw string is handed to ConfigManager and the map comes back from
        // getPlatformConfig, so ConfigManager's stored config changes as a side effect; otherwise
        // the string is parsed here and ConfigManager never sees it.
        if(ConfigManager.getInstance().isLuaVersion()){
            LogUtils.d("C# configsParam " + configsParam);
            //统一处理
            ConfigManager.getInstance().setConfigsParam(configsParam);
            configParams = ConfigManager.getInstance().getPlatformConfig();

        }else{
            configParams = new Hashon().fromJson(configsParam);

        }
        log("最终参数: " + configParams.toString());

        for (Object o : configParams.entrySet()) {
            // The raw cast checks nothing: a value that is not a map fails only when passed to
            // initDevInfo, inside the try, so it is logged and that platform stays registered but
            // does not become current.
            Map.Entry<String, HashMap<String, Object>> entry = (Map.Entry) o;
            // 是否接入第三方平台，判断分包信息
            int platformClass = Integer.parseInt(entry.getKey());
            String classPath = platformClasses.get(platformClass);
            log("平台ID：" + platformClass + "  classPath:" + BasePlatformPath + classPath);
            // An ID with no platformClasses entry is skipped, after the log line above has printed
            // the prefix followed by null.
            if (classPath != null) {

                Class<?> thirdPlatform = null;
                try {
                    // If the class cannot be found or loaded, the error is logged and the entry is
                    // skipped; the loop goes on.
                    thirdPlatform = Class.forName(BasePlatformPath + classPath);
                    log("className:" + thirdPlatform.getName());
                } catch (Exception e) {
                    log("Exception:" + e.getMessage());
                }
                if (thirdPlatform != null) {
                    // 平台类构造参数
                    Class<?>[] arges = new Class[1];
                    arges[0] = Context.class;

                    Object[] args = new Object[1];
                    args[0] = this.context;
                    try {

                        log("------------sdk util init 3" + ",C:" + thirdPlatform.getName());
                        // 通过构造方法创建平台实例
                        Constructor<?> constructor = thirdPlatform.getDeclaredConstructor(arges);
                        constructor.setAccessible(true);
                        Platform platform = (Platform) constructor.newInstance(args);
                        // Stored before initDevInfo runs, so if initDevInfo throws, the platform
                        // still gets lifecycle calls but never becomes curPlatform.
                        platforms.put(platformClass, platform);
                        log("保存的平台：" + platform.name());
                        platform.initDevInfo(entry.getValue());
                        log("初始化平台 [ " + platform.name() + " ]完成");
                        // With several entries, curPlatform and ConfigManager's current platform
                        // end as the last one built in configParams' iteration order.
                        curPlatform = platform;
                        ConfigManager.getInstance().setCurPlatform(curPlatform);
                        log("------------sdk Class is " + platformClass + "****" + thirdPlatform.getName());
                    } catch (Exception e) {
                        log(e.getMessage());
                        e.printStackTrace();
                    }
                }
            }

        }
        log("------------sdk util init 4" + platforms.values().toString());
    }


    /**
     * Goes through getPlatform, so the OPPO redirect applies here too; an ID with nothing
     * registered is ignored.
     */
    private void setPlatformDevInfo(int platformClass, HashMap<String, Object> params) {
        Platform platform = getPlatform(platformClass);
        if (platform != null) {
            platform.initDevInfo(params);
        }
    }

    public Platform getPlatform(int platformType) {
        // In the Lua version, a request for OPPO from channel 387, 388 or 389 returns the platform
        // under OPPOAD instead. The result is null when nothing is registered under the resolved
        // ID.
        if(platformType == PlatformType.OPPO&&ConfigManager.getInstance().isLuaVersion()){
            // Read on every call, so the redirect follows whatever channelID holds at that moment.
            int channelID = UserLostAnalysis.channelID;
            if (channelID == 387 || channelID == 388 || channelID==389) {
                return platforms.get(PlatformType.OPPOAD);
            }
        }
        return platforms.get(platformType);
    }


    /**
     * Each forwarder loops over a HashMap with no catch, so the call order is not init order, and
     * an exception from one platform stops the rest.
     */
    public void onNewIntent(Intent intent) {

        for (Platform p : platforms.values()) {
            p.onNewIntent(intent);
        }
    }

    public void onResume() {
        LogUtils.vTag(TAG,"onResume");

        for (Platform p : platforms.values()) {
            p.onResume();
        }
    }

    public void onPause() {

        for (Platform p : platforms.values()) {
            p.onPause();
        }
    }

    public void onStart() {
        LogUtils.vTag(TAG,"onStart");

        for (Platform p : platforms.values()) {
            p.onStart();
        }
    }

    public void onStop() {
        LogUtils.vTag(TAG,"onStop");

        for (Platform p : platforms.values()) {
            p.onStop();
        }
    }

    /**
     * Nothing is removed from the static map here, so any later lifecycle call reaches the same
     * instances until init replaces them.
     */
    public void onDestroy() {

        for (Platform p : platforms.values()) {
            p.onDestroy();
        }
    }

    public void onReStart() {
        for (Platform p : platforms.values()) {
            p.onReStart();
        }
    }

    /**
     * onActivityResult 调用处
     *
     * @param requestCode  请求码
     * @param resultCode   返回码
     * @param data  数据
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every platform receives every result whatever the requestCode; picking out its own codes
        // is left to each platform.
        for (Platform p : platforms.values()) {
            p.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onBackPressed() {
        for (Platform p : platforms.values()) {
            p.onBackPressed();
        }
    }

    /**
     * onConfigurationChanged 调用处
     */
    public void onConfigurationChanged(Configuration newConfig) {
        for (Platform p : platforms.values()) {
            p.onConfigurationChanged(newConfig);
        }
    }

    /**
     * onRestoreInstanceState 调用处
     */
    public void onRestoreInstanceState(Bundle outSavedInstanceState) {
        for (Platform p : platforms.values()) {
            p.onRestoreInstanceState(outSavedInstanceState);
        }
    }

    /**
     * onSaveInstanceState 调用处
     */
    public void onSaveInstanceState(Bundle outSavedInstanceState) {
        for (Platform p : platforms.values()) {
            p.onSaveInstanceState(outSavedInstanceState);
        }
    }

    /**
     * onRequestPermissionsResult 调用处
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // The same arrays are passed to every platform, so a change one platform makes to them is
        // seen by the platforms after it.
        for (Platform p : platforms.values()) {
            p.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * onWindowFocusChanged 调用处
     */
    public void onWindowFocusChanged(boolean isFocus) {
        for (Platform p : platforms.values()) {
            p.onWindowFocusChanged(isFocus);
        }
    }

    public void log(String text) {
        LogUtils.vTag(TAG,text);
    }

}
