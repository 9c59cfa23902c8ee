package com.baidu.adt.hmi.taxihailingandroid.usercentermodule;

import b.b.b.x.c_2;

import com.baidu.adt.hmi.taxihailingandroid.network.response.BaseResponse;

/**
 * Response body carrying a key and sign pair under the "data" field.
 */
public class UserSignModel extends BaseResponse {

    @c_2("data")
    public Data data;

    public static class Data {
        @c_2("key")
        public String key;
        @c_2("sign")
        public String sign;
    }
}
