package com.baidu.adt.hmi.taxihailingandroid.utils;

import e.a.a.e.a_2;
import e.a.a.e.b_2;
import e.a.a.e.c_2;
import e.a.a.e.d_2;

public class PinyinUtils {

    /**
     * Upper-cases only an ASCII lowercase first letter. An empty string throws.
     */
    public static String capitalize(String str) {
        char[] cs = str.toCharArray();
        if (cs[0] >= 97 && cs[0] <= 122) {
            cs[0] = (char) (cs[0] - 32);
        }
        return String.valueOf(cs);
    }

    /**
     * Converts each CJK character to its first reading and copies other characters as they are. If
     * the conversion throws, the loop stops and the output built so far is returned.
     */
    public static String getPingYin(String inputString) {
        b_2 format = new b_2();
        format.a(a_2.b);
        format.a(c_2.b);
        format.a(d_2.a);

        char[] input = inputString.trim().toCharArray();
        String output = "";

        try {
            for (char curchar : input) {
                if (java.lang.Character.toString(curchar).matches("[\\u4E00-\\u9FA5]+")) {
                    String[] temp = e.a.a.c_2.b(curchar, format);
                    output += temp[0];
                } else {
                    output += java.lang.Character.toString(curchar);
                }
            }
        } catch (e.a.a.e.e.a_2 e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Converts every character above code 128 to a capitalized reading. A character with no
     * reading is dropped.
     */
    public static String getFullSpell(String chinese) {
        StringBuffer pybf = new StringBuffer();
        char[] arr = chinese.toCharArray();
        b_2 defaultFormat = new b_2();
        defaultFormat.a(a_2.b);
        defaultFormat.a(c_2.b);
        defaultFormat.a(d_2.a);
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] > 128) {
                try {
                    String[] temp = e.a.a.c_2.b(arr[i], defaultFormat);
                    if (temp != null) {
                        pybf.append(capitalize((temp[0])));
                    }
                } catch (e.a.a.e.e.a_2 e) {
                    e.printStackTrace();
                }
            } else {
                pybf.append(arr[i]);
            }
        }
        return pybf.toString();
    }

    /**
     * Builds initials only. Non-word characters, including spaces and punctuation, are stripped at
     * the end.
     */
    public static String getFirstSpell(String chinese) {
        StringBuffer pybf = new StringBuffer();
        char[] arr = chinese.toCharArray();
        b_2 defaultFormat = new b_2();
        defaultFormat.a(a_2.b);
        defaultFormat.a(c_2.b);
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] > 128) {
                try {
                    String[] temp = e.a.a.c_2.b(arr[i], defaultFormat);
                    if (temp != null) {
                        pybf.append(temp[0].charAt(0));
                    }
                } catch (e.a.a.e.e.a_2 e) {
                    e.printStackTrace();
                }
            } else {
                pybf.append(arr[i]);
            }
        }
        return pybf.toString().replaceAll("\\W", "").trim();
    }
}
