/*
 * Loads native-lib once at class initialization, and its two native methods each return a string
 * for an int platform code.
 */
package meltavex.utils.sdk.platform.mi;

public class SdkInfo {

    static {
        System.loadLibrary("native-lib");
    }

    public static final String KEY_APP_ID  = "AppID";
    public static final String KEY_APP_KEY = "AppKEY";

    public static native String getAppID(int platform);
    public static native String getAppKEY(int platform);
}
