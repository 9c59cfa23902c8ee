/*
 * A map InfoWindow whose view comes from a layout holding a text label and a loading indicator;
 * showContent swaps the indicator for the text.
 */
package com.baidu.adt.hmi.taxihailingandroid.widget;

import android.content.Context;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.adt.hmi.taxihailingandroid.R;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.model.LatLng;

public class EtaInfoWindow extends InfoWindow {

    public TextView textView;
    public DotPollingView loadingView;

    /**
     * yOffSet goes to InfoWindow as the window's vertical offset from the given position.
     */
    public EtaInfoWindow(Context context, LatLng position, int yOffSet) {
        super(LayoutInflater.from(context).inflate(R.layout.layout_info_window, null), position, yOffSet);
        textView = getView().findViewById(R.id.content);
        loadingView = getView().findViewById(R.id.loading);
    }

    public void showContent(String desc) {
        loadingView.setVisibility(View.GONE);
        textView.setVisibility(View.VISIBLE);
        textView.setText(desc);
    }

    /**
     * Same swap as the String overload, but keeps styled spans.
     */
    public void showContent(Spanned desc) {
        loadingView.setVisibility(View.GONE);
        textView.setVisibility(View.VISIBLE);
        textView.setText(desc);
    }
}
