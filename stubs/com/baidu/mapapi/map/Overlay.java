// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.Overlay), which cannot be had here: a thing kept on a BaiduMap.
package com.baidu.mapapi.map;

public abstract class Overlay {
    private int zIndex;

    public int getZIndex() {
        return zIndex;
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }
}
