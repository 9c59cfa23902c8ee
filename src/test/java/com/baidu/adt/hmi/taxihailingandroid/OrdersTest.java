package com.baidu.adt.hmi.taxihailingandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.adt.hmi.taxihailingandroid.network.NetManager;
import com.baidu.adt.hmi.taxihailingandroid.network.response.LoginResponse;
import com.baidu.adt.hmi.taxihailingandroid.rideservice.RideService;
import com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.model.TaxiOrderRequestBody;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.login.LoginRepository;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.order.OrderCancelActivity;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.order.OrderCancelAdapter;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.order.UserOrdersActivity;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.order.UserOrdersAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrdersTest {

    @Before
    public void pointAtStandIn() {
        String url = RideService.start();
        String base = url.substring(0, url.length() - 1);
        NetManager.setBaseUrl(base, base);
    }

    static void login(String phone) {
        NetManager.getService().sendSms(phone).blockingFirst();
        LoginResponse l = NetManager.getService()
                .login(phone, RideService.get().smsCode(phone), "", NetManager.getChannel(), "android").blockingFirst();
        LoginRepository.getInstance().saveLoginInfo(l.getData().getToken(), phone, l.getData().getIsInformation() + "");
    }

    static String submit() {
        TaxiOrderRequestBody body = new TaxiOrderRequestBody();
        body.bookingStartStationId = "101";
        body.bookingEndStationId = "102";
        return NetManager.getService().submitOrder(body).blockingFirst().getData().getOrderNo();
    }

    /** Runs the main looper while the replies come back, until done. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The text of the newest toast (ToastUtils shows it from the main looper). */
    static String toast() {
        ShadowLooper.idleMainLooper();
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    /** Drags a finger over the view from y0 to y1. */
    static void drag(View view, float y0, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, y1, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void ordersComeInPagesOfFifteenWithRefreshLoadMoreAndEmptyState() throws Exception {
        login("13800000021");
        UserOrdersActivity empty = Robolectric.buildActivity(UserOrdersActivity.class).setup().get();
        waitFor(() -> empty.statusView.getVisibility() == View.VISIBLE);
        assertEquals("暂无行程订单", empty.statusView.messageView.getText().toString());
        AppStart.screen(empty, 60);

        int[] codes = {60, 45, 50, 70};
        for (int i = 0; i < 26; i++) {
            RideService.get().setStatus(submit(), codes[i % 4]);
        }
        submit();
        UserOrdersActivity list = Robolectric.buildActivity(UserOrdersActivity.class).setup().get();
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
        assertTrue(list.isLastEnd);
        list.ordersRecyclerView.scrollToPosition(26);
        ShadowLooper.idleMainLooper();
        drag(list.freshView, 600, 100);
        assertEquals("已经全部加载啦", toast());

        // Pull down at the top: page 1 again.
        list.ordersRecyclerView.scrollToPosition(0);
        ShadowLooper.idleMainLooper();
        drag(list.freshView, 100, 600);
        waitFor(() -> list.userOrdersAdapter.getItemCount() == 15);
        assertFalse(list.isLastEnd);
    }

    @Test
    public void cancelSendsTheChosenGroupAndReasonAndNothingBeforeAChoice() throws Exception {
        login("13800000023");
        String orderNo = submit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderCancelActivity.class)
                .putExtra(OrderCancelActivity.INTENT_ORDER_ID, orderNo);
        OrderCancelActivity cancel = Robolectric.buildActivity(OrderCancelActivity.class, intent).setup().get();
        waitFor(() -> cancel.adapter.getCount() == 3);
        ShadowLooper.idleMainLooper();

        cancel.tvCommit.performClick();
        assertFalse(cancel.isFinishing());

        // Open the second group (the list's first row is its header) and choose its first reason.
        OrderCancelAdapter.GroupViewHolder second =
                (OrderCancelAdapter.GroupViewHolder) cancel.expandableListView.getChildAt(2).getTag();
        second.llTop.performClick();
        ShadowLooper.idleMainLooper();
        second = (OrderCancelAdapter.GroupViewHolder) cancel.expandableListView.getChildAt(2).getTag();
        second.item.llContent.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(100, (int) cancel.userOrdersViewModel.chooseReason.getValue());
        AppStart.screen(cancel, 62);

        cancel.tvCommit.performClick();
        waitFor(cancel::isFinishing);
        assertEquals("提交成功", toast());
        assertEquals("60", NetManager.getService().getOrderStatusInfo(orderNo).blockingFirst().getData().getStatusCode());
    }
}
