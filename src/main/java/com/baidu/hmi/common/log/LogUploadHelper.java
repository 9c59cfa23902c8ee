/*
 * Uploads today's log files through XraySDK and reports progress and completion to a single
 * listener through a Handler. startUpload first sends each small file of today from LOG_PATH
 * directly, then, if today's summary file exists, splits it into 4 MB pieces in a tmp directory on
 * an io thread and uploads each piece with per-piece retries. All state is static and shared by
 * every method: counters, the failure map, retry counts and the pieces array. reset clears the
 * counters, the failure map and the retry counts at the start of each run, and init must run
 * before any upload.
 */
package com.baidu.hmi.common.log;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import com.baidu.xray.agent.UploadFileCallback;
import com.baidu.xray.agent.XraySDK;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 日志上传帮助类
 */
public class LogUploadHelper {

    public interface OnUploadFinishListener {
        /**
         * 进度回调
         * @param progress 当前已完成个数
         * @param total 需要上传的总个数
         */
        void onProgress(int progress, int total);

        /**
         * 失败回调
         * @param map 失败的文件名称
         */
        void onFail(Map<String, String> map);

        /**
         * 完成回调
         */
        void onFinish();
    }

    public static SimpleDateFormat simpleDateFormat; //日期格式
    /**
     * 4194304 bytes; this is both the upper bound (exclusive) for files sent directly and the size
     * each piece of the summary file is filled to.
     */
    public static final int MAX_LENGTH_SINGLE_LOG = 1024 * 1024 * 4; //最大字节数，4M
    public static final int MAX_RETYR_TIME = 3;
    public static String LOG_PATH;
    public static String LOG_FILE_PREFIX;
    /**
     * Counts the directly uploaded files plus one for the summary file; onProgress reports it next
     * to successFileCount.
     */
    public static int total; //上传文件总个数
    /**
     * Counts summary pieces that are finished, either uploaded or out of retries, and is compared
     * with uploadSize.
     */
    public static AtomicInteger currentSuccessCount = new AtomicInteger(0);
    /**
     * Keys are piece indexes; the key -1 counts retries of the split itself. A missing key reads
     * as 0.
     */
    public static SparseIntArray intArray = new SparseIntArray(); //用于大文件切片上传时的错误次数计数
    public static int uploadSize;  //上传日志的次数
    /**
     * Written once the split succeeds and read by retryUpload to find a piece by its upload index.
     */
    public static File[] pieces; //切片文件，下标即上传序号

    public static AtomicInteger successFileCount = new AtomicInteger(0); //成功上传日志个数
    public static Map<String, String> failFileInfo = new ConcurrentHashMap<>(); //失败文件名称信息
    public static final int WHAT_PROGRESS = 1;
    public static final int WHAT_FINISH = 2;
    /**
     * WHAT_PROGRESS forwards arg1 with total to onProgress; WHAT_FINISH calls onFail with the
     * whole failure map, then onFinish. Both are dropped when no listener is set.
     */
    public static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == WHAT_PROGRESS) {
                if (mListener != null) {
                    mListener.onProgress(msg.arg1, total);
                }
            }
            if (msg.what == WHAT_FINISH) {
                if (mListener != null) {
                    mListener.onFail(failFileInfo);
                    mListener.onFinish();
                }
            }
        }
    };

    public static OnUploadFinishListener mListener;

    /**
     * 初始化
     * @param path 日志文件所在目录
     * @param fileNamePrefix 要上传的日志文件名称前缀
     */
    public static void init(String path, String fileNamePrefix) {
        // For example "/sdcard/log" is stored as "/sdcard/log/", so file names can be appended
        // directly.
        if (!path.endsWith(File.separator)) {
            path += File.separator;
        }
        LOG_PATH = path;
        LOG_FILE_PREFIX = fileNamePrefix;
    }

    /**
     * 上传前重置状态
     */
    public static void reset() {
        successFileCount.set(0);
        failFileInfo.clear();
        currentSuccessCount.set(0);
        intArray.clear();
    }

    /**
     * 开始上传，调用前必须初始化
     */
    public static void startUpload(OnUploadFinishListener listener) {
        mListener = listener;
        startUpload();
    }

    public static void startUpload() {
        // Runs before the init check, so counters are cleared even when the call then throws.
        reset();
        if (TextUtils.isEmpty(LOG_PATH) || TextUtils.isEmpty(LOG_FILE_PREFIX)) {
            throw new IllegalStateException("must call init before upload.");
        }
        // Keeps files whose last-modified day equals today, whose name lacks the prefix (which
        // excludes the summary file), and that are under 4 MB. listFiles returns null when the
        // path is not a readable directory.
        File[] files = new File(LOG_PATH).listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                String fileDate = getDate(file.lastModified());
                String currentDate = getDate();
                return TextUtils.equals(fileDate, currentDate) && !file.getName().contains(LOG_FILE_PREFIX) &&
                        file.length() < MAX_LENGTH_SINGLE_LOG;
            }
        }); //今天的非汇总文件
        if (files == null) {
            files = new File[0];
        }
        total = files.length;
        String currentDate = getDate();
        // Summary path is LOG_PATH + prefix + "_" + day + "_" + package name + ".txt".
        String LOG_FILE_NAME = LOG_PATH + LOG_FILE_PREFIX + "_" + currentDate
                + "_" + AppUtils.getAppPackageName() + ".txt";  //汇总文件路径
        File file = new File(LOG_FILE_NAME);
        for (final File f : files) {
            // Shown once per listed file, inside the loop.
            ToastUtils.showShort("日志开始上传，共" + files.length + "个文件！");
            if (f.isFile()) {
                LogUtils.d("上传文件：" + f.getName());
                // Direct files get no retry. A failure records the file name and message in
                // failFileInfo, and a success posts WHAT_PROGRESS with the incremented
                // successFileCount. Neither counts toward the finish message.
                XraySDK.startUploadFile(getDate() + "-log", f.getAbsolutePath(),
                        new UploadFileCallback() {
                            @Override
                            public void onFailed(String msg) {
                                LogUtils.d("文件：" + f.getName() + "上传失败！");
                                failFileInfo.put(f.getName(), msg);
                            }

                            @Override
                            public void onSuccess() {
                                ToastUtils.showShort(f.getName() + "上传完成！");
                                LogUtils.d("文件：" + f.getName() + "上传完成！");
                                Message msg = Message.obtain();
                                msg.what = WHAT_PROGRESS;
                                msg.arg1 = successFileCount.incrementAndGet();
                                handler.sendMessage(msg);
                            }
                        }, f.getName());
            }
        }
        // The small files go up even when today's summary file is missing; with no pieces to wait
        // for, the finish is sent at once.
        if (!file.exists()) {
            LogUtils.d("log file->" + file.getAbsolutePath() + " not exist!");
            handler.sendEmptyMessage(WHAT_FINISH);
            return;
        }
        // The summary file adds one to total however many pieces it is split into.
        total++;  //大文件也要切片上传
        startUploadBig(file);
    }

    /**
     * 上传当天日志汇总文件，大于等于指定长度进行切分后上传
     */
    @SuppressLint("CheckResult")
    public static void startUploadBig(File out) {
        long length = out.length();
        // Ceiling division: a 9437184-byte file gives 2 whole pieces plus a remainder, so 3
        // pieces. Exactly 8388608 bytes gives 2.
        int fileNum = (int) (length % MAX_LENGTH_SINGLE_LOG == 0 ? length / MAX_LENGTH_SINGLE_LOG
                : length / MAX_LENGTH_SINGLE_LOG + 1);
        doAction(out, fileNum);
    }

    @SuppressLint("CheckResult")
    public static void doAction(final File out, final int fileNum) {
        // The split runs on the io scheduler and the upload loop runs on the main thread after
        // onNext. Any exception thrown by splitFile reaches the error consumer, which is
        // retrySplit.
        Observable.create( subscriber-> {
            ToastUtils.showLong("日志开始上传，共" + fileNum + "个文件！");
            LogUtils.d("开始切割文件");
            splitFile(out, fileNum);
            subscriber.onNext("ok");
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s-> {
                    File dir = new File(getTmpDir());
                    // splitFile empties this directory first, so the "tmp" files found here are
                    // only this run's pieces.
                    File[] files = dir.listFiles((directory, name)-> name.endsWith("tmp"));
                    if (files != null && files.length > 0) {
                        // Sets the target for onUploadSuccess; the finish fires once that many
                        // pieces are done.
                        uploadSize = files.length;
                        pieces = files;
                        LogUtils.d("准备上传，共" + files.length + "个文件");
                        int i = 0;
                        for (final File f : files) {
                            // Keeps the piece name before its first dot, used with the index as
                            // the upload's display name.
                            String tmp = f.getName().split("\\.")[0];
                            Log.i("split", "开始上传->" + tmp);
                            // The index follows listFiles order, which need not match the number
                            // in the piece's file name; retries find the piece by this index in
                            // pieces.
                            XraySDK.startUploadFile(getDate() + "-log", f.getAbsolutePath(), new MyUploadCallBack(i), tmp + "(" + i + ")");
                            Log.i("split", "上传完成" + f.getAbsolutePath());
                            ++i;
                        }
                    }
                },
                        throwable-> retrySplit(out, fileNum, throwable)
                );
    }

    /**
     * Ties an upload to its piece index, so that failures and retries refer to the same entry in
     * pieces.
     */
    public static class MyUploadCallBack implements UploadFileCallback {
        public int idx;

        public MyUploadCallBack(int idx) {
            this.idx = idx;
        }

        @Override
        public void onFailed(String msg) {
            LogUtils.d("Upload log" + idx + " failed,cause " + msg);
            ToastUtils.showShort("日志" + idx + "上传失败.准备重试" + msg);
            // Does not count as finished here; retryUpload either re-sends the piece or, once
            // retries run out, counts it.
            LogUploadHelper.retryUpload(idx, msg);
        }

        @Override
        public void onSuccess() {
            LogUtils.d("Upload log" + idx + " success. current thread：" + Thread.currentThread().getName());
            ToastUtils.showShort("日志" + idx + "上传成功...");
            onUploadSuccess();
        }
    }

    /**
     * Called both for a successful piece and for one that has exhausted its retries.
     */
    public static void onUploadSuccess() {
        int size = currentSuccessCount.incrementAndGet();
        // Completion fires once, when finished pieces (succeeded or out of retries) reach the
        // number of pieces. The temporary pieces are deleted only at that point.
        if (size == uploadSize) {
            Message msg = Message.obtain();
            msg.what = WHAT_FINISH;
            handler.sendMessage(msg);
            FileUtils.deleteAllInDir(getTmpDir());
        }
    }

    /**
     * 切分文件
     */
    public static void splitFile(File f, int fileNum) throws Exception {
        // Pieces are written in append mode, so leftovers from an earlier split must be removed
        // before writing.
        FileUtils.deleteAllInDir(getTmpDir());
        InputStream fis = new FileInputStream(f);
        File pathFile = new File(getTmpDir());
        FileUtils.createOrExistsDir(getTmpDir());
        int first = 0;
        String name = f.getName().split("\\.")[0];
        while (first < fileNum) {
            // Reads in 1024-byte chunks until the piece holds at least 4 MB. With full reads that
            // is 4096 chunks, which is exactly 4194304 bytes.
            byte[] buffer = new byte[1024];
            File splitFile = new File(pathFile, name + "-" + first + ".tmp");
            LogUtils.d("第" + first + "个文件");
            int result = 0;
            while (result < MAX_LENGTH_SINGLE_LOG) {
                int i = fis.read(buffer);
                // At end of stream the piece stops early. Any later piece then receives no bytes
                // and is never written, so it does not appear in the listing.
                if (i < 0) {
                    break;
                }
                result += i;
                FileIOUtils.writeFileFromBytesByChannel(splitFile, Arrays.copyOf(buffer, i), true, true);
            }
            LogUtils.d("第" + first + "个文件写入完成");
            ++first;
        }
    }

    public static void retrySplit(File out, int fileNum, Throwable e) {
        // Up to 3 re-splits, tracked under key -1. After that, onFinish is called directly without
        // onFail or the finish message.
        int num = intArray.get(-1);
        if (num < MAX_RETYR_TIME) {
            LogUtils.d("切分日志" + out.getAbsolutePath() + "错误，重试" + num+",错误信息："+e);
            doAction(out, fileNum);
            // doAction only schedules work, so the count is stored before the new attempt can
            // fail.
            intArray.put(-1, num + 1);
        } else {
            LogUtils.d("切分日志" + out.getAbsolutePath() + "错误超过最大重试次数！" + e);
            if (mListener!=null) {
                mListener.onFinish();
            }
        }
    }

    /**
     * 失败重试
     * @param which 第几个文件
     */
    public static void retryUpload(int which, String cause) {
        int num = intArray.get(which);
        // Up to 3 retries per piece. After that the piece is recorded in failFileInfo and
        // counted as finished.
        if (num < MAX_RETYR_TIME) {
            // Looks the piece up by upload index, not by the number in its file name.
            File file = pieces[which];
            String uploadFile = file.getName();
            if (!file.exists()) { //文件被清了...
                return;
            }
            XraySDK.startUploadFile(uploadFile, file.getAbsolutePath(),
                    new MyUploadCallBack(which), "driver_manual_retry"+which);
            intArray.put(which, num + 1);
        } else {
            LogUtils.d("临时日志"+getDate()+"-"+which+"超过最大重试次数！上传失败！");
            // Key is the day, a dash and the piece index, for example "<day>-2".
            failFileInfo.put(getDate() + "-" + which, cause);
            onUploadSuccess();
        }
    }

    public static String getTmpDir() {
        // LOG_PATH already ends in a separator, so the path holds a doubled separator, which
        // java.io.File collapses.
        return LOG_PATH + File.separator + "tmp";
    }

    public static SimpleDateFormat getSdf() {
        if (simpleDateFormat == null) {
            // Created lazily on first use; its first ten characters, "yyyy_MM_dd", form the day
            // string.
            simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd HH:mm:ss.SSS ", Locale.getDefault()); //24
        }
        return simpleDateFormat;
    }

    public static String getDate() {
        Date date = new Date(System.currentTimeMillis());
        // Keeps only the day part, so any two times on the same day give equal strings in the file
        // filter.
        String substring = getSdf().format(date).substring(0, 10);
        return substring;
    }

    public static String getDate(long timestamp) {
        Date date = new Date(timestamp);
        return getSdf().format(date).substring(0, 10);
    }
}
