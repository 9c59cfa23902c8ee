/*
 * Binds trip orders to OrderViewHolder rows and derives each row's status text, text colour and
 * waiting-for-rating marker from the order's status code. UserOrdersActivity owns and fills
 * orderList, and calls notifyDataSetChanged after each change. Tapping a row opens
 * OrderDetailActivity for a result that carries the row position, so a rating given there can be
 * written back into this list.
 */
package com.baidu.adt.hmi.taxihailingandroid.usercentermodule.order;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.adt.hmi.taxihailingandroid.R;
import com.baidu.adt.hmi.taxihailingandroid.TaxiApplication;
import com.baidu.adt.hmi.taxihailingandroid.network.response.OrderDetailResponse;
import com.blankj.utilcode.util.SpanUtils;

import java.util.ArrayList;

public class UserOrdersAdapter extends RecyclerView.Adapter<OrderViewHolder> {
    public ArrayList<OrderDetailResponse.OrderStatusData> orderList = new ArrayList<>();

    public Activity act;

    public static final int COLOR_PRAISE = Color.parseColor("#F44E4E");
    public static final int COLOR_FINISH = Color.parseColor("#2674FF");
    public static final int COLOR_CANCEL = Color.parseColor("#662A3E64");
    public static final int COLOR_ING = Color.parseColor("#33D5B1");

    public UserOrdersAdapter(Activity act) {
        this.act = act;
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the application context; parent is passed only for layout params and the
        // view is not attached.
        View itemView = LayoutInflater.from(TaxiApplication.getApplication()).inflate(
                R.layout.item_order_info, parent, false);
        return new OrderViewHolder(itemView);
    }

    /**
     * Builds the price text with the amount at font size 25, followed by the 元 suffix at size 12.
     */
    private SpannableStringBuilder formatPrice(TextView priceView, String price) {
        return SpanUtils.with(priceView)
                .append(price)
                .setFontSize(25, true)
                .append("元")
                .setFontSize(12, true)
                .create();
    }

    @Override
    public void onBindViewHolder(OrderViewHolder holder, int position) {
        OrderDetailResponse.OrderStatusData statusData = orderList.get(position);
        holder.orderTimeText.setText(statusData.getBookingTime());
        holder.orderStartAddrText.setText(statusData.getBookingStartAddr());
        holder.orderEndAddrText.setText(statusData.getBookingEndAddr());

        // The server's status text is the default and later checks overwrite it in order: 70
        // becomes 已取消, 45 becomes 待评价 with the marker, and 5, 10, 13, 20, 25 and 30 become 进行中.
        String text = statusData.getStatus();
        holder.orderStatusText.setText(text);
        // Reset on every bind because a recycled row may still show the marker from another order.
        holder.waitEvaluateImage.setVisibility(View.GONE);

        if ( statusData.getStatusCode().equals("70") )
            holder.orderStatusText.setText("已取消");

        //设置待评价
        if ( statusData.getStatusCode().equals("45") ) {
            holder.orderStatusText.setText("待评价");
            //待评价
            holder.waitEvaluateImage.setVisibility(View.VISIBLE);
        }

        if (statusData.getStatusCode().equals("30")
        || statusData.getStatusCode().equals("5")
                || statusData.getStatusCode().equals("10")
        || statusData.getStatusCode().equals("13")
        || statusData.getStatusCode().equals("20")
        || statusData.getStatusCode().equals("25")
                ) {
            holder.orderStatusText.setText("进行中");
        }

        holder.firstFlag.setVisibility(statusData.isFirst() ? View.VISIBLE : View.GONE);

        holder.orderStatusText.setTextColor(getColor(statusData.getStatusCode()));

        // The captured position comes back from the detail screen and is what UserOrdersActivity
        // uses to find this row again.
        holder.itemView.setOnClickListener(v->{
            OrderDetailActivity.startWithInfo(act, position, statusData);
        });

        holder.priceView.setText(formatPrice(holder.priceView, statusData.getPrice()));
    }

    /**
     * Maps a status code to a text colour: 60 and 70 share the cancel colour, 50 gets the finish
     * colour, 45 the rating colour, and every other code, including unknown ones, the in-progress
     * colour.
     */
    private int getColor(String statusBookingCode) {
        switch (statusBookingCode) {
            case "60":
            case "70":    // 已经取消了
                return COLOR_CANCEL;
            case "50":
                return COLOR_FINISH;
            case "45":
                return COLOR_PRAISE;
            default:
                return COLOR_ING;
        }
    }


    @Override
    public int getItemCount() {
        return orderList.size();
    }
}
