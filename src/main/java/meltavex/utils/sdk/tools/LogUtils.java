/*
 * Thin pass-through to utilcode's LogUtils, so the rest of the code logs through one class.
 */
package meltavex.utils.sdk.tools;

/**
 * 日志入口，交给 utilcode 的 LogUtils，开关由 getConfig().setLogSwitch 控制
 */
public class LogUtils {

    /**
     * Returns the library's shared config, so changes made through it apply to every call below.
     */
    public static com.blankj.utilcode.util.LogUtils.Config getConfig() {
        return com.blankj.utilcode.util.LogUtils.getConfig();
    }

    /**
     * The array is passed on as the library's varargs, so each item is logged separately rather
     * than as one array object.
     */
    public static void d(Object... contents) {
        com.blankj.utilcode.util.LogUtils.d(contents);
    }

    public static void i(Object... contents) {
        com.blankj.utilcode.util.LogUtils.i(contents);
    }

    public static void dTag(String tag, Object... contents) {
        com.blankj.utilcode.util.LogUtils.dTag(tag, contents);
    }

    public static void vTag(String tag, Object... contents) {
        com.blankj.utilcode.util.LogUtils.vTag(tag, contents);
    }

    public static void eTag(String tag, Object... contents) {
        com.blankj.utilcode.util.LogUtils.eTag(tag, contents);
    }
}
