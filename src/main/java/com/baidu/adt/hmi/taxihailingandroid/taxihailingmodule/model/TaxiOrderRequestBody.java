/*
 * Mutable payload for placing a ride order. It groups the booker's current position, the start and
 * end points with station ids, the booking time, rider and peer details, city, and client
 * metadata. Callers fill it through setters or the public fields, and Gson turns it into JSON
 * using the annotated keys. Every coordinate is kept as a string, so no numeric parsing or range
 * check happens here. With no constructor, every string starts null and channel starts at 0.
 */
package com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.model;

import com.google.gson.annotations.SerializedName;

/**
 * Order request body; the SerializedName values give the snake_case wire keys, and fields
 * without one are sent under their Java name.
 */
public class TaxiOrderRequestBody {
    @SerializedName("peer_id_num")
    public String peerIdNum;
    /**
     * The current-location trio of address, lat and lng is separate from the start-point fields
     * below and may hold a different place.
     */
    @SerializedName("booking_cur_addr")
    public String bookingCurAddr;
    @SerializedName("booking_cur_point_lat")
    public String bookingCurPointLat;
    @SerializedName("booking_cur_point_lng")
    public String bookingCurPointLng;
    /**
     * The booking user's phone is sent separately from riderPhone, so the person booking and the
     * rider can differ.
     */
    @SerializedName("booking_user_phone")
    public String bookingUserPhone;
    /**
     * platform, version and channel have no SerializedName, so renaming these fields changes
     * their JSON keys.
     */
    public String platform;
    /**
     * cityName and cityId are sent together and are not checked against each other.
     */
    @SerializedName("city_name")
    public String cityName;
    @SerializedName("city_id")
    public String cityId;
    /**
     * Gson writes fields in declaration order, so the start lng key comes before start lat in the
     * output. Reordering these fields changes only that order, not the key names.
     */
    @SerializedName("booking_start_point_lng")
    public String bookingStartPointLng;
    @SerializedName("booking_start_addr")
    public String bookingStartAddr;
    /**
     * The start and end station ids sit beside the raw coordinates and addresses; this class does
     * not check that they agree.
     */
    @SerializedName("booking_start_station_id")
    public String bookingStartStationId;
    public String version;
    @SerializedName("booking_start_point_lat")
    public String bookingStartPointLat;
    @SerializedName("booking_end_station_id")
    public String bookingEndStationId;
    /**
     * The booking time is an unformatted string, so the caller sets whatever format the request
     * needs.
     */
    @SerializedName("booking_time")
    public String bookingTime;
    /**
     * The only primitive field. It stays 0 when unset and is always serialized, while null strings
     * are left out by Gson's default settings.
     */
    public int channel;
    @SerializedName("booking_end_point_lat")
    public String bookingEndPointLat;
    /**
     * riderName, riderNum and riderPhone go out under rider_* keys; peerName and peerIdNum go out
     * under peer_* keys.
     */
    @SerializedName("rider_name")
    public String riderName;
    @SerializedName("booking_end_point_lng")
    public String bookingEndPointLng;
    @SerializedName("booking_end_addr")
    public String bookingEndAddr;
    @SerializedName("rider_num")
    public String riderNum;
    @SerializedName("rider_phone")
    public String riderPhone;
    @SerializedName("peer_name")
    public String peerName;

    /**
     * The getters return the public fields directly, with no defaulting or conversion, so an unset
     * string comes back null.
     */
    public String getBookingCurAddr() {
        return bookingCurAddr;
    }

    public String getBookingCurPointLat() {
        return bookingCurPointLat;
    }

    public String getBookingCurPointLng() {
        return bookingCurPointLng;
    }

    public String getBookingEndAddr() {
        return bookingEndAddr;
    }

    public String getBookingEndPointLat() {
        return bookingEndPointLat;
    }

    public String getBookingEndPointLng() {
        return bookingEndPointLng;
    }

    public String getBookingEndStationId() {
        return bookingEndStationId;
    }

    public String getBookingStartAddr() {
        return bookingStartAddr;
    }

    public String getBookingStartPointLat() {
        return bookingStartPointLat;
    }

    public String getBookingStartPointLng() {
        return bookingStartPointLng;
    }

    public String getBookingStartStationId() {
        return bookingStartStationId;
    }

    public String getBookingTime() {
        return bookingTime;
    }

    public String getBookingUserPhone() {
        return bookingUserPhone;
    }

    public int getChannel() {
        return channel;
    }

    public String getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public String getPeerIdNum() {
        return peerIdNum;
    }

    public String getPeerName() {
        return peerName;
    }

    public String getPlatform() {
        return platform;
    }

    public String getRiderName() {
        return riderName;
    }

    public String getRiderNum() {
        return riderNum;
    }

    public String getRiderPhone() {
        return riderPhone;
    }

    public String getVersion() {
        return version;
    }

    /**
     * The setters store values as given. Passing null removes that key from Gson's default output
     * rather than sending an empty value.
     */
    public void setBookingCurAddr(String bookingCurAddr) {
        this.bookingCurAddr = bookingCurAddr;
    }

    public void setBookingCurPointLat(String bookingCurPointLat) {
        this.bookingCurPointLat = bookingCurPointLat;
    }

    public void setBookingCurPointLng(String bookingCurPointLng) {
        this.bookingCurPointLng = bookingCurPointLng;
    }

    public void setBookingEndAddr(String bookingEndAddr) {
        this.bookingEndAddr = bookingEndAddr;
    }

    public void setBookingEndPointLat(String bookingEndPointLat) {
        this.bookingEndPointLat = bookingEndPointLat;
    }

    public void setBookingEndPointLng(String bookingEndPointLng) {
        this.bookingEndPointLng = bookingEndPointLng;
    }

    public void setBookingEndStationId(String bookingEndStationId) {
        this.bookingEndStationId = bookingEndStationId;
    }

    public void setBookingStartAddr(String bookingStartAddr) {
        this.bookingStartAddr = bookingStartAddr;
    }

    public void setBookingStartPointLat(String bookingStartPointLat) {
        this.bookingStartPointLat = bookingStartPointLat;
    }

    public void setBookingStartPointLng(String bookingStartPointLng) {
        this.bookingStartPointLng = bookingStartPointLng;
    }

    public void setBookingStartStationId(String bookingStartStationId) {
        this.bookingStartStationId = bookingStartStationId;
    }

    public void setBookingTime(String bookingTime) {
        this.bookingTime = bookingTime;
    }

    public void setBookingUserPhone(String bookingUserPhone) {
        this.bookingUserPhone = bookingUserPhone;
    }

    /**
     * Because channel is an int, it cannot be cleared to null, and an explicit 0 cannot be told
     * apart from never setting it.
     */
    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setPeerIdNum(String peerIdNum) {
        this.peerIdNum = peerIdNum;
    }

    public void setPeerName(String peerName) {
        this.peerName = peerName;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setRiderName(String riderName) {
        this.riderName = riderName;
    }

    public void setRiderNum(String riderNum) {
        this.riderNum = riderNum;
    }

    public void setRiderPhone(String riderPhone) {
        this.riderPhone = riderPhone;
    }

    public void setVersion(String version) {
        this.version = version;
    }



}
