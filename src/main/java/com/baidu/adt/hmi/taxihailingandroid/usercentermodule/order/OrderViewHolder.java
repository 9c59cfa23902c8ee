/*
 * Holds the views of one trip-list row, looked up once from the inflated item view so
 * UserOrdersAdapter can fill them on every bind without repeating findViewById.
 */
package com.baidu.adt.hmi.taxihailingandroid.usercentermodule.order;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.adt.hmi.taxihailingandroid.R;

public class OrderViewHolder extends RecyclerView.ViewHolder {
    public TextView orderTimeText;
    public TextView orderStatusText;      // 订单状态
    public TextView orderStartAddrText;
    public TextView orderEndAddrText;
    /**
     * Visible only for orders awaiting a rating; the adapter hides it at the start of each bind
     * because rows are recycled.
     */
    public ImageView waitEvaluateImage;
    /**
     * Visible only when the order's isFirst flag is set.
     */
    public View firstFlag;

    public TextView priceView;         // 行程车费

    public OrderViewHolder(View itemView) {
        super(itemView);
        orderTimeText = itemView.findViewById(R.id.tv_book_time);
        orderStatusText = itemView.findViewById(R.id.tv_status);
        orderStartAddrText = itemView.findViewById(R.id.tv_book_start_addr);
        orderEndAddrText = itemView.findViewById(R.id.tv_book_end_addr);
        waitEvaluateImage = itemView.findViewById(R.id.order_wait_status);
        firstFlag = itemView.findViewById(R.id.first_flag);

        priceView = itemView.findViewById(R.id.tv_price);

    }
}
