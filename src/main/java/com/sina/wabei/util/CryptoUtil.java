package com.sina.wabei.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.SecureRandom;

/**
 * Outer layer of the request-parameter encoding: the key char the parameters were encrypted
 * with travels as the first character, followed by the data, all Base64 encoded. The server
 * decodes, takes the first char and derives the same key with it (see SignUtil.getKey).
 */
public class CryptoUtil {
    private static final String KEY_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom random = new SecureRandom();

    /**
     * Each call picks one of 62 letters or digits independently.
     */
    public static char getKeyChar() {
        return KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length()));
    }

    /**
     * Base64 of keyChar + data (UTF-8). URL-safe and unwrapped, because the result is appended
     * to GET urls without escaping.
     */
    public static String encode(String data, char keyChar) {
        // Null data encodes the key char alone. The char is ASCII, so it is always the first byte.
        String text = keyChar + (data == null ? "" : data);
        // URL_SAFE writes '-' and '_' for '+' and '/'.
        return Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP | Base64.URL_SAFE);
    }
}
