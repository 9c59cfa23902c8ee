package com.baidu.xray.agent.session;

import android.app.Application;

import com.baidu.xray.agent.AgentState;
import com.baidu.xray.agent.harvest.DataUploader;

/**
 * Sessions: the last active time (a gap of more than 30 s starts a new session), and the upload
 * of what the ended session gathered.
 */
public class SessionManager {
    public static Application application;
    public static long lastActiveTime;
    public static long sessionStartTime;

    public static void init(Application app) {
        application = app;
        // 0 means no activity has been recorded yet.
        lastActiveTime = 0;
    }

    public static void setLastActiveTime(long time) {
        lastActiveTime = time;
    }

    public static long getLastActiveTime() {
        return lastActiveTime;
    }

    public static void prepareSession() {
        sessionStartTime = System.currentTimeMillis();
        // Records are counted from the start of the new session.
        AgentState.lastRecordTime = sessionStartTime;
    }

    /** Runs one upload cycle, which stores the cached records and sends the stored ones. */
    public static void uploadSession() {
        // No cycle runs while the uploader has no instance.
        if (DataUploader.getInstance() != null) {
            DataUploader.getInstance().run();
        }
    }
}
