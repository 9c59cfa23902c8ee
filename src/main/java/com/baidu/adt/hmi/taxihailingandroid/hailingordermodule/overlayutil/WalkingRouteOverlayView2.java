/*
 * Draws a walking route as a chain of animated chevron arrows over a Baidu map. Each onDraw
 * projects latLngs to screen points and drops off-screen or crowded points. getArc then builds a
 * rounded corner at each interior point, and getDrawValues spaces arrows a fixed interval apart
 * along segments and arcs, carrying leftover spacing (jointPad) between pieces and numbering
 * arrows globally through sumNum. Segment arrows are drawn in a translated, rotated, clipped
 * canvas, and arc arrows are placed on the corner circle. A time-based offset slides them along
 * while getPaintByTime moves a highlight band, and invalidate keeps frames coming.
 */
package com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.overlayutil;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.hailingmain.HailingMainViewModel;
import com.baidu.adt.hmi.taxihailingandroid.utils.MathUtil;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.blankj.utilcode.util.ScreenUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class WalkingRouteOverlayView2 extends View {

    public final BaiduMap baiduMap;
    public HailingMainViewModel hailingMainViewModel;
    public final MapView mapView;
    public List<LatLng> latLngs = new ArrayList<>();
    public Paint paint = new Paint();
    public Paint paintColor = new Paint();
    /**
     * Scale factor for the pixel sizes below; they are computed once at field initialisation, so
     * changing showRate later does not resize them.
     */
    public int showRate = 2;
    public int screenWidth;
    public int screenHeight;

    /**
     * With showRate 2: lineWidth 4 px, interval 22 px between arrows, arrow height 12 px and width
     * 6 px.
     */
    public int lineWidth = 2 * showRate;
    public int interval = 11 * showRate;
    public int sumNum = 0;

    /**
     * The arrows slide one pixel every 30 ms, the highlight moves one arrow every 320 ms, and kept
     * points must be more than 50 px apart.
     */
    public static final int normalMoveSpeed = 30;
    public static final int lightMoveSpeed = 320;
    public static final int disFilterValue = 50;

    public int arcHeight = 6 * showRate;
    public int arcWidth = 3 * showRate;
    public int roundRadius = 35;

    public static final int normalColor = 0xFF355183;
    public static final int lightColor = 0xFF57D3F7;
    /**
     * The highlight covers indices period to period + colorNum, i.e. three arrows.
     */
    public static final int colorNum = 2;

    public ArrayList<Point> initPoints = new ArrayList<>();
    public ArrayList<Point> rawPoints = new ArrayList<>();
    /**
     * Heading in degrees of each filtered segment; it is sized and filled during onDraw before the
     * arrows are drawn.
     */
    public float[] rs;
    /**
     * Indexed as segment, then arrow, then the three chevron vertices in segment-local
     * coordinates.
     */
    public ArrayList<ArrayList<ArrayList<Point>>> linePoints = new ArrayList<>();
    public Path drawPath = new Path();
    public ArrayList<ArcValue> arcValues;

    public Point point = new Point(ScreenUtils.getScreenWidth() / 2, ScreenUtils.getScreenHeight());
    public ArrayList<DrawValue> drawValues;

    /**
     * 用来计算裁剪线段时将Rect不合理的点过滤
     *
     * @param points
     * @return
     */
    private ArrayList<Point> filterPoints(ArrayList<Point> points) {
        ArrayList<Point> filterReasonablePoints = new ArrayList<>();

        Point lastPoint = null;
        for (int i = 0; i < points.size(); i++) {
            //过滤范围放宽一倍
            if (points.get(i).x <= 2 * screenWidth && points.get(i).x >= -screenWidth && points.get(i).y <= 2 * screenHeight && points.get(i).y >= -screenHeight) {
                if (lastPoint == null) {
                    lastPoint = points.get(i);
                    filterReasonablePoints.add(lastPoint);
                } else if (i < points.size() - 1) {
                    int d1 = getDistance(lastPoint, points.get(i));
                    int d2 = getDistance(points.get(points.size() - 1), points.get(i));
                    if (d1 > disFilterValue && d2 > disFilterValue) {
                        lastPoint = points.get(i);
                        filterReasonablePoints.add(lastPoint);
                    }
                } else {
                    int d3 = getDistance(lastPoint, points.get(i));
                    if (d3 > disFilterValue) {
                        filterReasonablePoints.add(points.get(i));
                    }
                }
            }
        }
        return filterReasonablePoints;
    }

    /**
     * 初始化线段绘制参数
     *
     * @param points
     * @return
     */

    private ArrayList<DrawValue> getDrawValues(ArrayList<Point> points) {
        ArrayList<DrawValue> drawValues = new ArrayList<>();
        // rs must already hold points.size() - 1 slots.
        for (int j = 0; j < points.size() - 1; j++) {
            rs[j] = getRotate(points.get(j), points.get(j + 1));
        }
        //sumNum代表有几个箭头
        sumNum = 0;

        int jointPad = 0;
        int length;
        int num;
        ArcValue lastArc;
        ArcValue nextArc;
        int lastCutLength;
        int nextCutLength;
        Rect rect;
        for (int i = 0; i < points.size() - 1; i++) {
            lastArc = null;
            nextArc = null;
            // arcValues[i-1] is the corner at the start of segment i and arcValues[i] the corner
            // at its end; a null entry (too sharp a turn) is treated as no arc.
            if (i > 0) {
                lastArc = arcValues.get(i - 1);
            }
            if (i < points.size() - 2) {
                nextArc = arcValues.get(i);
            }
            if (lastArc != null) {
                lastArc.setJointPad(jointPad);
                // The arc consumes the pad left over from the previous segment. Example with
                // interval 22: an arc length of 60 and a pad of 5 give extraLength 55 and getNum
                // 2. The new jointPad is then 44 - 55 = -11, which pulls the next arrow back.
                int extraLength = lastArc.getLength() - jointPad;
                int dd = getNum(extraLength);
                jointPad = interval * dd - extraLength;
                //计算圆弧能放置多少个箭头
                lastArc.setNum(dd);
                sumNum += dd;
            }
            // The usable straight length is the segment distance minus the pad and the lengths cut
            // off for both adjoining corners.
            length = getLength(jointPad, points.get(i), points.get(i + 1), lastArc == null ? 0 : lastArc.getCutLength(), nextArc == null ? 0 : nextArc.getCutLength());
            num = getNum(length);
            int wholeLength = getDistance(points.get(i), points.get(i + 1));

            lastCutLength = lastArc == null ? 0 : lastArc.getCutLength();
            nextCutLength = nextArc == null ? 0 : nextArc.getCutLength();
            rect = getRect(wholeLength, lastCutLength, nextCutLength, arcHeight, i == 0, i == points.size() - 2);
            // The first arrow is offset by the pad plus the start cut, measured from the untrimmed
            // segment start. sumNum is still the count before this segment's arrows, which gives
            // their first global index.
            drawValues.add(new DrawValue(length, num, rs[i], rect, jointPad + (lastArc == null ? 0 : lastArc.getCutLength()), sumNum));
            // The overshoot (or shortfall) past this segment's arrows becomes the pad of the next
            // corner.
            jointPad = interval * num - length;
            sumNum += num;
        }
        return drawValues;
    }

    /**
     * @param startPoint     起始偏移量
     * @param pointNum       箭头数量
     * @param curArcHeight   当前箭头的高度
     * @param curArcWidth    当前箭头的宽度
     * @param isStart        是否为起始线段
     * @param isEnd          是否为结束线段
     * @return
     */
    private ArrayList<ArrayList<Point>> getPoints(int startPoint, int pointNum, int curArcHeight, int curArcWidth,
                                                  boolean isStart, boolean isEnd) {
        ArrayList<Point> points = new ArrayList<>();
        ArrayList<ArrayList<Point>> arrow = new ArrayList<>();
        // An extra arrow one interval before the origin fills the gap at the route start while
        // arrows slide forward by up to one interval.
        if (isStart) {
            //第一个点单独设置成原点往左移动
            points.add(new Point(-interval, 0));
        }
        for (int i = 0; i < pointNum; i++) {
            points.add(new Point(startPoint + i * interval, 0));
        }
        // An extra arrow one interval after the last slot keeps the route end filled in the same
        // way.
        if (isEnd) {
            //最后一个点设置成 total*interval 处
            points.add(new Point(startPoint + pointNum * interval, 0));
        }

        for (Point point : points) {
            arrow.add(getArrowByPoint(point, curArcHeight, curArcWidth));
        }
        return arrow;
    }

    /**
     * 获取每个起点坐标所对应的尖角三个坐标
     *
     * @param point
     * @param arcHeight
     * @param arcWidth
     * @return
     */
    private ArrayList<Point> getArrowByPoint(Point point, int arcHeight, int arcWidth) {
        ArrayList<Point> arrow = new ArrayList<>();
        // Chevron vertices are top, tip and bottom; x runs along the segment, so the tip points in
        // the direction of travel.
        arrow.add(new Point(point.x, point.y - arcHeight / 2));
        arrow.add(new Point(point.x + arcWidth, point.y));
        arrow.add(new Point(point.x, point.y + arcHeight / 2));
        return arrow;
    }

    /**
     * 获取两个点之间的直线距离，小数部分直接舍去
     *
     * @param s
     * @param e
     * @return
     */
    private int getDistance(Point s, Point e) {
        // Computed in double so points far apart (off screen) do not overflow the product.
        double dx = (double) s.x - e.x;
        double dy = (double) s.y - e.y;
        double d = Math.sqrt(dx * dx + dy * dy);
        // The cast truncates toward zero: (0,0) to (1,1) gives 1.414, which becomes 1.
        return (int) d;
    }


    private ArcValue getArcItem(Point s, Point o, Point e) {

        float r1 = getRotate(s, o);
        float r2 = getRotate(o, e);
        // The turn between the two headings is folded into 0..180. Example: headings 350 and 10
        // give -340, then 20.
        float sweepAngle = r2 - r1;
        if (sweepAngle < 0) {
            sweepAngle += 360;
        }
        if (sweepAngle > 360) {
            sweepAngle -= 360;
        }
        if (sweepAngle > 180) {
            sweepAngle = 360 - sweepAngle;

        }

        // Above 120° of turn the corner is left without an arc, and the null is stored in
        // arcValues.
        if (sweepAngle > 120) {
            //角度太尖锐，不产生弧线
            return null;
        }
        // The MathUtil helpers receive the interior angle (180 minus the turn) and the fixed
        // roundRadius.
        double[] p = MathUtil.getRadiusP(o, s, e, roundRadius, 180 - sweepAngle);
        //剪切的长度
        int cutLength = MathUtil.getCutLength(o, s, e, roundRadius, 180 - sweepAngle);
        //圆弧起始角度
        float drawStartAngle = MathUtil.getDrawStartAngle(p, o, s, e, roundRadius, 180 - sweepAngle);
        //箭头相对圆心的真实的起始结束角度
        float[] realStartEndAngle = MathUtil.getRealStartEndAngle(p, o, s, e, roundRadius, 180 - sweepAngle);

        float left, top, right, bottom;
        left = MathUtil.doubleToFloat(p[0]) - roundRadius;
        top = MathUtil.doubleToFloat(p[1]) - roundRadius;
        right = MathUtil.doubleToFloat(p[0]) + roundRadius;
        bottom = MathUtil.doubleToFloat(p[1]) + roundRadius;
        RectF rectF = new RectF(left, top, right, bottom);

        // Arc length is sweep/360 × 2πr; for example, 90° at radius 35 gives 54.97, which becomes
        // 54.
        return new ArcValue(p, rectF, drawStartAngle, sweepAngle, (int) (sweepAngle * 2 * Math.PI * roundRadius / 360), cutLength, realStartEndAngle[0], realStartEndAngle[1]);
    }

    /**
     * @param startPoint  线段起始处已占用的长度
     * @param sp          线段起点
     * @param ep          线段终点
     * @param curArcLeng  当前绘制线段左端的圆弧长度
     * @param nextArcLeng 当前绘制线段右端的圆弧长度
     * @return
     */
    private int getLength(int startPoint, Point sp, Point ep, int curArcLeng, int nextArcLeng) {
        // Example: a 200 px segment with pad 5 and cuts 20 and 30 leaves 145 px. The result can be
        // negative when the cuts exceed the distance.
        return getDistance(sp, ep) - startPoint - curArcLeng - nextArcLeng;

    }

    private int getNum(int dis) {
        //余数超过箭头间隔的一半时向上取整

        if (dis % interval > interval / 2) {
            return dis / interval + 1;
        } else {
            return dis / interval;
        }
    }

    private Rect getRect(int wholeLength, int lastCutLength, int nextCutLength, int arcHeight, boolean isStart, boolean isEnd) {
        int left, top, right, bottom;
        // The clip rectangle is in segment-local coordinates and spans the arrow height plus the
        // corner radius on each side of the line.
        top = -arcHeight - roundRadius;
        bottom = arcHeight + roundRadius;
        if (isStart) {
            left = 0;
        } else {
            // Inner segments reach one interval back into the trimmed corner and one interval past
            // the far cut, so arrows straddling a joint are not sliced off.
            left = lastCutLength - interval;
        }
        if (isEnd) {
            right = wholeLength;
        } else {
            right = wholeLength - nextCutLength + interval;
        }

        return new Rect(left, top, right, bottom);
    }


    private float getRotate(Point point1, Point point2) {
        // A vertical segment is handled apart to avoid dividing by zero. Screen y grows downward,
        // so 90 means pointing down the screen.
        if (point2.x == point1.x) {
            return point2.y > point1.y ? 90 : 270;
        }
        BigDecimal bigDecimal = new BigDecimal(String.valueOf(Math.toDegrees(Math.atan((float) (point2.y - point1.y) / (float) (point2.x - point1.x)))));
        // atan covers only -90..90, so leftward segments get 180 added and results range over
        // -90..270; for example, (0,0) to (-1,0) gives 180.
        return bigDecimal.floatValue() + (point2.x < point1.x ? 180 : 0);
    }


    private void init() {
        paint.setAntiAlias(true);
        paint.setColor(normalColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2.5f);
        paint.setAlpha(1000);

        paintColor.setAntiAlias(true);
        paintColor.setColor(lightColor);
        paintColor.setStyle(Paint.Style.FILL);
        paintColor.setStrokeWidth(2.5f);
        paintColor.setAlpha(1000);

        // Cached for the off-screen window in filterPoints.
        screenWidth = ScreenUtils.getScreenWidth();
        screenHeight = ScreenUtils.getScreenHeight();
    }

    /**
     * 根据系统时间计算需要给箭头着色所需要的画笔
     *
     * @param drawIndex 绘制的当前索引
     * @param total     箭头总数
     * @return
     */
    private Paint getPaintByTime(int drawIndex, int total) {
        long sec = System.currentTimeMillis();
        // The highlight start advances one index every 320 ms and wraps at total; total must be
        // non-zero, since a modulo by zero throws ArithmeticException.
        int period = (int) (sec / lightMoveSpeed % total);
        if (drawIndex >= period && drawIndex <= period + colorNum) {
            return paintColor;
        } else {
            return paint;
        }
    }

    public WalkingRouteOverlayView2(MapView mapView, BaiduMap baiduMap, HailingMainViewModel viewModel) {
        super(mapView.getContext());
        this.baiduMap = baiduMap;
        this.mapView = mapView;
        this.hailingMainViewModel = viewModel;
        init();
    }

    public void addToMap() {
        if (latLngs == null || latLngs.size() < 2) {
            return;
        }
        if (getParent() != null) {
            return;
        }
        MapViewLayoutParams layoutParams = new MapViewLayoutParams.Builder()
                .width(ScreenUtils.getScreenWidth())
                .height(ScreenUtils.getScreenHeight())
                .point(point)
                .layoutMode(MapViewLayoutParams.ELayoutMode.absoluteMode)
                .build();
        mapView.addView(this, layoutParams);
    }

    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // The lists are reused across frames and are rebuilt from scratch each time, because
        // projection changes with every pan or zoom.
        initPoints.clear();
        rawPoints.clear();

        for (int j = 0; j < latLngs.size(); j++) {
            Point point = baiduMap.getProjection().toScreenLocation(latLngs.get(j));
            rawPoints.add(point);
        }
        //过滤不合理的坐标点
        initPoints.addAll(filterPoints(rawPoints));


        //有效点小于2个，重新invalidate
        if (initPoints.size() < 2) {
            // Fewer than two usable points leaves nothing to draw, but another frame is scheduled
            // so drawing resumes once the route comes into view.
            invalidate();
            return;
        }

        // This order is required: rs is sized here and filled by getDrawValues, which also reads
        // the arcValues built just before it.
        rs = new float[initPoints.size() - 1];
        arcValues = getArc(initPoints);
        drawValues = getDrawValues(initPoints);

        linePoints.clear();

        for (int i = 0; i < drawValues.size(); i++) {
            //每个线段上的箭头坐标生成
            linePoints.add(getPoints(drawValues.get(i).jointPad,
                    drawValues.get(i).num,
                    arcHeight,
                    arcWidth,
                    i == 0,
                    i == drawValues.size() - 1));

        }

        Paint curPaint;
        ArrayList<Point> arrows;
        Point a1;
        Point a2;
        Point a3;

        for (int i = 0; i < initPoints.size() - 1; i++) {

            canvas.save();
            // This sets up a local frame with its origin at the segment start and its x axis along
            // the segment, matching the coordinates made by getPoints.
            canvas.translate(initPoints.get(i).x, initPoints.get(i).y);
            canvas.rotate(rs[i]);
            //矩形大小的裁剪
            canvas.clipRect(drawValues.get(i).rect);

            for (int m = 0; m < linePoints.get(i).size(); m++) {
                //获取以当前箭头索引的画笔
                curPaint = getPaintByTime(drawValues.get(i).index + m, sumNum);
                //获取当前索引所對應的箭頭区域坐标(都是相对于坐标系原点的坐标)
                arrows = linePoints.get(i).get(m);
                if (arrows.size() != 3) {
                    continue;
                }
                a1 = arrows.get(0);
                a2 = arrows.get(1);
                a3 = arrows.get(2);
                //采用path绘制箭头，并随时间平移
                int offset = (int) (System.currentTimeMillis() / normalMoveSpeed % interval);
                drawPath.reset();
                // The chevron outline is duplicated 2·lineWidth apart along x and closed into a
                // filled six-sided band.
                drawPath.moveTo(a1.x - lineWidth + offset, a1.y);
                drawPath.lineTo(a1.x + lineWidth + offset, a1.y);
                drawPath.lineTo(a2.x + lineWidth + offset, a2.y);
                drawPath.lineTo(a3.x + lineWidth + offset, a3.y);
                drawPath.lineTo(a3.x - lineWidth + offset, a3.y);
                drawPath.lineTo(a2.x - lineWidth + offset, a2.y);
                drawPath.close();
                canvas.drawPath(drawPath, curPaint);
            }

            canvas.restore();
        }

        for (int i = 0; i < arcValues.size(); i++) {
            ArcValue arcValue = arcValues.get(i);
            if (arcValue == null) {
                continue;

            }

            int offset = (int) (System.currentTimeMillis() / normalMoveSpeed % interval);
            int direction;
            // The arrows run clockwise when endAngle minus startAngle matches the sweep within 5°
            // (modulo 360); otherwise they run anticlockwise.
            if (Math.abs(arcValue.getEndAngle() - arcValue.getStartAngle() - arcValue.getSweepAngle()) % 360 < 5.0f ||
                    360 - Math.abs(arcValue.getEndAngle() - arcValue.getStartAngle() - arcValue.getSweepAngle()) % 360 < 5.0f) {
                //顺时针
                direction = 1;
            } else {
                //逆时针
                direction = -1;
            }

            int index = 0;
            // k is the distance travelled along the arc, starting at the carried pad plus the
            // animation offset. At most num arrows are drawn.
            for (int k = offset + arcValue.getJointPad(); k < arcValue.getLength() + interval / 2; k += interval) {
                canvas.save();
                index++;
                if (index > arcValue.getNum()) {
                    break;
                }
                // These arrows are numbered after the arrows of segment i, which ends at this
                // corner.
                curPaint = getPaintByTime(drawValues.get(i).index + index + drawValues.get(i).num, sumNum);
                // The arc distance becomes degrees through k·360/(2πr); at r 35, k = 27 advances
                // about 44°.
                double curDeg = arcValue.getStartAngle() + direction * (k) * 360 / (2 * Math.PI * roundRadius);
                int x = (int) (arcValue.getCenter()[0] + roundRadius * Math.cos(Math.toRadians(curDeg)));
                int y = (int) (arcValue.getCenter()[1] + roundRadius * Math.sin(Math.toRadians(curDeg)));

                // The turn from segment i to segment i+1 is normalised to -180..180. Each arrow is
                // rotated by the fraction of the sweep it has covered: headings 0 and 90, a 90°
                // sweep and 44° travelled give a rotation of about 44°.
                float dr = rs[i + 1] - rs[i];
                if (dr > 180) {
                    dr -= 360;
                } else if (dr < -180) {
                    dr += 360;
                }
                float rotateAngle = MathUtil.doubleToFloat(rs[i] + dr * (k) * 360.0f / (2 * Math.PI * roundRadius) / arcValue.getSweepAngle());
                canvas.translate(x, y);
                canvas.rotate(rotateAngle);
                //以箭头所在点为原点绘制
                drawPath.reset();
                // The same thick chevron is drawn, built around the arrow's own position as
                // origin.
                drawPath.moveTo(-lineWidth, -arcHeight / 2);
                drawPath.lineTo(lineWidth, -arcHeight / 2);
                drawPath.lineTo(arcWidth + lineWidth, 0);
                drawPath.lineTo(lineWidth, arcHeight / 2);
                drawPath.lineTo(-lineWidth, arcHeight / 2);
                drawPath.lineTo(arcWidth - lineWidth, 0);
                drawPath.close();

                canvas.drawPath(drawPath, curPaint);
                canvas.restore();
            }
        }

        invalidate();
    }

    /**
     * 获取圆弧的各项参数
     *
     * @param initPoints
     * @return
     */

    private ArrayList<ArcValue> getArc(ArrayList<Point> initPoints) {
        ArrayList<ArcValue> arcValues = new ArrayList<>();
        Point sp = initPoints.get(0);
        // There is one entry per interior point, in order, so entry j-1 is the corner at
        // initPoints[j]; sharp corners leave null entries.
        for (int j = 1; j < initPoints.size() - 1; j++) {
            Point oo = initPoints.get(j);
            Point ep = initPoints.get(j + 1);
            arcValues.add(getArcItem(sp, oo, ep));
            sp = initPoints.get(j);
        }
        return arcValues;
    }

    static public class DrawValue {
        public int length = 0;
        public int num = 0;
        //当前线段第一个箭头的全局索引
        public int index;
        public float rotate = 0;
        /**
         * This is the clip rectangle from getRect; jointPad is the offset of the first arrow from
         * the segment start.
         */
        public Rect rect;
        public int jointPad = 0;

        public DrawValue(int l, int n, float r, Rect rect, int jointPad, int index) {
            this.length = l;
            this.num = n;
            this.rotate = r;
            this.rect = rect;
            this.jointPad = jointPad;
            this.index = index;
        }
    }

    /**
     * Holds one rounded corner: its circle center and bounding square, the arc length in pixels,
     * and the length cut from each adjoining segment. num and jointPad are set later by
     * getDrawValues.
     */
    static public class ArcValue {
        public double[] center;
        public RectF rectF;
        public float drawStartAngle;
        public float sweepAngle;
        public int length;
        public int num;
        public int jointPad;
        public int cutLength;
        public float startAngle;
        public float endAngle;

        public ArcValue(double[] center, RectF rectF, float drawStartAngle, float sweepAngle, int length, int cutLength, float startAngle, float endAngle) {
            this.center = center;
            this.rectF = rectF;
            this.drawStartAngle = drawStartAngle;
            this.sweepAngle = sweepAngle;
            this.length = length;
            this.cutLength = cutLength;
            this.startAngle = startAngle;
            this.endAngle = endAngle;
        }

        public double[] getCenter() {
            return center;
        }

        public RectF getRectF() {
            return rectF;
        }

        public float getDrawStartAngle() {
            return drawStartAngle;
        }

        public float getSweepAngle() {
            return sweepAngle;
        }

        public int getLength() {
            return length;
        }

        public int getNum() {
            return num;
        }

        public int getJointPad() {
            return jointPad;
        }

        public int getCutLength() {
            return cutLength;
        }

        public float getStartAngle() {
            return startAngle;
        }

        public float getEndAngle() {
            return endAngle;
        }

        public void setCenter(double[] center) {
            this.center = center;
        }

        public void setRectF(RectF rectF) {
            this.rectF = rectF;
        }

        public void setDrawStartAngle(float drawStartAngle) {
            this.drawStartAngle = drawStartAngle;
        }

        public void setSweepAngle(float sweepAngle) {
            this.sweepAngle = sweepAngle;
        }

        public void setLength(int length) {
            this.length = length;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public void setJointPad(int jointPad) {
            this.jointPad = jointPad;
        }

        public void setCutLength(int cutLength) {
            this.cutLength = cutLength;
        }

        public void setStartAngle(float startAngle) {
            this.startAngle = startAngle;
        }

        public void setEndAngle(float endAngle) {
            this.endAngle = endAngle;
        }
    }


    public void removeFromMap() {
        if (getParent() == null) {
            return;
        }
        mapView.removeView(this);
    }

    /**
     * Clearing first makes each call replace the previous route with the waypoints of all its
     * steps, in order.
     */
    public void setData(WalkingRouteLine route) {
        latLngs.clear();

        for (int i = 0; i < route.getAllStep().size(); i++) {
            latLngs.addAll(route.getAllStep().get(i).getWayPoints());
        }
    }
}
