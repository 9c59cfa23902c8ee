/*
 * List row that carries a city name and reports view type 3 to the shared BaseListModel list.
 */
package com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.model;

import com.baidu.adt.hmi.taxihailingandroid.common.list.BaseListModel;

public class CityInfo extends BaseListModel {
    public String city;

    public CityInfo(String city) {
        this.city = city;
    }

    @Override
    public int getType() {
        return 3;
    }
}
