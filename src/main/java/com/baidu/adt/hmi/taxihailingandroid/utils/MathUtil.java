/*
 * Plane geometry on integer screen Points and double[] {x, y} pairs: direction angles in degrees
 * from 0 to under 360, distances, and points a given length along a segment. Built on these, it
 * finds where a circle of a given radius fits into the corner at originP between the rays to
 * point0 and point1: the tangent length, the centre, and the angles from the centre to the two
 * tangent points. absAngle is the corner angle in degrees. getRadiusP gives the centre that
 * getRealStartEndAngle and getDrawStartAngle expect as radiusP, with the same radius and absAngle.
 */
package com.baidu.adt.hmi.taxihailingandroid.utils;

import android.graphics.Point;

import java.math.BigDecimal;

public class MathUtil {

    public static float doubleToFloat(double srcDouble) {
        // Converts via the double's decimal string, so the float is rounded from that printed
        // value.
        BigDecimal bd = new BigDecimal(String.valueOf(srcDouble));
        return bd.floatValue();
    }

    /**
     * 角度
     */
    public static float getRotate(double[] start, double[] end) {
        // atan alone covers only -90 to 90 degrees, so 180 is added when end lies left of start,
        // and any negative result is lifted by 360. For example, start (0,0) and end (-1,-1) give
        // 45 + 180 = 225. A vertical pair is handled before the division: 90 when end[1] is
        // greater, otherwise 270, which includes identical points.
        double x = end[0] - start[0];
        double y = end[1] - start[1];
        if (end[0] == start[0]) {
            if (end[1] > start[1]) {
                return 90;
            } else {
                return 270;
            }
        }
        float angle = doubleToFloat(Math.toDegrees(Math.atan(y / x)));
        angle = angle + (end[0] < start[0] ? 180 : 0);
        angle = angle < 0 ? (angle + 360) : angle;
        return angle;
    }

    /**
     * Same rules as the double[] version, with an integer Point as the start.
     */
    public static float getRotate(Point start, double[] end) {
        double x = end[0] - start.x;
        double y = end[1] - start.y;
        if (end[0] == start.x) {
            if (end[1] > start.y) {
                return 90;
            } else {
                return 270;
            }
        }
        float angle = doubleToFloat(Math.toDegrees(Math.atan(y / x)));
        angle = angle + (end[0] < start.x ? 180 : 0);
        angle = angle < 0 ? (angle + 360) : angle;
        return angle;
    }

    public static float getRotate(Point start, Point end) {
        if (end.x == start.x) {
            if (end.y > start.y) {
                return 90;
            } else {
                return 270;
            }
        }
        // The integer difference is cast to float before dividing, so (0,0) to (2,1) gives
        // atan(0.5), about 26.57, not atan(0).
        float angle = doubleToFloat(Math.toDegrees(Math.atan((float) (end.y - start.y) / (end.x - start.x))));
        angle = angle + (end.x < start.x ? 180 : 0);
        angle = angle < 0 ? (angle + 360) : angle;
        return angle;
    }

    /**
     * 距离
     */
    public static double getLength(Point p1, Point p2) {
        // Plain Euclidean distance; the squares are computed in int before the square root.
        return Math.sqrt((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y));
    }

    /**
     * 距离
     */
    public static double getLength(Point p1, double[] p2) {
        return Math.sqrt((p1.x - p2[0]) * (p1.x - p2[0]) + (p1.y - p2[1]) * (p1.y - p2[1]));
    }

    /**
     * 坐标点
     */
    public static double[] getLengthP(Point ps, Point pe, double intercept) {
        // Moves intercept units from ps toward pe, so it can also go past pe or, when intercept is
        // negative, backwards. For example, ps (0,0), pe (3,4) and intercept 10 give (6,8).
        // Coincident points return ps, because plen is 0.
        double plen = getLength(ps, pe);
        if (plen == 0) {
            return new double[]{ps.x, ps.y};
        }
        double x = ps.x + intercept * (pe.x - ps.x) / plen;
        double y = ps.y + intercept * (pe.y - ps.y) / plen;
        return new double[]{x, y};
    }

    /**
     * 坐标点，两点重合时返回起点
     */
    public static double[] getLengthP(Point ps, double[] pe, double intercept) {
        // Same result as the Point version; only the order of the operands differs.
        double plen = getLength(ps, pe);
        if (plen == 0) {
            return new double[]{ps.x, ps.y};
        }
        double x = ps.x + (pe[0] - ps.x) * intercept / plen;
        double y = ps.y + (pe[1] - ps.y) * intercept / plen;
        return new double[]{x, y};
    }

    /**
     * 长度为1的点坐标
     */
    public static double[] getNormalP(Point ps, Point pe) {
        // Returns the point one unit from ps toward pe, not a direction vector.
        return getLengthP(ps, pe, 1);
    }

    public static int getCutLength(Point orginP, Point point0, Point point1, int radius,
            float absAngle) {
        // The tangent points lie radius / tan(absAngle / 2) from the corner; for example, radius
        // 10 and 90 degrees give 10. The cast to int truncates.
        return (int) (radius / Math.tan(Math.toRadians(absAngle / 2)));
    }

    /**
     * 获取圆的圆心
     */
    public static double[] getRadiusP(Point originP, Point point0, Point point1, int radius,
            float absAngle) {
        // The centre lies on the corner's bisector at radius / sin(absAngle / 2), about 14.14 for
        // radius 10 and 90 degrees. The bisector direction comes from averaging the two unit-step
        // points; if they average back to originP, getLengthP returns originP itself.
        double lineLength = radius / Math.sin(Math.toRadians(absAngle / 2));
        double[] midP0 = getNormalP(originP, point0);
        double[] midP1 = getNormalP(originP, point1);
        double[] midP2 = new double[]{(midP0[0] + midP1[0]) / 2, (midP0[1] + midP1[1]) / 2};
        double[] radiusP = getLengthP(originP, midP2, lineLength);
        return radiusP;
    }

    /**
     * 获取圆点的实际开始和结束角度
     */
    public static float[] getRealStartEndAngle(double[] radiusP, Point originP, Point point0,
            Point point1, int radius, float absAngle) {
        double cutLength = radius / Math.tan(Math.toRadians(absAngle / 2));
        // Tangent points lie cutLength along each ray, and the returned angles point from the
        // centre to them, in ray order.
        double[] realP0 = getLengthP(originP, point0, cutLength);
        double[] realP1 = getLengthP(originP, point1, cutLength);
        float startAngle = getRotate(radiusP, realP0);
        float endAngle = getRotate(radiusP, realP1);
        return new float[]{startAngle, endAngle};
    }

    /**
     * 获取开始点的角度
     */
    public static float getDrawStartAngle(double[] radiusP, Point originP, Point point0,
            Point point1, int radius, float absAngle) {
        double cutLength = radius / Math.tan(Math.toRadians(absAngle / 2));
        double[] realP0 = getLengthP(originP, point0, cutLength);
        double[] realP1 = getLengthP(originP, point1, cutLength);
        float startAngle = getRotate(radiusP, realP0);
        float endAngle = getRotate(radiusP, realP1);
        // Returns startAngle when endAngle - startAngle is within 2 degrees of absAngle, and
        // endAngle otherwise.
        float angleDiff = endAngle - startAngle - absAngle;
        if (Math.abs(angleDiff) < 2) {
            return startAngle;
        } else {
            return endAngle;
        }
    }

    public static double getDis(Point p1, Point p2) {
        // Gives the same distance as getLength(Point, Point), computed with Math.pow in double.
        return Math.sqrt(Math.pow((p2.x - p1.x), 2) + Math.pow((p2.y - p1.y), 2));
    }
}
