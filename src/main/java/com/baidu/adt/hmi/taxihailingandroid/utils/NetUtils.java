/*
 * Reads a BaseResponse code, where 0 means success. checkResp also treats 401 and 404 as an
 * expired login: it logs and opens LoginPhoneActivity through its new-flag starter before
 * returning false. checkRespRaw does the same success test with no side effects, and both return
 * false for null.
 */
package com.baidu.adt.hmi.taxihailingandroid.utils;

import com.baidu.adt.hmi.taxihailingandroid.log.HLog;
import com.baidu.adt.hmi.taxihailingandroid.network.response.BaseResponse;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.login.LoginPhoneActivity;

public class NetUtils {

    public static boolean checkResp(BaseResponse baseResponse) {
        if (baseResponse == null) {
            return false;
        }

        if (baseResponse.getCode() != 0) {
            if (baseResponse.getCode() == 401
                    || baseResponse.getCode() == 404) {
                HLog.i("checkResp 登录已过期, code ->401");
                LoginPhoneActivity.starActivityWithNewFlag();
            }
            return false;
        } else {
            return true;
        }
    }

    public static boolean checkRespRaw(BaseResponse baseResponse) {
        if (baseResponse != null && baseResponse.getCode() == 0) {
            return true;
        } else {
            return false;
        }
    }

}
