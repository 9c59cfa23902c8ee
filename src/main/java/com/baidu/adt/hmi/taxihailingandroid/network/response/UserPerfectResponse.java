/*
 * Wraps a response whose "data" object carries a single "permission_type" string. The value is
 * stored as text and not interpreted here.
 */
package com.baidu.adt.hmi.taxihailingandroid.network.response;

import com.google.gson.annotations.SerializedName;

public class UserPerfectResponse extends BaseResponse{
    public UserPermission data;

    public UserPermission getData() {
        return data;
    }

    public void setData(UserPermission mData) {
        this.data = mData;
    }

    @Override
    public String toString() {
        // Requires `data` to be non-null, because its `toString` is called without a check.
        return "LoginResponse{" +
                "data=" + data.toString() +
                '}';
    }

    public static class UserPermission {
        /**
         * Kept as a string; nothing here parses it or restricts its values.
         */
        @SerializedName("permission_type")
        public String permissionType;

        public String getPermissionType() {
            return permissionType;
        }

        public void setPermissionType(String permissionType) {
            this.permissionType = permissionType;
        }
    }

}
