package com.baidu.xray.agent.lifecycle;

import android.content.Context;

import com.baidu.xray.agent.XraySDK;
import com.baidu.xray.agent.util.Logger;

/**
 * Fills the config for this app key and version. The tree names no config endpoint, so the
 * config keeps its local values, with the app version filled in.
 */
public class ConfigPullThread extends Thread {
    public final String appKey;
    public final String appVersion;
    public final Context context;

    public ConfigPullThread(String appKey, String appVersion, Context context) {
        this.appKey = appKey;
        this.appVersion = appVersion;
        this.context = context;
    }

    @Override
    public void run() {
        // Writes to whichever config XraySDK holds when this runs, so the thread has to start
        // after XraySDK's start.
        XraySDK.getAgentConfig().appVersion = appVersion;
        Logger.info("config of " + appKey + " " + appVersion + ": local values");
    }
}
