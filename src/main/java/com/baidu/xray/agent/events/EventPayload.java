/*
 * Carries one captured event (process, time, stack, thread, duration, class, before and after
 * values, and an SQL text) filled through setters. toJsonArray reports it as a positional JSON
 * array, and toLogString yields null.
 */
package com.baidu.xray.agent.events;

import com.baidu.xray.agent.util.Logger;

import com.baidu.xray.agent.harvest.model.Reportable;

import org.json.JSONArray;

public class EventPayload implements Reportable {

    public String process_name = null;

    public long timestamp = 0;

    public String stackTrace = null;

    public String threadName = null;

    /**
     * Read and written through getDuration and setDuration.
     */
    public long timeCost = 0;

    public String className = null;

    public long beforeState = 0;

    public long afterState = 0;

    public String sql = null;

    public EventPayload() {

    }

    @Override
    public String toLogString() {
        return null;
    }

    public void setProcessName(final String name) {
        process_name = name;
    }

    public void setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
    }

    public void setStackTrace(final String stack) {
        this.stackTrace = stack;
    }

    public void setThreadName(final String name) {
        this.threadName = name;
    }

    public long getDuration() {
        return timeCost;
    }

    public void setDuration(final long duration) {
        this.timeCost = duration;
    }

    public void setClassName(final String name) {
        this.className = name;

    }

    public void setBeforeValue(final long value) {
        this.beforeState = value;
    }

    public void setAfterValue(final long value) {
        this.afterState = value;
    }

    /**
     * 设置sql内容
     *
     * @param content 内容
     */
    public void setSql(final String content) {
        this.sql = content;
        // Every SQL text set here is also written to the debug log.
        Logger.debug("sqlLite : " + content);
    }

    @Override
    public JSONArray toJsonArray() {
        // Elements are positional with no keys, so a reader depends on this order. There are ten
        // entries, with the constant 1 in the ninth place between afterState and sql. Adding or
        // moving a field shifts every later index.
        JSONArray json = new JSONArray();
        json.put(process_name);
        json.put(timestamp);
        json.put(stackTrace);
        json.put(threadName);
        json.put(timeCost);
        json.put(className);
        json.put(beforeState);
        json.put(afterState);
        json.put(1);
        json.put(sql);

        return json;
    }

}
