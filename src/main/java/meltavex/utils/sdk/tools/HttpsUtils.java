/*
 * Sends a POST body over HTTPS and hands the response text to a callback. post builds an SSL
 * context wrapped in NoSSLv3SocketFactory, installs it as the default factory for
 * HttpsURLConnection, writes the content as UTF-8, reads the whole response, and calls the
 * callback on the same thread. It returns "" once a response was read and null otherwise.
 * Exceptions are logged and swallowed inside the method, so the checked exceptions it declares are
 * not thrown from its body.
 */
package meltavex.utils.sdk.tools;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class HttpsUtils {
   public static void setCallBackFunc(CallBack callBackFunc){
       cbFunction = callBackFunc;
   }
   private static CallBack cbFunction;
    //HTTPS请求
    public static String post(String url, String content,CallBack callBackFunc) throws NoSuchAlgorithmException, KeyManagementException, IOException {
        HttpsURLConnection conn = null;
        try {
            SSLContext sslcontext = SSLContext.getInstance("SSL");
            // Passing null key and trust managers makes the context use the platform defaults.
            sslcontext.init(null, null, new java.security.SecureRandom());
            NoSSLv3SocketFactory factory = new NoSSLv3SocketFactory(sslcontext.getSocketFactory());

            URL requestUrl = new URL(url);
            //禁用 SSLv3
            HttpsURLConnection.setDefaultSSLSocketFactory(factory);
            // A URL that does not open an HTTPS connection fails this cast; the exception is
            // logged and null is returned.
            conn = (HttpsURLConnection) requestUrl.openConnection();
            conn.setDoOutput(true);
            conn.addRequestProperty("connection", "Keep-Alive");

            conn.connect();
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            // write string  
            out.write(content.getBytes("utf-8"));
            // flush and close  
            out.flush();
            out.close();

            InputStream fInput = conn.getInputStream();
            if (fInput != null) {
                ByteArrayOutputStream outPut = new ByteArrayOutputStream();
                // The response is copied 1024 bytes at a time until read returns -1, and the whole
                // body is held in memory.
                byte[] bf = new byte[1024];
                int len = -1;

                while ((len = fInput.read(bf)) != -1) {
                    outPut.write(bf, 0, len);
                }

                fInput.close();
                String postresult = new String(outPut.toByteArray(),"utf-8");
                LogUtils.vTag("SDKUtilAction","postresult：" + postresult);
                // The callback runs synchronously before post returns; a null callback throws
                // here, the exception is logged, and post returns null.
                callBackFunc.PostResult(postresult);

                return "";
            }

        } catch (Exception e) {
            LogUtils.vTag("SDKUtilAction","post出错：" + e + " msg:" + e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return null;
    }

    public interface CallBack {
        public void PostResult(String res);
    }
}
