/*
 * Builds the request signature from the id, app key, secret and time.
 */
package com.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 请求签名
 */
public class SignatureUtil {
    /**
     * The MD5 of uuid + appKey + appSecret + timeMillis in lower-case hex, rotated left by
     * moveCard places (modulo its length). The server computes the same to check a request.
     */
    public static String getEncryptStr(String uuid, String appKey, String appSecret,
                                       String timeMillis, int moveCard) throws NoSuchAlgorithmException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] digest = md5.digest((uuid + appKey + appSecret + timeMillis)
                .getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // Two lower-case digits are written per byte, so the text is always 32 characters
            // long.
            hex.append(String.format("%02x", b & 0xff));
        }
        // floorMod keeps negative counts in range: -1 gives 31, which is a right rotation by one.
        int move = Math.floorMod(moveCard, hex.length());
        // With move 3, "abcdef…" becomes "def…abc".
        return hex.substring(move) + hex.substring(0, move);
    }
}
