/*
 * Runs the home screen's start-up checks (network via the open city list, location, operating
 * time, announcement and city) and records each result in a shared CheckMainStatus.
 * checkMainStatus() starts, on the main thread, every check still in NONE. LiveData observers on
 * the view model store the results and detach after their first accepted value. Delayed handler
 * messages retry the city list and reverse geocoding, or mark location failed after a timeout. As
 * the registered change listener, onStatusChanged initialises the view model once all five checks
 * pass and shows one top banner for the highest-priority failure; clearMessage drops all pending
 * handler work.
 */
package com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.hailingmain;

import androidx.lifecycle.Observer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.model.CheckMainStatus;
import com.baidu.adt.hmi.taxihailingandroid.network.response.AnnounceResponse;
import com.baidu.adt.hmi.taxihailingandroid.network.response.AvailableTimeResponse;
import com.baidu.adt.hmi.taxihailingandroid.utils.LocationHelper;
import com.baidu.adt.hmi.taxihailingandroid.utils.Util;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 校验首页各个状态
 */
public class CheckMainStatusManager implements CheckMainStatus.StatusChangeListener {

    public HailingMainActivity activity;
    public HailingMainViewModel hailingMainViewModel;
    /**
     * Holds one status per check type plus an overall status; this class reads and writes them
     * only through getStatus/setStatus and getCheckStatus/setCheckStatus.
     */
    public CheckMainStatus checkMainStatus = new CheckMainStatus();
    /**
     * Last result of checkOpRespTime: 0 inside a slot, -1 or -2 when no slot applies, otherwise
     * epoch millis of today's next slot start; only positive values schedule a recheck.
     */
    public long opStartTime = 0L;
    /**
     * Announcement text kept for the OpMsg banner; it is set only when the announcement check
     * fails.
     */
    public String operateMsg = "";
    /**
     * Re-evaluates the cached available-time response without sending a new request.
     */
    private final Runnable opTimeRecheck = new Runnable() {
        @Override
        public void run() {
            checkOpTimeByResp();
        }
    };

    public CheckMainStatusManager(HailingMainActivity activity,
                                  HailingMainViewModel hailingMainViewModel) {
        this.activity = activity;
        this.hailingMainViewModel = hailingMainViewModel;
        // The handler is created before observer() runs because the observer callbacks post to it
        // and cancel its messages.
        handler = new CheckHandler(this.hailingMainViewModel, this);
        // Makes onStatusChanged this object's reaction to status changes in checkMainStatus.
        checkMainStatus.setOnChangeListener(this);
        observer();
    }

    public CheckHandler handler;
    public static final int MSG_REFRESH_NET = 0;
    public static final int MSG_INIT_CITY_NAME = 1;
    public static final int MSG_NO_LOCATION = 2;
    /**
     * Limits hailingMainViewModel.init() to the first time all checks pass.
     */
    public boolean isFirstInit = true;
    /**
     * On a successful reverse geocode this publishes city and address; the city value then drives
     * the city-name observer, which requests operating hours. On a null or error result it retries
     * after 1 s through MSG_INIT_CITY_NAME, which calls reverseCityName again, so retries continue
     * until success or clearMessage.
     */
    public LocationHelper.OnGetGeoResultListener listener = new LocationHelper.OnGetGeoResultListener() {

        @Override
        public boolean onGetResult(ReverseGeoCodeResult result) {
            if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                hailingMainViewModel.getCityName().setValue(result.getAddressDetail().city);
                hailingMainViewModel.getAddress().setValue(result.getAddress());
                return true;
            }
            handler.sendEmptyMessageDelayed(MSG_INIT_CITY_NAME, 1000);
            return false;
        }
    };

    /**
     * Holds only weak references, so queued delayed messages do not keep the view model or manager
     * alive; a message whose target has been collected is ignored.
     */
    public static class CheckHandler extends Handler {
        public WeakReference<HailingMainViewModel> hailingMainViewModelWeakReference;
        public WeakReference<CheckMainStatusManager> checkFailViewManagerWeakReference;

        public CheckHandler(HailingMainViewModel hailingMainViewModel, CheckMainStatusManager checkFailViewManager) {
            hailingMainViewModelWeakReference = new WeakReference<>(hailingMainViewModel);
            checkFailViewManagerWeakReference = new WeakReference<>(checkFailViewManager);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_NET:
                    if (hailingMainViewModelWeakReference != null) {
                        HailingMainViewModel ref = hailingMainViewModelWeakReference.get();
                        if (ref != null) {
                            ref.reqOpenCityList();
                        }
                    }
                    break;
                case MSG_INIT_CITY_NAME:
                    if (checkFailViewManagerWeakReference != null) {
                        CheckMainStatusManager manager = checkFailViewManagerWeakReference.get();
                        if (manager != null) {
                            manager.reverseCityName();
                        }
                    }
                    break;
                case MSG_NO_LOCATION:
                    if (checkFailViewManagerWeakReference != null) {
                        CheckMainStatusManager manager = checkFailViewManagerWeakReference.get();
                        if (manager != null) {
                            // Runs 10 s after checkLocation unless the location observer removed
                            // the message first.
                            manager.checkMainStatus.setStatus(CheckMainStatus.CheckType.LOCATION_CHECK, CheckMainStatus.CheckStatus.CHECK_FAIL);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 根据当前定位反查城市名
     */
    public void reverseCityName() {
        MyLocationData locationData = hailingMainViewModel.getLocationData().getValue();
        // Returns silently without a location; the location observer calls this method once a
        // location arrives.
        if (locationData == null) {
            return;
        }
        LocationHelper.getInstance().getCityByLocation(locationData.latitude, locationData.longitude, listener);
    }

    private void observer() {
        // A null or empty city list counts as a network failure and triggers a re-request after 1
        // s. The first non-empty list marks the network OK, cancels the pending retry and detaches
        // the observer.
        hailingMainViewModel.getOpenCityList().observe(activity, new Observer<ArrayList<String>>() {
            @Override
            public void onChanged(ArrayList<String> strings) {
                if (strings == null || strings.size() == 0) {
                    checkMainStatus.setStatus(CheckMainStatus.CheckType.NET_CHECK, CheckMainStatus.CheckStatus.CHECK_FAIL);
                    handler.sendEmptyMessageDelayed(MSG_REFRESH_NET, 1000);
                } else {
                    if (handler != null) {
                        handler.removeMessages(MSG_REFRESH_NET);
                    }
                    checkMainStatus.setStatus(CheckMainStatus.CheckType.NET_CHECK, CheckMainStatus.CheckStatus.CHECK_OK);
                    hailingMainViewModel.getOpenCityList().removeObserver(this);
                }
            }
        });

        hailingMainViewModel.getLocationData().observe(activity, new Observer<MyLocationData>() {
            @Override
            public void onChanged(MyLocationData myLocationData) {
                // Null locations are ignored and the observer stays attached for the next value.
                if (myLocationData == null) {
                    return;
                }
                checkMainStatus.setStatus(CheckMainStatus.CheckType.LOCATION_CHECK, CheckMainStatus.CheckStatus.CHECK_OK);
                handler.removeMessages(MSG_NO_LOCATION);
                reverseCityName();
                hailingMainViewModel.getLocationData().removeObserver(this);
            }
        });

        // Reacts to the first city-name value, even a null one, by requesting operating hours,
        // then detaches.
        hailingMainViewModel.getCityName().observe(activity, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                checkMainStatus.setStatus(CheckMainStatus.CheckType.OP_TIME_CHECK, CheckMainStatus.CheckStatus.CHECKING);
                hailingMainViewModel.reqAvailableTime();
                hailingMainViewModel.getCityName().removeObserver(this);
            }
        });
        // Only the first response is evaluated here; later re-evaluation comes from opTimeRecheck
        // or opTest.
        hailingMainViewModel.getAvailableTime().observe(activity, new Observer<AvailableTimeResponse>() {
            @Override
            public void onChanged(AvailableTimeResponse availableTimeResponse) {
                checkOpTimeByResp();
                hailingMainViewModel.getAvailableTime().removeObserver(this);
            }
        });

        hailingMainViewModel.getAnnounce().observe(activity, new Observer<AnnounceResponse>() {
            @Override
            public void onChanged(AnnounceResponse announceResponse) {
                // A null response counts as no announcement. The check fails only when data is
                // present, content is non-empty and state is 1.
                if (announceResponse == null) {
                    checkMainStatus.setStatus(CheckMainStatus.CheckType.OP_MSG_CHECK, CheckMainStatus.CheckStatus.CHECK_OK);
                } else if (announceResponse.data != null && !TextUtils.isEmpty(announceResponse.data.content)
                        && 1 == announceResponse.data.state) {
                    operateMsg = announceResponse.data.content;
                    checkMainStatus.setStatus(CheckMainStatus.CheckType.OP_MSG_CHECK, CheckMainStatus.CheckStatus.CHECK_FAIL);
                } else {
                    checkMainStatus.setStatus(CheckMainStatus.CheckType.OP_MSG_CHECK, CheckMainStatus.CheckStatus.CHECK_OK);
                }
                hailingMainViewModel.getAnnounce().removeObserver(this);
            }
        });
    }

    private void checkNetwork() {
        hailingMainViewModel.reqOpenCityList();
    }

    private void checkOpTime() {
        String cityName = hailingMainViewModel.getCityName().getValue();
        // Without a city name this restarts reverse geocoding, and the city-name observer then
        // requests hours. With a city and no cached response it requests hours directly.
        if (cityName == null) {
            reverseCityName();
        } else if (hailingMainViewModel.getAvailableTime().getValue() == null) {
            hailingMainViewModel.reqAvailableTime();
        }
    }

    /**
     * 检查运营时间以及最近的运营开始时间
     *
     * @return 处于运营时间内返回0，今日无后续运营时段返回-2，解析异常返回-1，否则返回最近的运营开始时间戳
     */
    private long checkOpRespTime() {
        AvailableTimeResponse opTime = hailingMainViewModel.getAvailableTime().getValue();
        // A missing response or missing data returns 0, which checkOpTimeByResp treats as being
        // inside operating hours.
        if (opTime == null || opTime.getData() == null) {
            return 0L;
        }
        if (opTime.getData().getAvailablePeriod() == null || opTime.getData().getAvailablePeriod().size() == 0) {
            return -2L;
        }
        // Stays -1 if the outer try throws, for example when the start string cannot be parsed.
        long tmpHours = -1;
        Calendar cd = Calendar.getInstance();
        // Converts Calendar's Sunday=1..Saturday=7 to Monday=1..Sunday=7 to match the period day
        // strings; Sunday 1 becomes 7 and Wednesday 4 becomes 3.
        int weekDay = cd.get(Calendar.DAY_OF_WEEK); //获取星期，星期日是第一天，所以要自己处理
        if (weekDay == 1) {
            weekDay = 7;
        } else {
            weekDay = weekDay - 1;
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
            SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd ");
            // The time of day becomes an HHmmss integer, so 09:30:00 is 93000 and 17:05:10 is
            // 170510; numeric order matches clock order within one day.
            String nowTimeFormat = sdf.format(new Date());
            String tmpDateTime = ft.format(new Date());
            // Smallest positive gap to a later start, measured as an HHmmss-integer difference
            // rather than in seconds. Because order is preserved it still finds the earliest
            // start: at 93000, slots starting at 100000 and 140000 give 7000 and 47000, so
            // 10:00:00 wins.
            long minStartTime = Integer.MAX_VALUE;
            String startTime = "";
            int nowTimeInt = Integer.valueOf(nowTimeFormat);
            int endTimeInt;
            int startTimeInt;
            for (AvailableTimeResponse.Period period : opTime.getData().getAvailablePeriod()) {
                List<String> dayList = period.getDay();
                // Each period's slots are scanned once when any of its day entries equals today;
                // the break at the end stops further day matching within that period.
                for (String day : dayList) {
                    if (("" + weekDay).equals(day)) {
                        List<AvailableTimeResponse.HourTime> timeList = period.getTime();
                        for (AvailableTimeResponse.HourTime hourTime : timeList) {
                            // Colons are stripped before comparison, so "08:00:00" becomes 80000.
                            // A slot whose strings fail to parse is skipped by the inner catch.
                            String startTimeValue = hourTime.getStartTime().replaceAll(":", "");
                            String endTime = hourTime.getEndTime().replaceAll(":", "");
                            try {
                                endTimeInt = Integer.valueOf(endTime);
                                startTimeInt = Integer.valueOf(startTimeValue);
                                // Both bounds are inclusive, and the first slot containing the
                                // current time ends the search with 0.
                                if (startTimeInt <= nowTimeInt && endTimeInt >= nowTimeInt) {
                                    return 0;
                                }
                                if (startTimeInt > nowTimeInt && minStartTime > startTimeInt - nowTimeInt) {
                                    minStartTime = startTimeInt - nowTimeInt;
                                    startTime = hourTime.getStartTime();
                                }
                            } catch (Exception e) {
                            }
                        }
                        break;
                    }
                }
            }
            // Returns -2 when today has no later slot, even if earlier slots existed today.
            if (TextUtils.isEmpty(startTime)) {
                tmpHours = -2;
            } else {
                // Prefixes today's date, with its trailing space, to the chosen start and parses
                // it in the default time zone to epoch millis.
                startTime = tmpDateTime + startTime;
                SimpleDateFormat fts = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date startDate = fts.parse(startTime);
                long startDateTime = startDate.getTime();
                tmpHours = startDateTime;
            }
        } catch (Exception e) {
        }
        return tmpHours;
    }

    public void checkOpTimeByResp() {
        opStartTime = checkOpRespTime();
        // Only exactly 0 passes; -1, -2 and any future start timestamp all mark the check failed.
        if (opStartTime == 0) {
            checkMainStatus.setStatus(CheckMainStatus.CheckType.OP_TIME_CHECK, CheckMainStatus.CheckStatus.CHECK_OK);
        } else {
            checkMainStatus.setStatus(CheckMainStatus.CheckType.OP_TIME_CHECK, CheckMainStatus.CheckStatus.CHECK_FAIL);
        }
    }

    private boolean checkCityCondition() {
        ArrayList<String> cityList = hailingMainViewModel.getOpenCityList().getValue();
        String cityName = hailingMainViewModel.getCityName().getValue();
        // An empty but non-null list still satisfies this condition.
        if (cityList == null || TextUtils.isEmpty(cityName)) {
            return false;
        }
        return true;
    }

    private void checkCity() {
        ArrayList<String> cityList = hailingMainViewModel.getOpenCityList().getValue();
        String cityName = hailingMainViewModel.getCityName().getValue();
        // Missing inputs reset the check to NONE, so onStatusChanged runs it again once both
        // values are present.
        if (cityList == null || TextUtils.isEmpty(cityName)) {
            checkMainStatus.setStatus(CheckMainStatus.CheckType.CITY_CHECK, CheckMainStatus.CheckStatus.NONE);
            return;
        }
        boolean isInCity = Util.isInCity(cityList, cityName);
        if (isInCity) {
            checkMainStatus.setStatus(CheckMainStatus.CheckType.CITY_CHECK, CheckMainStatus.CheckStatus.CHECK_OK);
        } else {
            checkMainStatus.setStatus(CheckMainStatus.CheckType.CITY_CHECK, CheckMainStatus.CheckStatus.CHECK_FAIL);
        }
    }

    /**
     * 公告信息
     */
    private void checkOpMsg() {
        hailingMainViewModel.reqAnnounce();
    }

    private void checkLocation() {
        // Arms the 10-second no-location timeout before requesting a location; the first non-null
        // location cancels it.
        handler.sendEmptyMessageDelayed(MSG_NO_LOCATION, 10000);
        hailingMainViewModel.refreshPersonLocation();
    }

    public void checkMainStatus() {
        // Ignored when called off the main thread, and a no-op once the overall status is OK.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            return;
        }
        if (checkMainStatus.getCheckStatus() == CheckMainStatus.CheckStatus.CHECK_OK) {
            return;
        }
        CheckMainStatus.CheckStatus timeStatus = checkMainStatus.getStatus(CheckMainStatus.CheckType.OP_TIME_CHECK);
        CheckMainStatus.CheckStatus netOkStatus = checkMainStatus.getStatus(CheckMainStatus.CheckType.NET_CHECK);
        CheckMainStatus.CheckStatus locationOkStatus = checkMainStatus.getStatus(CheckMainStatus.CheckType.LOCATION_CHECK);
        // Operating time starts only after network and location are both OK. Since this test comes
        // before those checks are started, the first call leaves it in NONE and a later call
        // starts it.
        if (CheckMainStatus.CheckStatus.NONE.equals(timeStatus) && CheckMainStatus.CheckStatus.CHECK_OK.equals(netOkStatus)
                && CheckMainStatus.CheckStatus.CHECK_OK.equals(locationOkStatus)) {
            checkMainStatus.setStatus(CheckMainStatus.CheckType.OP_TIME_CHECK, CheckMainStatus.CheckStatus.CHECKING);
            checkOpTime();
        }
        CheckMainStatus.CheckStatus netStatus = checkMainStatus.getStatus(CheckMainStatus.CheckType.NET_CHECK);
        if (CheckMainStatus.CheckStatus.NONE.equals(netStatus)) {
            checkMainStatus.setStatus(CheckMainStatus.CheckType.NET_CHECK, CheckMainStatus.CheckStatus.CHECKING);
            checkNetwork();
        }
        CheckMainStatus.CheckStatus locationStatus = checkMainStatus.getStatus(CheckMainStatus.CheckType.LOCATION_CHECK);
        if (CheckMainStatus.CheckStatus.NONE.equals(locationStatus)) {
            checkMainStatus.setStatus(CheckMainStatus.CheckType.LOCATION_CHECK, CheckMainStatus.CheckStatus.CHECKING);
            checkLocation();
        }
        CheckMainStatus.CheckStatus opMsgStatus = checkMainStatus.getStatus(CheckMainStatus.CheckType.OP_MSG_CHECK);
        if (CheckMainStatus.CheckStatus.NONE.equals(opMsgStatus)) {
            checkMainStatus.setStatus(CheckMainStatus.CheckType.OP_MSG_CHECK, CheckMainStatus.CheckStatus.CHECKING);
            checkOpMsg();
        }
        CheckMainStatus.CheckStatus cityStatus = checkMainStatus.getStatus(CheckMainStatus.CheckType.CITY_CHECK);
        if (CheckMainStatus.CheckStatus.NONE.equals(cityStatus)) {
            checkMainStatus.setStatus(CheckMainStatus.CheckType.CITY_CHECK, CheckMainStatus.CheckStatus.CHECKING);
            checkCity();
        }
    }

    /**
     * Re-evaluates operating time from the cached response and returns the overall status, not the
     * op-time status alone.
     */
    public boolean opTest() {
        checkOpTimeByResp();
        return CheckMainStatus.CheckStatus.CHECK_OK.equals(checkMainStatus.getCheckStatus());
    }

    @Override
    public void onStatusChanged(CheckMainStatus.CheckType type) {
        CheckMainStatus.CheckStatus locationOkStatus = checkMainStatus.getStatus(CheckMainStatus.CheckType.LOCATION_CHECK);
        CheckMainStatus.CheckStatus netOkStatus = checkMainStatus.getStatus(CheckMainStatus.CheckType.NET_CHECK);
        // When all five checks are OK, the first pass initialises the view model if no order is in
        // progress, closes any non-Normal banner and sets the overall status OK.
        if (locationOkStatus == CheckMainStatus.CheckStatus.CHECK_OK && netOkStatus == CheckMainStatus.CheckStatus.CHECK_OK
                && checkMainStatus.getStatus(CheckMainStatus.CheckType.OP_TIME_CHECK) == CheckMainStatus.CheckStatus.CHECK_OK
                && checkMainStatus.getStatus(CheckMainStatus.CheckType.OP_MSG_CHECK) == CheckMainStatus.CheckStatus.CHECK_OK
                && checkMainStatus.getStatus(CheckMainStatus.CheckType.CITY_CHECK) == CheckMainStatus.CheckStatus.CHECK_OK) {

            if (isFirstInit) {
                isFirstInit = false;
                if (hailingMainViewModel.getOrderInProcess().getValue() == null) {
                    hailingMainViewModel.init();
                }
            }

            if (!TopViewManager.MessageType.Normal.equals(activity.topViewManager.msgType)) {
                activity.topViewManager.close();
            }
            checkMainStatus.setCheckStatus(CheckMainStatus.CheckStatus.CHECK_OK);
        }
        if (checkCityCondition()) {
            CheckMainStatus.CheckStatus cityStatus = checkMainStatus.getStatus(CheckMainStatus.CheckType.CITY_CHECK);
            // The type test stops checkCity from being re-entered from a notification caused by a
            // city-check change.
            if (CheckMainStatus.CheckStatus.NONE.equals(cityStatus) && type != CheckMainStatus.CheckType.CITY_CHECK) {
                checkCity();
            }
        }

        // Runs on every change; when nothing has failed, no banner is shown.
        showTopMessage();
    }

    public void showTopMessage() {
        // Shows only the first failure, in this priority: network, location, city, announcement,
        // operating time.
        if (checkMainStatus.getStatus(CheckMainStatus.CheckType.NET_CHECK) == CheckMainStatus.CheckStatus.CHECK_FAIL) {
            activity.topViewManager.show("当前网络不可用，请检查你的网络设置", TopViewManager.MessageType.NoNet);
        } else if (checkMainStatus.getStatus(CheckMainStatus.CheckType.LOCATION_CHECK) == CheckMainStatus.CheckStatus.CHECK_FAIL) {
            activity.topViewManager.show("定位中...", TopViewManager.MessageType.NoLocation);
        } else if (checkMainStatus.getStatus(CheckMainStatus.CheckType.CITY_CHECK) == CheckMainStatus.CheckStatus.CHECK_FAIL) {
            activity.topViewManager.show("当前定位城市未开放服务", TopViewManager.MessageType.NoOperateCity);
        } else if (checkMainStatus.getStatus(CheckMainStatus.CheckType.OP_MSG_CHECK) == CheckMainStatus.CheckStatus.CHECK_FAIL) {
            activity.topViewManager.show(operateMsg, TopViewManager.MessageType.OpMsg);
        } else if (checkMainStatus.getStatus(CheckMainStatus.CheckType.OP_TIME_CHECK) == CheckMainStatus.CheckStatus.CHECK_FAIL) {
            activity.topViewManager.show("当前不在运营时间", TopViewManager.MessageType.NoOperateTime);
            // Example: with opStartTime one hour ahead, disTime is about 3,600,000 ms and the
            // recheck runs about 3,600,100 ms later.
            long disTime = opStartTime - System.currentTimeMillis();
            // Rechecks 100 ms after the next start time so the check runs once the slot has begun.
            // Only one recheck stays queued, and clearMessage removes it.
            if (opStartTime > 0 && disTime > 0) {
                handler.removeCallbacks(opTimeRecheck);
                handler.postDelayed(opTimeRecheck, disTime + 100);
            }
        }
    }

    public CheckMainStatus getCheckMainStatus() {
        return checkMainStatus;
    }

    public void clearMessage() {
        // Removes the 'what' messages and the operating-time recheck posted in showTopMessage.
        if (handler != null) {
            handler.removeCallbacks(opTimeRecheck);
            handler.removeMessages(MSG_REFRESH_NET);
            handler.removeMessages(MSG_INIT_CITY_NAME);
            handler.removeMessages(MSG_NO_LOCATION);
        }
    }
}
