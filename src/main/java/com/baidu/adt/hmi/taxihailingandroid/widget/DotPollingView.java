/*
 * Draws three dots in a row, one dark and the rest light. onDraw posts a step that advances the
 * dark dot and invalidates the view, which draws again, so the dark dot moves every 300 ms.
 * Detaching or hiding the view removes the pending step.
 */
package com.baidu.adt.hmi.taxihailingandroid.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.blankj.utilcode.util.ConvertUtils;

/**
 * Loading indicator of three dots that light up in turn. It steps only while it is shown, since
 * each draw schedules the next step.
 */
public class DotPollingView extends View {

    private static final int DOT_COUNT = 3;
    private static final long STEP_MS = 300;

    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot radius in pixels: 3dp converted once, when the view is constructed.
     */
    public int radius = ConvertUtils.dp2px(3);
    public int current;

    private final Runnable step = () -> {
        // Cycles 0, 1, 2, 0. invalidate leads to onDraw, which posts the next step.
        current = (current + 1) % DOT_COUNT;
        invalidate();
    };

    public DotPollingView(Context context) {
        this(context, null);
    }

    public DotPollingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DotPollingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width covers five diameters: three dots with one diameter of gap between each. For
        // example, radius 6 px gives 6*2*5 = 60 px wide and 12 px high.
        setMeasuredDimension(resolveSize(radius * 2 * (DOT_COUNT * 2 - 1), widthMeasureSpec),
                resolveSize(radius * 2, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        for (int i = 0; i < DOT_COUNT; i++) {
            paint.setColor(i == current ? Color.DKGRAY : Color.LTGRAY);
            // Centres sit at radius, 5*radius and 9*radius; with radius 6 these are 6, 30 and 54,
            // so the last dot ends at 60.
            canvas.drawCircle(radius + i * radius * 4, cy, radius, paint);
        }
        // Removing first keeps only one step pending when several draws happen within one period.
        removeCallbacks(step);
        postDelayed(step, STEP_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(step);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Once the pending step is removed, stepping resumes only when something draws the view
        // again.
        if (visibility != VISIBLE) {
            removeCallbacks(step);
        }
    }
}
