/*
 * Holds one page load's id, time, url, status, DNS and TCP times, request body and activity,
 * written to an 8-entry row in exactly that order; readers take values by position. Unset strings
 * go in as null and unset numbers as 0. It has no log form: toLogString returns null.
 */
package com.baidu.xray.agent.harvest.model;

import org.json.JSONArray;

public class PageRecord implements Reportable {
    /**
     *本页面信息的唯一id
     */
    public String id;
    public long timestamp;
    public String url;
    public int statusCode;
    public long dnsTime;
    public long tcpTime;
    public String requestBody;
    public String activity;

    public PageRecord() {
    }

    public void setStatusCode(int statusCode1) {
        statusCode = statusCode1;
    }

    @Override
    public JSONArray toJsonArray() {
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(id);
        jsonArray.put(timestamp);
        jsonArray.put(url);
        jsonArray.put(statusCode);
        jsonArray.put(dnsTime);
        jsonArray.put(tcpTime);
        jsonArray.put(requestBody);
        jsonArray.put(activity);
        return jsonArray;
    }

    @Override
    public String toLogString() {
        return null;
    }

    public void setActivity(String activity1) {
        activity = activity1;
    }

    public void setUrl(String url1) {
        url = url1;
    }

    public void setRequestBody(String requestBody1) {
        requestBody = requestBody1;
    }

    public void setTimestamp(long timestamp1) {
        timestamp = timestamp1;
    }

    public void setId(String id1) {
        id = id1;
    }

    public void setDnsTime(long dnsTime1) {
        dnsTime = dnsTime1;
    }

    public void setTcpTime(long tcpTime1) {
        tcpTime = tcpTime1;
    }
}
