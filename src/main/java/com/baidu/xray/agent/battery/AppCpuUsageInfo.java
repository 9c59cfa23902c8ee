/*
 * Keeps per-process CPU time for the app and turns successive raw samples into per-interval
 * deltas. A fresh instance is filled by updateProcess, one call per process, and then passed to
 * mergeFrom on the long-lived instance. mergeFrom diffs each process against its stored cumulative
 * time, writes the deltas into the fresh instance's totals and copies those totals back. The
 * process map is the state carried between samples. toJson and fromJson save and restore that map,
 * but fromJson restores only cumulative time and core index. Background time is derived as total
 * minus foreground.
 */
package com.baidu.xray.agent.battery;

import android.text.TextUtils;

import com.baidu.xray.agent.util.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppCpuUsageInfo {
    private static final String TAG = "AppCpuUsageInfo";
    /**
     * Keyed by process name; each entry holds the last cumulative cpuTime, the delta from the most
     * recent merge in currCpuTime, and a core index.
     */
    public HashMap<String, ProcessCpuData> processUsage = new HashMap<String, ProcessCpuData>();
    public long appCpuTime;
    public long totalCpuTime;
    public long foregroundCpuTime;
    /**
     * Sized from BatteryUtils.cpuCount when the instance is built; mergeFrom adds a process delta
     * here only when its index is below that count.
     */
    public long[] coreCpuTimes = new long[BatteryUtils.cpuCount];
    public double cpuLoad = 0;

    public AppCpuUsageInfo() {

    }

    public long[] getCoreCpuTimes() {
        return coreCpuTimes;
    }

    public String toJson() {
        JSONObject jsonLog = new JSONObject();
        JSONArray processList = new JSONArray();
        try {
            for (Map.Entry<String, ProcessCpuData> pair : processUsage.entrySet()) {
                // Only processes whose last merge gave a positive delta are written, but "ct"
                // carries the cumulative time, not that delta.
                if (ProcessCpuData.getCurrCpuTime(pair.getValue()) > 0) {
                    JSONObject process = new JSONObject();
                    process.put("ct", ProcessCpuData.getCpuTime(pair.getValue()));
                    process.put("cix", ProcessCpuData.getCpuIndex(pair.getValue()));
                    process.put("name", pair.getKey());
                    processList.put(process);
                }
            }
            jsonLog.put("pinfo", processList); // 进程的cpu使用数据
            jsonLog.put("atct", appCpuTime);
        } catch (Exception ex) {
            Logger.logError(TAG, ex.getMessage());
        }

        return jsonLog.toString();
    }

    public void addCpuLoad(double load) {
        cpuLoad += load;
    }

    /**
     * Deltas are added onto newInfo's totals, so newInfo should be a fresh instance whose totals
     * start at zero, filled only by updateProcess.
     */
    public void mergeFrom(AppCpuUsageInfo newInfo, boolean isForeground) {
        Logger.logInfo(TAG, "newInfo.size() : " + newInfo.processUsage.size());
        for (Map.Entry<String, ProcessCpuData> pair : newInfo.processUsage.entrySet()) {
            if (processUsage.containsKey(pair.getKey())) {
                ProcessCpuData oldData = processUsage.get(pair.getKey());
                ProcessCpuData newData = pair.getValue();
                Logger.logInfo(TAG, "newData.cpuTime : " + newData.cpuTime);
                Logger.logInfo(TAG, "oldData.cpuTime : " + oldData.cpuTime);
                long newCpuTime = ProcessCpuData.getCpuTime(newData);
                long oldCpuTime = ProcessCpuData.getCpuTime(oldData);
                // The delta is new minus old, but a counter that went backwards counts in full:
                // old 500 and new 700 give 200, while old 500 and new 300 give 300.
                long newCurrCpuTime = ProcessCpuData.getCpuTime(newData);
                if (newCpuTime >= oldCpuTime) {
                    newCurrCpuTime -= ProcessCpuData.getCpuTime(oldData);
                }
                ProcessCpuData.setCurrCpuTime(newData, newCurrCpuTime);
                if (isForeground) {
                    newInfo.foregroundCpuTime += ProcessCpuData.getCurrCpuTime(newData);
                }
                if (ProcessCpuData.getCpuIndex(newData) < BatteryUtils.cpuCount) {
                    newInfo.coreCpuTimes[ProcessCpuData.getCpuIndex(newData)] += ProcessCpuData.getCurrCpuTime(newData);
                }
                newInfo.totalCpuTime += ProcessCpuData.getCurrCpuTime(newData);
                // The stored entry keeps the new cumulative value so the next merge diffs against
                // this sample.
                ProcessCpuData.setCpuTime(oldData, ProcessCpuData.getCpuTime(newData));
                ProcessCpuData.setCurrCpuTime(oldData, ProcessCpuData.getCurrCpuTime(newData));
                Logger.logInfo(TAG, "updateAppUsage 1 oldData.currCpuTime:" + ProcessCpuData.getCurrCpuTime(oldData));
                Logger.logInfo(TAG, "updateAppUsage 1 oldData.cpuTime:" + ProcessCpuData.getCpuTime(oldData));
            } else {
                // A process not seen before counts its whole cumulative time as the delta, and the
                // newInfo entry object itself goes into the map.
                ProcessCpuData newData = pair.getValue();
                ProcessCpuData.setCurrCpuTime(newData, ProcessCpuData.getCpuTime(newData));
                if (ProcessCpuData.getCpuIndex(newData) < BatteryUtils.cpuCount) {
                    newInfo.coreCpuTimes[ProcessCpuData.getCpuIndex(newData)] += ProcessCpuData.getCurrCpuTime(newData);
                }
                newInfo.totalCpuTime += ProcessCpuData.getCurrCpuTime(newData);
                processUsage.put(pair.getKey(), newData);
                if (isForeground) {
                    newInfo.foregroundCpuTime += ProcessCpuData.getCurrCpuTime(newData);
                }
            }
        }
        // This instance now takes newInfo's summaries, and coreCpuTimes becomes the same array
        // object; processes absent from newInfo keep their earlier currCpuTime.
        foregroundCpuTime = newInfo.getForegroundCpuTime();
        coreCpuTimes = newInfo.coreCpuTimes;
        cpuLoad = newInfo.getCpuLoad();
        totalCpuTime = newInfo.getTotalCpuTime();
        appCpuTime = newInfo.getAppCpuTime();
    }

    /**
     * cpuData[0] is the process CPU time and cpuData[1] the core index; the index is set only the
     * first time a name is seen, and appCpuTime sums cpuData[0] over every call.
     */
    public void updateProcess(String processName, long[] cpuData) {
        if (processUsage.containsKey(processName)) {
            ProcessCpuData info = processUsage.get(processName);
            ProcessCpuData.setCpuTime(info, cpuData[0]);
        } else {
            ProcessCpuData info = new ProcessCpuData();
            ProcessCpuData.setCpuTime(info, cpuData[0]);
            // A core value beyond int range makes Integer.valueOf throw NumberFormatException,
            // which is caught, so the index stays 0.
            try {
                ProcessCpuData.setCpuIndex(info, Integer.valueOf(String.valueOf(cpuData[1])).intValue());
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
            processUsage.put(processName, info);
        }
        appCpuTime += cpuData[0];
    }

    public void fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray processArray = jsonObject.getJSONArray("pinfo");
            // The map is replaced only after "pinfo" has been read, so a missing array leaves the
            // old map; restored entries have currCpuTime 0 until the next merge.
            processUsage = new HashMap<String, ProcessCpuData>();
            for (int i = 0; i < processArray.length(); i += 1) {
                JSONObject process = (JSONObject) processArray.get(i);
                ProcessCpuData info = new ProcessCpuData();
                ProcessCpuData.setCpuTime(info, process.optLong("ct"));
                ProcessCpuData.setCpuIndex(info, process.optInt("cix"));
                processUsage.put(process.getString("name"), info);
            }
            appCpuTime = jsonObject.optLong("atct");
        } catch (Exception ex) {
            Logger.logError(TAG, ex.getMessage());
        }
    }

    public long getAppCpuTime() {
        return appCpuTime;
    }

    public long getTotalCpuTime() {
        return totalCpuTime;
    }

    public long getForegroundCpuTime() {
        return foregroundCpuTime;
    }

    /**
     * Clamped to zero: a total of 100 and a foreground time of 120 give 0 rather than -20.
     */
    public long getBackgroundCpuTime() {
        return (totalCpuTime >= foregroundCpuTime) ? totalCpuTime - foregroundCpuTime : 0;
    }

    public Double getCpuLoad() {
        return cpuLoad;
    }

    /**
     * Plain per-process record; the private constructor limits creation to AppCpuUsageInfo, and
     * the static accessors take the record as their first argument.
     */
    public static class ProcessCpuData {
        public long cpuTime = 0;
        public long currCpuTime = 0;
        public int cpuIndex = 0;

        private ProcessCpuData() {
        }

        public static int setCpuIndex(ProcessCpuData data, int cpuIndex) {
            return data.cpuIndex = cpuIndex;
        }

        public static long getCpuTime(ProcessCpuData data) {
            return data.cpuTime;
        }

        public static long setCpuTime(ProcessCpuData data, long cpuTime) {
            return data.cpuTime = cpuTime;
        }

        public static long getCurrCpuTime(ProcessCpuData data) {
            return data.currCpuTime;
        }

        public static long setCurrCpuTime(ProcessCpuData data, long currCpuTime) {
            return data.currCpuTime = currCpuTime;
        }

        public static int getCpuIndex(ProcessCpuData data) {
            return data.cpuIndex;
        }

    }

}
