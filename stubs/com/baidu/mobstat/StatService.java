// Stand-in for the mobile analytics SDK's StatService (com.baidu.mobstat), which can't be had here:
// it keeps page starts, page ends and events in memory and logs them; nothing is sent anywhere.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StatService {

    private static final String TAG = "StatService";

    /** What was reported, in order: "start:page", "end:page" or "event:id:label:acc:params". */
    public static final List<String> records = new ArrayList<>();

    public static String appKey;
    public static String channel;
    public static boolean debugOn;

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static void setDebugOn(boolean on) {
        debugOn = on;
    }

    public static void start(Context context) {
        Log.d(TAG, "start, app key " + appKey);
    }

    public static void setAppChannel(Context context, String ch, boolean withPackage) {
        channel = ch;
    }

    public static void onPageStart(Context context, String page) {
        record("start:" + page);
    }

    public static void onPageEnd(Context context, String page) {
        record("end:" + page);
    }

    public static void onEvent(Context context, String id, String label, int acc, Map<String, String> params) {
        record("event:" + id + ":" + label + ":" + acc + ":" + params);
    }

    private static synchronized void record(String line) {
        records.add(line);
        Log.d(TAG, line);
    }
}
