/*
 * Checks for, downloads and offers to install a newer APK of the app through one shared instance.
 * check() allows one automatic check per INTERNAL window and asks for storage permission. It then
 * looks for an already downloaded newer APK in the local folder, and asks the server only if there
 * is none. A newer server version either opens a dialog (forced, user-started or off Wi-Fi) or is
 * downloaded silently. Downloads go to a .tmp file that is MD5-checked and renamed to .apk.
 * Download callbacks post messages to MyHandler, and the steps share isUpdating, updateInfo,
 * updateDialog and listener.
 */
package com.baidu.adt.hmi.taxihailingandroid.usercentermodule.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.adt.hmi.taxihailingandroid.R;
import com.baidu.adt.hmi.taxihailingandroid.log.HLog;
import com.baidu.adt.hmi.taxihailingandroid.network.NetManager;
import com.baidu.adt.hmi.taxihailingandroid.network.SchedulerProvider;
import com.baidu.adt.hmi.taxihailingandroid.network.response.CheckVersionResponse;
import com.baidu.adt.hmi.taxihailingandroid.utils.DownloadUtil;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.IntentUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.lang.ref.WeakReference;

public class UpdateManager {

    /**
     * Set when a check starts and cleared on the paths that end it; while it is set, a new check
     * cancels the running download before starting over.
     */
    public boolean isUpdating;
    /**
     * Server data from the last check that returned data; download() and retry() read url and size
     * from it, so it must be set before either runs.
     */
    public CheckVersionResponse.Data updateInfo;
    /**
     * Dialog currently shown, or null after onDestory; MyHandler drops progress, end and failure
     * messages while it is null.
     */
    public UpdateDialog updateDialog;
    /**
     * Listener made by update() and reused by retry(), so a resumed download reports to the same
     * dialog.
     */
    public DownloadListener listener;
    public static volatile UpdateManager instance;
    public static final String KEY_CONTENT = "update_info";
    public static final String KEY_HAS_NEW = "new_version_code";
    public static final String KEY_CHECK_UPDATE_TIME = "check_time";

    /**
     * apk 命名
     */
    public static final String APK_NAME = "dutaxi-release-";
    public static final String LOG_TAG = "UpdateManager";
    public boolean byUser;
    /**
     * Minimum gap between automatic checks: 1000 × 60 × 60 × 24 × 60 = 5,184,000,000 ms, i.e. 60
     * days; the 1000L literal keeps the product in long range.
     */
    public static long INTERNAL = 1000L * 60 * 60 * 24 * 60;

    /**
     * Handler() binds to the looper of the thread that creates the instance, so download callbacks
     * from other threads are delivered there.
     */
    public MyHandler myHandler = new MyHandler(this);


    /**
     * Double-checked lazy init; the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static UpdateManager getInstance() {
        if (instance == null) {
            synchronized (UpdateManager.class) {
                if (instance == null) {
                    instance = new UpdateManager();
                }
            }
        }
        return instance;
    }

    /**
     * Turns download events into calls on UpdateManager: what selects the step, arg1 carries a
     * progress or failure type, and obj carries a file path.
     */
    public static class MyHandler extends Handler {

        public static final int MSG_SILENT_DOWN_OK = 1;
        public static final int MSG_PROGRESS = 2;
        public static final int MSG_DONE = 3;
        public static final int MSG_FAIL = 4;

        public UpdateManager updateManager;
        public WeakReference<Activity> actRef;

        public MyHandler(UpdateManager updateManager) {
            actRef = new WeakReference<>(ActivityUtils.getTopActivity());
            this.updateManager = updateManager;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The top activity is re-read for each message; if there is none, the message is
            // dropped.
            actRef = new WeakReference<>(ActivityUtils.getTopActivity());
            if (actRef.get() == null) {
                return;
            }
            // After onDestory no dialog is left for progress, end or failure.
            if (msg.what != MSG_SILENT_DOWN_OK && updateManager.updateDialog == null) {
                return;
            }

            switch (msg.what) {
                // Allowed without a dialog, since showInstall creates its own.
                case MSG_SILENT_DOWN_OK:
                    updateManager.showInstall(new File((String) msg.obj));
                    break;
                case MSG_PROGRESS:
                    updateManager.onProgress(msg.arg1);
                    break;
                case MSG_DONE:
                    updateManager.onDownloadEnd((String) msg.obj);
                    break;
                case MSG_FAIL:
                    updateManager.onDownloadError(msg.arg1);
            }
        }
    }

    /**
     * Automatic check: subject to the INTERNAL throttle, with no callback.
     */
    public void check() {
        check(false, null);
    }

    public void onDestory() {
        // A running download stops with the screen that shows it.
        DownloadUtil.get().cancel();
        isUpdating = false;
        updateDialog = null;
        // Also drops a queued silent-download result, which would otherwise open a new install
        // dialog.
        myHandler.removeCallbacksAndMessages(null);
    }

    /**
     * User checks skip the throttle. The saved time is written only when a dialog is shown, so
     * automatic checks that find nothing run again on the next call. Example: a dialog shown 59
     * days ago gives callback.onNoNew() with no request; 61 days ago gives a full check.
     */
    public void check(boolean checkByUser, final NoNewVersionCallback callback) {
        long lastCheckTime = SPUtils.getInstance().getLong(KEY_CHECK_UPDATE_TIME, 0);
        if (checkByUser || (System.currentTimeMillis() - lastCheckTime) >= INTERNAL) {
            // Read later by hasNewVersion(Data) to choose between a dialog and a silent download.
            byUser = checkByUser;
            if (isUpdating) {
                DownloadUtil.get().cancel();
            }
            isUpdating = true;
            PermissionUtils.permission("STORAGE").callback(new PermissionUtils.SimpleCallback() {
                @Override
                public void onGranted() {
                    doCheck(callback);
                }

                @Override
                public void onDenied() {
                    isUpdating = false;
                    if (callback != null) {
                        callback.onError();
                    }
                }
            }).request();
        } else if (callback != null) {
            // Checked lately: the caller goes on as if there were nothing new.
            callback.onNoNew();
        }
    }

    /**
     * Compares the version code saved by the last check that found an update with the installed
     * one; 0 (nothing saved, or removed when the server had nothing newer) gives false.
     */
    public boolean hasNewVersion() {
        int updateVersionCode = SPUtils.getInstance().getInt(KEY_HAS_NEW, 0);
        int currentVersionCode = AppUtils.getAppVersionCode();
        return updateVersionCode > currentVersionCode;
    }

    /**
     * 本地或服务器上没有最新的版本 回调给 开发者
     */
    public interface NoNewVersionCallback {
        /**
         * 服务器上无新版本
         */
        void onNoNew();

        /**
         * 检测出错
         */
        void onError();
    }

    /**
     * 检测更新
     */
    private void doCheck(NoNewVersionCallback callback) {
        // A usable local APK ends the check without a network request.
        if (!checkLocal()) {
            checkRemote(callback);
        }
    }

    /**
     * 本地是否有要安装的新版本 有-true ，无-false
     */
    private boolean checkLocal() {
        String dirPath = getDirPath();
        FileUtils.createOrExistsDir(dirPath);
        File dir = new File(dirPath);

        //删除残留的temp apk
        deleteIfTmp(dir);

        // Only the first matching file is considered: if newer, it is offered for install; if not,
        // it is deleted and the server is asked instead.
        File[] files = dir.listFiles((dir1, name) -> name.contains("apk"));
        if (files != null && files.length > 0) {
            if (files[0] != null && files[0].exists()) {
                if (isNewer(files[0].getName())) {
                    showInstall(files[0]);
                } else {
                    files[0].delete();
                    return false;
                }
            }
            // Also reached when that first entry is missing, so any non-empty listing ends the
            // check here.
            isUpdating = false;
            return true;
        }
        return false;
    }

    /**
     * 删除残留的temp apk
     */
    private void deleteIfTmp(File dir) {
        // Only the first leftover tmp file is deleted.
        File[] tmpFiles = dir.listFiles((dir12, name) -> name.contains("tmp"));
        if (tmpFiles != null && tmpFiles.length > 0) {
            tmpFiles[0].delete();
        }
    }

    /**
     * Reads the version code between the last '-' and the first '.'. For 'dutaxi-release-57.apk',
     * lastIndexOf('-') is 14, so substring(15) of 'dutaxi-release-57' gives 57. A name that does
     * not parse counts as newer.
     */
    private boolean isNewer(String name) {

        int apkVersionCode = 0;
        int appVersionCode = AppUtils.getAppVersionCode();
        try {
            String[] split = name.split("\\.");
            apkVersionCode = Integer.parseInt(split[0].substring(name.lastIndexOf("-") + 1));
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        return apkVersionCode > appVersionCode;
    }

    /**
     * 远程是否有最新版本 有-true ，无-false
     */
    @SuppressLint("CheckResult")
    private void checkRemote(final NoNewVersionCallback callback) {

        // Sends the platform and the installed version code; any response with data replaces
        // updateInfo, even when it is not newer.
        NetManager.getService().checkVersion("android", AppUtils.getAppVersionCode())
                .compose(SchedulerProvider.getInstance().applySchedulers()).subscribe(value -> {
            if (value != null && value.data != null) {
                updateInfo = value.data;
                if (value.data.versionCode > AppUtils.getAppVersionCode()) {
                    hasNewVersion(value.data);
                } else {
                    if (callback != null) {
                        isUpdating = false;
                        // Clears the saved version code so hasNewVersion() reports false.
                        SPUtils.getInstance().remove(KEY_HAS_NEW);
                        callback.onNoNew();
                    }
                }
            } else {
                if (callback != null) {
                    SPUtils.getInstance().remove(KEY_HAS_NEW);
                    callback.onNoNew();
                }
                isUpdating = false;
            }

        }, throwable -> {
            isUpdating = false;
            if (callback != null) {
                callback.onError();
            }
        });
    }

    /**
     * 有新版本可以更新
     */
    private void hasNewVersion(CheckVersionResponse.Data val) {
        // Saved so that a later showInstall for a locally found APK shows the same notes, and so
        // that hasNewVersion() sees the new code.
        SPUtils.getInstance().put(KEY_CONTENT, val.content);
        SPUtils.getInstance().put(KEY_HAS_NEW, val.versionCode);

        // force == 1 shows a dialog that cannot be cancelled.
        if (val.force == 1) {
            //必须更新
            update(val, true);
        } else {
            //用户手动 或者 非wifi
            if (byUser || !NetworkUtils.isWifiConnected()) {
                update(val, false);
            } else {
                //静默下载
                download(val, new DownloadUtil.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess() {
                        isUpdating = false;
                        // A failed rename only logs; the tmp file stays until the next checkLocal
                        // deletes it.
                        if (rename(val.versionCode, val.md5)) {
                            Message msg = Message.obtain();
                            msg.what = MyHandler.MSG_SILENT_DOWN_OK;
                            msg.obj = getFilePath(val.versionCode, "apk");
                            myHandler.sendMessage(msg);
                        } else {
                            HLog.i(LOG_TAG + ": rename failed!");
                        }
                    }

                    @Override
                    public void onDownloading(int progress) {
                    }

                    @Override
                    public void onDownloadFailed(int type) {
                        isUpdating = false;
                    }
                });
            }
        }
    }

    /**
     * 校验md5后把下载完成的 tmp 文件重命名为 apk
     */
    private boolean rename(int versionCode, String md5) {
        // Example: versionCode 57 turns .../dutaxi-release-57.tmp into .../dutaxi-release-57.apk.
        File apk = new File(getFilePath(versionCode, "tmp"));

        if (!apk.exists()) {
            HLog.i(LOG_TAG + ": rename failed! cause " + apk.getAbsolutePath() + " not exist");
            return false;
        }

        // An empty md5 from the server skips the check; otherwise the file's digest string must
        // equal it exactly.
        if (!TextUtils.isEmpty(md5)) {
            String md5Apk = EncryptUtils.encryptMD5File2String(apk);
            if (!TextUtils.equals(md5, md5Apk)) {
                HLog.i(LOG_TAG + ": rename failed! cause md5 error." + md5 + ":" + md5Apk);
                return false;
            }
        }

        String reName = "apk";
        return apk.renameTo(new File(getFilePath(versionCode, reName)));
    }

    /**
     * 下载监听
     */
    public class DownloadListener implements DownloadUtil.OnDownloadListener {

        public CheckVersionResponse.Data data;

        public DownloadListener(CheckVersionResponse.Data val) {
            this.data = val;
        }

        @Override
        public void onDownloadSuccess() {
            if (rename(data.versionCode, data.md5)) {
                Message msg = Message.obtain();
                msg.what = MyHandler.MSG_DONE;
                msg.obj = getFilePath(data.versionCode, "apk");
                myHandler.sendMessage(msg);
            } else {
                HLog.i(LOG_TAG + ": rename failed!");
                Message msg = Message.obtain();
                msg.what = MyHandler.MSG_FAIL;
                // Type 2 makes onDownloadError delete the tmp file and show the MD5 error.
                msg.arg1 = 2;
                myHandler.sendMessage(msg);
            }
        }

        @Override
        public void onDownloading(int progress) {
            HLog.i("ok download progress->" + progress);
            Message msg = Message.obtain();
            msg.what = MyHandler.MSG_PROGRESS;
            msg.arg1 = progress;
            myHandler.sendMessage(msg);
        }

        @Override
        public void onDownloadFailed(int type) {
            Message msg = Message.obtain();
            msg.what = MyHandler.MSG_FAIL;
            msg.arg1 = type;
            myHandler.sendMessage(msg);
        }
    }

    /**
     * update tips
     *
     * @param val   update data
     * @param force 是否强制下载
     */
    private void update(CheckVersionResponse.Data val, boolean force) {
        listener = new DownloadListener(val);

        // The button reads 下载安装; on mobile data the size is added in brackets and a tip is shown.
        StringBuilder sb = new StringBuilder();
        sb.append("下载安装");
        String hasSize = "";
        if (NetworkUtils.isMobileData()) {

            sb.append("（");
            sb.append(val.sizeText);
            sb.append("）");

            hasSize = "当前为4G环境，建议在WIFI环境下下载";

        }
        // Built on the current top activity; its button starts the download with the shared
        // listener.
        updateDialog = new UpdateDialog.Builder()
                .with(ActivityUtils.getTopActivity())
                .content(val.content)
                .cancelable(!force)
                .btnText(sb.toString())
                .clickListener(v -> download(val, listener))
                .create();
        updateDialog.show();
        if (!TextUtils.isEmpty(hasSize)) {
            updateDialog.setTips(hasSize);
        } else {
            updateDialog.hideTips();
        }
        // The throttle window starts only here and in showInstall, that is, when a dialog is
        // actually shown.
        SPUtils.getInstance().put(KEY_CHECK_UPDATE_TIME, System.currentTimeMillis());
    }

    @SuppressLint("CheckResult")
    private void download(CheckVersionResponse.Data val, DownloadUtil.OnDownloadListener listener) {
        onDownloadStart();
        String fileName = getFilePath(val.versionCode, "tmp");
        // Starts from offset 0 with the total size from updateInfo, which checkRemote set to this
        // same data just before.
        DownloadUtil.get().download(val.url, fileName, 0, updateInfo.size, listener);
    }

    private void onDownloadStart() {
        if (updateDialog != null) {
            updateDialog.hideBtn();
            // Progress starts at 1, matching onProgress, which shifts every value up by one.
            updateDialog.updateProgress(1);
            updateDialog.setTips("下载中...");
        }
    }

    private void onProgress(int progress) {
        updateDialog.updateProgress(progress + 1);
    }

    /**
     * Resumes into the existing tmp file from its current length; for example, 3,000,000 of
     * 10,000,000 bytes already written gives offset 3,000,000. Needs updateDialog and listener
     * from an earlier update().
     */
    public void retry() {
        if (updateInfo == null) {
            return;
        }
        updateDialog.hideTips();
        updateDialog.setBtn("下载中.....", null);

        String fileName = getFilePath(updateInfo.versionCode, "tmp");
        File file = new File(fileName);
        long hasDownloadSize = 0;
        if (file.exists()) {
            hasDownloadSize = file.length();
        }

        DownloadUtil.get().download(updateInfo.url, fileName, hasDownloadSize, updateInfo.size, listener);
    }

    private void onDownloadError(int type) {

        // Type 1 is a network failure and type 2 a failed rename; other types only get the retry
        // button.
        updateDialog.setBtn("下载失败，重新下载", v -> retry());
        isUpdating = false;

        if (type == 1) {
            updateDialog.setErrorTip(ActivityUtils.getTopActivity().getString(R.string.net_error));
        }
        if (type == 2) {
            deleteIfTmp(new File(getDirPath()));
            updateDialog.setErrorTip(ActivityUtils.getTopActivity().getString(R.string.md5_error));
        }
    }

    /**
     * Installs only when the user taps; isUpdating stays set until then.
     */
    private void onDownloadEnd(String filePath) {
        updateDialog.hideTips();
        updateDialog.setBtn("立即安装", v -> {
            updateDialog.dismiss();
            isUpdating = false;
            install(new File(filePath));
        });
    }

    private void showInstall(File apk) {
        String updateContent = SPUtils.getInstance().getString(KEY_CONTENT);
        updateDialog = new UpdateDialog.Builder()
                .with(ActivityUtils.getTopActivity())
                .content(updateContent)
                .cancelable(true)
                .btnText("立即安装（免流量）")
                .clickListener(v -> {
                    updateDialog.dismiss();
                    install(apk);
                })
                .create();
        updateDialog.show();
        SPUtils.getInstance().put(KEY_CHECK_UPDATE_TIME, System.currentTimeMillis());
    }


    private void install(File apk) {
        // Starts the system installer for the given file from the application context.
        Utils.getApp().startActivity(IntentUtils.getInstallAppIntent(apk));
    }

    private String getDirPath() {
        return HLog.getLogDir() + "taxi_apk";
    }

    /**
     * Names files as dutaxi-release-<code>.<format>; for example, code 57 with tmp gives
     * dutaxi-release-57.tmp. isNewer parses the code back out of this form.
     */
    private String getFilePath(int verCode, String format) {
        return getDirPath() + File.separator + APK_NAME + verCode + "." + format;
    }

}
