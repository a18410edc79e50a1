/*
 * Exposes DES key strings from the native library native-deskey-lib, which is loaded once when the
 * class initializes.
 */
package meltavex.utils.sdk.tools;

public class DESUtils {

    // 加载 native 库
    static {
        System.loadLibrary("native-deskey-lib");
    }

    public static final String DES_KEY_STRING = "DES_KEY_STRING";

    public static native String getDesKey();

    public static native String getDesKeyNew();

}
