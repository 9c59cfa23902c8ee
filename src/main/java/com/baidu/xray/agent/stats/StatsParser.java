/*
 * Converts the JSON strings produced by PlayerTracker into PlayRecord instances and stores each in
 * the event cache under the "vd" key. parseVideo handles flat events keyed by type, copying only
 * the fields that type carries; parseEvent handles complex events that wrap base info, an event
 * name and event info. Both return without storing anything for an empty string, and otherwise
 * store a record even when parsing fails part way.
 */
package com.baidu.xray.agent.stats;

import android.text.TextUtils;

import com.baidu.xray.agent.cache.EventCache;
import com.baidu.xray.agent.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StatsParser {

    /**
     * Reads type, time and session, the keys PlayerTracker.sendEvent adds, then branches on the
     * type; an unknown or missing type still yields a record with just those base fields and the
     * player type.
     */
    public static void parseVideo(final String jd, final int playerType) {
        if (TextUtils.isEmpty(jd)) {
            return;
        }
        Logger.info("原始数据：\n" + jd);
        PlayRecord record = new PlayRecord();

        try {
            JSONObject jo = new JSONObject(jd);
            String type = jo.optString("type");
            long time = jo.optLong("time");
            String sessionId = jo.optString("session");
            Logger.info("视频数据类型 type : " + type);

            record.setType(type);
            record.setTimestamp(time);
            record.setSessionId(sessionId);
            record.setPlayerType(playerType);

            // type is never null here because optString returns an empty string for a missing key.
            if (type.equals("init")) {
                String videoUrl = jo.optString("videoUrl");
                record.setVideoUrl(videoUrl);
            } else if (type.equals("play")) {
                String videoUrl = jo.optString("videoUrl");
                record.setVideoUrl(videoUrl);

                long duration = jo.optLong("duration");
                record.setDuration(duration);

                // The width and height values are copied into the settings object, which becomes
                // the base object; without settings the dimensions are dropped.
                JSONObject settingsObj = jo.optJSONObject("settings");
                if (settingsObj != null) {
                    settingsObj.put("videoWidth", jo.optInt("videoWidth"));
                    settingsObj.put("videoHeight", jo.optInt("videoHeight"));
                    settingsObj.put("playerWidth", jo.optInt("playerWidth"));
                    settingsObj.put("playerHeight", jo.optInt("playerHeight"));
                    record.setBaseObj(settingsObj);
                }

            } else if (type.equals("end")) {
                int playInterval = jo.optInt("playInterval");
                record.setPlayInterval(playInterval);

                JSONArray bufferArray = jo.optJSONArray("buffering");
                record.setBufferArray(bufferArray);
            } else if (type.equals("seek")) {
                long from = jo.optLong("from");
                long to = jo.optLong("to");

                record.setFrom(from);
                record.setTo(to);
            } else if (type.equals("pause")) {
                Object object = jo.opt("position");
                // The position is read as a generic value and parsed from its string form, so a
                // numeric or a numeric-string value both work; a missing position leaves -1.
                if (object != null) {
                    float position = Float.parseFloat(object.toString());
                    record.setPosition(position);
                }
            } else if (type.equals("error")) {
                int error = jo.optInt("error");
                int errorInfo = jo.optInt("errorInfo");

                JSONObject extraObj = new JSONObject();
                extraObj.put("error", error);
                extraObj.put("errorInfo", errorInfo);
                record.setEventObj(extraObj);
            } else if (type.equals("dealloc")) {
                Logger.info("dealloc类型，释放播放器资源，无需额外处理！");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Runs after the try, so a record is cached even if parsing threw, holding whatever was
        // set before the exception; invalid JSON gives a record with default fields only.
        EventCache.insertEvent(record, "vd");
    }

    public static void parseEvent(final String jd, final int playerType) {
        if (TextUtils.isEmpty(jd)) {
            return;
        }
        Logger.info("原始数据：\n" + jd);
        PlayRecord record = new PlayRecord();
        // Unlike parseVideo, the player type is set before parsing, so it survives a malformed
        // string.
        record.setPlayerType(playerType);

        try {
            JSONObject jo = new JSONObject(jd);
            String eventName = jo.optString("eventName");
            Logger.info("视频数据类型 eventName : " + eventName);
            record.setType(eventName);

            JSONObject baseInfo = jo.optJSONObject("baseInfo");
            // url and vvid map to the record's video URL and session ID, and env becomes the base
            // object, matching the shape PlayerSession.getBaseInfo builds.
            if (baseInfo != null) {
                String url = baseInfo.optString("url");
                record.setVideoUrl(url);
                String sessionId = baseInfo.optString("vvid");
                record.setSessionId(sessionId);
                JSONObject envObj = baseInfo.optJSONObject("env");
                if (envObj != null) {
                    record.setBaseObj(envObj);
                }
            }

            JSONObject eventInfo = jo.optJSONObject("eventInfo");
            // Without eventInfo the record keeps timestamp -1 and no event-specific fields.
            if (eventInfo != null) {
                long timestamp = eventInfo.optLong("time");
                JSONObject extraObj = null;
                record.setTimestamp(timestamp);
                if (eventName.equals("networkSpeed")) {
                    int speed = eventInfo.optInt("speed");
                    record.setNetworkSpeed(speed);
                } else if (eventName.equals("bufferingStart")) {
                    Logger.info("bufferingStart类型，无需额外处理！");
                } else if (eventName.equals("keepPlaying")) {
                    Logger.info("keepPlaying类型，无需额外处理！");
                } else if (eventName.equals("bufferingEnd") || eventName.equals("firstBufferingEnd")) {
                    long duration = eventInfo.optLong("duration");
                    record.setDuration(duration);
                } else if (eventName.equals("updateCdn")) {
                    String cdnIp = eventInfo.optString("cdnIp");
                    extraObj = new JSONObject();
                    extraObj.put("cdnIp", cdnIp);
                    record.setEventObj(extraObj);
                } else if (eventName.equals("playFail")) {
                    String detail = eventInfo.optString("detail");
                    extraObj = new JSONObject();
                    extraObj.put("detail", detail);
                    record.setEventObj(extraObj);
                }
            }
        } catch (JSONException e) {
            Logger.error("eventInfoTransform error1!", e);
        } catch (Exception e1) {
            Logger.error("eventInfoTransform error2!", e1);
        }
        // As in parseVideo, the record is cached regardless of parse errors.
        EventCache.insertEvent(record, "vd");
    }

}
