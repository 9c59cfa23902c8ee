/*
 * Reports memory and storage figures from the ActivityManager, the Java runtime, StatFs and
 * /proc/meminfo. init stores the first context and its ActivityManager. Most methods check for a
 * missing manager, while getTotalMem relies on its catch and getAvailableMemory needs the context
 * to be set. The app's private dirty size is cached in an AtomicInteger and refreshed only when
 * more than 3000 ms pass between calls.
 */
package com.baidu.xray.agent.collect;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;

import com.baidu.xray.agent.util.Logger;
import com.baidu.xray.agent.util.UrlUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class MemoryUtil {

    /**
     * Holds the last private dirty reading divided by 1024.
     */
    public static AtomicInteger appUsedMemKb = new AtomicInteger(0);
    public static ActivityManager activityManager;
    public static long lastMemCheckTime;

    public static Context mContext;

    public static int getTotalMem() {
        try {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(mi);
            // Converts bytes to MiB, since 1048576 is 1024 * 1024; 4294967296 bytes of total
            // memory gives 4096.
            return (int) (mi.totalMem / 1048576L);
        } catch (Exception e) {
            Logger.warn("getTotalMem error");
            return 0;
        }
    }

    public static int getAvailMem() {
        if (activityManager == null) {
            // -1 marks that init has not run.
            return -1;
        }
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        return ((int) (mi.availMem / 1048576L));
    }

    public static int getAppUsedMem() {
        // lastMemCheckTime starts at 0, so the first call always queries. It is set on every call
        // that gets past the manager check, so the gap is measured from the previous call rather
        // than the previous query.
        long cur = System.currentTimeMillis() - lastMemCheckTime;
        long begin = System.currentTimeMillis();
        //限制频率
        if (cur > 3000L) {
            if (activityManager == null) {
                // Returns 0 without touching lastMemCheckTime, so the next call checks again.
                return 0;
            }
            int[] pids = new int[]{android.os.Process.myPid()};
            Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(pids);
            Debug.MemoryInfo info = memoryInfo[0];
            if (info != null) {
                Logger.info("getAppUsedMem cost time: " + (System.currentTimeMillis() - begin));
                // getTotalPrivateDirty is in kilobytes, so 204800 KB is stored as 200.
                appUsedMemKb.set(info.getTotalPrivateDirty() / 1024);
            }
            begin = System.currentTimeMillis();

        }
        lastMemCheckTime = begin;
        // Calls inside the gap return the cached value.
        return appUsedMemKb.get();
    }

    public static long getDataAvailable() {
        File path = Environment.getDataDirectory();
        StatFs stat;
        long blockSize;
        long availableBlocks;
        try {
            stat = new StatFs(path.getPath());
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        // Free bytes on the data partition: 1000 free blocks of 4096 bytes give 4096000. The
        // result is 0 if StatFs fails.
        return availableBlocks * blockSize;
    }

    /**
     * return available memory
     */
    public static long getAvailableMemory() {
        final Runtime runtime = Runtime.getRuntime();
        // Heap headroom is the maximum heap minus the part in use. With a 256 MB maximum, 100 MB
        // allocated and 20 MB free, it is 176 MB.
        long javaMemory = runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outMemoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(outMemoryInfo);
        long systemMemory = outMemoryInfo.availMem;
        // The smaller of heap headroom and system free memory is returned. With 176 MB of headroom
        // and 150 MB available it returns 150 MB, in bytes.
        return javaMemory > systemMemory ? systemMemory : javaMemory;
    }

    public static String getMemInfo() {
        StringBuilder sb = new StringBuilder();
        if (activityManager == null) {
            return sb.toString();
        }

        try {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(mi);

            sb.append("isLowMem: ");
            sb.append(mi.lowMemory ? "yes" : "no");
            sb.append("\n");
            sb.append("availMem: ");
            sb.append(UrlUtils.formatBytes(mi.availMem));
            sb.append("\n");
            sb.append("threshold: ");
            sb.append(UrlUtils.formatBytes(mi.threshold));
            sb.append("\n");

            int[] pids = new int[]{android.os.Process.myPid()};
            Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(pids);
            Debug.MemoryInfo info = memoryInfo[0];
            if (info != null) {
                sb.append("totalPrivateDirty: ");
                // Process sizes come in kilobytes. Widening to long before multiplying by 1024
                // keeps values of 2 GB and above from overflowing int.
                sb.append(UrlUtils.formatBytes((long) info.getTotalPrivateDirty() * 1024));
                sb.append("\n");

                sb.append("totalPss: ");
                sb.append(UrlUtils.formatBytes((long) info.getTotalPss() * 1024));
                sb.append("\n");

                sb.append("totalSharedDirty: ");
                sb.append(UrlUtils.formatBytes((long) info.getTotalSharedDirty() * 1024));
                sb.append("\n");
            }
        } catch (Exception e) {
            Logger.error("getMemInfo error!!!", e);
        }
        return sb.toString();
    }

    /**
     * direct read the first five lines of /proc/meminfo file
     */
    @SuppressWarnings("resource")
    public static String getSysMemInfo() {
        StringBuilder sb = new StringBuilder();
        FileReader fileReader = null;
        BufferedReader bufReader = null;
        try {
            int k = 0;
            fileReader = new FileReader("/proc/meminfo");
            bufReader = new BufferedReader(fileReader, 8192);
            String line = null;
            while ((line = bufReader.readLine()) != null) {
                if (k++ < 5) {
                    sb.append(line);
                    sb.append("\n");
                } else {
                    break;
                }
            }
        } catch (FileNotFoundException e) {
            Logger.error("getSysMemInfo fail.", e);
        } catch (IOException e) {
            Logger.error("getSysMemInfo fail.", e);
        } catch (Exception e) {
            Logger.error("getSysMemInfo fail.", e);
        } finally {
            // Closing the BufferedReader also closes the FileReader beneath it, so the second
            // close does no further work.
            try {
                if (bufReader != null) {
                    bufReader.close();
                }
                if (fileReader != null) {
                    fileReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return sb.toString();
    }

    public static void init(Context context) {
        // Only the first context is kept.
        if (mContext == null) {
            mContext = context;
            activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        }
    }
}
