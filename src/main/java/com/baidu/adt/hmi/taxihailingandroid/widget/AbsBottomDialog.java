/*
 * Shows a full-width PopupWindow anchored to the bottom of the screen, with content supplied by a
 * subclass. show() inflates getContentLayoutId() and lets onShowPrepare(view) fill it in or veto
 * the display. It then builds, animates and shows the popup, and dims the window behind it. The
 * isShowing flag is set after a successful show and cleared by the dismiss listener, which stops a
 * second popup from opening while one is up. focusable and touchable are read only inside show(),
 * so changes to them apply to the next show.
 */
package com.baidu.adt.hmi.taxihailingandroid.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.baidu.adt.hmi.taxihailingandroid.R;

/**
 * 底部弹出式menu对话框抽象类.
 */
public abstract class AbsBottomDialog {

    /**
     * A new instance is created on every show(). dismiss() uses it directly, so it must not be
     * called before show() has created one.
     */
    public PopupWindow popupWindow;
    public boolean focusable = true;
    public boolean touchable = true;
    public final Activity activity;
    public final LayoutInflater inflater;
    public boolean isShowing;

    /**
     * 构造函数.
     */
    public AbsBottomDialog(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * PopupWindow可获取焦点。
     */
    private boolean focusable() {
        return focusable;
    }

    /**
     * 显示内容区域layout.
     */
    public abstract int getContentLayoutId();

    /**
     * 内容区域初始化，如果返回true会进行显示,否则不会显示.
     *
     * @param view 内容布局view
     * @return 是否需要显示, true显示, false不显示.
     */
    public abstract boolean onShowPrepare(View view);

    /**
     * 隐藏对话框.
     */
    public void dismiss() {
        popupWindow.dismiss();
    }

    /**
     * 展示
     */
    public void show() {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (isShowing) {
            return;
        }

        // The view is inflated without a parent, so the root's own layout params are not applied;
        // the popup sizes it to full width and wrap-content height.
        final View view = inflater.inflate(getContentLayoutId(), null, false);
        if (!onShowPrepare(view)) {
            return;
        }

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, focusable());

        popupWindow.setOutsideTouchable(touchable);

        if (this.activity != null && !this.activity.isFinishing()) {
            popupWindow.setOnDismissListener(() -> isShowing = false);
            popupWindow.setAnimationStyle(R.style.FullMenuAnim);

            // Below Android M (excluding the M preview codename) an empty BitmapDrawable
            // background is set, because on those versions PopupWindow needs a background for
            // outside touches to dismiss it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    && !Build.VERSION.CODENAME.equals("MNC")) {
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
            }

            try {
                popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                isShowing = true;
            } catch (Exception e) {
                // If showing fails, isShowing stays false so a later show() can try again, and no
                // dimming is attempted.
                return;
            }
            // 背景变暗
            View container;
            // The window params sit on the content view only when it is the popup's root view.
            // Otherwise they are on its parent container, which is used instead.
            if (popupWindow.getContentView().getLayoutParams()
                    instanceof WindowManager.LayoutParams) {
                container = popupWindow.getContentView();
            } else {
                container = (View) popupWindow.getContentView().getParent();
            }
            if (container.getLayoutParams() instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams p =
                        (WindowManager.LayoutParams) container.getLayoutParams();
                p.flags |= 2;
                p.dimAmount = 0.4f;
                try {
                    WindowManager wm = (WindowManager) activity.getSystemService(
                            Context.WINDOW_SERVICE);
                    if (wm != null) {
                        wm.updateViewLayout(container, p);
                    }
                } catch (IllegalArgumentException ignored) {

                }
            }
        }
    }
}
