/*
 * Thin wrapper over Baidu Mobile Stat's StatService. init configures and starts the service and
 * stores the application, which setChannel and every report need. Events are built with
 * id(...).add(...) and sent with report, or with reportOnce, which skips an event whose id and
 * parameters were already sent until clear is called.
 */
package com.baidu.hmi.common.trace;

import android.app.Application;
import android.content.Context;

import com.baidu.mobstat.StatService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * 百度统计基本类
 */
public class TraceLog {
    /**
     * Holds the keys built by getParamsKey for events sent through reportOnce.
     */
    public static HashSet<String> loggedSet = new HashSet<>();
    public static Context application;

    public static void clear() {
        loggedSet.clear();
    }

    public static void init(Application application, String appKey, boolean debug) {
        StatService.setAppKey(appKey);
        StatService.setDebugOn(debug);
        StatService.start(application);
        TraceLog.application = application;
    }

    public static void setChannel(String channel) {
        StatService.setAppChannel(application, channel, true);
    }

    public static EventAdder id(String eventId) {
        return new EventAdder(eventId);
    }

    public static class EventAdder {
        public String eventId;
        public HashMap<String, String> params = new HashMap<>();
        public EventAdder(String eventId) {
            this.eventId = eventId;
        }
        public EventAdder add(String key, String value) {
            params.put(key, value);
            return this;
        }
        /**
         * Stores the int as its decimal string, so add("n", 5) and add("n", "5") are equal.
         */
        public EventAdder add(String key, int value) {
            params.put(key, String.valueOf(value));
            return this;
        }
        public void report() {
            // Sends eventId as both the event id and its label, with a count of 1.
            StatService.onEvent(application, eventId, eventId, 1, params);
        }

        public void reportOnce() {
            // The key is marked as sent before report is called.
            String key = getParamsKey(eventId, params);
            if (loggedSet.contains(key)) {
                return;
            }
            loggedSet.add(key);
            report();
        }

        /**
         * Concatenates eventId with each key and value in HashMap iteration order; for example
         * "open" with {"a":"1"} gives "opena1".
         */
        public static String getParamsKey(String eventId, HashMap<String, String> params) {
            StringBuilder builder = new StringBuilder(eventId);

            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.append(entry.getKey());
                builder.append(entry.getValue());
            }
            return builder.toString();
        }
    }
}
