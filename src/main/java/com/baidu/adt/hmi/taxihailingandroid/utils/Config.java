/*
 * Shared constants: string keys named for user info, agreement, guide, permission, phone number
 * and token entries, the fixed value "1", and a success code of 0.
 */
package com.baidu.adt.hmi.taxihailingandroid.utils;

public class Config {

    public static final String USER_INFO_COM = "1";
    public static final String KEY_USER_INFO_COM = "key_user_info_com";
    public static final String KEY_USER_INFO_TIME = "key_user_info_time";
    public static final String KEY_APP_AGREEMENT_TIME = "key_agreement";
    public static final String KEY_GUIDE_SHOWN = "key_guide_shown";

    public static final String KEY_PERMISSION_GRANTED = "key_per_grant";

    public static final int CODE_OK = 0;
    public static final String KEY_USER_PHONE_NUM = "key_user_phone_num";
    public static final String KEY_APP_SHOW_TIME = "key_guide_show_time";

    public static final String KEY_USER_TOKEN = "key_user_token";

}
