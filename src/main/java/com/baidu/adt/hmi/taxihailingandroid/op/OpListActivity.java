/*
 * Message center screen that lists operations fetched by OpViewModel in a RecyclerView, with a
 * PageStatusView switching between loading, error, empty and content states. onCreate attaches an
 * observer to the view model's operation LiveData before starting the request, so every result
 * passes through one branch. A null result, which the view model sets on failure, shows a network
 * error with tap to reload; tapping a row opens its url in WebViewActivity.
 */
package com.baidu.adt.hmi.taxihailingandroid.op;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.adt.hmi.taxihailingandroid.BaseActivity;
import com.baidu.adt.hmi.taxihailingandroid.R;
import com.baidu.adt.hmi.taxihailingandroid.network.response.OperationResponse;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.WebViewActivity;
import com.baidu.adt.hmi.taxihailingandroid.widget.PageStatusView;
import com.blankj.utilcode.util.NetworkUtils;

public class OpListActivity extends BaseActivity implements OpListAdapter.OnItemClickListener {
    public PageStatusView statusView;
    public RecyclerView recyclerView;
    public OpListAdapter opListAdapter;

    public static void startNewActivity(Context context) {
        Intent intent = new Intent(context, OpListActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("消息中心");
        statusView = findViewById(R.id.status_view);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        opListAdapter = new OpListAdapter(this);
        recyclerView.setAdapter(opListAdapter);

        OpViewModel opViewModel = new OpViewModel();
        // Each outcome first ends the loading state; null means the request failed, and a response
        // that reports itself empty shows the empty view.
        opViewModel.getOpList().observe(this, response -> {
            dismissLoading();
            if (response == null) {
                onNetError(opViewModel);
            } else if (!response.isEmpty()) {
                statusView.hideAll();
                opListAdapter.refresh(response.data);
            } else {
                statusView.onEmptyView(R.drawable.icon_status_message, "暂无消息");
            }
        });

        // The request is sent even when offline; the connectivity check then shows the error view
        // at once instead of waiting for the request to fail.
        loadData(opViewModel);
        if (!NetworkUtils.isConnected()) {
            onNetError(opViewModel);
        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_op_list;
    }

    private void onNetError(OpViewModel opViewModel) {
        // Retry reuses the same view model, so its result reaches the observer registered in
        // onCreate.
        statusView.onNetError("网络出问题了~请您查看网络设置\n点击刷新，重新加载", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(opViewModel);
            }
        });
    }

    private void loadData(OpViewModel opViewModel) {
        // Shows the loading indicator that the observer dismisses on every outcome.
        showLoading();
        opViewModel.reqOpList();
    }

    @Override
    public String getPageName() {
        return "operation_list";
    }

    @Override
    public void onItemClick(OperationResponse.Operation operation) {
        WebViewActivity.startNewActivityWithShare(this, operation.name, operation.url);
    }
}
