/*
 * Supplies a device id cached in a static field. It is normally an MD5 of the Android ID;
 * otherwise it is an id kept in shared preferences or a new random UUID. init must store a context
 * first.
 */
package com.baidu.xray.agent.collect;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.baidu.xray.agent.util.Logger;
import com.baidu.xray.agent.util.PrefsHelper;
import com.baidu.xray.agent.util.UrlUtils;

import java.util.UUID;

public class DeviceIdUtil {

    public static String deviceId;

    public static Context mContext;

    public static String getDeviceId() {
        if (deviceId != null) {
            return deviceId;
        }
        try {
            deviceId = UrlUtils.md5String(getAndroidId());
        } catch (Exception e) {
            // Any exception from reading or hashing the Android ID lands here. The fallback id is
            // read from the "qapm_info" preferences, and a fresh UUID is generated and saved only
            // when none is stored, so the id stays the same across launches.
            Logger.warn("Get devId failed! Generate a deviceId.");
            deviceId = PrefsHelper.getPrefs(mContext, "qapm_info").getString("devId", "");
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = UUID.randomUUID().toString();
                PrefsHelper.getPrefs(mContext, "qapm_info").put("devId", deviceId);
            }
        }
        return deviceId;
    }

    /**
     * Apps can't read the IMEI since Android 10; the device id stands in for it.
     */
    public static String getImei() {
        return getDeviceId();
    }

    public static String getAndroidId() {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void init(Context context) {
        if (DeviceIdUtil.mContext == null) {
            DeviceIdUtil.mContext = context;
        }
    }
}
