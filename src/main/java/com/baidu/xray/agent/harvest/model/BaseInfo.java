/*
 * Describes the device and the app session as one 20-entry report row. The shared instance is
 * built on the first getInstance call through InstanceHolder, whose static initialisation
 * generates the device id, derives a session id from it, and reads build, locale, memory, CPU,
 * battery and screen values plus the app key, start time and cuid from the SDK's agent config. All
 * values are captured once, so later changes such as battery level or locale are not reflected;
 * the constructor only copies its arguments.
 */
package com.baidu.xray.agent.harvest.model;

import android.os.Build;

import com.baidu.xray.agent.XraySDK;
import com.baidu.xray.agent.collect.AppInfo;
import com.baidu.xray.agent.collect.DeviceIdUtil;
import com.baidu.xray.agent.collect.MemoryUtil;
import com.baidu.xray.agent.collect.SystemInfo2;
import com.baidu.xray.agent.util.Logger;
import com.baidu.xray.agent.util.UrlUtils;

import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;

public class BaseInfo implements Reportable {
    public String sessionId;
    public String appKey;
    public String deviceModel;
    public String deviceBrand;
    public int sdkType = 2;
    public String osVersion;
    public String apiLevel;
    public String country;
    public String language;
    public long totalMemory;
    public int cpuCores;
    public String screenHeight;

    public String screenDensity;
    public String deviceId;
    public String cpuAbi;
    public long startTime;
    public String sdkVersion;
    public String cuid;
    public int screenWidth;
    public String batteryLevel;

    public BaseInfo(String sessionId, String appKey, String deviceModel, String deviceBrand, int sdkType, String osVersion, String apiLevel, String country, String language, long totalMemory, int cpuCores,
            long startTime, String batteryLevel, int screenWidth, String screenHeight, String screenDensity, String deviceId, String cpuAbi, String sdkVersion, String cuid) {
        this.sessionId = sessionId;
        this.appKey = appKey;
        this.deviceModel = deviceModel;
        this.deviceBrand = deviceBrand;
        this.sdkType = sdkType;
        this.osVersion = osVersion;
        this.apiLevel = apiLevel;
        this.country = country;
        this.language = language;
        this.totalMemory = totalMemory;
        this.cpuCores = cpuCores;
        this.startTime = startTime;
        this.batteryLevel = batteryLevel;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.screenDensity = screenDensity;
        this.deviceId = deviceId;
        this.cpuAbi = cpuAbi;
        this.sdkVersion = sdkVersion;
        this.cuid = cuid;
    }

    /**
     * The JVM runs this class's static initialisation once, on first access, under the class-init
     * lock. Field order matters: deviceId must be assigned before sessionId and INSTANCE read it,
     * or they would see null. If any call here throws, initialisation fails and later uses of the
     * holder throw NoClassDefFoundError.
     */
    public static class InstanceHolder {
        public static String deviceId = DeviceIdUtil.getDeviceId();
        /**
         * The id hashes device id, current milliseconds and a random UUID joined as one string, so
         * two sessions on the same device get different ids.
         */
        public static String sessionId = UrlUtils.md5String(deviceId + System.currentTimeMillis() + UUID.randomUUID().toString());
        /**
         * Arguments follow the constructor order; sdkType is passed as 2, the API level becomes a
         * string by concatenating "", and the SDK version is a fixed literal.
         */
        public static final BaseInfo INSTANCE = new BaseInfo(sessionId, XraySDK.getAgentConfig().getAppKey(), Build.MODEL, Build.BRAND, 2, Build.VERSION.RELEASE, Build.VERSION.SDK_INT + "", Locale
                .getDefault().getCountry(),
                Locale
                        .getDefault().getLanguage(), MemoryUtil.getTotalMem(), SystemInfo2.getCpuCores(), XraySDK.getAgentConfig().getStartTime(), AppInfo.getBatteryLevel(), AppInfo.getScreenWidth(), AppInfo.getScreenHeight(), AppInfo.getScreenDensity(), deviceId, Build.CPU_ABI,
                "4.1.6",
                XraySDK.getAgentConfig()
                        .getCuid());

        public static BaseInfo get() {
            return INSTANCE;
        }
    }

    public static BaseInfo getInstance() {
        return InstanceHolder.get();
    }

    @Override
    public JSONArray toJsonArray() {
        // Entries follow the constructor's parameter order, and the whole row is logged at debug
        // level.
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(sessionId);
        jsonArray.put(appKey);
        jsonArray.put(deviceModel);
        jsonArray.put(deviceBrand);
        jsonArray.put(sdkType);
        jsonArray.put(osVersion);
        jsonArray.put(apiLevel);
        jsonArray.put(country);
        jsonArray.put(language);
        jsonArray.put(totalMemory);
        jsonArray.put(cpuCores);
        jsonArray.put(startTime);
        jsonArray.put(batteryLevel);
        jsonArray.put(screenWidth);
        jsonArray.put(screenHeight);
        jsonArray.put(screenDensity);
        jsonArray.put(deviceId);
        jsonArray.put(cpuAbi);
        jsonArray.put(sdkVersion);
        jsonArray.put(cuid);
        Logger.debug("Base Info = " + jsonArray.toString());
        return jsonArray;
    }

    @Override
    public String toLogString() {
        // No log form; callers get null.
        return null;
    }

    public String getSessionId() {
        return sessionId;
    }
}
