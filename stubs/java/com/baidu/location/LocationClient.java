// Stand-in for the Baidu location SDK (package com.baidu.location), which cannot be had here: a
// client that, when started, reports Android's last known location (the newest one of the enabled
// providers) to the registered listener, or nothing when there is none.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

public class LocationClient {

    private final Context context;
    private LocationListener listener;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void registerLocationListener(LocationListener listener) {
        this.listener = listener;
    }

    public void unRegisterLocationListener(LocationListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public void start() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        if (newest != null && listener != null) {
            listener.onLocationChanged(newest);
        }
    }

    public void stop() {
    }
}
