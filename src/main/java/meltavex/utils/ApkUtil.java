/*
 * Keeps one shared holder for a context set through init, and provides startTask, which resumes an
 * APK install that ConfigManager marks as in progress.
 */
package meltavex.utils;

import android.content.Context;
import android.text.TextUtils;

import meltavex.utils.sdk.platform.ConfigManager;

/**
 * Holds the application context from attachBaseContext on, and at start-up finishes an APK
 * install that ConfigManager records as in progress.
 */
public class ApkUtil {
    private static volatile ApkUtil instance;
    private Context context;

    private ApkUtil() {
    }

    /**
     * Double-checked locking on the volatile field, so concurrent first calls still end up with
     * one instance.
     */
    public static ApkUtil getIntance() {
        if (instance == null) {
            synchronized (ApkUtil.class) {
                if (instance == null) {
                    instance = new ApkUtil();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * Returns null until init has been called.
     */
    public Context getContext() {
        return context;
    }

    public void startTask() {
        ConfigManager config = ConfigManager.getInstance();
        // Needs both the flag and a non-empty path. With an empty path the flag stays set.
        if (config.isApkInstalling() && !TextUtils.isEmpty(config.getInstallApkPath())) {
            // The flag is cleared before installing, so a second startTask does not start the
            // install again.
            config.setApkInstalling(false);
            new DeviceUtil().installApplication(config.getInstallApkPath());
        }
    }
}
