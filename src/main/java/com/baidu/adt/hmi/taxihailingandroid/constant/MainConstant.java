package com.baidu.adt.hmi.taxihailingandroid.constant;

/**
 * Constant.
 */
public class MainConstant {
    public static boolean DEBUG = false;
    // Defines the sign relative key.
    public static String KEY_USER_KEY = "app_k";
    // Defines the sign relative secret.
    public static String KEY_USER_SIGN = "app_s";

    public static boolean LOG_TO_SDCARD_ENABLE = true;

    /**
     * Placeholder that must be replaced with the real app id.
     */
    public static String APP_ID = "YOUR_APP_ID";

    // vehicle valid distance limit
    public static int DISTANCE_LIMIT = 5;

    public static int CAR_REFRESH_TIME = 5;

    public static final float DEFAULT_ZOOM = 18;

    public static float DISTANCE_NEAR = 0.2f;

    // max wait time after the user calls a car
    public static int MAX_WAIT_TIME = 185000;

    // show stations when the total station count is larger than this limit
    public static int SHOW_STATION_LIMIT = 8;

    // drive time search interval
    public static int DRIVE_TIME_SEARCH_INTERVAL = 3 * 1000;
}
