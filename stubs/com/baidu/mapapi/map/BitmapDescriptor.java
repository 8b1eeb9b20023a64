// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.BitmapDescriptor), which cannot be had here: remembers the view it was made from.
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptor {
    private final View view;

    BitmapDescriptor(View view) {
        this.view = view;
    }

    /** The view, or null when made from a resource. */
    public View getView() {
        return view;
    }
}
