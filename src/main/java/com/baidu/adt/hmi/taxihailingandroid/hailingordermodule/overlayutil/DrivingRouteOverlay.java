/*
 * Builds map overlay options for one driving route: start and end markers plus at most one
 * polyline. The line comes from a supplied point list when one is present, otherwise from a route
 * line's step waypoints. setLatLng, setPncData and setData fill the fields that getOverlayOptions
 * reads. The marker options it builds are kept so updatePoiIcon can swap them for differently
 * sized icons. Click callbacks match the clicked overlay against mOverlayList.
 */
package com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.overlayutil;

import android.graphics.Color;
import android.util.Log;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于显示一条驾车路线的overlay，可实例化多个添加到地图中展示。
 */
public class DrivingRouteOverlay extends OverlayManager {


    public DrivingRouteLine mRouteLine = null;
    public boolean focus = false;


    /**
     * 构造函数
     * <p>
     * 参数中的BaiduMap 请通过 getMap()获取
     *
     * @param baiduMap 该DrivingRouteOvelray引用的 BaiduMap
     */
    public DrivingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public LatLng startLatLng = null;//出发城市
    public LatLng endLatLng = null;//目的城市
    public boolean isFragmentBig = false;//再走一次 页面大小

    /**
     * Set by getOverlayOptions on every run; updatePoiIcon relies on these being the very objects
     * in the returned list so that remove can find them.
     */
    public MarkerOptions startMark = null;
    public MarkerOptions endMark = null;

    /**
     * Explicit point list that takes priority over mRouteLine when non-empty.
     */
    public List<LatLng> pncRouteLine = null;

    public void setLatLng(LatLng startLatLng, LatLng endLatLng) {
        this.startLatLng = startLatLng;
        this.endLatLng = endLatLng;
    }

    public void setFragmentBig(boolean isFragmentBig) {
        this.isFragmentBig = isFragmentBig;

    }

    public void setPncData(List<LatLng> pncRouteLine) {
        this.pncRouteLine = pncRouteLine;
    }

    /**
     * Order matters: the traffic values placed in textureIndex select entries of this list by
     * position, 0 to 4. Fresh descriptors are created on each call.
     */
    public List<BitmapDescriptor> getCustomTextureList() {

        List<BitmapDescriptor> list = new ArrayList<>();
        list.add(BitmapDescriptorFactory.fromAsset("icon_road_blue_arrow.png"));
        list.add(BitmapDescriptorFactory.fromAsset("icon_road_green_arrow.png"));
        list.add(BitmapDescriptorFactory.fromAsset("icon_road_yellow_arrow.png"));
        list.add(BitmapDescriptorFactory.fromAsset("icon_road_red_arrow.png"));
        list.add(BitmapDescriptorFactory.fromAsset("icon_road_nofocus.png"));
        return list;
    }


    @Override
    public final List<OverlayOptions> getOverlayOptions() {


        List<OverlayOptions> result = new ArrayList<OverlayOptions>();
        if (this.startLatLng != null) {

            // An icon from an overriding getStartMarker wins; otherwise the asset is chosen by
            // isFragmentBig.
            startMark = new MarkerOptions()
                    .position(startLatLng)
                    .clickable(false)
                    .icon(getStartMarker() != null ? getStartMarker() : BitmapDescriptorFactory
                            .fromAssetWithDpi(isFragmentBig ? "Icon_start.png" : "Icon_start_small.png"))
                    .zIndex(10);
            result.add(startMark);

        }
        if (this.endLatLng != null) {

            endMark = new MarkerOptions()
                    .position(endLatLng)
                    .clickable(false)
                    .icon(getTerminalMarker() != null ? getTerminalMarker() : BitmapDescriptorFactory
                            .fromAssetWithDpi(isFragmentBig ? "Icon_end.png" : "Icon_end_small.png"))
                    .zIndex(10);
            result.add(endMark);

        }
        List<LatLng> points = new ArrayList<LatLng>();

        int totalSize = 0;

        List<Integer> customTextureIndex = new ArrayList<Integer>();


        // A supplied point list is drawn as a solid line with an empty texture index list; only
        // the route-line branch can add traffic textures.
        if (this.pncRouteLine != null && this.pncRouteLine.size() > 0) {

            // A zero from getLineColor means no override, so the default opaque color built by
            // Color.argb is used.
            result.add(new PolylineOptions().points(this.pncRouteLine).color(getLineColor() != 0 ? getLineColor() : Color.argb(0xFF, 0x20, 0xA3, 0xFF))
                    .width(10).focus(true).textureIndex(customTextureIndex).dottedLine(false).clickable(false).zIndex(0));
        } else if (mRouteLine != null && mRouteLine.getAllStep() != null && mRouteLine.getAllStep().size() > 0) {

            List<DrivingRouteLine.DrivingStep> steps = mRouteLine.getAllStep();

            for (int i = 0, size = steps.size(); i < size; i++) {

                // Every step but the last loses its final waypoint; for example, steps of 3 and 4
                // points yield 2 + 4 = 6 points.
                if (i == size - 1) {
                    points.addAll(steps.get(i).getWayPoints());
                } else {
                    points.addAll(steps.get(i).getWayPoints().subList(0, steps.get(i).getWayPoints().size() - 1));
                }

                totalSize += steps.get(i).getWayPoints().size();

                if (steps.get(i).getTrafficList() == null || steps.get(i).getTrafficList().length <= 0) {
                    continue;
                }
                for (int j = 0; j < steps.get(i).getTrafficList().length; j++) {
                    customTextureIndex.add(steps.get(i).getTrafficList()[j]);
                }
            }
            // Any traffic data turns on the dotted, textured mode and attaches the five-entry
            // texture list; otherwise the line keeps its plain color.
            boolean isDotted = customTextureIndex.size() > 0;
            PolylineOptions mPloyOptions = new PolylineOptions().points(points).color(getLineColor() != 0 ? getLineColor() : Color.argb(0xFF, 0x20, 0xA3, 0xFF))
                    .width(10).focus(true).textureIndex(customTextureIndex).dottedLine(isDotted).clickable(false).zIndex(0);
            if (isDotted) {
                mPloyOptions.customTextureList(getCustomTextureList());
            }
            result.add(mPloyOptions);
        }
        return result;
    }

    /**
     * 覆写此方法可以改变默认起点图标
     *
     * @return 起点图标
     */
    public BitmapDescriptor getStartMarker() {
        return null;
    }

    /**
     * 覆写此方法可以改变默认终点图标
     *
     * @return 终点图标
     */

    public BitmapDescriptor getTerminalMarker() {
        return null;
    }


    /**
     * 覆写此方法可以改变默认绘制颜色
     *
     * @return 线路颜色
     */

    public int getLineColor() {
        return 0;
    }

    /**
     * 处理点击事件
     */

    public boolean onRouteNodeClick(int i) {
        // Dereferences mRouteLine, so setData must already have supplied a route, and i must be a
        // valid step index; the click is only logged and false is returned.
        if (mRouteLine.getAllStep() != null && mRouteLine.getAllStep().get(i) != null) {
            Log.i("baidumapsdk", "DrivingRouteOverlay onRouteNodeClick");
        }
        return false;
    }

    /**
     * 设置路线数据
     *
     * @param routeLine 路线数据
     */
    public void setData(DrivingRouteLine routeLine) {
        this.mRouteLine = routeLine;
    }

    @Override
    public final boolean onMarkerClick(final Marker marker) {
        // Only a marker held in mOverlayList that carries extra info forwards its stored index;
        // the event is reported as handled by returning true either way.
        for (Overlay mMarker : mOverlayList) {
            if (mMarker instanceof Marker && mMarker.equals(marker)) {
                if (marker.getExtraInfo() != null) {
                    this.onRouteNodeClick(marker.getExtraInfo().getInt("index"));
                }
            }
        }
        return true;
    }

    @Override
    public boolean onPolylineClick(Polyline polyline) {

        // True only when the clicked polyline is one of this overlay's, so passing any other
        // polyline clears focus.
        boolean flag = false;
        for (Overlay mPolyline : mOverlayList) {
            if (mPolyline instanceof Polyline && mPolyline.equals(polyline)) {
                flag = true;
                break;
            }
        }
        setFocus(flag);//"获取焦点逻辑"
        return true;
    }

    /**
     * Applies focus to the first Polyline in mOverlayList and stops; getOverlayOptions produces at
     * most one polyline.
     */
    public void setFocus(boolean focus) {
        this.focus = focus;
        for (Overlay mPolyline : mOverlayList) {
            if (mPolyline instanceof Polyline) {
                ((Polyline) mPolyline).setFocus(focus);
                return;
            }
        }
    }

    public void updatePoiIcon(boolean isFragmentBig) {
        this.isFragmentBig = isFragmentBig;
        // Needs getOverlayOptions to have run with both points set, since that run is what fills
        // startMark and endMark.
        if (startMark != null && endMark != null && endLatLng != null && startLatLng != null) {
            // BaiduMap.clear removes every overlay on the map, not just this route's, before the
            // rebuilt set is added back.
            mBaiduMap.clear();//清除之前的marker
            // The rebuild uses the updated isFragmentBig, and the mark fields now point at markers
            // inside this fresh list, which the two removes rely on.
            List<OverlayOptions> result = getOverlayOptions();
            result.remove(startMark);//删除之前的marker
            result.remove(endMark);//删除之前的marker
            //'定位图标'更新逻辑
            String endIcon = isFragmentBig ? "Icon_end.png" : "Icon_end_small.png";
            String startIcon = isFragmentBig ? "Icon_start.png" : "Icon_start_small.png";
            // Replacement markers take the size-based asset directly, ignoring any getStartMarker
            // or getTerminalMarker override.
            result.add(new MarkerOptions()
                    .position(endLatLng)
                    .icon(BitmapDescriptorFactory
                            .fromAssetWithDpi(endIcon))
                    .zIndex(10));
            result.add(new MarkerOptions()
                    .position(startLatLng)
                    .icon(BitmapDescriptorFactory
                            .fromAssetWithDpi(startIcon))
                    .zIndex(10));
            for (OverlayOptions o : result) {
                mBaiduMap.addOverlay(o);//添加marker
            }
        }

    }
}
