/*
 * Exercises the order history list, order cancelling, rating a trip from its detail screen and the
 * settings rows under Robolectric, against the ride service at RideService.start(). Each test
 * first seeds service state directly: login logs in over NetManager's blocking calls, submit books
 * a one-rider trip from station 101 to 102, and RideService.get().setStatus moves an order to a
 * chosen status code. Only after that does it build the screens and drive them with clicks and
 * drags. Replies arrive off the main thread, so waitFor polls while idling the main looper until
 * the screen reflects them. Each test logs in with a phone number of its own, and nothing here
 * clears the stored login between tests.
 */
package com.baidu.adt.hmi.taxihailingandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.adt.hmi.taxihailingandroid.log.HLog;
import com.baidu.adt.hmi.taxihailingandroid.network.NetManager;
import com.baidu.adt.hmi.taxihailingandroid.network.response.LoginResponse;
import com.baidu.adt.hmi.taxihailingandroid.rideservice.RideService;
import com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.model.TaxiOrderRequestBody;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.WebViewActivity;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.login.LoginRepository;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.order.OrderCancelActivity;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.order.OrderCancelAdapter;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.order.OrderDetailActivity;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.order.UserOrdersActivity;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.order.UserOrdersAdapter;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.setting.ScanFaceSettingActivity;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.setting.SettingActivity;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.update.UpdateManager;
import com.baidu.adt.hmi.taxihailingandroid.utils.Util;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrdersTest {

    @Before
    public void pointAtStandIn() {
        String url = RideService.start();
        String base = url.substring(0, url.length() - 1);
        // The base URL loses its last character, just as in LoginTest.
        NetManager.setBaseUrl(base, base);
    }

    static void login(String phone) {
        // The service issues a code only after a send request, so the code read next exists only
        // once this call has completed.
        NetManager.getService().sendSms(phone).blockingFirst();
        LoginResponse l = NetManager.getService()
                .login(phone, RideService.get().smsCode(phone), "", NetManager.getChannel(), "android").blockingFirst();
        // The profile flag is stored as a string: an isInformation of 1 becomes "1".
        LoginRepository.getInstance().saveLoginInfo(l.getData().getToken(), phone, l.getData().getIsInformation() + "");
    }

    static String submit() {
        TaxiOrderRequestBody body = new TaxiOrderRequestBody();
        body.bookingStartStationId = "101";
        body.bookingEndStationId = "102";
        body.riderNum = "1";
        // Only the order number is returned; tests pass it to setStatus or the cancel and detail
        // calls.
        return NetManager.getService().submitOrder(body).blockingFirst().getData().getOrderNo();
    }

    /** Runs the main looper while the replies come back, until done. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 20 ms, about four seconds in all. Idling the looper on each round
        // lets the replies posted back to the main thread update the views.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Fails the test when the condition never became true within the limit.
        assertTrue(done.getAsBoolean());
    }

    /** The text of the newest toast (ToastUtils shows it from the main looper). */
    static String toast() {
        ShadowLooper.idleMainLooper();
        // Reads the message view inside the newest toast.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    /** Drags a finger over the view from y0 to y1. */
    static void drag(View view, float y0, float y1) {
        // DOWN at y0, ten MOVE events 10 ms apart spaced evenly toward y1, then UP at 120 ms, all
        // at x = 100. Going from 600 to 100, the moves land at 550, 500 and so on down to 100.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, y1, 0));
        // Lets any refresh or load-more started by the gesture post its work before the caller
        // waits.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void ordersComeInPagesOfFifteenWithRefreshLoadMoreAndEmptyState() throws Exception {
        login("13800000021");
        UserOrdersActivity empty = Robolectric.buildActivity(UserOrdersActivity.class).setup().get();
        // A fresh user has no orders, so the list shows its empty-state view and message.
        waitFor(() -> empty.statusView.getVisibility() == View.VISIBLE);
        assertEquals("暂无行程订单", empty.statusView.messageView.getText().toString());
        AppStart.screen(empty, 60);

        // The status codes are assigned in turn by i % 4, so the newest two of the 26 are i = 25
        // (45) and i = 24 (60), which the assertions below rely on.
        int[] codes = {60, 45, 50, 70};
        for (int i = 0; i < 26; i++) {
            RideService.get().setStatus(submit(), codes[i % 4]);
        }
        // One more order left at its submitted status becomes the newest, or live, entry; that
        // makes 27 orders in all, one page of 15 plus 12.
        submit();
        UserOrdersActivity list = Robolectric.buildActivity(UserOrdersActivity.class).setup().get();
        // The first load fills exactly one page of 15.
        waitFor(() -> list.userOrdersAdapter.getItemCount() == 15);
        ShadowLooper.idleMainLooper();
        // Newest first: the live order, then 45 (to rate), 60 (cancelled).
        TextView live = list.ordersRecyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_status);
        TextView toRate = list.ordersRecyclerView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_status);
        assertEquals("进行中", live.getText().toString());
        assertEquals(UserOrdersAdapter.COLOR_ING, live.getCurrentTextColor());
        assertEquals("待评价", toRate.getText().toString());
        assertEquals(UserOrdersAdapter.COLOR_PRAISE, toRate.getCurrentTextColor());
        AppStart.screen(list, 61);

        // Pull up at the bottom: page 2 holds the last 12, which ends the list.
        list.ordersRecyclerView.scrollToPosition(14);
        ShadowLooper.idleMainLooper();
        drag(list.freshView, 600, 100);
        waitFor(() -> list.userOrdersAdapter.getItemCount() == 27);
        // Page 2 returned fewer than 15 orders (12), and that marks the list as ended.
        assertTrue(list.isLastEnd);
        list.ordersRecyclerView.scrollToPosition(26);
        ShadowLooper.idleMainLooper();
        drag(list.freshView, 600, 100);
        // Once the list has ended, another pull-up gives only a toast and adds no orders.
        assertEquals("已经全部加载啦", toast());

        // Pull down at the top: page 1 again.
        list.ordersRecyclerView.scrollToPosition(0);
        ShadowLooper.idleMainLooper();
        // Pulling down at the top reloads page 1 alone, which drops the count back to 15 and
        // clears the end flag.
        drag(list.freshView, 100, 600);
        waitFor(() -> list.userOrdersAdapter.getItemCount() == 15);
        assertFalse(list.isLastEnd);
    }

    @Test
    public void cancelSendsTheChosenGroupAndReasonAndNothingBeforeAChoice() throws Exception {
        login("13800000023");
        String orderNo = submit();
        // A trip with a car: home's 狠心取消 cancels it with no reason, then opens this page.
        RideService.get().setStatus(orderNo, 20);
        assertEquals(0, NetManager.getService().cancelOrder(orderNo, "", "").blockingFirst().getCode());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderCancelActivity.class)
                .putExtra(OrderCancelActivity.INTENT_ORDER_ID, orderNo);
        OrderCancelActivity cancel = Robolectric.buildActivity(OrderCancelActivity.class, intent).setup().get();
        // The page is ready once all three reason groups have loaded.
        waitFor(() -> cancel.adapter.getCount() == 3);
        ShadowLooper.idleMainLooper();

        cancel.tvCommit.performClick();
        // Committing before any reason is chosen leaves the page open.
        assertFalse(cancel.isFinishing());

        // Open the second group (the list's first row is its header) and choose its first reason.
        OrderCancelAdapter.GroupViewHolder second =
                (OrderCancelAdapter.GroupViewHolder) cancel.expandableListView.getChildAt(2).getTag();
        second.llTop.performClick();
        ShadowLooper.idleMainLooper();
        // Read again after the expand because the list lays its rows out anew, and the holder
        // fetched earlier may no longer belong to this row.
        second = (OrderCancelAdapter.GroupViewHolder) cancel.expandableListView.getChildAt(2).getTag();
        second.item.llContent.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        // The view model records the chosen reason's id, and the commit below sends it.
        assertEquals(100, (int) cancel.userOrdersViewModel.chooseReason.getValue());
        AppStart.screen(cancel, 62);

        cancel.tvCommit.performClick();
        // A successful commit finishes the page, then the success toast is shown.
        waitFor(cancel::isFinishing);
        assertEquals("提交成功", toast());
        // The order is read back straight from the service to check what the commit actually sent.
        JsonObject order = FaceEnrolTest.post("ordercar/order_detail/", LoginRepository.getInstance().getLoginToken(),
                "order_no", orderNo).getAsJsonObject("data");
        assertEquals("60", order.get("status_code").getAsString());
        // The cancelled order carries the chosen group as cancel_type and the reason as
        // cancel_msg, and the assertion joins the two with a space.
        assertEquals("等待太久 车辆迟迟未出发", order.get("cancel_type").getAsString() + " " + order.get("cancel_msg").getAsString());
    }

    /** A row opens the trip's detail; rating it there marks the row done on return and after a refresh. */
    @Test
    public void detailRatesAnEndedTripAndTheRowShowsDone() throws Exception {
        login("13800000024");
        // Status 45 makes the trip ended but not yet rated, which is what shows the rate button
        // below.
        RideService.get().setStatus(submit(), 45);
        UserOrdersActivity list = Robolectric.buildActivity(UserOrdersActivity.class).setup().get();
        waitFor(() -> list.userOrdersAdapter.getItemCount() == 1);
        ShadowLooper.idleMainLooper();
        list.ordersRecyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The row opens the detail screen for a result, so the intent is read from the
        // started-for-result record.
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("亦庄地铁站", ((TextView) detail.findViewById(R.id.tv_start_name)).getText().toString());
        View rate = detail.findViewById(R.id.tv_to_evaluate);
        assertEquals(View.VISIBLE, rate.getVisibility());
        AppStart.screen(detail, 63);

        rate.performClick();
        detail.findViewById(R.id.iv_star_5).performClick();
        detail.findViewById(R.id.tv_satisfied).performClick();
        GridView grid = detail.findViewById(R.id.grid_view);
        // Robolectric does not lay out the grid's rows by itself, so populateItems creates them
        // before the first one is clicked.
        shadowOf(grid).populateItems();
        grid.getChildAt(0).performClick();
        detail.findViewById(R.id.tv_commit).performClick();
        // The rating only counts as saved once the detail screen has set RESULT_OK, and that
        // result is what the list acts on.
        waitFor(() -> shadowOf(detail).getResultCode() == Activity.RESULT_OK);
        assertEquals(View.GONE, rate.getVisibility());
        AppStart.screen(detail, 64);
        // Robolectric does not pass results between separately built activities, so the detail's
        // result intent is handed to the list by hand.
        list.onActivityResult(OrderDetailActivity.REQUEST_ORDER, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        ShadowLooper.idleMainLooper();
        TextView status = list.ordersRecyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_status);
        assertEquals("已完成", status.getText().toString());
        // The current list object is kept so the wait below can detect the refresh by reference: a
        // new object means new data arrived.
        Object shown = list.userOrdersViewModel.userOrderList.getValue();
        drag(list.freshView, 100, 600);
        waitFor(() -> list.userOrdersViewModel.userOrderList.getValue() != shown);
        ShadowLooper.idleMainLooper();
        status = list.ordersRecyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_status);
        // After a refresh from the service, the row still shows done, so the rating was stored on
        // the service as well.
        assertEquals("已完成", status.getText().toString());
    }

    /** The settings rows: update check, clear cache, rate the app and the pages they open. */
    @Test
    public void settingsCheckUpdateClearCacheRateAndOpenPages() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A mounted card of its own, so that clearing leaves the machine's files alone.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 2048 bytes written into the log directory give the cache a known size to show and then
        // clear.
        File log = new File(HLog.getLogDir(), "taxi.log");
        FileIOUtils.writeFileFromBytesByStream(log, new byte[2048]);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The cache row formats the size with the same Util.convertSize the test uses, so the two
        // strings match whatever that format is.
        assertEquals(Util.convertSize(2048), settings.cacheView.getText().toString());
        AppStart.screen(settings, 65);

        settings.findViewById(R.id.version_box).performClick();
        // Before anything is published, the version check reports that the app is already up to
        // date.
        waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // Publishing a version code one above the app's own makes the check find a newer version.
        RideService.get().publish(AppUtils.getAppVersionCode() + 1, "9.9", "新版本", 0, new byte[16]);
        try {
            settings.findViewById(R.id.version_box).performClick();
            waitFor(() -> UpdateManager.getInstance().updateDialog != null);
            assertTrue(UpdateManager.getInstance().updateDialog.alertDialog.isShowing());
            AppStart.screen(settings, 66);
            UpdateManager.getInstance().updateDialog.dismiss();
        } finally {
            // Puts back an empty release so later tests see no update, even if an assertion above
            // failed.
            RideService.get().publish(0, "", "", 0, new byte[0]);
        }

        settings.findViewById(R.id.cache_box).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(log.exists());
        // Clearing deletes the log file, and the cache row then shows the formatted size of zero.
        assertEquals(Util.convertSize(0), settings.cacheView.getText().toString());

        ShadowActivity shadow = shadowOf(settings);
        settings.findViewById(R.id.comment_box).performClick();
        // With no app able to handle the market link, rating the app only shows a toast.
        assertEquals("未找到可用的应用商店，请确认您是否正确安装应用商店", ShadowToast.getTextOfLatestToast());
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + settings.getPackageName()));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "Store";
        // Registers an app for the market link so the same click can now start it.
        shadowOf(settings.getPackageManager()).addResolveInfoForIntent(market, store);
        settings.findViewById(R.id.comment_box).performClick();
        // The started intent carries the market URI built from the package name.
        assertEquals(market.getData(), shadow.getNextStartedActivity().getData());

        int[] pages = {R.id.about_us_box, R.id.protocol_box, R.id.privacy_box};
        // Paired with the rows by index: about us, service terms, privacy.
        String[] urls = {"https://about.example/#/dutaxi/presentation", "file:////android_asset/doc/service_protocol.html",
                "file:////android_asset/doc/privacy.html"};
        for (int i = 0; i < pages.length; i++) {
            settings.findViewById(pages[i]).performClick();
            Intent page = shadow.getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(urls[i], page.getStringExtra(WebViewActivity.KEY_URL));
        }
        settings.findViewById(R.id.car_person_identify).performClick();
        // The car-person identify row opens the face settings screen.
        assertEquals(ScanFaceSettingActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
