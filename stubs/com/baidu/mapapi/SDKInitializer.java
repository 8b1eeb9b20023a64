// Stand-in for the Baidu map SDK initialiser (com.baidu.mapapi.SDKInitializer), which cannot be had here: does nothing.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private SDKInitializer() {
    }

    public static void initialize(Context context) {
    }
}
