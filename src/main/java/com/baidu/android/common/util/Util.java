/*
 * Provides a check for other services sharing this process, plus hex and MD5 helpers that forward
 * directly to MD5Util.
 */
package com.baidu.android.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.baidu.android.common.security.MD5Util;

import java.util.List;

public final class Util {
    public static boolean hasOtherServiceRuninMyPid(Context context, String serviceClassName) {
        // Looks at no more than 100 running services. "activity" is the ActivityManager system
        // service name.
        List<ActivityManager.RunningServiceInfo> services = ((ActivityManager) context.getApplicationContext().getSystemService("activity")).getRunningServices(100);

        for (int i = 0; i < services.size(); ++i) {
            ActivityManager.RunningServiceInfo info = services.get(i);
            // Returns true at the first service in this pid whose class name differs from
            // serviceClassName. If only the named service runs here, the result is false.
            if (info.pid == Process.myPid() && !TextUtils.equals(info.service.getClassName(), serviceClassName)) {
                return true;
            }
        }

        return false;
    }

    public static String toHexString(byte[] data, String separator, boolean upperCase) {
        return MD5Util.toHexString(data, separator, upperCase);
    }

    public static String toMd5(byte[] data, boolean upperCase) {
        return MD5Util.toMd5(data, upperCase);
    }
}
