/*
 * Exercises the home screen's order flow against the local RideService. Each test logs in a fresh
 * user through the service's SMS login, then builds HailingMainActivity at a simulated GPS fix and
 * watches its view model and views. Server state is changed through RideService's data object and
 * order statuses, and the screen's reaction is awaited with until. until advances Robolectric's
 * main looper in 100 ms steps while real time passes for the network calls. The @Before step
 * restores the service data from a snapshot and retires earlier orders, so each test begins with
 * the same stations and no live order.
 */
package com.baidu.adt.hmi.taxihailingandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.Toast;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.graphics.Point;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.hailingmain.HailingMainActivity;
import com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.hailingmain.TopViewManager;
import com.baidu.adt.hmi.taxihailingandroid.network.NetManager;
import com.baidu.adt.hmi.taxihailingandroid.network.response.LoginResponse;
import com.baidu.adt.hmi.taxihailingandroid.rideservice.RideService;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.login.LoginRepository;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.adt.hmi.taxihailingandroid.utils.LocationHelper;
import com.google.gson.JsonParser;
import com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.model.CheckMainStatus;
import com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.model.TaxiHailingStatus;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.order.OrderCancelActivity;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.order.UserOrdersActivity;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.servicecenter.OpenCityAndTimeActivity;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.servicecenter.ServiceCenterActivity;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.setting.SettingActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HailingMainActivityTest {
    /**
     * Static because JUnit builds a new instance per test; it numbers the logins so each test gets
     * its own phone, for example the third login uses 13900000003. Past 99 the %02d suffix grows
     * to three digits.
     */
    private static int users;
    /**
     * A deep copy of the service data taken on the first login only, before any test has changed
     * stations, announcements or cars.
     */
    private static JsonObject data;
    private String base;
    private HailingMainActivity a;

    @Before
    public void login() throws Exception {
        // The location client of an earlier test's application is left behind.
        LocationHelper.instance = null;
        // Started first so RideService.get() has data to snapshot or restore.
        RideService.start();
        if (data == null) {
            data = RideService.get().data.deepCopy();
        }
        // Puts back a deep copy of each snapshot key, so one test's edits never reach the snapshot
        // or the next test. Keys a test adds that the snapshot lacks are left as they are.
        for (String key : data.keySet()) {
            RideService.get().data.add(key, data.get(key).deepCopy());
        }
        String url = RideService.start();
        // Drops the URL's last character before it is given to NetManager.
        base = url.substring(0, url.length() - 1);
        NetManager.setBaseUrl(base, base);
        // Earlier tests' orders neither wait nor hold a car.
        for (String no = RideService.get().lastOrderNo(); no != null && !"10000".equals(no); no = "" + (Integer.parseInt(no) - 1)) {
            RideService.get().setStatus(no, 60);
        }
        String phone = "139000000" + String.format("%02d", ++users);
        // blockingFirst makes both requests synchronous, so the token exists before the activity
        // is built. The login uses the SMS code the service issued for this phone.
        NetManager.getService().sendSms(phone).blockingFirst();
        LoginResponse l = NetManager.getService().login(phone, RideService.get().smsCode(phone), "", NetManager.getChannel(), "android").blockingFirst();
        LoginRepository.getInstance().saveLoginInfo(l.getData().getToken(), phone, "1");
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so the home screen never stops to request them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA);
    }

    /**
     * Finishes the previous screen and drops the location client so a new one is made for the new
     * screen. A latitude of 0 means no fix at all, whatever the longitude.
     */
    private HailingMainActivity open(double lat, double lng) {
        if (a != null) {
            a.finish();
            LocationHelper.instance = null;
        }
        if (lat != 0) {
            locate(lat, lng);
        }
        return a = Robolectric.buildActivity(HailingMainActivity.class).setup().get();
    }

    private void locate(double lat, double lng) {
        // A fresh GPS fix, timestamped now, with 10 m accuracy, delivered through the shadow
        // LocationManager.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** Runs the main looper, letting the ride service answer, until the condition holds. */
    private void until(BooleanSupplier condition) throws InterruptedException {
        // The 10 s limit is wall-clock time. The condition is checked before any idling, so one
        // that already holds returns at once.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // The failure message records what the screen shows and the newest order, to tell
                // a stuck flow from a slow one.
                fail("timed out; banner: " + text(R.id.tv_top_content) + " status " + a.hailingMainViewModel.getTaxiHailingStatus().getValue() + " toast " + toast() + " order " + RideService.get().lastOrderNo());
            }
            // Each round advances simulated time by 100 ms, then sleeps 10 ms of real time so the
            // ride service's responses can arrive.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    private String text(int id) {
        View v = a.findViewById(id);
        // A hidden view reads as "", so text checks fail while it is hidden. The id must be a
        // TextView, or the cast throws.
        return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
    }

    private String banner() {
        // Checks the container, because the text view can stay visible inside a hidden banner row.
        return a.findViewById(R.id.ll_top_content).getVisibility() == View.VISIBLE ? text(R.id.tv_top_content) : "";
    }

    /** Opens the home screen at the 亦庄 stations and waits until an order can start from there. */
    private HailingMainActivity ready() throws Exception {
        open(39.7951, 116.5061);
        // Returns only after startReady holds, so callers can choose stations and order at once.
        until(this::startReady);
        return a;
    }

    /**
     * The self-check has passed and the recommended start station and the fix are set. Its first
     * pass may set INIT, which clears both while the name stays in its hidden row; they come back.
     */
    private boolean startReady() {
        return CheckMainStatus.CheckStatus.CHECK_OK.equals(a.checkMainStatusManager.getCheckMainStatus().getCheckStatus())
                && a.hailingMainViewModel.getStartStationInfo().getValue() != null
                && a.hailingMainViewModel.getLocationData().getValue() != null && "亦庄地铁站".equals(text(R.id.tv_start_name));
    }

    /** Chooses the end station as ChooseStationActivity returns it (request 2). */
    private void chooseEnd(int index) throws Exception {
        // Passes the station at this index of the loaded station list as the "station" extra, with
        // request code 2 and RESULT_OK, straight to onActivityResult.
        Intent result = new Intent().putExtra("station", a.hailingMainViewModel.getInitStationInfo().getValue().get(index));
        a.onActivityResult(2, Activity.RESULT_OK, result);
        String name = a.hailingMainViewModel.getInitStationInfo().getValue().get(index).getName();
        // Waits for both the end name and the order button, because ordering before the button
        // shows would be ignored.
        until(() -> name.equals(text(R.id.tv_end_name)) && a.findViewById(R.id.tv_start_order).getVisibility() == View.VISIBLE);
    }

    /** Back to choosing stations: INIT, which moves on to START_STATION once a station is chosen. */
    private boolean backHome() {
        TaxiHailingStatus status = a.hailingMainViewModel.getTaxiHailingStatus().getValue();
        return TaxiHailingStatus.INIT.equals(status) || TaxiHailingStatus.START_STATION.equals(status);
    }

    private void click(int id) {
        a.findViewById(id).performClick();
    }

    private void status(String orderNo, int code, TaxiHailingStatus expected) throws Exception {
        RideService.get().setStatus(orderNo, code);
        until(() -> expected.equals(a.hailingMainViewModel.getTaxiHailingStatus().getValue()));
    }

    private String ordered() throws Exception {
        click(R.id.tv_start_order);
        // Returns the newest order number only once the screen is waiting for a car, so it is the
        // order this tap created.
        until(() -> TaxiHailingStatus.WAIT_TAKE_ORDER.equals(a.hailingMainViewModel.getTaxiHailingStatus().getValue()));
        return RideService.get().lastOrderNo();
    }

    /** The newest toast's text; ToastUtils shows its text in a view of its own. */
    private String toast() {
        Toast t = ShadowToast.getLatestToast();
        // Null when no toast was shown. When the shadow holds text, that text is used; otherwise
        // the text is read from the toast's custom view.
        if (t == null || ShadowToast.getTextOfLatestToast() != null) {
            return ShadowToast.getTextOfLatestToast();
        }
        // The custom view is either the TextView itself or a layout holding one with id
        // android.R.id.message.
        return t.getView() instanceof TextView ? ((TextView) t.getView()).getText().toString()
                : ((TextView) t.getView().findViewById(android.R.id.message)).getText().toString();
    }

    private void dialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
    }

    /** No network, no fix, a closed city, an announcement, closed hours; then all pass. */
    @Test
    public void selfCheckBanners() throws Exception {
        // Points both URLs at a local port with no ride service, so the first checks find no
        // network.
        NetManager.setBaseUrl("http://127.0.0.1:1", "http://127.0.0.1:1");
        // Latitude 0 skips the fix, so once the network is back the banner waits for a location.
        open(0, 0);
        until(() -> banner().equals("当前网络不可用，请检查你的网络设置"));
        AppStart.screen(a, 101);
        NetManager.setBaseUrl(base, base);
        until(() -> banner().equals("定位中..."));
        AppStart.screen(a, 102);
        // With the network and a fix at the stations, the check passes and recommends a station.
        locate(39.7951, 116.5061);
        until(() -> banner().equals(TopViewManager.HAS_REC));

        // A fix in a city with no open service, which makes the banner offer the open-city list.
        open(28.234, 112.945);
        until(() -> banner().equals("当前定位城市未开放服务") && text(R.id.tv_top_msg_hint).equals("查看已开放城市"));
        AppStart.screen(a, 103);
        click(R.id.ll_top_content);
        assertEquals(OpenCityAndTimeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        RideService.get().data.getAsJsonObject("announce").addProperty("state", 1);
        open(39.7951, 116.5061);
        until(() -> banner().equals("服务区内道路施工，部分站点临时调整"));
        AppStart.screen(a, 104);

        // The announcement is turned off again so it does not hide the hours banner.
        RideService.get().data.getAsJsonObject("announce").addProperty("state", 0);
        // The city's only period has empty day and time lists, so no time counts as open.
        RideService.get().data.getAsJsonObject("available_period").add("北京市", JsonParser.parseString("[{\"day\":[],\"time\":[]}]"));
        open(39.7951, 116.5061);
        until(() -> banner().equals("当前不在运营时间") && text(R.id.tv_top_msg_hint).equals("查看运营时间"));
        AppStart.screen(a, 105);
    }

    /** The nearest station is chosen, none when far; locate-me chooses it again. */
    @Test
    public void stationsNearTheUser() throws Exception {
        ready();
        assertEquals(TopViewManager.HAS_REC, banner());
        AppStart.screen(a, 111);
        // Moves the start away from the nearest station (index 2) so the locate-me tap has
        // something to undo.
        a.hailingMainViewModel.getStartStationInfo().setValue(a.hailingMainViewModel.getInitStationInfo().getValue().get(2));
        click(R.id.iv_location_init);
        until(() -> "亦庄地铁站".equals(text(R.id.tv_start_name)));

        // A fix far from every station leaves no start chosen and shows the hint instead.
        open(39.915, 116.404);
        until(() -> banner().equals("Hi，附近无可推荐站点，请输入起点站点~"));
        assertEquals("请输入起始地", text(R.id.tv_start_hint));
        AppStart.screen(a, 112);
    }

    /** A tapped marker is chosen; a drag that ends within 200 m of a station snaps to it. */
    @Test
    public void tapAndDragChooseStations() throws Exception {
        // A station added next to the first, so a tap on its marker can be told apart from the
        // default choice.
        RideService.get().data.getAsJsonArray("stations").add(JsonParser.parseString(
                "{\"id\":\"105\",\"city\":\"北京市\",\"name\":\"荣华北路\",\"bd_lat\":\"39.7955\",\"bd_lng\":\"116.5064\"}"));
        ready();
        MapView map = a.mapViewManager.mMapView;
        Point marker = map.getMap().getProjection().toScreenLocation(new LatLng(39.7955, 116.5064));
        // The marker must lie inside the map view, or the touch would miss it.
        assertTrue(marker.x > 0 && marker.x < map.getWidth() && marker.y > 0 && marker.y < map.getHeight());
        StationsTest.touch(map, marker, marker);
        until(() -> "荣华北路".equals(text(R.id.tv_start_name)));
        AppStart.screen(a, 113);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // About 30 m south of 亦庄地铁站, moved under the centre pin.
        Point near = map.getMap().getProjection().toScreenLocation(new LatLng(39.7947, 116.5060));
        // Drags from the point near the station to the map's centre, so the centre pin ends about
        // 30 m from 亦庄地铁站, well within the 200 m snap.
        StationsTest.touch(map, near, new Point(map.getWidth() / 2, map.getHeight() / 2));
        until(() -> "亦庄地铁站".equals(text(R.id.tv_start_name)));
    }

    /** An order in progress comes back on start. */
    @Test
    public void orderInProgressIsRestored() throws Exception {
        ready();
        chooseEnd(1);
        String orderNo = ordered();
        // The order gets a car before the screen closes, so the new screen must restore it, not
        // start over.
        RideService.get().setStatus(orderNo, 20);
        a.finish();
        open(39.7951, 116.5061);
        until(() -> a.findViewById(R.id.tv_scan).getVisibility() == View.VISIBLE);
        // Index 1 of the station list, as chosen above.
        assertEquals("博大公园", text(R.id.tv_end_name));
        AppStart.screen(a, 121);
    }

    /** Route preview, then the order goes in with the verified second rider; the server's 900 is shown. */
    @Test
    public void previewAndSubmit() throws Exception {
        ready();
        chooseEnd(0);
        // With end station 0 the server rejects the order. The error toast shows and both station
        // choosers stay clickable for a new choice.
        click(R.id.tv_start_order);
        until(() -> "创建订单失败，请稍后重试！".equals(toast()));
        assertTrue(a.findViewById(R.id.fl_choose_start).isClickable() && a.findViewById(R.id.fl_choose_end).isClickable());
        chooseEnd(1);
        until(() -> banner().startsWith("从现在出发，预计1分钟步行到站点，"));
        AppStart.screen(a, 131);
        // Request 10 returns the verified second rider's name and ID, as the verify screen would.
        a.onActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("VERIFY_INFO", 1)
                .putExtra("RESULT_NAME", "张三").putExtra("RESULT_ID", "110101199001011234"));
        // The rider count is posted to the main thread; the user taps after it shows.
        shadowOf(Looper.getMainLooper()).idle();
        String orderNo = ordered();
        assertEquals("正在为你寻找附近的自动驾驶汽车...", banner());
        assertEquals("2", text(R.id.tv_show_person_num_bottom));
        // Reads the order back from the server to check that the rider count and the second rider
        // reached the order.
        JsonObject order = FaceEnrolTest.post("ordercar/order_detail/", LoginRepository.getInstance().getLoginToken(),
                "order_no", orderNo).getAsJsonObject("data");
        assertEquals("2 张三 110101199001011234", order.get("passenger_num").getAsString() + " "
                + order.get("peer_name").getAsString() + " " + order.get("peer_id_num").getAsString());
        AppStart.screen(a, 132);
        assertTrue(orderNo != null);
    }

    /** The trip runs through its statuses with the car moving; then it is rated. */
    @Test
    public void tripAndRating() throws Exception {
        ready();
        chooseEnd(1);
        String orderNo = ordered();
        status(orderNo, 20, TaxiHailingStatus.WAIT_CAR);
        // The car's plate appears once it is assigned.
        until(() -> text(R.id.tv_car_plate).startsWith("京A"));
        until(() -> a.hailingMainViewModel.getRawCarLocation().getValue() != null);
        String first = a.hailingMainViewModel.getRawCarLocation().getValue().getBdLat();
        // Waits for a second, different latitude, which shows the car's position is updated and
        // not just set once.
        until(() -> !first.equals(a.hailingMainViewModel.getRawCarLocation().getValue().getBdLat()));
        AppStart.screen(a, 141);
        status(orderNo, 25, TaxiHailingStatus.ARRIVE_START);
        assertEquals("请尽快抵达上车站点，车辆到达上车点后只可等待10分钟", banner());
        status(orderNo, 30, TaxiHailingStatus.DRIVING);
        AppStart.screen(a, 142);
        status(orderNo, 45, TaxiHailingStatus.ENDING);
        assertEquals(View.VISIBLE, a.findViewById(R.id.fl_evaluate_info).getVisibility());
        AppStart.screen(a, 143);
        // Four stars and a choice of satisfied, but no tag yet, so the commit is refused with the
        // toast below.
        click(R.id.iv_star_4);
        click(R.id.tv_satisfied);
        click(R.id.tv_commit);
        until(() -> "您需要完成当前评价".equals(toast()));
        GridView grid = a.findViewById(R.id.grid_view);
        // The grid's items are made into child views only when asked, so it is filled before its
        // first tag is tapped.
        shadowOf(grid).populateItems();
        grid.getChildAt(0).performClick();
        AppStart.screen(a, 144);
        click(R.id.tv_commit);
        until(this::backHome);
        // The server now holds the score that was given.
        assertEquals("4", NetManager.getService().getOrderStatusInfo(orderNo).blockingFirst().getData().getEvaluateScore());
    }

    /** With no car free the crowding tip shows once for the order; a timed-out order offers a re-order. */
    @Test
    public void crowdingTipTimeoutAndReorder() throws Exception {
        ready();
        chooseEnd(1);
        String orderNo = ordered();
        // No cars left on the service, so the waiting order shows the crowding tip.
        RideService.get().data.add("cars", new JsonArray());
        until(() -> banner().equals("当前叫车人数过多，请耐心等待哦！"));
        AppStart.screen(a, 152);
        click(R.id.iv_top_close);
        // Three more polls, 5 s apart, leave it closed.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
        // Closing the tip keeps it closed for this order even while it is still crowded.
        assertEquals("", banner());
        status(orderNo, 70, TaxiHailingStatus.WAIT_OVER_TIME);
        assertEquals("十分抱歉，未找到可用的自动驾驶车辆，请稍后呼叫", banner());
        AppStart.screen(a, 151);
        click(R.id.tv_re_order);
        // The re-order creates a new order number and the screen waits for a car again.
        until(() -> !orderNo.equals(RideService.get().lastOrderNo()));
        until(() -> TaxiHailingStatus.WAIT_TAKE_ORDER.equals(a.hailingMainViewModel.getTaxiHailingStatus().getValue()));
    }

    /** Cancel while a car is sought; a rejected cancel; cancel a trip with a car. */
    @Test
    public void cancelOrders() throws Exception {
        ready();
        chooseEnd(1);
        String orderNo = ordered();
        click(R.id.tv_cancel_order);
        AppStart.screen(a, 161);
        // The negative button is the one that goes through with the cancel here; afterwards the
        // screen returns to choosing stations.
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        until(this::backHome);
        // Cancelling again after the order is already cancelled makes the server refuse, shown as
        // a toast.
        a.hailingMainViewModel.reqCancelOrder();
        until(() -> "取消失败".equals(toast()));

        // A slightly moved fix plus locate-me sets the start again after the cancel cleared it.
        locate(39.7952, 116.5062);
        click(R.id.iv_location_init);
        // The cancel's INIT clears the start station and the fix; they are set again.
        until(this::startReady);
        chooseEnd(1);
        status(ordered(), 20, TaxiHailingStatus.WAIT_CAR);
        until(() -> a.findViewById(R.id.tv_cancel_travel).getVisibility() == View.VISIBLE);
        click(R.id.tv_cancel_travel);
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        // Cancelling a trip that has a car opens the cancel-details screen, not the home screen.
        until(() -> {
            Intent next = shadowOf(a).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(OrderCancelActivity.class.getName());
        });
    }

    /** The user panel and its entries; two back presses leave. */
    @Test
    public void userPanelAndExit() throws Exception {
        ready();
        click(R.id.iv_portrait);
        // The phone shown in the panel is masked.
        assertTrue(text(R.id.tv_user_phone).contains("****"));
        AppStart.screen(a, 171);
        click(R.id.tv_order);
        // getNextStartedActivity removes each intent it returns, so each assertion checks the
        // screen its own tap started.
        assertEquals(UserOrdersActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        click(R.id.tv_contact);
        assertEquals(ServiceCenterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        click(R.id.tv_setting);
        assertEquals(SettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        click(R.id.iv_customer_service);
        // The customer-service icon opens the phone dialog, not another activity.
        assertTrue(a.middleViewManager.bottomPhoneDialog.isShowing);

        a.onBackPressed();
        // The first back press only warns; the screen stays open.
        until(() -> "再按一次退出程序".equals(toast()));
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // Leaving the home screen starts MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
