/*
 * Draws a loading indicator of three white dots in a row, centred on the bounds, with a 30-degree
 * arc that travels along a circle centred on the middle dot. Each draw() advances the animation
 * state (loadingArc, currentArc, firstHalf) and requests the next frame itself. The drawable
 * therefore animates only while it has a callback that redraws it.
 */
package com.baidu.adt.hmi.taxihailingandroid.widget;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.blankj.utilcode.util.ConvertUtils;

public class CustomLoadingDrawable extends Drawable {

    public Paint circlePaint;
    public Paint arcPaint;
    public int circleRadius = ConvertUtils.dp2px(3);
    public RectF arcRect;
    public int arc = 30;
    public int currentArc;
    public boolean firstHalf = true;
    public int loadingArc;

    public CustomLoadingDrawable() {
        // With radius r, the square spans r to 13r, so its circle has its centre at 7r and a
        // radius of 6r, which equals the spacing between dot centres. After draw()'s translations
        // that centre lands on the middle dot, and the circle passes through both outer dots.
        arcRect = new RectF(circleRadius, circleRadius, circleRadius * 2 * 7 - circleRadius,
                circleRadius * 2 * 7 - circleRadius);
        initPaint();
    }

    /**
     * loadingArc steps by 8 per frame. At 0 to 24 the arc grows one degree per frame (currentArc 1
     * to 4). From 32 to 176 a fixed 30-degree arc is drawn with its head at loadingArc (plus 180
     * in the first half). At 184 to 208 it shrinks back to 0, which flips firstHalf. Reaching 216
     * resets loadingArc to 0 and waits 800 ms before the next frame.
     */
    private void drawArc(Canvas canvas) {
        if (loadingArc < arc && currentArc <= arc) {
            drawIncreaseArc(canvas);
        } else if (loadingArc >= 180) {
            drawDecreaseArc(canvas);
        } else {
            drawLoading(canvas);
        }
        loadingArc += 8;

        if (loadingArc >= 180 + arc) {
            loadingArc = 0;
            scheduleSelf(this::invalidateSelf, SystemClock.uptimeMillis() + 800);
        } else {
            invalidateSelf();
        }
    }

    private void drawDecreaseArc(Canvas canvas) {
        --currentArc;
        int start = firstHalf ? loadingArc + 180 : loadingArc;
        canvas.drawArc(arcRect, start - arc, currentArc, false, arcPaint);
        if (currentArc == 0) {
            firstHalf = !firstHalf;
        }
    }

    private void drawIncreaseArc(Canvas canvas) {
        ++currentArc;
        if (firstHalf) {
            canvas.drawArc(arcRect, 180, currentArc, false, arcPaint);
        } else {
            canvas.drawArc(arcRect, 0, currentArc, false, arcPaint);
        }
    }

    private void drawLoading(Canvas canvas) {
        int start = firstHalf ? loadingArc + 180 : loadingArc;
        canvas.drawArc(arcRect, start - arc, arc, false, arcPaint);
    }

    private void initPaint() {
        //小圆点
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(Color.WHITE);
        circlePaint.setStrokeCap(Paint.Cap.ROUND);

        //加载线
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        // Integer division applies here: with r = 9 px the stroke is 13 px wide.
        arcPaint.setStrokeWidth(circleRadius * 3 / 2);
        arcPaint.setColor(Color.WHITE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setPathEffect(new CornerPathEffect(10));
        arcPaint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.SOLID));
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.save();
        // Each circle is drawn at (r, r), so after this translation the middle dot is centred at
        // the bounds' centre x, r below the centre y.
        canvas.translate(bounds.exactCenterX() - circleRadius, bounds.exactCenterY());
        canvas.drawCircle(circleRadius, circleRadius, circleRadius, circlePaint);
        canvas.translate(circleRadius * 6, 0);
        canvas.drawCircle(circleRadius, circleRadius, circleRadius, circlePaint);
        canvas.translate(-circleRadius * 2 * 6, 0);
        canvas.drawCircle(circleRadius, circleRadius, circleRadius, circlePaint);

        canvas.translate(0, -arcRect.height() / 2);
        drawArc(canvas);
        canvas.restore();
    }

    /**
     * Only the arc paint is affected; the dots keep full opacity and get no filter.
     */
    @Override
    public void setAlpha(int alpha) {
        arcPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter myColorFilter) {
        arcPaint.setColorFilter(myColorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
