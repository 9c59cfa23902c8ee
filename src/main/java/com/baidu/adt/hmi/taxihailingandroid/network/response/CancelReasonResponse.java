/*
 * Models the cancellation-cause reply as a list of groups, each holding a first_cause title and
 * its second_cause option strings.
 */
package com.baidu.adt.hmi.taxihailingandroid.network.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CancelReasonResponse extends BaseResponse {
    @SerializedName("data")
    public ArrayList<Data> data;

    public ArrayList<Data> getData() {
        return data;
    }

    public void setData(ArrayList<Data> data) {
        this.data = data;
    }

    public static class Data {
        @SerializedName("first_cause")
        public String title;
        @SerializedName("second_cause")
        public ArrayList<String> item;
        /**
         * Starts false because Gson builds Data through its implicit no-arg constructor, which
         * runs this initializer. Only a JSON key named isExpand would change it.
         */
        public boolean isExpand = false;

        public ArrayList<String> getItem() {
            return item;
        }

        public String getTitle() {
            return title;
        }

        public void setItem(ArrayList<String> item) {
            this.item = item;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
