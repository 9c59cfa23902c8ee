/*
 * Draws a pulsing ripple: filled, outlined circles grow from the centre and fade over a 2000 ms
 * cycle timed from the first draw, and every frame requests the next.
 */
package com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * @description: 扩散圆点
 */
public class CircleView extends View {

    /**
     * Animation start time; zero means the first frame has not run yet.
     */
    public long time = 0L;
    public static final int incTime = 1000;
    public static final int period = 2000;
    public float all = incTime * 3;
    public int baseRadius = 400;
    public int x= baseRadius,y=baseRadius;
    public Paint paint = new Paint(),paintEmptyCircle = new Paint();

    @Override
    public void onDraw(Canvas canvas) {
        if (time == 0) {
            time = System.currentTimeMillis();
        }
        // Phase in the cycle, 0 to 1999 ms.
        int inc = (int) ((System.currentTimeMillis() - time) % (period));
        // 增加第一个圈
        if (inc < incTime + 1) {
            // 透明度放在高 8 位，颜色为 0x2659E3
            paint.setColor((int) ((incTime - inc) * 68 / all) * 0x1000000 + 0x2659E3);
            // Outer ring, drawn only in the first half: radius (inc+2000)*400/3000 goes from about
            // 267 px to 400 px, picking up where the inner circle ended in the last cycle.
            canvas.drawCircle(x, y, (inc + incTime * 2) * baseRadius / all, paint);

            paintEmptyCircle.setColor((int) ((incTime - inc) * 255 / all) * 0x1000000 + 0x2659E3);
            paintEmptyCircle.setAntiAlias(true);
            paintEmptyCircle.setStyle(Paint.Style.STROKE);
            paintEmptyCircle.setStrokeWidth(1);

            canvas.drawCircle(x, y, (inc + incTime * 2) * baseRadius / all, paintEmptyCircle);
        }
        //绘制第二个圈
        paint.setColor((int) ((all - inc) * 68 / all) * 0x1000000 + 0x2659E3);
        // Inner circle: radius inc*400/3000 goes from 0 to about 266 px while fill alpha falls
        // from 68 to about 22.
        canvas.drawCircle(x, y, inc * baseRadius / all, paint);
        paintEmptyCircle.setColor((int) ((all - inc) * 255 / all) * 0x1000000 + 0x2659E3);
        paintEmptyCircle.setAntiAlias(true);
        paintEmptyCircle.setStyle(Paint.Style.STROKE);
        paintEmptyCircle.setStrokeWidth(1);
        canvas.drawCircle(x, y, inc * baseRadius / all, paintEmptyCircle);
        postInvalidate();
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fixed at 800 by 800 px regardless of the parent's constraints, so the centre (400, 400)
        // sits in the middle.
        setMeasuredDimension(baseRadius * 2,  baseRadius * 2);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleView(Context context) {
        super(context);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
