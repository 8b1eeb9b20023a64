// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MapPoi), which cannot be had here: a named place on the map.
package com.baidu.mapapi.map;

public class MapPoi {
}
