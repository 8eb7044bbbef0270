/*
 * Stand-in for the AMap location SDK, which no registry serves. Location is a device here: the
 * client reports the place given by the system property "loveyou.location" ("lat,lon"), or an
 * error (code 12, no fix) when none is set.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void startLocation() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLocationChanged(AMapLocation.fromSetting(System.getProperty("loveyou.location")));
                }
            }
        });
    }

    public void stopLocation() {
    }

    public void onDestroy() {
        listener = null;
    }
}
