/*
 * Parses the RestService.checkVersion reply into one Data object of update details.
 */
package com.baidu.adt.hmi.taxihailingandroid.network.response;

import com.google.gson.annotations.SerializedName;

public class CheckVersionResponse extends BaseResponse {
    @SerializedName("data")
    public Data data;
    /**
     * The int and long fields default to 0 when their keys are absent, so a missing force or
     * version_code reads as 0 rather than causing an error.
     */
    public static class Data {
        @SerializedName("version_code")
        public int versionCode;
        @SerializedName("version_name")
        public String versionName;
        @SerializedName("size")
        public long size;
        @SerializedName("size_text")
        public String sizeText;
        @SerializedName("force")
        public int force;
        @SerializedName("url")
        public String url;
        @SerializedName("md5")
        public String md5;
        @SerializedName("content")
        public String content;
    }
}
