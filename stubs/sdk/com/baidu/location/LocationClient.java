// Stand-in for the Baidu location SDK's LocationClient (com.baidu.location). There is no Baidu
// location service here: the fix comes from a setting. start() delivers one BDLocation to the
// registered listeners on the main looper (callers touch views):
// - system properties lexiang.lat and lexiang.lng set (decimal degrees): a fix with them, and
//   with lexiang.city / lexiang.address (optional) as getCity() / getAddrStr() /
//   getLocationDescribe();
// - otherwise: no fix (0/0, no city, no address).
// The options set with setLocOption are not read.
// The delivery is dropped when stop() was called before it ran.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {


    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        started = true;
        final BDLocation location = currentLocation();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                List<BDLocationListener> copy;
                synchronized (listeners) {
                    // A copy: listeners may unregister themselves while being called.
                    copy = new ArrayList<BDLocationListener>(listeners);
                }
                for (BDLocationListener listener : copy) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    private static BDLocation currentLocation() {
        String lat = System.getProperty("lexiang.lat");
        String lng = System.getProperty("lexiang.lng");
        if (lat != null && lng != null) {
            try {
                return new BDLocation(Double.parseDouble(lat.trim()), Double.parseDouble(lng.trim()),
                        System.getProperty("lexiang.city"), System.getProperty("lexiang.address"));
            } catch (NumberFormatException e) {
                // An unreadable setting counts as no fix.
            }
        }
        return new BDLocation(0, 0, null, null);
    }
}
