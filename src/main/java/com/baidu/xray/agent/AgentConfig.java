/*
 * Holds the agent settings as public mutable fields with plain getters; by default every
 * collection switch is on, and numeric limits without an initialiser are zero. XraySDK keeps one
 * instance built with a null key and cuid, and start replaces it with a new one, so values given
 * to XraySDK's setters before start do not carry over.
 */
package com.baidu.xray.agent;

import java.util.HashSet;
import java.util.Set;

/**
 * The agent's configuration: the start options, the collection switches and limits, and the
 * values of XraySDK's setters.
 */
public class AgentConfig {
    /**
     * The application token from XraySDK.withApplicationToken; DeviceInfo.getToken reads it.
     */
    public String appKey;
    public String cuid;
    public String userName;
    public String uid;
    public String appVersion;
    /**
     * Taken when the instance is built, so for the started agent it is the time start ran.
     */
    public long startTime = System.currentTimeMillis();
    /** Seconds between upload cycles. */
    public long interval = 60;
    public long logRetentionHours = 72;
    public boolean enabled = true;
    public boolean logEnabled = true;
    public boolean networkEnabled = true;
    public boolean webViewEnabled = true;
    public boolean resourceEnabled = true;
    public boolean bitmapEnabled = true;
    public boolean sqlEnabled = true;
    public boolean videoEnabled = true;
    public boolean uploadEnabled = true;
    public boolean matchedUrlEnabled = true;
    public String urlPattern = "";
    /**
     * The getter returns this same set, so changes made through it change the config.
     */
    public Set<String> excludedUrls = new HashSet<>();
    public long sqlThreshold;
    public RetentionConfig retentionConfig = new RetentionConfig();
    public String channel;
    /**
     * This field and the ones below it are written only by XraySDK's setters and stay zero or
     * false until those are called.
     */
    public int blockCatch;
    public int blockThreshold;
    public boolean nativeCrashHandler;
    public int uploadLimitOfSameCrash;
    public int uploadLimitOfCrash;
    public int uploadLimitOfAnr;
    public boolean collectScreenshot;

    /**
     * Only the key and cuid are set; every other field keeps its default.
     */
    public AgentConfig(String appKey, String cuid) {
        this.appKey = appKey;
        this.cuid = cuid;
    }

    /** How many logcat lines a report keeps. */
    public static class RetentionConfig {
        public int limit = 500;

        public int getLimit() {
            return limit;
        }
    }

    public String getAppKey() { return appKey; }
    public String getCuid() { return cuid; }
    public String getUserName() { return userName; }
    public String getUid() { return uid; }
    public String getAppVersion() { return appVersion; }
    public long getStartTime() { return startTime; }
    public long getInterval() { return interval; }
    public long getLogRetentionHours() { return logRetentionHours; }
    public boolean isEnabled() { return enabled; }
    public boolean isLogEnabled() { return logEnabled; }
    public boolean isNetworkEnabled() { return networkEnabled; }
    public boolean isWebViewEnabled() { return webViewEnabled; }
    public boolean isResourceEnabled() { return resourceEnabled; }
    public boolean isBitmapEnabled() { return bitmapEnabled; }
    public boolean isSqlEnabled() { return sqlEnabled; }
    public boolean isVideoEnabled() { return videoEnabled; }
    public boolean isUploadEnabled() { return uploadEnabled; }
    public boolean isMatchedUrlEnabled() { return matchedUrlEnabled; }
    public String getUrlPattern() { return urlPattern; }
    public Set<String> getExcludedUrls() { return excludedUrls; }
    public long getSqlThreshold() { return sqlThreshold; }
    public RetentionConfig getRetentionConfig() { return retentionConfig; }
}
