/*
 * Gson model of the area list. data holds the areas, and each area's bounds is a list of points.
 */
package com.baidu.adt.hmi.taxihailingandroid.network.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Response for getAvailableAreas: the service areas, each a polygon of [lng, lat] string pairs.
 */
public class AvailableAreaResponse extends BaseResponse {
    /**
     * Gson matches this field by its name "data", as it has no annotation; it is null when the
     * body has none.
     */
    public Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("areas")
        public ArrayList<AreaData> areas;

        public ArrayList<AreaData> getAreas() {
            return areas;
        }
    }

    public static class AreaData {
        /**
         * Each inner list is one point. The values stay strings, and parsing is left to the
         * caller.
         */
        @SerializedName("bounds")
        public ArrayList<ArrayList<String>> bounds;

        public ArrayList<ArrayList<String>> getBounds() {
            return bounds;
        }
    }
}
