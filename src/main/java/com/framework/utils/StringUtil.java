/*
 * Small string helpers: an emptiness test that treats null like the empty string, and an MD5
 * digest rendered as lowercase hex.
 */
package com.framework.utils;

import java.security.MessageDigest;

/**
 * 字符串工具
 */
public class StringUtil {

    public static boolean isStrEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isStrNotEmpty(String str) {
        return !isStrEmpty(str);
    }

    /**
     * MD5 摘要，返回 32 位小写十六进制串
     */
    public static String MD5Encrypt(String str) {
        // Null input gives an empty string instead of a digest.
        if (str == null) {
            return "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns the signed byte into 0..255, so -1 prints as ff, not
                // ffffffff; %02x pads to two digits, so 16 digest bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
