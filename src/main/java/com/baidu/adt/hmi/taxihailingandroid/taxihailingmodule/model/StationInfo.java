/*
 * Station list row that can be passed between Android components as a Parcelable and that compares
 * by id alone. Rebuilding from a parcel restores the seven string fields in the order
 * writeToParcel writes them. The show flag is not parcelled, so a rebuilt copy gets show from its
 * field initializer, which is true. deepClone builds a new instance through the full constructor
 * and copies all eight fields, including show. getShortAddr trims the address for display.
 */
package com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import com.baidu.adt.hmi.taxihailingandroid.common.list.BaseListModel;

import java.util.Objects;

public class StationInfo extends BaseListModel implements Parcelable {

    public String city;
    public String name;
    /**
     * Gson reads and writes this field under the bd_addr key; bdLat and bdLng follow the same
     * pattern with their own keys.
     */
    @SerializedName("bd_addr")
    public String bdAddr;
    @SerializedName("bd_lat")
    public String bdLat;
    @SerializedName("bd_lng")
    public String bdLng;
    public String km;
    public String id;
    /**
     * Set to true by the field initializer, which runs before the body of every constructor. The
     * Parcel constructor does not assign it, so it stays true there.
     */
    public boolean show = true;
    /**
     * Android uses this to rebuild instances from a Parcel; it delegates to the Parcel
     * constructor.
     */
    public static final Creator<StationInfo> CREATOR = new Creator<StationInfo>() {
        @Override
        public StationInfo createFromParcel(Parcel in) {
            return new StationInfo(in);
        }

        @Override
        public StationInfo[] newArray(int size) {
            return new StationInfo[size];
        }
    };

    /**
     * View type 1 in the shared list, beside 2 for StationListHead and 3 for CityInfo.
     */
    @Override
    public int getType() {
        return 1;
    }

    public StationInfo(){

    }

    public StationInfo(String city, String name, String bdAddr, String bdLat, String bdLng, String km, String id, boolean show) {
        this.city = city;
        this.name = name;
        this.bdAddr = bdAddr;
        this.bdLat = bdLat;
        this.bdLng = bdLng;
        this.km = km;
        this.id = id;
        this.show = show;
    }

    /**
     * The reads must follow writeToParcel's exact order: city, name, bdAddr, bdLat, bdLng, km, id.
     * Otherwise each value lands in the wrong field.
     */
    public StationInfo(Parcel in) {
        city = in.readString();
        name = in.readString();
        bdAddr = in.readString();
        bdLat = in.readString();
        bdLng = in.readString();
        km = in.readString();
        id = in.readString();
    }


    /**
     * Strings are immutable, so copying the references gives an object whose fields can be
     * reassigned without touching the original.
     */
    public StationInfo deepClone() {
        StationInfo info = new StationInfo(this.city, this.name, this.bdAddr, this.bdLat, this.bdLng, this.km, this.id, this.show);
        return info;
    }

    public String getBdAddr() {
        return bdAddr;
    }

    public String getBdLat() {
        return bdLat;
    }

    public String getBdLng() {
        return bdLng;
    }

    public String getCity() {
        return city;
    }

    public String getId() {
        return id;
    }

    public String getKm() {
        return km;
    }

    public String getName() {
        return name;
    }

    /**
     * A null or empty address gives "". Addresses shorter than 20 chars are returned unchanged.
     * Longer ones keep the first 20 chars and add "...", so a 25-char address becomes 23 chars.
     */
    public String getShortAddr() {
        if (TextUtils.isEmpty(bdAddr)) {
            return "";
        }
        if (bdAddr.length() < 20) {
            return bdAddr;
        } else {
            return bdAddr.substring(0, 20) + "...";
        }
    }

    public void setBdAddr(String bdAddr) {
        this.bdAddr = bdAddr;
    }

    public void setBdLat(String bdLat) {
        this.bdLat = bdLat;
    }

    public void setBdLng(String bdLng) {
        this.bdLng = bdLng;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setKm(String km) {
        this.km = km;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(city);
        dest.writeString(name);
        dest.writeString(bdAddr);
        dest.writeString(bdLat);
        dest.writeString(bdLng);
        dest.writeString(km);
        dest.writeString(id);
    }

    @Override
    public String toString() {
        return "StationInfo{" +
                "city='" + city + '\'' +
                ", name='" + name + '\'' +
                ", bdAddr='" + bdAddr + '\'' +
                ", bdLat='" + bdLat + '\'' +
                ", bdLng='" + bdLng + '\'' +
                ", km='" + km + '\'' +
                ", id='" + id + '\'' +
                ", show='" + show + '\'' +
                '}';
    }

    /**
     * Stations with the same id are equal even if their name or coordinates differ, and two
     * stations with null ids are also equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || StationInfo.class != o.getClass()) return false;
        StationInfo stationInfo = (StationInfo) o;
        return Objects.equals(id, stationInfo.id);
    }

    /**
     * Hashes id only, which matches equals, so hash-based sets and maps see equal stations as one
     * key.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
