package com.baidu.adt.hmi.taxihailingandroid.common.list;

/**
 * Broadcast when click item.
 */
public interface OnItemClickListener {

    /**
     * Called when user click on the item.
     *
     * @param model The data model.
     */
    void onItemClick(BaseListModel model);

}
