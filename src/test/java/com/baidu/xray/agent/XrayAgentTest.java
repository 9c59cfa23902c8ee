/*
 * Starts the Xray agent as the application does and reads what it uploads from a local
 * CollectorServer. The tests cover the agent's config, page, touch and dwell records, keeping
 * stored events until an upload succeeds, log and file uploads, error records and the builder. The
 * agent keeps its state in statics, so forgetApplication clears them after every test and the
 * memory and storage setup runs before every test. uploaded() is the shared way to flush pending
 * events and read the collector; XrayHooksTest reuses it.
 */
package com.baidu.xray.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.baidu.adt.hmi.taxihailingandroid.MainActivity;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.GuideActivity;
import com.baidu.adt.hmi.taxihailingandroid.log.HLog;
import com.baidu.hmi.common.Xray;
import com.baidu.xray.agent.cache.EventCache;
import com.baidu.xray.agent.collect.AppInfo;
import com.baidu.xray.agent.collect.DeviceIdUtil;
import com.baidu.xray.agent.collect.MemoryUtil;
import com.baidu.xray.agent.collect.NetworkUtil;
import com.baidu.xray.agent.harvest.HarvestManager;
import com.baidu.xray.agent.info.AgentInfo;
import com.baidu.xray.agent.lifecycle.AppState;
import com.baidu.xray.agent.harvest.DataUploader;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;
import com.baidu.xray.collector.CollectorServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The agent as TaxiApplication starts it (Xray.init), read through the stand-in collector. */
@RunWith(RobolectricTestRunner.class)
public class XrayAgentTest {
    /**
     * One collector is started per class and shared by every test. Its data and logs lists build
     * up across uploads unless a test clears them.
     */
    static CollectorServer collector;

    @BeforeClass
    public static void startCollector() throws Exception {
        collector = CollectorServer.startForApp();
        // The app key is taken from this system property, as the first test confirms.
        System.setProperty("xray.token", "test-token");
        forgetApplication();
    }

    /** Robolectric keeps the agent's statics across tests, each with its own application. */
    @After
    public void forgetApplicationAfterTest() {
        forgetApplication();
    }

    /**
     * The scheduled upload is cancelled before the uploader is dropped, so its timer cannot run
     * against the cleared state. The static contexts, activity count, background flag and harvest
     * limits are then reset, so the next application starts the agent afresh.
     */
    static void forgetApplication() {
        if (DataUploader.getInstance() != null) {
            DataUploader.getInstance().cancelScheduled();
        }
        DataUploader.instance = null;
        DataUploader.database = null;
        AppInfo.mContext = null;
        DeviceIdUtil.mContext = null;
        NetworkUtil.mContext = null;
        NetworkUtil.connectivityManager = null;
        MemoryUtil.mContext = null;
        AgentInfo.startedActivities = 0;
        AppState.inBackground = false;
        HarvestManager.getInstance().getPrimaryLimits().clear();
        HarvestManager.getInstance().getSecondaryLimits().clear();
    }

    /** Robolectric's device has no free memory or storage until a test gives it some. */
    @Before
    public void giveTheDeviceMemoryAndStorage() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 1L << 31 bytes, which is 2 GiB, is reported as both total and available memory.
        memory.availMem = memory.totalMem = 1L << 31;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setMemoryInfo(memory);
        // The data directory gets 1 << 20 blocks, half of them free and available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
    }

    /**
     * Waits on an empty task submitted to EventCache.executor so writes queued there ahead of it
     * get done. It then runs the uploader once directly instead of waiting for its schedule and
     * joins everything the collector has received.
     */
    static String uploaded() throws Exception {
        EventCache.executor.submit(() -> { }).get();
        DataUploader.getInstance().run();
        return String.join("\n", collector.data);
    }

    @Test
    public void startBuildsConfigAndStartsUploads() {
        assertEquals("test-token", XraySDK.getAgentConfig().getAppKey());
        assertEquals("default", XraySDK.getAgentConfig().channel);
        assertEquals(collector.baseUrl(), AgentState.baseUrl);
        assertTrue(DataUploader.getInstance().isRunning());
    }

    @Test
    public void pageAndTouchEventsReachTheCollector() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Activity activity = controller.get();
        long t = SystemClock.uptimeMillis();
        // A down and an up at (5, 6) form the touch whose record carries "5,6".
        XraySDK.behaviorRecordEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 6, 0), activity);
        XraySDK.behaviorRecordEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 6, 0), activity);
        // The enter and exit calls bracket the real pause, as the woven lifecycle code does, which
        // yields the "onPause" record.
        XrayTraceInstrument.enterActivityLifecycleMethod(activity, "onPause");
        controller.pause();
        XrayTraceInstrument.exitActivityLifecycleMethod(activity, "onPause");
        controller.stop().destroy();
        String sent = uploaded();
        assertTrue(sent, sent.contains("\"touch\",\"\",\"5,6\""));
        assertTrue(sent, sent.contains("\"onPause\""));
        assertTrue(sent, sent.contains("\"bh\":[") && sent.contains("[[\"" + MainActivity.class.getName() + "\","));
        // Two screens visited twice each give one dwell entry per visit, none sent again later.
        for (int visit = 0; visit < 3; visit++) {
            // The screens come in the order Guide, Main, Guide. Since collector.data still holds
            // the first upload, each name should appear twice in total: one earlier MainActivity
            // visit plus one here, and two GuideActivity visits.
            Class<? extends Activity> screen = visit % 2 == 0 ? GuideActivity.class : MainActivity.class;
            Robolectric.buildActivity(screen).setup().pause().stop().destroy();
        }
        sent = uploaded();
        // Splitting with limit -1 keeps trailing pieces, so the piece count minus one is the
        // number of matches.
        assertEquals(2, sent.split("\\[\"" + MainActivity.class.getName() + "\",", -1).length - 1);
        assertEquals(2, sent.split("\\[\"" + GuideActivity.class.getName() + "\",", -1).length - 1);
    }

    @Test
    public void storedEventsAreDeletedAfterCodeZeroAndKeptAfterAFailure() throws Exception {
        EventCache.insertEvent(new com.baidu.xray.agent.harvest.model.BehaviorRecord(), "bh");
        // While the collector fails, the stored event has to survive the upload attempt.
        collector.failing = true;
        uploaded();
        assertTrue(DataUploader.getDatabase().getEventCount(0) > 0);
        collector.failing = false;
        // Clearing the received data means sent holds only the retry, so its start and its "bh"
        // array come from the stored event.
        collector.data.clear();
        String sent = uploaded();
        assertEquals(0, DataUploader.getDatabase().getEventCount(0));
        assertTrue(sent, sent.startsWith("[[") && sent.contains("\"bh\":["));
    }

    @Test
    public void customLogLinesAreStoredAndUploaded() throws Exception {
        HLog.e("first custom line");
        HLog.e("second custom line");
        // The log lines are flushed through the executor before the upload begins.
        EventCache.executor.submit(() -> { }).get();
        CountDownLatch done = new CountDownLatch(1);
        // Only onSuccess releases the latch, so a failure shows up as the 10 s wait below running
        // out.
        XraySDK.startUploadLog("logs", new UploadLogCallback() {
            @Override public void onSuccess() { done.countDown(); }
            @Override public void onFailed(String message) { }
            @Override public void onOomError(String message) { }
        }, "pull");
        assertTrue(done.await(10, TimeUnit.SECONDS));
        String log = String.join("\n", collector.logs);
        assertTrue(log, log.contains("first custom line") && log.contains("second custom line"));
    }

    @Test
    public void fileUploadReachesTheCollectorAndCallsBack() throws Exception {
        // The active network is made a connected Wi-Fi one, its type name set through reflection,
        // before the file upload starts.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        File file = File.createTempFile("xray", ".txt");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("file content line");
        }
        // The single-element array lets the callback hand back "ok" or the failure message, so a
        // failure shows its message in the assertion.
        String[] result = new String[1];
        CountDownLatch done = new CountDownLatch(1);
        XraySDK.startUploadFile("taxi-log", file.getPath(), new UploadFileCallback() {
            @Override public void onSuccess() { result[0] = "ok"; done.countDown(); }
            @Override public void onFailed(String message) { result[0] = message; done.countDown(); }
        }, "log");
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("ok", result[0]);
        String log = String.join("\n", collector.logs);
        assertTrue(log, log.contains("file content line") && log.contains("\"fileName\":\"taxi-log\""));
    }

    @Test
    public void errorRecordsCarryTheCurrentActivityWithoutAUrlPattern() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // With no URL pattern set, the error record must still name the activity that setup left
        // current.
        XraySDK.getAgentConfig().urlPattern = null;
        EventCache.recordError("example.test", 80, "fn", new IOException("refused"));
        String sent = uploaded();
        assertTrue(sent, sent.contains("\"er\":[") && sent.contains("\"" + MainActivity.class.getName() + "\""));
    }

    @Test
    public void builderPassesItsCuid() {
        // A second agent config is built through the XrayBuilder, and its cuid must replace the
        // current one.
        new Xray().new XrayBuilder().appKey("builder-key").cuid("builder-cuid").build(RuntimeEnvironment.getApplication());
        assertEquals("builder-cuid", XraySDK.getAgentConfig().getCuid());
    }
}
