/*
 * Turns player lifecycle callbacks into statistics events and forwards them to StatsParser. Flat
 * events (init, play, pause, seek, error, end, dealloc) go through sendEvent, while buffering,
 * first-buffering, play-failure and network-speed events go through sendComplexEvent wrapped with
 * the session's base info. Callbacks share mutable state: a numeric state code, play-time
 * accumulators and pending buffering spans that end() flushes. setDataSource must come before the
 * other callbacks, since it starts the session whose ID and base info later events carry and arms
 * the timer onPrepared reads.
 */
package com.baidu.xray.agent.stats;

import android.os.Message;
import android.text.TextUtils;

import com.baidu.xray.agent.util.Logger;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * player tracker.
 *
 */
public class PlayerTracker {

    public long bufferingStartTime = 0;

    public long playStartTime = 0;

    public long loadStartTime = 0;

    /**
     * Starts true, so end() does nothing until start() has been called.
     */
    public boolean stopped = true;

    public Date bufferStartDate;

    /**
     * Codes set by the send helpers: 6 after setDataSource, 5 at first buffering end, 4 on play, 3
     * on seek, 1 at buffering start, 2 at buffering end.
     */
    public int state;

    public String videoUrl = "";

    public PlayerSession session;

    /**
     * Whole seconds of playback accumulated since the last end(), summed over pause and end
     * intervals.
     */
    public int playInterval = 0;

    public long bufferStartPosition = -1;

    /**
     * Completed buffering spans collected by onInfo, then handed over and replaced in end().
     */
    public JSONArray bufferRecords = new JSONArray();

    /**
     * Shared instance; release() clears it, so the next getInstance() builds a new tracker with a
     * fresh, unconfigured session.
     */
    public static PlayerTracker instance;

    public PlayerTracker() {
        session = new PlayerSession();
    }

    /**
     * get singleton instance.
     * @return PlayerTracker
     */
    public static PlayerTracker getInstance() {
        if (instance == null) {
            instance = new PlayerTracker();
        }
        return instance;
    }

    public void configure(String playerVer, String decodeMode, String ak, int playerType) {
        if (null != session) {
            session.configure(playerVer, decodeMode, ak, playerType);
        }
    }

    public void setDataSource(String url) {
        try {
            session.startSession(url);
            videoUrl = url;
            // Both timers start here: playStartTime feeds the playInterval accumulation and
            // loadStartTime is consumed by the first onPrepared.
            playStartTime = System.currentTimeMillis();
            loadStartTime = System.currentTimeMillis();
            setState(6);  // state 6： 播放器初始化阶段
            JSONObject jo = new JSONObject();
            jo.put("videoUrl", url);
            sendEvent("init", jo);
        } catch (Exception e) {
            Logger.error("setDataSource error!", e);
        }
    }

    public void setState(int state) {
        this.state = state;
        return;
    }

    public void onPrepared(int videoWidth, int videoHeight, long duration,
                           int decodeMode, float playbackRate, boolean enableLooping) {
        // Only the first prepare after setDataSource reports first buffering, because
        // loadStartTime is zeroed afterwards; e.g. setDataSource at 1000 ms and prepare at 1800 ms
        // reports 800.
        if (loadStartTime > 0) {
            int firstBufferingTime = (int) (System.currentTimeMillis() - loadStartTime);
            sendFirstBufferingEnd(firstBufferingTime);
            loadStartTime = 0;
        }
        try {
            JSONObject jo = new JSONObject();
            jo.put("videoUrl", videoUrl);
            jo.put("videoWidth", videoWidth);
            jo.put("videoHeight", videoHeight);
            // Player size and cache settings are sent as fixed zeros or false; StatsParser later
            // copies the width and height into the settings object.
            jo.put("playerWidth", 0);
            jo.put("playerHeight", 0);
            jo.put("duration", duration);

            JSONObject settings = new JSONObject();
            settings.put("maxCacheSize", 0);
            settings.put("cachePauseTime", 0);
            settings.put("firstBufferingTime", 0);
            settings.put("toggleFrameChasing", false);
            settings.put("decodeMode", decodeMode);
            settings.put("playbackRate", playbackRate);
            settings.put("enableLooping", enableLooping);

            jo.put("settings", settings);

            sendPlay(jo);
        } catch (Exception e) {
            Logger.error("handleMessageOnPrepared error!", e);
        }
    }

    public void onPlayerMessageError(Message message) {
        if (null == message) {
            return;
        }
        Logger.info("error msg" + message.toString());

        JSONObject jo = new JSONObject();
        JSONObject jo2 = new JSONObject();

        try {
            // arg1 and arg2 fill the same error and errorInfo fields that onError uses, and one
            // failure yields both a flat error event and a playFail complex event.
            jo.put("error", message.arg1);
            jo.put("errorInfo", message.arg2);

            jo2.put("time", System.currentTimeMillis());
            jo2.put("detail", "what=" + message.what + ";extra=" + message.toString());

            sendEvent("error", jo);
            sendComplexEvent("playFail", jo2);
        } catch (Exception e) {
            Logger.error("onPlayFail", e);
        }
    }

    public void start() {
        stopped = false;
        // Keeps an already running play timer, so calling start twice does not reset the interval
        // being measured.
        if (playStartTime == 0) {
            playStartTime = System.currentTimeMillis();
        }
    }

    public void onPause(float currentPosition) {
        if (playStartTime != 0) {
            // Counted in whole seconds and truncated: a timer started at 10000 ms and paused at
            // 15900 ms adds 5. Zeroing playStartTime keeps end() from counting the same span
            // again.
            int interval = (int) ((System.currentTimeMillis() - playStartTime) / 1000);
            playStartTime = 0;
            playInterval += interval;
        }
        sendPause(currentPosition);
    }

    public void onError(int error, int errorInfo) {
        Logger.info("error what = " + error + "; extra = " + errorInfo);

        JSONObject jo = new JSONObject();
        JSONObject jo2 = new JSONObject();

        try {
            jo.put("error", error);
            jo.put("errorInfo", errorInfo);

            jo2.put("time", System.currentTimeMillis());
            jo2.put("detail", "what=" + error + ";extra=" + errorInfo);

            sendEvent("error", jo);
            sendComplexEvent("playFail", jo2);
        } catch (Exception e) {
            Logger.error("onPlayFail", e);
        }
    }

    public void onInfo(int mediaInfo, long currentPosition) {
        Logger.info("mediaPlayInfo what = " + mediaInfo);

        try {
            // While seeking (3) or still initializing (6), buffering info is not recorded; a 702
            // only moves the state to 2, so later buffering is tracked.
            if (getState() == 3 || getState() == 6) {
                if (mediaInfo == 702) {
                    setState(2);
                }
                Logger.info("This video block is caused by seek. Dropped!");
                return;
            }

            if (mediaInfo == 701) {
                bufferStartDate = new Date();
                bufferStartPosition = currentPosition;
                sendBufferingStart();
            } else if (mediaInfo == 702) {
                sendBufferingEnd();
                // A 702 with no preceding 701 still sends bufferingEnd, which returns early if no
                // start time was set, but adds no span.
                if (bufferStartDate != null) {
                    Date bufferEndDate = new Date();
                    JSONObject bufferRecord = new JSONObject();
                    // Positions arrive in milliseconds and are stored in seconds: start 12000 and
                    // end 15500 become 12.0 and 15.5.
                    bufferRecord.put("startPosition", bufferStartPosition / 1000.0f);
                    bufferRecord.put("endPosition", currentPosition / 1000.0f);
                    bufferRecord.put("startTimestamp", bufferStartDate.getTime());
                    bufferRecord.put("endTimestamp", bufferEndDate.getTime());
                    bufferRecords.put(bufferRecord);

                    bufferStartDate = null;
                    bufferStartPosition = -1;
                }
            }
        } catch (Exception e) {
            Logger.error("buffer stat exception!", e);
        }

    }

    public void onSeek(long from, long to) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("from", from);
            jo.put("to", to);
            sendSeek(jo);
        } catch (Exception e) {
            Logger.error("seekTo error!", e);
        }
    }

    public void release() {
        JSONObject jo = new JSONObject();
        try {
            sendEvent("dealloc", jo);
        } catch (Exception e) {
            Logger.error("relase error!", e);
        }
        // Runs after the dealloc event is handed off, so that event still carries this session's
        // ID.
        instance = null;
    }

    public int getState() {
        return this.state;
    }

    public void end() {
        // Only one end event per start: stopped is set before reporting, so a second end() returns
        // at once.
        if (stopped) {
            return;
        }
        stopped = true;

        try {
            String bufferInfo = null;
            if (bufferRecords != null) {
                bufferInfo = bufferRecords.toString();
                // The collected spans are taken and the list replaced before reporting, so each
                // span belongs to exactly one end event.
                bufferRecords = new JSONArray();
            }

            if (playStartTime != 0) {
                int interval = (int) (System.currentTimeMillis() - playStartTime) / 1000;
                playStartTime = 0;
                playInterval += interval;
            }

            JSONObject jo = new JSONObject();
            jo.put("playInterval", playInterval);
            jo.put("buffering", new JSONArray(bufferInfo));
            sendEnd(jo);
            // Resetting after the send starts the next accumulation from zero; if building the
            // event throws, the total is kept for the next end().
            playInterval = 0;
        } catch (Exception e) {
            Logger.error("end error!!", e);
        }
    }

    public void sendNetworkSpeed(int speed) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("time", System.currentTimeMillis());
            jo.put("speed", speed);
            sendComplexEvent("networkSpeed", jo);
        } catch (Exception e) {
            Logger.error("networkSpeed error!", e);
        }
    }

    private void sendBufferingStart() {
        setState(1);
        JSONObject jo = new JSONObject();
        try {
            bufferingStartTime = System.currentTimeMillis();
            jo.put("time", bufferingStartTime);
            sendComplexEvent("bufferingStart", jo);
        } catch (Exception e) {
            Logger.error("onBufferingStart error!", e);
        }
    }

    private void sendBufferingEnd() {
        setState(2);
        JSONObject jo = new JSONObject();
        try {
            // Guards against an end without a matching start; bufferingStartTime is zeroed after
            // use so each start pairs with one end, and the state becomes 2 either way.
            if (bufferingStartTime <= 0) {
                Logger.warn("onBufferingEnd error: need invoke onBufferingStart first.");
                return;
            }
            long endTime = System.currentTimeMillis();
            jo.put("time", endTime);
            // E.g. a start at 5000 ms and an end at 5750 ms give 750.
            jo.put("duration", endTime - bufferingStartTime);
            bufferingStartTime = 0;
            sendComplexEvent("bufferingEnd", jo);

        } catch (Exception e) {
            Logger.error("onBufferingEnd error!", e);
        }
    }

    private void sendFirstBufferingEnd(int duration) {
        setState(5);
        JSONObject jo = new JSONObject();
        try {
            jo.put("time", System.currentTimeMillis());
            jo.put("duration", duration);
            sendComplexEvent("firstBufferingEnd", jo);
        } catch (Exception e) {
            Logger.error("firstBufferingEnd error!", e);
        }
    }

    private void sendPause(float position) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("position", position);
            sendEvent("pause", jo);
        } catch (Exception e) {
            Logger.error("pause error!", e);
        }
    }

    private void sendPlay(JSONObject jo) {
        setState(4);
        try {
            sendEvent("play", jo);
        } catch (Exception e) {
            Logger.error("play error!", e);
        }
    }

    private void sendSeek(JSONObject jo) {
        setState(3);
        try {
            sendEvent("seek", jo);
        } catch (Exception e) {
            Logger.error("end error!", e);
        }
    }

    private void sendEnd(JSONObject jo) {
        try {
            sendEvent("end", jo);
        } catch (Exception e) {
            Logger.error("end error!", e);
        }
    }

    private void sendEvent(String type, JSONObject jo) throws JSONException {
        // type, time and session are the keys StatsParser.parseVideo reads back; session is left
        // out before any session has started.
        jo.put("type", type);
        jo.put("time", System.currentTimeMillis());
        if (!TextUtils.isEmpty(session.getSessionId())) {
            jo.put("session", this.session.getSessionId());
        }
        StatsParser.parseVideo(jo.toString(), this.session.getPlayerType());
    }

    private void sendComplexEvent(String eventName, JSONObject eventInfo) {
        try {
            JSONObject complexJO = new JSONObject();
            // getBaseInfo builds the base object on first use after a session starts, so the
            // complex events of one session reuse its url, vvid and env.
            complexJO.put("baseInfo", this.session.getBaseInfo());
            complexJO.put("eventName", eventName);
            complexJO.put("eventInfo", eventInfo);
            StatsParser.parseEvent(complexJO.toString(), this.session.getPlayerType());
        } catch (Exception e) {
            Logger.error("complexNameEvent error!", e);
        }
    }

}
