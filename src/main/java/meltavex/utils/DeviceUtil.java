/*
 * Small device helpers: the screen diagonal in inches, and APK install through utilcode's
 * AppUtils.
 */
package meltavex.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.blankj.utilcode.util.AppUtils;

public class DeviceUtil {

    public DeviceUtil() {
    }

    /**
     * 屏幕对角线尺寸（英寸），由显示的像素和每英寸像素数算出
     */
    public static double getScreenInches(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        // getRealMetrics counts the whole display, system bars included. Example: 1080 × 2340 px
        // at 440 dpi gives 2.45 and 5.32 inches, so the diagonal is about 5.86 inches.
        double width = dm.widthPixels / dm.xdpi;
        double height = dm.heightPixels / dm.ydpi;
        return Math.sqrt(width * width + height * height);
    }

    /**
     * 安装指定路径的 APK
     */
    public void installApplication(String apkPath) {
        AppUtils.installApp(apkPath);
    }
}
