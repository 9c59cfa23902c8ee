package com.baidu.xray.agent;

/**
 * The agent's global state.
 */
public class AgentState {
    /** Collector base URL; XraySDK's start reads it from the setting XraySDK.BASE_URL_SETTING. */
    public static String baseUrl;
    /**
     * fileName holds the name given to the last startUploadFile or startUploadLog call. type holds
     * only startUploadLog's msg.
     */
    public static String fileName;
    public static String hacPath;
    public static String customKey;
    public static String type;
    public static float density;
    public static long attachTime;
    public static long lastRecordTime;
    public static long sqlMinDuration;
    public static boolean clearBehaviorsPending;
    public static boolean logUploadEnabled;
    public static boolean recordLogEnabled;
    /**
     * startUploadLog stores its callback here before the upload begins.
     */
    public static UploadLogCallback uploadLogCallback;
}
