/*
 * Checks the MD5, SHA-1 and Base64 helpers against known digests and encodings, and checks that
 * the encoder's line-wrapped output of a long input matches the JDK's MIME encoder once its line
 * breaks are converted.
 */
package com.baidu.android.common.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

public class SecurityTest {

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void digestsAndBase64MatchTheStandardVectors() throws Exception {
        // The boolean picks lowercase or uppercase hex. The second call hashes empty input with
        // uppercase output.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.toMd5(bytes("abc"), false));
        assertEquals("D41D8CD98F00B204E9800998ECF8427E", MD5Util.toMd5(new byte[0], true));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d",
                MD5Util.toHexString(SHA1Util.sha1(bytes("abc")), "", false));
        // The four inputs leave 1, 2, 0 and 0 bytes over a multiple of three, so the encodings end
        // in two, one, zero and zero padding characters.
        String[][] vectors = {{"f", "Zg=="}, {"fo", "Zm8="}, {"foo", "Zm9v"}, {"foobar", "Zm9vYmFy"}};
        for (String[] v : vectors) {
            assertEquals(v[1], Base64.encode(bytes(v[0]), "UTF-8"));
            assertArrayEquals(bytes(v[0]), Base64.decode(bytes(v[1])));
        }
        // All 256 byte values make a long enough input for the encoder to start wrapping lines.
        byte[] all = new byte[256];
        for (int i = 0; i < all.length; i++) {
            all[i] = (byte) i;
        }
        String wrapped = Base64.encode(all, "UTF-8");
        // The encoder ends its lines with "\n". Turning each into "\r\n" must give exactly the
        // MIME encoding, which wraps at 76 characters with CRLF.
        assertEquals(java.util.Base64.getMimeEncoder().encodeToString(all), wrapped.replace("\n", "\r\n"));
        // Decoding must accept the wrapped text, newlines included, and give back every byte.
        assertArrayEquals(all, Base64.decode(bytes(wrapped)));
    }
}
