/*
 * Holds an arrival estimate as four strings. The constructor takes distance before time, the
 * reverse of the field order.
 */
package com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.model;

public class EtaData {
    public String time;
    public String distance;
    public String lat;
    public String lng;

    public EtaData(String distance, String time, String lat, String lng) {
        this.time = time;
        this.distance = distance;
        this.lat = lat;
        this.lng = lng;
    }
}
