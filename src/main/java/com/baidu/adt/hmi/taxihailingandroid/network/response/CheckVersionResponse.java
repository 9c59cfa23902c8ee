package com.baidu.adt.hmi.taxihailingandroid.network.response;

import b.b.b.x.c_2;

/**
 * Response for checkVersion. There are no accessors, so fields are read directly.
 */
public class CheckVersionResponse extends BaseResponse {
    @c_2("data")
    public Data data;
    public static class Data {
        @c_2("version_code")
        public int versionCode;
        @c_2("version_name")
        public String versionName;
        @c_2("size")
        public long size;
        @c_2("size_text")
        public String sizeText;
        /**
         * force is an int flag from the server. This class gives it no meaning of its own.
         */
        @c_2("force")
        public int force;
        @c_2("url")
        public String url;
        @c_2("md5")
        public String md5;
        @c_2("content")
        public String content;
    }
}
