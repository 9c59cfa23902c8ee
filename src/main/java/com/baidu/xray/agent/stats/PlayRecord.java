/*
 * Holds one flattened playback or player event so it can be reported, either as a fixed-position
 * JSON array or as a readable log line. StatsParser creates one instance per incoming event, fills
 * through the setters only the fields that event type carries, and hands it to the event cache;
 * every other field keeps its default.
 */
package com.baidu.xray.agent.stats;

import com.baidu.xray.agent.harvest.model.Reportable;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件记录类. 包括事件类型、视频地址、对象（Object，默认为JSON）
 */
public final class PlayRecord implements Reportable {

    /**
     * Each instance gets its own random UUID when it is built, so two records made from identical
     * events still differ in slot 0.
     */
    public String recordId = UUID.randomUUID().toString();

    /**
     * Empty rather than null, so slot 1 is an empty string when the source event carried no
     * session.
     */
    public String sessionId = "";

    /**
     * 事件类型
     */
    public String type = "";

    /**
     * 发生时间戳
     */
    public long timestamp = -1;

    /**
     * 播放地址
     */
    public String videoUrl = "";

    /**
     * 进度
     */
    public float position = -1;

    /**
     * seek事件的起点参考值
     */
    public long from = -1;

    /**
     * seek事件的终点参考值
     */
    public long to = -1;

    /**
     * 播放时长
     */
    public long duration = -1;

    /**
     * end事件时，本次视频的播放总时长
     */
    public int playInterval = -1;

    /**
     * 瞬时网速
     */
    public int networkSpeed = -1;

    /**
     * 事件对象
     */
    public JSONObject eventObj = null;

    /**
     * 基本信息对象
     */
    public JSONObject baseObj = null;

    /**
     * buffering信息数组
     */
    public JSONArray bufferArray = null;

    /**
     * 播放器类型
     */
    public int playerType = 0;

    /**
     * 按固定顺序返回记录的全部字段。
     */
    @Override
    public JSONArray toJsonArray() {
        // The array is read by position, so reordering or inserting a put shifts every later
        // index; numeric fields that were never set are written as their -1 defaults, e.g. a pause
        // record keeps duration, from and to at -1.
        JSONArray arr = new JSONArray();
        try {
            arr.put(recordId);              // 0,
            arr.put(sessionId);             // 1,
            arr.put(type);                  // 2,
            arr.put(timestamp);             // 3,
            arr.put(videoUrl);              // 4,
            arr.put(position);              // 5,
            arr.put(from);                  // 6,
            arr.put(to);                    // 7,
            arr.put(duration);              // 8,
            arr.put(playInterval);          // 9,
            arr.put(networkSpeed);          // 10,
            // Nested JSON is written as its string form and a missing object as an empty string,
            // so these slots always hold a string rather than a nested value.
            arr.put(eventObj == null ? "" : eventObj.toString());          // 11,
            arr.put(baseObj == null ? "" : baseObj.toString());            // 12,
            arr.put(bufferArray == null ? "" : bufferArray.toString());    // 13,
            arr.put(playerType);            // 14
            // A sixteenth slot is appended holding null.
            arr.put(null);                  // 15
        } catch (JSONException e) {
            // A JSONException here is only printed, and the slots already appended are still
            // returned.
            e.printStackTrace();
        }
        return arr;
    }

    @Override
    public String toLogString() {
        // Covers the same fields as the array except the final null slot, with null JSON fields
        // shown as empty text.
        return  "recordId=" + recordId + "; sessionId=" + sessionId + "; type=" + type
                + "; timestamp=" + timestamp + "; videoUrl=" + videoUrl + "; position=" + position
                + "; from=" + from + "; to=" + to + "; duration=" + duration
                + "; playInterval=" + playInterval + "; networkSpeed=" + networkSpeed
                + "; eventObj=" + (eventObj == null ? "" : eventObj.toString())
                + "; baseObj=" + (baseObj == null ? "" :  baseObj.toString())
                + "; bufferArray=" + (bufferArray == null ? "" : bufferArray.toString())
                + "; playerType=" + playerType;
    }

    public void setFrom(long from) {
        this.from = from;
    }

    public void setTo(long to) {
        this.to = to;
    }

    public void setPlayInterval(int playInterval) {
        this.playInterval = playInterval;
    }

    public void setNetworkSpeed(int networkSpeed) {
        this.networkSpeed = networkSpeed;
    }

    public void setPlayerType(int playerType) {
        this.playerType = playerType;
    }

    public void setSessionId(final String sessionId) {
        this.sessionId = sessionId;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public void setVideoUrl(final String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setEventObj(final JSONObject eventObj) {
        this.eventObj = eventObj;
    }

    public void setBaseObj(final JSONObject baseObj) {
        this.baseObj = baseObj;
    }

    public void setBufferArray(final JSONArray bufferArray) {
        this.bufferArray = bufferArray;
    }

    public void setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
    }

    public void setDuration(final long duration) {
        this.duration = duration;
    }

    public void setPosition(final float position) {
        this.position = position;
    }

}
