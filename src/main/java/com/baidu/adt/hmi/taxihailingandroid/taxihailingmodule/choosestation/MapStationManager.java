/*
 * Drives the station-picking map: it styles the Baidu map and shows the user, the start station
 * and a fixed centre marker, and it draws each station's label as an InfoWindow, hiding labels
 * whose screen boxes overlap. When a drag ends, the point under the centre marker is matched to
 * the start station or to the nearest station within 200 metres, the listener is told the choice,
 * and an ETA bubble is shown. Work waits on isMapReady, which the map-loaded callback sets, and on
 * setData supplying stations. Touches and map-status events feed back through the listeners
 * registered in initMap.
 */
package com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.choosestation;

import android.app.Activity;
import android.graphics.Point;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.baidu.adt.hmi.taxihailingandroid.log.HLog;
import com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.model.EtaData;
import com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.model.StationInfo;
import com.baidu.adt.hmi.taxihailingandroid.utils.CollectionUtils;
import com.baidu.adt.hmi.taxihailingandroid.utils.LocationHelper;
import com.baidu.adt.hmi.taxihailingandroid.utils.MapUtil;
import com.baidu.adt.hmi.taxihailingandroid.utils.Util;
import com.baidu.adt.hmi.taxihailingandroid.widget.EtaInfoWindow;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.blankj.utilcode.util.ConvertUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MapStationManager implements BaiduMap.OnMapTouchListener {
    public Activity activity;
    public MapView mapView;
    public BaiduMap mBaiduMap;

    public ArrayList<StationInfo> stationInfoList;
    public StationInfo startStation;

    public OnMapTouchListener listener;
    public ImageView targetView;
    /**
     * True until the first addStations pass has built the label windows; later passes only re-run
     * the collision check.
     */
    public boolean firstAdd = true;
    /**
     * Set only in onMapReady; addStations keeps retrying and onMapStatusChangeFinish does nothing
     * until it is true.
     */
    public boolean isMapReady;
    public LatLng startLatLng;
    /**
     * Coordinate the map was last asked to centre on; onTouch compares it with the point under the
     * marker to tell whether the map has moved.
     */
    public LatLng screenCenterLatLng;
    /**
     * Screen pixel of the centre marker, computed once in showCenterMarker from the map's target
     * and reused to read the coordinate under it.
     */
    public Point screenCenterPoint;
    /**
     * Map target recorded at the end of each status change, used to tell whether a drag actually
     * moved the centre.
     */
    public LatLng lastLatlng;
    /**
     * Latest change reason from onMapStatusChangeStart, read in onMapStatusChangeFinish; 1 is
     * handled as a drag and 3 as a move started by picking a station.
     */
    public int reason;
    /**
     * Zoom seen after the last drag; a different zoom at the end of a drag triggers a new
     * collision pass.
     */
    public float lastZoom;
    public float targetZoom;//地图移动结束的目标缩放比例
    public BitmapDescriptor stationIcon;
    public EtaInfoWindow etaWindow;
    /**
     * Label window for each station, filled on the first addStations pass and used later to show
     * or hide labels; lookups rely on StationInfo equality.
     */
    public Map<StationInfo, InfoWindow> overlayMap;
    public BitmapDescriptor mapCenterbitmap;
    /**
     * Runs the delayed station selection; its pending callbacks are dropped whenever a new map
     * movement starts.
     */
    public Handler handler;

    public MapStationManager(Activity activity, MapView mapView, StationInfo startStation) {
        this.activity = activity;
        this.mapView = mapView;
        this.startStation = startStation;
        this.startLatLng = MapUtil.stationToLat(startStation);

        // Created on the constructing thread, so the manager must be built on a thread with a
        // Looper, normally the UI thread.
        handler = new Handler();
        initMap();
    }

    private void addStations() {
        // Retries one second later for as long as the map has not loaded or no stations are
        // present.
        if (!isMapReady || CollectionUtils.isEmpty(stationInfoList)) {
            Util.delayToDo(1000, aLong -> addStations());
            return;
        }
        if (firstAdd) {
            // Posted to the map view so the overlays are added on the UI thread.
            mapView.post(() -> {
                HLog.d("addStations     firstAdd  ");
                Map<StationInfo, InfoWindow> infoWindowMap = MapStationUtil.addStationByCollideCheck
                        (stationInfoList, activity, mBaiduMap, stationIcon);

                // addStationByCollideCheck only sets show flags, so the windows of stations it
                // marked hidden are hidden here before being stored.
                for (StationInfo stationInfo : stationInfoList) {
                    if (!stationInfo.show) {
                        HLog.d(stationInfo.getName() + "应该隐藏！>>");
                        mBaiduMap.hideInfoWindow(infoWindowMap.get(stationInfo));
                    }
                }
                overlayMap.putAll(infoWindowMap);
                firstAdd = false;
            });
        } else {
            HLog.d("addStations only collideCheck!!  " + stationInfoList);
            // Collision flags are computed on deep copies so each station's current show state can
            // be compared with the new one; only stations whose state changes get their window
            // shown or hidden.
            ArrayList<StationInfo> shadowStationInfoList = cloneList(stationInfoList);
            for (int i = 0; i < stationInfoList.size(); i++) {
                StationInfo currentStation = stationInfoList.get(i);
                // Checks station i against the copies after it, using the real station as the
                // reference; the matching copy is then found by equals.
                MapStationUtil.collideCheck(i, shadowStationInfoList, mBaiduMap, currentStation);
                StationInfo shadowStation = findCloneStation(shadowStationInfoList, currentStation);
                if (shadowStation != null && shadowStation.show != currentStation.show) {
                    currentStation.show = shadowStation.show;
                    InfoWindow infoWindow = overlayMap.get(currentStation);
                    HLog.d("addStations ->>" + currentStation.getName() + "的显示状态有改变！变为" + shadowStation.show + "，对应infowindow->" +
                            infoWindow);
                    if (shadowStation.show) {
                        mBaiduMap.showInfoWindow(infoWindow, false);
                    } else {
                        mBaiduMap.hideInfoWindow(infoWindow);
                    }
                }
            }
        }
    }

    private ArrayList<StationInfo> cloneList(ArrayList<StationInfo> stationInfoList) {
        ArrayList<StationInfo> cloneStationList = new ArrayList<>();
        for (StationInfo stationInfo : stationInfoList) {
            cloneStationList.add(stationInfo.deepClone());
        }
        return cloneStationList;
    }


    private StationInfo findCloneStation(ArrayList<StationInfo> shadowStationInfoList, StationInfo
            currentStation) {
        for (StationInfo station : shadowStationInfoList) {
            if (station.equals(currentStation)) {
                return station;
            }
        }
        return null;
    }

    private void findNearStation(LatLng latLng) {
        //地图移动静止的时候，寻找附件是否有站点，如果有则模拟点了该站点的逻辑
        double distanceToStart = DistanceUtil.getDistance(latLng, startLatLng);
        // Within 20 metres of the start station, the start is selected and no nearby search or ETA
        // update happens.
        if (distanceToStart < 20) {
            if (listener != null) {
                listener.onSelectStation(startStation);
            }
            return;
        }

        StationInfo nearStation = null;
        double minDistance = Double.MAX_VALUE;
        if (stationInfoList != null && stationInfoList.size() > 0) {
            for (StationInfo stationInfo : stationInfoList) {
                double distance = DistanceUtil.getDistance(latLng, MapUtil.getLatLng(stationInfo.getBdLat(),
                        stationInfo.getBdLng()));
                // Keeps the closest station no more than 200 metres away; for example, stations at
                // 150 and 90 metres give the 90-metre one, and a single station at 250 metres
                // gives none.
                if (distance <= 200 && distance < minDistance) {
                    minDistance = distance;
                    nearStation = stationInfo;
                }
            }
        }
        if (listener != null) {
            // The listener is told even when no station is near; it receives null so it can clear
            // an earlier choice.
            listener.onSelectStation(nearStation);
        }

        if (nearStation != null) {
            HLog.d("*********find nearStation*********" + nearStation.getName());
            if (!nearStation.show) {
                //需要手动点击。因为有的站点隐藏  这样点击无效  所以先显示
                HLog.d("*********animateMapStatus with zoom*********");
                // A hidden label is revealed by zooming to 20, and targetZoom lets
                // onMapStatusChangeFinish recognise the end of this move and re-run the collision
                // check.
                targetZoom = 20;
                mBaiduMap.animateMapStatus(MapUtil.zoomTo(nearStation.getBdLat(), nearStation.getBdLng(), 20));
            } else {
                HLog.d("*********mapCenterToPosition*********");
                targetZoom = 18;
                mapCenterToPosition(nearStation.getBdLat(), nearStation.getBdLng(), true);
            }
            StationInfo selectedStation = nearStation;
            // The station's distance bubble is shown 300 ms later; a new map movement cancels it
            // through the handler.
            handler.postDelayed(() -> onSelectStation(selectedStation), 300);
        } else {
            HLog.d("*********nearStation is null*********");
            // With no station nearby, the bubble at the dragged point asks the user to pick a
            // destination.
            showETA(latLng);
        }
    }

    /**
     * Turns a minute count into hours and minutes: "45" gives 45分钟, "60" gives 1小时, and "125"
     * gives 2小时5分钟 (125 / 60 = 2, 125 % 60 = 5); text that is not an integer is returned
     * unchanged.
     */
    private String format(String time) {
        try {
            int duration = Integer.parseInt(time);
            if (duration < 60) {
                return time + "分钟";
            } else if (duration == 60) {
                return "1小时";
            } else {
                return duration / 60 + "小时" + duration % 60 + "分钟";
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return time;
        }
    }

    // 初始化地图
    private void initMap() {
        //设置比例尺的显示与隐藏
        mapView.showScaleControl(false);
        mBaiduMap = mapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        // The custom style is applied only when a style file path is found; otherwise the default
        // map style stays.
        String customPath = Util.getCustomStyleFilePath(activity, "custom_1.sty");
        if (!TextUtils.isEmpty(customPath)) {
            // 设置制定风格文件路径
            mapView.setMapCustomStylePath(customPath);
            mapView.setMapCustomStyleEnable(true);
        }
        UiSettings uiSettings = mBaiduMap.getUiSettings();
        //双击放大的时候，放大到中心点
        uiSettings.setEnlargeCenterWithDoubleClickEnable(true);
        uiSettings.setOverlookingGesturesEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);

        stationIcon = BitmapDescriptorFactory.fromAssetWithDpi("icon_du_location.png");
        mapCenterbitmap = (BitmapDescriptorFactory.fromAssetWithDpi("icon_map_center_green.png"));

        //地图初始化完成后的回调接口，其中 onMapLoaded 即为地图及覆盖物加载完成的回调函数。
        mBaiduMap.setOnMapLoadedCallback(this::onMapReady);
        mBaiduMap.setOnMapTouchListener(this);
        // Status callbacks tie movement to station logic: starting a move cancels pending
        // selections, and finishing one picks a station and refreshes label collisions.
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            // Clears every pending handler message, including a delayed onSelectStation posted by
            // findNearStation.
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
                //开始拖动或者缩放的时候
                handler.removeCallbacksAndMessages(null);
            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {
                HLog.d("*******************onMapStatusChangeStart*******************" + reason);
                // Stored for onMapStatusChangeFinish, which has no reason parameter.
                MapStationManager.this.reason = reason;

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus status) {
                HLog.d("*******************onMapStatusChangeFinish*******************" + reason);
                if (isMapReady) {
                    // The coordinate under the fixed centre marker is what findNearStation
                    // searches around.
                    LatLng newLatlng = mBaiduMap.getProjection().fromScreenLocation(screenCenterPoint);
                    HLog.d("last and current zoom -->" + lastZoom + ":" + status.zoom);
                    // Other reasons skip both the station search and the zoom-driven collision
                    // check.
                    if (reason == 1) {
                        //拖动之后，地图的中心位置必然改变。
                        if (!MapUtil.posEquals(newLatlng, lastLatlng)) {
                            findNearStation(newLatlng);
                        }
                        if (status.zoom != lastZoom) {
                            //缩放完毕，如果缩放比例有改变，就要重新检查小气泡是否碰撞了
                            lastZoom = status.zoom;
                            addStations();
                        }
                    }
                    // Updated for every reason, so the next drag compares against wherever the map
                    // last settled.
                    lastLatlng = status.target;
                    // The zoom must equal targetZoom exactly, which findNearStation sets to 20 or
                    // 18.
                    if (!CollectionUtils.isEmpty(stationInfoList)) {
                        if (reason == 3 && status.zoom == targetZoom) {//点击站点激发的移动
                            addStations();
                        }
                    }

                }
            }
        });
    }

    /**
     * bdLat and bdLng must parse as doubles, or NumberFormatException is thrown before the map
     * moves; screenCenterLatLng is updated before the animation so that onTouch compares against
     * the new centre.
     */
    private void mapCenterToPosition(String bdLat, String bdLng, boolean animate) {
        double lat = Double.parseDouble(bdLat);
        double lng = Double.parseDouble(bdLng);
        screenCenterLatLng = new LatLng(lat, lng);

        mBaiduMap.animateMapStatus(MapUtil.getMapStatusUpdate(bdLat, bdLng, animate));
    }

    /**
     * Order matters: isMapReady unblocks addStations, showCenterMarker fixes the screenCenterPoint
     * that later callbacks use, and showETA(startLatLng) creates the etaWindow that
     * showETA(EtaData), onTouch and resetLocation reuse.
     */
    private void onMapReady() {
        isMapReady = true;
        showUserPosition();
        showStartStation();
        showCenterMarker();
        showETA(startLatLng);
        mapCenterToPosition(startStation.getBdLat(), startStation.getBdLng(), true);
    }

    private void onSelectStation(StationInfo nearStation) {
        HLog.d("*****onSelectStation********");
        // The km string is truncated to whole kilometres, and values under one are shown as 1:
        // "0.6" gives 1 and "3.8" gives 3.
        int kmDistance = (int) Double.parseDouble(nearStation.getKm());
        String distance = kmDistance < 1 ? "1" : String.valueOf(kmDistance);
        EtaData data = new EtaData(distance, nearStation.getKm(), nearStation.getBdLat(), nearStation.getBdLng());
        showETA(data);
    }

    private void showCenterMarker() {
        // Returns without adding the marker when the map has no status or projection yet.
        if (mBaiduMap.getMapStatus() == null || mBaiduMap.getProjection() == null) {
            return;
        }
        if (targetView == null) {
            targetView = new ImageView(activity);
            targetView.setImageBitmap(mapCenterbitmap.getBitmap());
        }
        // Computed only once, so the marker stays at the pixel where the map target was on the
        // first call.
        if (screenCenterPoint == null) {
            LatLng centerLatLng = mBaiduMap.getMapStatus().target;
            screenCenterPoint = mBaiduMap.getProjection().toScreenLocation(centerLatLng);
        }

        MapViewLayoutParams params = new MapViewLayoutParams.Builder()
                .width(-1)
                .height(-1)
                .point(screenCenterPoint)
                .layoutMode(MapViewLayoutParams.ELayoutMode.absoluteMode)
                .build();
        // Detached first because a view that already has a parent cannot be added again.
        if (targetView.getParent() != null) {
            mapView.removeView(targetView);
        }
        mapView.addView(targetView, params);
    }

    private void showETA(LatLng latLng) {
        // Each call replaces etaWindow with a new window anchored at the point and lifted by the
        // centre marker's height plus 15 pixels so it sits above the marker.
        etaWindow = new EtaInfoWindow(activity, latLng, -mapCenterbitmap.getBitmap().getHeight() - 15);
        etaWindow.showContent(Html.fromHtml("<strong>请选择终点站点</strong>"));
        mBaiduMap.showInfoWindow(etaWindow, false);
    }

    private void showStartStation() {
        // Draws the start station twice, with a grey station icon and a start icon at different
        // offsets.
        MapUtil.addStationForInfoWindow(activity, mBaiduMap, startStation, BitmapDescriptorFactory.fromAssetWithDpi
                ("icon_du_station_grey.png"), ConvertUtils.dp2px(16));
        MapUtil.addStationForInfoWindow(activity, mBaiduMap, startStation, BitmapDescriptorFactory.fromAssetWithDpi
                ("icon_station_start.png"), ConvertUtils.dp2px(3));
    }

    private void showUserPosition() {
        MyLocationConfiguration configuration = new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL,
                true,
                BitmapDescriptorFactory.fromAsset("icon_current_location.png"),
                0,
                0);
        mBaiduMap.setMyLocationConfiguration(configuration);

        // Uses the last cached fix from LocationHelper; no new location request is made here.
        BDLocation location = LocationHelper.getInstance().getLastLocation();
        MyLocationData locationData = new MyLocationData.Builder()
                .accuracy(location.getRadius())
                .direction(location.getDirection())
                .latitude(location.getLatitude())
                .longitude(location.getLongitude())
                .build();
        mBaiduMap.setMyLocationData(locationData);
    }

    /**
     * Turns off the map's location layer and stops the shared LocationHelper's updates.
     */
    public void onDestroy() {
        mBaiduMap.setMyLocationEnabled(false);
        LocationHelper.getInstance().stopLocation();
    }

    @Override
    public void onTouch(MotionEvent motionEvent) {
        //触摸这个view的时候，地图的中心位置一定是不变的。只有地图动，中心位置才变！
        Projection projection = mBaiduMap.getProjection();
        // Without a projection, screen pixels cannot be converted, so the touch is ignored.
        if (projection == null) {
            return;
        }
        LatLng newCenter = projection.fromScreenLocation(screenCenterPoint);
        // If the point under the marker still matches the last requested centre, the map has not
        // moved and nothing happens; otherwise the listener is told and the ETA bubble is hidden.
        if(MapUtil.rawCompareLatLon(screenCenterLatLng,newCenter)){
            return;
        }

        if (listener != null) {
            listener.onTouch();
        }
        mBaiduMap.hideInfoWindow(etaWindow);
    }

    public void resetLocation() {
        // Hides the bubble, recentres on the start station and tells the listener that nothing is
        // selected.
        mBaiduMap.hideInfoWindow(etaWindow);
        mapCenterToPosition(startStation.getBdLat(), startStation.getBdLng(), true);

        if (listener != null) {
            listener.onSelectStation(null);
        }
    }

    public void setData(ArrayList<StationInfo> stationInfoList) {
        // A null or empty list is ignored, keeping any earlier stations.
        if (CollectionUtils.isEmpty(stationInfoList)) {
            return;
        }

        this.stationInfoList = stationInfoList;
        // overlayMap is created together with the list, so the empty-list guard in addStations
        // also keeps it from being used while it is null.
        overlayMap = new HashMap<>();

        addStations();
    }

    public void setListener(OnMapTouchListener listener) {
        this.listener = listener;
    }

    public void showETA(EtaData data) {
        String label = String.format("<strong>距离起点<font color='#1850EB'>%s公里</font>，预计用时<font " +
                "color='#1850EB'>%s</font></strong>", data.distance, format(data.time));
        // Needs the etaWindow that showETA(LatLng) creates, which onMapReady calls first; the
        // distance is shown in kilometres and the time goes through format.
        etaWindow.showContent(Html.fromHtml(label));
        etaWindow.setPosition(MapUtil.getLatLng(data.lat, data.lng));
        mBaiduMap.showInfoWindow(etaWindow, false);
    }

    /**
     * Receives touches that move the map and the station chosen after a drag or reset; the station
     * may be null.
     */
    public interface OnMapTouchListener {
        void onTouch();

        void onSelectStation(StationInfo station);
    }
}
