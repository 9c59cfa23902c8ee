package com.baidu.xray.agent.info;

import com.baidu.xray.agent.collect.AppInfo;
import com.baidu.xray.agent.util.UrlUtils;

/**
 * The count of the app's running processes (sent below API 26).
 */
public class SystemInfo {
    public static int getDeviceCount() {
        // 0 while AppInfo has no context.
        return AppInfo.mContext == null ? 0 : UrlUtils.getRunningProcesses(AppInfo.mContext).size();
    }
}
