/*
 * Wraps an AMap map to track a chosen point: the camera center, an optional marker, a one-shot
 * device location fix and two reverse-geocode searches. When a camera move finishes, the center
 * and zoom are recorded, selectedLocation gets the new point with an empty address, and
 * cameraSearch fills the address. On touch release, regeocodeSearch geocodes the stored center,
 * fills the address and also notifies the RegeocodeListener. locate sets up the location client on
 * first use; its first good fix recenters, marks and geocodes, then stores the point in
 * UserSession. After destroy the map reference is null, so no other method may be called.
 */
package com.norvilia.loveyou.module.map;

import android.view.MotionEvent;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.dalriria.config.Logger;
import com.norvilia.loveyou.LoveApplication;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.utils.StringUtils;

public class LocationMapController {

    public static final String TAG = LocationMapController.class.getSimpleName();

    private AMap map;
    private Marker marker;
    private RegeocodeListener listener;

    /**
     * Last known center; it stays (0,0) until a camera move, a fix or focusOn sets it, and both
     * geocode callbacks compare results against it.
     */
    private LatLng currentLatLng = new LatLng(0, 0);
    /**
     * Zoom reused by focusOn and by the fix handler; updated by moveTo and by every finished
     * camera change.
     */
    private float zoom = 19f;
    /**
     * The marker is created only while this is true; setMarkerVisible switches it.
     */
    private boolean markerVisible = false;

    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;

    /**
     * Two searches so that only results from touch and location lookups reach the listener;
     * camera-driven lookups only update the address.
     */
    private GeocodeSearch regeocodeSearch = null;
    private GeocodeSearch cameraSearch = null;


    /**
     * A single instance shared with callers through getSelectedLocation and changed in place by
     * every center update and geocode result.
     */
    private Location selectedLocation = new Location();

    public LocationMapController(AMap map) {
        this.map = map;

        this.map.getUiSettings().setMyLocationButtonEnabled(false);
        this.map.getUiSettings().setZoomControlsEnabled(false);
        this.map.getUiSettings().setScaleControlsEnabled(false);
        this.map.setOnMapTouchListener(new AMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                // Masking with ACTION_MASK drops the pointer index bits, so release of the last
                // finger on a multi-touch gesture still matches ACTION_UP.
                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        // Geocodes the stored center, not the touch point; the center is whatever
                        // the last finished camera change recorded.
                        reverseGeocode(regeocodeSearch, currentLatLng);
                        break;
                }
            }
        });
        this.map.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            // Fires once a pan, zoom or animation ends, which is what keeps currentLatLng and
            // selectedLocation in step with what the user sees.
            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                zoom = cameraPosition.zoom;
                updateCenter(cameraPosition.target);
                reverseGeocode(cameraSearch, cameraPosition.target);
            }
        });

        this.regeocodeSearch = new GeocodeSearch(LoveApplication.getInstance());
        this.regeocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                // Results are used only while the looked-up point lies within 0.01 degrees of the
                // current center on both axes.
                if (regeocodeResult != null
                        && Math.abs(regeocodeResult.getRegeocodeQuery().getPoint().getLatitude() - currentLatLng.latitude) < 0.01
                        && Math.abs(regeocodeResult.getRegeocodeQuery().getPoint().getLongitude() - currentLatLng.longitude) < 0.01) {
                    String addressName = regeocodeResult.getRegeocodeAddress().getFormatAddress(); // 逆转之后的结果

                    // Keeps only the text after the first "市". For "甲市乙路" the address becomes
                    // "乙路". If "市" is the first character or absent, or the text is empty, the
                    // text is kept whole.
                    int index = StringUtils.isEmptyOrNull(addressName) ? -1 : addressName.indexOf("市");
                    if (index > 0) {
                        selectedLocation.setAddress(addressName.substring(index + 1));
                    } else {
                        selectedLocation.setAddress(addressName);
                    }

                    if (listener != null) {
                        listener.onRegeocodeAddress(regeocodeResult.getRegeocodeAddress());
                    }
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult result, int rCode) {
                Logger.logDebugTagged(TAG, "onGeocodeSearched " + result);
            }
        });


        // Same filtering and trimming as regeocodeSearch, but without calling the listener.
        this.cameraSearch = new GeocodeSearch(LoveApplication.getInstance());
        this.cameraSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                // For example, with the center at latitude 30.000 a result for 30.012 differs by
                // 0.012 and is dropped, so a reply that arrives after the map moved on is ignored.
                if (regeocodeResult != null
                        && Math.abs(regeocodeResult.getRegeocodeQuery().getPoint().getLatitude() - currentLatLng.latitude) < 0.01
                        && Math.abs(regeocodeResult.getRegeocodeQuery().getPoint().getLongitude() - currentLatLng.longitude) < 0.01) {
                    String addressName = regeocodeResult.getRegeocodeAddress().getFormatAddress(); // 逆转之后的结果

                    int index = StringUtils.isEmptyOrNull(addressName) ? -1 : addressName.indexOf("市");
                    if (index > 0) {
                        selectedLocation.setAddress(addressName.substring(index + 1));
                    } else {
                        selectedLocation.setAddress(addressName);
                    }
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult result, int rCode) {
            }
        });
    }

    /**
     * Recenter and zoom are two separate camera updates; the zoom is stored so later moves can
     * reuse it.
     */
    private void moveTo(LatLng latLng, float zoom) {
        map.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
        map.moveCamera(CameraUpdateFactory.zoomTo(zoom));
        this.zoom = zoom;
    }

    /**
     * Starts an asynchronous lookup within 200 m using AMap coordinates; the result arrives in the
     * listener set on the given search. A null point or search does nothing.
     */
    private void reverseGeocode(GeocodeSearch search, LatLng latLng) {
        if (latLng != null && search != null) {
            search.getFromLocationAsyn(new RegeocodeQuery(new LatLonPoint(latLng.latitude, latLng.longitude), 200f, GeocodeSearch.AMAP));
        }
    }

    private void moveAndMark(LatLng latLng, float zoom) {
        moveTo(latLng, zoom);
        placeMarker(latLng);
    }

    /**
     * Clears the address so the old text is never returned with the new point while the lookup is
     * pending.
     */
    private void updateCenter(LatLng latLng) {
        currentLatLng = latLng;
        selectedLocation.setLatLng(latLng);
        selectedLocation.setAddress("");
    }

    /**
     * A marker is created only if none exists and markers are enabled; then any existing marker is
     * moved to the point. A null point changes nothing.
     */
    private void placeMarker(LatLng latLng) {

        if (latLng != null) {
            if (marker == null && markerVisible) {
                marker = map.addMarker(new MarkerOptions()
                        .anchor(0.5f, 0.5f)
                        .position(latLng)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker)));
                marker.showInfoWindow();
                marker.setPosition(latLng);
            }
            if (marker != null) {
                marker.setPosition(latLng);
            }
        }

    }


    /**
     * High-accuracy, single-shot location without an address, since the address comes from reverse
     * geocoding instead.
     */
    private void initLocation() {
        locationClient = new AMapLocationClient(LoveApplication.getInstance());
        locationOption = new AMapLocationClientOption();
        // set Mode
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // no address needed
        locationOption.setNeedAddress(false);
        // once locate
        locationOption.setOnceLocation(true);
        //set amap location callback
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                Logger.logDebugTagged(TAG, "onLocationChanged:" + aMapLocation);
                // Only an error code of 0 counts as a fix; any other result is logged and ignored.
                if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                    LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());

                    // The center is set before moveAndMark so the geocode and the marker use the
                    // same point.
                    updateCenter(latLng);
                    reverseGeocode(regeocodeSearch, latLng);
                    moveAndMark(currentLatLng, getZoom());

                    // Detaching the listener and stopping make sure at most one fix is handled for
                    // this client.
                    locationClient.setLocationListener(null);
                    locationClient.stopLocation();

                    // Saved as strings, for later use such as the session fallback point used by
                    // MapActivity.
                    UserSession.setLat(String.valueOf(currentLatLng.latitude));
                    UserSession.setLon(String.valueOf(currentLatLng.longitude));
                }
            }
        });

        //set amap location option
        locationClient.setLocationOption(locationOption);
    }


    /**
     * The client is built on the first call only; each call then starts a new request.
     */
    public void locate() {
        if (locationClient == null) {
            initLocation();
        }
        locationClient.startLocation();
    }


    public void focusOn(LatLng latLng) {
        // Accepted only when the longitude is above 1 in magnitude and the latitude is non-zero;
        // the default (0,0) and points like (10, 0.5) fall through to just applying the stored
        // zoom. latLng must not be null.
        if (Math.abs(latLng.longitude) > 1 && Math.abs(latLng.latitude) > 0) {
            updateCenter(latLng);
            reverseGeocode(regeocodeSearch, latLng);
            moveAndMark(latLng, zoom);
        } else {
            map.moveCamera(CameraUpdateFactory.zoomTo(zoom));
        }
    }

    public void setRegeocodeListener(RegeocodeListener listener) {
        this.listener = listener;
    }

    /**
     * Hiding destroys the marker; showing places one at the current center, which is (0,0) if no
     * point has been set yet.
     */
    public void setMarkerVisible(boolean visible) {
        markerVisible = visible;
        if (!markerVisible && marker != null) {
            marker.hideInfoWindow();
            marker.destroy();
            marker = null;
        }
        if (markerVisible) {
            placeMarker(currentLatLng);
        }
    }

    public float getZoom() {
        return zoom;
    }

    /**
     * A 700 ms pan that keeps the zoom; its finish triggers the camera handler, which updates the
     * center and address.
     */
    public void animateTo(LatLng latLng) {
        if (latLng != null) {
            map.animateCamera(CameraUpdateFactory.changeLatLng(latLng), 700, null);
        }
    }

    /**
     * Returns the live shared instance, so a later camera or geocode event changes what the caller
     * holds.
     */
    public Location getSelectedLocation() {
        return selectedLocation;
    }

    /**
     * Stops and frees the location client if one was made, clears the map's overlays and drops the
     * map and marker.
     */
    public void destroy() {
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }

        map.clear();
        map = null;

        if (marker != null) {
            marker.destroy();
        }

        marker = null;
    }

    /**
     * Receives only results from regeocodeSearch that passed the distance check.
     */
    public interface RegeocodeListener {
        void onRegeocodeAddress(RegeocodeAddress address);
    }
}
