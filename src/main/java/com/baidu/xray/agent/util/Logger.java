/*
 * Static logging facade over android.util.Log. Every helper maps to one priority and funnels into
 * log(int, String, String, Throwable), which drops lines below the shared static level and prints
 * the rest with Log.println. Helpers without a tag argument use TAG.
 */
package com.baidu.xray.agent.util;

import android.util.Log;

/**
 * The agent's log facade. Lines go to logcat when their priority is at least the level that
 * XraySDK's builder sets (android.util.Log priorities, e.g. 2 = VERBOSE).
 */
public class Logger {
    public static final String TAG = "XraySDK";
    /**
     * Read on every call and shared by all callers. The default of WARN drops debug and info lines
     * until something lowers it; at Log.ASSERT (7) only fatal passes.
     */
    public static int level = Log.WARN;

    public static void log(int priority, String tag, String msg, Throwable t) {
        if (priority >= level) {
            // With a Throwable, the stack trace follows the message on a new line, and a null msg
            // prints as "null". Without one, String.valueOf also turns a null msg into "null".
            Log.println(priority, tag, t == null ? String.valueOf(msg) : msg + "\n" + Log.getStackTraceString(t));
        }
    }

    public static void debug(String msg) { log(Log.DEBUG, TAG, msg, null); }
    public static void debug(String tag, String msg) { log(Log.DEBUG, tag, msg, null); }
    public static void info(String msg) { log(Log.INFO, TAG, msg, null); }
    public static void info(String tag, String msg) { log(Log.INFO, tag, msg, null); }
    public static void warn(String msg) { log(Log.WARN, TAG, msg, null); }
    public static void error(String msg) { log(Log.ERROR, TAG, msg, null); }
    public static void error(String msg, Throwable t) { log(Log.ERROR, TAG, msg, t); }
    public static void error(String tag, String msg) { log(Log.ERROR, tag, msg, null); }
    /**
     * severe logs at ERROR, just like error. fatal uses ASSERT, the highest priority, so it passes
     * any level up to 7.
     */
    public static void severe(String msg) { log(Log.ERROR, TAG, msg, null); }
    public static void fatal(String msg) { log(Log.ASSERT, TAG, msg, null); }
    public static void log(String msg) { log(Log.INFO, TAG, msg, null); }
    public static void d(String tag, String msg) { log(Log.DEBUG, tag, msg, null); }
    public static void i(String tag, String msg) { log(Log.INFO, tag, msg, null); }
    public static void e(String tag, String msg) { log(Log.ERROR, tag, msg, null); }
    public static void e(String tag, String msg, Throwable t) { log(Log.ERROR, tag, msg, t); }
    /**
     * The message is empty, so the logged text starts with the newline and then the stack trace.
     */
    public static void exception(String tag, Exception e) { log(Log.ERROR, tag, "", e); }
    public static void logDebug(String tag, String msg) { log(Log.DEBUG, tag, msg, null); }
    public static void logInfo(String tag, String msg) { log(Log.INFO, tag, msg, null); }
    public static void logError(String tag, String msg) { log(Log.ERROR, tag, msg, null); }
    public static void logException(String tag, Exception e) { log(Log.ERROR, tag, "", e); }
}
