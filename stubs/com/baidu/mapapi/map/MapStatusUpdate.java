// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MapStatusUpdate), which cannot be had here: a change of centre and/or zoom.
package com.baidu.mapapi.map;

public class MapStatusUpdate {
    MapStatusUpdate() {
    }
}
