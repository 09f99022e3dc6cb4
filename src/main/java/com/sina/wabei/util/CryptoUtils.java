package com.sina.wabei.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * AES/ECB/PKCS5Padding with the 128-bit MD5 digest of key as the AES key; the cipher text is
     * returned Base64 encoded (no line breaks).
     */
    public static String encrypt(String key, String data) {
        try {
            // MD5 always yields 16 bytes, which makes this AES-128 whatever the key length. A null
            // key or data throws.
            byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes(UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
            // Example: 20 UTF-8 bytes pad to 32 bytes of cipher text, 44 Base64 chars.
            byte[] encrypted = cipher.doFinal(data.getBytes(UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // AES and MD5 are always available on Android; this does not happen in practice.
            throw new IllegalStateException(e);
        }
    }
}
