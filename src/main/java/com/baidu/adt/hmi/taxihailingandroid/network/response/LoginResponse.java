package com.baidu.adt.hmi.taxihailingandroid.network.response;

import com.google.gson.annotations.SerializedName;

/**
 * Response for login: the token and whether the user's profile is complete (is_information 1).
 */
public class LoginResponse extends BaseResponse {
    /**
     * Matched to the key "data" by the field name; null when the server omits it.
     */
    public LoginData data;

    public LoginData getData() {
        return data;
    }

    public static class LoginData {
        @SerializedName("token")
        public String token;
        @SerializedName("is_information")
        public int isInformation;
        /**
         * Not sent by the server: the repository stamps the number the user logged in with.
         */
        public String phoneNum;

        public String getToken() {
            return token;
        }

        public String getPhoneNum() {
            return phoneNum;
        }

        public void setPhoneNum(String phoneNum) {
            this.phoneNum = phoneNum;
        }

        public int getIsInformation() {
            return isInformation;
        }

        /**
         * Only 1 counts as complete; 0, any other value or an absent field means the profile still
         * needs filling in.
         */
        public boolean isInformation() {
            return isInformation == 1;
        }
    }
}
