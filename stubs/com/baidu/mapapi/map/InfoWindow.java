// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.InfoWindow), which cannot be had here: a popup picture at a map point.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick();
    }

    private final BitmapDescriptor bitmapDescriptor;

    /**
     * Position and listener are not kept, unlike the SDK, where a click reaches the listener.
     */
    public InfoWindow(BitmapDescriptor bitmapDescriptor, LatLng position,
            OnInfoWindowClickListener listener) {
        this.bitmapDescriptor = bitmapDescriptor;
    }

    public BitmapDescriptor getBitmapDescriptor() {
        return bitmapDescriptor;
    }
}
