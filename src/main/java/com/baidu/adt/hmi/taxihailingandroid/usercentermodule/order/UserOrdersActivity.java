/*
 * Lists the user's trips page by page, with pull-to-refresh and load-more. Requests go through
 * UserOrdersViewModel to the repository, and results arrive in the userOrderList LiveData. That
 * LiveData's observer clears the adapter on page 1, appends later pages, and shows the empty or
 * network-error state. The page and isLastEnd fields are shared by that observer and the refresh
 * listener. A rating given in the detail screen comes back through onActivityResult and updates
 * the matching row.
 */
package com.baidu.adt.hmi.taxihailingandroid.usercentermodule.order;

import androidx.lifecycle.ViewModelProviders;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.liaoinstan.springview.container.DefaultFooter;
import com.liaoinstan.springview.container.DefaultHeader;

import com.baidu.adt.hmi.taxihailingandroid.BaseActivity;
import com.baidu.adt.hmi.taxihailingandroid.R;
import com.baidu.adt.hmi.taxihailingandroid.network.response.OrderDetailResponse;
import com.baidu.adt.hmi.taxihailingandroid.widget.PageStatusView;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.liaoinstan.springview.widget.SpringView;

public class UserOrdersActivity extends BaseActivity {

  public static final Integer REQUEST_ORDER_LIST = 1;

  public RecyclerView ordersRecyclerView;
  public UserOrdersAdapter userOrdersAdapter;
  public SpringView freshView;
  public PageStatusView statusView;

  public UserOrdersViewModel userOrdersViewModel;

  /**
   * Page shown or being requested, starting at 1; the observer uses it to choose between replacing
   * and appending rows.
   */
  public int page = 1;
  public final int size = 15;
  /**
   * Stops load-more from sending requests once set; refresh clears it.
   */
  public boolean isLastEnd = false;

  @Override
  public int getContentViewId() {
    return R.layout.user_order_list;
  }

  @Override
  public String getPageName() {
    return "order_list";
  }

  /**
   * 跳转到行程列表页面
   */
  public static void toOrderList(Activity activity) {
    Intent intent = new Intent(activity, UserOrdersActivity.class);
    activity.startActivityForResult(intent, REQUEST_ORDER_LIST);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // getOrderData must run first because it creates userOrdersViewModel, which initView observes.
    getOrderData();
    initView();
    viewClickEvent();
  }

  /**
   * 获取行程列表数据
   */
  public void getOrderData() {
    showLoading();
    // ViewModelProviders returns the same instance for this activity on repeat calls, so a retry
    // reuses the existing LiveData and its observer.
    userOrdersViewModel = ViewModelProviders.of(this, new UserOrdersViewModelFactory()).get(UserOrdersViewModel.class);
    userOrdersViewModel.getOrderList(page, size);
  }

  /**
   * 初始化行程数据列表控件
   */
  public void initView() {
    setTitle("行程订单");
    ordersRecyclerView = findViewById(R.id.orders_recycler_view);
    ordersRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    userOrdersAdapter = new UserOrdersAdapter(this);
    freshView = findViewById(R.id.fresh_view);
    statusView = findViewById(R.id.status_view);
    ordersRecyclerView.setAdapter(userOrdersAdapter);

    userOrdersViewModel.userOrderList.observe(this, list -> {
      freshView.onFinishFreshAndLoad();
      dismissLoading();
      // The repository posts null when a request fails; the decrement here undoes the load-more
      // increment.
      if (list == null) {
        ToastUtils.showShort("网络服务异常，请刷新重试");
        if (page > 1) {
          page--;
        }
        onNetError();
        return;
      }
      // Page 1 replaces the whole list, so a refresh drops rows from later pages; the empty state
      // appears only when the first page has no rows.
      if (page == 1) {
        userOrdersAdapter.orderList.clear();
        if(list.size()==0){
          freshView.setVisibility(View.GONE);
          statusView.onEmptyView(R.drawable.icon_status_order, "暂无行程订单");
        }else {
          freshView.setVisibility(View.VISIBLE);
          statusView.hideAll();
        }
      }
      // A page shorter than the page size marks the end.
      if (list.size() < size) {
        // With size 15, a last page of exactly 15 rows leaves loading open; the next load-more
        // then gets 0 rows and sets this flag.
        isLastEnd = true;
      }
      userOrdersAdapter.orderList.addAll(list);
      userOrdersAdapter.notifyDataSetChanged();
    });
    freshView.setHeader(new DefaultHeader(this));
    freshView.setFooter(new DefaultFooter(this));

    // Being offline at creation shows the error view at once, but the request already started in
    // getOrderData still runs.
    if (!NetworkUtils.isConnected()) {
      onNetError();
    }
  }

  /**
   * 刷新/加载更多操作
   */
  public void viewClickEvent() {
    freshView.setListener(new SpringView.OnFreshListener() {
      @Override
      public void onRefresh() {
        // The response is delivered asynchronously, so clearing isLastEnd after the call still
        // happens before the observer runs.
        page = 1;
        userOrdersViewModel.getOrderList(page, size);
        isLastEnd = false;
      }

      @Override
      public void onLoadmore() {
        // No request is made here, so the footer's loading state has to be ended directly.
        if (isLastEnd) {
          ToastUtils.showShort("已经全部加载啦");
          freshView.onFinishFreshAndLoad();
        } else {
          // The page is incremented before the request, and it is rolled back if the request
          // fails.
          userOrdersViewModel.getOrderList(++page, size);
        }
      }
    });
  }

  private void onNetError() {
    statusView.onNetError("网络出问题了~请您查看网络设置\n点击刷新，重新加载", new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Retrying rebuilds the view model lookup and reloads from page 1.
        page = 1;
        getOrderData();
      }
    });
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Only RESULT_OK with data is handled; OrderDetailActivity sets it in onSubmit with the star
    // string and the row position.
    if (resultCode == RESULT_OK && data!=null) {
      String star = data.getStringExtra(OrderDetailActivity.INTENT_ORDER_STAR);
      int position = data.getIntExtra(OrderDetailActivity.INTENT_ORDER_POSITION, 0);
      // A star of "0" leaves the row as it is; otherwise the row gets the score, status text 已完成
      // and code 50, which getColor shows in the finish colour.
      if (!star.equals("0")) {
        OrderDetailResponse.OrderStatusData statusData = userOrdersAdapter.orderList.get(position);
        statusData.setEvaluateScore(star);
        statusData.setStatus("已完成");
        statusData.setStatusCode("50");
        userOrdersAdapter.notifyDataSetChanged();
      }
    }
  }
}
