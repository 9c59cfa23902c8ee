/*
 * Tests station choosing and boarding by QR code under Robolectric, against the ride service at
 * RideService.start(). A bare Activity, home, stands in as the caller: the static starters of
 * ChooseStationActivity and QrCodeActivity launch from it, and the test reads the intent back with
 * shadowOf(home) to build the real screen. Progress is awaited with until, which LoginTest also
 * uses, while touch and drag move the map by raw touch events, with drag first converting a
 * coordinate to a screen point. Unlike the other classes, setup passes the service URL to
 * NetManager unchanged.
 */
package com.baidu.adt.hmi.taxihailingandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.adt.hmi.taxihailingandroid.common.list.BaseListModel;
import com.baidu.adt.hmi.taxihailingandroid.network.NetManager;
import com.baidu.adt.hmi.taxihailingandroid.rideservice.RideService;
import com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.choosestation.ChooseStationActivity;
import com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.model.StationInfo;
import com.baidu.adt.hmi.taxihailingandroid.utils.LocationHelper;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;

import com.baidu.adt.hmi.taxihailingandroid.network.response.LoginResponse;
import com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.model.StationListHead;
import com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.model.TaxiOrderRequestBody;
import com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.qrcode.QrCodeActivity;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.login.LoginRepository;
import com.baidu.zxing.client.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StationsTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own caller activity and a
     * clean record of started intents.
     */
    private final Activity home = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void pointAtStandIn() {
        String url = RideService.start();
        // Here the full URL is used as both base URLs, unlike the trimmed URL in LoginTest and
        // OrdersTest.
        NetManager.setBaseUrl(url, url);
    }

    static void until(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 20 ms, idling the main looper each round so replies from the
        // service reach the views; the assertion fails once the limit runs out.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The text of the newest toast (ToastUtils shows it from the main looper). */
    static String toast() {
        // The toast is shown from work queued on the main looper, so the looper is idled before
        // the newest toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.Toast t = ShadowToast.getLatestToast();
        return ((TextView) t.getView().findViewById(android.R.id.message)).getText().toString();
    }

    private ChooseStationActivity open(Intent intent) throws InterruptedException {
        ChooseStationActivity activity = Robolectric.buildActivity(ChooseStationActivity.class, intent).setup().get();
        // More than one item, because the list's first entry is a header rather than a station.
        until(() -> activity.stationAdapter.getItemCount() > 1);
        return activity;
    }

    static void login(String phone) {
        NetManager.getService().sendSms(phone).blockingFirst();
        LoginResponse l = NetManager.getService()
                .login(phone, RideService.get().smsCode(phone), "", NetManager.getChannel(), "android").blockingFirst();
        LoginRepository.getInstance().saveLoginInfo(l.getData().getToken(), phone, l.getData().getIsInformation() + "");
    }

    /** Drags the map so that the point comes under the centre pin. */
    static void drag(ChooseStationActivity activity, LatLng to) {
        // The map projection turns the coordinate into a screen point, and the drag runs from
        // there to the centre point, which leaves that coordinate under the pin.
        touch(activity.mapView, activity.mapStationManager.mBaiduMap.getProjection().toScreenLocation(to),
                activity.mapStationManager.screenCenterPoint);
    }

    /** A finger from one point of a map to another; the same point is a tap. */
    static void touch(View map, Point from, Point to) {
        long t = SystemClock.uptimeMillis();
        // Every event carries the same time t, and the move to the target is sent twice before the
        // finger lifts.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from.x, from.y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, to.x, to.y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, to.x, to.y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, to.x, to.y, 0));
    }

    /** The start station from the list, with search, the city list and both refusals. */
    @Test
    public void startStationFromTheList() throws Exception {
        MyLocationData here = new MyLocationData.Builder().latitude(39.7950).longitude(116.5060).build();
        ChooseStationActivity.getStartStation(home, here, "北京市");
        ChooseStationActivity activity = open(shadowOf(home).getNextStartedActivity());
        // Index 0 is the header; the stations follow it.
        assertEquals("请您在推荐的已开放站点中进行选择", ((StationListHead) activity.list.get(0)).title);
        // The header plus four stations.
        assertEquals(5, activity.list.size());
        // The first station is the nearest to the given location.
        StationInfo nearest = (StationInfo) activity.list.get(1);
        assertEquals("亦庄地铁站", nearest.getName());
        AppStart.screen(activity, 81);

        // A search typed in Latin letters narrows the list to the header and a single match.
        activity.selectStation.setText("boda");
        assertEquals(2, activity.list.size());
        assertEquals("博大公园", ((StationInfo) activity.list.get(1)).getName());
        activity.selectStation.setText("科创");
        assertEquals("科创街", ((StationInfo) activity.list.get(1)).getName());

        activity.checkCityLayout.performClick();
        // The city list loads three entries.
        until(() -> activity.cityList.size() == 3);
        AppStart.screen(activity, 82);
        // Choosing a city far from the user is refused with a toast.
        activity.onItemClick(activity.cityList.get(2));
        assertEquals("选择城市距您太远，暂时无法用车", toast());
        // One's own city closes the list.
        activity.onItemClick(activity.cityList.get(1));
        assertEquals(View.GONE, activity.cityRecyclerView.getVisibility());

        // A station in another city, far from the given location, is refused when picked from the
        // list.
        StationInfo far = new StationInfo("上海市", "安亭站", "墨玉路", "31.28", "121.17", "1070.00", "201", true);
        activity.onItemClick(far);
        assertEquals("所选站点距您过远，请到站点附近约车", toast());
        activity.onItemClick(nearest);
        // A valid pick returns the station as a Parcelable extra, and assertEquals compares it by
        // equals.
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(nearest, result.getParcelableExtra(ChooseStationActivity.DATA_STATION));
    }

    /** The end station on the map, with the service's ETA; the start station is refused. */
    @Test
    public void endStationOnTheMap() throws Exception {
        login("13800000021");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.7950);
        fix.setLongitude(116.5060);
        fix.setTime(System.currentTimeMillis());
        Context app = RuntimeEnvironment.getApplication();
        // The fix is fed through the shadow LocationManager, and the wait below lasts until
        // LocationHelper has received it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        LocationHelper.getInstance().startLocation(null);
        until(() -> LocationHelper.getInstance().getLastLocation() != null);
        // The start station sits at the very coordinates of the fix.
        StationInfo start = new StationInfo("北京市", "亦庄地铁站", "荣华中路", "39.7950", "116.5060", "0.00", "101", true);
        ChooseStationActivity.getEndStation(home, start, "北京市");
        ChooseStationActivity activity = open(shadowOf(home).getNextStartedActivity());
        // The centre point is only known after the map has laid out, and drag needs it.
        until(() -> activity.mapStationManager.screenCenterPoint != null);

        // About 0.0001 degrees from the start station, so the point under the pin resolves to the
        // start itself.
        drag(activity, new LatLng(39.7951, 116.5061));
        until(() -> activity.btnChoose.getVisibility() == android.view.View.VISIBLE);
        assertEquals("起终点不可为同一站点", activity.btnChoose.getText().toString());
        // While the start station is under the pin, the choose button stays disabled and explains
        // why.
        assertTrue(!activity.btnChoose.isEnabled());

        drag(activity, new LatLng(39.8010, 116.5150));
        TextView eta = activity.mapStationManager.etaWindow.textView;
        until(() -> eta.getText().toString().contains("预计用时"));
        // 1.02 km as the crow flies, 3 minutes at 30 km/h
        assertEquals("距离起点1.0公里，预计用时3分钟", eta.getText().toString());
        // The centre pin at its own size, its bottom centre on the map's centre point.
        android.widget.ImageView pin = activity.mapStationManager.targetView;
        assertEquals(activity.mapStationManager.mapCenterbitmap.getBitmap().getHeight(), pin.getHeight());
        // The pin's bottom edge sits exactly on the map's centre point.
        assertEquals(activity.mapStationManager.screenCenterPoint.y, pin.getBottom());
        AppStart.screen(activity, 83);
        activity.btnChoose.performClick();
        StationInfo end = shadowOf(activity).getResultIntent().getParcelableExtra(ChooseStationActivity.DATA_STATION);
        // The station under the pin after the second drag is the one returned.
        assertEquals("博大公园", end.getName());
    }

    /** The camera sees the car's QR code; its text boards the order, another is refused. */
    @Test
    public void scanBoardingQrCode() throws Exception {
        String phone = "13800000051";
        login(phone);
        TaxiOrderRequestBody body = new TaxiOrderRequestBody();
        body.bookingStartStationId = "101";
        body.bookingEndStationId = "102";
        String orderNo = NetManager.getService().submitOrder(body).blockingFirst().getData().getOrderNo();
        // Status 25 gives the order a car, whose plate is then read from the order status.
        RideService.get().setStatus(orderNo, 25);
        String plate = NetManager.getService().getOrderStatusInfo(orderNo).blockingFirst().getData().getCarPlate();
        BitMatrix code = new QRCodeWriter().encode(plate, BarcodeFormat.QR_CODE, 240, 240,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        // One greyscale byte per pixel, row by row: i % 240 is x and i / 240 is y, so i = 241 is
        // pixel (1, 1). Dark modules become 0 and light ones 255.
        byte[] frame = new byte[240 * 240];
        for (int i = 0; i < frame.length; i++) {
            frame[i] = (byte) (code.get(i % 240, i / 240) ? 0 : 255);
        }
        // The camera code receives a 240 by 240 source that returns this frame each time.
        CameraManager.setFrameSource(240, 240, () -> frame);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);

        QrCodeActivity.getQrCode(home);
        QrCodeActivity activity = Robolectric.buildActivity(QrCodeActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Robolectric creates no real surface, so the test calls surfaceCreated on every callback
        // the activity registered.
        for (android.view.SurfaceHolder.Callback callback : shadowOf(activity.surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(activity.surfaceView.getHolder());
        }
        // Decoding the plate finishes the scanner and leaves the text in its result.
        until(activity::isFinishing);
        String qr = shadowOf(activity).getResultIntent().getStringExtra(QrCodeActivity.QR_INFO);
        assertEquals(plate, qr);
        // what home sends with it (HailingMainViewModel.reqOrderVerify)
        assertEquals(1008, NetManager.getService().verifyOrder(orderNo, phone, "京A99999").blockingFirst().getCode());
        assertEquals(0, NetManager.getService().verifyOrder(orderNo, phone, qr).blockingFirst().getCode());
        // After a successful verify, the order status moves on from the 25 set above.
        assertEquals("30", NetManager.getService().getOrderStatusInfo(orderNo).blockingFirst().getData().getStatusCode());
    }
}
