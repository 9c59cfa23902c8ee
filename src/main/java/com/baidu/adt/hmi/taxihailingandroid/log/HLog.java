/*
 * Static logging helpers that build timestamped lines tagged with the calling method's class,
 * name, file and line, and write them through LogUtils to rolling files in an app folder on
 * external storage. initLog must run first to point the file logger, the crash handler and the
 * upload helper at that folder. d and i write only when MainConstant.LOG_TO_SDCARD_ENABLE is set,
 * while e goes only to XraySDK. The caller location comes from a fresh stack trace trimmed past
 * the frames of this package.
 */
package com.baidu.adt.hmi.taxihailingandroid.log;

import android.util.Log;

import com.baidu.adt.hmi.taxihailingandroid.constant.MainConstant;
import com.baidu.hmi.common.log.LogUploadHelper;
import com.baidu.xray.agent.XraySDK;
import com.blankj.utilcode.util.CrashUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SDCardUtils;

import java.io.File;
import java.text.SimpleDateFormat;

public class HLog {
    /**
     * 栈帧相关
     */
    public static final String HLOG_STACK_TRACE_ORIGIN = HLog.class.getName().substring(0,
            HLog.class.getName().lastIndexOf('.') + 1);


    /**
     * Same output as i: the line is written at info level, not debug.
     */
    public static void d(String msgStr) {


        StringBuilder sb = new StringBuilder();
        sb.append(new SimpleDateFormat("MM-dd HH:mm:ss.SSS")
                .format(System.currentTimeMillis()))
                .append(" ");
        sb.append(getTrace());
        sb.append(" ");
        sb.append(msgStr);

        if (MainConstant.LOG_TO_SDCARD_ENABLE) {
            LogUtils.i(sb.toString());
        }
    }

    public static void e(String msgStr) {
        XraySDK.insertCustomLog(msgStr);
    }

    public static String getLogDir() {
        return SDCardUtils.getSDCardPathByEnvironment() + File.separator + "ApolloGo" + File.separator;
    }

    /**
     * Scans from the outermost frame inward and drops everything up to and including the outermost
     * frame whose class starts with this package or with callerPrefix. For [HLog.getTrace, HLog.i,
     * Foo.bar, Main.run] the scan stops at index 1 and returns [Foo.bar, Main.run]. With no match,
     * the whole array is copied.
     */
    public static StackTraceElement[] getRealStackTrack(final StackTraceElement[] ste, String callerPrefix) {
        int ignoreDepth = 0;
        int allDepth = ste.length;
        String className = null;
        for (int i = allDepth - 1; i >= 0; i--) {
            className = ste[i].getClassName();
            if (className.startsWith(HLOG_STACK_TRACE_ORIGIN)) {
                ignoreDepth = i + 1;
                break;
            }
            if (callerPrefix != null && className.startsWith(callerPrefix)) {
                ignoreDepth = i + 1;
                break;
            }
        }
        int realDepth = allDepth - ignoreDepth;
        StackTraceElement[] realSte = new StackTraceElement[realDepth];
        System.arraycopy(ste, ignoreDepth, realSte, 0, realDepth);
        return realSte;
    }

    public static String getTrace() {
        StringBuilder sb = new StringBuilder(256);
        StackTraceElement[] ste = new Exception().getStackTrace();
        if (ste != null && ste.length > 0) {
            StackTraceElement[] realST = getRealStackTrack(ste, null);
            if (realST != null && realST.length > 0) {
                sb.append(realST[0].getClassName()).append(".");
                sb.append(realST[0].getMethodName()).append("(")
                        .append(realST[0].getFileName()).append(":").append(realST[0].getLineNumber())
                        .append(")")
                        .append(" ");
            }
            return sb.toString();
        }
        return "";
    }

    public static void i(String msgStr) {

        StringBuilder sb = new StringBuilder();
        sb.append(new SimpleDateFormat("MM-dd HH:mm:ss.SSS")
                .format(System.currentTimeMillis()))
                .append(" ");
        sb.append(getTrace());
        sb.append(" ");
        sb.append(msgStr);

        if (MainConstant.LOG_TO_SDCARD_ENABLE) {
            LogUtils.i(sb.toString());
        }
    }

    public static void initLog() {
        // Console output off, file output at info level and above, no border, files prefixed taxi
        // and kept five days.
        LogUtils.getConfig()
                .setConsoleSwitch(false)
                .setLog2FileSwitch(true)
                .setFileFilter(Log.INFO)
                .setBorderSwitch(false)
                .setDir(getLogDir())
                .setFilePrefix("taxi")
                .setSaveDays(5);

        CrashUtils.init(getLogDir());
        LogUploadHelper.init(getLogDir(), "taxi");
    }

    public static void manualUpload(LogUploadHelper.OnUploadFinishListener lis) {
        LogUploadHelper.startUpload(lis);
    }
}
