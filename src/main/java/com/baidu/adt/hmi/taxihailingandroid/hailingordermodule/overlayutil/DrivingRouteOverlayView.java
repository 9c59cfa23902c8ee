/*
 * A View laid over a MapView that paints one driving route itself. On every frame it projects
 * route coordinates to screen points and draws the line segment by segment, with a gradient or a
 * solid color. It then draws the smoothed car bitmap and the start and end bitmaps.
 * setStartAndEndStation resets smoothing, setData loads route points, setCarInfo feeds car
 * samples, and addToMap attaches the view. onDraw ends by invalidating, so the view redraws
 * continuously while attached.
 */
package com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.overlayutil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.text.TextUtils;
import android.view.View;

import com.baidu.adt.hmi.taxihailingandroid.R;
import com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.hailingmain.HailingMainViewModel;
import com.baidu.adt.hmi.taxihailingandroid.network.response.OrderDetailResponse;
import com.baidu.adt.hmi.taxihailingandroid.utils.MathUtil;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.utils.DistanceUtil;
import com.blankj.utilcode.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于显示一条驾车路线的覆盖物视图
 */
public class DrivingRouteOverlayView extends View {
    public CarLocationSmooth smooth;
    public LatLng start;
    public LatLng end;

    public HailingMainViewModel hailingMainViewModel;

    /**
     * START_COLOR, MIDDLE_COLOR and END_COLOR set the green byte in getGrad; the numbered triples
     * are the red, green and blue endpoints used by getGrad02 and getEndColor.
     */
    public static final int START_COLOR = 0x64;
    public static final int MIDDLE_COLOR = 0xCD;
    public static final int END_COLOR = 0x64;
    public static final int START_01 = 0x20;
    public static final int START_02 = 0x7E;
    public static final int START_03 = 0xF9;
    public static final int END_01 = 0x01;
    public static final int END_02 = 0xCE;
    public static final int END_03 = 0xA7;

    public final MapView mapView;
    public final BaiduMap baiduMap;
    public List<LatLng> latLngs = new ArrayList<LatLng>();
    /**
     * Anchor passed to the layout params in addToMap: half the screen width across, full screen
     * height down.
     */
    public Point point = new Point(ScreenUtils.getScreenWidth() / 2, ScreenUtils.getScreenHeight());

    public Paint paint = new Paint();
    public Paint circlePaint = new Paint();

    public Bitmap startBitmap;
    public Bitmap endBitmap;
    public Bitmap carBitmap;

    public Paint mBitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public ArrayList<Point> points;
    public Matrix matrix = new Matrix();

    /**
     * 构造函数
     */
    public DrivingRouteOverlayView(MapView mapView, BaiduMap baiduMap, HailingMainViewModel viewModel) {
        super(mapView.getContext());
        this.hailingMainViewModel = viewModel;
        this.baiduMap = baiduMap;
        this.mapView = mapView;
        points = new ArrayList<Point>();
        paint.setColor(0xff0064ff);
        // strokeWidth is already 10 here because field initializers run before the constructor
        // body; later changes to strokeWidth do not reach paint.
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);

        //设置图片
        startBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_station_start);
        endBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_station_end);

        carBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.car_hq);
        // The order detail may not be loaded yet, and without it the default car image stays; a
        // car model equal to the checked string switches to the alternate image.
        OrderDetailResponse.OrderStatusData localOrder = viewModel.getOrderDetail().getValue();
        if (localOrder != null && TextUtils.equals(localOrder.getCarModel(), "MKZ")) {
            carBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.car_mkz);
        }

        mBitPaint.setFilterBitmap(true);
        mBitPaint.setDither(true);

        smooth = new CarLocationSmooth();
    }


    //渐变shader
    private Shader getGrad02(int length, int len, Point point, Point point2) {
        // Interpolates each RGB channel from the START to the END triple, using len/length for the
        // start color and (len + segment length)/length for the end color; subtracting 16777216
        // makes the top byte 0xFF. Example: with length 1000 and len 0, the start color is
        // 0xFF207EF9.
        int distance = ((int) MathUtil.getDis(point, point2));

        // Routes shorter than 10 pixels skip the proportional math and use two fixed colors.
        if (length < 10) {
            return new LinearGradient(point.x, point.y, point2.x,
                    point2.y, new int[]{0x207EF9, 0x01CEA7},
                    null, Shader.TileMode.CLAMP);
        }
        int startColor = (START_01 + (END_01 - START_01) * (len) / length) * 65536
                + (START_02 + (END_02 - START_02) * (len) / length) * 256
                + (START_03 + (END_03 - START_03) * (len) / length) - 16777216;
        int itemLength = distance + len;
        int endColor = (START_01 + (END_01 - START_01) * (itemLength) / length) * 65536
                + (START_02 + (END_02 - START_02) * (itemLength) / length) * 256
                + (START_03 + (END_03 - START_03) * (itemLength) / length) - 16777216;
        return new LinearGradient(point.x, point.y, point2.x,
                point2.y, new int[]{startColor, endColor},
                null, Shader.TileMode.CLAMP);
    }

    //渐变shader
    private Shader getGrad(int length, int len, Point point, Point point2) {
        // Each color puts a computed green value in the second byte, with red 0 and alpha and blue
        // 0xFF. Green rises from START_COLOR to MIDDLE_COLOR over the first half of the route and
        // falls to END_COLOR over the second. Example: length 1000 and len 0 give startColor
        // 0xFF0064FF, the same as paint's initial color.
        int distance = ((int) MathUtil.getDis(point, point2));

        if (length < 10) {
            return new LinearGradient(point.x, point.y, point2.x,
                    point2.y, new int[]{START_COLOR, START_COLOR},
                    null, Shader.TileMode.CLAMP);
        }

        //开始段
        int startColor = ((START_COLOR & 0xFF)
                + ((MIDDLE_COLOR & 0xFF) - (START_COLOR & 0xFF)) * (len * 2) / length) * 256
                - 1 * 256 * 256 * 256 + 255;

        //结束段
        int itemLength = distance + len;
        int endColor = ((MIDDLE_COLOR & 0xFF)
                + (itemLength - length / 2) * ((END_COLOR & 0xFF) - (MIDDLE_COLOR & 0xFF)) * 2 / length) * 256
                - 1 * 256 * 256 * 256 + 255;
        //蓝色路段
        if (len < length / 2 && itemLength > length / 2) {
            return new LinearGradient(point.x, point.y, point2.x,
                    point2.y, new int[]{startColor, 0xFF00CDFF, endColor},
                    new float[]{0f, ((float) itemLength - (float) length / 2) / (float) distance, 1f},
                    Shader.TileMode.CLAMP);
        }
        // Segments wholly in the first half ramp toward MIDDLE_COLOR; the else branch handles
        // second-half segments, which ramp toward END_COLOR.
        if (len <= length / 2) {
            int endColor01 = ((START_COLOR & 0xFF)
                    + ((MIDDLE_COLOR & 0xFF) - (START_COLOR & 0xFF)) * (itemLength * 2) / length) * 256
                    - 1 * 256 * 256 * 256 + 255;
            return new LinearGradient(point.x, point.y, point2.x,
                    point2.y, new int[]{startColor, endColor01},
                    null, Shader.TileMode.CLAMP);
        } else {
            int startColor02 = ((MIDDLE_COLOR & 0xFF)
                    + (len - length / 2) * ((END_COLOR & 0xFF) - (MIDDLE_COLOR & 0xFF)) * 2 / length) * 256
                    - 1 * 256 * 256 * 256 + 255;
            return new LinearGradient(point.x, point.y, point2.x,
                    point2.y, new int[]{startColor02, endColor},
                    null, Shader.TileMode.CLAMP);
        }
    }

    private int getEndColor(int length, int len, Point point, Point point2) {
        // Short routes get a divisor of 10000 instead, which keeps the ratio small and avoids
        // division by zero.
        if (length < 10) {
            length = 10000;
        }
        int distance = ((int) MathUtil.getDis(point, point2));
        int itemLen = (len + distance);
        int color = (START_01 + (END_01 - START_01) * (itemLen) / length) * 65536
                + (START_02 + (END_02 - START_02) * (itemLen) / length) * 256
                + (START_03 + (END_03 - START_03) * (itemLen) / length) - 16777216;
        return color;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without two points or a projection nothing is drawn, but invalidate keeps retrying on
        // later frames.
        if (latLngs.size() < 2 || baiduMap.getProjection() == null) {
            invalidate();
            return;
        }
        points.clear();

        //画路线：color 为 0 时按行进长度渐变
        for (LatLng latLng : latLngs) {
            // Screen positions are recomputed on every frame so the line follows panning and
            // zooming.
            points.add(baiduMap.getProjection().toScreenLocation(latLng));
        }
        int length = 0;
        // Total on-screen route length in whole pixels, with each segment truncated before
        // summing; len below tracks the distance already drawn.
        for (int i = 0; i < points.size() - 1; i++) {
            length += (int) MathUtil.getDis(points.get(i), points.get(i + 1));
        }
        int len = 0;
        for (int i = 0; i < points.size() - 1; i++) {
            Point from = points.get(i);
            Point to = points.get(i + 1);
            // color 0 selects the gradient, and any other value draws a solid line in that color.
            if (color == 0) {
                paint.setShader(getGrad(length, len, from, to));
            } else {
                paint.setShader(null);
                paint.setColor(color);
            }
            canvas.drawLine(from.x, from.y, to.x, to.y, paint);
            len += (int) MathUtil.getDis(from, to);
        }

        //重画小车
        if (smooth.getCarLocation() != null) {
            Point point = baiduMap.getProjection().toScreenLocation(smooth.getCarLocation());
            matrix.reset();
            // Moves the bitmap's center to the origin, rotates by the negated smoothed angle, then
            // moves it to the car's screen point.
            matrix.preTranslate(-carBitmap.getWidth() / 2, -carBitmap.getHeight() / 2);
            matrix.postRotate(-smooth.getCarAngle());
            matrix.postTranslate(point.x, point.y);
            canvas.drawBitmap(carBitmap, matrix, mBitPaint);
        }

        //重画起始点
        if (start != null) {
            Point point = baiduMap.getProjection().toScreenLocation(start);
            // Station bitmaps are anchored by their bottom-center on the coordinate.
            canvas.drawBitmap(startBitmap, point.x - startBitmap.getWidth() / 2, point.y - startBitmap.getHeight(), mBitPaint);
        }

        //重画终点
        if (end != null) {
            Point point = baiduMap.getProjection().toScreenLocation(end);
            canvas.drawBitmap(endBitmap, point.x - endBitmap.getWidth() / 2, point.y - endBitmap.getHeight(), mBitPaint);
        }

        // Requests the next frame at once, which is what animates the car between samples.
        invalidate();
    }

    public int color = 0;
    public int strokeWidth = 10;

    /**
     * 设置路线数据
     *
     * @param routeLine 路线数据
     */
    public void setData(DrivingRouteLine routeLine) {
        this.latLngs.clear();
        // Waypoints of all steps are concatenated as given, so a point held by both adjacent steps
        // appears twice.
        for (int i = 0; i < routeLine.getAllStep().size(); i++) {
            latLngs.addAll(routeLine.getAllStep().get(i).getWayPoints());
        }
        //坐标只有2个且几乎重合时，把road重置为start和end点

        //校正终点
        if (latLngs.size() == 2 && start != null && end != null) {
            //2个点的距离小于2米
            if (DistanceUtil.getDistance(latLngs.get(0), latLngs.get(1)) < 2) {
                // This correction needs start and end set first, so setStartAndEndStation must
                // come before setData; a near-zero two-point route is then drawn from station to
                // station.
                latLngs.set(0, start);
                latLngs.set(1, end);
            }
        }

    }

    /**
     * Returns the live list that setData clears and refills, not a copy.
     */
    public List<LatLng> getLatLngs() {
        return latLngs;
    }

    /**
     * 设置线路颜色,
     */
    public void setColorType(int colorType) {
        // 0 restores gradient drawing in onDraw.
        color = colorType;
    }

    /**
     * 设置起止坐标，重置平滑类
     */
    public void setStartAndEndStation(LatLng start, LatLng end) {
        // Clearing drops the previous car samples, so no car is drawn until setCarInfo is called
        // again.
        smooth.clear();
        this.start = start;
        this.end = end;
    }

    public void setCarInfo(LatLng newCarPosition, float angle) {
        smooth.setCarInfo(newCarPosition, angle);
    }

    /**
     * 添加到地图中
     */
    public void addToMap() {
        // Attaches only with at least two points, only when not already attached, and only when
        // the view model reports that the route should show.
        if (latLngs == null || latLngs.size() < 2) {
            return;
        }
        if (getParent() != null) {
            return;
        }
        if (!hailingMainViewModel.checkDriveRouteShowStatus()) {
            return;
        }
        MapViewLayoutParams params = new MapViewLayoutParams.Builder().
                width(ScreenUtils.getScreenWidth()).
                height(ScreenUtils.getScreenHeight()).
                point(point).
                layoutMode(MapViewLayoutParams.ELayoutMode.absoluteMode).build();
        mapView.addView(this, params);
    }

    /**
     * 从地图中移除
     */
    public void removeFromMap() {
        if (getParent() == null) {
            return;
        }
        mapView.removeView(this);
    }

    public boolean hasStartAndEnd() {
        return start != null && end != null;
    }
}
