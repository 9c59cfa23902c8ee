/*
 * Encrypts and decrypts strings and byte arrays with AES in CBC mode without padding. Plaintext is
 * zero-filled up to a 16-byte boundary before encryption, and the decrypting methods trim it off
 * afterwards. The keyed methods split one key string into a 16-character AES key taken from its
 * start and a 16-character IV taken from its end. decryptDefault instead uses the fixed key from
 * buildKey and the IV from buildIv. Base64 carries the ciphertext as text, and signWithMd5 hashes
 * a token plus data through UrlUtils.
 */
package com.baidu.xray.agent.util;

import android.util.Base64;

import com.baidu.xray.agent.AgentState;
import com.baidu.xray.agent.UploadLogCallback;
import com.baidu.xray.agent.XraySDK;

import java.security.Key;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 进行加解密
 */
public class AesUtil {


    /**
     * Appends each character's code as unpadded lowercase hex, so a code below 0x10 yields a
     * single digit. With isReverse, the whole hex string is reversed, not each pair: codes 0x41
     * 0x42 give "4142", or "2414" when reversed.
     */
    public static String toHex(final String arg, final boolean isReverse) {
        char a[] = arg.toCharArray();
        StringBuffer str = new StringBuffer();
        for (int i = 0; i < a.length; i++) {
            str.append(Integer.toHexString(a[i]));
        }
        if (isReverse) {
            return str.reverse().toString();
        }
        return str.toString();
    }


    /**
     * aes加密秘钥key形成
     *
     * @param key
     */
    public static Key createAesKey(String key) {

        try {
            // getBytes() uses the platform default charset, and AES needs the resulting length to
            // be 16, 24 or 32 bytes, or the later cipher.init fails. A null key or an empty byte
            // array throws here; the exception is logged and rethrown.
            return new SecretKeySpec(key.getBytes(), "AES");
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * 使用指定的密钥和算法和偏移量进行解码
     *
     * @param code 需要解密的Base64字符串
     * @return 解密过后的字符串
     */

    public static String decryptDefault(String code) {
        String value = null;
        try {
            // 使用前面获得的密码和自定义的偏移量重新生成密钥
            Key key = createAesKey(buildKey());
            // 使用生成的密钥对数据进行解密
            Cipher cipher = Cipher.getInstance(getTransformation());
            // buildIv yields 16 ASCII bytes, exactly one AES block, which CBC requires of its IV.
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(buildIv().getBytes()));

            // Encryption zero-fills to a block boundary under NoPadding, so trim() strips those
            // trailing zero characters, along with any leading or trailing whitespace of the text
            // itself. Malformed Base64, a ciphertext length that is not a multiple of 16, or a bad
            // key all end in the catch and return null.
            value = new String(cipher.doFinal(Base64.decode(code, Base64.DEFAULT))).trim();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return value;
    }

    /**
     * 使用传入的秘钥进行加密
     *
     * @param signedMessage 待加密的
     * @param key           秘钥
     */

    public static byte[] encryptBytes(byte[] signedMessage, String key) {
        byte[] byteMi = null;
        try {
            // The key needs at least 16 characters, or substring throws and null is returned. For
            // a 32-character key, the AES key and the IV are its two disjoint halves; a shorter
            // key makes them overlap.
            String initKey = key.substring(0, 16);
            String iv = key.substring(key.length() - 16, key.length());
            /*
             * 解决因为数据大小不是16整数倍导致的错误
             */
            Key k = createAesKey(initKey);

            Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
            int blockSize = c.getBlockSize();
            int pLen = signedMessage.length;
            // NoPadding rejects input that is not a whole number of blocks, so the length is
            // rounded up. 20 bytes with blockSize 16 become 20 + (16 - 4) = 32, while 32 stays 32.
            if (pLen % blockSize != 0) {
                pLen += blockSize - pLen % blockSize;
            }
            // A new array is zero-filled, so every byte past the copied message is 0. This is what
            // the decrypting methods remove with trim().
            final byte[] plaintext = new byte[pLen];
            System.arraycopy(signedMessage, 0, plaintext, 0, signedMessage.length);
            c.init(Cipher.ENCRYPT_MODE, k, new IvParameterSpec(iv.getBytes()));
            byteMi = c.doFinal(plaintext);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null after any failure; an empty message gives an empty ciphertext.
        return byteMi;
    }

    /**
     * 使用指定的字符串生成加解密算法中的key
     *
     * @return 生成的字符串
     */
    public static String buildKey() {
        // Joins hex text of single characters with literal fragments to form the key that
        // decryptDefault hands to createAesKey. Its byte length must suit AES, or decryption fails
        // and returns null.
        Random random = new Random();
        return new StringBuffer()
                .append(toHex("W", false))
                .append(toHex("9", true))
                .append(random.nextInt(1) + 1)
                .append(toHex("Y", true))
                .append("abe")
                .append(toHex("y", true))
                .append("1a88")
                .toString();

    }

    /**
     * 标准的加密算法
     *
     * @return 返回字符串
     */
    public static String getTransformation() {
        return "AES/CBC/NoPadding";
    }


    /**
     * 偏移量的生成规则
     *
     * @return 返回字符串
     */
    public static String buildIv() {
        // Appends the digits 1 through 8, then appends the builder to itself. This doubles it to
        // 16 characters, one AES block.
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < 9; i++) {
            sb.append(String.valueOf(i));
        }
        sb.append(sb);
        return sb.toString();
    }

    /**
     * 签名就是将两个字符串拼接在一起后取MD5
     */
    public static String signWithMd5(String token, String data) {
        // Token and data are joined with no separator before hashing. If both are empty, md5String
        // returns "N/A" instead of a digest.
        return UrlUtils.md5String(token + data);
    }

    /**
     * aes加密
     */
    public static byte[] encryptToBytes(String signedMessage, String key) {
        byte[] byteMi = null;
        try {
            String initKey = key.substring(0, 16);
            String iv = key.substring(key.length() - 16, key.length());
            Key k = createAesKey(initKey);
            Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
            int blockSize = c.getBlockSize();
            // Block rounding uses the encoded byte length, not the character count, so a multibyte
            // character counts in full. Key splitting, rounding and zero fill otherwise match
            // encryptBytes.
            byte[] data = signedMessage.getBytes();
            int pLen = data.length;
            if (pLen % blockSize != 0) {
                pLen += blockSize - pLen % blockSize;
            }
            final byte[] plaintext = new byte[pLen];
            System.arraycopy(data, 0, plaintext, 0, data.length);
            c.init(Cipher.ENCRYPT_MODE, k, new IvParameterSpec(iv.getBytes()));
            byteMi = c.doFinal(plaintext);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return byteMi;
    }

    /**
     * 加密后，temp采用的base64模式
     *
     * @param message message
     * @param key     key
     */
    public static String encryptToBase64(String message, String key) {
        byte[] temp = encryptToBytes(message, key);
        try {
            // Flag 0 is Base64.DEFAULT, which inserts line breaks into long output. If encoding a
            // large ciphertext exhausts memory, the SDK log is deleted, any registered callback is
            // told, and null is returned.
            return android.util.Base64.encodeToString(temp, 0);
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            XraySDK.deleteLog();
            UploadLogCallback callback = AgentState.uploadLogCallback;
            if (callback != null) {
                callback.onOomError(error.toString());
            }
        }
        return null;
    }


    /**
     * 加密后，temp采用的base64模式，解密
     *
     * @param message message
     * @param key     key
     */
    public static String decryptFromBase64(String message, String key) {
        // Reverses encryptToBase64 with the same key split. A short key, bad Base64, or a
        // ciphertext whose length is not a multiple of 16 is caught and yields null, and trim()
        // drops the zero fill.
        byte[] byteMi = null;
        try {
            String initKey = key.substring(0, 16);
            String iv = key.substring(key.length() - 16, key.length());
            Key k = createAesKey(initKey);

            Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
            c.init(Cipher.DECRYPT_MODE, k, new IvParameterSpec(iv.getBytes()));
            byteMi = c.doFinal(android.util.Base64.decode(message, 0));

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (byteMi == null) {
            return null;
        }
        return new String(byteMi).trim();
    }
}
