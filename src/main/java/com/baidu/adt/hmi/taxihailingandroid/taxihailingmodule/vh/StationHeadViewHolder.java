/*
 * Header row holder for the station list; it inflates the header layout and shows a
 * StationListHead's title in one text view.
 */
package com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.vh;

import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.adt.hmi.taxihailingandroid.R;
import com.baidu.adt.hmi.taxihailingandroid.common.list.BaseVH;
import com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.model.StationListHead;

public class StationHeadViewHolder extends BaseVH<StationListHead> {
    public TextView titleView;

    public StationHeadViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_station_head);
        titleView = itemView.findViewById(R.id.tv_listView_title);
    }

    @Override
    public void bindData(StationListHead data) {
        // data must be non-null; the title is passed to setText unchanged.
        titleView.setText(data.title);
    }

}
