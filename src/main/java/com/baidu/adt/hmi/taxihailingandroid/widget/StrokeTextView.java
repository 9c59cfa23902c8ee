/*
 * Draws outlined text by pairing this view with borderText, a second TextView built from the same
 * attributes whose paint strokes the glyphs in the stroke color. borderText sits in no view
 * hierarchy and is driven only by these overrides. onMeasure copies the text to it and measures it
 * with the same specs, and onLayout gives it the same bounds. onDraw paints it first, so the
 * normal fill lands on top and only the outline shows around the glyphs.
 */
package com.baidu.adt.hmi.taxihailingandroid.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.appcompat.widget.AppCompatTextView;

import com.baidu.adt.hmi.taxihailingandroid.R;
import com.blankj.utilcode.util.ConvertUtils;

public class StrokeTextView extends AppCompatTextView {
    public TextView borderText;

    public StrokeTextView(Context context) {
        this(context, null);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);


        // Built from the same attrs and defStyle, so its size and font match this view.
        borderText = new TextView(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * 初始化，更改borderText的画笔参数为描边 画笔
     *
     * @param attrs 设置的一些属性
     */
    private void init(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.StrokeTextView);

        // 描边颜色
        int strokeColor = a.getColor(0, Color.WHITE);
        // 描边宽度
        float strokeWidth = a.getDimension(1, 2.0f);

        a.recycle();

        // 更改borderText的画笔参数和显示参数
        borderText.setGravity(getGravity());
        borderText.setTextColor(strokeColor);
        TextPaint tp1 = borderText.getPaint();
        tp1.setStyle(Paint.Style.STROKE);
        tp1.setStrokeWidth(strokeWidth);
    }

    /**
     * 绘制borderText 和自身
     *
     * @param canvas 画布
     */
    @Override
    public void onDraw(Canvas canvas) {
        // The order matters: the stroke first and the fill over it; reversed, the outline would
        // cover the fill.
        borderText.draw(canvas);
        super.onDraw(canvas);
    }

    /**
     * 定义borderText和自身的宽度以及位置
     *
     * @param changed 大小是否发生了改变
     * @param left    左上角横坐标
     * @param top     左上角纵坐标
     * @param right   右下角横坐标
     * @param bottom  右下角纵坐标
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        borderText.layout(left, top, right, bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Text reaches borderText only here, so a setText shows in the outline after the next
        // measure; postInvalidate queues the redraw.
        CharSequence tt = borderText.getText();
        if (tt == null || !tt.equals(this.getText())) {
            borderText.setText(this.getText());
            postInvalidate();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        borderText.measure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 设置描边的颜色。
     *
     * @param color 描边颜色的资源 id
     */
    public void setBorderColor(@ColorRes int color) {
        borderText.setTextColor(getResources().getColor(color));
        invalidate();
    }

    /**
     * 设置描边的宽度。
     *
     * @param width 描边宽度，单位 dp
     */
    public void setBorderWidth(float width) {
        TextPaint tp1 = borderText.getPaint();
        // The text size is copied in pixels first, so the outline follows the current size; width
        // is converted from dp to pixels.
        borderText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
        tp1.setStrokeWidth(ConvertUtils.dp2px(width));
        invalidate();
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Both views share the same params object.
        borderText.setLayoutParams(params);
    }
}
