/*
 * Base Application that wires the SDK together at process start. attachBaseContext, which Android
 * runs before onCreate, sets up MultiDex, the utility library, ApkUtil's context, the log switch,
 * the channel ID and the OAID provider. onCreate then registers the config providers, installs the
 * crash handler and starts ApkUtil's task. Subclasses supply the log flag and the three providers
 * through the abstract methods. Only the steps guarded by the process-name check are limited to
 * the process named after the package; the rest run in every process of the app.
 */
package meltavex.utils.sdk.engine.unity3d;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.blankj.utilcode.util.Utils;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;

import meltavex.utils.ApkUtil;
import meltavex.utils.UserLostAnalysis;
import meltavex.utils.sdk.platform.ConfigManager;
import meltavex.utils.sdk.tools.CommonTool;
import meltavex.utils.sdk.tools.GetOaidUtils;
import meltavex.utils.sdk.tools.LogUtils;
import meltavex.utils.sdk.tools.permissionTool.DeviceIdHelper;

public abstract class BaseUnityPlayerMainApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // If the name cannot be found, getProcessName returns "", which never equals the package
        // name, so the guarded steps are skipped.
        String processName = getProcessName(this);
        LogUtils.vTag("SDKUtilAction", "processName:" + processName + ",packageName" + getPackageName());
        // Only the main process runs the one-time initialisation
        if (processName.equals(this.getPackageName())) {
            LogUtils.vTag("SDKUtilAction", "init application");
            UserLostAnalysis.setChannelIDByTxtFile(this);
            triggerStep();

        }
        // These run in every process after the guarded block, so the providers and the crash
        // handler are in place even in secondary processes.
        ConfigManager.getInstance().setPlatformConfigProvider(getPlatformConfigProvider());
        ConfigManager.getInstance().setChannelConfigProvider(getChannelConfigProvider());

        CrashManager.getInstance().init(getApplicationContext());
        initTalkingDataAd();
        try {
            // Wrapped so that a failure in the startup task is printed rather than crashing
            // onCreate.
            ApkUtil.getIntance().startTask();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initLogUtil() {
        LogUtils.getConfig().setLogSwitch(enableLogUtil());
    }

    private String getProcessName(Context context) {
        ActivityManager am =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();
        if (processInfoList == null) {
            return "";
        }
        // Matches this process by pid; an entry with a null name is skipped and the search
        // continues.
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
            if (processInfo.pid == android.os.Process.myPid()) {
                if (processInfo.processName != null) {
                    return processInfo.processName;
                }
            }
        }
        return "";
    }

    private void triggerStep() {
        // The step report is sent only when DeviceIdHelper already has an ID; otherwise nothing is
        // recorded here.
        if (DeviceIdHelper.getInstance().hasDeviceID()) {
            UserLostAnalysis.triggerStep(getApplicationContext(), 0);
        }
    }


    private void initBugly() {
        try {
            Log.i("SDKUtilAction", "Bugly -----1 ");
            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
            strategy.setAppChannel("" + UserLostAnalysis.channelID);
            CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false, strategy);
            CrashReport.setUserId(this, CommonTool.getDeviceID(this));
            Log.i("SDKUtilAction", "Bugly -----2 ");
        } catch (Throwable e) {
            Log.i("SDKUtilAction", "Bugly -----error: " + e.getMessage());
        }
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
        Utils.init(this);
        ApkUtil.getIntance().init(this);
        // Calls the subclass's enableLogUtil during attachBaseContext, so the subclass must answer
        // without relying on its onCreate having run.
        initLogUtil();
        UserLostAnalysis.setChannelIDByTxtFile(this);
        GetOaidUtils.getInstance().setProvider(getMSA_MDID_Provider());
    }

    protected abstract boolean enableLogUtil();

    protected abstract ConfigManager.PlatformConfigProvider getPlatformConfigProvider();

    protected abstract ConfigManager.ChannelConfigProvider getChannelConfigProvider();

    protected abstract GetOaidUtils.MSA_MDID_Provider getMSA_MDID_Provider();

    private void initTalkingDataAd() {
    }
}
