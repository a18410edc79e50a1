/*
 * Sends form POST requests whose single field "pack" carries the request data, and turns the JSON
 * reply into a success or failure callback. One lazily created instance holds one OkHttpClient,
 * built on first use with ten-second timeouts and a TLS socket factory that uses the platform's
 * default X509 trust manager. The encrypting entry points DES-encrypt the parameters and pass them
 * to one of two posts. One is asynchronous and single-shot. The other runs its attempts one after
 * another on a new thread, alternating between two addresses. Both treat a reply as successful
 * when its status resolves to 1, and pass its data field on.
 */
package meltavex.utils.sdk.tools;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OkHttp访问网络请求
 */
public class OkHttpUtils {

    /**
     * 请求回调
     */
    public interface RequestCallback {
        /**
         * Called on a worker thread, not the caller's. Receives the server's msg field, an
         * exception message, or a fixed text.
         */
        void onFailure(String errMsg);
        /**
         * Receives the reply's data field. This is an empty string when the field is absent,
         * because optString defaults to empty.
         */
        void onSuccess(String resultMsg);
    }

    /**
     * Built on the first getOkHttpClient call and reused for every later request from either post
     * method.
     */
    private OkHttpClient okHttpClient;
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference to an
     * instance that is only partly constructed.
     */
    private static volatile OkHttpUtils okHttpUtils;
    /**
     * In seconds. Applied to connect, read and write separately, so one slow request can take
     * longer than this in total.
     */
    private int TIME_OUT = 10;//超时10s

    private OkHttpUtils() {
    }

    /**
     * The outer check skips the lock once the instance exists. The inner check stops a thread that
     * waited on the lock from creating a second instance.
     */
    public static OkHttpUtils getInstance() {
        if (okHttpUtils == null) {
            synchronized (OkHttpUtils.class) {
                if (okHttpUtils == null) {
                    okHttpUtils = new OkHttpUtils();
                }
            }
        }
        return okHttpUtils;
    }


    /**
     * The same trust manager goes into both the SSLContext and the OkHttp builder, because OkHttp
     * expects the socket factory and the trust manager to match.
     */
    public OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            SSLContext sslContext = null;
            X509TrustManager trustManager = null;
            try {
                trustManager = defaultTrustManager();
                sslContext = SSLContext.getInstance("SSL");
                sslContext.init(null, new TrustManager[]{trustManager},
                        new SecureRandom());
            } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
                e.printStackTrace();
            }
            // Wraps the context's socket factory in NoSSLv3SocketFactory before it reaches the
            // builder.
            NoSSLv3SocketFactory factory = new NoSSLv3SocketFactory(sslContext.getSocketFactory());
            // retryOnConnectionFailure lets OkHttp retry quietly on some connection problems
            // inside one call. This is separate from the attempt loop in startPostTurn.
            okHttpClient = new OkHttpClient.Builder().connectTimeout(TIME_OUT, TimeUnit.SECONDS)
                    .readTimeout(TIME_OUT, TimeUnit.SECONDS)
                    .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
                    .sslSocketFactory(factory, trustManager)
                    .retryOnConnectionFailure(true)
                    .build();
        }
        return okHttpClient;
    }

    /**
     * 接口回参DES加密
     *
     * @param URL             地址
     * @param params          默认参数
     * @param requestCallback 请求回调
     */
    public void startPostWithEncrypt(String URL, String params, final RequestCallback requestCallback) {
        // If encryption throws, the empty string is posted as pack instead, so a request is still
        // sent.
        String encrypt = "";
        try {
            encrypt = DES.encrypt(params, DES.DES_KEY_STRING);
        } catch (Exception e) {
            e.printStackTrace();
        }
        OkHttpUtils.getInstance().startPost(URL, encrypt, requestCallback);
    }

    /**
     * 接口回参DES加密，地址重试轮换
     *
     * @param URL             地址
     * @param IP              地址
     * @param params          默认参数
     * @param retry           重试轮询次数
     * @param requestCallback 请求回调
     */
    public void startPostWithEncryptTurn(String URL, String IP, String params, int retry, final RequestCallback requestCallback) {
        // As in startPostWithEncrypt, an encryption failure leaves pack empty, and the rotating
        // post still runs.
        String encrypt = "";
        try {
            encrypt = DES.encrypt(params, DES.DES_KEY_STRING);
        } catch (Exception e) {
            e.printStackTrace();
        }
        OkHttpUtils.getInstance().startPostTurn(URL, IP, encrypt, retry, requestCallback);
    }


    /**
     * Returns at once. The outcome arrives later through requestCallback on OkHttp's dispatcher
     * thread.
     */
    public void startPost(String URL, String packData, final RequestCallback requestCallback) {
        final FormBody formBody = new FormBody.Builder()
                .add("pack", packData)
                .build();
        Request request = new Request.Builder()
                .url(URL)
                .post(formBody)
                .build();
        OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                if (requestCallback != null) {
                    requestCallback.onFailure(e.getMessage());
                }
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String result = "";
                if (response.body() != null) {
                    // string() reads the whole body into memory and closes it.
                    result = response.body().string();
                } else {
                    if (requestCallback != null) {
                        requestCallback.onFailure("onResponseFailure:body为空");
                    }
                }
                try {
                    JSONObject temp = new JSONObject(result);
                    // optInt yields 0 when code is missing or not numeric, so status is consulted.
                    // For example, {"status":1,"data":"x"} gives 0, then 1, and leads to
                    // onSuccess("x"). {"code":2,"msg":"m"} leads to onFailure("m").
                    int code = temp.optInt("code");
                    if(code==0){
                        code = temp.optInt("status");
                    }
                    // Any other resolved value, including 0 when neither field is present, counts
                    // as failure.
                    if (code == 1) {//请求成功
                        String data = temp.optString("data");
                        if (requestCallback != null) {
                            requestCallback.onSuccess(data);
                        }
                    } else {
                        String msg = temp.optString("msg");
                        if (requestCallback != null) {
                            requestCallback.onFailure(msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (requestCallback != null) {
                        requestCallback.onFailure(e.getMessage());
                    }
                }
            }

        });
    }

    /**
     * 接口回参，重试地址，最多重试次数
     *
     * @param URL             地址
     * @param IP              地址
     * @param packData        请求参数
     * @param retry           重试轮询次数
     * @param requestCallback 请求回调
     */
    public void startPostTurn(final String URL, final String IP, String packData, final int retry, final RequestCallback requestCallback) {
        FormBody formBody = new FormBody.Builder()
                .add("pack", packData)
                .build();
        // Single-element arrays let the anonymous Runnable reassign the current address and
        // request, which effectively final locals would not allow.
        final String[] rURL = {""};
        final Request[] request = {new Request.Builder()
                .url(URL)
                .post(formBody)
                .build()};
        // Uses blocking execute calls on its own thread, so the caller returns before any attempt
        // runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Makes at most retry attempts. A retry of 0 or less sends nothing and never calls
                // back.
                for (int i = 0; i < retry; i++) {
                    try {
                        // The first attempt uses URL, and later attempts flip between IP and URL.
                        // With retry=3 the order is URL, IP, URL. If URL equals IP, every attempt
                        // hits the same address.
                        if (!TextUtils.isEmpty(rURL[0])) {
                            rURL[0] = URL.equals(rURL[0]) ? IP : URL;
                        } else {
                            rURL[0] = URL;
                        }
                        // Copies the request and changes only its address, keeping the POST method
                        // and the pack body.
                        request[0] = request[0].newBuilder().url(rURL[0]).build();
                        LogUtils.d("开始第" + i + "次重试轮换 " + rURL[0]);
                        Response response = OkHttpUtils.getInstance().getOkHttpClient().newCall(request[0]).execute();
                        // Only status 200 is accepted, so other 2xx codes are handled as failures
                        // too. Closing releases the connection before the next attempt.
                        if (response.code() != 200) {//请求网络失败
                            response.close();
                            // Failures are reported only on the last attempt, so the caller
                            // receives at most one failure callback, and earlier failures are
                            // silent.
                            if (requestCallback != null && i == retry - 1) {
                                requestCallback.onFailure("response.code = " + response.code());
                            }
                        } else if (response.body() != null) {
                            String result = response.body().string();
                            try {
                                //解析数据
                                JSONObject temp = new JSONObject(result);
                                int code = temp.optInt("code");
                                if(code==0){
                                    code = temp.optInt("status");
                                }
                                if (code == 1) {//请求成功
                                    String data = temp.optString("data");
                                    LogUtils.d("第" + i + "次重试轮请求成功 " + rURL[0]);
                                    if (requestCallback != null) {
                                        requestCallback.onSuccess(data);
                                    }
                                    // Ends the loop after this pass. The one-second sleep below
                                    // still runs once before the thread finishes.
                                    i = retry;
                                } else {
                                    String msg = temp.optString("msg");
                                    if (requestCallback != null && i == retry - 1) {
                                        requestCallback.onFailure(msg);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (requestCallback != null && i == retry - 1) {
                                    requestCallback.onFailure(e.getMessage());
                                }
                            }
                        } else {
                            if (requestCallback != null && i == retry - 1) {
                                // A 200 reply without a body reaches the caller as an empty
                                // message.
                                requestCallback.onFailure("");
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (requestCallback != null && i == retry - 1) {
                            requestCallback.onFailure(e.getMessage());
                        }
                    }
                    try {
                        // Pauses one second between attempts, and also after the final one.
                        Thread.sleep(1 * 1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Initialising with a null KeyStore makes the factory use the platform's default trust store.
     * The first X509 manager found is returned.
     */
    private static X509TrustManager defaultTrustManager() throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        for (TrustManager trustManager : factory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        // IllegalStateException is unchecked, so it is not caught by the catch block in
        // getOkHttpClient.
        throw new IllegalStateException("No X509TrustManager available");
    }
}
