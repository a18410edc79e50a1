/*
 * Process-wide crash hook. init saves the current default uncaught-exception handler and installs
 * this singleton in its place. On a crash, uncaughtException reports the throwable if a device ID
 * exists, shows a toast, waits, and then passes the crash on to the saved handler. init must run
 * first, because it also stores the Context that the report and the toast use.
 */
package meltavex.utils.sdk.engine.unity3d;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import meltavex.utils.UserLostAnalysis;
import meltavex.utils.sdk.tools.LogUtils;
import meltavex.utils.sdk.tools.permissionTool.DeviceIdHelper;

public class CrashManager implements Thread.UncaughtExceptionHandler {

    private Context mContext;
    private Thread.UncaughtExceptionHandler defaultHandler;
    private static volatile CrashManager instance;

    private CrashManager() {

    }

    private static final String TAG = "SDKUtilAction";

    public static CrashManager getInstance() {
        if (instance == null) {
            synchronized (CrashManager.class) {
                if (instance == null) {
                    instance = new CrashManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        mContext = context;
        //获取当前默认对象
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        //当系统默认对象发生之后，交给我们自己的对象来处理
        Thread.setDefaultUncaughtExceptionHandler(this);

    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
            try {
                //当系统异常出现的时候调用这个方法
                //收集错误日志信息，上传到服务器
                if (DeviceIdHelper.getInstance().hasDeviceID()) {

                    UserLostAnalysis.reportCrashInfo(e, mContext);
                }
                // The crashing thread may have no Looper, so the toast is shown from a new thread
                // that prepares and loops its own.
                new Thread() {
                    public void run() {
                        Looper.prepare();
                        Toast.makeText(mContext, "很抱歉，应用出现异常，即将退出", Toast.LENGTH_LONG).show();
                        Looper.loop();
                    }
                }.start();
                // Gives the toast 3000 ms on screen before the saved handler runs, so it can
                // appear before the crash is passed on.
                Thread.sleep(3000);
                LogUtils.dTag(TAG, "finish application");

                defaultHandler.uncaughtException(t, e);
            } catch (Exception exception) {
                exception.printStackTrace();
                LogUtils.dTag(TAG, "finish application:" + exception.getMessage());
                // Even if reporting or the toast fails, the crash still reaches the saved handler.
                defaultHandler.uncaughtException(t, e);
            }
    }
}
