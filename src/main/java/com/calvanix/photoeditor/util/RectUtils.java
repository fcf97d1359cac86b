package com.calvanix.photoeditor.util;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

public class RectUtils {

    /**
     * RectF.toPointArray
     *
     * @param r input
     * @return point array
     */
    public static float[] toCorners(final RectF r) {
        // Corners run clockwise from top-left as x,y pairs: (left,top), (right,top),
        // (right,bottom), (left,bottom).
        return new float[] { r.left, r.top, r.right, r.top, r.right, r.bottom, r.left, r.bottom };
    }

    /**
     * 获取长和宽
     */
    public static float[] getEdgeLengths(float[] corners) {
        final float[] edgelengths = { (float) Math.sqrt(Math.pow(corners[0] - corners[2], 2) + Math.pow(corners[1] - corners[3], 2)), (float) Math.sqrt(Math.pow(corners[2] - corners[4], 2) + Math.pow(corners[3] - corners[5], 2)) };
        return edgelengths;
    }

    /**
     * RectF.getCenter
     *
     * @param r input
     * @return point array
     */
    public static float[] getCenter(final RectF r) {
        return new float[] { r.centerX(), r.centerY() };
    }

    /**
     * Calculate a bounding RectF for a set of points
     *
     * @param points
     *            all of the points to enclose (x,y pairs)
     * @return the bounding rectangle.
     */
    public static RectF boundingRect(final float[] points) {

        // Starting from inverted infinities lets the first point set all four sides.
        final RectF r = new RectF(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
        float x, y;
        // An odd trailing value is ignored. An empty array keeps the infinities, and sort swaps
        // them to (-inf, -inf, +inf, +inf).
        for (int i = 1; i < points.length; i += 2) {
            x = points[i - 1];
            y = points[i];

            r.left = (x < r.left ? x : r.left);
            r.top = (y < r.top ? y : r.top);
            r.right = x > r.right ? x : r.right;
            r.bottom = (y > r.bottom ? y : r.bottom);
        }

        r.sort();

        return r;

    }

    /**
     * Copy values from one Rect to another
     *
     * @param r
     *            Rect to copy from
     * @param into
     *            Rect to copy into
     */
    public static void copyRect(RectF r, RectF into) {
        into.left = r.left;
        into.right = r.right;
        into.top = r.top;
        into.bottom = r.bottom;
    }

    /**
     * 缩放矩形
     */
    public static void scaleRect(RectF r, float scale) {
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale, r.centerX(), r.centerY());
        matrix.mapRect(r);
    }

    /**
     * 旋转矩形
     */
    public static void rotateRect(RectF r, float angle, PointF centerPoint) {
        Matrix matrix = new Matrix();
        matrix.setRotate(angle, centerPoint.x, centerPoint.y);
        matrix.mapRect(r);
    }
}
