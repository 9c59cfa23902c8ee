package com.baidu.xray.agent.info;

import com.baidu.xray.agent.XraySDK;

/**
 * The token that the "ev" record carries: the app token the agent was started with.
 */
public class DeviceInfo {
    public static String getToken() {
        // Null before XraySDK's start, because the initial config has no app key.
        return XraySDK.getAgentConfig().getAppKey();
    }
}
