package com.baidu.xray.agent;

import android.app.Activity;
import android.app.Application;
import android.view.MotionEvent;

import com.baidu.xray.agent.cache.EventCache;
import com.baidu.xray.agent.collect.AppInfo;
import com.baidu.xray.agent.collect.DeviceIdUtil;
import com.baidu.xray.agent.collect.MemoryInfo;
import com.baidu.xray.agent.collect.MemoryUtil;
import com.baidu.xray.agent.collect.NetworkUtil;
import com.baidu.xray.agent.harvest.DataUploader;
import com.baidu.xray.agent.harvest.HarvestManager;
import com.baidu.xray.agent.harvest.model.ActionRecord;
import com.baidu.xray.agent.harvest.model.TextRecord;
import com.baidu.xray.agent.info.AgentInfo;
import com.baidu.xray.agent.lifecycle.ApplicationMonitor;
import com.baidu.xray.agent.socket.SocketMonitorInstaller;
import com.baidu.xray.agent.util.Logger;

import java.util.UUID;

/**
 * The agent's facade: start, settings, custom logs, uploads and touch records.
 */
public class XraySDK {
    /** Setting (system property) that holds the collector's base URL. */
    public static final String BASE_URL_SETTING = "xray.baseUrl";

    /**
     * Holds null key and cuid until start replaces it. Values written here before start are
     * discarded.
     */
    public static AgentConfig agentConfig = new AgentConfig(null, null);
    /**
     * One static slot, so only one touch at a time is timed.
     */
    public static long touchDownTime;

    public static AgentConfig getAgentConfig() {
        return agentConfig;
    }

    public static Builder withApplicationToken(String token) {
        return new Builder(token);
    }

    public static class Builder {
        public final String token;
        /**
         * Defaults to the current Logger level, so a start without setLogcatLevel leaves the level
         * as it was.
         */
        public int logcatLevel = Logger.level;
        public String cuid;

        public Builder(String token) {
            this.token = token;
        }

        public Builder setLogcatLevel(int level) {
            this.logcatLevel = level;
            return this;
        }

        public Builder setCuid(String cuid) {
            this.cuid = cuid;
            return this;
        }

        /**
         * Builds the config, reads the collector URL setting, initialises the collectors and starts
         * the harvest (upload timer), the lifecycle monitor and the socket monitors.
         */
        public void start(Application app) {
            Logger.level = logcatLevel;
            // A fresh config: every setter value written before this point is gone.
            agentConfig = new AgentConfig(token, cuid);
            // Null when the system property is not set.
            AgentState.baseUrl = System.getProperty(BASE_URL_SETTING);
            AgentInfo.agentKey = token;
            AppInfo.init(app);
            DeviceIdUtil.init(app);
            NetworkUtil.init(app);
            MemoryUtil.init(app);
            MemoryInfo.init(app);
            HarvestManager.getInstance().init(app);
            new ApplicationMonitor(app);
            SocketMonitorInstaller.installMonitors();
        }
    }

    public static void enableBlockCatch(int blockCatch) {
        agentConfig.blockCatch = blockCatch;
    }

    public static void setBlockThreshold(int millis) {
        agentConfig.blockThreshold = millis;
    }

    public static void openNativeCrashHandler() {
        agentConfig.nativeCrashHandler = true;
    }

    public static void setUploadLimitOfSameCrashInOneday(int limit) {
        agentConfig.uploadLimitOfSameCrash = limit;
    }

    public static void setUploadLimitOfCrashInOneday(int limit) {
        agentConfig.uploadLimitOfCrash = limit;
    }

    public static void setUploadLimitOfAnrInOneday(int limit) {
        agentConfig.uploadLimitOfAnr = limit;
    }

    public static void setCollectScreenshot(boolean collect) {
        agentConfig.collectScreenshot = collect;
    }

    public static void setChannel(String channel) {
        agentConfig.channel = channel;
    }

    /** Keeps a line in the log store (type "custom"). */
    public static void insertCustomLog(String log) {
        EventCache.insertEvent(new TextRecord(log), "custom");
    }

    /** Uploads the file at path under the given name; the callback gets the result. */
    public static void startUploadFile(String fileName, String path, UploadFileCallback callback, String msg) {
        // The name travels through shared static state, so two uploads started together both see
        // the later name.
        AgentState.fileName = fileName;
        DataUploader.getInstance().uploadFile(path, callback, msg);
    }

    /** Uploads the stored logs under the given name; the callback gets the result. */
    public static void startUploadLog(String fileName, UploadLogCallback callback, String msg) {
        AgentState.fileName = fileName;
        // msg is kept as AgentState.type.
        AgentState.type = msg;
        AgentState.uploadLogCallback = callback;
        DataUploader.getInstance().uploadStoredLog();
    }

    /** Deletes the stored logs. */
    public static void deleteLog() {
        DataUploader.getInstance().clearUploadFlag();
    }

    /** A touch marks the activity as the page that the requests it starts belong to. */
    public static void urlRecordEvent(MotionEvent ev, Activity activity) {
        // ACTION_DOWN comes only for the first finger. Extra fingers and moves leave the page
        // unchanged.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            AgentInfo.currentActivity = activity.getClass().getName();
        }
    }

    /** A finished touch (down to up) becomes a "touch" action record. */
    public static void behaviorRecordEvent(MotionEvent ev, Activity activity) {
        // ACTION_DOWN is the first finger down and ACTION_UP the last finger up, so a multi-finger
        // gesture gives one record.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchDownTime = System.currentTimeMillis();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            ActionRecord record = new ActionRecord();
            record.setId(UUID.randomUUID().toString());
            // The timestamp is the down time. startTime holds the duration: down at 1000 ms and up
            // at 1250 ms give 250.
            record.setTimestamp(touchDownTime);
            record.setActivity(activity.getClass().getName());
            record.setStartTime(System.currentTimeMillis() - touchDownTime);
            record.setEventType("touch");
            record.setControlId("");
            // The up position, truncated to whole pixels: x 120.7 and y 348.2 give "120,348".
            record.setExtra((int) ev.getX() + "," + (int) ev.getY());
            record.setDescription("");
            EventCache.insertEvent(record, "ir");
        }
    }
}
