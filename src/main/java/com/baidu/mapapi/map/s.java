/*
 * Copies each animated Integer value into the held LayoutParams height and reapplies the params,
 * so the view's height follows every animation frame.
 */
package com.baidu.mapapi.map;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

/**
 * ValueAnimator 更新时设置视图的高度
 */
public class s implements ValueAnimator.AnimatorUpdateListener {
    public final SwipeDismissTouchListener b;
    public final ViewGroup.LayoutParams a;

    public s(final SwipeDismissTouchListener touchListener, final ViewGroup.LayoutParams params) {
        this.b = touchListener;
        this.a = params;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The cast requires the animator to produce Integer values.
        this.a.height = (Integer) valueAnimator.getAnimatedValue();
        SwipeDismissTouchListener.b(this.b).setLayoutParams(this.a);
    }
}
