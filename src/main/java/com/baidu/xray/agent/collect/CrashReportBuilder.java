/*
 * Builds JSON crash records. buildRecord fills the common fields from the agent config,
 * AgentState, AppInfo, NetworkUtil, SystemInfo2 and Build. wrapTrace adds a trace file's text to
 * such a record. Both pass the record type string through unchanged.
 */
package com.baidu.xray.agent.collect;

import android.os.Build;

import com.baidu.xray.agent.AgentState;
import com.baidu.xray.agent.UploadFileCallback;
import com.baidu.xray.agent.XraySDK;
import com.baidu.xray.agent.util.Logger;
import com.baidu.xray.agent.util.UrlUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashReportBuilder {

    public static JSONObject wrapTrace(String filePath, UploadFileCallback callback, String type) {

        JSONObject anrRecord = null;
        String msg = null;
        byte[] data;
        try {
            data = UrlUtils.readFileBytes(filePath, callback);
            // An unreadable or empty file yields null without calling the callback.
            if (data == null || data.length == 0) {
                return null;
            }
            anrRecord = buildRecord(type);
            // The whole file is decoded with the platform default charset and stored as one log
            // string.
            anrRecord.put("format", 0);
            anrRecord.put("log", new String(data));
            anrRecord.put("fileName", AgentState.fileName);
            return anrRecord;
        } catch (Exception e) {
            Logger.error("wrap trace to anrRecord error!", e);
            msg = e.getMessage();
        } catch (OutOfMemoryError e) {
            msg = e.getMessage();
        }
        // Reached only after an exception or OutOfMemoryError. The callback gets the error
        // message, and the returned record is null unless the failure came after buildRecord.
        callback.onFailed(msg);
        return anrRecord;
    }

    public static JSONObject buildRecord(String type) {
        JSONObject object = new JSONObject();
        try {
            // Joins the millisecond clock and a random UUID, so two records made in the same
            // millisecond still get different ids.
            object.put("recordId", System.currentTimeMillis() + UUID.randomUUID().toString());
            object.put("appKey", XraySDK.getAgentConfig().getAppKey());
            object.put("phoneTime", System.currentTimeMillis());
            object.put("networkInfo", NetworkUtil.getNetworkInfo());
            object.put("uname", XraySDK.getAgentConfig().getUserName());
            object.put("uid", XraySDK.getAgentConfig().getUid());
            object.put("batVN", "4.1.6");
            object.put("isRoot", SystemInfo2.isRooted());
            object.put("pkgName", AppInfo.getPackageName());
            object.put("appLabel", AppInfo.getAppLabel());
            object.put("appVN", AppInfo.getAppVersionName());
            object.put("appVC", AppInfo.getAppVersionCode());
            object.put("model", Build.BRAND + " " + Build.MODEL);
            object.put("brand", Build.BRAND);
            object.put("os", "Android");
            object.put("osVN", Build.VERSION.RELEASE);
            object.put("osVC", Build.VERSION.SDK_INT);
            object.put("cuid", XraySDK.getAgentConfig().getCuid());
            object.put("romVN", "");
            object.put("launcherVN", "");
            object.put("type", type);
            object.put("customKey", AgentState.customKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
