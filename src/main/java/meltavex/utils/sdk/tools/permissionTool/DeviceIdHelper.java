/*
 * Keeps a device identifier in two places: the app's private "DeviceInfo" preferences and an
 * encrypted file under the external storage root. It also walks the user through the phone and
 * storage permission requests that the file copy needs. Callers go through the getInstance
 * singleton. getDeviceID prefers the preference value and copies it to the file when the file is
 * missing; otherwise it restores the value from the file back into preferences. The two check
 * methods show an explanatory dialog before the system request and report completion through
 * OnCheckOverCallBack, whether permission is granted or denied.
 */
package meltavex.utils.sdk.tools.permissionTool;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SDCardUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.Utils;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import meltavex.utils.sdk.tools.DES;

public class DeviceIdHelper {
    /**
     * Preference key under which the identifier is stored.
     */
    private String KEY_DEVICE_ID = "deviceID";
    private SharedPreferences mySP;
    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile DeviceIdHelper helper = null;
    /**
     * Held only in memory; none of the identifier logic in this class reads it.
     */
    private String oaid;
    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }


    /**
     * The first null check avoids locking once the instance exists. The second check, inside the
     * lock, stops two threads that both saw null from each creating one. The lock is
     * PermissionUtils.class, so other code locking that class contends with this.
     */
    public static DeviceIdHelper getInstance() {
        if (helper == null) {
            synchronized (PermissionUtils.class) {
                if (helper == null) {
                    helper = new DeviceIdHelper();
                }
            }
        }
        return helper;
    }
    /**
     * Opens the preferences lazily and caches them, so Utils.getApp() must already be initialised
     * before the first preference access.
     */
    private SharedPreferences getDeviceInfoSP() {
        if (mySP == null) {
            mySP = Utils.getApp().getSharedPreferences("DeviceInfo", Context.MODE_PRIVATE);
        }
        return mySP;
    }


    /**
     * Computed once, when the singleton is built. The file name is the MD5 hex string of a
     * constant, so the path is fixed and lies outside the app's private data, letting it be read
     * back when preferences are empty.
     */
    private String uuidFilePath =SDCardUtils.getSDCardPathByEnvironment() + "/Android/" + EncryptUtils.encryptMD5ToString("SY_UUID");



    private boolean isGrantedSdCard() {
        return PermissionUtils.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public boolean hasDeviceID() {
        boolean isExist = false;
        // The file counts only when storage is mounted and write permission is granted. Only its
        // existence is checked; its content is neither read nor decrypted, so an undecodable file
        // still yields true.
        if(FileUtils.isFileExists(uuidFilePath) && SDCardUtils.isSDCardEnableByEnvironment() && isGrantedSdCard()) {
            isExist = true;
        } else {
            SharedPreferences mySharedPreferences = getDeviceInfoSP();
            String device_id = mySharedPreferences.getString(KEY_DEVICE_ID, null);

            // Both null and an empty string count as no identifier.
            isExist = !TextUtils.isEmpty(device_id);
        }


        return isExist;
    }



    /**
     * Returns the preference value if present, else the value decrypted from the file, else an
     * empty string. Each path also fills in whichever store was missing the identifier.
     */
    public String getDeviceID() {
        SharedPreferences mySharedPreferences = getDeviceInfoSP();
        String device_id = mySharedPreferences.getString(KEY_DEVICE_ID, null);
        if (!TextUtils.isEmpty(device_id)) {
            // Backfills the file only when it is absent and storage is usable, so an existing file
            // is left untouched.
            if (!FileUtils.isFileExists(uuidFilePath)&& SDCardUtils.isSDCardEnableByEnvironment() && isGrantedSdCard()) {
                //将本地配置的id保存到文件
                saveDeviceID(device_id);
            }
            return device_id;
        } else {
            // Without mounted storage and write permission the file is not consulted, and the
            // method returns an empty string.
            if (SDCardUtils.isSDCardEnableByEnvironment() && isGrantedSdCard()) {
                String localUuid = FileIOUtils.readFile2String(uuidFilePath);
                LogUtils.d("readFile2String", localUuid);
                try {
                    // A successful decrypt is written into preferences, so later calls take the
                    // fast preference path.
                    String local_string = DES.decrypt(localUuid,DES.DES_KEY_STRING);
                    //将文件中的id保存到本地配置
                    saveDeviceID(local_string);
                    return local_string;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Retries with the older key so files written under it still decode. saveDeviceID
                // will not rewrite an existing file, so such a file stays encrypted under the old
                // key.
                try {
                    String local_string = DES.decrypt(localUuid,DES.DES_KEY_STRING_OLD);
                    //将文件中的id保存到本地配置
                    saveDeviceID(local_string);
                    return local_string;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // If both decrypt attempts throw, control falls through to here.
            return "";
        }
    }

    /**
     * The preference is written first with apply(), which commits asynchronously. The file is
     * written only if it does not exist yet, so a different identifier passed later updates
     * preferences but not the file.
     */
    public void saveDeviceID(String deviceID) {
        SharedPreferences mySharedPreferences = getDeviceInfoSP();
        SharedPreferences.Editor editor = mySharedPreferences.edit();

        editor.putString(KEY_DEVICE_ID, deviceID).apply();
        try {
            if (!FileUtils.isFileExists(uuidFilePath) && SDCardUtils.isSDCardEnableByEnvironment()  && isGrantedSdCard()) {
                LogUtils.d("保存id到本地文件开始");
                // Uses the current key, which is the one getDeviceID tries first.
                String encrypt = DES.encrypt(deviceID,DES.DES_KEY_STRING);
                LogUtils.d("encrypt", encrypt);
                FileIOUtils.writeFileFromString(uuidFilePath, encrypt);
                LogUtils.d("保存id到本地文件完成");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Skips the dialog when an identifier already exists or both phone and storage permissions are
     * granted. Otherwise it explains, requests both permissions on button press, and calls back on
     * grant or denial alike.
     */
    public void checkPermission(final OnCheckOverCallBack checkOverCallBack) {
        boolean isPermission = PermissionUtils.isGranted(Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(hasDeviceID() || isPermission){
            if (checkOverCallBack != null) {
                checkOverCallBack.onCheckOver();
            }
        }else {
            // Not cancelable and immune to outside touches, so the only way out is the button that
            // starts the request.
            AlertDialog deviceDialog = new AlertDialog.Builder(UnityPlayer.currentActivity).setMessage(new SpanUtils()
                    .append("为了向您提供优质的服务及保障您的游戏体验，我们需要调用您的")
                    .setFontSize(14, true)
                    .append("以下重要设备权限。")
                    .setFontSize(14, true)
                    .setBold()
                    .append("系统将弹窗提示，建议您允许我们获取相关权限。")
                    .setFontSize(14, true)
                    .append("\n")
                    .append("\n")
                    .append("电话权限")
                    .setFontSize(14, true)
                    .setBold()
                    .append("\n")
                    .append("我们需要收集设备识别码，以便您的游客账号与设备绑定。")
                    .setFontSize(14, true)
                    .append("\n")
                    .append("\n")
                    .append("存储权限")
                    .setFontSize(14, true)
                    .setBold()
                    .append("\n")
                    .append("我们需要读写收集到的设备识别码到外部存储，以保证不同版本游客账号一致")
                    .setFontSize(14, true)
                    .append("\n")
                    .append("\n")
                    .append("如您拒绝授权，可能会导致您的游客账号丢失。")
                    .setBold()
                    .setFontSize(14, true)
                    .create()).setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    PermissionUtils.permission(Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE).callback(new PermissionUtils.FullCallback() {
                        @Override
                        public void onGranted(List<String> permissionsGranted) {
                            if (checkOverCallBack != null) {
                                checkOverCallBack.onCheckOver();
                            }
                        }
                        @Override
                        public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                            if(permissionsDeniedForever != null && permissionsDeniedForever.size() != 0){
                                permissionsDeniedForever.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            }

                            // Called on denial too, so the caller's flow continues without the
                            // permissions.
                            if (checkOverCallBack != null) {
                                checkOverCallBack.onCheckOver();
                            }
                        }
                    }).request();
                }
            }).setCancelable(false).create();
            deviceDialog.setCanceledOnTouchOutside(false);
            deviceDialog.show();
        }

    }

    ///记录存储权限是否已被永久拒绝；为 true 且仍无权限时，弹窗提示用户到应用详情界面手动开启权限，不再发起权限申请
    private boolean isSdkPermissionsDeniedForever = false;
    /**
     * When storage is still not granted and was denied permanently earlier, shows the settings
     * dialog. The callback also fires at once, without waiting for that dialog. Otherwise, if not
     * granted, it shows the explanation and requests only the storage permission.
     */
    public void checkSDCardPermission(final OnCheckOverCallBack checkOverCallBack) {
        boolean isPermission = PermissionUtils.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LogUtils.d("isSdkPermissionsDeniedForever",isSdkPermissionsDeniedForever);
        if(!isPermission && isSdkPermissionsDeniedForever){
            showAlertDialog();
        }
        if(isPermission || isSdkPermissionsDeniedForever){
            if (checkOverCallBack != null) {
                checkOverCallBack.onCheckOver();
            }
        }else {
            AlertDialog deviceDialog = new AlertDialog.Builder(UnityPlayer.currentActivity).setMessage(new SpanUtils()
                    .append("为了向您提供优质的服务及保障您的游戏体验，我们需要调用您的")
                    .setFontSize(14, true)
                    .append("以下重要设备权限。")
                    .setFontSize(14, true)
                    .setBold()
                    .append("系统将弹窗提示，建议您允许我们获取相关权限。")
                    .setFontSize(16, true)
                    .append("\n")
                    .append("\n")
                    .append("存储权限")
                    .setFontSize(16, true)
                    .setBold()
                    .append("\n")
                    .append("为了保障进入游戏后的体验以及缓存部分图文信息，我们需要您授权开启存储权限。如果您拒绝授权，将无法正常存储图文信息，但这不会影响您的其他游戏体验。")
                    .setFontSize(16, true)
                    .create()).setPositiveButton("好的", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {

                    PermissionUtils.permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).callback(new PermissionUtils.FullCallback() {
                        @Override
                        public void onGranted(List<String> permissionsGranted) {
                            // Cleared after a grant so that a later revocation goes through the
                            // normal request again.
                            isSdkPermissionsDeniedForever = false;
                            if (checkOverCallBack != null) {
                                checkOverCallBack.onCheckOver();
                            }
                        }

                        @Override
                        public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                            if(permissionsDeniedForever != null && permissionsDeniedForever.size() != 0){
                                // Only one permission is requested, so any permanently denied
                                // entry here means the storage permission. The flag lives only in
                                // this instance's memory.
                                isSdkPermissionsDeniedForever = true;
                            }


                            // The callback runs whether or not the permission was granted.
                            if (checkOverCallBack != null) {
                                checkOverCallBack.onCheckOver();
                            }
                        }
                    }).request();

                }
            }).setCancelable(false).create();
            deviceDialog.setCanceledOnTouchOutside(false);
            deviceDialog.show();
        }

    }

    /**
     * Shown when the system will no longer prompt, so the only route to the permission is the app
     * details screen. The negative button just dismisses.
     */
    private void showAlertDialog(){
        AlertDialog alertDialog = new AlertDialog.Builder(UnityPlayer.currentActivity)
                .setMessage(new SpanUtils().append("存储权限").setFontSize(16, true).setBold()
                        .append("已被拒绝并且您已经勾选了不再询问").setFontSize(16, true)
                        .append("\n")
                        .append("为了保障进入游戏后的体验以及缓存部分图文信息，我们需要您授权开启开启存储权限。拒绝授权，将无法正常存储图文信息。")
                        .append("\n")
                        .append("打开权限需要到应用详情界面手动修改").setFontSize(16, true)
                        .create())
                .setPositiveButton("现在设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The result is not observed here; the next checkSDCardPermission call
                        // reads the permission state again.
                        PermissionUtils.launchAppDetailsSettings();
                    }
                })
                .setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setCancelable(false)
                .create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }



    /**
     * Stores the given identifier only when none is found. hasDeviceID is true when just the file
     * exists, so in that case nothing is saved even if preferences are empty.
     */
    public void setUuid(String uuid){
        if(hasDeviceID()){
            return;
        }
        saveDeviceID(uuid);
    }




    /**
     * Single notification that a permission check has finished, whatever its outcome.
     */
    public interface OnCheckOverCallBack {
        void onCheckOver();
    }
}
