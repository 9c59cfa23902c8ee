/*
 * Static helpers for the agent: raw-deflate compression, date and byte-size formatting, file
 * reading with failure callbacks, MD5 hex digests, URL trimming and host extraction, stack-frame
 * selection, permission checks, and a list of running processes. Shared static state is a lazily
 * created timestamp formatter plus a process list refreshed at most every 2000 ms under a lock on
 * that list.
 */
package com.baidu.xray.agent.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.xray.agent.UploadFileCallback;
import com.baidu.xray.agent.collect.AppInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

public class UrlUtils {
    /**
     * Created on the first formatTimestamp call and reused afterwards.
     */
    public static SimpleDateFormat dateFormat;
    /**
     * Time in milliseconds of the last process refresh; 0 makes the first call query.
     */
    public static long lastRefreshTime = 0;
    public static List<RunningAppProcessInfo> runningProcesses = new ArrayList<ActivityManager.RunningAppProcessInfo>();

    public static byte[] compress(String str) throws IOException {
        if (str == null || str.length() == 0) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // nowrap=true writes raw deflate data without a zlib header or checksum, so a reader must
        // inflate with nowrap as well. Null or empty input returns null, not an empty array.
        DeflaterOutputStream os = new DeflaterOutputStream(out, new Deflater(
                Deflater.BEST_COMPRESSION, true));
        os.write(str.getBytes("UTF-8"));
        os.close();
        return out.toByteArray();
    }

    public static String formatTimestamp(long timestamp) {
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        }
        return dateFormat.format(new Date(timestamp));
    }

    public static String formatBytes(long bytes) {
        String result = "";
        // Uses decimal units of 1000 and truncates to one decimal. For 1,234,567 bytes, 1234567 /
        // 100000 = 12 and 12 / 10f = 1.2, giving "1.2M"; 999 stays "999B".
        if (bytes / 1000000000 > 0) {
            result = "" + (bytes / 100000000) / 10f + "G";
        } else if (bytes / 1000000 > 0) {
            result = "" + (bytes / 100000) / 10f + "M";
        } else if (bytes / 1000 > 0) {
            result = "" + (bytes / 100) / 10f + "K";
        } else {
            result = "" + bytes + "B";
        }
        return result;
    }

    public static String formatShortDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    /**
     * 读取给定文件的字节
     *
     * @param filepath 文件路径
     */
    public static byte[] readFileBytes(String filepath, UploadFileCallback callback) {
        byte[] responebytes = null;

        File file = null;

        // Each failed check reports a message to callback and returns null, so callback must be
        // non-null.
        if (!(file = new File(filepath)).exists()) {
            callback.onFailed("Read error! File is not exist!");
            return null;
        }
        if (file.isDirectory()) {
            callback.onFailed("Read error! Filepath isDirectory!");
            return null;
        }
        if (!file.canRead()) {
            callback.onFailed("Read error! File can not be read!");
            return null;
        }
        FileInputStream fis = null;
        ByteArrayOutputStream bos = null;
        try {

            fis = new FileInputStream(file);
            bos = new ByteArrayOutputStream(1000);

            // Reads in 1000-byte chunks until read returns -1. The whole file is held in memory,
            // which is why OutOfMemoryError is caught below.
            byte[] b = new byte[1000];
            int n;
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }

            // Closing here and again in finally does no harm, because a second close of these
            // streams does nothing.
            fis.close();
            bos.close();
            responebytes = bos.toByteArray();

        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailed(e.getMessage());
            responebytes = null;
        } catch (OutOfMemoryError e) {
            responebytes = null;
            Logger.warn("Attention! GetFileByte OutOfMemoryError!");
            callback.onFailed("Read OutOfMemoryError! " + e.getMessage());
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return responebytes;
    }

    public static String md5String(String s) {
        if (TextUtils.isEmpty(s)) {
            return "N/A";
        }
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(s.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If no MD5 digest could be obtained, the input itself comes back, whereas md5Bytes
        // returns "N/A".
        if (digest == null) {
            return s;
        }
        byte[] md5Array = digest.digest();
        StringBuffer strBuf = new StringBuffer();
        try {
            for (int i = 0; i < md5Array.length; i++) {
                // Each byte is masked to 0-255 and written as two lowercase hex digits, with a
                // single digit padded by 0 (0x0a gives "0a"). A 16-byte digest thus becomes 32
                // characters.
                if (Integer.toHexString(0xFF & md5Array[i]).length() == 1) {
                    strBuf.append("0").append(
                            Integer.toHexString(0xFF & md5Array[i]));
                } else {
                    strBuf.append(Integer.toHexString(0xFF & md5Array[i]));
                }
            }
        } catch (Exception e) {
            return s;
        }
        return strBuf.toString();
    }

    /**
     * The AES key of a stored row, derived from its timestamp (32 hex characters).
     */
    public static String deriveKey(String seed) {
        // When passed to AesUtil's keyed methods, its first 16 characters become the AES key and
        // its last 16 the IV.
        return md5String(seed);
    }

    /**
     * The URL without its query and fragment, as the excluded URLs list it.
     */
    public static String getValidUrl(String url) {
        if (url == null) {
            return "";
        }
        int end = url.length();
        for (char c : new char[]{'?', '#'}) {
            if (url.indexOf(c) >= 0) {
                end = Math.min(end, url.indexOf(c));
            }
        }
        return url.substring(0, end);
    }

    public static String getHost(String url) {
        String host = "";
        if (url != null) {
            // A scheme is added when missing so that the pattern below, which needs "://", still
            // matches a bare host.
            if (!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")) {
                url = "http://" + url;
            }
            Pattern p = Pattern.compile("://[^/]+");
            Matcher m = p.matcher(url);
            if (m.find()) {
                host = m.group().substring(3);
            }
            if (host.trim().indexOf("?") > -1) {
                host = host.substring(0, host.indexOf("?"));
            }
            if (host.trim().indexOf(":") > -1) {
                host = host.substring(0, host.indexOf(":"));
            }

        }
        return host;
    }


    public static String md5Bytes(byte[] bytes) {
        // Same hex encoding as md5String, but every failure, including null or empty input, yields
        // "N/A".
        if (bytes == null || bytes.length == 0) {
            return "N/A";
        }
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(bytes);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (digest == null) {
            return "N/A";
        }
        byte[] md5Array = digest.digest();
        StringBuffer strBuf = new StringBuffer();
        try {
            for (int i = 0; i < md5Array.length; i++) {
                if (Integer.toHexString(0xFF & md5Array[i]).length() == 1) {
                    strBuf.append("0").append(
                            Integer.toHexString(0xFF & md5Array[i]));
                } else {
                    strBuf.append(Integer.toHexString(0xFF & md5Array[i]));
                }
            }
        } catch (Exception e) {
            return "N/A";
        }
        return strBuf.toString();
    }

    public static String getDateStamp() {
        // A formatter is built on each call, using the device's default time zone and locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    public static String getCurrentDateTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    public static String[] getLastSevenDays() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String[] result = new String[7];
        // i runs from 1 to 7, so index 0 is yesterday, index 6 is seven days ago, and today is
        // excluded. A fresh Calendar on each pass keeps every offset relative to now.
        for (int i = 1; i < 8; i++) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_MONTH, -i);
            result[i - 1] = sdf.format(cal.getTime());
        }
        return result;
    }

    public static String getStackTraceString(Throwable thr) {
        return Log.getStackTraceString(thr);
    }

    /**
     * 检查权限
     */
    public static boolean hasPermission(Context context, String permission) {
        boolean result = false;
        PackageManager pm = context.getPackageManager();
        try {
            // A RuntimeException from the package manager is swallowed and reported as not
            // granted.
            result = pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        } catch (RuntimeException e) {
        }
        return result;
    }

    public static String getErrorLine(Throwable thr) {
        if (thr == null) {
            Logger.warn("getErrorLine thr is null.");
            return "";
        }
        StackTraceElement[] errorLines = thr.getStackTrace();
        // Top frame of this throwable itself, not of its cause; an empty trace gives "N/A".
        return errorLines.length > 0 ? errorLines[0].toString() : "N/A";
    }

    public static String getOriginalErrorLine(Throwable thr) {
        if (thr == null) {
            Logger.warn("getErrorOriginalLine thr is null.");
            return "";
        }
        // Walks to the root cause, then returns the first frame whose class name contains the
        // app's package name. If no frame matches, it falls back to the root's top frame, or "N/A"
        // when that trace is empty.
        while (thr.getCause() != null) {
            thr = thr.getCause();
        }
        StackTraceElement[] originalErrorLines = thr.getStackTrace();
        String pkgName = AppInfo.getPackageName();
        for (int i = 0; i < originalErrorLines.length; i++) {
            if (originalErrorLines[i].getClassName().contains(pkgName)) {
                return originalErrorLines[i].toString();
            }
        }
        return originalErrorLines.length > 0 ? originalErrorLines[0]
                .toString() : "N/A";
    }

    public static List<RunningAppProcessInfo> getRunningProcesses(Context context) {
        List<RunningAppProcessInfo> processes = new ArrayList<RunningAppProcessInfo>();
        // Locking the shared list serializes refreshes and reads. Callers get a copy, so they can
        // iterate after the lock is released while the cache is cleared and refilled.
        synchronized (runningProcesses) {
            long currentTime = System.currentTimeMillis();
            // The cache is reused for 2000 ms. After a refresh at t=9000, a call at t=10000 copies
            // the cached list, while a call at t=11500 queries again.
            if (currentTime - lastRefreshTime > 2000 || runningProcesses == null) {
                runningProcesses.clear();
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Map<String, RunningAppProcessInfo> processMap = new HashMap<String, RunningAppProcessInfo>();
                    List<ActivityManager.RunningServiceInfo> runningServices = null;
                    try {
                        // From Lollipop on, entries are rebuilt from up to 500 running services.
                        // If the service list cannot be read, the cache stays empty.
                        runningServices = am.getRunningServices(500);
                    } catch (Throwable thr) {
                        thr.printStackTrace();
                    }
                    if (runningServices != null) {
                        for (RunningServiceInfo rsi : runningServices) {
                            // One entry per distinct process name. The first service seen for a
                            // process supplies its pid and uid, and the package list comes from
                            // that uid.
                            if (!processMap.containsKey(rsi.process)) {
                                try {
                                    RunningAppProcessInfo procInfo = new RunningAppProcessInfo(rsi.process, rsi.pid, null);
                                    procInfo.uid = rsi.uid;
                                    procInfo.pkgList = context.getPackageManager().getPackagesForUid(rsi.uid);
                                    processMap.put(rsi.process, procInfo);
                                } catch (RuntimeException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    if (processMap.values().size() > 0) {
                        runningProcesses.addAll(processMap.values());
                    }

                } else {
                    // Older releases read getRunningAppProcesses directly; an exception there also
                    // leaves the cache empty.
                    List<ActivityManager.RunningAppProcessInfo> processList = null;
                    try {
                        processList = am.getRunningAppProcesses();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (processList != null && processList.size() > 0) {
                        runningProcesses.addAll(processList);
                    }
                }
                // The time is stamped even when the query returned nothing, so an empty result is
                // also served from cache for the next 2000 ms.
                lastRefreshTime = currentTime;
                processes.addAll(runningProcesses);
            } else {
                processes.addAll(runningProcesses);
            }
        }
        return processes;
    }


}
