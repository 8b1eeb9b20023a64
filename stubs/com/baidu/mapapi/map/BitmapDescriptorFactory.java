// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.BitmapDescriptorFactory), which cannot be had here.
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(null);
    }

    public static BitmapDescriptor fromView(View view) {
        return new BitmapDescriptor(view);
    }
}
