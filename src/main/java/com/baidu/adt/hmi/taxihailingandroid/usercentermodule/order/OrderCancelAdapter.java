/*
 * Adapts the list of cancel-reason groups for a ListView, one row per group. Each row has a title,
 * an arrow icon and an ExpandableLayoutItem, which receives the whole list, the row index, the
 * activity and this adapter. Expansion lives in each group's isExpand flag rather than in the row
 * views, so every getView brings a recycled row back in line. Tapping a row header sets that
 * group's flag, clears the flags of all others and redraws the list.
 */
package com.baidu.adt.hmi.taxihailingandroid.usercentermodule.order;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.adt.hmi.taxihailingandroid.R;
import com.baidu.adt.hmi.taxihailingandroid.network.response.CancelReasonResponse;
import com.baidu.adt.hmi.taxihailingandroid.widget.library.ExpandableLayoutItem;

import java.util.ArrayList;

public class OrderCancelAdapter extends BaseAdapter {

    public final OrderCancelActivity activity;
    /**
     * setData replaces this with the caller's own list, not a copy.
     */
    public ArrayList<CancelReasonResponse.Data> reasonList = new ArrayList<>();

    public OrderCancelAdapter(OrderCancelActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return reasonList.size();
    }

    @Override
    public Object getItem(int i) {
        return reasonList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final GroupViewHolder holder;
        if (view == null) {
            // A row is inflated only when no recycled view is given; its views are looked up once
            // and kept in the tag.
            view = LayoutInflater.from(activity).inflate(R.layout.expand_view_item, viewGroup, false);
            holder = new GroupViewHolder();
            holder.tvTitle = view.findViewById(R.id.tv_title);
            holder.ivHint = view.findViewById(R.id.iv_icon);
            holder.llTop = view.findViewById(R.id.ll_top);
            holder.item = view.findViewById(R.id.row);
            view.setTag(holder);
        } else {
            holder = (GroupViewHolder) view.getTag();
        }
        if (reasonList != null && i < reasonList.size() && reasonList.get(i) != null) {
            // only one group is expanded at a time
            holder.llTop.setOnClickListener(v -> {
                if (reasonList != null && reasonList.size() > 0) {
                    for (int j = 0; j < reasonList.size(); j++) {
                        if (j != i) {
                            reasonList.get(j).isExpand = false;
                        } else {
                            // Tapping the open group closes it, so all groups can end up
                            // collapsed.
                            reasonList.get(j).isExpand = !reasonList.get(j).isExpand;
                        }
                    }
                    notifyDataSetChanged();
                }
            });

            holder.item.setData(reasonList, i, activity, this);

            holder.tvTitle.setText(reasonList.get(i).title);
            // The last group gets the rounded-bottom drawable only while collapsed; other rows and
            // an open last group use plain white.
            if (i == reasonList.size() - 1 && !reasonList.get(i).isExpand) {
                holder.llTop.setBackgroundResource(R.drawable.white_bottom_corner);
            } else {
                holder.llTop.setBackgroundColor(Color.WHITE);
            }

            if (reasonList.get(i).isExpand) {
                // show or hide runs only when the view's state differs from isExpand, so rebinding
                // an unchanged row does not replay the arrow animation.
                if (!holder.item.isOpened()) {
                    holder.item.show();
                    onOpenItem(holder.ivHint, true);
                }
            } else {
                if (holder.item.isOpened()) {
                    holder.item.hide();
                    onOpenItem(holder.ivHint, false);
                }
            }
        }
        return view;
    }

    private void onOpenItem(ImageView icon, boolean isOpen) {
        if (isOpen) {
            //开启
            ObjectAnimator.ofFloat(icon, "rotation", 0, 180).start();

        } else {
            // Closing turns the arrow from 180 to 360, which looks the same as 0, so the next
            // open, starting at 0, does not jump.
            ObjectAnimator.ofFloat(icon, "rotation", 180, 360).start();
        }
    }

    public void setData(ArrayList<CancelReasonResponse.Data> list) {
        // A null list is ignored and the current list stays.
        if (list == null) {
            return;
        }
        this.reasonList = list;
        if (list.size() != 0) {
            // The first group starts expanded.
            list.get(0).isExpand = true;
        }
        notifyDataSetChanged();
    }

    /**
     * Holds a row's four views and is stored as that row's tag.
     */
    public static class GroupViewHolder {
        public TextView tvTitle;
        public ImageView ivHint;
        public LinearLayout llTop;
        public ExpandableLayoutItem item;
    }

    public static class ChildViewHolder {
        public TextView tvTitle;
        public ImageView ivHint;
        public View allView;
    }
}
