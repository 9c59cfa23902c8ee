/*
 * Shows the details of one trip by reusing the hailing main screen's view managers, driven by an
 * OrderDetailModel. The screen can be opened with only an order number, in which case init
 * requests the order and waits on the model's LiveData. It can also be opened with the order data
 * from the list, which is shown at once. dealOrder adjusts the status code, then either renders
 * the map, route and bottom panel in detail mode or opens HailingMainActivity. Submitting a rating
 * sets an activity result with the star count and list position, so the list can update its row.
 */
package com.baidu.adt.hmi.taxihailingandroid.usercentermodule.order;

import androidx.lifecycle.ViewModelProviders;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.hailingmain.BottomViewManager;
import com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.hailingmain.EvaluateInfoViewManager;
import com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.hailingmain.HailingMainActivity;
import com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.hailingmain.MapViewManager;
import com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.hailingmain.MiddleViewManager;
import com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.hailingmain.TopViewManager;
import com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.hailingmain.UserViewManager;
import com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.model.TaxiHailingStatus;
import com.baidu.adt.hmi.taxihailingandroid.network.response.OrderDetailResponse;

/**
 * 行程详情界面, 通过订单列表页跳转进入
 */
public class OrderDetailActivity extends HailingMainActivity implements EvaluateInfoViewManager.EvaluateCallback {

    public static final String INTENT_ORDER_NO = "ORDER_NO";
    public static final String INTENT_ORDER_INFO = "ORDER_INFO";
    public static final String INTENT_ORDER_POSITION = "ORDER_POSITION";

    public static final String INTENT_ORDER_STAR = "ORDER_STAR";

    public static final Integer REQUEST_ORDER = 1;

    /**
     * Order being shown; it comes from the intent extra, or from the model's LiveData when only
     * the order number was passed.
     */
    public OrderDetailResponse.OrderStatusData orderStatusData;

    public String orderNo;
    /**
     * Row index in the caller's list, echoed back in the result from onSubmit; it stays 0 when the
     * screen was opened through start(), because Bundle.getInt returns 0 for a missing key.
     */
    public int orderPosition;

    /**
     * True only for status codes 60, 45 and 50; dealOrder renders the detail view for these and
     * opens the main screen for every other code.
     */
    private boolean checkOrderStatus() {
        return "60".equals(orderStatusData.getStatusCode()) || "45".equals(orderStatusData.getStatusCode()) || "50".equals(orderStatusData.getStatusCode());
    }

    /**
     * Wraps the order in a new OrderDetailResponse because the map and bottom managers take the
     * response type; the evaluation panel opens only through the callback given to the bottom
     * manager, with this activity as its EvaluateCallback.
     */
    private void showInfo() {
        OrderDetailResponse bean = new OrderDetailResponse();
        bean.setData(orderStatusData);
        hailingMainViewModel.getTaxiHailingStatus().postValue(TaxiHailingStatus.DETAIL);
        mapViewManager.prepareDataWithoutStationInfo(bean);
        mapViewManager.showStationAndRoute();
        bottomViewManager.showInDetail(bean, () -> evaluateInfoViewManager.showWithResp(bean, OrderDetailActivity.this));
    }

    private void dealOrder() {

        // Status 70 is rewritten to 60 on the order object itself, so it passes checkOrderStatus
        // and is shown in detail.
        if ("70".equals(orderStatusData.getStatusCode())) {
            orderStatusData.setStatusCode("60");
        }
        if (checkOrderStatus()) {
            showInfo();
        } else {
            // This activity is not finished here, so it stays on the back stack below the main
            // screen.
            Intent intent = new Intent(this, HailingMainActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Opens the detail screen with only an order number, so init fetches the data; no result is
     * expected from this path.
     */
    public static void start(Activity act, String orderNo) {
        Intent intent = new Intent(act, OrderDetailActivity.class);
        intent.putExtra(INTENT_ORDER_NO, orderNo);
        act.startActivity(intent);
    }

    /**
     * Called by the list adapter: passes the whole order as a Parcelable with its row position and
     * starts for a result, which UserOrdersActivity handles in onActivityResult.
     */
    public static void startWithInfo(Activity act, int pos, OrderDetailResponse.OrderStatusData statusData){
        Intent intent = new Intent(act, OrderDetailActivity.class);
        intent.putExtra(INTENT_ORDER_INFO, statusData);
        intent.putExtra(INTENT_ORDER_POSITION, pos);
        act.startActivityForResult(intent, REQUEST_ORDER);
    }


    @Override
    public void exit() {
        finish();
    }


    @Override
    public void init() {
        // The view model must exist before the managers, since each one is constructed with it;
        // the factory supplies an OrderDetailModel in the base view-model field.
        hailingMainViewModel = ViewModelProviders.of(this, new OrderDetailModelFactory()).get(OrderDetailModel.class);
        topViewManager = new TopViewManager(this, hailingMainViewModel);
        middleViewManager = new MiddleViewManager(this, hailingMainViewModel);
        bottomViewManager = new BottomViewManager(this, hailingMainViewModel);
        mapViewManager = new MapViewManager(this, hailingMainViewModel);
        userViewManager = new UserViewManager(this, hailingMainViewModel);
        evaluateInfoViewManager = new EvaluateInfoViewManager(this, hailingMainViewModel);

        Bundle bundle = getIntent().getExtras();
        // Without extras, or with neither an order number nor order data, the managers are created
        // but nothing is shown.
        if (bundle == null) {
            return;
        }
        orderNo = bundle.getString(INTENT_ORDER_NO);
        orderPosition = bundle.getInt(INTENT_ORDER_POSITION);
        orderStatusData = bundle.getParcelable(INTENT_ORDER_INFO);
        if (TextUtils.isEmpty(orderNo) && orderStatusData==null) {
            return;
        }
        topViewManager.showInDetail();
        mapViewManager.showInDetail();
        middleViewManager.showInDetail();

        // Only the order number was given: the order is requested and rendered when the LiveData
        // delivers it, and again for any later value.
        if (null==orderStatusData) {
            ((OrderDetailModel)hailingMainViewModel).reqOrderInfo(orderNo);
            ((OrderDetailModel)hailingMainViewModel).getOrderInfo().observe(this, data -> {
                orderStatusData = data;
                dealOrder();
            });
        } else {
            dealOrder();
        }
    }


    @Override
    public void newIntent() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public String getPageName() {
        return "order_detail";
    }

    @Override
    public void onSubmit(int star) {
        // 提交评价成功
        bottomViewManager.toShowStar(star);
        Intent intent = new Intent();
        intent.putExtra(INTENT_ORDER_STAR, star+"");
        intent.putExtra(INTENT_ORDER_POSITION, orderPosition);
        setResult(RESULT_OK, intent);
    }

    /**
     * Cancelling the rating only closes the evaluation panel and sets no result.
     */
    @Override
    public void onCancel() {
        evaluateInfoViewManager.close();
    }
}
