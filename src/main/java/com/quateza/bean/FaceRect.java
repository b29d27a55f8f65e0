/*
 * Public mutable result holder: both point arrays start null, bound and raw_bound start as empty
 * Rects, and toString reports bound alone.
 */
package com.quateza.bean;

import android.graphics.Point;
import android.graphics.Rect;

public class FaceRect {
    public Point[] point = null;
    public float   score = 0;

    public Rect    bound     = new Rect();
    public Rect    raw_bound = new Rect();
    public Point[] raw_point = null;

    @Override
    public String toString() {
        return bound.toString();
    }
}
