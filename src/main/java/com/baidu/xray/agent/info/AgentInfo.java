package com.baidu.xray.agent.info;

import android.app.Activity;

/**
 * The current activity that records name, the agent key and the count of started activities.
 */
public class AgentInfo {
    public static volatile String currentActivity = "N/A";
    public static String agentKey;
    public static String source = "";
    public static volatile int startedActivities;

    public static synchronized void activityStarted(Activity activity) {
        // Synchronized so that starts and stops on different threads keep an exact count. AppState
        // reads it to decide foreground.
        startedActivities++;
    }

    public static synchronized void activityStopped(Activity activity) {
        startedActivities--;
    }
}
