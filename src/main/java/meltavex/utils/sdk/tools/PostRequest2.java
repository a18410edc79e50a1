/*
 * Sends a form-encoded POST through HttpURLConnection on a new thread and reports the JSON reply
 * through a callback. Each startPost call builds a fresh PostRequest2 that carries its own URL,
 * body, callback and error text, and starts that object's runnable, so separate calls do not share
 * these fields. The runnable calls sendPost to obtain the reply as one string, then reads code
 * (falling back to status) and data, treating 1 as success.
 */
package meltavex.utils.sdk.tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import meltavex.utils.sdk.engine.unity3d.UnitySDKUtilAction;

/**
 * 功能描述: 使用HttpURLConnection来实现Post请求
 */
public class PostRequest2 {
    private String postUrl;
    private String postBody;
    /**
     * Used only as an entry point. The requests themselves run on separate instances made by
     * startPost.
     */
    private static PostRequest2 instance;


    /**
     * 请求回调
     */
    public interface RequestCallback {
        void OnError(String errMsg);
        void OnSucess(String result);
    }

    private RequestCallback requestCallback;

    protected PostRequest2() {
    }

    public static PostRequest2 getInstance() {
        if (instance == null)
            instance = new PostRequest2();
        return instance;
    }

    /**
     * Proxy settings that sendPost applies only when isProxy is true. The runnable passes false.
     */
    static boolean proxySet = false;
    static String proxyHost = "127.0.0.1";
    static int proxyPort = 8087;

    /**
     * Set by sendPost when something throws. Read and cleared by the runnable when the result is
     * empty.
     */
    private String errMsg;

    /**
     * Returns "" when any step throws, with the message left in errMsg. The caller detects failure
     * only by the empty result.
     */
    private String sendPost(String sendUrl, String sendBody, boolean isProxy) {
        String result = "";
        URL url;
        OutputStreamWriter out = null;
        BufferedReader reader = null;
        try {
            url = new URL(sendUrl);
            HttpURLConnection urlConnect;
            if (isProxy) {
                Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
                urlConnect = (HttpURLConnection) url.openConnection(proxy);
            } else {
                urlConnect = (HttpURLConnection) url.openConnection();
            }
            urlConnect.setDoOutput(true);
            urlConnect.setDoInput(true);
            urlConnect.setRequestMethod("POST");
            urlConnect.setRequestProperty("accept", "*/*");
            urlConnect.setRequestProperty("connection", "Keep-Alive");
            urlConnect.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
            urlConnect.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnect.connect();

            OutputStream ots = urlConnect.getOutputStream();
            out = new OutputStreamWriter(ots, "UTF-8");
            // The body is written unchanged, so it must already be form text such as the
            // "pack=..." string that startPostWithEncrypt builds.
            out.write(sendBody);
            out.flush();

            InputStream ins = urlConnect.getInputStream();
            // No charset is given, so the reply is decoded with the platform default, while the
            // request is written as UTF-8.
            InputStreamReader ir = new InputStreamReader(ins);
            reader = new BufferedReader(ir);
            String line = "";
            // readLine strips line breaks, so a reply spanning several lines is joined without
            // separators.
            while ((line = reader.readLine()) != null) {
                result += line;
            }
        } catch (Exception e) {
            // An HTTP error status makes getInputStream throw, which lands here and leaves the
            // result empty.
            errMsg = e.getMessage();
        } finally {
            // 关闭流
            try {
                if (out != null) {
                    out.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                errMsg = e.getMessage();
            }
        }
        return result;
    }

    /**
     * 获取post请求
     *
     * @param postUrl
     * @param postBody
     */
    public void startPost(String postUrl, String postBody, final RequestCallback requestCallback) {
        // A fresh object keeps this request's URL, body, callback and errMsg apart from any other
        // request.
        PostRequest2 request = new PostRequest2();
        request.postUrl = postUrl;
        request.postBody = postBody;
        request.requestCallback = requestCallback;
        new Thread(request.runnable).start();
    }

    public void startPostWithEncrypt(String postUrl, String postBody, final RequestCallback requestCallback) {
        try {
            // If encryption throws, OnError runs at once on the caller's thread and no request is
            // sent.
            startPost(postUrl, "pack="+DES.encrypt(postBody, DES.DES_KEY_STRING), requestCallback);
        } catch (Exception e) {
            e.printStackTrace();
            if (requestCallback != null) {
                requestCallback.OnError(e.getMessage());
            }
        }
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            String res = sendPost(postUrl, postBody, false);
            // An empty reply without any exception leaves errMsg as it was, which can still be
            // null.
            if (res == null || res.length() <= 0) {
                requestCallback.OnError(errMsg);
                errMsg = "";
                return;
            }
            try {
                UnitySDKUtilAction.getInstance().log("请求结果   result:"+res);
                JSONObject temp = new JSONObject(res);
                int code = temp.optInt("code");
                if(code==0){
                    code = temp.optInt("status");
                }
                // getString throws when data is missing, so such a reply reaches OnError with the
                // parse message even if code is 1.
                String data = temp.getString("data");
                if (code == 1) {
                    requestCallback.OnSucess(data);
                } else {
                    // On a failure code, the data field, not msg, is handed to OnError.
                    requestCallback.OnError(data);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                requestCallback.OnError(e.getMessage());
            }
        }
    };
}
