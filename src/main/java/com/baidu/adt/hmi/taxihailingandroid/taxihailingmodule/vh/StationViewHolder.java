/*
 * Row holder for one station; it fills three text views from a StationInfo: the name, a short
 * address and the distance with a kilometre unit.
 */
package com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.vh;

import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.adt.hmi.taxihailingandroid.R;
import com.baidu.adt.hmi.taxihailingandroid.common.list.BaseVH;
import com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.model.StationInfo;

public class StationViewHolder extends BaseVH<StationInfo> {

    public TextView tvStationName;
    public TextView tvStationAddr;
    public TextView tvDistance;

    public StationViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_station_info);
        tvStationName = itemView.findViewById(R.id.tv_station_name);
        tvStationAddr = itemView.findViewById(R.id.tv_station_addr);
        tvDistance = itemView.findViewById(R.id.tv_distance);
    }

    @Override
    public void bindData(StationInfo data) {
        tvStationName.setText(data.getName());
        tvStationAddr.setText(data.getShortAddr());
        // Appends the kilometre unit to getKm(): a value of 2.5 shows as "2.5公里". Because
        // String.format prints %s for null as "null", a missing value shows as "null公里".
        tvDistance.setText(String.format("%s公里", data.getKm()));
    }
}
