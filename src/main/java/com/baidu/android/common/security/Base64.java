/*
 * Encodes bytes into text made of 6-bit symbols taken from the 64-entry MAP table, and decodes
 * that text back into bytes. encode packs each 3 input bytes into 4 symbols, inserts byte 10 after
 * every 76 symbols, and pads a short last group with byte 61. decode strips trailing whitespace
 * and padding, skips whitespace inside the text, and reverses the packing. Neither method keeps
 * any state between calls.
 */
package com.baidu.android.common.security;

import java.io.UnsupportedEncodingException;

public final class Base64 {
    /**
     * The position in this table is the 6-bit value. The decoder's arithmetic relies on this
     * order: for example, MAP[0] is 65 and decode maps 65 back to 0.
     */
    public static final byte[] MAP;

    static {
        MAP = new byte[]{65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75,
                76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90,
                97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109,
                110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122,
                48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 43, 47};
    }

    public static byte[] decode(byte[] data) {
        // Treats the whole array as input, so a null array throws NullPointerException.
        return decode(data, data.length);
    }

    public static String encode(byte[] data, String charsetName) throws UnsupportedEncodingException {
        // Estimated symbol count. The array adds encodedLength / 76 slots for line breaks and 3
        // more for rounding and padding.
        int encodedLength = data.length * 4 / 3;
        byte[] out = new byte[encodedLength + (encodedLength / 76 + 3)];
        // The largest multiple of 3 not above the length. For example, 10 bytes gives 9 handled in
        // the loop and 1 left for the tail.
        int fullLength = data.length - data.length % 3;

        int pos = 0;
        int lineBreaks = 0;
        for (int i = 0; i < fullLength; i += 3) {
            // The & 255 masks stop negative bytes from sign-extending before the shifts. For
            // example, input 255, 0, 0 yields MAP indices 63, 48, 0, 0.
            out[pos++] = MAP[(data[i] & 255) >> 2];
            out[pos++] = MAP[(data[i] & 3) << 4 | (data[i + 1] & 255) >> 4];
            out[pos++] = MAP[(data[i + 1] & 15) << 2 | (data[i + 2] & 255) >> 6];
            out[pos++] = MAP[data[i + 2] & 63];
            // 每输出76个编码字符换一行
            if ((pos - lineBreaks) % 76 == 0 && pos != 0) {
                // pos - lineBreaks counts symbols only, so the test fires after every 19 groups.
                // The newline is written at out[pos], and pos then moves past it.
                out[pos] = 10;
                ++lineBreaks;
                ++pos;
            }
        }

        // One leftover byte gives 2 symbols plus two 61s, and two leftover bytes give 3 symbols
        // plus one 61.
        int remainder = data.length % 3;
        if (remainder == 1) {
            out[pos++] = MAP[(data[fullLength] & 255) >> 2];
            out[pos++] = MAP[(data[fullLength] & 3) << 4];
            out[pos++] = 61;
            out[pos++] = 61;
        } else if (remainder == 2) {
            out[pos++] = MAP[(data[fullLength] & 255) >> 2];
            out[pos++] = MAP[(data[fullLength] & 3) << 4 | (data[fullLength + 1] & 255) >> 4];
            out[pos++] = MAP[(data[fullLength + 1] & 15) << 2];
            out[pos++] = 61;
        }

        // Only the first pos bytes are used. An unknown charsetName throws
        // UnsupportedEncodingException.
        return new String(out, 0, pos, charsetName);
    }

    public static byte[] decode(byte[] data, int length) {
        // Upper bound on output size, counted before whitespace and padding are removed. Any
        // length below 4 returns an empty array without scanning.
        int maxLength = length / 4 * 3;
        if (maxLength == 0) {
            return new byte[0];
        } else {
            byte[] buffer = new byte[maxLength];
            int padding = 0;
            //去除最后的字符=
            while (true) {
                // Input made only of whitespace and padding ends here with an empty result.
                if (length == 0) {
                    return new byte[0];
                }
                //查看最后的字符：若是10,13,32,9则length减一；若是61则计为填充并减一；否则跳出这个循环
                byte last = data[length - 1];
                if (last == 10 || last == 13 || last == 32 || last == 9) {
                    --length;
                    continue;
                }

                if (last != 61) {
                    break;
                }

                ++padding;
                --length;
            }

            // accumulator gathers 6 bits per symbol. Older bits shift out of the int, which is
            // harmless because only its low 24 bits are ever read.
            int accumulator = 0;
            int outPos = 0;
            int count = 0;
            for (int i = 0; i < length; ++i) {
                int c = data[i];
                //跳过10,13,32,9这些空白字符
                if (c != 10 && c != 13 && c != 32 && c != 9) {
                    //若字符在A-Z之间
                    if (c >= 65 && c <= 90) {
                        //将这个字符减去65，如果为A的话，减去65后是0
                        c -= 65;
                    } else if (c >= 97 && c <= 122) {
                        //将这个字符减去71，如果是a的话，减去71之后是26
                        c -= 71;
                    } else if (c >= 48 && c <= 57) {
                        // Maps 48..57 to 52..61.
                        c += 4;
                    } else if (c == 43) {
                        //如果为+，则转换为62
                        c = 62;
                    } else {
                        // Any other byte, including a 61 that is not at the end, makes the whole
                        // decode return null.
                        if (c != 47) {
                            return null;
                        }

                        c = 63;
                    }

                    //每个字符提供6位，拼接到累加值的低位
                    accumulator = (accumulator << 6) | (byte) c;
                    //每凑满4个字符输出3个字节
                    if (count % 4 == 3) {
                        // count % 4 == 3 marks the fourth symbol of a group. The three masks take
                        // bits 16-23, 8-15 and 0-7 of the 24 gathered bits.
                        buffer[outPos++] = (byte) ((16711680 & accumulator) >> 16);
                        buffer[outPos++] = (byte) ((65280 & accumulator) >> 8);
                        buffer[outPos++] = (byte) (accumulator & 255);
                    }
                    count++;
                }
            }

            if (padding > 0) {
                // Aligns the short last group to 24 bits. One padding byte means 3 symbols (18
                // bits, 2 output bytes), and two mean 2 symbols (12 bits, 1 output byte).
                int shifted = accumulator << padding * 6;
                buffer[outPos++] = (byte) ((16711680 & shifted) >> 16);
                if (padding == 1) {
                    buffer[outPos++] = (byte) ((65280 & shifted) >> 8);
                }
            }

            // Trims the buffer to the bytes actually written.
            byte[] result = new byte[outPos];
            System.arraycopy(buffer, 0, result, 0, outPos);
            return result;
        }
    }
}
