// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.BitmapDescriptor), which cannot be had here: remembers the resource id or view it was made from.
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptor {
    private final int resourceId;
    private final View view;

    BitmapDescriptor(int resourceId, View view) {
        this.resourceId = resourceId;
        this.view = view;
    }

    /** The drawable resource id, or 0 when made from a view. */
    public int getResourceId() {
        return resourceId;
    }

    /** The view, or null when made from a resource. */
    public View getView() {
        return view;
    }
}
