// Stand-in for the Baidu location SDK (com.baidu.location.LocationClient), which cannot be had here: reports the location that the
// system properties baidu.location.latitude / baidu.location.longitude name (default Guangzhou), once per start(), unless stop() comes first.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    /**
     * The option is ignored here. The SDK's client applies it, for example repeating fixes at the
     * scan span.
     */
    public void setLocOption(LocationClientOption option) {
    }

    /** Delivers the location to the registered listeners, posted on the main thread. */
    public void start() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(currentLocation());
                }
            }
        });
    }

    /** Stops locating: a location not yet delivered is dropped. */
    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }

    private static BDLocation currentLocation() {
        BDLocation location = new BDLocation();
        location.setLatitude(Double.parseDouble(System.getProperty("baidu.location.latitude", "23.1291")));
        location.setLongitude(Double.parseDouble(System.getProperty("baidu.location.longitude", "113.2644")));
        location.setRadius(30f);
        return location;
    }
}
