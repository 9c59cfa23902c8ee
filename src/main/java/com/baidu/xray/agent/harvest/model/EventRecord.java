package com.baidu.xray.agent.harvest.model;

import com.baidu.xray.agent.util.UrlUtils;

import org.json.JSONArray;

/**
 * 访问event记录类
 */
public class EventRecord implements Reportable {

    public long timestamp = 0;

    /**
     * Events log as "time=..., event=...", one per line.
     */
    public String event = "";

    /**
     * construction function
     *
     * @param timestamp long value with time stamp
     * @param event     string value with event information
     */
    public EventRecord(long timestamp, String event) {
        this.timestamp = timestamp;
        this.event = event;
    }

    @Override
    public JSONArray toJsonArray() {
        // Event records are only written as log text; the JSON form is null.
        return null;
    }

    @Override
    public String toLogString() {
        StringBuilder Sb = new StringBuilder();
        Sb.append("time=").append(UrlUtils.formatTimestamp(timestamp)).append(", ");
        Sb.append("event=").append(event).append("\n");
        return Sb.toString();
    }
}
