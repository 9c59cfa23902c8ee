/*
 * Pad version of the preview overlay, with the same layout logic as the phone view. It builds one
 * square face region on first layout and exposes it through RoundView. The square is centred
 * horizontally and its centre is 10% above the middle. The width uses the 0.66 ratio, so the
 * square spans about a third of the view width.
 */
package com.baidu.idl.face.platform.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.baidu.idl.face.platform.ui.ShowType;

/**
 * 用于绘制预览界面
 */
public class PadFaceDetectRoundView extends AppCompatImageView implements RoundView {

    public static final String TAG = PadFaceDetectRoundView.class.getSimpleName();
    public static float HEIGHT_RATIO = 0.1f;
    public static final float HEIGHT_EXT_RATIO = 0.2F;
    public static final float WIDTH_SPACE_RATIO_LAND = 0.66f;
    public static final float WIDTH_SPACE_RATIO = 0.33f;
    public static final float SURFACE_RATIO = 0.7f;

    public static final int PATH_WIDTH = 4;
    public static final int PATH_SPACE = 16;
    public static final int PATH_SMALL_SPACE = PATH_SPACE - PATH_WIDTH;

    public static final int COLOR_RECT = Color.parseColor("#FFFFFF");
    public static final int COLOR_ROUND = Color.parseColor("#FFA800");
    public static final int COLOR_BG = Color.parseColor("#2F2F33");

    public static final int CIRCLE_SPACE = 5;

    public static final float SURFACE_HEIGHT = 1000;

    public Paint mPathPaint;
    public Paint mFaceRectPaint;
    public Paint mFaceRoundPaint;
    public Paint mBGPaint;
    // 虚线样式
    public PathEffect mFaceRoundPathEffect = null;
    public Rect mFaceDetectRect;
    public Rect mFaceRect;
    public boolean mIsDrawDash = true;
    public float mX;
    public float mY;
    public float mR;
    public ShowType showType;


    public PadFaceDetectRoundView(Context context, AttributeSet attrs) {
        super(context, attrs);


    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int surfaceWidth = (right - left);
        int surfaceHeight = (bottom - top);
        float x = ((float) surfaceWidth) / 2;
        float y = ((float) surfaceHeight) / 2;
        float h = y - y * HEIGHT_RATIO;
        // A larger ratio gives a smaller radius, since r = x * (1 - ratio).
        float widthRatio = WIDTH_SPACE_RATIO_LAND;

        // For a 1200 x 1920 view: x = 600, r = 600 - 396 = 204 and h = 864, giving the rect (396,
        // 660, 804, 1068).
        float r = x - widthRatio * x;
        // Computed only on the first layout; size changes after that do not move the region.
        if (mFaceRect == null) {
            mFaceRect = new Rect((int) (x - r), (int) (h - r), (int) (x + r), (int) (h + r));
        }
    }

    @Override
    public Rect getFaceRoundRect() {
        return mFaceRect;
    }

    @Override
    public void processDrawState(boolean isDrawDash) {
        mIsDrawDash = isDrawDash;
        // Requests a redraw so the new dash state can show; safe to call off the UI thread.
        postInvalidate();
    }
}
