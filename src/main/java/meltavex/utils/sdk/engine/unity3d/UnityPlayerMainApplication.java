/*
 * Xiaomi variant of the base Application, choosing credentials and pay type by
 * UserLostAnalysis.channelID. It gives ConfigManager three pieces: a platform provider that adds
 * the AppID and AppKEY for that channel under XiaoMiPlatform.ID, a channel provider that maps the
 * channel to a pay type, and an OAID provider built on the MSA SDK. onCreate runs the base setup
 * first, then builds the static miAppInfo from the same channel ID and starts MiCommplatform.
 */
package meltavex.utils.sdk.engine.unity3d;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.unity3d.player.UnityPlayer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import meltavex.utils.UserLostAnalysis;
import meltavex.utils.sdk.PayType;
import meltavex.utils.sdk.SDKUtilAction;
import meltavex.utils.sdk.platform.ConfigManager;
import meltavex.utils.sdk.platform.mi.SdkInfo;
import meltavex.utils.sdk.platform.mi.XiaoMiPlatform;
import meltavex.utils.sdk.tools.GetOaidUtils;
import meltavex.utils.sdk.tools.LogUtils;

public class UnityPlayerMainApplication extends BaseUnityPlayerMainApplication {

    /**
     * Null until onCreate assigns it, which happens after the base class's setup has run.
     */
    public static MiAppInfo miAppInfo;

    @Override
    protected boolean enableLogUtil() {
        return false;
    }

    @Override
    protected ConfigManager.PlatformConfigProvider getPlatformConfigProvider() {
        return new ConfigManager.PlatformConfigProvider() {

            @Override
            public HashMap<Integer, HashMap<String, Object>> getPlatformConfig(HashMap<Integer, HashMap<String, Object>> config) {
                int id = UserLostAnalysis.channelID;
                HashMap<String, Object> miDevInfo = new HashMap<>();
                miDevInfo.put("AppID", SdkInfo.getAppID(id));
                miDevInfo.put("AppKEY", SdkInfo.getAppKEY(id));
                config.put(XiaoMiPlatform.ID, miDevInfo);
                return config;
            }
        };
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    protected GetOaidUtils.MSA_MDID_Provider getMSA_MDID_Provider() {
        return new GetOaidUtils.MSA_MDID_Provider() {
            @Override
            public void init() {
                try {
                    // Any exception here is only printed, so a failed OAID setup does not stop the
                    // caller.
                    JLibrary.InitEntry(UnityPlayer.currentActivity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public String getOaid() {
                // A one-element array lets the listener, an anonymous class, write the result into
                // a final local.
                final String[] deviceOaid = new String[1];
                // Count of one: the listener releases it on both of its paths, including a null
                // supplier, so the 1008614 wait ends with either an OAID or null.
                final CountDownLatch answered = new CountDownLatch(1);
                // Callers must check for a "failure:" prefix, because the known error codes below
                // replace the result with a message. 1008614 waits for the listener (this runs on
                // GetOaidUtils' thread). Any other code returns what the listener stored, or null
                // if it has not been called by then.
                int nres = MdidSdkHelper.InitSdk(UnityPlayer.currentActivity, true, new IIdentifierListener() {

                    @Override
                    public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
                        if (idSupplier == null) {
                            answered.countDown();
                            return;
                        }
                        deviceOaid[0] = idSupplier.getOAID();
                        answered.countDown();
                    }
                });
                // MSA SDK init result codes
                if (nres == 1008612) {
                    deviceOaid[0] = "failure:不支持的设备";


                } else if (nres == 1008613) {
                    deviceOaid[0] = "failure:加载配置文件出错";

                } else if (nres == 1008611) {
                    deviceOaid[0] = "failure:不支持的设备厂商";

                } else if (nres == 1008614) {
                    try {
                        // await has no timeout, so this blocks until the listener runs.
                        answered.await();
                    } catch (InterruptedException e) {
                        deviceOaid[0] = "failure:获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程";
                    }

                } else if (nres == 1008615) {
                    deviceOaid[0] = "failure:反射调用出错";
                } else {
                    LogUtils.d("GetOaidTask oaid : " + deviceOaid[0]);
                }

                return deviceOaid[0];


            }
        };
    }

    @Override
    protected ConfigManager.ChannelConfigProvider getChannelConfigProvider() {
        // Extends the JSON-backed default provider and overrides only getPayType, so all its other
        // answers come from that parent.
        return new ConfigManager.DefaultChannelConfigProviderFromJson() {
            @Override
            public int getPayType(int defaultRealPayType) {
                int id = UserLostAnalysis.channelID;
                // defaultRealPayType is ignored. Channels other than 376, 377 and 396 get
                // PayType.XiaoMi; for example, channel 377 returns
                // PayType.XiaoMi_Skin.BYPAO.getValue().
                int realPayType = PayType.XiaoMi;
                if (id == 376) {
                    realPayType = PayType.XiaoMi_Skin.BYDS.getValue();
                } else if (id == 377) {
                    realPayType = PayType.XiaoMi_Skin.BYPAO.getValue();
                } else if (id == 396) {
                    realPayType = PayType.XiaoMi_Skin.BYJS.getValue();
                }
                return realPayType;
            }
        };
    }


    @Override
    public void onCreate() {

        super.onCreate();
        // Read after super.onCreate, so it uses the channel ID as it stands once the base setup is
        // done.
        int id = UserLostAnalysis.channelID;
        miAppInfo = new MiAppInfo();
        miAppInfo.setAppId(SdkInfo.getAppID(id));
        miAppInfo.setAppKey(SdkInfo.getAppKEY(id));
        SDKUtilAction.getInstance().log("000000.XiaoMiPlatform---即将进入初始化");
        SDKUtilAction.getInstance().log("000000.XiaoMiPlatform---即将进入初始化:" + SdkInfo.getAppID(id));
        // The third log line prints a fixed mask rather than the key.
        SDKUtilAction.getInstance().log("000000.XiaoMiPlatform---即将进入初始化:" + "***");
        MiCommplatform.Init(this, miAppInfo, new OnInitProcessListener() {
            @Override
            public void finishInitProcess(List<String> list, int code) {

                Log.i("Demo", "Init success");
                SDKUtilAction.getInstance().log("000000.XiaoMiPlatform---初始化成功");

            }

            @Override
            public void onMiSplashEnd() {
                Log.i("Demo", "Mi Splash End");
                SDKUtilAction.getInstance().log("000000.XiaoMiPlatform---初始化失败");
            }
        });

        SDKUtilAction.getInstance().log("000000.XiaoMiPlatform---进入初始化了");
    }
}
