/*
 * Adapter for the message center list that binds each operation's name, time and description into
 * a text row and reports row taps to the listener given at construction. It owns its list: refresh
 * copies the given entries into it and notifies RecyclerView, so later changes to the caller's
 * list do not change what is shown.
 */
package com.baidu.adt.hmi.taxihailingandroid.op;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.adt.hmi.taxihailingandroid.R;
import com.baidu.adt.hmi.taxihailingandroid.network.response.OperationResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心
 */

public class OpListAdapter extends RecyclerView.Adapter<OpListAdapter.PagerViewHolder> {
    /**
     * Starts empty so getItemCount returns 0 before the first refresh.
     */
    public List<OperationResponse.Operation> list = new ArrayList<>();
    public OnItemClickListener onItemClickListener;

    public OpListAdapter(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Clears and then copies, so the adapter keeps its own list instance; a null argument would
     * make addAll throw.
     */
    public void refresh(List<OperationResponse.Operation> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull PagerViewHolder holder, int position) {
        holder.bindData(list.get(position));
    }

    @NonNull
    @Override
    public PagerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_op_text, parent, false);
        return new PagerViewHolder(view, onItemClickListener);
    }

    public static class PagerViewHolder extends RecyclerView.ViewHolder {
        public TextView opNameView;
        public TextView opTimeView;
        public TextView opDescView;
        public OnItemClickListener onItemClickListener;

        public PagerViewHolder(@NonNull View itemView, OnItemClickListener onItemClickListener) {
            super(itemView);
            opNameView = itemView.findViewById(R.id.op_name);
            opTimeView = itemView.findViewById(R.id.op_time);
            opDescView = itemView.findViewById(R.id.op_desc);
            this.onItemClickListener = onItemClickListener;
        }

        public void bindData(OperationResponse.Operation opItem) {
            opNameView.setText(opItem.name);
            opTimeView.setText(opItem.time);
            opDescView.setText(opItem.desc);

            // With no listener the row gets no click handler; otherwise the handler is set again
            // on every bind so a recycled row opens the entry it shows now.
            if (onItemClickListener != null) {
                itemView.setOnClickListener(v -> onItemClickListener.onItemClick(opItem));
            }
        }

    }

    public interface OnItemClickListener {
        void onItemClick(OperationResponse.Operation operation);
    }
}
