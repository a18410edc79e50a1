/*
 * Loads the app's channel configuration once per process. The singleton's constructor reads the
 * "config" asset through ApkUtil's context, DES-decrypts the joined text and parses it with Gson
 * into a PlatformConfig, which getConfig then hands out. A read, decrypt or parse failure is only
 * printed, so getConfig then returns null and callers must handle that.
 */
package meltavex.utils.sdk.channel;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import meltavex.utils.ApkUtil;
import meltavex.utils.sdk.tools.DES;
import meltavex.utils.sdk.tools.LogUtils;

public class GameConfigProvider {
        /**
         * volatile lets the double-checked locking in getInstance publish a fully built instance;
         * because loading happens in the constructor, the first getInstance call pays for the
         * asset read.
         */
        private static volatile GameConfigProvider manager;
        private PlatformConfig platformConfig = null;

        public static GameConfigProvider getInstance() {
            if (manager == null) {
                synchronized (GameConfigProvider.class) {
                    if (manager == null) {
                        manager = new GameConfigProvider();
                    }
                }
            }
            return manager;
        }

        private GameConfigProvider() {
            try {
                initJsonFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        private void initJsonFile() throws IOException {
            InputStream is = ApkUtil.getIntance().getContext().getAssets().open("config");
            BufferedReader bf = new BufferedReader(new InputStreamReader(is));
            // readLine strips line breaks, so a multi-line asset is joined into one string before
            // decrypting, e.g. "ab\ncd" becomes "abcd".
            String line = bf.readLine();
            StringBuilder sb = new StringBuilder();
            while (line != null) {
                sb.append(line);
                line = bf.readLine();
            }
            bf.close();
            is.close();
            String jsonString = sb.toString();
            LogUtils.d("读取配置 ：" + jsonString);
            try {
                String decodeString = DES.decrypt(jsonString, DES.DES_KEY_STRING);
                LogUtils.d("解密配置 ：" + decodeString);
                Gson gson = new Gson();
                platformConfig = gson.fromJson(decodeString, PlatformConfig.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public PlatformConfig getConfig() {
            return platformConfig;
        }
    }
