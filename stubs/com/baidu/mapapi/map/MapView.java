// Stand-in for the map SDK's MapView: a plain ViewGroup that places child views at their
// MapViewLayoutParams point and draws nothing else; it holds the BaiduMap and turns touches into
// camera drags and marker taps.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class MapView extends ViewGroup {

    private final BaiduMap map;
    private boolean loaded;
    private String customStylePath;
    private boolean customStyleEnabled;
    /** Set once a saved custom style was applied (the style-load callback l reads it). */
    private boolean customStyleApplied;
    private float lastX;
    private float lastY;
    private boolean dragged;

    public MapView(Context context, BaiduMapOptions options) {
        super(context);
        map = new BaiduMap(this, options == null ? null : options.status);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * These three lifecycle calls are empty in this stub, unlike the SDK's MapView, which pauses,
     * resumes and frees its map rendering in them.
     */
    public void onDestroy() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    /**
     * Ignored in this stub; the SDK's MapView shows or hides its scale bar.
     */
    public void showScaleControl(boolean show) {
    }

    public void setMapCustomStylePath(String path) {
        customStylePath = path;
    }

    public void setMapCustomStyleEnable(boolean enable) {
        customStyleEnabled = enable;
    }

    static boolean a(MapView view) {
        return view.customStyleApplied;
    }

    static void a(MapView view, boolean applied) {
        view.customStyleApplied = applied;
    }

    static void a(MapView view, String path, MapCustomStyleOptions options) {
        view.setMapCustomStylePath(path);
    }

    static void a(MapView view, String path, int mode) {
        view.setMapCustomStylePath(path);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    /** A child whose MapViewLayoutParams give -1 takes its own size at its point, not the map's. */
    @Override
    protected void measureChild(View child, int widthMeasureSpec, int heightMeasureSpec) {
        int own = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        ViewGroup.LayoutParams params = child.getLayoutParams();
        boolean atPoint = params instanceof MapViewLayoutParams;
        super.measureChild(child, atPoint && params.width == -1 ? own : widthMeasureSpec,
                atPoint && params.height == -1 ? own : heightMeasureSpec);
    }

    /** A child with a point has its bottom centre there; any other child sits at the top left. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            Point point = child.getLayoutParams() instanceof MapViewLayoutParams
                    ? ((MapViewLayoutParams) child.getLayoutParams()).point : null;
            if (point == null) {
                child.layout(0, 0, width, height);
            } else {
                child.layout(point.x - width / 2, point.y - height, point.x - width / 2 + width, point.y);
            }
        }
        if (!loaded && r > l && b > t) {
            loaded = true;
            post(map::onLoaded);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - lastX;
        float dy = event.getY() - lastY;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dragged = false;
            dx = 0;
            dy = 0;
        }
        map.onTouch(event, dx, dy, dragged);
        if (event.getAction() == MotionEvent.ACTION_MOVE && (dx != 0 || dy != 0)) {
            dragged = true;
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
