/*
 * Estimates an app's battery use from device data. It reads per-core frequency residency from
 * sysfs, per-process CPU time from /proc/<pid>/stat and per-uid traffic from
 * /proc/net/xt_qtaguid/stats. Base power figures come from the platform's hidden PowerProfile
 * class through reflection. Per-core frequency data is stored as JSON in preferences and reused by
 * getCpuInfos, and base powers are also kept in the shared static cpuFreqPowerCache. Most methods
 * catch their own exceptions, log them and return zeros, empty lists or partial results instead of
 * throwing.
 */
package com.baidu.xray.agent.battery;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Build;
import android.util.SparseArray;

import com.baidu.xray.agent.util.Logger;
import com.baidu.xray.agent.util.PrefsHelper;
import com.baidu.xray.agent.util.UrlUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BatteryUtils
{
    /**
     * Number of cores that getCpuInfos iterates over and that getProcessCpuTimes uses to bound the
     * last-run core index. It is fixed once in the static initializer.
     */
    public static final int cpuCount;
    /**
     * Base power lists keyed by core index, shared by every caller of getCpuInfo in the process. A
     * list is reused while its length matches that core's frequency count.
     */
    public static SparseArray<ArrayList<Double>> cpuFreqPowerCache;

    static {
        // From API 17 the runtime's processor count is used; older devices count the cpuN
        // directories instead.
        cpuCount = ((Build.VERSION.SDK_INT >= 17) ? Runtime.getRuntime().availableProcessors() : getCpuCoreCount());
        cpuFreqPowerCache = new SparseArray<ArrayList<Double>>();
    }

    /**
     * Counts entries under /sys/devices/system/cpu/ whose names match CpuCoreFilter. Any failure,
     * including a null result from listFiles, returns 1, so callers always see at least one core.
     */
    public static int getCpuCoreCount() {
        try {
            final File dir = new File("/sys/devices/system/cpu/");
            final File[] files = dir.listFiles(new CpuCoreFilter());
            return files.length;
        }
        catch (Exception e) {
            return 1;
        }
    }

    /**
     * Returns the PowerProfile average power for a single key, or 0.0 when the reflective call
     * fails for any reason, including a null result being unboxed.
     */
    public static double getAveragePower(final Context context, final String type) {
        double powerType = 0.0;
        try {
            powerType = invokePowerProfile(context, "getAveragePower", Double.class, new Class[] { String.class }, new Object[] { type });
        }
        catch (Exception e) {
            Logger.error("BatteryUtils", e.getMessage());
        }
        return powerType;
    }

    /**
     * Builds one base power per entry of cpuFreqList, looked up by position i in the profile's
     * array for the chosen key. Failed lookups contribute 0.0 instead of stopping the loop, so the
     * result normally has the same length as cpuFreqList.
     */
    public static ArrayList<Double> getCpuFreqBasePowers(final Context context, final int cpuIndex, final ArrayList<Integer> cpuFreqList) {
        final ArrayList<Double> cpuFreqPowerList = new ArrayList<Double>();
        try {
            // Before API 22 the power profile has a single "cpu.active" table; later ones are split per cluster
            int multiCluster = 1, index = 0;
            if (Build.VERSION.SDK_INT < 22) {
                multiCluster = 1;
                index = 0;
            } else {
                // Example: from API 22, core 5 reads "cpu.active.cluster1", while cores 0 through
                // 4 read "cpu.active.cluster0".
                if (cpuIndex > 4) {
                    index = 1;
                    multiCluster = 0;
                } else {
                    index = 0;
                    multiCluster = 0;
                }
            }
            // The log lines query the profile twice more per frequency, and each query builds a
            // new PowerProfile instance.
            for (int i = 0; i < cpuFreqList.size(); ++i) {
                Logger.info("BatteryUtils", "freq : " + String.valueOf(cpuFreqList.get(i)));
                Logger.info("BatteryUtils", "freqpower : POWER_CPU_ACTIVE : " + getCpuFreqPower(context, "cpu.active", i));
                Logger.info("BatteryUtils", "freqpower : POWER_CPU_CLUSTER_ACTIVE_PREFIX + : " + getCpuFreqPower(context, "cpu.active.cluster" + index, i));
                if (multiCluster != 0) {
                    cpuFreqPowerList.add(getCpuFreqPower(context, "cpu.active", i));
                } else {
                    cpuFreqPowerList.add(getCpuFreqPower(context, "cpu.active.cluster" + index, i));
                }
            }
        }
        catch (Exception e) {
            Logger.error("BatteryUtils", e.getMessage());
        }
        return cpuFreqPowerList;
    }

    /**
     * Indexed variant of getAveragePower, which reads element index of the array stored under
     * type. Errors yield 0.0.
     */
    public static double getCpuFreqPower(final Context context, final String type, final int index) {
        double cpuFreqPower = 0.0;
        try {
            cpuFreqPower = invokePowerProfile(context, "getAveragePower", Double.class, new Class[] { String.class, Integer.TYPE }, new Object[] { type, index });
        }
        catch (Exception e) {
            Logger.error("BatteryUtils", e.getMessage());
        }
        return cpuFreqPower;
    }

    /**
     * Here type is used only in the log message; the value comes from getAveragePower(context,
     * key), and that method already turns failures into 0.0.
     */
    public static Double getPowerFromProfile(final Context context, final String type, final String key) {
        Double profile = 0.0;
        try {
            profile = getAveragePower(context, key);
            Logger.debug("BatteryUtils", "getWifiOrRadioPowerFromPowerProfile / " + type + " / " + profile);
        }
        catch (Exception e) {
            Logger.error("BatteryUtils", e.toString());
        }
        return profile;
    }

    /**
     * Chooses the number of decimals from the magnitude so that small values keep about three
     * significant digits. Exactly 0 prints as "0".
     */
    public static String formatPower(final double powerMah) {
        String format;
        if (powerMah == 0.0) {
            format = "0";
        }
        else if (powerMah < 1.0E-5) {
            format = "%.8f";
        }
        else if (powerMah < 1.0E-4) {
            format = "%.7f";
        }
        else if (powerMah < 0.001) {
            format = "%.6f";
        }
        else if (powerMah < 0.01) {
            format = "%.5f";
        }
        else if (powerMah < 0.1) {
            format = "%.4f";
        }
        else if (powerMah < 1.0) {
            format = "%.3f";
        }
        else if (powerMah < 10.0) {
            format = "%.2f";
        }
        else if (powerMah < 100.0) {
            format = "%.1f";
        }
        else {
            format = "%.0f";
        }
        // Example: 0.0042 falls below 0.01 and prints "0.00420", 5.678 prints "5.68", and 123.4
        // prints "123". Negative values pass every "<" test and use "%.8f". Locale.ENGLISH keeps a
        // dot as the decimal separator.
        return String.format(Locale.ENGLISH, format, powerMah);
    }

    // Calls a method of the hidden com.android.internal.os.PowerProfile class via reflection
    public static <T> T invokePowerProfile(final Context context, final String methodName, final Class<T> returnType, final Class<?>[] parameterTypes, final Object[] args) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // A fresh PowerProfile is created on every call through its public Context constructor, so
        // repeated lookups repeat that construction.
        final Class<?> powerProfileClass = Class.forName("com.android.internal.os.PowerProfile");
        final Constructor<?> constructor = powerProfileClass.getConstructor(Context.class);
        final Object mPowerProfile = constructor.newInstance(context);
        final Method method = Class.forName("com.android.internal.os.PowerProfile").getMethod(methodName, parameterTypes);
        // The boxed return value is cast to returnType; a mismatch raises ClassCastException to
        // the caller.
        return returnType.cast(method.invoke(mPowerProfile, args));
    }

    /**
     * Starts QapmBatteryService with an explicit intent for the given context.
     */
    public static void startBatteryService(final Context argContext) {
        final Intent intent = new Intent(argContext, QapmBatteryService.class);
        argContext.startService(intent);
    }

    /**
     * Stores the JSON that getCpuInfos writes and parseCpuInfos reads back, replacing any earlier
     * value.
     */
    public static void saveCpuInfo(final Context context, final String info) {
        PrefsHelper.getPrefs(context, "qapm_share_pref_cpuinfo_file").put("qapm_share_pref_cpuinfo_key", info);
    }

    public static String getCpuInfoString(final Context context) {
        // Returns "" when nothing is stored. parseCpuInfos then hits a JSONException and yields an
        // empty list.
        return PrefsHelper.getPrefs(context, "qapm_share_pref_cpuinfo_file").getString("qapm_share_pref_cpuinfo_key", "");
    }

    /**
     * Parses {"cpuInfos":[{cpu_index, cpu_freps, cpu_frep_base_powers, cpu_time_ratios}, ...]}. A
     * null input gives an empty list. On a JSONException, the cores already parsed are kept. If
     * any core's three arrays differ in length, the whole result is emptied so that getCpuInfos
     * recollects.
     */
    public static ArrayList<CpuStaticsInfo> parseCpuInfos(final String cpuinfos) {
        final ArrayList<CpuStaticsInfo> cpuStaticsInfos = new ArrayList<CpuStaticsInfo>();
        boolean needUpdate = false;
        if (cpuinfos != null) {
            try {
                final JSONObject allcpuinfoObj = new JSONObject(cpuinfos);
                final JSONArray cpuInfoArray = allcpuinfoObj.getJSONArray("cpuInfos");
                for (int i = 0; i < cpuInfoArray.length(); ++i) {
                    final JSONObject cpuInfoObj = cpuInfoArray.getJSONObject(i);
                    final CpuStaticsInfo cpuInfo = new CpuStaticsInfo();
                    final ArrayList<Integer> cpuFreqList = new ArrayList<Integer>();
                    // cpuFreqBasePowerList2 collects the time ratios and cpuBaseRateList collects
                    // the base powers, as the setters below show.
                    final ArrayList<Double> cpuFreqBasePowerList2 = new ArrayList<Double>();
                    final ArrayList<Double> cpuBaseRateList = new ArrayList<Double>();
                    final int cpuIndex = cpuInfoObj.getInt("cpu_index");
                    cpuInfo.setCpuIndex(cpuIndex);
                    final JSONArray cpuFreqArray = cpuInfoObj.getJSONArray("cpu_freps");
                    final JSONArray cpuFreqBasePowerList = cpuInfoObj.getJSONArray("cpu_frep_base_powers");
                    final JSONArray cpuTimeRatiosArray = cpuInfoObj.getJSONArray("cpu_time_ratios");
                    // Inconsistent stored data: discard everything so it gets recomputed
                    if (cpuFreqArray.length() != cpuFreqBasePowerList.length() || cpuFreqArray.length() != cpuTimeRatiosArray.length()) {
                        needUpdate = true;
                        break;
                    }
                    for (int j = 0; j < cpuFreqArray.length(); ++j) {
                        final JSONObject freqObj = cpuFreqArray.getJSONObject(j);
                        final JSONObject freqPowerObj = cpuFreqBasePowerList.getJSONObject(j);
                        final JSONObject timeRateObj = cpuTimeRatiosArray.getJSONObject(j);
                        final int freq = freqObj.getInt("cpu_frep");
                        cpuFreqList.add(freq);
                        final double cpuTimeRate = timeRateObj.getDouble("cpu_time_ratio");
                        cpuFreqBasePowerList2.add(cpuTimeRate);
                        final double cpuFreqBasePower = freqPowerObj.getDouble("cpu_frep_base_power");
                        cpuBaseRateList.add(cpuFreqBasePower);
                    }
                    cpuInfo.setCpuFreqs(cpuFreqList);
                    cpuInfo.setCpuFreqBasePowers(cpuBaseRateList);
                    cpuInfo.setCpuTimeRatios(cpuFreqBasePowerList2);
                    cpuStaticsInfos.add(cpuInfo);
                }
            }
            catch (JSONException e) {
                Logger.error("BatteryUtils", e.getMessage());
            }
        }
        // Clearing here also discards cores that were parsed before the mismatch.
        if (needUpdate) {
            cpuStaticsInfos.clear();
        }
        return cpuStaticsInfos;
    }

    /**
     * Reads "<freq> <time>" pairs for one core and turns the times into fractions of their sum. It
     * pairs these with base powers from the cache or from PowerProfile. The frequency and ratio
     * lists always have equal length; the base power list has the same length unless its lookup
     * failed early.
     */
    public static CpuStaticsInfo getCpuInfo(final Context context, final int cpuIndex) {
        final CpuStaticsInfo cpuinfo = new CpuStaticsInfo(cpuIndex);
        BufferedReader cpuReader = null;
        final ArrayList<Integer> cpuFreqList = new ArrayList<Integer>();
        final ArrayList<Long> cpuFreqTimeList = new ArrayList<Long>();
        final ArrayList<Double> cpuFreqTimeRatioList = new ArrayList<Double>();
        try {
            final StringBuilder cpuFilePath = new StringBuilder(String.format(Locale.ENGLISH, "/sys/devices/system/cpu/cpu%d/cpufreq/stats/time_in_state", cpuIndex));
            cpuReader = new BufferedReader(new FileReader(cpuFilePath.toString()), 128);
            String cpuLineInfo;
            // Each line: "<frequency> <time spent at that frequency>"
            while ((cpuLineInfo = cpuReader.readLine()) != null) {
                final String[] cpuArrayInfo = cpuLineInfo.split(" ");
                // Reading ends at the first line without two space-separated fields; the pairs
                // read before it are kept.
                if (cpuArrayInfo.length < 2) {
                    break;
                }
                final int cpuFreq = Integer.parseInt(cpuArrayInfo[0]);
                cpuFreqList.add(cpuFreq);
                final long cpuFreqTime = Long.parseLong(cpuArrayInfo[1]);
                cpuFreqTimeList.add(cpuFreqTime);
            }
            cpuReader.close();
        }
        catch (Exception e) {
            Logger.error("BatteryUtils", e.getMessage());
        }
        catch (Throwable e) {
            if (cpuReader != null) {
                try {
                    cpuReader.close();
                }
                catch (IOException e2) {
                    Logger.error("BatteryUtils", e2.getMessage());
                }
            }
        }
        // If the file was missing or unreadable, the lists stay empty, so no ratios are produced.
        long totalTime = 0L;
        for (int i = 0; i < cpuFreqTimeList.size(); ++i) {
            totalTime += (long)cpuFreqTimeList.get(i);
        }
        for (int i = 0; i < cpuFreqTimeList.size(); ++i) {
            // Example: times 300, 100 and 600 give a total of 1000 and ratios 0.3, 0.1 and 0.6.
            cpuFreqTimeRatioList.add(1.0 * (long)cpuFreqTimeList.get(i) / totalTime);
        }
        cpuinfo.setCpuFreqs(cpuFreqList);
        cpuinfo.setCpuTimeRatios(cpuFreqTimeRatioList);
        ArrayList<Double> baseCpuFreqList = new ArrayList<Double>();
        // The size test compares the number of cached cores with the index, and get is then by
        // key. A cached list whose length differs from the current frequency count is recomputed.
        if (cpuFreqPowerCache != null && cpuFreqPowerCache.size() > cpuIndex) {
            baseCpuFreqList = cpuFreqPowerCache.get(cpuIndex);
            if (baseCpuFreqList.size() != cpuFreqList.size()) {
                baseCpuFreqList = getCpuFreqBasePowers(context, cpuIndex, cpuFreqList);
            }
        }
        else {
            baseCpuFreqList = getCpuFreqBasePowers(context, cpuIndex, cpuFreqList);
        }
        cpuinfo.setCpuFreqBasePowers(baseCpuFreqList);
        // The list is written back on every call, so the next call for this core finds it.
        cpuFreqPowerCache.put(cpuIndex, baseCpuFreqList);
        return cpuinfo;
    }

    /**
     * Returns the stored per-core info when it parses. Otherwise it collects every core from 0 to
     * cpuCount-1 and stores the result. Once stored, later calls return the stored time ratios
     * without reading sysfs again.
     */
    public static ArrayList<CpuStaticsInfo> getCpuInfos(final Context context) {
        final ArrayList<CpuStaticsInfo> cpuStaticsInfos = new ArrayList<CpuStaticsInfo>();
        final String cpuinfos = getCpuInfoString(context);
        cpuStaticsInfos.addAll(parseCpuInfos(cpuinfos));
        try {
            // Nothing cached yet: collect the info for every core and store it
            if (cpuStaticsInfos.size() < 1) {
                final int cpuCount = BatteryUtils.cpuCount;
                final JSONObject cpuInfosObj = new JSONObject();
                final JSONArray cpuInfoArray = new JSONArray();
                final JSONObject[] cpuInfoObjs = new JSONObject[cpuCount];
                // Core i goes to array slot i, so the stored cpuInfos array is ordered by core
                // index.
                for (int i = 0; i < cpuCount; ++i) {
                    final CpuStaticsInfo cpuInfo = getCpuInfo(context, i);
                    cpuStaticsInfos.add(cpuInfo);
                    cpuInfoObjs[i] = cpuInfo.getJson();
                    cpuInfoArray.put(i, (Object)cpuInfoObjs[i]);
                }
                cpuInfosObj.put("cpuInfos", (Object)cpuInfoArray);
                // Saving happens only after all cores succeed; a JSONException skips the save, but
                // the collected list is still returned.
                saveCpuInfo(context, cpuInfosObj.toString());
            }
        }
        catch (JSONException e) {
            Logger.error("BatteryUtils", e.getMessage());
        }
        return cpuStaticsInfos;
    }

    /**
     * Stores the app CPU usage string under its own preference file; getAppCpuUsageInfo reads it
     * back, with "" meaning nothing is stored.
     */
    public static void saveAppCpuUsage(final Context context, final String cpuUsage) {
        PrefsHelper.getPrefs(context, "qapm_share_pref_appcpuusageinfo_file").put("qapm_share_pref_appcpuusageinfo_key", cpuUsage);
    }

    public static String getAppCpuUsageInfo(final Context context) {
        return PrefsHelper.getPrefs(context, "qapm_share_pref_appcpuusageinfo_file").getString("qapm_share_pref_appcpuusageinfo_key", "");
    }

    /**
     * Scans the running processes of uid uId and records each one's CPU times in the result
     * through updateProcess. Returns an empty result when the process list is null, and the
     * partial result when anything throws.
     */
    public static AppCpuUsageInfo getAppCpuUsageByPackage(final Context context, final String packageName, final int uId) {
        final AppCpuUsageInfo cpuUsageInfo = new AppCpuUsageInfo();
        try {
            final ActivityManager am = (ActivityManager)context.getSystemService("activity");
            final List<ActivityManager.RunningAppProcessInfo> procList = UrlUtils.getRunningProcesses(context);
            if (procList == null) {
                return cpuUsageInfo;
            }
            for (ActivityManager.RunningAppProcessInfo proc : procList) {
                if (proc != null) {
                    // Only processes running under the requested uid are considered.
                    if (proc.uid != uId) {
                        continue;
                    }
                    // The array is indexed 0 for total CPU time and 1 for the last-run core.
                    final long[] procCpuTimes = getProcessCpuTimes(proc.pid);
                    final String[] pkgNames = proc.pkgList;
                    if (pkgNames == null) {
                        Logger.debug("BatteryUtils", "pkgNames == null processName:" + proc.processName);
                        Logger.debug("BatteryUtils", "pkgNames == null time:" + procCpuTimes[0]);
                        // With no package list, the process is recorded under its process name
                        // without comparing it to packageName.
                        cpuUsageInfo.updateProcess(proc.processName, procCpuTimes);
                    } else {
                        for (final String pkgName : pkgNames) {
                            Logger.debug("BatteryUtils", "pkgNames != null pkgName:" + pkgName);
                            Logger.debug("BatteryUtils", "pkgNames != null time:" + procCpuTimes[0] + ";cpu:" + procCpuTimes[1]);
                            // Only the name equal to packageName is recorded, so one process is
                            // recorded at most once per matching package entry.
                            if (pkgName.equals(packageName)) {
                                cpuUsageInfo.updateProcess(pkgName, procCpuTimes);
                            }
                        }
                    }
                }
            }
        }
        catch (Throwable e) {
            Logger.error("BatteryUtils", e.toString());
        }
        return cpuUsageInfo;
    }

    // Returns { total cpu time of the process, index of the core it last ran on }
    public static long[] getProcessCpuTimes(int pid) {
        final long[] durations = new long[2];
        FileInputStream fis = null;
        ByteArrayOutputStream bos = null;
        String statInfo = null;
        // The stat file is read in chunks of 1024 bytes until end of stream and accumulated in
        // memory before parsing.
        try {
            fis = new FileInputStream("/proc/" + pid + "/stat");
            final byte[] buffer = new byte[1024];
            int length = 0;
            bos = new ByteArrayOutputStream();
            while ((length = fis.read(buffer)) != -1) {
                bos.write(buffer, 0, length);
            }
            statInfo = bos.toString();
            Logger.info("BatteryUtils", " /proc/d/stat " + statInfo);
        }
        catch (FileNotFoundException e) {
            Logger.error("BatteryUtils", e.getMessage());
        }
        catch (Throwable e) {
            Logger.error("BatteryUtils", e.getMessage());
            return durations;
        }
        finally {
            if (bos != null) {
                try {
                    bos.close();
                }
                catch (IOException e2) {
                    Logger.error("BatteryUtils", e2.getMessage());
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                }
                catch (IOException e2) {
                    Logger.error("BatteryUtils", e2.getMessage());
                }
            }
        }
        try {
            // Both values stay 0 when nothing was read.
            if (statInfo == null) {
                return durations;
            }
            final String[] tasks = statInfo.split(" ");
            if (tasks.length < 17) {
                return durations;
            }
            // Fields 13 to 16 of the space-split stat line are utime, stime, cutime and cstime;
            // their sum is stored unchanged in the file's clock-tick units. Unparsable fields
            // count as 0.
            final long utime = parseLongSafe(tasks[13]);
            final long stime = parseLongSafe(tasks[14]);
            final long cutime = parseLongSafe(tasks[15]);
            final long cstime = parseLongSafe(tasks[16]);
            durations[0] = utime + stime + cutime + cstime;
            // Field 38 is the processor the task last ran on. A line with 17 to 38 fields throws
            // here; the catch keeps the total already stored and the core index stays 0.
            durations[1] = parseLongSafe(tasks[38]);
            // Example: with cpuCount 4, a value of 7 or -1 is replaced by 0, which keeps the index
            // valid for per-core arrays.
            if (durations[1] > BatteryUtils.cpuCount - 1 || durations[1] < 0L) {
                durations[1] = 0L;
            }
        }
        catch (Throwable e3) {
            Logger.error("BatteryUtils", e3.getMessage());
        }
        return durations;
    }

    /**
     * Returns 0 instead of throwing for any text that is not a decimal long, such as "" or "12a".
     */
    public static long parseLongSafe(final String str) {
        long result = 0L;
        try {
            result = Long.parseLong(str);
        }
        catch (NumberFormatException e) {
            Logger.error("BatteryUtils", e.getMessage());
        }
        return result;
    }

    /**
     * The uid's untagged lines (tag 0x0, which already count its tagged traffic) are added up per
     * bucket over all interfaces.
     */
    public static TrafficStats2 getUidTraffic(final int uid) {
        final TrafficStats2 trafficStats = new TrafficStats2();
        BufferedReader trafficReader = null;
        try {
            // Each matching line adds to one of eight running totals: foreground or background,
            // Wi-Fi or mobile, rx or tx.
            trafficReader = new BufferedReader(new FileReader("/proc/net/xt_qtaguid/stats"), 128);
            String statsInfo = null;
            Logger.info("BatteryUtils", "get traffic information");
            final String uidString = uid + "";
            // Columns used: 1 = interface, 2 = tag, 3 = uid, 4 = counter set (1 = foreground), 5 = rx bytes, 7 = tx bytes
            while ((statsInfo = trafficReader.readLine()) != null) {
                final String[] statsInfoArray = statsInfo.split(" ");
                // A line counts only when its uid column equals the decimal uid and its tag column
                // is exactly "0x0".
                if (statsInfoArray[3].equals(uidString) && statsInfoArray[2].equals("0x0")) {
                    if (statsInfoArray[4].endsWith("1")) {
                        // Interfaces whose name contains "wlan" count as Wi-Fi. Every other
                        // interface except "lo" counts as mobile.
                        if (statsInfoArray[1].contains("wlan")) {
                            trafficStats.setForeWifiRx(trafficStats.getForeWifiRx() + Long.parseLong(statsInfoArray[5]));
                            trafficStats.setForeWifiTx(trafficStats.getForeWifiTx() + Long.parseLong(statsInfoArray[7]));
                        }
                        else {
                            // Loopback traffic is skipped in both the foreground and background
                            // branches.
                            if (statsInfoArray[1].equals("lo")) {
                                continue;
                            }
                            trafficStats.setForeMobileRx(trafficStats.getForeMobileRx() + Long.parseLong(statsInfoArray[5]));
                            trafficStats.setForeMobileTx(trafficStats.getForeMobileTx() + Long.parseLong(statsInfoArray[7]));
                        }
                    }
                    else if (statsInfoArray[1].contains("wlan")) {
                        trafficStats.setBackWifiRx(trafficStats.getBackWifiRx() + Long.parseLong(statsInfoArray[5]));
                        trafficStats.setBackWifiTx(trafficStats.getBackWifiTx() + Long.parseLong(statsInfoArray[7]));
                    }
                    else {
                        if (statsInfoArray[1].equals("lo")) {
                            continue;
                        }
                        trafficStats.setBackMobileRx(trafficStats.getBackMobileRx() + Long.parseLong(statsInfoArray[5]));
                        trafficStats.setBackMobileTx(trafficStats.getBackMobileTx() + Long.parseLong(statsInfoArray[7]));
                    }
                }
            }
            Logger.debug("BatteryUtils", "Traffic  rxForeUidBytes:" + (trafficStats.getForeRx() + trafficStats.getBackRx()));
            Logger.debug("BatteryUtils", "Traffic  txForeUidBytes:" + (trafficStats.getForeTx() + trafficStats.getBackTx()));
            Logger.debug("BatteryUtils", "getUidRxBytes:" + TrafficStats.getUidRxBytes(uid));
            Logger.debug("BatteryUtils", "getUidTxBytes:" + TrafficStats.getUidTxBytes(uid));
            return trafficStats;
        }
        catch (FileNotFoundException e) {
            Logger.error("BatteryUtils", e.getMessage());
        }
        catch (NumberFormatException e2) {
            Logger.error("BatteryUtils", e2.getMessage());
        }
        catch (IOException e3) {
            Logger.error("BatteryUtils", e3.getMessage());
        }
        finally {
            if (trafficReader != null) {
                try {
                    trafficReader.close();
                }
                catch (IOException e4) {
                    Logger.error("BatteryUtils", e4.getMessage());
                }
            }
        }
        return trafficStats;
    }

    /**
     * Stores the app traffic string; getAppTrafficInfo returns it, or "" when nothing is stored.
     */
    public static void saveAppTrafficInfo(final Context context, final String trafficInfo) {
        PrefsHelper.getPrefs(context, "qapm_share_pref_apptrafficinfo_file").put("qapm_share_pref_apptrafficinfo_key", trafficInfo);
    }

    public static String getAppTrafficInfo(final Context context) {
        return PrefsHelper.getPrefs(context, "qapm_share_pref_apptrafficinfo_file").getString("qapm_share_pref_apptrafficinfo_key", "");
    }

    /**
     * Accepts only names that are "cpu" followed by digits.
     */
    private static class CpuCoreFilter implements FileFilter
    {
        @Override
        public boolean accept(final File pathname) {
            // Example: "cpu0" and "cpu12" match, while "cpufreq" and "cpuidle" do not, so only
            // per-core directories are counted.
            return Pattern.matches("cpu[0-9]+", pathname.getName());
        }
    }
}
