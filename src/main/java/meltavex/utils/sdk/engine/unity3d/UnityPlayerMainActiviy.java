/*
 * Main Unity activity for the Xiaomi build: after the base activity's own handling it forwards its
 * create and destroy callbacks to MiCommplatform, and it returns true from needStartLogoLaunch.
 */
package meltavex.utils.sdk.engine.unity3d;

import android.os.Bundle;

import com.xiaomi.gamecenter.sdk.MiCommplatform;

public class UnityPlayerMainActiviy extends BaseUnityPlayerMainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MiCommplatform.getInstance().onMainActivityCreate(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MiCommplatform.getInstance().onMainActivityDestory();
    }

    @Override
    protected boolean needStartLogoLaunch() {
        return true;
    }
}
