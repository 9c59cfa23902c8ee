package com.baidu.xray.agent.info;

import android.app.Application;
import android.os.Build;

import com.baidu.xray.agent.collect.AppInfo;

/**
 * The process type that the "ev" record carries: 0 for the app's main process, 1 for another.
 */
public class ProcessUtil {
    public static int getAppType() {
        // Application.getProcessName exists only from API 28. Below that, every process reports 0.
        if (Build.VERSION.SDK_INT < 28) {
            return 0;
        }
        return AppInfo.getPackageName().equals(Application.getProcessName()) ? 0 : 1;
    }
}
