/*
 * Encrypts text with AES under a key derived from a passphrase and renders bytes as lowercase hex;
 * Md5Util reuses the hex helper.
 */
package com.tallano.location.toolkit.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a 128-bit key taken from the MD5 of the given key, written as lowercase hex.
 */
public class CryptoUtil {

    public static String encryptIntoHexString(String content, String key) {
        try {
            byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
            // With PKCS5 padding a 5-byte text becomes one 16-byte block, or 32 hex characters,
            // while a 16-byte text gains a full padding block and gives 64 characters.
            return toHex(cipher.doFinal(content.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            LogUtil.e("WzException", e.toString());
            return "";
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // b & 0xff turns byte -1 into 255, so it prints as "ff" and not as a sign-extended
            // value.
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }
}
