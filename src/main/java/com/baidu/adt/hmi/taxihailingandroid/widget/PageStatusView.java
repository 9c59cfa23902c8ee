/*
 * A ConstraintLayout that inflates an icon, a message and an action label and shows them for a
 * page's error or empty state. Each state method fills the views first and makes the whole view
 * visible last, and hideAll hides the block.
 */
package com.baidu.adt.hmi.taxihailingandroid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.baidu.adt.hmi.taxihailingandroid.R;

public class PageStatusView extends ConstraintLayout {

    public ImageView icon;
    public TextView messageView;
    public TextView actionView;

    public PageStatusView(Context context) {
        this(context, null);
    }

    public PageStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_page_status_view, this);

        icon = findViewById(R.id.status_icon);
        messageView = findViewById(R.id.status_message);
        actionView = findViewById(R.id.status_action);
    }

    public void hideAll() {
        setVisibility(View.GONE);
    }

    /**
     * Shows the network icon, the message and a fixed refresh label; retry runs when the label is
     * tapped.
     */
    public void onNetError(String message, OnClickListener retry) {
        icon.setImageResource(R.drawable.icon_status_net);
        messageView.setText(message);
        actionView.setText("刷新");
        actionView.setVisibility(VISIBLE);
        actionView.setOnClickListener(retry);
        setVisibility(View.VISIBLE);
    }

    /**
     * The action label is hidden, so a retry listener left from onNetError can't be tapped.
     */
    public void onEmptyView(int resId, String message) {
        icon.setImageResource(resId);
        messageView.setText(message);
        actionView.setVisibility(GONE);
        setVisibility(View.VISIBLE);
    }
}
