/*
 * Shows a mixed list of station headers, city rows and station rows in a RecyclerView, picking a
 * view holder per row by the integer type each BaseListModel reports. RecyclerView first asks
 * getItemViewType, creates the matching holder in onCreateViewHolder, then onBindViewHolder casts
 * the holder and model to the matching pair and binds them. One OnItemClickListener, if set, is
 * handed to new holders and also attached to each bound row so a tap reports that row's model. The
 * list reference is shared with the caller and replaced by setData.
 */
package com.baidu.adt.hmi.taxihailingandroid.common.list;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.model.CityInfo;
import com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.model.StationInfo;
import com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.model.StationListHead;
import com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.vh.StationCityVH;
import com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.vh.StationHeadViewHolder;
import com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.vh.StationViewHolder;

import java.util.List;

/**
 * Base list adapter.
 */
public class BaseListAdapter extends RecyclerView.Adapter<BaseVH<? extends BaseListModel>> {

    /**
     * May be null, which getItemCount reports as an empty list; the adapter keeps the caller's
     * list rather than a copy.
     */
    public List<? extends BaseListModel> dataList;
    public OnItemClickListener listener;

    public BaseListAdapter(List<? extends BaseListModel> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getItemCount() {
        if (dataList == null) {
            return 0;
        }
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The returned type must be one of the three TYPE constants, since both switches below
        // only handle those values.
        return dataList.get(position).getType();
    }

    /**
     * Only swaps the reference and does not notify RecyclerView, so callers must trigger a refresh
     * themselves.
     */
    public void setData(List<? extends BaseListModel> dataList) {
        this.dataList = dataList;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull final BaseVH<? extends BaseListModel> holder, int position) {
        final BaseListModel model = dataList.get(position);

        // The holder's type was set from getItemViewType for this position, so the casts pair each
        // holder class with its model class, for example TYPE_STATION_CITY pairs StationCityVH
        // with CityInfo.
        switch (holder.getItemViewType()) {
            case BaseListModel.TYPE_STATION_HEAD:
                ((StationHeadViewHolder) holder).bindData((StationListHead) model);
                break;
            case BaseListModel.TYPE_STATION_CITY:
                ((StationCityVH) holder).bindData((CityInfo) model);
                break;
            case BaseListModel.TYPE_STATION_ITEM:
                ((StationViewHolder) holder).bindData((StationInfo) model);
                break;
            default:
                break;
        }

        // A listener set after a row is bound only takes effect on that row's next bind; with no
        // listener, no click handler is attached here.
        if (listener != null) {
            holder.itemView.setOnClickListener(v -> listener.onItemClick(model));
        }
    }

    @NonNull
    @Override
    public BaseVH<? extends BaseListModel> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseVH mViewHolder = null;
        switch (viewType) {
            case BaseListModel.TYPE_STATION_HEAD:
                mViewHolder = new StationHeadViewHolder(parent);
                break;
            case BaseListModel.TYPE_STATION_CITY:
                mViewHolder = new StationCityVH(parent);
                break;
            case BaseListModel.TYPE_STATION_ITEM:
                mViewHolder = new StationViewHolder(parent);
                break;
            default:
                break;
        }
        // The listener is given to the holder only at creation, so holders created before
        // setListener keep whatever they got then.
        if (listener != null) {
            mViewHolder.setListener(listener);
        }
        return mViewHolder;
    }

}
