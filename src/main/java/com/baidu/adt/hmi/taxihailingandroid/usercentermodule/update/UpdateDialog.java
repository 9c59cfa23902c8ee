/*
 * Update prompt built from an UpdateDialog.Builder. The constructor inflates the dialog layout and
 * fills the message and button from the builder fields. It keeps references to the button,
 * progress bar and tip text, so the setters can change them while the dialog is up. A single
 * cancelable flag decides both whether the close icon is shown and whether the AlertDialog can be
 * cancelled. Callers move the dialog through states by showing download progress, swapping the
 * button's text and action, or switching the tip between a normal and a red error message.
 */
package com.baidu.adt.hmi.taxihailingandroid.usercentermodule.update;

import androidx.appcompat.app.AlertDialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.adt.hmi.taxihailingandroid.R;

/**
 * This wraps an AlertDialog built from an update layout. All views are bound in the constructor, so
 * the setters can only be used after create().
 */
public class UpdateDialog {

    public Activity activity;
    public AlertDialog alertDialog;
    public View rootView;
    public UpdateProgressBar progressBar;
    public TextView btn;
    public TextView tipView;


    public UpdateDialog(Builder builder) {
        this.activity = builder.activity;
        initDialog(builder);
    }


    private void initDialog(Builder builder) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_update, null);
        dialogBuilder.setView(rootView);
        TextView contentView = (TextView) rootView.findViewById(R.id.content);
        contentView.setText(builder.content);
        btn = (TextView) rootView.findViewById(R.id.btn);
        btn.setText(builder.btnText);
        btn.setOnClickListener(builder.listener);
        ImageView closeView = (ImageView) rootView.findViewById(R.id.close);
        // The close icon is hidden when the dialog is not cancelable, matching setCancelable
        // below.
        closeView.setVisibility(builder.cancelable ? View.VISIBLE : View.GONE);
        progressBar = (UpdateProgressBar) rootView.findViewById(R.id.progress_bar);
        progressBar.setMax(100);
        tipView = (TextView) rootView.findViewById(R.id.tips);

        // With cancelable false, back presses and outside taps do not close the dialog, so it
        // closes only when code calls dismiss.
        dialogBuilder.setCancelable(builder.cancelable);
        dialogBuilder.setOnDismissListener(builder.dismissListener);
        alertDialog = dialogBuilder.create();
        // A transparent window background lets the layout's own shapes show instead of the default
        // dialog window background.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Closing through the icon goes through dismiss, so the builder's dismiss listener still
        // fires.
        closeView.setOnClickListener(v -> dismiss());

        //根据内容，计算图片区域的高度，图片宽高比1.4
        rootView.post(() -> fitImg(rootView.findViewById(R.id.top_img)));

    }

    /**
     * Runs from a posted callback so the view has already been measured. Height is the width
     * divided by 1.4 and truncated: a width of 700 gives 500, and 701 gives 500.71, stored as 500.
     */
    private void fitImg(View container) {
        int w = container.getMeasuredWidth();
        ViewGroup.LayoutParams lp = container.getLayoutParams();
        lp.width = w;
        lp.height = (int) ((double) w / 1.4);
        container.setLayoutParams(lp);
    }

    public void dismiss() {
        alertDialog.dismiss();
    }

    /**
     * Returns early when the dialog is already showing, so a repeated call does not show it again.
     */
    public void show() {
        if (alertDialog.isShowing()) {
            return;
        }
        alertDialog.show();

    }

    /**
     * initDialog sets the maximum to 100, so progress is read as a percentage. The bar becomes
     * visible on the first update.
     */
    public void updateProgress(int progress) {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(progress);
    }

    /**
     * Replaces the text and listener given by the builder and shows the button again after
     * hideBtn.
     */
    public void setBtn(String btnText, View.OnClickListener listener) {
        btn.setText(btnText);
        btn.setOnClickListener(listener);
        btn.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the same tip view as setErrorTip and differs only in its dark color, so the latest call
     * decides what is shown.
     */
    public void setTips(String str) {
        tipView.setText(str);
        tipView.setTextColor(Color.parseColor("#282C49"));
        tipView.setVisibility(View.VISIBLE);
    }


    public void setErrorTip(String str) {
        tipView.setText(str);
        tipView.setTextColor(Color.parseColor("#F5222D"));
        tipView.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE keeps the tip's space in the layout. hideBtn uses GONE instead, which collapses
     * the button.
     */
    public void hideTips() {
        tipView.setVisibility(View.INVISIBLE);
    }


    public void hideBtn() {
        btn.setVisibility(View.GONE);
    }


    /**
     * Unset fields stay null or false, so cancelable is false by default. Call with() before
     * create(), because the activity is the context for both the AlertDialog and the layout
     * inflater.
     */
    public static class Builder {
        public Activity activity;
        public String content;
        public String btnText;
        public boolean cancelable;
        public View.OnClickListener listener;
        public DialogInterface.OnDismissListener dismissListener;


        public UpdateDialog.Builder with(Activity activity) {
            this.activity = activity;
            return this;
        }

        public UpdateDialog.Builder content(String content) {
            this.content = content;
            return this;
        }

        public UpdateDialog.Builder btnText(String btnText) {
            this.btnText = btnText;
            return this;
        }

        public UpdateDialog.Builder clickListener(View.OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        public UpdateDialog.Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public UpdateDialog.Builder dismissListener(DialogInterface.OnDismissListener dismissListener) {
            this.dismissListener = dismissListener;
            return this;
        }

        public UpdateDialog create() {
            return new UpdateDialog(this);
        }
    }
}
