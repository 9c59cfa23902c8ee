/*
 * Lets a rider pick a start or end station and returns the chosen StationInfo to the calling
 * activity as an activity result. The static getStartStation and getEndStation build the launching
 * intent, and requestType from that intent decides the layout: a searchable list for start
 * requests, or a map with a draggable list for end requests. ChooseStationViewModel fills LiveData
 * with stations, open cities and ETA results, which the observers registered in initView and
 * showCityStationList render. Each non-null value set on chooseStation finishes the activity with
 * that station. Typing filters stations by pinyin, while the first, listShown and lastStateUp
 * flags keep the drag, map and search states in step.
 */
package com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.choosestation;

import androidx.lifecycle.ViewModelProviders;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.adt.hmi.taxihailingandroid.BaseActivity;
import com.baidu.adt.hmi.taxihailingandroid.R;
import com.baidu.adt.hmi.taxihailingandroid.common.list.BaseListAdapter;
import com.baidu.adt.hmi.taxihailingandroid.common.list.BaseListModel;
import com.baidu.adt.hmi.taxihailingandroid.common.list.OnItemClickListener;
import com.baidu.adt.hmi.taxihailingandroid.constant.MainConstant;
import com.baidu.adt.hmi.taxihailingandroid.log.HLog;
import com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.model.CityInfo;
import com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.model.StationInfo;
import com.baidu.adt.hmi.taxihailingandroid.taxihailingmodule.model.StationListHead;
import com.baidu.adt.hmi.taxihailingandroid.utils.PinyinUtils;
import com.baidu.adt.hmi.taxihailingandroid.utils.Util;
import com.baidu.adt.hmi.taxihailingandroid.widget.DragableLayout;
import com.baidu.adt.hmi.taxihailingandroid.widget.PageStatusView;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own map touch listener, click listener and list item listener, so the map, the
 * buttons and both adapters all report back into this one object.
 */
public class ChooseStationActivity extends BaseActivity implements MapStationManager.OnMapTouchListener, View.OnClickListener, OnItemClickListener {
    /**
     * Used both as the requestType value and as the startActivityForResult request code, so the
     * caller can tell which kind of station came back.
     */
    public static final int REQUEST_CODE_START = 1;
    public static final int REQUEST_CODE_END = 2;
    public static final String REQUEST_START_STATION_DATA = "request_start_station_data";
    /**
     * Result extra key under which the chosen StationInfo is put in the returned intent.
     */
    public static final String DATA_STATION = "station";
    public static final String LOCATION_LAT = "location_lat";
    public static final String LOCATION_LNG = "location_lng";
    public static final String REQUEST_TYPE = "request_type";
    /**
     * City name from the caller; initView strips the "市" suffix before showing it and sending it
     * with requests.
     */
    public static final String REQUEST_CITY = "request_city";
    // 选择站点查看区域
    public DragableLayout dragableLayout;
    public RecyclerView recyclerView;
    public RecyclerView cityRecyclerView;
    // 地图区域
    public MapView mapView;
    public FrameLayout mapContainer;
    public ImageView locationView;
    public ImageView ivOpenClose;
    // 选择站点按钮区域
    public TextView btnChoose;
    public TextView tvMapChoose;
    public EditText selectStation;
    public TextView tvCurrentCity;
    public LinearLayout checkCityLayout;
    public LinearLayout llCityHead;
    public LinearLayout noDataLayout;
    public PageStatusView pageStatusView;

    /**
     * Either REQUEST_CODE_START or REQUEST_CODE_END; most branches in this class switch on it.
     */
    public int requestType;
    /**
     * Only created for end requests, so it is null for start requests and every use sits behind an
     * end-request check or an end-only view.
     */
    public MapStationManager mapStationManager;

    public ChooseStationViewModel chooseStationViewModel;
    public ViewGroup allContent;

    @Override
    public int getContentViewId() {
        return R.layout.activity_choose_station;
    }

    @Override
    public String getPageName() {
        return "choose_station";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is created before initView and showCityStationList because both register
        // observers on its LiveData, and loadData must come last so the requests start after those
        // observers exist.
        setContentView(R.layout.activity_choose_station);
        chooseStationViewModel = ViewModelProviders.of(this, new ChooseStationViewModelFactory()).get(ChooseStationViewModel.class);
        initView();
        showCityStationList();
        loadData();
    }

    private void initView() {
        setTitle(getString(R.string.app_name));
        // A missing extra falls back to 1, which is REQUEST_CODE_START.
        requestType = getIntent().getIntExtra(REQUEST_TYPE, 1);
        allContent = findViewById(R.id.all_content);
        contentContainer = findViewById(R.id.content_box);
        selectStation = findViewById(R.id.et_select_station);
        tvCurrentCity = findViewById(R.id.tv_current_city);
        // Removes every "市" character, so "北京市" becomes "北京"; onItemClick later matches city list
        // entries against this shortened name.
        currentCity = getIntent().getStringExtra(REQUEST_CITY).replace("市","");
        tvCurrentCity.setText(currentCity);
        checkCityLayout = findViewById(R.id.ll_check_city);
        checkCityLayout.setOnClickListener(this);
        llCityHead = findViewById(R.id.ll_city_head);
        llCityHead.setVisibility(View.GONE);
        ivOpenClose = findViewById(R.id.iv_open_close);

        dragableLayout = findViewById(R.id.drag_layout);
        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                // Vertical list scrolling is turned off while the drag layout reports state 1, so
                // the drag gesture and the list scroll do not compete.
                return dragableLayout.getCurrentState() != 1;
            }
        };
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        dragableLayout.setTargetView(recyclerView);
        cityRecyclerView = findViewById(R.id.city_recycler_view);
        noDataLayout = findViewById(R.id.no_select_data);
        btnChoose = findViewById(R.id.btn_choose);
        btnChoose.setOnClickListener(this);
        locationView = findViewById(R.id.iv_location);
        locationView.setOnClickListener(this);
        tvMapChoose = findViewById(R.id.tv_map_choose);
        tvMapChoose.setOnClickListener(this);
        // 百度地图加载之前先隐藏，拖动控件初始化后再显示
        tvMapChoose.setVisibility(View.INVISIBLE);
        // Not focusable at first, so a tap reaches onClick and goes through onSelectClick, which
        // makes it focusable and opens the keyboard.
        selectStation.setFocusable(false);
        selectStation.setOnClickListener(this);
        selectStation.addTextChangedListener(watcher);
        pageStatusView = findViewById(R.id.page_status);
        mapContainer = findViewById(R.id.map_container); // 地图的容器
        // Start requests need no map, so the map and locate button are hidden and the drag layout
        // is set to allowIntercept(0) with the list drawn flat on white.
        if (requestType == REQUEST_CODE_START) {
            mapContainer.setVisibility(View.GONE);
            locationView.setVisibility(View.GONE);
            selectStation.setHint("您在哪个站点出发");
            recyclerView.setBackgroundColor(Color.WHITE);
            recyclerView.setPadding(0, 0, 0, 0);
            // 设置不拦截事件
            dragableLayout.allowIntercept(0);
        } else { // 终点站的站点选择
            dragableLayout.setVisibility(View.GONE);
            // The start station is kept so the map can mark it, ETA can be requested from it, and
            // picking the same station as the end can be refused.
            startStation = getIntent().getParcelableExtra(REQUEST_START_STATION_DATA);
            mapContainer.setVisibility(View.VISIBLE);
            selectStation.setHint("您要去哪儿");
            ivOpenClose.setVisibility(View.GONE);
            // The MapView is built in code with default map status and no compass or zoom
            // controls, then added to the container declared in the layout.
            BaiduMapOptions options = new BaiduMapOptions();
            options.mapStatus(new MapStatus.Builder().build());
            options.compassEnabled(false);
            options.zoomControlsEnabled(false);
            mapView = new MapView(this, options);
            mapContainer.addView(mapView);
            mapStationManager = new MapStationManager(this, mapView, startStation);
            mapStationManager.setListener(this);
            // ETA results from reqEta in onSelectStation arrive here and are drawn on the map;
            // null values are skipped.
            chooseStationViewModel.getEtaData().observe(this, eta -> {
                if (eta != null) {
                    mapStationManager.showETA(eta);
                }
            });
        }
        // Single exit path for both list taps and the map confirm button: a non-null station is
        // put under DATA_STATION, RESULT_OK is set and the activity closes.
        chooseStationViewModel.chooseStation.observe(this, data -> {
            if (data == null) {
                return;
            }
            Intent intent = new Intent();
            intent.putExtra(DATA_STATION, data);
            setResult(Activity.RESULT_OK, intent);
            finish();
        });
    }

    private void loadData() {
        if (requestType == REQUEST_CODE_START) {
            // Missing coordinates fall back to 0.0 and are sent as strings built by concatenation,
            // for example 39.9 becomes "39.9".
            double startLat = getIntent().getDoubleExtra(LOCATION_LAT, 0.0d);
            double startLng = getIntent().getDoubleExtra(LOCATION_LNG, 0.0d);
            chooseStationViewModel.reqStartInfo(currentCity, startLat + "", startLng + "");
        } else {
            // End requests search around the start station passed in the intent rather than the
            // user's location.
            chooseStationViewModel.reqEndInfo(currentCity, startStation);
        }
    }

    /**
     * 百度地图控件初始化完毕后，启动选择站点控件的动画
     */
    private void initDragLayout() {
        // A negative right margin equal to the button's own width places it just outside the right
        // edge, ready for doAnim to slide it in.
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) tvMapChoose.getLayoutParams();
        rlp.rightMargin = tvMapChoose.getMeasuredWidth() * -1;
        tvMapChoose.setLayoutParams(rlp);
        tvMapChoose.setVisibility(View.VISIBLE);
        // The collapsed height of the drag layout is the measured height of the first list row,
        // falling back to 50dp when that row is not laid out yet; for example a 120px header with
        // a 35dp offset at 3x density gives 120 + 105 = 225px.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(0);
        int dragBottomHeight = ConvertUtils.dp2px(50);
        HLog.d("init Drag layout ->" + holder);
        if (holder != null) {
            dragBottomHeight = holder.itemView.getMeasuredHeight();
        }
        int offset = ConvertUtils.dp2px(35);
        // 最底部一个item可以显示出来
        dragBottomHeight += offset;
        dragableLayout.setVisibility(View.VISIBLE);
        dragableLayout.setBottomHeight(dragBottomHeight);
        dragableLayout.setTopOffset(-offset);
        // 水平方向拖动的偏移比例
        dragableLayout.setHorizontalOffset(1.08f);
        dragableLayout.setListener(new DragableLayout.OnDragListener() {
            @Override
            public void onAnimFinish(boolean status) {
                // Finishing in state -1 is ignored, so the listener does not change flags, cursor
                // or watchers in that state.
                if (dragableLayout.getCurrentState() == -1) {
                    return;
                }
                if (status) {
                    // 向下拖动结束：只能向上拖动
                    HLog.d("onAnimFinish -> DragableLayout.INTERCEPT_DOWN");
                    listShown = true;
                    // 显示光标
                    selectStation.setCursorVisible(true);
                    // Search is only live while the list is open: the watcher is added here and
                    // removed in the other branch, so text set by map selection does not filter
                    // the list.
                    dragableLayout.allowIntercept(16);
                    // 列表出现的时候才能进行搜索
                    selectStation.addTextChangedListener(watcher);
                } else {
                    // 向上拖动结束：只能向下拖动
                    HLog.d("onAnimFinish -> DragableLayout.INTERCEPT_ALL");
                    listShown = false;
                    // 使光标不显示
                    selectStation.setCursorVisible(false);
                    dragableLayout.allowIntercept(17);
                    // 地图列表隐藏后,不进行搜索
                    selectStation.removeTextChangedListener(watcher);

                }
                // After any finished drag animation the page is no longer on its first showing,
                // which changes how onTouch and onSelectStation behave.
                first = false;
            }

            @Override
            public void onFling(boolean status) {
                resetList();
                KeyboardUtils.hideSoftInput(selectStation);
                // The map button only animates when the fling direction changes; on the first
                // showing it only runs for an upward fling, which hides it, since the button is
                // already off screen.
                if (status != lastStateUp) {
                    lastStateUp = status;
                    if (!first || status) {
                        doAnim(!status);
                    }
                }
                // Flinging up clears the search and restores the full station list on a flat white
                // background; flinging down switches back to the rounded list background.
                if (status) {
                    selectStation.setText("");
                    setAllData(chooseStationViewModel.getStationInfo().getValue());
                    recyclerView.setBackgroundColor(Color.WHITE);
                    recyclerView.setPadding(0, 0, 0, 0);
                } else {
                    recyclerView.setBackground(getResources().getDrawable(R.drawable.list_bg));
                }
            }
        });
        // Called last so the drag layout's listener and heights are set before the list is moved
        // into place.
        initListViewPosition(offset, dragBottomHeight);
    }


    private void initListViewPosition(int topOffset, int bottomHeight) {
        recyclerView.setVisibility(View.INVISIBLE);
        // 拖动控件移动到中间
        dragableLayout.moveTargetViewAt((contentContainer.getMeasuredHeight() + bottomHeight) / 2);
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) recyclerView.getLayoutParams();
        // The list is made taller by the offset and moved up by the same amount, so its top can go
        // past the container top by that offset.
        flp.height = contentContainer.getMeasuredHeight() + topOffset;
        flp.topMargin = -topOffset;
        recyclerView.setLayoutParams(flp);
        recyclerView.setBackgroundResource(R.drawable.list_bg);
        // The list stays invisible for 300ms while it moves, so the jump to the middle position is
        // not seen.
        Util.delayToDo(300, aLong -> recyclerView.setVisibility(View.VISIBLE));
    }

    /**
     * Last station reported by the map, stored even when null; the confirm button sends it through
     * chooseStation.
     */
    public StationInfo mapSelectStation;
    public FrameLayout contentContainer;

    /**
     * Direction of the last fling, compared in onFling so doAnim only runs when the direction
     * changes.
     */
    public boolean lastStateUp;


    /**
     * 站点信息显示的adapter,如果没有搜索，则显示首页站点的数据
     */
    public ArrayList<BaseListModel> list = new ArrayList<>();

    public void showCityStationList() {
        // Both lists share this activity as listener, so onItemClick must tell StationInfo rows
        // from CityInfo rows by type.
        stationAdapter = new BaseListAdapter(list);
        stationAdapter.setListener(this); // 监听每一个RecyclerView的item点击事件
        recyclerView.setAdapter(stationAdapter);
        // A null value means the request failed and only a toast is shown; any non-null list, even
        // an empty one, hides the page status view and refills the adapter.
        chooseStationViewModel.getStationInfo().observe(this, stationInfos -> {
            if (stationInfos == null) {
                ToastUtils.showShort("网络服务异常，请刷新重试");
                return;
            }
            allContent.setVisibility(View.VISIBLE);
            pageStatusView.hideAll();
            setAllData(stationInfos);
            if (stationInfos.size() == 0) {
                noDataLayout.setVisibility(View.VISIBLE);
                contentContainer.setVisibility(View.GONE);
            } else {
                // End requests give the stations to the map and start the drag layout only after
                // the list has been laid out, because initDragLayout reads measured sizes.
                if (requestType == REQUEST_CODE_END) {
                    mapStationManager.setData(stationInfos);
                    // 布局完成后初始化拖动控件
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            initDragLayout();
                        }
                    });
                    // Adds another scroll listener each time non-empty data arrives for an end
                    // request.
                    listenListView();
                }
                // 第一次展示界面，这里切换显示recyclerview为可见
                recyclerView.setVisibility(View.VISIBLE);
            }
            // The pinyin index is built only once, from the first non-empty list, and its
            // positions must stay aligned with the view model's station list, because
            // selectStation uses the same index into both.
            if (stationPinyinList.size() == 0) {
                for (int i = 0; i < stationInfos.size(); i++) {
                    // Each entry joins the pinyin of the station name and of its address, so a
                    // query can match either.
                    String pinyin = PinyinUtils.getPingYin(stationInfos.get(i).getName()) + PinyinUtils.getPingYin(stationInfos.get(i).getBdAddr());
                    stationPinyinList.add(pinyin);
                }
            }
        });

        openCityAdapter = new BaseListAdapter(cityList);
        cityRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        cityRecyclerView.setAdapter(openCityAdapter);
        openCityAdapter.setListener(this);
        chooseStationViewModel.getOpenCityList().observe(this, arrayList -> {
            if (arrayList == null) {
                ToastUtils.showShort("网络服务异常，请刷新重试");
                return;
            }
            // The city list always starts with a header naming the current city, followed by one
            // CityInfo per open city.
            cityList.clear();
            cityList.add(new StationListHead("当前定位城市：" + currentCity));
            cityList.addAll(convertCityData(arrayList));
            openCityAdapter.notifyDataSetChanged();
        });

        // Offline at start-up, the content is hidden and the error view's refresh retries
        // loadData; a later successful station response shows the content again.
        if (!NetworkUtils.isConnected()) {
            allContent.setVisibility(View.GONE);
            pageStatusView.onNetError("网络出问题了~请您查看网络设置\n点击刷新，重新加载", v -> loadData());
        } else {
            allContent.setVisibility(View.VISIBLE);
        }
    }

    public BaseListAdapter stationAdapter; // 显示的站点数据适配器
    public BaseListAdapter openCityAdapter; // 显示开放的城市列表适配器
    public boolean isCityRecyclerView = false;
    public StationInfo startStation;

    public ArrayList<String> stationPinyinList = new ArrayList<>();
    public ArrayList<StationInfo> sltStation = new ArrayList<>(); // 搜索匹配到的站点

    private void listenListView() {
        // Sets how much the drag layout may intercept from where the list can still scroll once
        // scrolling stops; while the drag layout is in state 1 it is always set to 17 instead.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (dragableLayout.getCurrentState() == 1) {
                    dragableLayout.allowIntercept(17);
                    return;
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    HLog.d("onScrollStateChanged  ->" + recyclerView.canScrollVertically(1) + ":" + recyclerView.canScrollVertically(-1));
                    // 上下都还能滚动时不拦截
                    if (recyclerView.canScrollVertically(1)
                            && recyclerView.canScrollVertically(-1)) {
                        HLog.d("onScrollStateChanged  -> INTERCEPT_NONE");
                        dragableLayout.allowIntercept(0);
                    } else if (recyclerView.canScrollVertically(1)) {
                        // 位于顶部：只能向下拖动
                        HLog.d("onScrollStateChanged  -> INTERCEPT_DOWN");
                        dragableLayout.allowIntercept(16);
                    } else if (recyclerView.canScrollVertically(-1)) {
                        // 滚动到了最底部，只能向上滚动
                        HLog.d("onScrollStateChanged  -> INTERCEPT_NONE");
                        dragableLayout.allowIntercept(0);
                    } else {
                        // A list too short to scroll either way gets 16 when the drag layout is in
                        // state 0 and 17 otherwise.
                        if (dragableLayout.getCurrentState() == 0) {
                            HLog.d("onScrollStateChanged  status==up -> INTERCEPT_ALL");
                            dragableLayout.allowIntercept(16);
                        } else {
                            HLog.d("onScrollStateChanged  -> INTERCEPT_ALL");
                            dragableLayout.allowIntercept(17);
                        }
                    }
                }
            }
        });
    }

    public ArrayList<BaseListModel> cityList = new ArrayList<>();
    public String currentCity = "";

    private void onMapStationChoose() {
        // A null map selection is ignored by the chooseStation observer, so the button does
        // nothing until a station is picked.
        chooseStationViewModel.chooseStation.setValue(mapSelectStation);
    }

    /**
     * Collapses the list to show the map: the watcher is removed before setText is used, the
     * keyboard is hidden and the list goes back to the top.
     */
    private void onChooseMap() {
        listShown = false;
        // 收起列表
        dragableLayout.fakeFlingDown();
        selectStation.setText("");
        selectStation.removeTextChangedListener(watcher);
        first = false;
        KeyboardUtils.hideSoftInput(selectStation);
        resetList();
        // After 100ms the layout is flung down, which runs onFling and may slide the map button
        // back in.
        Util.delayToDo(100, aLong -> dragableLayout.fling(false));
    }

    public TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit runs a full search over the current stations.
            selectStation(s.toString());
        }
    };

    @Override
    public void onItemClick(BaseListModel info) {
        // A StationInfo tap returns that station at once, except that start stations more than
        // MainConstant.DISTANCE_LIMIT away are refused with a toast.
        if (info instanceof StationInfo) {
            StationInfo stationInfo = (StationInfo) info;
            // getKm is parsed as a float, so "3.5" compares as 3.5 against the limit.
            if (requestType == REQUEST_CODE_START && Float.parseFloat(stationInfo.getKm()) > MainConstant.DISTANCE_LIMIT){
                ToastUtils.showShort("所选站点距您过远，请到站点附近约车");
                return;
            }
            chooseStationViewModel.chooseStation.setValue((StationInfo) info);
        }
        if (info instanceof CityInfo) {
            // 列表城市点击
            CityInfo cityInfo = (CityInfo) info;
            // A city counts as current if it equals the shortened current city or is contained in
            // it; any other city only shows a toast and the city is never switched.
            if (cityInfo.city.equals(currentCity) || currentCity.contains(cityInfo.city)) {
                // 点击的为当前城市，则关闭列表显示
                closeCityRecyclerView();
            } else {
                // 更换到了别的城市
                ToastUtils.showShort("选择城市距您太远，暂时无法用车");
            }
        }
    }

    public static void getStartStation(Activity activity, MyLocationData locationData, String city) {
        // Without a location nothing is launched, so the caller gets no result at all.
        if (locationData == null) {
            return;
        }
        Intent intent = new Intent(activity, ChooseStationActivity.class);
        intent.putExtra(REQUEST_TYPE, REQUEST_CODE_START);
        intent.putExtra(LOCATION_LAT, locationData.latitude);
        intent.putExtra(LOCATION_LNG, locationData.longitude);
        intent.putExtra(REQUEST_CITY, city);
        activity.startActivityForResult(intent, REQUEST_CODE_START);
    }

    public static void getEndStation(Activity activity, StationInfo startStation,String city) {
        if (startStation == null) {
            return;
        }
        Intent intent = new Intent(activity, ChooseStationActivity.class);
        intent.putExtra(REQUEST_TYPE, REQUEST_CODE_END);
        intent.putExtra(REQUEST_START_STATION_DATA, startStation);
        // Coordinates are stored as strings on StationInfo and parsed here into the double extras.
        intent.putExtra(LOCATION_LAT, Double.valueOf(startStation.getBdLat()));
        intent.putExtra(LOCATION_LNG, Double.valueOf(startStation.getBdLng()));
        intent.putExtra(REQUEST_CITY, city);
        activity.startActivityForResult(intent, REQUEST_CODE_END);
    }


    @Override
    public void onDestroy() {
        // mapView exists only for end requests; the map manager is torn down before the map it
        // draws on.
        if (mapView != null) {
            mapStationManager.onDestroy();
            mapView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
        // The drag layout is paused on every request type, and resumed 100ms after onResume.
        dragableLayout.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
        Util.delayToDo(100, aLong -> dragableLayout.onResume());
    }


    private void doAnim(boolean show) {
        // The button slides between just outside the right edge (its width plus the margin) and
        // one margin inside; for example a 200px button with a 16px margin moves between 216 and
        // -16.
        int startX = tvMapChoose.getMeasuredWidth() + getResources().getDimensionPixelSize(R.dimen.map_choose_btn_margin);
        int endX = -getResources().getDimensionPixelSize(R.dimen.map_choose_btn_margin);
        // show swaps the ends so the button slides in; otherwise it slides out.
        if (show) {
            int temp = startX;
            startX = endX;
            endX = temp;
        }
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) tvMapChoose.getLayoutParams();
        ValueAnimator valueAnimator = ValueAnimator.ofInt(startX, endX);
        valueAnimator.setDuration(800);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        // 移动位置动画
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                // The animated value is used as a negated right margin, so larger values push the
                // button further off screen.
                rlp.rightMargin = value * (-1);
                tvMapChoose.setLayoutParams(rlp);
            }
        });
        valueAnimator.start();
    }


    @Override
    public void onTouch() {
        btnChoose.setVisibility(View.GONE);
        // On the first showing any map touch collapses the list; after that it only collapses if
        // the list is open.
        if (!first) {
            if (listShown) {
                onChooseMap();
            }
        } else {
            onChooseMap();
        }
    }

    public boolean first = true; // 第一次进入页面
    public boolean listShown = false;
    @Override
    public void onSelectStation(StationInfo info) {
        mapSelectStation = info;
        // The map's first report only records the selection, so the search box and button are not
        // touched on the first showing.
        if (first) {
            return;
        }
        // The watcher is removed first so setting the station name below does not start a search.
        selectStation.removeTextChangedListener(watcher);
        if (info != null) {
            btnChoose.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
            // Picking the start station again disables the confirm button and shows the reason on
            // it.
            if (info.equals(startStation)){
                // 起终点不可为同一站点
                selectStation.setText("");
                btnChoose.setEnabled(false);
                btnChoose.setText("起终点不可为同一站点");
            } else {
                btnChoose.setEnabled(true);
                btnChoose.setText("确定");
                selectStation.setText(info.getName());
                // ETA is requested from the start to the picked station; the result reaches the
                // map through the getEtaData observer set up in initView.
                chooseStationViewModel.reqEta(startStation.getBdLng(), startStation.getBdLat(), info.getBdLng(), info.getBdLat());
            }
        } else {
            // A null selection hides the confirm button, shows the list again and clears any text
            // left in the search box.
            btnChoose.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(selectStation.getText())){
                selectStation.setText("");
            }
        }
    }

    private List<CityInfo> convertCityData(ArrayList<String> arrayList) {
        // Wraps each open city name in a CityInfo row, keeping order.
        List<CityInfo> cityInfos = new ArrayList<>(arrayList.size());
        for (String s : arrayList) {
            CityInfo info = new CityInfo(s);
            cityInfos.add(info);
        }
        return cityInfos;
    }

    private void setAllData(ArrayList<StationInfo> data) {
        // Position 0 always holds the header, so stations start at position 1.
        list.clear();
        list.add(new StationListHead("请您在推荐的已开放站点中进行选择"));
        list.addAll(data);
        stationAdapter.notifyDataSetChanged();
    }


    private void resetList() {
        // Jumps to the top and stops any fling still running on the list.
        recyclerView.scrollToPosition(0);
        recyclerView.stopScroll();
    }

    private void onSelectClick() {
        first = false;
        btnChoose.setVisibility(View.GONE);
        selectStation.setFocusable(true);
        selectStation.setFocusableInTouchMode(true);
        selectStation.setCursorVisible(true);
        // Removing before adding keeps the watcher registered exactly once, so a second tap does
        // not run each search twice.
        selectStation.removeTextChangedListener(watcher);
        selectStation.addTextChangedListener(watcher);
            // The old text is kept only while the drag layout is in state 0.
            if (dragableLayout.getCurrentState() != 0){
                selectStation.setText("");
            }
        // For end requests a closed list is flung open; start requests only need the keyboard.
        if (requestType == REQUEST_CODE_END) {
            // 终点
            if (!listShown) {
                showListView();
            } else {
                KeyboardUtils.showSoftInput(selectStation);
            }
        }
        // The keyboard is shown again after 100ms, after the focus changes above have been
        // applied.
        Util.delayToDo(100, aLong -> KeyboardUtils.showSoftInput(selectStation));
        closeCityRecyclerView();

    }

    private void showListView() {
        listShown = true;
        recyclerView.setVisibility(View.VISIBLE);
        dragableLayout.fling(true);
    }

    public void selectStation(String str) {
        // Before any station data has arrived there is nothing to search, so only the empty view
        // is shown.
        if (stationPinyinList.size() == 0) {
            noDataLayout.setVisibility(View.VISIBLE);
            return;
        }
        noDataLayout.setVisibility(View.GONE);
        sltStation.clear();

        // Matches are taken from the view model's list by position i, relying on stationPinyinList
        // having the same order and size.
        ArrayList<StationInfo> info = chooseStationViewModel.getStationInfo().getValue();
        String strPinyin = PinyinUtils.getPingYin(str);  //拿到输入的字转变成的拼音
        for (int i = 0; i < stationPinyinList.size(); i++) { //总共有多少个站名就循环多少次
            String pinyin = stationPinyinList.get(i); //拿出列表中拼音来作对比
            // Matching is a plain substring test on pinyin, so typing "hai" finds every station
            // whose name or address pinyin contains it.
            if (pinyin.contains(strPinyin)) { //判断字符串中是否包含子串
                sltStation.add(info.get(i)); //包含则添加到集合中
            }
        }
        // The header is kept at position 0 while stations are cleared and re-added, so only rows
        // from position 1 are reported removed and inserted; for example 5 stations with 2 matches
        // report 5 rows removed and 2 inserted.
        int size = list.size();
        list.clear();
        stationAdapter.notifyItemRangeRemoved(1, size - 1);
        // 恢复原始头部
        list.add(new StationListHead("请您在推荐的已开放站点中进行选择"));
        list.addAll(sltStation);
        stationAdapter.notifyItemRangeInserted(1, list.size() - 1);
        // No match hides the list container and shows the empty view; any match shows the
        // container again.
        if (sltStation.size() == 0) {
            noDataLayout.setVisibility(View.VISIBLE);
            contentContainer.setVisibility(View.GONE);
            recyclerView.requestLayout();
        } else {
            contentContainer.setVisibility(View.VISIBLE);
        }
    }


    public void closeCityRecyclerView() {
        // Closing does nothing unless the city list is open, so this is safe to call from
        // onSelectClick every time.
        if (isCityRecyclerView) {
            isCityRecyclerView = false;
            onOpenCityList(false);
            llCityHead.setVisibility(View.GONE);
            cityRecyclerView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_check_city:
                onCityClick();
                break;
            case R.id.et_select_station:
                onSelectClick();
                break;
            case R.id.tv_map_choose:
                onChooseMap();
                break;
            case R.id.btn_choose:
                onMapStationChoose();
                break;
            case R.id.iv_location:
                // 重新定位
                mapStationManager.resetLocation();
                break;
        }
    }

    private void onCityClick() {
        // Switching cities is only offered for start requests.
        if (requestType == REQUEST_CODE_END) {
            return;
        }
        if (!isCityRecyclerView) {
            isCityRecyclerView = true;
            recyclerView.setVisibility(View.GONE);
            cityRecyclerView.setVisibility(View.VISIBLE);
            llCityHead.setVisibility(View.VISIBLE);
            onOpenCityList(true);
            // Open cities are fetched once and the cached LiveData value is reused when the list
            // is opened again.
            if (chooseStationViewModel.getOpenCityList().getValue() == null) {
                chooseStationViewModel.reqOpenCityList();
            }
        } else {
            closeCityRecyclerView();
        }
    }

    private void onOpenCityList(boolean show) {
        if (show) {
            // Opening turns the arrow from 0 to 180 degrees and closing from 180 to 360, so it
            // ends facing the way it started.
            ObjectAnimator.ofFloat(ivOpenClose, "rotation", 0, 180).start();
        } else {
            ObjectAnimator.ofFloat(ivOpenClose, "rotation", 180, 360).start();
        }
    }


}
