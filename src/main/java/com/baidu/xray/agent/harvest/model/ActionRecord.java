/*
 * Holds one user interaction (id, times, activity, event type, control id, extra, description) and
 * renders it as an 8-entry report row or a tab-separated log line. The log line also reads the
 * cuid from the SDK's agent config and the session id from the BaseInfo singleton, so its first
 * call triggers BaseInfo's one-time initialisation. eventCount and the static tag never appear in
 * either output.
 */
package com.baidu.xray.agent.harvest.model;

import com.baidu.xray.agent.XraySDK;
import com.baidu.xray.agent.util.UrlUtils;

import org.json.JSONArray;

/**
 * 用于存储操作行为的数据类
 */
public class ActionRecord implements Reportable {

    public long timestamp;

    /**
     * Static, so one value is shared by every instance.
     */
    public static String tag;

    /**
     * 本次用户事件的唯一id
     */
    public String id;

    public long startTime;

    public String eventType;

    public String controlId;

    public String extra;

    public String description;

    public String activity;

    public int eventCount;

    @Override
    public JSONArray toJsonArray() {
        // Row order is id, timestamp, activity, startTime, eventType, controlId, extra,
        // description; readers take values by position.
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(id);
        jsonArray.put(timestamp);
        jsonArray.put(activity);
        jsonArray.put(startTime);
        jsonArray.put(eventType);
        jsonArray.put(controlId);
        jsonArray.put(extra);
        jsonArray.put(description);
        return jsonArray;
    }

    @Override
    public String toLogString() {
        StringBuilder Sb = new StringBuilder();
        // startTime and extra are left out of the log line, and description is printed under the
        // label "params".
        Sb.append("cuid=").append(XraySDK.getAgentConfig().getCuid()).append("\t");
        Sb.append("tid=").append(BaseInfo.getInstance().getSessionId()).append("\t");
        Sb.append("eventTime=").append(UrlUtils.formatTimestamp(timestamp)).append("\t");
        Sb.append("activity=").append(activity).append("\t");
        Sb.append("eventType=").append(eventType).append("\t");
        Sb.append("controlId=").append(controlId).append("\t");
        Sb.append("params=").append(description).append("\n");
        return Sb.toString();
    }

    public ActionRecord() {
    }

    public void setEventCount(int eventCount1) {
        eventCount = eventCount1;
    }

    public void setActivity(String activity1) {
        activity = activity1;
    }

    public void setEventType(String eventType1) {
        eventType = eventType1;
    }

    public void setControlId(String controlId1) {
        controlId = controlId1;
    }

    public void setExtra(String extra1) {
        extra = extra1;
    }

    public void setTimestamp(long timestamp1) {
        timestamp = timestamp1;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setId(String id1) {
        id = id1;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description1) {
        description = description1;
    }

    public void setStartTime(long startTime1) {
        startTime = startTime1;
    }
}
