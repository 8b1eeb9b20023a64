// Stand-in for the Baidu location SDK (com.baidu.location.LocationClientOption), which cannot be had here: settings that are ignored.
package com.baidu.location;

public class LocationClientOption {
    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
    }
}
