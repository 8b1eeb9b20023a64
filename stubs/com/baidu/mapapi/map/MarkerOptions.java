// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MarkerOptions), which cannot be had here: fluent settings a Marker is made from.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
    private LatLng position;
    private int zIndex;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    /** The icon is not kept: nothing draws it. */
    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    @Override
    Overlay createOverlay() {
        Marker marker = new Marker();
        marker.setPosition(position);
        marker.setZIndex(zIndex);
        return marker;
    }
}
