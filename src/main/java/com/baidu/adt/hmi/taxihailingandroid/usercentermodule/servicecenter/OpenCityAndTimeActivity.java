/*
 * Shows a titled list of strings, either open cities or operating times, as plain text rows. The
 * two starters send the same extras and differ only in type: 1 for cities and 0 for times.
 * onCreate reads the extras back, sets the title bar and passes the list to renderViews.
 * renderViews either shows the empty state with the "暂未开放" text and hides the rows, or hides the
 * status view and adds one row per string. type changes only the page name.
 */
package com.baidu.adt.hmi.taxihailingandroid.usercentermodule.servicecenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.adt.hmi.taxihailingandroid.BaseActivity;
import com.baidu.adt.hmi.taxihailingandroid.R;
import com.baidu.adt.hmi.taxihailingandroid.utils.CollectionUtils;
import com.baidu.adt.hmi.taxihailingandroid.widget.PageStatusView;
import com.baidu.adt.hmi.taxihailingandroid.widget.TitleBar;
import com.blankj.utilcode.util.SizeUtils;

import java.util.ArrayList;

public class OpenCityAndTimeActivity extends BaseActivity {

    //类型 1 表示城市 0 表示 时间
    public int type;

    public TitleBar titleBar;
    public LinearLayout rootView;
    public PageStatusView statusView;

    private void doRenderViews(ArrayList<String> list) {
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. Only the first row gets the 14dp top
        // margin, so for ["A", "B"], A sits 14dp below the top and B sits directly under A.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.topMargin = SizeUtils.dp2px(14);
        LinearLayout.LayoutParams cityTextParams = new LinearLayout.LayoutParams(-1, -2);
        for (int i = 0; i < list.size(); i++) {
            TextView textView = new TextView(this);
            textView.setTextColor(Color.parseColor("#292C40"));
            textView.setTextSize(14);
            textView.setText(list.get(i));
            if (i == 0) {
                rootView.addView(textView, params);
            } else {
                rootView.addView(textView, cityTextParams);
            }
        }
    }

    private void renderViews(ArrayList<String> list) {
        // Each branch shows one of the status view and the row container and hides the other.
        if (CollectionUtils.isEmpty(list)) {
            statusView.onEmptyView(R.drawable.icon_status_order, "暂未开放");
            rootView.setVisibility(View.GONE);
        } else {
            statusView.hideAll();
            rootView.setVisibility(View.VISIBLE);
            doRenderViews(list);
        }
    }

    public static void startCityActivity(Context context, String title,
                                         ArrayList<String> data) {
        Intent intent = new Intent(context, OpenCityAndTimeActivity.class);
        intent.putExtra("title", title);
        // Type 1 marks the city list, which getPageName reports as "open_city".
        intent.putExtra("type", 1);
        intent.putStringArrayListExtra("data", data);
        context.startActivity(intent);
    }

    public static void startTimeActivity(Context context, String title,
                                         ArrayList<String> data) {
        Intent intent = new Intent(context, OpenCityAndTimeActivity.class);
        intent.putExtra("title", title);
        // Type 0 marks the time list, which getPageName reports as "operating_time".
        intent.putExtra("type", 0);
        intent.putStringArrayListExtra("data", data);
        context.startActivity(intent);
    }

    @Override
    public String getPageName() {
        return type == 1 ? "open_city" : "operating_time";
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_open_city_time;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleBar = findViewById(R.id.title_bar);
        rootView = findViewById(R.id.root_view);
        statusView = findViewById(R.id.page_status);

        Intent intent = getIntent();
        // Defaults to 0, so an intent without a type is treated as the times page.
        type = intent.getIntExtra("type", 0);
        String title = intent.getStringExtra("title");
        ArrayList<String> data = intent.getStringArrayListExtra("data");
        titleBar.setTitle(title);
        // Runs after the views above are found, because renderViews writes to rootView and
        // statusView.
        renderViews(data);
    }

}
