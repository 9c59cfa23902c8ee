/*
 * Horizontal progress bar drawn by hand as two flat rectangles, a reached part and an unreached
 * part, centred vertically in the view. The constructor reads colours, text size and bar height
 * from the UpdateProgressBar styleable. On each redraw, onDraw splits the width by
 * getProgress()/getMax().
 */
package com.baidu.adt.hmi.taxihailingandroid.usercentermodule.update;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.baidu.adt.hmi.taxihailingandroid.R;
import com.blankj.utilcode.util.ConvertUtils;

/**
 * 带颜色的进度条
 * 已完成部分和未完成部分分别用两个矩形绘制
 */

public class UpdateProgressBar extends ProgressBar {

    public static final int DEFAULT_TEXT_SIZE = 18;
    public int reachedColor = 0x00000000;
    public int colorAlpha = 100;

    public int textSize;
    public int textColor;
    public Paint mTextPaint;
    public int barHeight;
    public Paint reachedPaint;
    public Paint unReachedPaint;

    public UpdateProgressBar(Context context) {
        this(context, null);
    }

    public UpdateProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UpdateProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Mapping of positions: 0 is bar height (default 4 dp), 1 reached colour, 2 text colour, 3
        // text size, 4 unreached colour.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.UpdateProgressBar, defStyleAttr, 0);

        //把属性设置进来（按 styleable 下标读取）
        reachedColor = ta.getColor(1, getResources().getColor(R.color.colorAccent));
        int unreachedColor = ta.getColor(4, getResources().getColor(R.color.btn_disable));
        // DEFAULT_TEXT_SIZE is used here as raw pixels, without scaling.
        textSize = ta.getDimensionPixelSize(3, DEFAULT_TEXT_SIZE);
        textColor = ta.getColor(2, context.getResources().getColor(R.color.black));
        barHeight = ta.getDimensionPixelSize(0, ConvertUtils.dp2px(4));
        ta.recycle();

        //实例化蓝色那段
        reachedPaint = new Paint();
        reachedPaint.setColor(reachedColor);
        reachedPaint.setStyle(Paint.Style.FILL);
        reachedPaint.setStrokeWidth(1f);
        reachedPaint.setAntiAlias(true);

        //实例化灰色那端
        unReachedPaint = new Paint();
        unReachedPaint.setColor(unreachedColor);
        unReachedPaint.setStyle(Paint.Style.FILL);
        unReachedPaint.setStrokeWidth(1f);
        unReachedPaint.setAntiAlias(true);

        //实例化文字
        mTextPaint = new Paint();
        mTextPaint.setColor(textColor);
        mTextPaint.setAntiAlias(true);
    }

    /**
     * 获取文字的 len
     * @param text
     * @param paint
     * @return
     */
    private int getTextWidth(String text, Paint paint) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.width();
    }

    /**
     * 获取文字的 height
     * @param text
     * @param paint
     * @return
     */
    private int getTextHeight(String text, Paint paint) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }

    /**
     * 画canvas
     */
    @Override
    public void onDraw(Canvas canvas) {
        //先保存画布
        canvas.save();
        canvas.translate(getPaddingLeft(),0);
        //计算蓝色那段长度
        float radio = getProgress() * 1.0f / getMax();
        // The reached length is (width − right padding) × progress/max, truncated and measured
        // from the left padding after the translate. Example: width 400, right padding 20,
        // progress 30 of 100 gives 380 × 0.3 = 114. A length of 0 skips all drawing, so an empty
        // bar shows nothing, not even the unreached part.
        float progressPosX = (int) ((getWidth() - getPaddingRight()) * radio);

        //progressbar离上下的相对位置
        int start = (getMeasuredHeight() - barHeight) / 2;

        //只有有进度时才绘制
        if (progressPosX > 0) {

            String text =  getProgress() * 100 / getMax() + "%";
            // The bar spans start to start + barHeight; for example, a height of 40 and a bar of 8
            // give start 16 and the range 16 to 24.
            int r = start + barHeight;
            canvas.drawRect(0, start, progressPosX, r, reachedPaint);

            mTextPaint.setTextSize(textSize);
            int mPaintHeight = (getMeasuredHeight() - getTextHeight(text, mTextPaint)) / 2;

            //画条灰色
            canvas.drawRect(progressPosX, start, getMeasuredWidth(), start + barHeight, unReachedPaint);
        }
        // Undoes the padding translation so later drawing is not shifted.
        canvas.restore();
    }

    /**
     * Only stored; onDraw applies it to mTextPaint on the next redraw.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getTextSize() {
        return textSize;
    }
}
