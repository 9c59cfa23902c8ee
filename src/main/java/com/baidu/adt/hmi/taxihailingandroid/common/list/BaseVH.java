package com.baidu.adt.hmi.taxihailingandroid.common.list;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Base list view holder: inflates its row layout into the list without attaching it.
 */
public abstract class BaseVH<T extends BaseListModel> extends RecyclerView.ViewHolder {

    /**
     * Null until setListener is called.
     */
    public OnItemClickListener listener;

    public BaseVH(ViewGroup parent, @LayoutRes int layoutId) {
        // Not attached: RecyclerView adds the row itself, while the parent still supplies the
        // layout's params.
        super(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    public abstract void bindData(T data);

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
