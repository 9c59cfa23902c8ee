/*
 * Wraps a station-list response. Gson maps the "data" object into `StationInfoData`, and its
 * "stations" array becomes a list of `StationInfo`.
 */
package com.baidu.adt.hmi.taxihailingandroid.network.response;

import com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.model.StationInfo;

import java.util.ArrayList;

public class StationInfoResponse extends BaseResponse {

    public StationInfoData data;

    public StationInfoData getData() {
        return data;
    }

    public void setData(StationInfoData mData) {
        this.data = mData;
    }

    @Override
    public String toString() {
        // `data` must be non-null here, because `toString` is called on it directly.
        // `StationInfoData` does not override `toString`, so it prints the default object form.
        return "LoginResponse{" +
                "data=" + data.toString() +
                '}';
    }
    /**
     * The `stations` field has no annotation, so it is filled from the key "stations". It stays
     * null if that key is absent.
     */
    public static class StationInfoData{
        public ArrayList<StationInfo> stations;

        public ArrayList<StationInfo> getStations() {
            return stations;
        }

        public void setStations(ArrayList<StationInfo> stations) {
            this.stations = stations;
        }
    }

}
