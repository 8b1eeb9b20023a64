// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.OverlayOptions), which cannot be had here: what an overlay is made from.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay createOverlay();
}
