/*
 * Encrypts and decrypts strings with Triple DES in CBC mode with PKCS7 padding, using the key and
 * IV held in the constants. encode turns UTF-8 text into Base64 ciphertext and decode reverses it,
 * so output from encode round-trips through decode. Both static methods build a fresh key and
 * cipher on each call and share no mutable state.
 */
package com.example.bbxerge.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * <p>
 * 三重 DES 加密与解密工具类
 */
public class AndroidDes3Util {

    // 密钥
    private final static String secretKey = "YOUR_24_BYTE_SECRET_KEY_";
    // 向量
    private final static String iv = "01234567";
    // 加解密统一使用的编码方式
    private final static String encoding = "utf-8";

    /**
     * <p>
     * 3DES 加密
     * </p>
     *
     * @param text 明文
     */
    public static String encode(final String text) throws Exception {
        // 密钥
        DESedeKeySpec key = new DESedeKeySpec(secretKey.getBytes());
        // DESedeKeySpec needs at least 24 key bytes and throws InvalidKeyException when given
        // fewer.
        SecretKey keyFactory = SecretKeyFactory.getInstance("desede").generateSecret(key);

        Cipher cipher = Cipher.getInstance("desede/CBC/PKCS7Padding");
        IvParameterSpec ips = new IvParameterSpec(iv.getBytes());
        cipher.init(Cipher.ENCRYPT_MODE, keyFactory, ips);

        byte[] encryptData = cipher.doFinal(text.getBytes(encoding));
        // Base64.DEFAULT inserts line breaks; decode accepts them because it uses the same flag.
        return Base64.encodeToString(encryptData, Base64.DEFAULT);
    }


    /**
     * <p>
     * 3DES 解密
     * </p>
     *
     * @param text 密文
     */
    public static String decode(final String text) throws Exception {
        // 密钥
        DESedeKeySpec key = new DESedeKeySpec(secretKey.getBytes());
        SecretKey keyFactory = SecretKeyFactory.getInstance("desede").generateSecret(key);

        Cipher cipher = Cipher.getInstance("desede/CBC/PKCS7Padding");
        IvParameterSpec ips = new IvParameterSpec(iv.getBytes());
        cipher.init(Cipher.DECRYPT_MODE, keyFactory, ips);

        // Malformed Base64 or bad padding after decryption surfaces as an exception thrown to the
        // caller.
        byte[] decryptData = cipher.doFinal(Base64.decode(text, Base64.DEFAULT));

        return new String(decryptData, encoding);
    }

}
