/*
 * Gets one position and its street address. requestLocation starts the location client, and its
 * callback passes a good fix to geocode. The reverse-geocode callback fills in the address before
 * deliver hands the Location to the current listener. The client is built once and reused across
 * requests until stop() destroys it. The listener is replaced on every request, so only the latest
 * caller hears.
 */
package com.norvilia.loveyou.module.map;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.norvilia.loveyou.app.config.AppConfig;

/**
 * One-shot location with its address: a fix from the location client, then a reverse geocode.
 * The listener hears once per request; the address stays null when the geocode gives none.
 */
public class LocationHelper {

    public interface LocationListener {
        void onLocation(Location location);
    }

    private AMapLocationClient client;
    private GeocodeSearch search;
    private LocationListener listener;

    public void requestLocation(LocationListener locationListener) {
        this.listener = locationListener;
        if (client == null) {
            client = new AMapLocationClient(AppConfig.appContext);
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // Once mode: each startLocation() yields a single fix rather than continuous updates.
            option.setOnceLocation(true);
            client.setLocationOption(option);
            client.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    // Error code 0 marks a successful fix; a null or failed fix still answers the
                    // caller, with an empty Location.
                    if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                        geocode(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()));
                    } else {
                        deliver(new Location());
                    }
                }
            });
        }
        client.startLocation();
    }

    private void geocode(final LatLng latLng) {
        final Location location = new Location();
        // The coordinates are set before the search, so the caller gets them even when no address
        // comes back.
        location.setLatLng(latLng);
        search = new GeocodeSearch(AppConfig.appContext);
        search.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int code) {
                if (result != null && result.getRegeocodeAddress() != null) {
                    location.setAddress(result.getRegeocodeAddress().getFormatAddress());
                }
                deliver(location);
            }

            @Override
            public void onGeocodeSearched(GeocodeResult result, int code) {
            }
        });
        // The search is asynchronous and its answer arrives in onRegeocodeSearched; 200f is the
        // search radius around the point.
        search.getFromLocationAsyn(new RegeocodeQuery(new LatLonPoint(latLng.latitude, latLng.longitude), 200f, GeocodeSearch.AMAP));
    }

    private void deliver(Location location) {
        if (listener != null) {
            listener.onLocation(location);
        }
    }

    public void stop() {
        // Clearing the listener first drops any fix or address that arrives after stopping.
        listener = null;
        if (client != null) {
            client.stopLocation();
            client.onDestroy();
            client = null;
        }
    }
}
