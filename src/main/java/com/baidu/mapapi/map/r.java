package com.baidu.mapapi.map;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewGroup;

/**
 * 动画结束监听类
 */
public class r extends AnimatorListenerAdapter {
    public final SwipeDismissTouchListener c;
    public final ViewGroup.LayoutParams a;
    public final int b;

    public r(SwipeDismissTouchListener touchListener, ViewGroup.LayoutParams params, int targetHeight) {
        this.c = touchListener;
        this.a = params;
        this.b = targetHeight;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        SwipeDismissTouchListener.d(this.c).onDismiss(SwipeDismissTouchListener.b(this.c), SwipeDismissTouchListener.c(this.c));
        SwipeDismissTouchListener.b(this.c).setTranslationX(0.0F);
        this.a.height = this.b;
        SwipeDismissTouchListener.b(this.c).setLayoutParams(this.a);
    }
}
