/*
 * Hosts the Unity player and wraps SDK startup around it. onCreate prepares the window, starts
 * TalkingData and the OAID helper, then waits for DeviceIdHelper's permission check before MyCreat
 * does the real setup. MyCreat registers the home and recent-apps receiver, copies the launch URI
 * into startupParams, and picks a logo splash or an animated loading splash from a first-launch
 * counter kept in SharedPreferences. For one channel it also asks once for overlay permission. The
 * splash stays over mUnityPlayer until hideSplash removes it and stops its timers, while lifecycle
 * callbacks report loss-analysis steps and forward to UnitySDKUtilAction.instance when it is set.
 */
package meltavex.utils.sdk.engine.unity3d;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.tendcloud.tenddata.TalkingDataGA;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import meltavex.utils.DeviceUtil;
import meltavex.utils.UserLostAnalysis;
import meltavex.utils.sdk.platform.ConfigManager;
import meltavex.utils.sdk.tools.GetOaidUtils;
import meltavex.utils.sdk.tools.LogUtils;
import meltavex.utils.sdk.tools.PlatformID;
import meltavex.utils.sdk.tools.permissionTool.DeviceIdHelper;

public class BaseUnityPlayerMainActivity extends UnityPlayerActivity{
    /**
     * Opened in MyCreat on the "DeviceInfo" file; holds the isFirstLauch counter.
     */
    protected SharedPreferences mySP;
    /**
     * Holds the launch intent's data URI as a string, or stays empty when the intent carries none;
     * MyCreat and onNewIntent set it.
     */
    public String startupParams = "";
    /**
     * Returns true once MyCreat has finished an activity that was brought to front for one of the
     * four channels it checks; the flag is static, so it outlives that instance and nothing here
     * resets it.
     */
    public static boolean getRepeatCreate() {
        return mRepeatCreate;
    }

    protected static boolean mRepeatCreate = false;

    protected static final String TAG = "SDKUtilAction";
    /**
     * Reports step 3 for the home key and step 4 for recent apps, only when a device ID exists.
     * MyCreat registers it and onDestroy unregisters it.
     */
    protected BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_RECENT_APPS = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                // TextUtils.equals accepts a missing reason extra (null) without throwing, so such
                // broadcasts match neither branch and are ignored.
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    //home key pressed
                    if (DeviceIdHelper.getInstance().hasDeviceID()) {
                        UserLostAnalysis.triggerStep_2(BaseUnityPlayerMainActivity.this.getApplicationContext(), 3);
                    }
                } else if (TextUtils.equals(reason, SYSTEM_RECENT_APPS)
                        && DeviceIdHelper.getInstance().hasDeviceID()) {
                    //recent apps key pressed
                    UserLostAnalysis.triggerStep_2(BaseUnityPlayerMainActivity.this.getApplicationContext(), 4);
                }
            }
        }
    };
    /**
     * Becomes true three seconds after hideSplash runs, set from that Timer's own thread.
     */
    protected boolean useBackKey = false;

    /**
     * 1 means first launch; MyCreat loads it from mySP with default 1 and then stores 2, so every
     * later launch reads 2.
     */
    protected int isFirstLauch = 1;
    /**
     * Set by startLogoLaunch or startLoadingLaunch; hideSplash uses it to choose which views and
     * timers to tear down.
     */
    protected int launchMode = 1;	//1:logo, 0:loading
    /**
     * Set by hideSplash; MyCreat shows no splash when it is already true.
     */
    protected Boolean splashimageClosed = false;
    protected View view;
    protected ImageView splashFrame;
    /**
     * Loading percentage, written on timerPro's thread and read on the UI thread; it starts at 0
     * and is never reset.
     */
    float progress = 0f;


    /**
     * Reports whether the overlay app-op is granted, with one path per API band. Below KITKAT it
     * returns true; from KITKAT up to M it calls AppOpsManager.checkOp through reflection with op
     * 24 and the calling UID and compares with MODE_ALLOWED, turning any reflective exception into
     * false. M to N_MR1 defers to Settings.canDrawOverlays. O and above use checkOpNoThrow and
     * count MODE_IGNORED as granted as well as MODE_ALLOWED.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean checkFloatPermission(Context context) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            return true;
        }
        boolean result = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                Class clazz = Class.forName("android.content.Context");
                Field field = clazz.getDeclaredField("APP_OPS_SERVICE");
                field.setAccessible(true);
                // APP_OPS_SERVICE is static, so the argument to get is ignored; a non-String value
                // ends the check with false.
                Object obj = field.get(clazz);
                if (!(obj instanceof String)) {
                    return false;
                }
                String str = (String) obj;
                Object systemService = clazz.getMethod("getSystemService", String.class).invoke(context, str);
                Class managerClazz = Class.forName("android.app.AppOpsManager");
                Field fieldMode = managerClazz.getDeclaredField("MODE_ALLOWED");
                fieldMode.setAccessible(true);
                Method checkOpMethod = managerClazz.getMethod("checkOp", int.class, int.class, String.class);
                int callingUid = Binder.getCallingUid();
                int mode = (Integer) checkOpMethod.invoke(systemService, 24, callingUid, context.getPackageName());
                int modeAllowedValue = fieldMode.getInt(managerClazz);
                if (mode != modeAllowedValue) {
                    result =false;
                }
            } catch (Exception e) {
                result = false;
            }
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // Without the manager the check cannot be made, so overlay use is reported as not
            // allowed.
            if (appOpsManager == null) {
                LogUtils.vTag(TAG, "---获取悬浮窗权限---38--");
                return false;
            }
            int mode = appOpsManager.checkOpNoThrow("android:system_alert_window", Process.myUid(), context.getPackageName());
            LogUtils.vTag(TAG, "---获取悬浮窗权限---39--" + "mode:" + mode);
            return (mode == AppOpsManager.MODE_ALLOWED || mode == AppOpsManager.MODE_IGNORED);
        } else {
            LogUtils.vTag(TAG, "---获取悬浮窗权限---40--");
            return Settings.canDrawOverlays(context);
        }
        return result;
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Window feature and surface format are set before super.onCreate because the Unity
        // superclass adds its content there, and requestWindowFeature fails once content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().takeSurface(null);
        getWindow().setFormat(PixelFormat.RGBX_8888);

        super.onCreate(savedInstanceState);

        // Runs after super.onCreate, which creates mUnityPlayer; on O and above the captured size
        // is restored by resetLayoutParams in each onResume.
        saveWidthHeight();
        //TalkingData
        TalkingDataGA.init(this, "YOUR_TALKINGDATA_APP_ID", String.valueOf(UserLostAnalysis.channelID));
        LogUtils.d("TalkingdataId", TalkingDataGA.getDeviceId());
        GetOaidUtils.getInstance().init();
        // MyCreat runs from this callback or from a permission result with code 1, so receiver
        // registration, splash and launch bookkeeping all wait until the device-ID check finishes.
        DeviceIdHelper.getInstance().checkPermission(new DeviceIdHelper.OnCheckOverCallBack() {
            @Override
            public void onCheckOver() {
                MyCreat();
            }
        });

    }

    /**
     * Main startup step after the device-ID check. Order matters: the receiver is registered
     * before the duplicate-launch check, so onDestroy can unregister it even for a finished
     * duplicate; the splash choice reads isFirstLauch before 2 is written back; the overlay prompt
     * comes last.
     */
    protected void MyCreat(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(mHomeKeyEventReceiver, filter);

        // For these four PlatformID channels, an activity opened with
        // FLAG_ACTIVITY_BROUGHT_TO_FRONT counts as a duplicate: it records mRepeatCreate and
        // finishes before any splash or preference work.
        if(UserLostAnalysis.channelID == PlatformID.UC.getPlatformID() || UserLostAnalysis.channelID == PlatformID.UCWP.getPlatformID() || UserLostAnalysis.channelID == PlatformID.UCDS.getPlatformID() || UserLostAnalysis.channelID == PlatformID.WANDOUJIA.getPlatformID())
        {
            if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                LogUtils.vTag(TAG, "onCreate with flag FLAG_ACTIVITY_BROUGHT_TO_FRONT");

                mRepeatCreate = true;
                finish();
                return;
            }
        }

        LogUtils.vTag(TAG, "onCreate with flag:" + getIntent().getFlags());

        Intent launchIntent = this.getIntent();
        LogUtils.i(TAG,"-----1 "+launchIntent);
        if (launchIntent != null) {
            Uri dataUri = launchIntent.getData();
            LogUtils.i(TAG,"-----2 "+dataUri);
            // Only a non-null data URI replaces startupParams; otherwise the empty default stays.
            if(dataUri != null){
                startupParams = dataUri.toString();
                LogUtils.i(TAG,"-----3 "+startupParams);
            }
        }

        mySP =  getSharedPreferences("DeviceInfo", Context.MODE_PRIVATE);
        isFirstLauch = mySP.getInt("isFirstLauch", 1);

        // While the splash is still open, a stored value above 1 shows the logo; on first launch
        // (1) the logo appears only if a subclass makes needStartLogoLaunch return true, otherwise
        // the loading splash with animated progress is shown.
        if (!splashimageClosed) {
            if (isFirstLauch > 1) {
                //Not First Launch
                LogUtils.dTag(TAG, "不是第一次启动，加载启动图");
                startLogoLaunch();
            } else {
                //First Launch
                if (needStartLogoLaunch()) {
                    LogUtils.dTag(TAG, "第一次启动，加载启动图");
                    startLogoLaunch();
                } else {
                    LogUtils.dTag(TAG, "第一次启动，加载鱼");
                    startLoadingLaunch();
                }
            }
        }

        // The hook gets true only on first launch, because this is evaluated before 2 is written
        // back below.
        isFirstLauch(isFirstLauch <= 1);

        SharedPreferences.Editor mSEditor=mySP.edit();
        mSEditor.putInt("isFirstLauch", 2);
        // commit writes synchronously, so the next launch reads 2 even if the process ends soon
        // after.
        mSEditor.commit();
        LogUtils.vTag(TAG, "channelID:"+UserLostAnalysis.channelID);

        // The overlay permission prompt is used only for the JINLI platform ID.
        if(UserLostAnalysis.channelID == PlatformID.JINLI.getPlatformID()){
            getOverLayPermission();
        }

    }

    /**
     * Per-channel preference file whose name equals its only key.
     */
    private SharedPreferences permissionSP;
    @TargetApi(Build.VERSION_CODES.M)
    protected void getOverLayPermission() {
        LogUtils.vTag(TAG, "---获取悬浮窗权限---1--version:" + Build.VERSION.SDK_INT);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            return;
        }
        String permissionKey = UserLostAnalysis.channelID + "overLay";
        permissionSP = getSharedPreferences(permissionKey, Context.MODE_PRIVATE);
        String permissionTime = permissionSP.getString(permissionKey, "0");
        if(permissionTime == "0"){
            SharedPreferences.Editor mSEditor=permissionSP.edit();
            LogUtils.vTag(TAG, "缓存申请权限次数---1---");
            mSEditor.putString(permissionKey, "2");
            mSEditor.commit();
        }
        LogUtils.vTag(TAG, "缓存申请权限次数---2---"+permissionTime);
        // permissionTime was read before the write above, so the first call still sees "0" here.
        if(permissionTime == "0" && !Settings.canDrawOverlays(this)){
            String titleStr = "权限提示";
            String explainStr = "为确保更好的游戏体验,请玩家开启悬浮窗权限";
            String doStr = "去开启";
            String cancelStr = "取消";
            openAlertDialog(titleStr,explainStr,doStr,cancelStr);
        }

        LogUtils.vTag(TAG, "---获取悬浮窗权限---12");


    }

    /**
     * Subclass hook; returning true makes a first launch show the logo instead of the loading
     * splash.
     */
    protected boolean needStartLogoLaunch() {
        return false;
    }
    public void startSplash() {
    }

    /**
     * Subclass hook called on each MyCreat run that gets past the duplicate check, with whether
     * this is the first launch.
     */
    protected void isFirstLauch(boolean isFirstLaunch) {
    }

    /**
     * Adds a static logo overlay on top of mUnityPlayer. Layout, view ID and drawable are looked
     * up by name at runtime, so a renamed resource makes getIdentifier return 0 and the inflate or
     * lookup fails.
     */
    protected void startLogoLaunch()
    {
        launchMode = 1;
        view = LayoutInflater.from(this).inflate(getResources().getIdentifier("activity_splash_bymg_logo", "layout",
                getPackageName()), null);
        view.setBackgroundColor(Color.WHITE);

        int  resId = view.getResources().getIdentifier("splash_frame", "id",getPackageName());
        Drawable itemDrawable = getResources().getDrawable(getResources().getIdentifier("company_logo", "drawable",
                getPackageName()));
        splashFrame = view.findViewById(resId);
        splashFrame.setImageDrawable(itemDrawable);

        mUnityPlayer.addView(view);
    }

    private TextView splashDesc;
    private TextView splashLoading;

    /**
     * Builds the animated loading overlay and starts two timers: timer swaps the description every
     * 3000 ms, starting at once, and timerPro advances progress every 100 ms after a 500 ms delay.
     * Both run until hideSplash or onDestroy cancels them.
     */
    protected void startLoadingLaunch()
    {
        launchMode = 0;

        view = LayoutInflater.from(this).inflate(getResources().getIdentifier("activity_splash_bymg", "layout",
                getPackageName()), null);
        view.setBackgroundColor(Color.WHITE);

        // Scales the whole overlay by screen size: 8 inches or more gives 2, 5.5 up to 8 gives
        // 1.5, anything smaller gives 1; e.g. a 6.1-inch phone gets 1.5. setScaleX and setScaleY
        // exist from HONEYCOMB on, hence the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            double screenInch = DeviceUtil.getScreenInches(this);
            if (screenInch >= 8) {
                setScale(view,2);
            } else if(screenInch >= 5.5){
                setScale(view,1.5f);
            }else{
                setScale(view,1);
            }
        }

        int  resId = view.getResources().getIdentifier("splash_frame", "id",getPackageName());
        Drawable itemDrawable = getResources().getDrawable(getResources().getIdentifier("loading_fish", "drawable",
                getPackageName()));
        splashFrame = view.findViewById(resId);
        splashFrame.setImageDrawable(itemDrawable);

        resId = view.getResources().getIdentifier("splash_desc", "id",getPackageName());
        splashDesc = view.findViewById(resId);

        resId = view.getResources().getIdentifier("splash_loading", "id",getPackageName());
        splashLoading = view.findViewById(resId);
        // Must run after view is inflated, because it looks up zcm_text inside that view.
        hideTextZcm();

        mUnityPlayer.addView(view);

        timer = new Timer();
        timerPro = new Timer();
        random = new Random();
        // Timer tasks run on a background thread, so description changes are posted to the main
        // looper.
        handler = new Handler(Looper.getMainLooper());
        runnable = new Runnable() {
            @Override
            public void run() {
                // hideSplash nulls view on the main thread, so a tick already queued then does
                // nothing.
                if (view==null) return;
                resetSplashDesc();
            }
        };
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(runnable);
            }
        }, 0 , 3000);


        // Shows the float as it is, so the first text reads "Loading  0.0%" until timerPro's first
        // rounded update.
        splashLoading.setText("Loading  " + progress + "%");

        timerPro.schedule(new TimerTask() {
            @Override
            public void run() {
                try
                {
                    // Below 90 each tick adds 2 or 3, since nextInt(2) gives 0 or 1; from 90 on it
                    // adds 0.1, so the bar slows near the end. E.g. 89 becomes 91 or 92, then 0.1
                    // per 100 ms tick, about 6 to 7 seconds to reach 98.
                    if (90>progress){
                        progress = progress + (2 + random.nextInt(2));
                    }else
                        progress += 0.1f;
                    // Once progress passes 98 the text stops changing and stays near 98% until
                    // hideSplash sets 100%.
                    if(98>= progress)
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(splashLoading != null) {
                                    splashLoading.setText("Loading  " + Math.round(progress) + "%");
                                }

                            }
                        });
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, 500 , 100);


    }

    /**
     * Blanks the zcm_text view for the channel IDs listed; other channels keep the layout's text.
     */
    private void hideTextZcm() {
        //clear the zcm text for these channels
        if((UserLostAnalysis.channelID == 261 || UserLostAnalysis.channelID == 248 || UserLostAnalysis.channelID == 218 ||
                UserLostAnalysis.channelID == 156 || UserLostAnalysis.channelID == 231 || UserLostAnalysis.channelID == 179 ||
                UserLostAnalysis.channelID == 180 || UserLostAnalysis.channelID == 279 || UserLostAnalysis.channelID == 275 ||
                UserLostAnalysis.channelID == 124 || UserLostAnalysis.channelID == 191)){
            int desc = view.getResources().getIdentifier("zcm_text", "id",getPackageName());
            TextView textView = view.findViewById(desc);
            textView.setText("");
        }
    }

    /**
     * Catches Throwable so a failure to scale is only logged and the splash still shows unscaled.
     */
    private void setScale(View view, float scale) {
        try {
            view.setScaleX(scale);
            view.setScaleY(scale);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    private Timer timer = null;
    private Handler handler = null;
    private Runnable runnable = null;
    /**
     * -1 lets the first description pick any of the five indexes.
     */
    private int splashIndex = -1;
    private Random random = null;
    /**
     * Draws from 0 to maxIndex-1 until the result differs from the last shown index, so the same
     * line never appears twice in a row; with maxIndex 5 each draw repeats with chance 1/5.
     */
    private int getDifferentIndex(int maxIndex)
    {
        int curIndex = random.nextInt(maxIndex);
        while(curIndex == splashIndex)
        {
            curIndex = random.nextInt(maxIndex);
        }
        return curIndex;
    }

    /**
     * Runs on the UI thread, shows one of five fixed two-line texts chosen by getDifferentIndex,
     * and records its index so the next tick picks a different one.
     */
    private void resetSplashDesc()
    {
        int curIndex = getDifferentIndex(5);
        String desc = "";
        switch (curIndex)
        {
            case 0:
                desc = "百万福利大奖火热\n" +
                        "放送中，捕鱼选哪家，心里有点数了没？";
                break;
            case 1:
                desc = "今年所有的假期\n" +
                        "都已离你而去，还不快来打鱼压压惊！";
                break;
            case 2:
                desc = "大吉大利，今晚吃鸡？\n" +
                        "不如大富大贵，今夜打鱼！";
                break;
            case 3:
                desc = "小编tips：你离\n" +
                        "高富帅只差一场大师赛的距离。";
                break;
            case 4:
                desc = "如果说，那些年我们\n" +
                        "打过的鱼加起来可绕地球一圈你信吗？";
                break;
        }
        splashIndex = curIndex;
        splashDesc.setText(desc);
    }

    private Timer timerPro = null;
    /**
     * Removes the splash, posting all UI work to the main thread so it can be called from another
     * thread. splashimageClosed is set first, so a later MyCreat shows no splash; the early return
     * covers a splash that was never added or is already removed.
     */
    public void hideSplash(){

        splashimageClosed = true;

        if(view==null){
            return;
        }

        // useBackKey turns true three seconds later, on this Timer's own thread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                useBackKey = true;
            }
        }, 3000);

        // The logo splash has no timers or text views, so only view and splashFrame are released.
        if (launchMode == 1) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mUnityPlayer.removeView(view);

                    view.destroyDrawingCache();
                    view = null;

                    splashFrame.destroyDrawingCache();
                    splashFrame = null;
                }
            });
        } else {
            // Sets 100% and stops progress ticks, so no later tick overwrites the final text.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    splashLoading.setText("Loading  " + "100" + "%");
                    if (timerPro!=null) {
                        timerPro.cancel();
                        timerPro = null;
                    }
                }
            });

            // The 250 ms delay lets the 100% text show before the overlay is removed. The
            // description timer is cancelled here, or by onDestroy.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    mUnityPlayer.removeView(view);

                    view.destroyDrawingCache();
                    view = null;

                    splashFrame.destroyDrawingCache();
                    splashFrame = null;

                    splashDesc.destroyDrawingCache();
                    splashDesc = null;

                    splashLoading.destroyDrawingCache();
                    splashLoading = null;

                    timer.cancel();
                    timer = null;

                }
            }, 250);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Intent launchIntent = this.getIntent();
        LogUtils.i(TAG,"-----1 "+launchIntent);
        if (launchIntent != null) {
            Uri dataUri = launchIntent.getData();
            LogUtils.i(TAG,"-----2 "+dataUri);
            if(dataUri != null){
                startupParams = dataUri.toString();
                LogUtils.i(TAG,"-----3 "+startupParams);
            }
        }

        if (UnitySDKUtilAction.instance != null) {
            UnitySDKUtilAction.instance.onNewIntent(intent);
        }
    }

    @Override
    protected void onResume() {

        LogUtils.vTag(TAG, "onResume1");

        super.onResume();

        LogUtils.vTag("BaseUnityPlayerMainActivity", "onResume");
        // Restores the Unity view size captured in onCreate, on O and above, before forwarding
        // resume.
        resetLayoutParams();

        if (UnitySDKUtilAction.instance != null) {
            UnitySDKUtilAction.instance.onResume();
        }
    }

    @Override
    protected void onPause() {

        // Step 1 is reported on every pause, but only once a device ID exists.
        if(DeviceIdHelper.getInstance().hasDeviceID()) {
            UserLostAnalysis.triggerStep_2(getApplicationContext(),1);
        }
        super.onPause();
        if (UnitySDKUtilAction.instance != null) {
            UnitySDKUtilAction.instance.onPause();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.vTag("BaseUnityPlayerMainActivity", "onStart");

        if (UnitySDKUtilAction.instance != null) {
            UnitySDKUtilAction.instance.onStart();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.vTag("BaseUnityPlayerMainActivity", "onStop");

        if (UnitySDKUtilAction.instance != null) {
            UnitySDKUtilAction.instance.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        // Step 2 is reported on destroy under the same device-ID condition as steps 1, 3 and 4.
        if(DeviceIdHelper.getInstance().hasDeviceID()) {
            UserLostAnalysis.triggerStep_2(getApplicationContext(), 2);
        }
        try {
            unregisterReceiver(mHomeKeyEventReceiver);
        } catch (IllegalArgumentException e) {
            // MyCreat has not run, so the receiver was never registered.
        }
        // Timers keep their threads alive until cancelled; hideSplash may already have nulled
        // timer or timerPro, hence the null checks.
        if (timer != null) {
            timer.cancel();
        }
        if (timerPro != null) {
            timerPro.cancel();
        }
        super.onDestroy();

        if (UnitySDKUtilAction.instance != null) {
            UnitySDKUtilAction.instance.onDestroy();
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 2057) {
            if (!TextUtils.isEmpty(ConfigManager.getInstance().getInstallApkPath())) {
                DeviceUtil deviceUtil = new DeviceUtil();
                deviceUtil.installApplication(ConfigManager.getInstance().getInstallApkPath());
            }
            return;
        }

        if (UnitySDKUtilAction.instance != null) {
            UnitySDKUtilAction.instance.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();

        if (UnitySDKUtilAction.instance != null) {
            UnitySDKUtilAction.instance.onReStart();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (UnitySDKUtilAction.instance != null) {
            UnitySDKUtilAction.instance.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (UnitySDKUtilAction.instance != null) {
            UnitySDKUtilAction.instance.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (UnitySDKUtilAction.instance != null) {
            UnitySDKUtilAction.instance.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (UnitySDKUtilAction.instance != null) {
            UnitySDKUtilAction.instance.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        LogUtils.vTag(TAG,"mainActivity  requestCode:"+requestCode+"  length-1:"+permissions.length + "  length-2"+grantResults.length);
        if ( requestCode ==1){
            for  (int i = 0; i < grantResults.length; i++) {
                if(grantResults.length > 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED){
                    permissionSucc += 1;
                }else{

                    LogUtils.vTag(TAG,"权限被拒绝");
                }
            }
            LogUtils.vTag(TAG,"获取权限成功个数："+permissionSucc+"  回调权限："+ grantResults.length);
            MyCreat();
        }

    }

    private String[] permissions = new String[]{};
    private int hasPermission=0;
    /**
     * Running total kept across calls; nothing here resets it.
     */
    private int permissionSucc = 0;

    /**
     * -1 is also the value of ViewGroup.LayoutParams.MATCH_PARENT, so if capture fails
     * resetLayoutParams sets a match-parent size.
     */
    private int width=-1;
    private int height=-1;
    /**
     * Captures the Unity view's layout size on O and above; any failure leaves the -1 defaults.
     */
    private void saveWidthHeight(){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            return;
        }
        try {
            width = mUnityPlayer.getView().getLayoutParams().width;
            height = mUnityPlayer.getView().getLayoutParams().height;
        }catch (Throwable e){
            e.printStackTrace();
        }
    }
    /**
     * Writes the captured size back onto the Unity view's layout params on each resume, on O and
     * above; errors are logged and ignored.
     */
    private void resetLayoutParams() {
        LogUtils.i(TAG,"设置宽高");
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            return;
        }
        try {
            LogUtils.i(TAG, "get Height " + height + "  width" + width);
            mUnityPlayer.getView().getLayoutParams().height = height;
            mUnityPlayer.getView().getLayoutParams().width = width;
            mUnityPlayer.getView().refreshDrawableState();
        }catch (Exception e){
            LogUtils.i(TAG,"get Height and width  "+e.getMessage());
        }
    }

    /**
     * Puts the window in sticky immersive full-screen mode, hiding status and navigation bars;
     * errors are only logged.
     */
    private void SetView(){
        try {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }catch (Exception e){
            LogUtils.i(TAG,"setView  "+e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (UnitySDKUtilAction.instance != null) {
            UnitySDKUtilAction.instance.onBackPressed();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (UnitySDKUtilAction.instance != null) {
            UnitySDKUtilAction.instance.onWindowFocusChanged(hasFocus);
        }
    }

    /**
     * Shows a modal two-button dialog that neither back nor an outside touch can dismiss; the
     * positive button opens overlay settings through ChangeToGetPermission and the negative one
     * just closes it. Any exception while building or showing it is swallowed.
     */
    private void openAlertDialog(String title,String message,String positiveYes,String negativeNO){
        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseUnityPlayerMainActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(positiveYes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ChangeToGetPermission();
                }
            });
            builder.setNegativeButton(negativeNO, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            AlertDialog mAlertDialog = builder.create();
            mAlertDialog.setCancelable(false);
            mAlertDialog.setCanceledOnTouchOutside(false);
            mAlertDialog.show();
        }catch (Exception e){

        }
    }

    /**
     * Opens the system overlay-permission screen for this package with request code 0; its result
     * reaches onActivityResult and is forwarded to UnitySDKUtilAction. A failure to start it is
     * ignored.
     */
    private void ChangeToGetPermission(){
        try{
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent,0);
        }catch (Exception e){

        }
    }
}
