/*
 * Each call queries the data partition through a new StatFs, so nothing is cached.
 */
package com.baidu.xray.agent.info;

import android.os.Environment;
import android.os.StatFs;

/**
 * Used and total bytes of the data partition.
 */
public class StorageUtil {
    public static long getTotalStorage() {
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }

    public static long getUsedStorage() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        // Bytes reserved for the system are not available to apps, so they count as used here.
        return statFs.getTotalBytes() - statFs.getAvailableBytes();
    }
}
