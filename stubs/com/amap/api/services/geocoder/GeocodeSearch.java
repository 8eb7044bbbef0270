/*
 * Stand-in for the AMap search SDK's reverse geocoder. The served SDK asks AMap's web service,
 * which can't be reached here, so this plain stand-in answers every query on the main thread with
 * the address given by the system property "loveyou.address" (no points of interest), or with no
 * result (code 1806, network error) when none is set.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public final class GeocodeSearch {

    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        final String address = System.getProperty("loveyou.address");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (address == null) {
                    listener.onRegeocodeSearched(null, 1806);
                } else {
                    listener.onRegeocodeSearched(new RegeocodeResult(query, new RegeocodeAddress(address, new ArrayList<com.amap.api.services.core.PoiItem>())), 1000);
                }
            }
        });
    }
}
