// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MapStatus), which cannot be had here: where the map is centred and how far it is zoomed.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {
    /** Centre of the map; null until something sets it. */
    public final LatLng target;
    public final float zoom;

    MapStatus(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
