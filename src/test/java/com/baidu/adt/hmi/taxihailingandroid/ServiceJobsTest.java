/*
 * Drives the service centre, today's log upload, the message centre, the home-screen pop-ups, the
 * app update flow and the web page with its share sheet, each as a Robolectric activity. Requests
 * go to the address from RideService.start(), while log uploads reach a CollectorServer started
 * once for the class, whose logs and failing flag the upload tests read and toggle. UpdateManager
 * is a singleton that is cleared before and after each test, and the published release is
 * withdrawn after each one, so update state never leaks. The static until, tap, opened, wifi and
 * summaryLog helpers poll for async results, click inside bottom sheets, open and screenshot the
 * next started activity, fake a Wi-Fi link and name today's summary log.
 */
package com.baidu.adt.hmi.taxihailingandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.adt.hmi.taxihailingandroid.constant.MainConstant;
import com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.hailingmain.HailingMainActivity;
import com.baidu.adt.hmi.taxihailingandroid.log.HLog;
import com.baidu.adt.hmi.taxihailingandroid.network.NetManager;
import com.baidu.adt.hmi.taxihailingandroid.op.OpAdapter;
import com.baidu.adt.hmi.taxihailingandroid.op.OpDialog;
import com.baidu.adt.hmi.taxihailingandroid.op.OpListActivity;
import com.baidu.adt.hmi.taxihailingandroid.rideservice.RideService;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.WebViewActivity;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.servicecenter.OpenAreaActivity;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.servicecenter.OpenCityAndTimeActivity;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.servicecenter.QuestionDetailActivity;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.servicecenter.ServiceCenterActivity;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.setting.ScanFaceHintActivity;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.update.UpdateDialog;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.update.UpdateManager;
import com.baidu.adt.hmi.taxihailingandroid.widget.AbsBottomDialog;
import com.baidu.hmi.common.log.LogUploadHelper;
import com.baidu.xray.collector.CollectorServer;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ClipboardUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The service centre, log upload, messages, pop-ups, app update and web pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServiceJobsTest {
    /**
     * Shared by every test in the class; the upload tests assert on its collected logs.
     */
    static CollectorServer collector;
    Application app;

    @BeforeClass
    public static void startCollector() throws Exception {
        collector = CollectorServer.startForApp();
    }

    @Before
    public void pointAtStandIns() {
        app = RuntimeEnvironment.getApplication();
        String url = RideService.start();
        NetManager.setBaseUrl(url, url);
        // Cleared so getInstance builds a new manager whose updateDialog is unset.
        UpdateManager.instance = null;
    }

    /** No release stays offered, and no download runs on, for the tests that follow. */
    @After
    public void withdrawRelease() {
        // Stops any download still running before the singleton is dropped.
        UpdateManager.getInstance().onDestory();
        UpdateManager.instance = null;
        // Republishes with version code 0 and empty fields and content, the same slot the update
        // tests fill with a newer version.
        RideService.get().publish(0, "", "", 0, new byte[0]);
    }

    /**
     * Polls the condition for about 6 s at most (300 rounds of 20 ms). Each round idles the main
     * looper so posted callbacks run, and the final assert fails the test if the condition never
     * held; a condition already true returns at once.
     */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    static void tap(AbsBottomDialog dialog, int id) {
        // Bottom sheets show their content inside popupWindow, so items are found in its content
        // view, not in the activity.
        dialog.popupWindow.getContentView().findViewById(id).performClick();
    }

    /** Opens the activity that from started last, as the system would, and screenshots it. */
    static <T extends Activity> T opened(Activity from, Class<T> type, int screen) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails fast when a click started some other activity than the one expected.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Lets work posted during creation run before the screenshot is taken.
        ShadowLooper.idleMainLooper();
        AppStart.screen(activity, screen);
        return activity;
    }

    static void wifi() {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The type name field is set as well, so getTypeName() reports "WIFI" and not just the
        // type constant.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
    }

    static File summaryLog() {
        // Today's summary log: taxi_, the date from LogUploadHelper.getDate(), an underscore, the
        // package name and ".txt", inside HLog's log dir.
        return new File(HLog.getLogDir(), "taxi_" + LogUploadHelper.getDate() + "_" + AppUtils.getAppPackageName() + ".txt");
    }

    @Test
    public void serviceCentreShowsFaqAreaTimesAndHotline() throws Exception {
        Intent intent = new Intent(app, ServiceCenterActivity.class).putExtra("city", "北京市")
                .putStringArrayListExtra("open_citys", new ArrayList<>(Arrays.asList("北京", "上海")));
        ServiceCenterActivity centre = Robolectric.buildActivity(ServiceCenterActivity.class, intent).setup().get();
        // The tabs and the available time both come from the service, so the screenshot waits
        // until three tab buttons exist and the time has loaded.
        until(() -> centre.radioGroup.getChildCount() == 3 && centre.viewModel.getAvailableTime().getValue() != null);
        AppStart.screen(centre, 31);

        centre.questionContainer.getChildAt(0).performClick();
        TextView answer = opened(centre, QuestionDetailActivity.class, 32).findViewById(R.id.answer);
        assertTrue(answer.getText().toString().startsWith("在首页选择上车站点"));

        centre.timeView.performClick();
        ViewGroup times = opened(centre, OpenCityAndTimeActivity.class, 33).findViewById(R.id.root_view);
        // The second child of the root view holds the formatted opening hours for each weekday.
        assertEquals("周1：00:00:00-23:59:59；", ((TextView) times.getChildAt(1)).getText().toString());

        centre.areaView.performClick();
        OpenAreaActivity area = opened(centre, OpenAreaActivity.class, 34);
        // The camera is fitted to the city's service area from the stand-in.
        until(() -> Math.abs(area.mBaiduMap.getMapStatus().target.latitude - 39.795) < 0.01);

        // CALL_PHONE is granted first; the hotline tap is then expected to show the centre's
        // dialog.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        centre.findViewById(R.id.cancact_service).performClick();
        assertTrue(centre.dialog.isShowing);
    }

    @Test
    public void fiveQuickTapsOnTheTitleUploadTodaysLogs() throws Exception {
        // The app starts with its log dir on mounted storage, not at the filesystem root.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HLog.initLog();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Memory reports 2^31 bytes, that is 2 GiB, as both available and total.
        memory.availMem = memory.totalMem = 1L << 31;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        wifi();
        // The crash file and the appended summary line must both reach the collector for the wait
        // below to end.
        FileIOUtils.writeFileFromString(new File(HLog.getLogDir(), "crash_today.txt"), "crash line");
        FileIOUtils.writeFileFromString(summaryLog(), "summary line", true);
        ServiceCenterActivity centre = Robolectric.buildActivity(ServiceCenterActivity.class,
                new Intent(app, ServiceCenterActivity.class).putExtra("city", "北京市")).setup().get();
        // Five clicks in a row, with no clock advance between them, count as the quick-tap
        // gesture.
        for (int i = 0; i < 5; i++) {
            centre.titleBar.performClick();
        }
        assertTrue(ShadowToast.showedToast("开始上传日志..."));
        until(() -> {
            String logs = String.join("\n", collector.logs);
            return logs.contains("crash line") && logs.contains("summary line");
        });
    }

    @Test
    public void messageCentreListsOperationsAndOpensOneWithSharing() throws Exception {
        OpListActivity list = Robolectric.buildActivity(OpListActivity.class).setup().get();
        // The list comes from the service asynchronously; two operation items are expected.
        until(() -> list.opListAdapter.getItemCount() == 2);
        // Measured and laid out at 480 by 800 pixels so rows are bound; otherwise
        // findViewHolderForAdapterPosition(0) can return null.
        list.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.recyclerView.layout(0, 0, 480, 800);
        AppStart.screen(list, 35);
        list.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        WebViewActivity page = opened(list, WebViewActivity.class, 36);
        assertEquals("新城区开通运营", page.title);
        // The page was opened with sharing on, so the title bar's right button is shown.
        assertEquals(View.VISIBLE, page.titleBar.rightView.getVisibility());
    }

    @Test
    public void aPieceThatKeepsFailingIsRetriedAndTheUploadFinishes() throws Exception {
        // On mounted storage the log dir holds only this test's log, not other runs' at the filesystem root.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HLog.initLog();
        wifi();
        // One-element arrays let the anonymous listener write results that the lambdas passed to
        // until can read.
        boolean[] finished = {false};
        Map<String, String>[] failed = new Map[1];
        LogUploadHelper.OnUploadFinishListener listener = new LogUploadHelper.OnUploadFinishListener() {
            @Override public void onProgress(int progress, int total) { }
            @Override public void onFail(Map<String, String> map) { failed[0] = map; }
            @Override public void onFinish() { finished[0] = true; }
        };
        // Without today's summary file the upload still finishes.
        LogUploadHelper.startUpload(listener);
        until(() -> finished[0]);
        // Reset so the wait below observes only the second upload's finish.
        finished[0] = false;
        FileIOUtils.writeFileFromString(summaryLog(), "summary line", true);
        collector.failing = true;
        // The finally block restores the flag because the collector is static and later tests
        // upload to it.
        try {
            LogUploadHelper.startUpload(listener);
            until(() -> finished[0]);
        } finally {
            collector.failing = false;
        }
        // Throws if onFail was never called, since failed[0] would still be null; otherwise the
        // map must hold exactly one entry.
        assertEquals(1, failed[0].size());
    }

    /** From the home screen: the face hint on the first run, then the ops dialog once a day; the user sign is stored. */
    @Test
    public void homePopUpsFollowTheUpdateCheckAndTheOpsDialogFliesToTheIcon() throws Exception {
        // DateUtils.isToday reads Robolectric's clock, while the app stores the wall-clock time.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StationsTest.login("13900000041");
        // Checked lately: the check is skipped and the pop-ups still follow.
        SPUtils.getInstance().put(UpdateManager.KEY_CHECK_UPDATE_TIME, System.currentTimeMillis());
        HailingMainActivity home = Robolectric.buildActivity(HailingMainActivity.class).setup().get();
        // The pop-up arrives after async calls, so the test waits for floatManager to create its
        // dialog.
        until(() -> home.floatManager.opDialog != null);
        OpDialog hintDialog = home.floatManager.opDialog;
        assertEquals(R.drawable.icon_face_hint, hintDialog.adapter.list.get(0).localImg);
        // Logging in and opening the home screen stored both the user key and the user sign.
        assertFalse(SPUtils.getInstance().getString(MainConstant.KEY_USER_KEY).isEmpty());
        assertFalse(SPUtils.getInstance().getString(MainConstant.KEY_USER_SIGN).isEmpty());
        ShadowLooper.idleMainLooper();
        AppStart.screen(hintDialog.alertDialog.getWindow().getDecorView(), "39-FaceHint", home, home.getWindow().getDecorView());
        // The pager's first child is its internal RecyclerView, through which the first page's
        // view holder is reached.
        RecyclerView pages = (RecyclerView) hintDialog.viewPager.getChildAt(0);
        ((OpAdapter.HintViewHolder) pages.findViewHolderForAdapterPosition(0)).tvToFace.performClick();
        assertEquals(ScanFaceHintActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Tapping the face button both starts ScanFaceHintActivity and dismisses the hint.
        assertFalse(hintDialog.alertDialog.isShowing());
        home.finish();

        // The next start shows the ops dialog: closing it flies a copy of the page towards the message icon.
        HailingMainActivity next = Robolectric.buildActivity(HailingMainActivity.class).setup().get();
        until(() -> next.floatManager.opDialog != null);
        OpDialog opDialog = next.floatManager.opDialog;
        assertEquals("新城区开通运营", opDialog.adapter.list.get(0).name);
        ShadowLooper.idleMainLooper();
        AppStart.screen(opDialog.alertDialog.getWindow().getDecorView(), "39-OpDialog", next, next.getWindow().getDecorView());
        ViewGroup decor = (ViewGroup) next.getWindow().getDecorView();
        // The decor's child count before closing, so the flying copy added on close can be found
        // at this index.
        int views = decor.getChildCount();
        opDialog.rootView.findViewById(R.id.close).performClick();
        // The clock is advanced 1100 ms so the fly-to-icon animation completes.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertFalse(opDialog.alertDialog.isShowing());
        assertEquals(views + 1, decor.getChildCount());
        // The copy ends within 1 px of the message icon's y position from getOpBoxPos().
        assertEquals(next.getOpBoxPos()[1], decor.getChildAt(views).getTranslationY(), 1f);
        next.finish();

        // Not twice a day.
        HailingMainActivity third = Robolectric.buildActivity(HailingMainActivity.class).setup().get();
        // Fixed waits of 4.5 s in total, with idling, give a pop-up time to appear, since until
        // would return at once on a null that only holds so far.
        Thread.sleep(4000);
        ShadowLooper.idleMainLooper();
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(null, third.floatManager.opDialog);
    }

    @Test
    public void newerVersionDownloadsWithProgressAndAsksToInstall() throws Exception {
        // Version code one above the app's own, so the check offers it; the body is 300,000 zero
        // bytes.
        RideService.get().publish(AppUtils.getAppVersionCode() + 1, "2.0", "新版本说明", 1, new byte[300000]);
        UpdateDialog dialog = checkAndDownload();
        until(() -> "立即安装".equals(dialog.btn.getText().toString()));
        // Once the button reads the install text the bar must show the whole download.
        assertEquals(100, dialog.progressBar.getProgress());
        dialog.btn.performClick();
        // The install tap starts an activity whose data is the downloaded .apk.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertTrue(install.getDataString(), install.getDataString().endsWith(".apk"));
    }

    @Test
    public void aDownloadWithAnotherMd5ShowsMd5Error() throws Exception {
        RideService.get().publish(AppUtils.getAppVersionCode() + 1, "2.0", "新版本说明", 0, new byte[1000]);
        // The served file, 999 bytes, differs from the 1000 bytes published, so the downloaded
        // file's MD5 does not match the published one.
        RideService.get().releaseFile = new byte[999];
        UpdateDialog dialog = checkAndDownload();
        until(() -> app.getString(R.string.md5_error).equals(dialog.tipView.getText().toString()));
    }

    /** The user's check from the settings page, then a tap on the dialog's download button. */
    UpdateDialog checkAndDownload() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric's default storage, whose path holds "tmp".
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Any activity serves; it only provides a window to screenshot the dialog over.
        Activity host = Robolectric.buildActivity(QuestionDetailActivity.class).setup().get();
        // No apk left by an earlier download, which would be offered for install at once; an older one is dropped.
        FileUtils.deleteAllInDir(HLog.getLogDir() + "taxi_apk");
        // A stale apk named with version 0, which the update flow is expected to drop.
        FileIOUtils.writeFileFromString(HLog.getLogDir() + "taxi_apk/" + UpdateManager.APK_NAME + "0.apk", "old");
        UpdateManager.getInstance().check(true, null);
        // The check answers asynchronously; the dialog exists only once the newer release has been
        // seen.
        until(() -> UpdateManager.getInstance().updateDialog != null);
        UpdateDialog dialog = UpdateManager.getInstance().updateDialog;
        AppStart.screen(dialog.alertDialog.getWindow().getDecorView(), "37-UpdateDialog", host, host.getWindow().getDecorView());
        // Starts the download and hands the dialog back for the caller's progress or error checks.
        dialog.btn.performClick();
        return dialog;
    }

    @Test
    public void webPageSharesCopiesReloadsAndFollowsTheBridge() throws Exception {
        String page = "file:////android_asset/doc/agreement.html";
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, new Intent(app, WebViewActivity.class)
                .putExtra("title", "协议").putExtra("url", page).putExtra("share", true)).setup().get();
        // The shadow records loads and reloads, which the assertions below read.
        ShadowWebView shadow = shadowOf(web.webView);
        assertEquals(page, shadow.getLastLoadedUrl());
        WebViewClient client = shadow.getWebViewClient();

        // The page asks to share another link through the H5 bridge.
        client.shouldOverrideUrlLoading(web.webView, "dutaxi://?action=share_url&params="
                + Uri.encode("{\"url\":\"https%3A%2F%2Fabout.example%2Fshared\"}"));
        assertTrue(web.shareDialog.isShowing);
        AppStart.screen(web, 38);
        tap(web.shareDialog, R.id.item_copy_link);
        assertEquals("https://about.example/shared", ClipboardUtils.getText().toString());
        // Each action closes the sheet, so it is reopened from the title bar's right button before
        // the next one.
        web.titleBar.rightView.performClick();
        tap(web.shareDialog, R.id.item_refresh);
        assertEquals(1, shadow.getReloadInvocations());
        web.titleBar.rightView.performClick();
        tap(web.shareDialog, R.id.item_wechat);
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
        // With WeChat present, the page's share icon is the thumbnail and the request reaches WeChat.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Once the package is installed, the share goes on to start an activity in it instead of
        // showing the not-installed toast.
        shadowOf(app.getPackageManager()).installPackage(wechat);
        web.titleBar.rightView.performClick();
        tap(web.shareDialog, R.id.item_wechat);
        // The share starts its activity asynchronously, so the test waits for it without popping
        // it.
        until(() -> shadowOf(web).peekNextStartedActivity() != null);
        assertEquals("com.tencent.mm", shadowOf(web).getNextStartedActivity().getComponent().getPackageName());

        // A bridge link without params is skipped.
        client.shouldOverrideUrlLoading(web.webView, "dutaxi://?action=local");
        client.shouldOverrideUrlLoading(web.webView, "dutaxi://?action=local&params="
                + Uri.encode("{\"url\":\"doc/service_face_protocol.html\",\"title\":\"协议\"}"));
        // A local action resolves its relative url under the app's asset folder.
        assertEquals("file:////android_asset/doc/service_face_protocol.html", shadow.getLastLoadedUrl());
        client.shouldOverrideUrlLoading(web.webView, "https://about.example/next");
        // A plain https link is loaded in the same web view.
        assertEquals("https://about.example/next", shadow.getLastLoadedUrl());
    }
}
