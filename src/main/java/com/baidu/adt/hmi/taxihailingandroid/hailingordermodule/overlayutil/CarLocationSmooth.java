/*
 * Smooths car movement by keeping the two latest position and heading samples with their arrival
 * times, then interpolating between them. setCarInfo moves the newer sample into the first slot
 * before storing the new one. getCarLocation and getCarAngle then evaluate the path at 300 ms
 * before now, so the drawn car trails the data and glides between updates. After clear empties
 * both slots, location reads return null.
 */
package com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.overlayutil;

import com.baidu.mapapi.model.LatLng;

/**
 * 计算小车的平滑移动
 */
public class CarLocationSmooth {
    public LatLng firstLatLng;
    public float firstAngle;
    public long firstCacheTime;
    public LatLng secondLatLng;
    public float secondAngle;
    public long secondCacheTime;

    public void clear() {
        firstLatLng = null;
        firstAngle = 0;
        firstCacheTime = 0;

        secondLatLng = null;
        secondAngle = 0;
        secondCacheTime = 0;
    }

    public float getCarAngle() {
        //不足两个点，没有计算
        if (secondLatLng == null) {
            return firstAngle;
        }
        long now = System.currentTimeMillis();
        //超时，直接取最新点
        if ((now - 300) > secondCacheTime) {
            return secondAngle;
        }
        //小于最小点，直接取第一点
        if ((now - 300) < firstCacheTime) {
            return firstAngle;
        }
        //角度差
        float angleAdd = secondAngle - firstAngle;
        // Example: samples arrive at t=1000 and t=2000 and now is 1800, so the target is 1500 and
        // the result lies halfway between the two angles; getCarLocation weights latitude and
        // longitude the same way.
        return firstAngle + angleAdd * ((now - 300) - firstCacheTime) / (secondCacheTime - firstCacheTime);
    }

    public LatLng getCarLocation() {
        //不足两个点，没有计算
        if (secondLatLng == null) {
            return firstLatLng;
        }
        long now = System.currentTimeMillis();
        //超时，直接取最新点
        if ((now - 300) > secondCacheTime) {
            return secondLatLng;
        }
        //小于最小点，直接取第一点
        if ((now - 300) < firstCacheTime) {
            return firstLatLng;
        }
        //经纬度差
        return new LatLng(
                firstLatLng.latitude + (secondLatLng.latitude - firstLatLng.latitude) * ((now - 300) - firstCacheTime) / (secondCacheTime - firstCacheTime),
                firstLatLng.longitude + (secondLatLng.longitude - firstLatLng.longitude) * ((now - 300) - firstCacheTime) / (secondCacheTime - firstCacheTime));
    }

    /**
     * On the first call after clear, both slots end up holding the new sample, so reads return it
     * unchanged until a second sample arrives.
     */
    public void setCarInfo(LatLng latLng, float angle) {
        if (secondLatLng == null) {
            firstLatLng = latLng;
            firstAngle = angle;
            firstCacheTime = System.currentTimeMillis();

        } else {

            firstLatLng = secondLatLng;
            firstAngle = secondAngle;
            firstCacheTime = secondCacheTime;

        }
        secondLatLng = latLng;
        secondAngle = angle;
        secondCacheTime = System.currentTimeMillis();
    }
}
