/*
 * Lets the user choose a reason for cancelling an order and submit it. onCreate registers
 * observers on UserOrdersViewModel's cancelReason, chooseReason and cancelResult, then requests
 * the reason list. OrderCancelAdapter shows the reasons as expandable groups in a ListView with a
 * header and a footer. The submit button turns active once chooseReason holds an index. Submitting
 * decodes that index into a group and an item and shows loading; the cancelResult observer then
 * dismisses it and either finishes or reports failure.
 */
package com.baidu.adt.hmi.taxihailingandroid.usercentermodule.order;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.adt.hmi.taxihailingandroid.BaseActivity;
import com.baidu.adt.hmi.taxihailingandroid.R;
import com.baidu.adt.hmi.taxihailingandroid.network.response.BaseResponse;
import com.baidu.adt.hmi.taxihailingandroid.network.response.CancelReasonResponse;
import com.baidu.adt.hmi.taxihailingandroid.widget.PageStatusView;
import com.blankj.utilcode.util.ToastUtils;

public class OrderCancelActivity extends BaseActivity {

    public static final String INTENT_ORDER_ID = "order_id";
    public ListView expandableListView;
    public TextView tvCommit;
    public PageStatusView statusView;
    public LinearLayout llContent;

    public String orderId;

    public OrderCancelAdapter adapter;
    public UserOrdersViewModel userOrdersViewModel;


    public static void start(Context context, String orderId) {
        Intent intent = new Intent(context, OrderCancelActivity.class);
        intent.putExtra(INTENT_ORDER_ID, orderId);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("取消行程");

        statusView = findViewById(R.id.page_status);
        llContent = findViewById(R.id.ll_content);
        tvCommit = findViewById(R.id.tv_commit);
        expandableListView = findViewById(R.id.expand_list_view);

        userOrdersViewModel = ViewModelProviders.of(OrderCancelActivity.this, new UserOrdersViewModelFactory())
                .get(UserOrdersViewModel.class);

        // Null if the extra is missing; it is only passed through to setCancelReason.
        orderId = getIntent().getStringExtra(INTENT_ORDER_ID);
        adapter = new OrderCancelAdapter(this);
        expandableListView.setDivider(getResources().getDrawable(R.drawable.divider));
        expandableListView.setDividerHeight(2);
        View headerView = LayoutInflater.from(OrderCancelActivity.this).inflate(R.layout.item_cancel_head, null);
        // Header and footer are added before setAdapter, which ListView required on older Android
        // versions.
        expandableListView.addHeaderView(headerView);
        View footView = LayoutInflater.from(OrderCancelActivity.this).inflate(R.layout.item_cancel_foot, null);
        expandableListView.addFooterView(footView);
        expandableListView.setAdapter(adapter);

        userOrdersViewModel.cancelReason.observe(OrderCancelActivity.this, new Observer<CancelReasonResponse>() {
            @Override
            public void onChanged(CancelReasonResponse cancelReasonResponse) {
                // A null response, null data or an empty list all show the empty page instead of
                // the list.
                if (cancelReasonResponse != null && cancelReasonResponse.data != null && cancelReasonResponse.data.size() != 0) {
                    llContent.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.GONE);
                    // The adapter keeps this list by reference, so the expansion flags it sets
                    // land in the same objects that cancelReason holds.
                    adapter.setData(cancelReasonResponse.getData());
                } else {
                    llContent.setVisibility(View.GONE);
                    statusView.onEmptyView(R.drawable.icon_status_order, "暂无信息");
                }
            }
        });

        // Requested after the observer is registered; the result arrives through cancelReason.
        userOrdersViewModel.getCancelReason();

        userOrdersViewModel.chooseReason.observe(OrderCancelActivity.this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // The submit button looks disabled until a reason is chosen. Later events never
                // disable it again.
                if (integer != null && integer > -1) {
                    tvCommit.setBackground(getResources().getDrawable(R.drawable.blue_corner_8));
                    tvCommit.setClickable(true);
                }
            }
        });

        // the chosen reason is encoded as group * 100 + item
        tvCommit.setOnClickListener(v -> {
            Integer chooseIndex = userOrdersViewModel.chooseReason.getValue();
            // Before a reason is chosen the index is -1, and a tap does nothing.
            if (chooseIndex != null && chooseIndex > -1) {
                CancelReasonResponse response = userOrdersViewModel.cancelReason.getValue();
                // For example, an index of 203 gives group 2 and item 3; the split only works
                // while item indexes stay below 100.
                int first = (int) chooseIndex / 100;
                int second = (int) chooseIndex % 100;
                // Bounds are rechecked against the current list, so a stale index cannot reach a
                // missing group or item.
                if (response != null && response.getData() != null && response.getData().size() > first
                        && response.getData().get(first).getItem().size() > second) {
                    // Loading is dismissed by the cancelResult observer, on success or failure.
                    showLoading();
                    userOrdersViewModel.setCancelReason(orderId, response.data.get(first).title, response.data.get(first).getItem().get(second));
                }
            }
        });
        userOrdersViewModel.cancelResult.observe(this, new Observer<BaseResponse>() {
            @Override
            public void onChanged(BaseResponse baseResponse) {
                dismissLoading();
                // Code 0 closes the screen; any other code or a null response keeps it open for
                // another try.
                if (baseResponse != null && baseResponse.getCode() == 0) {
                    ToastUtils.showShort("提交成功");
                    finish();
                } else {
                    ToastUtils.showShort("提交失败");
                }
            }
        });
    }

    @Override
    public String getPageName() {
        return "cancel_travel_reason";
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_order_cancel;
    }

}
