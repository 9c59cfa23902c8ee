/*
 * Builds the service center page. onCreate sets up a hidden five-tap log upload on the title bar,
 * reads the city, open-city list and time list from the intent, finds the views and gets the view
 * model. It then calls initData to start the loads and observe to bind the FAQ and open-status
 * LiveData. FAQ groups become radio buttons; picking one rebuilds the question rows, and tapping a
 * row opens QuestionDetailActivity. Clicks on the area, time, city and contact rows go through
 * onClick to other pages, or to a phone dialog once the call permission is granted.
 */
package com.baidu.adt.hmi.taxihailingandroid.usercentermodule.servicecenter;

import androidx.lifecycle.ViewModelProviders;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.adt.hmi.taxihailingandroid.BaseActivity;
import com.baidu.adt.hmi.taxihailingandroid.R;
import com.baidu.adt.hmi.taxihailingandroid.log.HLog;
import com.baidu.adt.hmi.taxihailingandroid.network.response.AvailableTimeResponse;
import com.baidu.adt.hmi.taxihailingandroid.utils.CollectionUtils;
import com.baidu.adt.hmi.taxihailingandroid.utils.ServiceInfoUtil;
import com.baidu.adt.hmi.taxihailingandroid.utils.Util;
import com.baidu.adt.hmi.taxihailingandroid.widget.BottomPhoneDialog;
import com.baidu.hmi.common.trace.TraceLog;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SizeUtils;

import java.util.ArrayList;
import java.util.List;

public class ServiceCenterActivity extends BaseActivity implements View.OnClickListener {

    public String city;
    /**
     * Replaced in onCreate by the "open_citys" extra, which is null when the page is opened
     * without it.
     */
    public ArrayList<String> openCitys = new ArrayList<>();
    /**
     * Operating times passed in by the caller; when they are absent or empty, the times are
     * requested for the city instead.
     */
    public ArrayList<AvailableTimeResponse.Period> timeList;

    public TextView areaView;
    public ViewGroup timeContainer;
    public ViewGroup questionContainer;
    public TextView timeView;
    public View timeLine;
    public TextView cityView;
    public RadioGroup radioGroup;

    public ServiceCenterViewModel viewModel;

    /**
     * Created the first time the call permission is granted and reused for later taps.
     */
    public BottomPhoneDialog dialog;

    /**
     * Time of the previous title-bar tap and the count of quick taps so far, used by the
     * log-upload gesture.
     */
    public long clickTime;
    public int clickCount;


    /**
     * Opens the detail page for one question and reports a click event that carries the question
     * text; one instance is made per question row.
     */
    public static class MyClickListener implements View.OnClickListener {

        public Activity activity;
        public FAQModel.QuestionModel model;

        public MyClickListener(Activity activity, FAQModel.QuestionModel model) {
            this.activity = activity;
            this.model = model;
        }

        @Override
        public void onClick(View v) {
            QuestionDetailActivity.startNewActivity(activity, model.getQuestion(),
                    model.getAnswer());
            // 埋点
            TraceLog.id("dutaxi_click_question")
                    .add("question_name", model.getQuestion())
                    .report();
        }
    }

    /**
     * Builds one radio button per FAQ group. Every button has weight 1 on zero width, so the
     * groups share the row equally, and only the first lacks the 20dp left margin. The first
     * button is checked and its questions are shown at once; tapping any button rebuilds the list
     * for its group.
     */
    private void bindFAQData(FAQModel model) {
        if (model == null) {
            return;
        }
        List<String> titles = model.getGroupList();
        LinearLayout.LayoutParams appearParams = new LinearLayout.LayoutParams(0, -2);
        appearParams.leftMargin = ConvertUtils.dp2px(20);
        appearParams.weight = 1.0F;

        LinearLayout.LayoutParams selectParams = new LinearLayout.LayoutParams(0, -2);
        selectParams.weight = 1.0F;

        for (int i = 0; i < titles.size(); i++) {
            RadioButton button = new RadioButton(this);
            button.setPadding(0, ConvertUtils.dp2px(2), 0, ConvertUtils.dp2px(2));
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            button.setButtonDrawable(null);
            button.setBackgroundResource(R.drawable.question_group_bg);
            button.setTextColor(getResources().getColorStateList(R.color.question_group_color));

            String title = titles.get(i);
            button.setGravity(Gravity.CENTER);
            button.setText(title);
            // The lambda captures this button's title, so each button loads its own group.
            button.setOnClickListener(v -> {
                loadQuestions(model, title);
            });
            if (i == 0) {
                radioGroup.addView(button, selectParams);
                // check runs after addView, because RadioGroup gives a child without an id a
                // generated one when the child is added.
                radioGroup.check(button.getId());
                loadQuestions(model, title);
            } else {
                radioGroup.addView(button, appearParams);
            }
        }
    }

    /**
     * Driven by the open-status LiveData. When the city is open, the area row reads as the
     * operating area and opens the map page on click, and the time row and its divider are shown.
     * Otherwise the area row says not open and ignores clicks, and the time row and divider are
     * hidden.
     */
    private void bindTime(boolean isOpen) {
        if (isOpen) {
            areaView.setText(R.string.current_city_op_area);
            areaView.setOnClickListener(this);
            timeView.setVisibility(View.VISIBLE);
            timeLine.setVisibility(View.VISIBLE);
        } else {
            areaView.setText(R.string.not_open);
            areaView.setOnClickListener(null);
            timeView.setVisibility(View.GONE);
            timeLine.setVisibility(View.GONE);
        }
    }

    /**
     * 加载问题和答案
     */
    private void loadQuestions(FAQModel model, String group) {
        // Clearing first means that switching groups replaces the list instead of adding to it.
        questionContainer.removeAllViews();
        // A group that has no questions gives null here and leaves the container empty.
        List<FAQModel.QuestionModel> list = model.getQuestions(group);
        if (list == null) {
            return;
        }
        int i = 0;
        for (int k = 0; k < list.size(); k++) {
            FAQModel.QuestionModel questionModel = list.get(k);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
            TextView textView = new TextView(this);
            textView.setBackgroundColor(Color.WHITE);
            textView.setTextColor(Color.BLACK);
            textView.setText(questionModel.getQuestion());
            params.topMargin = SizeUtils.dp2px(14);

            textView.setOnClickListener(new MyClickListener(ServiceCenterActivity.this, questionModel));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            i++;
            questionContainer.addView(textView, params);

            // i has just been incremented, so a divider depends only on k not being the last
            // index: three questions give row, line, row, line, row.
            if (i > 0 && k < list.size() - 1) {
                LinearLayout.LayoutParams lineParams =
                        new LinearLayout.LayoutParams(-1, SizeUtils.dp2px(1));
                lineParams.topMargin = SizeUtils.dp2px(14);
                View view = new View(ServiceCenterActivity.this);
                view.setBackgroundColor(getResources().getColor(R.color.f9f9f9));
                questionContainer.addView(view, lineParams);
            }
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.service_center));
        // Five taps spaced under 2s apart start a log upload; a gap of 2s or more starts the count
        // again from this tap.
        titleBar.setOnClickListener(view -> {
            long currentTime = System.currentTimeMillis();
            // 2s内连续点击
            clickCount = currentTime - clickTime < 2000 ? clickCount + 1 : 1;
            if (clickCount >= 5) {
                // 上传日志
                Util.showToast("开始上传日志...");
                HLog.manualUpload(null);
                // Set to 0 so the next quick tap counts as 1 and a new run of five taps is needed.
                clickCount = 0;
            }
            // Updated on every tap, so the 2s limit applies between neighbouring taps and not from
            // the first tap.
            clickTime = currentTime;
        });

        Intent intent = getIntent();
        city = intent.getStringExtra("city");
        // startWithoutLogin sends no extras, so in that case city, openCitys and timeList are all
        // null.
        openCitys = intent.getStringArrayListExtra("open_citys");
        timeList = intent.getParcelableArrayListExtra("time_list");

        timeContainer = findViewById(R.id.operation_time_box);
        questionContainer = findViewById(R.id.questions_box);
        areaView = findViewById(R.id.op_area);

        timeView = findViewById(R.id.op_area_time);
        timeView.setOnClickListener(this);
        timeLine = findViewById(R.id.op_area_time_line);

        cityView = findViewById(R.id.current_op_city);
        cityView.setOnClickListener(this);
        radioGroup = findViewById(R.id.question_group);
        findViewById(R.id.cancact_service).setOnClickListener(this);

        viewModel = ViewModelProviders.of(this, new ServiceCenterViewModelFactory())
                .get(ServiceCenterViewModel.class);
        // initData starts the requests, and observe then binds their LiveData results to
        // bindFAQData and bindTime.
        initData();
        observe();
    }

    /**
     * The FAQ is always loaded. Open cities are handed to the view model when given; otherwise the
     * operation time box is hidden. Times are handed over when given; otherwise they are requested
     * for the city. An empty city takes the location branch, and only a known city gets the open
     * check here, which is what drives bindTime.
     */
    private void initData() {
        viewModel.loadFaq();
        if (!CollectionUtils.isEmpty(openCitys)) {
            viewModel.setCitys(openCitys);
        } else {
            //城市列表为空时直接隐藏
            timeContainer.setVisibility(View.GONE);
        }
        if (!CollectionUtils.isEmpty(timeList)) {
            viewModel.setTime(timeList);
        } else {
            viewModel.reqAvailableTime(city);
        }

        if (TextUtils.isEmpty(city)) {
            viewModel.getCity().observe(this, s -> {
                // Keeps the field current so the area row opens the map for the resolved city.
                city = s;
            });
            PermissionUtils.SimpleCallback callback = new PermissionUtils.SimpleCallback() {
                @Override
                public void onGranted() {

                }

                @Override
                public void onDenied() {

                }
            };
            // Both permission callbacks are empty, so this call only prompts for location.
            PermissionUtils.permission( "LOCATION")
                    .callback(callback)
                    .request();
        } else {
            viewModel.isCurrentCityOpen(city);
        }
    }

    private void observe() {
        viewModel.getFaqLiveData()
                .observe(this, model -> bindFAQData(model));

        viewModel.getCurrentIsOp()
                .observe(this, isOpen -> bindTime(isOpen));
    }

    /**
     * @param activity 上下文
     * @param city 城市
     * @param openCitys 开通的城市列表
     * @param timeList 可用服务时间列表
     */
    public static void startNewActivity(Activity activity, String city,
                                        ArrayList<String> openCitys,
                                        ArrayList<AvailableTimeResponse.Period> timeList) {
        Intent intent = new Intent(activity, ServiceCenterActivity.class);
        // These extra keys must match the ones onCreate reads.
        intent.putExtra("city", city);
        intent.putStringArrayListExtra("open_citys", openCitys);
        intent.putParcelableArrayListExtra("time_list", timeList);
        activity.startActivity(intent);
    }

    public static void startWithoutLogin(Activity activity) {
        Intent intent = new Intent(activity, ServiceCenterActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_service_center;
    }


    /**
     * The area row reaches this switch only while bindTime has set its listener. The time and city
     * rows turn the view model's current LiveData values into strings for the list page.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.op_area:
                OpenAreaActivity.startNewActivity(this, city);
                break;
            case R.id.op_area_time:
                OpenCityAndTimeActivity.startTimeActivity(this, "当前城市运营时间",
                        ServiceInfoUtil.convertTimeToStrings(viewModel.getAvailableTime().getValue()));
                break;
            case R.id.current_op_city:
                OpenCityAndTimeActivity.startCityActivity(this, "目前已开放的城市",
                        ServiceInfoUtil.convertCityToStrings(viewModel.getCityList().getValue()));
                break;
            case R.id.cancact_service:
                callService();
                break;
        }
    }

    /**
     * Asks for CALL_PHONE. On grant, the phone dialog is shown and a contact-service event is
     * reported; on denial nothing happens.
     */
    private void callService() {
        PermissionUtils.FullCallback callback = new PermissionUtils.FullCallback() {
            @Override
            public void onGranted(List<String> grantedList) {
                if (dialog == null) {
                    dialog = new BottomPhoneDialog(ServiceCenterActivity.this);
                }
                dialog.show();
                TraceLog.id("dutaxi_click_contact service")
                        .add("page", "service_center")
                        .report();
            }

            @Override
            public void onDenied(List<String> deniedList, List<String> grantedList) {
            }
        };
        PermissionUtils.permission("android.permission.CALL_PHONE")
                .callback(callback)
                .request();
    }

    @Override
    public String getPageName() {
        return "service_center";
    }
}
