/*
 * Splits text into lines of interval (7) characters and counts how many such lines a string needs.
 */
package com.baidu.adt.hmi.taxihailingandroid.utils;

import android.text.TextUtils;

public class TextUtil {
    public final static int interval = 7;

    /**
     * Newlines are inserted from the last break back to the first so earlier offsets stay valid.
     * For 15 characters, line is 3 and inserts land at 14 then 7. Null or empty input returns "".
     */
    public static String addNewLine(String str) {
        if (!TextUtils.isEmpty(str)) {
            StringBuilder sb = new StringBuilder(str);
            int i;
            int line;
            if (str.length() % interval == 0) {
                line = str.length() / interval;
            } else {
                line = (str.length() / interval) + 1;
            }
            for (i = line - 1; i > 0; i--) {
                sb.insert(i * interval, "\n");
            }
            return sb.toString();
        }
        return "";
    }

    /**
     * Ceiling of length / 7, for example 14 gives 2 and 15 gives 3. A null string throws.
     */
    public static int getLine(String str){
        int line = str.length() / interval;
        if(str.length() % interval != 0) {
            line++;
        }
        return line;
    }
}
