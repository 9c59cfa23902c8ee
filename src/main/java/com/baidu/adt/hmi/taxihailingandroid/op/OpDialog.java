/*
 * Builds a modal AlertDialog that holds a ViewPager2 of operation cards, a tab indicator and an
 * optional close button, all configured through the nested Builder. Builder.create sets the dialog
 * up once; setData then fills the shared OpAdapter and show displays it. A card tap goes to
 * onItemClick, which opens either the face scan hint screen or a web page and then calls dismiss.
 * When an exit animator was set, dismiss first copies the pager into a bitmap overlay on the
 * activity's decor view and animates that, then closes the dialog, so the card seems to fly off
 * after the dialog is gone.
 */
package com.baidu.adt.hmi.taxihailingandroid.op;

import androidx.appcompat.app.AlertDialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayoutMediator;

import com.baidu.adt.hmi.taxihailingandroid.R;
import com.baidu.adt.hmi.taxihailingandroid.network.response.OperationResponse;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.WebViewActivity;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.setting.ScanFaceHintActivity;
import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * OP
 */

public class OpDialog implements OpAdapter.OnItemClickListener {
    public Activity activity;
    public View rootView;
    public ViewPager2 viewPager;
    public DialogAnimator exitAnimator;
    public OpAdapter adapter;
    public AlertDialog alertDialog;
    public int[] originStart;
    public int[] originEnd;
    public List<OperationResponse.Operation> list;
    public TabLayout indicator;

    public OpDialog(Builder builder) {
        this.activity = builder.activity;
        initDialog(builder);
    }

    /**
     * Draws the pager's current content into an ARGB_4444 bitmap and places it in an ImageView on
     * the activity's decor view, so the animation plays outside the dialog window that is about to
     * close. The pager must already be measured, because Bitmap.createBitmap throws for a zero
     * width or height.
     */
    private void startAnim() {
        if (originStart == null) {
            originStart = exitAnimator.getStart();
        }
        if (originEnd == null) {
            originEnd = exitAnimator.getEnd();
        }
        Bitmap bitmap = Bitmap.createBitmap(viewPager.getMeasuredWidth(), viewPager.getMeasuredHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        viewPager.draw(canvas);
        ImageView imageView = new ImageView(activity);
        imageView.setImageBitmap(bitmap);
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.addView(imageView, new ViewGroup.LayoutParams(viewPager.getMeasuredWidth(), viewPager.getMeasuredHeight()));
        // Posting waits until the overlay has been laid out, so the animator can read its measured
        // size.
        imageView.post(() -> exitAnimator.start(imageView));
    }

    private void initDialog(Builder builder) {
        this.exitAnimator = builder.exitAnimator;
        // The adapter starts empty and is filled later by setData.
        adapter = new OpAdapter(new ArrayList<>(), this);

        AlertDialog.Builder builder2 = new AlertDialog.Builder(activity);
        rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_op, null);
        builder2.setView(rootView);
        viewPager = rootView.findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);
        indicator = rootView.findViewById(R.id.indicator);
        // Tabs get no text or icon; the TabLayout serves only as a page indicator that follows the
        // pager position.
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(indicator, viewPager, (tab, position) -> {

        });
        tabLayoutMediator.attach();
        ImageView imageView = rootView.findViewById(R.id.close);
        // The close button is shown only when the dialog may be cancelled, matching setCancelable.
        imageView.setVisibility(builder.cancelable ? View.VISIBLE : View.GONE);
        builder2.setCancelable(builder.cancelable);
        builder2.setOnDismissListener(builder.dismissListener);
        alertDialog = builder2.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ViewPager2 viewPager2 = viewPager;
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) viewPager2.getLayoutParams();
        // Pager width is 70% of the app screen width. Height is 60% of screen height for OP or a
        // missing type, and a fixed 355 dp for HINT; for example, a 1080×2160 screen gives an OP
        // pager of 756×1296 px.
        relativeParams.width = ScreenUtils.getAppScreenWidth() * 7 / 10;
        if (builder.type == null || builder.type == DialogType.OP) {
            relativeParams.height = ScreenUtils.getAppScreenHeight() * 6 / 10;
        } else {
            relativeParams.height = ConvertUtils.dp2px(355);
        }
        // The top margin copies the pager's Y position at the time the dialog is built.
        relativeParams.topMargin = (int) viewPager.getY();
        viewPager2.setLayoutParams(relativeParams);

        imageView.setOnClickListener(v -> dismiss());
    }

    /**
     * Runs the exit animation first when an animator was set, then closes the dialog, which fires
     * the Builder's dismiss listener.
     */
    public void dismiss() {
        if (exitAnimator != null) {
            startAnim();
        }
        alertDialog.dismiss();
    }

    /**
     * 弹窗类型
     */
    public enum DialogType {
        OP,
        HINT
    }

    @Override
    public void onItemClick(OperationResponse.Operation opItem) {
        // A nonzero localImg marks the hint card, the same test OpAdapter uses for its view type;
        // other cards pass their name and url to WebViewActivity.
        if (opItem.localImg != 0) {
            activity.startActivity(new Intent(activity, ScanFaceHintActivity.class));
        } else {
            WebViewActivity.startNewActivityWithShare(activity, opItem.name, opItem.url);
        }
        dismiss();
    }

    /**
     * A null or empty list is ignored, so the dialog keeps its earlier content.
     */
    public void setData(List<OperationResponse.Operation> list) {
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        if (adapter == null) {
            adapter = new OpAdapter(list, this);
        } else {
            adapter.refresh(list);
        }
        // A single card needs no page indicator, so it is hidden; nothing here makes it visible
        // again.
        if (!CollectionUtils.isEmpty(list) && list.size() == 1) {
            indicator.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    public void show() {
        // Stops the same dialog from being shown twice.
        if (alertDialog.isShowing()) {
            return;
        }
        alertDialog.show();
    }

    /**
     * 弹窗构造者模式
     */
    public static class Builder {
        /**
         * Must be set with with() before create, because initDialog builds the dialog and inflates
         * views from it.
         */
        public Activity activity;
        /**
         * Defaults to true, which also shows the close button.
         */
        public boolean cancelable = true;
        public View.OnClickListener listener;
        public DialogAnimator exitAnimator;
        public DialogInterface.OnDismissListener dismissListener;
        /**
         * A null type is treated like OP when sizing the pager.
         */
        public DialogType type;

        public Builder with(@NonNull Activity context) {
            this.activity = context;
            return this;
        }

        public Builder clickListener(View.OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withExitAnim(DialogAnimator animator) {
            this.exitAnimator = animator;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder dismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public Builder setType(DialogType type) {
            this.type = type;
            return this;
        }

        /**
         * Builds the whole dialog at once; nothing appears until show is called.
         */
        public OpDialog create() {
            return new OpDialog(this);
        }
    }
}
