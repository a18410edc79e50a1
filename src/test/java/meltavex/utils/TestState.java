package meltavex.utils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.unity3d.player.UnityPlayer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.robolectric.util.ReflectionHelpers;

import androidx.core.content.FileProvider;

import java.util.HashMap;
import java.util.Map;

import meltavex.utils.sdk.SDKUtilAction;
import meltavex.utils.sdk.engine.unity3d.UnitySDKUtilAction;
import meltavex.utils.sdk.platform.ConfigManager;
import meltavex.utils.sdk.tools.permissionTool.DeviceIdHelper;

/**
 * Robolectric keeps the program's static fields from one test to the next within a sandbox, while the
 * Application and its storage are new for each test: this clears what the program keeps in statics.
 */
public final class TestState {
    private TestState() {
    }

    public static void reset() {
        ReflectionHelpers.setStaticField(DeviceIdHelper.class, "helper", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        ReflectionHelpers.setStaticField(UserLostAnalysis.class, "currentStep", -1);
        ReflectionHelpers.setStaticField(UserLostAnalysis.class, "step_2_Count", new HashMap<String, Integer>());
        ReflectionHelpers.setStaticField(UserLostAnalysis.class, "step_2_Status", new HashMap<String, Integer>());
        ReflectionHelpers.setStaticField(SDKUtilAction.class, "platforms", new HashMap<>());
        UnitySDKUtilAction.instance = null;
        ConfigManager.getInstance().setLuaVersion(true);
        ConfigManager.getInstance().setInstallApkPath(null);
        UnityPlayer.sentMessages.clear();
        MiCommplatform.loginAnswers.clear();
        MiCommplatform.payAnswers.clear();
        MiCommplatform.exitAnswers.clear();
        MdidSdkHelper.answerLater = false;
    }
}
