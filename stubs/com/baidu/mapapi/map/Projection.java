// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.Projection), which cannot be had here: a fixed linear mapping, 100000 pixels per degree, north up.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
    private static final double PIXELS_PER_DEGREE = 100000.0;

    Projection() {
    }

    public Point toScreenLocation(LatLng position) {
        return new Point((int) Math.round(position.longitude * PIXELS_PER_DEGREE),
                (int) Math.round(-position.latitude * PIXELS_PER_DEGREE));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(-point.y / PIXELS_PER_DEGREE, point.x / PIXELS_PER_DEGREE);
    }
}
