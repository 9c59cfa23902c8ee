/*
 * Builds the user-centre panel on the main screen only when it is first needed, and shows or hides
 * it. The constructor only stores references. The first call to show or close inflates the panel
 * into its container, finds the entries, fills in the phone text and wires the clicks. After that,
 * show and close only change the container's visibility, and onLogin refreshes the phone text once
 * the views exist.
 */
package com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.hailingmain;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.adt.hmi.taxihailingandroid.R;
import com.baidu.adt.hmi.taxihailingandroid.network.response.AvailableTimeResponse;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.order.UserOrdersActivity;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.servicecenter.ServiceCenterActivity;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.setting.SettingActivity;
import com.baidu.adt.hmi.taxihailingandroid.utils.CollectionUtils;
import com.baidu.adt.hmi.taxihailingandroid.utils.Util;

import java.util.ArrayList;

public class UserViewManager {
    public HailingMainActivity activity;
    //用户信息
    public View flUserInfo;
    public FrameLayout flUserInfoContainer;
    public FrameLayout flContent;
    public TextView orderListText;
    public TextView serviceText;
    public TextView feedbackText;
    public TextView phoneText;
    public TextView settingText;
    public TextView tvColleagues;
    public HailingMainViewModel hailingMainViewModel;


    /**
     * No views are touched here, so the panel is only inflated when it is first shown or closed.
     */
    public UserViewManager(HailingMainActivity activity, HailingMainViewModel hailingMainViewModel) {
        this.activity = activity;
        this.hailingMainViewModel = hailingMainViewModel;
    }

    /**
     * Must run only once, which the null check in show and close ensures; a second call would add
     * another copy of the panel. The text views are found through the activity only after addView
     * has put the panel into the activity's view tree.
     */
    private void init() {
        flUserInfo = LayoutInflater.from(activity).inflate(R.layout.main_user_center, null);
        flUserInfoContainer = activity.findViewById(R.id.fl_user_info_container);
        flUserInfoContainer.addView(flUserInfo);
        flContent = flUserInfo.findViewById(R.id.fl_content);
        orderListText = activity.findViewById(R.id.tv_order);
        serviceText = activity.findViewById(R.id.tv_contact);
        feedbackText = activity.findViewById(R.id.tv_feedback);
        phoneText = activity.findViewById(R.id.tv_user_phone);
        settingText = activity.findViewById(R.id.tv_setting);
        tvColleagues = activity.findViewById(R.id.tv_colleagues);
        // A user who is not logged in sees a login prompt instead of the phone number from Util.
        if (Util.notLogin()) {
            phoneText.setText("请登录");
        } else {
            phoneText.setText(Util.getEncryptPhone());
        }
        viewClickEvent();
    }

    public void onLogin() {
        // Before the panel is built there is nothing to update; init fills in the phone text
        // itself when it runs.
        if (null != phoneText) {
            phoneText.setText(Util.getEncryptPhone());
        }
    }

//展示个人信息
    public void show() {
        if (flUserInfo == null) {
            init();
        }
        flUserInfoContainer.setVisibility(View.VISIBLE);
    }

    public void userInfoComplete() {
    }

//用户信息展示点击相应事件
    public void viewClickEvent() {
        // A tap on the panel's outer area hides the panel.
        flUserInfo.setOnClickListener(view -> {
            flUserInfoContainer.setVisibility(View.GONE);
        });
        // The empty handler takes taps on the content area, so they do not reach the outer view
        // and close the panel.
        flContent.setOnClickListener(view -> {
        });
        orderListText.setOnClickListener(view -> {
            UserOrdersActivity.toOrderList(activity);
        });
        serviceText.setOnClickListener(view -> {
            AvailableTimeResponse serviceInfo = hailingMainViewModel.getAvailableTime().getValue();
            // The periods are copied into a new list that stays empty when no data is loaded, so
            // the service centre always gets a list. The city name and open cities are passed
            // exactly as the view model holds them.
            ArrayList<AvailableTimeResponse.Period> periodList = new ArrayList<>();
            if (serviceInfo != null
                    && serviceInfo.getData() != null
                    && !CollectionUtils.isEmpty(serviceInfo.getData().getAvailablePeriod())) {
                periodList.addAll(serviceInfo.getData().getAvailablePeriod());
            }

            ArrayList<String> openCityList = hailingMainViewModel.getOpenCityList().getValue();
            ServiceCenterActivity.startNewActivity(activity, hailingMainViewModel.getCityName().getValue(), openCityList, periodList);
        });
        feedbackText.setOnClickListener(view -> {
        });
        settingText.setOnClickListener(view -> {
            // The flag is true when the view model holds a non-empty order number.
            SettingActivity.startNewActivity(activity, !TextUtils.isEmpty(hailingMainViewModel.getOrderNum()));
        });
        tvColleagues.setOnClickListener(view -> {
        });
    }

//隐藏个人信息
    public void close() {
        // Building the panel here too means closing before it was ever shown still works, at the
        // cost of inflating it.
        if (flUserInfo == null) {
            init();
        }
        flUserInfoContainer.setVisibility(View.GONE);
    }
}
