/*
 * Moves a view along a quadratic Bézier curve from a start to an end position over one second,
 * while shrinking its width and height from full size to zero. start first adjusts the stored
 * positions for the view's size, then builds the curve and sets the view's translation from points
 * sampled along it with PathMeasure. Positions are the int arrays passed to the constructor or
 * setters, and fixPos changes them in place.
 */
package com.baidu.adt.hmi.taxihailingandroid.op;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.baidu.adt.hmi.taxihailingandroid.log.HLog;

import java.util.Arrays;

/**
 * Op 消失位移动画
 */

public class OpExitAnimator implements DialogAnimator {

    //OP的上原点
    public int[] startPos;
    //结束的位置
    public int[] endPos;
    /**
     * Reused buffer for the x and y written by getPosTan on each frame.
     */
    public float[] mCurrentPosition = new float[2];
    public PathMeasure mPathMeasure;

    public OpExitAnimator(int[] from, int[] to) {
        this.startPos = from;
        this.endPos = to;
        HLog.i("起终点：" + Arrays.toString(from) + "===" + Arrays.toString(to));
    }

    /**
     * Moves the start left by half the view's width and up by half its height, and moves the end
     * right by twice its width. For a 400×300 view with start (500,800) and end (1000,100), the
     * start becomes (300,650) and the end (1800,100).
     */
    private void fixPos(View srcView) {
        //OP的近似上原点
        startPos[0] = startPos[0] - srcView.getMeasuredWidth() / 2;
        startPos[1] = startPos[1] - srcView.getMeasuredHeight() / 2;
        endPos[0] = endPos[0] + srcView.getMeasuredWidth() * 2;
    }

    @Override
    public int[] getEnd() {
        return endPos;
    }

    @Override
    public int[] getStart() {
        return startPos;
    }

    @Override
    public void setEndPos(int[] end) {
        this.endPos = end;
    }

    @Override
    public void setStartPos(int[] start) {
        this.startPos = start;
    }

    @Override
    public void start(View view) {
        fixPos(view);
        //计算贝塞尔方程轨迹曲线
        Path path = new Path();
        path.moveTo(startPos[0], startPos[1]);
        // The control point sits 200 px left of and 300 px above the midpoint, bending the path
        // upward; with the numbers above it is (850,75).
        path.quadTo((endPos[0] + startPos[0]) / 2f - 200, (startPos[1] + endPos[1]) / 2f - 300, endPos[0], endPos[1]);
        mPathMeasure = new PathMeasure(path, false);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(1000);
        // Animates the distance along the curve from 0 to its full length at a linear rate, so the
        // view moves at constant speed along the path.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, mPathMeasure.getLength());
        valueAnimator.setDuration(1000);
        //尺寸缩放比例，从1缩到0
        ValueAnimator alphaAnim = ValueAnimator.ofFloat(1f, 0f);
        valueAnimator.setDuration(1000);
        valueAnimator.setInterpolator(new LinearInterpolator());

        valueAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            // getPosTan writes the point at that distance into mCurrentPosition, which becomes the
            // view's translation from its layout position.
            mPathMeasure.getPosTan(value, mCurrentPosition, null);
            view.setTranslationX(mCurrentPosition[0]);
            view.setTranslationY(mCurrentPosition[1]);
        });

        alphaAnim.setInterpolator(new LinearInterpolator());

        alphaAnim.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            ViewGroup.MarginLayoutParams lp = ((ViewGroup.MarginLayoutParams) view.getLayoutParams());
            // Width and height become the measured size times the factor, which goes from 1 to 0.
            lp.width = (int) (view.getMeasuredWidth() * value);
            lp.height = (int) (view.getMeasuredHeight() * value);
            view.setLayoutParams(lp);
        });

        // Both animators run together under the set's 1000 ms duration.
        animatorSet.play(valueAnimator).with(alphaAnim);
        animatorSet.start();
    }
}
