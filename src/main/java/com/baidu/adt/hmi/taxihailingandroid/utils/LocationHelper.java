/*
 * Wraps one location client in a lazily created shared instance and turns a position into a
 * reverse-geocoded address. startLocation creates and starts a client that reports every second,
 * records each fix in lastLocation and forwards it. stopLocation stops the client and clears the
 * field. locateCity reuses a running client with a self-removing listener, or starts a client and
 * stops it after the first fix. It then passes that fix to getCityByLocation, which runs one
 * reverse-geocode request and hands the result to the caller.
 */
package com.baidu.adt.hmi.taxihailingandroid.utils;

import com.baidu.adt.hmi.taxihailingandroid.TaxiApplication;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

public class LocationHelper {

    public static LocationHelper instance;

    public LocationClient locationClient;

    public BDLocation getLastLocation() {
        return lastLocation;
    }

    public BDLocation lastLocation;

    /**
     * Double-checked locking: the lock is taken only while no instance exists yet.
     */
    public static LocationHelper getInstance() {
        if (instance == null) {
            synchronized (LocationHelper.class) {
                if (instance == null) {
                    instance = new LocationHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Stops location after the first fix, or listens once on an already running client, and
     * reverse-geocodes it once.
     */
    public void locateCity(OnGetGeoResultListener listener) {
        if (locationClient != null) {
            final LocationClient client = locationClient;
            client.registerLocationListener(new BDAbstractLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    // Unregistering first makes this a one-shot listener on a client that keeps
                    // running for others.
                    client.unRegisterLocationListener(this);
                    getCityByLocation(location.getLatitude(), location.getLongitude(), listener);
                }
            });
            return;
        }
        startLocation(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                stopLocation();
                getCityByLocation(location.getLatitude(), location.getLongitude(), listener);
            }
        });

    }

    public void getCityByLocation(double lat, double lng, final OnGetGeoResultListener listener) {
        // A new geocoder is made per call and destroyed after its reverse result is delivered. The
        // forward-geocode callback stays empty because only reverse lookups are sent, and the
        // listener's boolean return is ignored.
        GeoCoder instance = GeoCoder.newInstance();
        instance.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                listener.onGetResult(reverseGeoCodeResult);
                instance.destroy();
            }
        });

        ReverseGeoCodeOption option = new ReverseGeoCodeOption().location(new LatLng(lat, lng)).radius(500);
        instance.reverseGeoCode(option);
    }

    public void startLocation(BDAbstractLocationListener listener) {
        startLocation(listener, false);
    }

    public void stopLocation() {
        if (locationClient != null) {
            try {
                locationClient.stop();
                // The field is cleared only when stop() succeeds, so a failed stop leaves the
                // client in place and later non-forced starts do nothing.
                locationClient = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public void startLocation(BDAbstractLocationListener listener, boolean force) {
        // Without force, an existing client is kept and the given listener is never registered, so
        // callers that want callbacks on a running client must register their own listener, as
        // locateCity does.
        if (locationClient != null && !force) {
            return;
        }
        locationClient = new LocationClient(TaxiApplication.getApplication());
        //设置定位参数
        LocationClientOption mOption = new LocationClientOption();
        //GPS优先
        mOption.setOpenGps(true);
        //高精度模式
        mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        mOption.setNeedDeviceDirect(true);
        //WIFI 连接超时时间
        mOption.setWifiCacheTimeOut(100);
        //坐标类型
        mOption.setCoorType("bd09ll");
        //按照一定时间间隔定位
        mOption.setScanSpan(1000);
        mOption.setNeedDeviceDirect(true);
        locationClient.setLocOption(mOption);
        //注册定位回调
        locationClient.registerLocationListener(new BDAbstractLocationListener() {//位置定位回调
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // Recorded before forwarding, so getLastLocation reflects the newest fix even when
                // listener is null.
                lastLocation = bdLocation;
                if (listener != null) {
                    listener.onReceiveLocation(bdLocation);
                }
            }
        });
        locationClient.start();
    }

    public interface OnGetGeoResultListener {

        boolean onGetResult(ReverseGeoCodeResult result);
    }
}
