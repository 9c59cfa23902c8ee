/*
 * Holds static application and device details that the collectors share. init stores the context,
 * package manager and package info once, and the getters read them later. The getters fall back to
 * "N/A" or 0 while the package info is absent, either before init or after the package lookup
 * failed. The label is loaded once and then cached. Battery and screen values are read fresh on
 * each call and need init to have run first.
 */
package com.baidu.xray.agent.collect;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.text.TextUtils;

import com.baidu.xray.agent.XraySDK;
import com.baidu.xray.agent.util.Logger;

public class AppInfo {
    public static Context mContext;

    public static PackageManager packageManager;

    public static PackageInfo packageInfo;

    public static String appLabel;

    public static String getPackageName() {
        return mContext == null ? "N/A" : mContext.getPackageName();
    }

    public static String getAppLabel() {
        // The label is cached only after a successful load, so a call before init returns "N/A"
        // and a later call can still fill it.
        if (appLabel == null) {
            if (packageInfo == null) {
                return "N/A";
            }

            appLabel = packageInfo.applicationInfo.loadLabel(packageManager).toString();
        }

        return appLabel;
    }

    public static String getAppVersionName() {
        if (packageInfo == null) {
            return "N/A";
        }
        // A non-empty app version set in the agent config overrides the package's versionName.
        if (!TextUtils.isEmpty(XraySDK.getAgentConfig().getAppVersion())) {
            return XraySDK.getAgentConfig().getAppVersion();
        }
        return packageInfo.versionName;
    }

    public static int getAppVersionCode() {
        return packageInfo == null ? 0 : packageInfo.versionCode;
    }

    public static String getBatteryLevel() {
        // Registering a null receiver only returns the current sticky battery broadcast; its level
        // extra defaults to -1 when missing.
        Intent battery = mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return battery == null ? "N/A" : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) + "";
    }

    public static int getScreenWidth() {
        return mContext.getResources().getDisplayMetrics().widthPixels;
    }

    public static String getScreenHeight() {
        return mContext.getResources().getDisplayMetrics().heightPixels + "";
    }

    public static String getScreenDensity() {
        return mContext.getResources().getDisplayMetrics().density + "";
    }

    public static void init(Context context) {
        // Only the first call takes effect; later contexts are ignored.
        if (mContext == null) {
            mContext = context;
            packageManager = mContext.getPackageManager();
            try {
                packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                Logger.error("PackageCollector.init fail.", e);
            }
        }
    }

}
