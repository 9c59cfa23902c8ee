/*
 * Builds and shows the app's dialogs: a confirm box, a non-cancelable loading dialog, and an
 * agreement dialog that renders a bundled HTML page and unlocks its agree button after a
 * three-second countdown. Each builder shows its dialog before returning it. The agreement
 * dialog's cancel button slides a bottom bar up. slideUp, slideDown and shake share the static
 * bottomShow flag, so a second slideUp shakes the bar instead of sliding it again until slideDown
 * clears the flag.
 */
package com.baidu.adt.hmi.taxihailingandroid.utils;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;

import com.baidu.adt.hmi.taxihailingandroid.R;
import com.baidu.adt.hmi.taxihailingandroid.common.web.DuWebView;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.ScreenUtils;

import java.util.concurrent.TimeUnit;

public class DialogUtils {

    public static AlertDialog getConfirmDialog(Activity act, String title, String message, String negativeText, String positiveText, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, listener);
        // The negative button is added only for non-empty text and just dismisses the dialog,
        // while the positive button hands clicks to the caller's listener.
        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, (dialog, which) -> {
                dialog.dismiss();

            });
        }
        final AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    public static AlertDialog getLoadingDialog(Activity act) {
        AlertDialog dialog = new AlertDialog.Builder(act).create();

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        dialog.setCancelable(false);
        dialog.show();
        // The layout is set after show() because the AlertDialog installs its own content when
        // first shown, which would replace a view set earlier.
        dialog.setContentView(R.layout.dialog_loading);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public static AlertDialog getAgreeMentDialog(Activity act, final View.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        View dialogView = LayoutInflater.from(act).inflate(R.layout.dialog_agreement, null);
        FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) dialogView.getLayoutParams();
        // A view inflated with a null parent has no layout params, so full-size params are
        // supplied.
        if (frameLayoutParams == null) {
            frameLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        dialogView.setLayoutParams(frameLayoutParams);

        final View rootView = dialogView.findViewById(R.id.root_view);
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) rootView.getLayoutParams();
        if (linearLayoutParams == null) {
            linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Sizes come from the app screen: on 1080x1920 the box is 864 wide and 1152 high, with a
        // 384 bottom margin.
        linearLayoutParams.width = ScreenUtils.getAppScreenWidth() * 8 / 10;
        linearLayoutParams.height = ScreenUtils.getAppScreenHeight() * 6 / 10;
        linearLayoutParams.bottomMargin = ScreenUtils.getAppScreenHeight() * 2 / 10;
        rootView.setLayoutParams(linearLayoutParams);
        ScrollView textView = dialogView.findViewById(R.id.content_box);

        DuWebView webView = new DuWebView(act);
        webView.setOpenNewActivity(true);
        // The agreement page is read from the app's assets, and the web view is placed inside the
        // scroll container.
        webView.loadUrl("file:////android_asset/doc/agreement.html");
        textView.addView(webView);
        builder.setView(dialogView);

        final AlertDialog dialog = builder.create();
        dialog.show();

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams winparam = dialogWindow.getAttributes();  //获取对话框当前的参数值

        // Matching the window to the parent width lets the screen-based box width fit in the
        // dialog window, and the transparent background leaves only the inflated layout visible.
        winparam.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(winparam);  //设置生效
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        final TextView okButton = rootView.findViewById(R.id.tv_ok);
        final View bottomBar = dialogView.findViewById(R.id.bottom_bar);
        // Posted so the bar is already measured. It then starts hidden below its resting place by
        // its height plus 20dp, the same offset that slideUp and slideDown animate from and to.
        bottomBar.post(() -> bottomBar.setTranslationY(bottomBar.getMeasuredHeight() + ConvertUtils.dp2px(20)));
        // Cancel does not close the dialog: it reveals the bottom bar, and from then on tapping
        // the bar hides it again.
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            slideUp(bottomBar);
            bottomBar.setOnClickListener(v1 -> {
                slideDown(bottomBar);
            });
        });

        // Emits 0 to 3, one per second starting at once, so the button reads 3s, 2s, 1s, 0s. On
        // completion the button gets the agree text and is enabled, and a tap dismisses the dialog
        // before calling the caller's listener.
        Flowable.intervalRange(0, 4, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext((Consumer<Long>) aLong -> {

                    String string = "请阅读("+(3-aLong)+"s)";
                    okButton.setText(string);
                })
                .doOnComplete(() -> {
                    okButton.setText(act.getString(R.string.agree_continue));
                    okButton.setEnabled(true);
                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            listener.onClick(v);
                        }
                    });
                })
                .subscribe();
        return dialog;
    }


    /**
     * One flag is shared by every view passed to slideUp and slideDown; it is not tracked per
     * view.
     */
    public static boolean bottomShow = false;

    public static void shake(View view) {
        // Moves 20px to each side of rest and back over 500 ms with a bounce.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", -20, 0, 20, 0);
        animator.setDuration(500);
        animator.setInterpolator(new BounceInterpolator());
        animator.start();
    }

    public static void slideDown(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", 0, view.getMeasuredHeight() + ConvertUtils.dp2px(20));
        animator.start();
        bottomShow = false;
    }


    /**
     * When the bar is already up, it shakes instead of animating again.
     */
    public static void slideUp(View view) {
        if (bottomShow) {
            shake(view);
            return;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", view.getMeasuredHeight() + ConvertUtils.dp2px(20), 0);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
        bottomShow = true;
    }
}
