/*
 * Holds user account data (type, count, params, extras, cookie, token, user name, device id and
 * success flag) written in that order to a 9-entry row, with no log form. params and extras are
 * kept by reference and nested as arrays in the row, so changes made to those JSONArrays after
 * they are set appear in later output.
 */
package com.baidu.xray.agent.harvest.model;

import org.json.JSONArray;

public class UserRecord implements Reportable {
    /**
     *用户信息
     */

    public int type;
    public int count;
    public JSONArray params;
    public JSONArray extras;
    public String cookie;
    public String token;
    public String userName;
    public String deviceId;
    public boolean success;

    public UserRecord() {
    }

    public void setCount(int count1) {
        count = count1;
    }

    @Override
    public JSONArray toJsonArray() {
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(type);
        jsonArray.put(count);
        jsonArray.put(params);
        jsonArray.put(extras);
        jsonArray.put(cookie);
        jsonArray.put(token);
        jsonArray.put(userName);
        jsonArray.put(deviceId);
        jsonArray.put(success);
        return jsonArray;
    }

    @Override
    public String toLogString() {
        return null;
    }

    public void setCookie(String cookie1) {
        cookie = cookie1;
    }

    public void setToken(String token1) {
        token = token1;
    }

    public void setParams(JSONArray params1) {
        params = params1;
    }

    public void setExtras(JSONArray extras1) {
        extras = extras1;
    }

    public void setDeviceId(String deviceId1) {
        deviceId = deviceId1;
    }

    public void setType(int type1) {
        type = type1;
    }

    public void setSuccess(boolean success1) {
        success = success1;
    }

    public void setUserName(String userName1) {
        userName = userName1;
    }
}
