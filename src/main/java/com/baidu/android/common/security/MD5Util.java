/*
 * Computes MD5 digests and renders byte arrays as hex text with two digits per byte.
 */
package com.baidu.android.common.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MD5Util {
    public static String toHexString(byte[] data, String separator, boolean upperCase) {
        StringBuilder builder = new StringBuilder();
        byte[] bytes = data;
        int count = data.length;

        for (int i = 0; i < count; ++i) {
            // & 255 turns negative bytes into 0..255, so -1 gives ff rather than a sign-extended
            // value.
            String rawHex = Integer.toHexString(bytes[i] & 255);
            String hex = rawHex;
            if (upperCase) {
                hex = rawHex.toUpperCase();
            }

            // Zero-pads values below 16 so every byte takes exactly two digits.
            if (hex.length() == 1) {
                builder.append("0");
            }

            // The separator follows every byte, including the last: {10, -1} with ":" gives
            // "0a:ff:".
            builder.append(hex).append(separator);
        }

        return builder.toString();
    }

    public static String toMd5(byte[] data, boolean upperCase) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(data);
            // The 16-byte digest becomes 32 hex characters with no separator. A missing MD5
            // provider surfaces as an unchecked RuntimeException.
            String result = toHexString(digest.digest(), "", upperCase);
            return result;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
