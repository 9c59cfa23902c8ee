/*
 * Section header row for the station list; it holds a title and reports view type 2 to
 * BaseListModel.
 */
package com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.model;

import com.baidu.adt.hmi.taxihailingandroid.common.list.BaseListModel;

public class StationListHead extends BaseListModel {

    public String title;

    public StationListHead(String title) {
        this.title = title;
    }

    @Override
    public int getType() {
        return 2;
    }
}
