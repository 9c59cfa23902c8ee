/*
 * Calls each hook of the Xray agent the way instrumented app code calls it, then checks the
 * uploaded records through the collector and helpers from XrayAgentTest. It covers the four HTTP
 * clients, the WebView bridge, SQLite and bitmap decoding, both media players, user actions and
 * the battery service. Tests share the collector, the per-test device setup and forgetApplication.
 * slowServer replaces the default ProxySelector, which @After puts back.
 */
package com.baidu.xray.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.adt.hmi.taxihailingandroid.MainActivity;
import com.baidu.adt.hmi.taxihailingandroid.rideservice.RideService;
import com.baidu.xray.agent.battery.QapmBatteryService;
import com.baidu.xray.agent.harvest.HarvestManager;
import com.baidu.xray.agent.instrument.XrayBitmapInstrument;
import com.baidu.xray.agent.instrument.XrayIjkplayerInstrument;
import com.baidu.xray.agent.instrument.XraySqliteInstrument;
import com.baidu.xray.agent.instrument.XraySysPlayerInstrument;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;
import com.baidu.xray.agent.instrument.XrayWebViewInstrument;
import com.baidu.xray.agent.web.CalledByWebview;
import com.baidu.xray.agent.web.DeviceInfo;
import com.baidu.xray.agent.instrument.XrayApacheHttpClientInstrument;
import com.baidu.xray.agent.instrument.XrayHttpClientInstrument;
import com.baidu.xray.agent.instrument.XrayHttpInstrument;
import com.baidu.xray.agent.instrument.XrayOkHttpInstrument;
import com.baidu.xray.collector.CollectorServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/** The agent's hooks called as the woven code calls them, read through the stand-in collector. */
@RunWith(RobolectricTestRunner.class)
public class XrayHooksTest {
    static final ProxySelector DEFAULT_PROXY_SELECTOR = ProxySelector.getDefault();

    @BeforeClass
    public static void startCollector() throws Exception {
        XrayAgentTest.startCollector();
    }

    @Before
    public void giveTheDeviceMemoryAndStorage() {
        new XrayAgentTest().giveTheDeviceMemoryAndStorage();
    }

    @After
    public void forgetApplication() {
        ProxySelector.setDefault(DEFAULT_PROXY_SELECTOR);
        XrayAgentTest.forgetApplication();
    }

    /** A connect that takes a few milliseconds and a server that answers after a few, as over a network. */
    static String slowServer() {
        // The selector sleeps 5 ms when it is asked about a "socket" URI, so connecting takes
        // measurable time. Every request still goes direct.
        ProxySelector.setDefault(new ProxySelector() {
            @Override public List<Proxy> select(URI uri) {
                if ("socket".equals(uri.getScheme())) {
                    sleep(5);
                }
                return Collections.singletonList(Proxy.NO_PROXY);
            }
            @Override public void connectFailed(URI uri, SocketAddress address, IOException e) { }
        });
        // The route waits 10 ms before answering with an empty success body, so every request has
        // a non-zero response time.
        RideService.get().on("xray/slow/", false, c -> {
            sleep(10);
            return RideService.ok(null);
        });
        return RideService.start() + "xray/slow/";
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The socket binds a free port and closes on return, so the URL points at a port with no
     * listener and connections to it are refused.
     */
    static String closedPortUrl() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/xray/slow/";
        }
    }

    /**
     * Reads to the end and closes the stream, so each client's request is complete before its
     * record is checked.
     */
    static void readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            while (stream.read() != -1) { }
        }
    }

    interface Fetch {
        void get(String url) throws Exception;
    }

    @Test
    public void requestsOfEachClientBecomeNtRecordsWithTheirHeadersAndFailuresEr() throws Exception {
        OkHttpClient client = new OkHttpClient();
        // One fetch per client, in the order of the library names checked below. Each one goes
        // through its instrument class, as woven calls do.
        Fetch[] clients = {
            url -> readAll(((HttpURLConnection) XrayHttpInstrument.openConnection(new URL(url))).getInputStream()),
            url -> XrayOkHttpInstrument.newCall(client, new Request.Builder().url(url).build()).execute().close(),
            url -> readAll(XrayHttpClientInstrument.execute(cz.msebera.android.httpclient.impl.client.HttpClients.createDefault(),
                    new cz.msebera.android.httpclient.client.methods.HttpGet(url)).getEntity().getContent()),
            // Android's own org.apache.http.conn.ssl classes shadow the library's: a plain-HTTP client.
            url -> readAll(XrayApacheHttpClientInstrument.execute(org.apache.http.impl.client.HttpClients.createMinimal(
                    new org.apache.http.impl.conn.BasicHttpClientConnectionManager(
                            org.apache.http.config.RegistryBuilder.<org.apache.http.conn.socket.ConnectionSocketFactory>create()
                                    .register("http", org.apache.http.conn.socket.PlainConnectionSocketFactory.INSTANCE).build())),
                    new org.apache.http.client.methods.HttpGet(url)).getEntity().getContent()),
        };
        String url = slowServer();
        String refused = closedPortUrl();
        // Off the main thread, as an app makes its requests.
        Executors.newSingleThreadExecutor().submit(() -> {
            for (Fetch fetch : clients) {
                fetch.get(url);
                try {
                    fetch.get(refused);
                    // fail() throws an AssertionError, which this catch lets through, so it ends
                    // the task and comes back out of get() as an ExecutionException.
                    fail();
                } catch (IOException expected) {
                }
            }
            return null;
        }).get();
        String sent = XrayAgentTest.uploaded();
        for (String lib : new String[] {"httpsUrlConn", "okHttp", "httpClient", "ApacheHttpClient"}) {
            // Each library name must appear both as a quoted field and in the
            // "XRAY-REQ-FUNC-ST-DNS" header text.
            assertTrue(lib, sent.contains("\"" + lib + "\"") && sent.contains("XRAY-REQ-FUNC-ST-DNS: " + lib + ";"));
        }
        // One "nt" record per client for the good URL, with 200 in its status position. The split
        // count minus one counts the matches.
        assertEquals(sent, 4, sent.split("\"nt\":\\[\"[^\"]*\",\\d+,\"" + json(url) + "\",1,\\d+,200,").length - 1);
        // One "er" record per client for the refused URL.
        assertEquals(sent, 4, sent.split("\"er\":\\[\"[^\"]*\",\\d+,\"" + json(refused) + "\"").length - 1);
        assertTrue(sent, sent.contains("XRAY-TRACEID: "));
    }

    /**
     * The Java literal "\\\\/" is the regex "\\/", which matches a backslash followed by a slash,
     * the way the JSON upload escapes "/".
     */
    static String json(String url) {
        return url.replace("/", "\\\\/");
    }

    @Test
    public void webViewBridgeMessagesBecomeTheirRecords() throws Exception {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        WebViewClient client = new WebViewClient();
        // The hook wraps the client in a DeviceInfo whose delegate is the client itself, and it
        // registers the "qapmjs" bridge.
        XrayWebViewInstrument.setWebViewClient(webView, client);
        assertSame(client, ((DeviceInfo) shadowOf(webView).getWebViewClient()).delegate);
        CalledByWebview bridge = (CalledByWebview) shadowOf(webView).getJavascriptInterface("qapmjs");
        String page = "{type:'xray_monitor',url:'http://page.test/a',dataType:";
        // The "nav", "res" and "jserror" messages become "wv_nav", "wv_res" and "wv_js" records
        // respectively.
        bridge.resback(page + "'nav',payload:{navigationStart:1,responseStart:5,loadEventEnd:9}}");
        bridge.resback(page + "'res',payload:[{name:'http://page.test/a.png',duration:3}]}");
        bridge.resback(page + "'jserror',payload:[{msg:'boom',time:7}]}");
        String sent = XrayAgentTest.uploaded();
        assertTrue(sent, sent.contains("\"wv_nav\":[") && sent.contains("\"wv_res\":[") && sent.contains("\"wv_js\":["));
    }

    @Test
    public void sqliteAndBitmapHooksRunTheCallAndRecordAboveTheThreshold() throws Exception {
        // A null path gives an in-memory database.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        // A 60000 threshold keeps the first statement out of the records, and a threshold of 0
        // records the second.
        XraySDK.getAgentConfig().sqlThreshold = 60000;
        XraySqliteInstrument.execSQL(db, "CREATE TABLE below (a)");
        XraySDK.getAgentConfig().sqlThreshold = 0;
        XraySqliteInstrument.execSQL(db, "CREATE TABLE above (a)");
        // The "below" table exists, so the hook ran the statement even though it did not record
        // it.
        assertEquals(1, XraySqliteInstrument.rawQuery(db, "SELECT name FROM sqlite_master WHERE name = 'below'", null).getCount());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4 by 4 PNG gives the decode hook real bytes to decode.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        assertNotNull(XrayBitmapInstrument.decodeByteArray(png.toByteArray(), 0, png.size()));
        String sent = XrayAgentTest.uploaded();
        assertTrue(sent, sent.contains("CREATE TABLE above") && !sent.contains("CREATE TABLE below"));
        assertTrue(sent, sent.contains("\"bp\":[") && sent.contains("\"decodeByteArray\""));
    }

    @Test
    public void playerHooksFeedThePlayRecord() throws Exception {
        IjkMediaPlayer ijk = new IjkMediaPlayer();
        // The player's duration is set directly to 60000 ms, and the seek to 30000 lands halfway.
        ijk.duration = 60000;
        XrayIjkplayerInstrument.setDataSource(ijk, "http://video.test/ijk.mp4");
        XrayIjkplayerInstrument.start(ijk);
        XrayIjkplayerInstrument.invokeSeekTo((IMediaPlayer) ijk, 30000);
        assertEquals(30000, ijk.getCurrentPosition());
        XrayIjkplayerInstrument.stop(ijk);
        String path = "http://video.test/sys.mp4";
        // The shadow player needs media info for the path before prepare: 60000 ms long, with no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The real player is passed through the hook, and the one it returns is the player that
        // gets used.
        MediaPlayer player = XraySysPlayerInstrument.newQapmSysMediaPlayer(new MediaPlayer());
        player.setDataSource(path);
        player.prepare();
        player.start();
        player.stop();
        String sent = XrayAgentTest.uploaded();
        assertTrue(sent, sent.contains("\"vd\":[") && sent.contains("ijk.mp4") && sent.contains("sys.mp4"));
    }

    @Test
    public void userActionHooksRecordIr() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View button = new Button(activity);
        // Each enter call is followed by its matching exit, as the woven listener does.
        XrayTraceInstrument.enterViewOnClick(activity, button);
        XrayTraceInstrument.exitViewOnClick();
        CheckBox box = new CheckBox(activity);
        XrayTraceInstrument.enterCompoundButtonOnCheckChanged(activity, box, true);
        XrayTraceInstrument.exitCompoundButtonOnCheckChanged();
        XrayTraceInstrument.enterOnKeyDown(activity, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        XrayTraceInstrument.exitOnKeyDown();
        ListView list = new ListView(activity);
        XrayTraceInstrument.enterAdapterViewOnItemClick(activity, list, button, 2, 2);
        XrayTraceInstrument.exitAdapterViewOnItemClick();
        EditText password = new EditText(activity);
        // A password-type field whose text must never be uploaded: the assertion checks that
        // "secret" is absent.
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        XrayTraceInstrument.addTextChangedListener(password, new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override public void afterTextChanged(Editable s) { }
        });
        password.setText("secret");
        String sent = XrayAgentTest.uploaded();
        assertTrue(sent, sent.contains("\"ButtonClick\"") && sent.contains("\"ir\":[") && !sent.contains("secret"));
    }

    @Test
    public void batteryServiceRecordsByWhenTheSwitchIsOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Setting qapm_battery to 1 before init turns the battery switch on. The service that init
        // starts is then read back from the application.
        app.getSharedPreferences("qapm_info", 0).edit().putInt("qapm_battery", 1).commit();
        HarvestManager.getInstance().init(app);
        Robolectric.buildService(QapmBatteryService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        String sent = "";
        // Up to 50 rounds, each moving the main looper 120 s ahead, waiting 100 ms and uploading,
        // until a "by" record appears.
        for (int i = 0; i < 50 && !sent.contains("\"by\":["); i++) {
            ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS);
            Thread.sleep(100);
            sent = XrayAgentTest.uploaded();
        }
        assertTrue(sent, sent.contains("\"by\":["));
    }
}
