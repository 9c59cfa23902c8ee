/*
 * Base for list rows; getType returns one of the three TYPE constants the adapter switches on.
 */
package com.baidu.adt.hmi.taxihailingandroid.common.list;

/**
 * Basic list model.
 */
public abstract class BaseListModel {

    public static final int TYPE_STATION_ITEM = 0x01;
    public static final int TYPE_STATION_HEAD = 0x02;
    public static final int TYPE_STATION_CITY = 0x03;

    public abstract int getType();

}
