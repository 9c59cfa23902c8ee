/*
 * Shows the operating areas of one city on a Baidu map. onCreate reads the city from the intent,
 * gets the view model and observes its area LiveData, and then loadData builds the map and
 * requests the areas. Drawing needs both the loaded map and the data. The mapReady flag lets
 * whichever of the two arrives second call renderArea, which adds the area overlays and animates
 * the camera to fit them.
 */
package com.baidu.adt.hmi.taxihailingandroid.usercentermodule.servicecenter;

import androidx.lifecycle.ViewModelProviders;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.baidu.adt.hmi.taxihailingandroid.BaseActivity;
import com.baidu.adt.hmi.taxihailingandroid.R;
import com.baidu.adt.hmi.taxihailingandroid.network.response.AvailableAreaResponse;
import com.baidu.adt.hmi.taxihailingandroid.utils.MapUtil;
import com.baidu.adt.hmi.taxihailingandroid.utils.Util;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;

public class OpenAreaActivity extends BaseActivity {

    public BaiduMap mBaiduMap;
    public MapView mMapView;
    /**
     * Stays false until the map-loaded callback runs; the area observer draws only once it is
     * true.
     */
    public boolean mapReady;
    public ServiceCenterViewModel viewModel;
    /**
     * Read from the "city" extra and passed to the area request.
     */
    public String city;

    /**
     * Builds the MapView in code with the compass and zoom buttons off and adds it to the fl_map
     * container. Rotate, overlook and double-tap zoom gestures are turned off below.
     */
    private void initBaiduMap() {
        MapStatus.Builder builder = new MapStatus.Builder();
        BaiduMapOptions baiduMapOptions = new BaiduMapOptions().mapStatus(builder.build())
                .compassEnabled(false).zoomControlsEnabled(false);
        mMapView = new MapView(this, baiduMapOptions);
        FrameLayout container = findViewById(R.id.fl_map);
        container.addView(mMapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        mMapView.showScaleControl(false);

        // The custom style is applied only when a non-empty file path comes back.
        String filePath = Util.getCustomStyleFilePath(this, "custom_1.sty");
        if (!TextUtils.isEmpty(filePath)) {
            mMapView.setMapCustomStylePath(filePath);
            mMapView.setMapCustomStyleEnable(true);
        }
        UiSettings uiSettings = mBaiduMap.getUiSettings();
        uiSettings.setEnlargeCenterWithDoubleClickEnable(false);
        uiSettings.setOverlookingGesturesEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);

        //地图加载分四步：1. 先用setOnMapLoadedCallback设置监听
                //2. 去服务上获取运营范围后，调用函数绘图(此时可能地图加载未完成)
                //3. 当地图加载完成后，在setOnMapLoadedCallback的Lambda表达式中将mapReady设为true
                //4. 在获取运营区域的API回调中也通过mapReady的状态判断是否绘图
        mBaiduMap.setOnMapLoadedCallback(() -> {
            mapReady = true;
            // Handles data that arrived before the map finished loading: the observer skipped it
            // then, so the stored value is drawn here.
            if (viewModel.getAreaInfo().getValue() != null) {
                renderArea(viewModel.getAreaInfo().getValue());
            }
        });
    }

    private void loadData() {
        // The map has to be built before the request: renderArea and the load callback both use
        // mBaiduMap, and the callback is set here before any data can be drawn.
        initBaiduMap();
        viewModel.reqOpArea(city);
    }

    /**
     * 绘制运营区域
     */
    private void renderArea(ArrayList<AvailableAreaResponse.AreaData> areas) {
        // The same bounds builder is passed to MapUtil.buildOverlay and then built as the target
        // of the camera update.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        ArrayList<OverlayOptions> options = MapUtil.buildOverlay(areas, builder);
        mBaiduMap.addOverlays(options);

        //更新地图显示范围
        MapStatus mapStatus = mBaiduMap.getMapStatus();
        if (mapStatus != null) {
            // The fit box is the map window size less 100 on each axis, so the areas sit inside a
            // margin. A window 1080 wide and 1920 high gives 980 by 1820.
            int width = mapStatus.winRound.right - mBaiduMap.getMapStatus().winRound.left - 100;
            int height = mapStatus.winRound.bottom - mBaiduMap.getMapStatus().winRound.top - 100;
            MapStatusUpdate update =
                    MapStatusUpdateFactory.newLatLngBounds(builder.build(), width, height);
            mBaiduMap.animateMapStatus(update);
        }
    }

    public static void startNewActivity(Context context, String city) {
        // The "city" extra key must match the one onCreate reads.
        Intent intent = new Intent(context, OpenAreaActivity.class);
        intent.putExtra("city", city);
        context.startActivity(intent);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_open_area;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("当前城市运营区域");

        Intent intent = getIntent();
        city = intent.getStringExtra("city");

        viewModel = ViewModelProviders.of(this, new ServiceCenterViewModelFactory())
                .get(ServiceCenterViewModel.class);
        // Draws only after the map has loaded; values that come earlier are left to the map-loaded
        // callback.
        viewModel.getAreaInfo().observe(this, areaData -> {
            if (mapReady) {
                renderArea(areaData);
            }
        });
        // Runs after the observer is registered, so the requested areas reach it.
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mMapView was created in onCreate through loadData; it is destroyed here together with
        // the page.
        mMapView.onDestroy();
    }

    @Override
    public String getPageName() {
        return "operating_area";
    }
}
