/*
 * Stand-in for the Xiaomi game center SDK (sign-in and billing services, not rebuilt here). It answers
 * at once on the calling thread: sign-in gives a new account, pay answers unpaid (-18003), exit answers
 * 10001, real-name verification succeeds. Tests may queue other answer codes.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.ArrayList;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MiCommplatform {
    public static final Queue<Integer> loginAnswers = new ConcurrentLinkedQueue<>();
    public static final Queue<Integer> payAnswers = new ConcurrentLinkedQueue<>();
    public static final Queue<Integer> exitAnswers = new ConcurrentLinkedQueue<>();

    private static final MiCommplatform instance = new MiCommplatform();
    private static MiAppInfo appInfo;
    private static MiBuyInfo lastBuyInfo;
    private static int nextUid = 1000001;

    public static void Init(Context context, MiAppInfo info, OnInitProcessListener listener) {
        appInfo = info;
        listener.finishInitProcess(new ArrayList<String>(), 0);
    }

    public static MiCommplatform getInstance() {
        return instance;
    }

    public static MiAppInfo getAppInfo() {
        return appInfo;
    }

    public static MiBuyInfo getLastBuyInfo() {
        return lastBuyInfo;
    }

    /**
     * Empty in this stub, so the activity hooks do no work.
     */
    public void onMainActivityCreate(Activity activity) {
    }

    public void onMainActivityDestory() {
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        // The next queued code is used, else 0; only code 0 builds an account, with uids counting
        // up from 1000001.
        int code = answer(loginAnswers, 0);
        MiAccountInfo account = null;
        if (code == 0) {
            String uid = String.valueOf(nextUid++);
            account = new MiAccountInfo(uid, UUID.randomUUID().toString(), "player" + uid);
        }
        listener.finishLoginProcess(code, account);
    }

    /**
     * The force flag is ignored and success always comes at once; closeProgress and onFailure are
     * never called.
     */
    public void realNameVerify(Activity activity, boolean force, OnRealNameVerifyProcessListener listener) {
        listener.onSuccess();
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        lastBuyInfo = buyInfo;
        listener.finishPayProcess(answer(payAnswers, -18003));
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        listener.onExit(answer(exitAnswers, 10001));
    }

    private static int answer(Queue<Integer> queued, int otherwise) {
        Integer code = queued.poll();
        return code == null ? otherwise : code;
    }
}
