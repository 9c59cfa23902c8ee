/*
 * List row holder that inflates the open-city item layout and shows a CityInfo's city name in its
 * single text view.
 */
package com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.vh;

import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.adt.hmi.taxihailingandroid.R;
import com.baidu.adt.hmi.taxihailingandroid.common.list.BaseVH;
import com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.model.CityInfo;

public class StationCityVH extends BaseVH<CityInfo> {

    public TextView tvCityName;

    public StationCityVH(ViewGroup parent) {
        super(parent, R.layout.item_open_city);
        tvCityName = itemView.findViewById(R.id.tv_city_name);
    }

    @Override
    public void bindData(CityInfo data) {
        // data must be non-null; the city field is shown exactly as given.
        tvCityName.setText(data.city);
    }
}
