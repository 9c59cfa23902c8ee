/*
 * Keeps the per-playback identity and player environment that complex events attach as base info.
 * configure sets the environment, startSession mints a new session ID for a URL, and getBaseInfo
 * lazily builds the url/vvid/env object once. Both configure and startSession drop the cached
 * object, so the next getBaseInfo call rebuilds it from the current values.
 */
package com.baidu.xray.agent.stats;

import android.text.TextUtils;

import com.baidu.xray.agent.util.Logger;

import java.util.Random;
import java.util.UUID;

import org.json.JSONObject;

/**
 * player session instance.
 */
public class PlayerSession {

    public String sessionId = null;

    public String videoUrl = null;

    public String playerVersion = "1.0";

    public String decodeMode = "hw";

    public String appKey = "";

    public int playerType = 0;

    public JSONObject baseInfo;

    /**
     * Draws each of count characters uniformly from the 26 lowercase letters; count 8 gives eight
     * random lowercase letters.
     */
    private String randomLetters(int count) {
        Random rd = new Random();
        String str = "abcdefghijklmnopqrstuvwxyz";
        StringBuffer sbu = new StringBuffer();
        for (int i = 0; i < count; i++) {
            sbu.append(str.charAt(rd.nextInt(26)));
        }
        return sbu.toString();
    }

    private String generateSessionId() {
        // Concatenates millisecond time, eight random letters and a UUID, so an ID is the digits
        // of the current time, immediately followed by the letters, then a 36-character UUID.
        return System.currentTimeMillis() + randomLetters(8) + UUID.randomUUID().toString();
    }

    public void configure(String playerVer, String decodeMode, String ak, int playerType) {
        this.playerVersion = playerVer;
        this.decodeMode = decodeMode;
        this.appKey = ak;
        this.baseInfo = null;
        this.playerType = playerType;
    }

    public void startSession(String url) {
        // An empty or null URL leaves the previous session ID, URL and cached base info untouched.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        this.videoUrl = url;
        this.sessionId = generateSessionId();
        Logger.info("initPlayerInfo, current sessionId:" + sessionId);
        this.baseInfo = null;
    }

    public int getPlayerType() {
        return this.playerType;
    }

    public JSONObject getBaseInfo() {
        if (null == this.baseInfo) {
            this.baseInfo = new JSONObject();
            try {
                this.baseInfo.put("url", this.videoUrl);
                this.baseInfo.put("vvid", sessionId);
                JSONObject envObj = new JSONObject();
                envObj.put("playerVersion", this.playerVersion);
                envObj.put("decodeMode", this.decodeMode);
                envObj.put("ak", appKey);

                this.baseInfo.put("env", envObj);
            } catch (Exception e) {
                Logger.error("getBaseInfo error!", e);
            }
        }
        return this.baseInfo;
    }

    public String getSessionId() {
        return this.sessionId;
    }

}
