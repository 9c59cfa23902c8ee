/*
 * Wraps each BitmapFactory decode overload so that a call returns the same Bitmap while also
 * recording how long the decode took and how many bytes the result occupies. Each wrapper reads
 * the wall clock before and after the decode and works out the bitmap's size. It hands both to
 * setBitmapInfo, which packs them with the current tag, activity and thread into a PageRecord and
 * inserts it into the event cache under type "bp". No wrapper catches anything, so a decode that
 * throws produces no record. A decode that returns null is still recorded, with a size of zero.
 */
package com.baidu.xray.agent.instrument;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.os.Looper;
import android.util.TypedValue;

import com.baidu.xray.agent.info.AgentInfo;
import com.baidu.xray.agent.harvest.model.ActionRecord;
import com.baidu.xray.agent.harvest.model.PageRecord;
import com.baidu.xray.agent.cache.EventCache;
import com.baidu.xray.agent.util.Logger;

import java.io.FileDescriptor;
import java.io.InputStream;
import java.util.UUID;

/**
 * 慢图分析指标统计
 */
public class XrayBitmapInstrument {

    /**
     * Times the plain byte-array decode: a start of 1000 ms and a finish of 1042 ms give durTime
     * 42. The duration comes from System.currentTimeMillis, so a wall-clock change during the
     * decode can skew it or even make it negative.
     */
    public static Bitmap decodeByteArray(byte[] data, int offset, int length) {
        long startTime = System.currentTimeMillis();
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, offset, length);
        long durTime = System.currentTimeMillis() - startTime;

        // Stays 0 when the decode returns null, so failed decodes are still recorded but carry no
        // size.
        int bitmapLength = 0;
        if (bitmap != null) {
            // getAllocationByteCount exists only from API 19 and can exceed getByteCount when a
            // larger reused bitmap backs the result. Older devices fall back to the pixel byte
            // count, e.g. 40000 for a 100x100 ARGB_8888 bitmap.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                bitmapLength = bitmap.getAllocationByteCount();
            } else {
                bitmapLength = bitmap.getByteCount();
            }
        }
        // The method label is the only thing in the record that tells the decode paths apart. Both
        // byte-array overloads share this label.
        setBitmapInfo(startTime, durTime, bitmapLength, "decodeByteArray");
        return bitmap;
    }

    /**
     * With opts.inJustDecodeBounds set, the decode returns null, so a bounds-only pass is recorded
     * here with size 0.
     */
    public static Bitmap decodeByteArray(byte[] data, int offset, int length, BitmapFactory.Options opts) {
        long startTime = System.currentTimeMillis();
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, offset, length, opts);
        long durTime = System.currentTimeMillis() - startTime;
        int bitmapLength = 0;
        if (bitmap != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                bitmapLength = bitmap.getAllocationByteCount();
            } else {
                bitmapLength = bitmap.getByteCount();
            }
        }
        setBitmapInfo(startTime, durTime, bitmapLength, "decodeByteArray");
        return bitmap;
    }

    /**
     * decodeFile returns null rather than throwing when the path cannot be decoded, and that case
     * ends up as a zero-size record.
     */
    public static Bitmap decodeFile(String pathName) {
        long startTime = System.currentTimeMillis();
        Bitmap bitmap = BitmapFactory.decodeFile(pathName);
        long durTime = System.currentTimeMillis() - startTime;
        int bitmapLength = 0;
        if (bitmap != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                bitmapLength = bitmap.getAllocationByteCount();
            } else {
                bitmapLength = bitmap.getByteCount();
            }
        }
        setBitmapInfo(startTime, durTime, bitmapLength, "decodeFile");
        return bitmap;
    }

    public static Bitmap decodeFile(String pathName, BitmapFactory.Options opts) {
        long startTime = System.currentTimeMillis();
        Bitmap bitmap = BitmapFactory.decodeFile(pathName, opts);
        long durTime = System.currentTimeMillis() - startTime;
        int bitmapLength = 0;
        if (bitmap != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                bitmapLength = bitmap.getAllocationByteCount();
            } else {
                bitmapLength = bitmap.getByteCount();
            }
        }

        setBitmapInfo(startTime, durTime, bitmapLength, "decodeFile");
        return bitmap;
    }

    public static Bitmap decodeFileDescriptor(java.io.FileDescriptor fd) {
        long startTime = System.currentTimeMillis();
        Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fd);
        long durTime = System.currentTimeMillis() - startTime;
        int bitmapLength = 0;
        if (bitmap != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                bitmapLength = bitmap.getAllocationByteCount();
            } else {
                bitmapLength = bitmap.getByteCount();
            }
        }

        setBitmapInfo(startTime, durTime, bitmapLength, "decodeFileDescriptor");
        return bitmap;
    }

    public static Bitmap decodeFileDescriptor(java.io.FileDescriptor fd, Rect outPadding, BitmapFactory.Options opts) {
        long startTime = System.currentTimeMillis();
        Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fd, outPadding, opts);
        long durTime = System.currentTimeMillis() - startTime;
        int bitmapLength = 0;
        if (bitmap != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                bitmapLength = bitmap.getAllocationByteCount();
            } else {
                bitmapLength = bitmap.getByteCount();
            }
        }
        setBitmapInfo(startTime, durTime, bitmapLength, "decodeFileDescriptor");
        return bitmap;
    }

    /**
     * Unlike the other wrappers, this one logs the size and duration at debug level before
     * recording.
     */
    public static Bitmap decodeResource(Resources res, int id) {
        long startTime = System.currentTimeMillis();
        Bitmap bitmap = BitmapFactory.decodeResource(res, id);
        long durTime = System.currentTimeMillis() - startTime;
        int bitmapLength = 0;
        if (bitmap != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                bitmapLength = bitmap.getAllocationByteCount();
            } else {
                bitmapLength = bitmap.getByteCount();
            }
        }
        Logger.debug("bitmapLength -> " + bitmapLength + "; dur_bitmap -> " + durTime);
        setBitmapInfo(startTime, durTime, bitmapLength, "decodeResource");

        return bitmap;
    }

    public static Bitmap decodeResource(Resources res, int id, BitmapFactory.Options opts) {
        long startTime = System.currentTimeMillis();
        Bitmap bitmap = BitmapFactory.decodeResource(res, id, opts);
        long durTime = System.currentTimeMillis() - startTime;
        int bitmapLength = 0;
        if (bitmap != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                bitmapLength = bitmap.getAllocationByteCount();
            } else {
                bitmapLength = bitmap.getByteCount();
            }
        }
        setBitmapInfo(startTime, durTime, bitmapLength, "decodeResource");
        return bitmap;
    }

    /**
     * Recorded under its own label, kept separate from the decodeResource overloads even though
     * both read resources.
     */
    public static Bitmap decodeResourceStream(Resources res, TypedValue value, InputStream is, Rect pad, BitmapFactory.Options opts) {
        long startTime = System.currentTimeMillis();
        Bitmap bitmap = BitmapFactory.decodeResourceStream(res, value, is, pad, opts);
        long durTime = System.currentTimeMillis() - startTime;
        int bitmapLength = 0;
        if (bitmap != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                bitmapLength = bitmap.getAllocationByteCount();
            } else {
                bitmapLength = bitmap.getByteCount();
            }
        }
        setBitmapInfo(startTime, durTime, bitmapLength, "decodeResourceStream");
        return bitmap;
    }

    public static Bitmap decodeStream(InputStream is) {
        long startTime = System.currentTimeMillis();
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        long durTime = System.currentTimeMillis() - startTime;
        int bitmapLength = 0;
        if (bitmap != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                bitmapLength = bitmap.getAllocationByteCount();
            } else {
                bitmapLength = bitmap.getByteCount();
            }
        }
        setBitmapInfo(startTime, durTime, bitmapLength, "decodeStream");
        return bitmap;
    }

    public static Bitmap decodeStream(InputStream is, Rect outPadding, BitmapFactory.Options opts) {
        long startTime = System.currentTimeMillis();
        Bitmap bitmap = BitmapFactory.decodeStream(is, outPadding, opts);
        long durTime = System.currentTimeMillis() - startTime;
        int bitmapLength = 0;
        if (bitmap != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                bitmapLength = bitmap.getAllocationByteCount();
            } else {
                bitmapLength = bitmap.getByteCount();
            }
        }
        setBitmapInfo(startTime, durTime, bitmapLength, "decodeStream");
        Logger.debug("decodeStream: dataLength=" + bitmapLength);
        return bitmap;
    }

    /**
     * Builds one PageRecord per decode and puts bitmap data into network-named fields. The
     * dns-time field holds the decode duration, the status-code field holds the byte size, and the
     * request-body field holds the method label. Anything reading "bp" events has to use this same
     * mapping.
     */
    public static void setBitmapInfo(long startTime, long durTime, int bitmapLength, String method) {
        PageRecord record = new PageRecord();
        record.setTimestamp(startTime);
        record.setDnsTime(durTime);
        record.setStatusCode(bitmapLength);
        record.setRequestBody(method);
        // A random UUID gives each decode its own id, so two decodes with identical timing and
        // size still become distinct events.
        record.setId(UUID.randomUUID().toString());
        // The url and activity fields take whatever ActionRecord.tag and AgentInfo.currentActivity
        // hold at the moment of the call. This ties the decode to the current action and screen.
        record.setUrl(ActionRecord.tag);
        record.setActivity(AgentInfo.currentActivity);
        // 添加线程id
        Thread curThread = Thread.currentThread();
        Logger.debug("ThreadId: " + curThread.getId());
        // Looper.myLooper() is null on threads without a looper and differs from the main looper
        // on other looper threads. So only decodes on the main thread store 0 here, and every
        // other thread stores its thread id.
        record.setTcpTime(Looper.myLooper() == Looper.getMainLooper() ? 0 : curThread.getId());// 文件方法不设置主线程
        // Queued under type "bp"; the HTTP error path in this package uses "er" for its records.
        EventCache.insertEvent(record, "bp");
    }

}
