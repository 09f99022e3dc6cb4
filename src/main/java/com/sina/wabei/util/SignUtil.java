package com.sina.wabei.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Keys derived from the app's signing certificate, so that a server knowing the signature can
 * decode the request parameters.
 */
public class SignUtil {
    private static String signatureMd5;

    /**
     * Encryption key for one request: MD5 hex of (signature MD5 hex + keyChar).
     */
    public static String getKey(Context context, char keyChar) {
        // Example: 32 hex chars plus 'a' hash as 33 chars; the server needs the same char.
        return Md5Utils.md5(getSignatureMd5(context) + keyChar);
    }

    /**
     * The first 8 hex chars of the signature MD5, telling the server which signature to use.
     */
    public static String getSignTag(Context context) {
        // 8 of the 32 hex chars.
        return getSignatureMd5(context).substring(0, 8);
    }

    /**
     * MD5 hex of the first signing certificate; without one, of the package name.
     */
    private static synchronized String getSignatureMd5(Context context) {
        if (signatureMd5 == null) {
            byte[] bytes = null;
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                Signature[] signatures = info.signatures;
                if (signatures != null && signatures.length > 0) {
                    // Only the first certificate counts; further signers are ignored.
                    bytes = signatures[0].toByteArray();
                }
            } catch (PackageManager.NameNotFoundException e) {
                // fall back to the package name
            }
            if (bytes == null) {
                bytes = context.getPackageName().getBytes(Charset.forName("UTF-8"));
            }
            signatureMd5 = md5Hex(bytes);
        }
        return signatureMd5;
    }

    /**
     * Two lowercase hex digits per byte, so 32 chars for the 16-byte digest.
     */
    private static String md5Hex(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
