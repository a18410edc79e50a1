/*
 * Encrypts and decrypts strings with single DES in ECB mode with PKCS5 padding. Text is turned
 * into UTF-8 bytes, and the cipher output is carried as Base64 text.
 */
package meltavex.utils.sdk.tools;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加解密（DES/ECB/PKCS5Padding，密钥取前 8 字节），密文为 Base64 文本。
 * 用于 pack 协议、config 资源和设备ID文件。
 */
public class DES {

    /** DESUtils 的编译期常量，引用它不会加载 DESUtils 及其 native 库 */
    public static final String DES_KEY_STRING = DESUtils.DES_KEY_STRING;
    /** 旧版本使用的密钥，只用于读回旧的设备ID文件 */
    public static final String DES_KEY_STRING_OLD = "OLD_DES_KEY_STRING";

    public static String encrypt(String data, String key) throws Exception {
        byte[] bytes = cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes(StandardCharsets.UTF_8));
        // NO_WRAP keeps the Base64 on one line. decrypt decodes with DEFAULT, which also accepts
        // line breaks.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static String decrypt(String data, String key) throws Exception {
        // Throws if the input is not Base64, or if its decoded length is not a multiple of 8
        // bytes.
        byte[] bytes = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.DEFAULT));
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        SecretKey secretKey = SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8)));
        // A new Cipher is built per call, so no cipher state carries from one call to the next.
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, secretKey);
        return cipher;
    }
}
