package com.baidu.xray.agent.harvest;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.baidu.xray.agent.AgentState;
import com.baidu.xray.agent.XraySDK;
import com.baidu.xray.agent.collect.AppInfo;
import com.baidu.xray.agent.info.DeviceInfo;
import com.baidu.xray.agent.collect.MemoryUtil;
import com.baidu.xray.agent.collect.NetworkUtil;
import com.baidu.xray.agent.info.ProcessUtil;
import com.baidu.xray.agent.info.StorageUtil;
import com.baidu.xray.agent.info.SystemInfo;
import com.baidu.xray.agent.battery.BatteryUtils;
import com.baidu.xray.agent.harvest.model.UserRecord;
import com.baidu.xray.agent.lifecycle.ConfigPullThread;
import com.baidu.xray.agent.lifecycle.AppState;
import com.baidu.xray.agent.util.Logger;
import com.baidu.xray.agent.util.PrefsHelper;
import com.baidu.xray.agent.util.RetentionLimit;

import org.json.JSONArray;

/**
 * The harvest manager which sets up the agent and constructs the data payload
 * for transmission.
 */
public class HarvestManager {

    public static final HarvestManager INSTANCE = new HarvestManager();

    public int cachedStorage;
    public int cachedMemory;

    /**
     * Singleton that returns HarvestManager.
     * @return The single instance of HarvestManager.
     */
    public static HarvestManager getInstance() {
        return INSTANCE;
    }

    /**
     * Sets up the agent: screen density, battery monitoring, the config pull thread
     * and the upload timer.
     *
     * @param context The application used for retrieving app details.
     */
    public void init(Application context) {
        // Screen density is stored globally here, before any other setup step runs.
        AgentState.density = context.getResources().getDisplayMetrics().density;

        SharedPreferences spInfo = PrefsHelper.getPrefs(context, "qapm_info");

        // Battery monitoring starts only when the stored flag equals 1. A missing key reads as 0,
        // so monitoring stays off by default.
        int battery = spInfo.getInt("qapm_battery", 0);
        Logger.info("电量监控开关：" + battery);

        if (battery == 1) {
            BatteryUtils.startBatteryService(context);
        }

        startConfigPull(context);
        // The uploader must exist before getInstance() on the next line. Until initInstance runs,
        // getInstance returns null.
        DataUploader.initInstance(context);

        DataUploader.getInstance().start();
    }

    private void startConfigPull(final Context context) {
        ConfigPullThread configPullThread = new ConfigPullThread(XraySDK.getAgentConfig().getAppKey(),
                AppInfo.getAppVersionName(), context);

        // The config pull runs on its own thread, so init returns without waiting for the config
        // to arrive.
        configPullThread.setName("PullConfigThread");
        configPullThread.setPriority(Thread.MAX_PRIORITY);
        configPullThread.start();
    }

    /**
     * Accessor for the primary retention limit.
     * @return The primary retention limit.
     */
    public RetentionLimit getPrimaryLimits() {
        return Limits.getPrimary();

    }

    /**
     * Accessor for the secondary retention limit.
     * @return The secondary retention limit.
     */
    public RetentionLimit getSecondaryLimits() {
        return Limits.getSecondary();
    }

    /**
     * Holds the primary and secondary retention limits.
     */
    public static class Limits {
        public static final RetentionLimit primary;
        public static final RetentionLimit secondary;

        static {
            // DataUploader enforces the primary limit at the start of each upload cycle and the
            // secondary limit before a stored-log upload.
            primary = new RetentionLimit<>(30, 0);
            secondary = new RetentionLimit<>(1, 1);
        }

        /**
         * Accessor for primary retention limit.
         * @return The primary limit.
         */
        public static RetentionLimit getPrimary() {
            return primary;
        }

        /**
         * Accessor for secondary retention limit.
         * @return The secondary limit.
         */
        public static RetentionLimit getSecondary() {
            return secondary;
        }
    }


    /**
     * Builds the payload from the current memory, storage, device and user attributes.
     *
     * @return A UserRecord object populated with up-to-date data.
     */
    public UserRecord buildPayload() {

        UserRecord ur = new UserRecord();

        int processType = ProcessUtil.getAppType();

        ur.setType(processType);
        // On Android 8.0 (API 26) and above, the count is always sent as 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ur.setCount(0);
        } else {
            ur.setCount(SystemInfo.getDeviceCount());
        }

        JSONArray paraArr = new JSONArray();
        JSONArray reportAppStatArr = new JSONArray();

        try {
            long sysFreeMemory = MemoryUtil.getAvailMem();
            paraArr.put(sysFreeMemory);
            int appUsedMemory = MemoryUtil.getAppUsedMem();
            Logger.info("### App Used Memory = " + appUsedMemory);
            paraArr.put(appUsedMemory);
            // Total memory and total storage are read once and cached. A value of 0 means "not
            // read yet", so a real total of zero is queried again on every call.
            if (cachedMemory == 0) {
                cachedMemory = MemoryUtil.getTotalMem();
            }
            paraArr.put(cachedMemory);
            // Bytes are converted to megabytes. For example, 5,368,709,120 / 1024 / 1024 = 5120.
            int usedStorage = (int) (StorageUtil.getUsedStorage() / 1024 / 1024);
            reportAppStatArr.put(usedStorage);
            if (cachedStorage == 0) {
                cachedStorage = (int) (StorageUtil.getTotalStorage() / 1024 / 1024);
            }
            reportAppStatArr.put(cachedStorage);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("generateCurrentVariable error!!", e);
        }

        ur.setParams(paraArr);
        ur.setExtras(reportAppStatArr);

        ur.setCookie(NetworkUtil.getCookie());
        ur.setToken(DeviceInfo.getToken());
        ur.setUserName(XraySDK.getAgentConfig().getUserName());
        ur.setDeviceId(XraySDK.getAgentConfig().getCuid());
        // The success field carries the app's background state at build time.
        ur.setSuccess(AppState.isInBackground());
        return ur;
    }
}
