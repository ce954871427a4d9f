package com.baidu.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Baidu location SDK's client: the device is not rebuilt here. Between start()
 * and stop() it reports on the main thread, once per scan span, the position and city set by the
 * system properties spa.lat, spa.lng and spa.city (default: 31.2304, 121.4737 in 上海市), as long as
 * the app may use location.
 */
public class LocationClient {
    private static final String DEFAULT_LATITUDE = "31.2304";
    private static final String DEFAULT_LONGITUDE = "121.4737";
    private static final String DEFAULT_CITY = "上海市";
    /** The accuracy radius, in metres, of every report. */
    private static final float RADIUS = 15f;
    /** Scan spans below this report only once, as the SDK documents. */
    private static final int MIN_SCAN_SPAN = 1000;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            BDLocation location = new BDLocation(
                    Double.parseDouble(System.getProperty("spa.lat", DEFAULT_LATITUDE)),
                    Double.parseDouble(System.getProperty("spa.lng", DEFAULT_LONGITUDE)),
                    RADIUS,
                    option.isNeedAddress ? System.getProperty("spa.city", DEFAULT_CITY) : null);
            if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                for (BDLocationListener listener : listeners) {
                    listener.onReceiveLocation(location);
                }
            }
            if (started && option.scanSpan >= MIN_SCAN_SPAN) {
                mainHandler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        mainHandler.post(report);
    }

    public void stop() {
        started = false;
        mainHandler.removeCallbacks(report);
    }
}
