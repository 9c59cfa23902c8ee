/*
 * Tracks this app's battery cost from its network traffic and CPU time, triggered by
 * foreground/background switches. onForegroundChanged records the new state, sets the working flag
 * and sends message 0 to the handler, which starts a BatteryTask. In the background the task calls
 * recordUsage, which adds the latest traffic and CPU readings into totals that are saved between
 * runs, works out a power figure and its foreground/background split, and inserts a BatteryRecord
 * into EventCache. The task's onPostExecute clears working, so switches that arrive while a run is
 * in progress are ignored.
 */
package com.baidu.xray.agent.battery;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.baidu.xray.agent.cache.EventCache;
import com.baidu.xray.agent.util.Logger;

import java.util.UUID;

public final class BatteryTracker {

    private static final String TAG = "BatteryTracker";

    /**
     * Stays 0 until recordUsage looks it up; if the lookup throws, it stays 0 and the lookup is
     * retried on the next run.
     */
    public int uid = 0;

    public boolean isForeground = false;

    public Context mContext;

    public Handler mHandler;
    public TrafficStats2 powerStats;
    public AppCpuUsageInfo appUsageStats;

    public BatteryHolder collector;
    public TrafficPowerCalculator uploader;
    public CpuPowerCalculator reporter;

    /**
     * Set in onForegroundChanged and cleared only when a BatteryTask finishes, so at most one
     * tracking run is started at a time.
     */
    public boolean working = false;

    public static BatteryTracker instance;

    public BatteryTracker(Context context) {
        this.mContext = context;

        // Message 0 starts a background tracking run; message 1 runs reset on the handler's
        // thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        BatteryTask worker = new BatteryTask();
                        worker.execute(new Boolean[]{});

                        break;
                    case 1:
                        reset();
                        break;
                }
            }
        };
    }

    /**
     * Only the context passed on the first call is kept; later callers get the same instance
     * whatever context they pass.
     */
    public static synchronized BatteryTracker getInstance(Context context) {
        if (instance == null) {
            instance = new BatteryTracker(context);
        }
        return instance;
    }

    /**
     * On first use since start-up or the last reset, loads the saved totals; each call then adds
     * the per-uid traffic reading and saves the totals again, so they carry over between runs.
     */
    private synchronized void refreshPowerStats(int uid) {
        if (powerStats == null) {
            powerStats = new TrafficStats2();

            // 获取保存的json中的数据
            powerStats.parseJson(BatteryUtils.getAppTrafficInfo(mContext));
        }

        // 流量变化值
        TrafficStats2 trafficStats2 = BatteryUtils.getUidTraffic(uid);

        // 添加新的流量值
        powerStats.updateFrom(trafficStats2);

        // 保存最新值
        BatteryUtils.saveAppTrafficInfo(mContext, powerStats.toJsonString());
    }

    /**
     * Same load-once, merge and save pattern as refreshPowerStats, for CPU time; the current
     * isForeground value decides how the new CPU time is merged.
     */
    private synchronized void refreshAppUsageStats(Context context, String pkgName, final int uid) {

        if (appUsageStats == null) {
            appUsageStats = new AppCpuUsageInfo();

            // 获取保存的json中的数据
            appUsageStats.fromJson(BatteryUtils.getAppCpuUsageInfo(context));
        }

        // 当前app某个时间段的cpu使用时间
        AppCpuUsageInfo temp = BatteryUtils.getAppCpuUsageByPackage(context, pkgName, uid);
        appUsageStats.mergeFrom(temp, isForeground);

        // 保存最新值
        BatteryUtils.saveAppCpuUsage(context, appUsageStats.toJson());

        Logger.i(TAG, "refreshAppUsageStats:" + isForeground);
        Logger.i(TAG, "refreshAppUsageStats:" + appUsageStats.getForegroundCpuTime());
    }

    /**
     * Clears both the in-memory totals and their saved copies, so the next refresh reloads empty
     * saved data and counting starts again.
     */
    public void reset() {
        synchronized (this) {
            appUsageStats = null;
            powerStats = null;

            // 清除所有保存的数据
            BatteryUtils.saveAppTrafficInfo(mContext, "");
            BatteryUtils.saveAppCpuUsage(mContext, "");
        }
    }

    /**
     * Unchecked AsyncTask: doInBackground forwards to runTrack and onPostExecute forwards to
     * onPostDone.
     */
    public class BatteryTask extends AsyncTask {
        private BatteryTask() {
        }

        public Void runTrack(Boolean... params) {
            //获取当前app运行信息
            //组装app使用数据并保存
            BatteryTracker.runTracking(BatteryTracker.this);
            return null;
        }

        public void onPostDone(Void result) {
            super.onPostExecute(result);
            BatteryTracker.setWorking(BatteryTracker.this, false);
        }

        @Override
        public Object doInBackground(Object[] params) {
            return runTrack((Boolean[]) params);
        }

        @Override
        public void onPostExecute(Object result) {
            onPostDone((Void) result);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }

    public static void runTracking(BatteryTracker tracker) {
        tracker.recordUsage();
    }

    public static boolean setWorking(BatteryTracker tracker, boolean working) {
        tracker.working = working;
        return working;
    }

    /**
     * Runs on the AsyncTask worker thread; holding the lock keeps reset and the refresh methods
     * from changing the totals while a record is being built.
     */
    private void recordUsage() {
        synchronized (this) {
            if (uid == 0) {
                try {
                    PackageManager packageManager = mContext.getPackageManager();
                    ApplicationInfo app = packageManager.getApplicationInfo(mContext.getPackageName()
                            , PackageManager.GET_META_DATA);

                    uid = app.uid;
                    Logger.d(TAG, "uid:" + app.uid);
                } catch (Throwable e) {
                    Logger.e(TAG, e.toString());
                }
            }

            // refresh traffic usage data
            refreshPowerStats(uid);

            String pkgName = mContext.getPackageName();
            Logger.d(TAG, "pkgname:" + pkgName);

            // refresh cpu usage data
            refreshAppUsageStats(mContext, pkgName, uid);

            // 使用时间超过2分钟则不记录
            if (appUsageStats.getTotalCpuTime() <= 120 * 1000) {

                if (collector == null) {
                    collector = new BatteryHolder();
                }

                if (uploader == null) {
                    uploader = new TrafficPowerCalculator(mContext);
                }

                if (reporter == null) {
                    reporter = new CpuPowerCalculator(mContext);
                }

                collector.setBatteryInfo(powerStats);
                collector.setAppCpuUsage(appUsageStats);

                uploader.calculate(collector);
                reporter.calculate(collector);

                double power = 0.0;

                BatteryRecord record = new BatteryRecord();
                record.setProcessName(UUID.randomUUID().toString());
                record.setStartTime(System.currentTimeMillis());

                // Power stays 0 unless CPU load is above 0.0001; otherwise it is CPU load plus
                // total traffic power.
                if (appUsageStats.getCpuLoad() - 0.0 > 0.0001) {
                    power = appUsageStats.getCpuLoad() + powerStats.getTotalPower();
                }
                record.setCpuPercent(power);

                Logger.d(TAG, "power:" + power);

                // The end-time field receives the total CPU time, not a clock time.
                record.setEndTime(appUsageStats.getTotalCpuTime());
                Logger.d(TAG, "TimeALive:" + appUsageStats.getTotalCpuTime());

                // 使用时间为0时前后台功耗记为0
                if (appUsageStats.getTotalCpuTime() > 0) {
                    record.setMemoryPercent(power * (double) appUsageStats.getForegroundCpuTime()
                            / (double) appUsageStats.getTotalCpuTime());

                    Logger.d(TAG, "PowerFore:" + power * (double) appUsageStats.getForegroundCpuTime()
                            / (double) appUsageStats.getTotalCpuTime());

                    record.setPowerPercent(power * (double) appUsageStats.getBackgroundCpuTime()
                            / (double) appUsageStats.getTotalCpuTime());
                    Logger.d(TAG, "PowerBack:" + power * (double) appUsageStats.getBackgroundCpuTime()
                            / (double) appUsageStats.getTotalCpuTime());
                } else {
                    record.setMemoryPercent(0.0);
                    record.setPowerPercent(0.0);
                }

                EventCache.insertEvent(record, "by");
            }
        }
    }

    public void onForegroundChanged(boolean isForeground) {
        Logger.d(TAG, "foregroundAndBackgroundChange isForeground:" + isForeground);

        // A switch that comes while a run is in progress is dropped, and isForeground keeps its
        // old value.
        if (!working) {
            // 正在跟踪指标变化，短暂关闭响应切换事件
            working = true;
            Logger.d(TAG, "foregroundAndBackgroundChange working...");

            this.isForeground = isForeground;

            // 采集数据的操作放到异步线程中进行
            mHandler.dispatchMessage(mHandler.obtainMessage(0));
        }
    }
}
