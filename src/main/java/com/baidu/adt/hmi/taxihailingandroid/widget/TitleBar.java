/*
 * A top bar with a back button, a title and a right action button, inflated from a layout into
 * this frame. The constructor reads the title text and then builds the views, so the public view
 * fields are set once construction ends. The top padding adds the status bar height to 10 dp,
 * which keeps the content below the status bar.
 */
package com.baidu.adt.hmi.taxihailingandroid.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.adt.hmi.taxihailingandroid.R;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.SizeUtils;

public class TitleBar extends FrameLayout {
    public Context activity;
    public ImageView backView;
    public TextView titleView;
    public ImageView rightView;

    public TitleBar(Activity activity) {
        this(activity, null);
    }

    public TitleBar(Context activity, AttributeSet attrs) {
        this(activity, attrs, 0);
    }

    public TitleBar(Context activity, AttributeSet attrs, int defStyleAttr) {
        super(activity, attrs, defStyleAttr);
        this.activity = activity;
        TypedArray typedArray = activity.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        // Index 0 is the first attribute of the TitleBar styleable. A missing attribute gives
        // null, which leaves the layout's own title text in place.
        String titleViewText = typedArray.getString(0);
        initView(titleViewText);
        typedArray.recycle();
    }

    private void initView(String titleViewText) {
        LayoutInflater.from(activity).inflate(R.layout.layout_title_bar, this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
        int padding = SizeUtils.dp2px(10);
        setPadding(0, BarUtils.getStatusBarHeight() + padding, 0, 0);
        backView = findViewById(R.id.iv_back);
        backView.setOnClickListener(v -> {
            // Back finishes the screen only when the context is an Activity. With any other
            // context the tap does nothing.
            if (activity instanceof Activity) {
                ((Activity) activity).finish();
            }
        });
        titleView = findViewById(R.id.title);
        if (!TextUtils.isEmpty(titleViewText)) {
            titleView.setText(titleViewText);
        }
        rightView = findViewById(R.id.right_action);
        // After layout, give the title the width left between the back and right buttons
        backView.post(() -> {
            ViewGroup.LayoutParams params = titleView.getLayoutParams();
            // For example, a 1080 px bar with a 120 px back button, a 120 px right button and
            // density 3 (10 dp = 30 px, 15 dp = 45 px) gives 1080 - 120 - 120 - 60 - 45 = 735 px.
            params.width = getMeasuredWidth() - backView.getMeasuredWidth() - rightView.getMeasuredWidth() - padding * 2 - SizeUtils.dp2px(15);
            titleView.setLayoutParams(params);
        });
    }

    public void setRightAction(OnClickListener listener) {
        // The right button is made visible only once an action is set.
        rightView.setVisibility(View.VISIBLE);
        rightView.setOnClickListener(listener);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int title) {
        titleView.setText(title);
    }
}
