/*
 * Returns the 32-character lowercase hex MD5 of UTF-8 text, or "" when hashing fails, which
 * includes null text.
 */
package com.tallano.location.toolkit.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Md5Util {
    public static String getMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return CryptoUtil.toHex(digest);
        } catch (Exception e) {
            return "";
        }
    }
}
