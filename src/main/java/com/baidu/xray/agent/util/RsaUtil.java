package com.baidu.xray.agent.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Wraps the per-upload AES key with the collector's RSA public key. The key (Base64 X.509) comes
 * from the setting {@link #KEY_SETTING}.
 */
public class RsaUtil {
    public static final String KEY_SETTING = "xray.rsaPublicKey";

    public static String encryptKey(String aesKey) throws Exception {
        // An unset setting, or a key that isn't Base64 X.509, ends in an exception here or on the
        // next line.
        byte[] der = Base64.decode(System.getProperty(KEY_SETTING), Base64.DEFAULT);
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // PKCS#1 v1.5 caps the plaintext at the modulus size minus 11 bytes, e.g. 245 bytes for a
        // 2048-bit key. NO_WRAP keeps the result on one line.
        return Base64.encodeToString(cipher.doFinal(aesKey.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
