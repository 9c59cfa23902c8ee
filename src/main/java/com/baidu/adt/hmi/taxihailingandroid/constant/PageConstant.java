/*
 * String identifiers for the app's pages; each value differs, and the string, not the constant's
 * name, is the value a page is identified by.
 */
package com.baidu.adt.hmi.taxihailingandroid.constant;

/**
 * Constant.
 */
public class PageConstant {

    public static final String PAGE_SETTING = "settings";
    public static final String PAGE_ABOUT_US = "about_us";
    public static final String PAGE_HOME = "home";
    public static final String PAGE_ORDER_LIST = "order_list";
    public static final String PAGE_ORDER_DETAIL = "order_detail";
    public static final String PAGE_OP_LIST = "operation_list";
    public static final String PAGE_OPERATION_TIME = "operating_time";
    public static final String PAGE_OPERATION_AREA = "operating_area";
    public static final String PAGE_OPEN_CITY = "open_city";
    public static final String PAGE_ASSOCIATE = "associate";
    public static final String PAGE_SERVICE_CENTER = "service_center";
    /**
     * Constant and value names differ here and below, for example PAGE_CANCEL_USER maps to
     * "cancellation" and PAGE_OP_LIST to "operation_list".
     */
    public static final String PAGE_CANCEL_TRAVEL = "cancel_travel_reason";
    public static final String PAGE_CHOOSE_STATION = "choose_station";
    public static final String PAGE_QUESTION_DETAIL = "question_detail";
    public static final String PAGE_CANCEL_USER = "cancellation";
    public static final String PAGE_RECORD_TIPS = "record_tips";
    public static final String PAGE_RECOGNITION_SETTING = "recognition_setting";
}
