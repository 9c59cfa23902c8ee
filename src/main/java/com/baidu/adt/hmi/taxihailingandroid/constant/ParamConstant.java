/*
 * Names and limits for downloaded update files and log files.
 */
package com.baidu.adt.hmi.taxihailingandroid.constant;

/**
 * Constant.
 */
public class ParamConstant {
    public static final String UPDATE_APK_DIR = "taxi_apk";
    public static final String LOG_FILE_PREFIX = "taxi";
    /**
     * 4 × 1024 × 1024 = 4,194,304 bytes per single log.
     */
    public static final int MAX_LENGTH_SINGLE_LOG = 1024 * 1024 * 4;
    public static final int LOG_SAVE_DAYS = 5;
    public static final String LOG_FILES_DIR = "ApolloGo";
}
