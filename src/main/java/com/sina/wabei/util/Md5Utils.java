/*
 * Hashes a string with MD5 and returns the 16-byte digest as lowercase hexadecimal text.
 */
package com.sina.wabei.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    public static String md5(String str) {
        // A null str throws NullPointerException; otherwise getBytes encodes it with the platform
        // default charset.
        try {
            // 生成一个MD5加密计算摘要
            MessageDigest md = MessageDigest.getInstance("MD5");
            // 计算md5函数
            md.update(str.getBytes());
            byte[] encryption = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : encryption) {
                // Masking gives 0 to 255, and single-digit values get a leading zero. For example,
                // byte 0x0a gives "a", written as "0a", so the result is always 32 characters.
                int v = b & 0xff;
                String result;
                result = Integer.toHexString(v);
                if (result.length() == 1) {
                    sb.append("0" + result);
                } else {
                    sb.append(result);
                }
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this path is not expected to run.
            throw new RuntimeException(e);
        }
    }
}
