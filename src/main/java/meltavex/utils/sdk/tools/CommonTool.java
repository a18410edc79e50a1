/*
 * Collects device identifiers and settings for the SDK, and keeps small values in a private
 * SharedPreferences file named by PREFERENCE_NAME. The boolean and string setters and getters all
 * open that same file on each call and write with commit, so a value is on disk when a setter
 * returns. getUUID builds on the string pair to create one random id and reuse it. getDeviceID and
 * getOaid read values held in DeviceIdHelper, which must be filled before they return anything
 * useful. The MAC, IMEI and channel lookups catch their exceptions and fall back to null, an empty
 * string or zero.
 */
package meltavex.utils.sdk.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.util.Date;
import java.util.Enumeration;
import java.util.UUID;

import meltavex.utils.sdk.tools.permissionTool.DeviceIdHelper;

public class CommonTool {
    private static final String PREFERENCE_NAME = "CommonTool";
    private static final String TAG = "SDKUtilAction";
    private static SharedPreferences mySP;
    public static void setValueInPreference(Context context, String key, boolean value){

        // commit writes synchronously, unlike apply, so a getter called right after sees the new
        // value; its boolean success result is not checked.
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit(); }

    public static boolean getValueInPreference(Context context, String key){

        // A missing key reads as false, so a flag never set and one stored as false look the same
        // to callers.
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getBoolean(key, false); }

    public static void setValueInPreference(Context context, String key, String value){

        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit(); }

    public static String getStringValueInPreference(Context context, String key){

        // A missing key returns the empty string rather than null, which is what getUUID tests for
        // to decide whether to create an id.
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getString(key, ""); }

    public static String getDeviceID(Context context){
        // The context argument is not used; the id comes from the DeviceIdHelper singleton,
        // queried once for the log line and again for the result.
        LogUtils.dTag(TAG,"id ----- 0 "+ DeviceIdHelper.getInstance().getDeviceID());
        return DeviceIdHelper.getInstance().getDeviceID();

    }
    /**
     * From Android M onward the MAC is read from the network interface named wlan0; older versions
     * ask WifiManager for the current connection info. The result stays null when no wlan0
     * interface reports a hardware address or an exception is thrown.
     */
    public static String getWifiMac(Context context) {
        String macSerial = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                //遍历所有的网络接口
                Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
                while (interfaces.hasMoreElements()) {
                    NetworkInterface nif = interfaces.nextElement();
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null || macBytes.length == 0) {
                        continue;
                    }

                    StringBuilder macBuilder = new StringBuilder();
                    for (byte b : macBytes) {
                        // Each byte becomes two uppercase hex digits and a colon, so bytes 0x0A
                        // and 0xFF build "0A:FF:" before the trailing colon is removed below.
                        macBuilder.append(String.format("%02X:", b));//十六进制
                    }

                    if (macBuilder.length() > 0) {
                        macBuilder.deleteCharAt(macBuilder.length() - 1);
                    }
                    String mac = macBuilder.toString();

                    String name = nif.getName();
                    // Every interface with a hardware address is formatted, but only the one named
                    // wlan0 is kept as the result.
                    if (name.equals("wlan0")) {// 本机
                        macSerial = mac;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                WifiManager wifiMan = (WifiManager) context
                        .getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInf = wifiMan.getConnectionInfo();
                macSerial = wifiInf.getMacAddress();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return macSerial;
    }

    /**
     * 获取手机IMEI   设置权限 READ_PHONE_STATE
     */
    public static String getIMEI(Context context) {
        // Starting from "" means a thrown exception, such as a SecurityException without
        // READ_PHONE_STATE, yields an empty string; a null from getDeviceId is passed through
        // unchanged.
        String imeiStr = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imeiStr = telephonyManager.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imeiStr;
    }

    /**
     * 获取 OAID 如果失败返回空字符串
     */
    public static String getOaid(){

        String deviceId = GetOaidUtils.getInstance().getDeviceOaid();
        LogUtils.d("getDeviceID "+ deviceId);
        // An OAID counts as unavailable when it is null, empty, or starts with "failure"; each of
        // these cases returns "".
        if (isEmpty(deviceId) || deviceId.startsWith("failure")){
            return "";
        }
        return deviceId;
    }

    /**获取 uuid
     */
    public static String getUUID(Context context){
        // The first call stores a random UUID under the key "uuid" and later calls read it back,
        // so the id stays fixed for as long as the preference file keeps it.
        String uuid = getStringValueInPreference(context, "uuid");
        if (isEmpty(uuid)){
            uuid = UUID.randomUUID().toString();
            setValueInPreference(context, "uuid", uuid);
        }
        return uuid;
    }

    private static boolean isEmpty(String deviceId) {
        return deviceId == null || deviceId.length() == 0;
    }
    /**
     * 读取渠道ID  assets/platform.txt 第一行
     */
    public static int getChannelID(Context context) {

        // Stays 0 when platform.txt cannot be opened, is empty, or its first line is not an
        // integer; a first line "12" yields 12, but " 12" yields 0 because parseInt does not trim.
        int ChID = 0;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(context.getAssets().open("platform.txt")));
            String ChannelID = br.readLine();
            ChID = Integer.parseInt(ChannelID);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the asset stream whether or not parsing succeeded.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        LogUtils.vTag(TAG, "ChannelID is " + ChID);
        return ChID;
    }

    /**
     * -1 marks "not yet recorded"; once set it holds milliseconds since the epoch.
     */
    private static long timeTicks = -1;
    /**
     * 获取第一次调用时的时间，之后此时间不变
     */
    public static  long getLaunchCount(Context context) {

        // The first call in the process stores the current time and later calls return that same
        // value; being static, it is reset when the process restarts.
        if (timeTicks == -1) {
            timeTicks = new Date().getTime();
        }
        return timeTicks;
    }

    public static String getDeviceMode(Context context){

        // A model of "ABC" on release "13" gives "ABC 13".
        return Build.MODEL + " " + Build.VERSION.RELEASE;
    }

    /**
     * 获取androidid
     */
    public static String getAndroidId(Context context){
        // Returns the string stored under the ANDROID_ID key, or null when the resolver has no
        // value for it.
        return Settings.System.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

}
