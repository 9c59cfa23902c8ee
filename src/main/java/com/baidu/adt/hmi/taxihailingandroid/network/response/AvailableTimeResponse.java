/*
 * Holds the parsed reply of RestService.availableTime. Data carries status strings and a list of
 * Periods, each pairing a list of day strings with a list of HourTime start and end ranges. Gson
 * fills these from JSON, taking each key from @SerializedName or, where none is given, from the
 * field name. Period and HourTime also implement Parcelable, so they can be placed in a Bundle or
 * Intent; Data and the outer response cannot.
 */
package com.baidu.adt.hmi.taxihailingandroid.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AvailableTimeResponse extends BaseResponse {
    public Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class HourTime implements Parcelable {
        @SerializedName("start_time")
        public String startTime;
        @SerializedName("end_time")
        public String endTime;

        public String getEndTime() {
            return endTime;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes startTime and then endTime. The Parcel constructor reads in the same order, so a
         * new field must be added at the same position in both.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.startTime);
            dest.writeString(this.endTime);
        }

        public HourTime() {
        }

        public HourTime(Parcel in) {
            this.startTime = in.readString();
            this.endTime = in.readString();
        }

        /**
         * Parcel.writeList stores each HourTime along with its class name, and readList rebuilds
         * it through this field. It must therefore stay public, static and named CREATOR.
         */
        public static final Creator<HourTime> CREATOR = new Creator<HourTime>() {
            @Override
            public HourTime createFromParcel(Parcel source) {
                return new HourTime(source);
            }

            @Override
            public HourTime[] newArray(int size) {
                return new HourTime[size];
            }
        };
    }

    public static class Period implements Parcelable {
        public ArrayList<String> day;
        public ArrayList<HourTime> time;

        public ArrayList<String> getDay() {
            return day;
        }

        public ArrayList<HourTime> getTime() {
            return time;
        }

        public void setDay(ArrayList<String> day) {
            this.day = day;
        }

        public void setTime(ArrayList<HourTime> time) {
            this.time = time;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes the day list first as a string list, then the HourTime list as a generic list.
         * Period(Parcel) must read them back in this order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeStringList(this.day);
            dest.writeList(this.time);
        }

        public Period() {
        }

        public Period(Parcel in) {
            this.day = in.createStringArrayList();
            // readList only appends to an existing list, so a fresh one is created first. A null
            // time list is written as length -1, which appends nothing, so it comes back empty. A
            // null day list, by contrast, comes back null from createStringArrayList.
            this.time = new ArrayList<HourTime>();
            // HourTime's class loader lets readList resolve the stored class name and find
            // HourTime's CREATOR.
            in.readList(this.time, HourTime.class.getClassLoader());
        }

        public static final Creator<Period> CREATOR = new Creator<Period>() {
            @Override
            public Period createFromParcel(Parcel source) {
                return new Period(source);
            }

            @Override
            public Period[] newArray(int size) {
                return new Period[size];
            }
        };
    }

    public static class Data {
        @SerializedName("available_period")
        public ArrayList<Period> availablePeriod;
        public String status;
        //评价是否新增需要红点提示
        @SerializedName("is_show_evaluate_red")
        public String isShowEvaluateRed;

        public ArrayList<Period> getAvailablePeriod() {
            return availablePeriod;
        }

        public String getIsShowEvaluateRed() {
            return isShowEvaluateRed;
        }

        public String getStatus() {
            return status;
        }

        public void setAvailablePeriod(ArrayList<Period> availablePeriod) {
            this.availablePeriod = availablePeriod;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
