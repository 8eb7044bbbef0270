/*
 * Shows an AMap MapView driven by a LocationMapController, in one of three modes chosen by the
 * "type" extra (0 if missing). Mode 0 shows a passed location with a marker and offers opening it
 * in an external map app. Modes 1 and 2 let the user pick the point under a fixed center marker,
 * starting from the passed location or from the session point and current location. They return it
 * as "location" and "zoom" extras. The MapView's lifecycle calls are forwarded from the activity's
 * own.
 */
package com.norvilia.loveyou.module.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.norvilia.loveyou.R;
import com.norvilia.loveyou.app.config.UserSession;
import com.norvilia.loveyou.base.BaseBarActivity;
import com.norvilia.loveyou.ui.view.PoiMoveView;

public class MapActivity extends BaseBarActivity implements View.OnClickListener {


    private MapView mapView;
    private LocationMapController controller;
    private PoiMoveView addressView;

    /**
     * Uses controller directly, so it must run after the controller is created, as modes 1 and 2
     * do. It wires the locate button and a two-way link between the address panel and the map.
     */
    private void setupViews() {
        findViewWithVisibility(R.id.address_layout, true);
        findViewWithVisibility(R.id.shadow, true);
        findViewWithVisibility(R.id.location, true);

        // Each tap asks for a fresh location fix, which recenters the map when it arrives.
        findViewWithClick(R.id.location, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.locate();
            }
        });

        addressView = findView(R.id.address_layout);

        // A pick in the address panel pans the map, unless it is exactly the last point picked.
        addressView.setLatLonSelectListener(new PoiMoveView.OnLatLonSelectListener() {

            private LatLng lastLatLng;

            // Null on either side counts as different, so the first pick always pans.
            private boolean isSameLatLng(LatLng latLng1, LatLng latLng2) {
                return latLng1 != null && latLng2 != null && latLng1.latitude == latLng2.latitude && latLng1.longitude == latLng2.longitude;
            }

            @Override
            public void onLatLngSelected(LatLng latLng) {
                if (!isSameLatLng(lastLatLng, latLng)) {
                    lastLatLng = latLng;
                    controller.animateTo(latLng);
                }
            }
        });

        // After a touch or fix lookup, the panel gets the controller's current point and the full
        // address result.
        controller.setRegeocodeListener(new LocationMapController.RegeocodeListener() {
            @Override
            public void onRegeocodeAddress(RegeocodeAddress address) {
                if (address != null) {
                    addressView.setLatLng(controller.getSelectedLocation().getLatLng());
                    addressView.setRegeocodeAddress(address);
                }
            }
        });
    }

    /**
     * Both outcomes set RESULT_OK; they differ only in whether the "location" and "zoom" extras
     * are present.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_close:
                setResult(RESULT_OK, new Intent());
                finish();
                break;
            case R.id.action_text_menu:
                // The Location is parcelled as it stands now, including an empty address if its
                // lookup has not returned yet.
                Intent intent = new Intent();
                intent.putExtra("location", controller.getSelectedLocation());
                intent.putExtra("zoom", controller.getZoom());
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_map_view);
        onFlagChanged(true);
        setTitle(R.string.location);
        setLockOnResume(false);
        mapView = findView(R.id.map);
        // The MapView must receive onCreate before getMap is used below.
        mapView.onCreate(savedInstanceState);

        switch (getIntent().getIntExtra("type", 0)) {
            case 0:
                setViewsVisible(R.id.action_back, R.id.action_text_menu);

                Location location = getIntent().getParcelableExtra("location");

                controller = new LocationMapController(mapView.getMap());
                controller.setMarkerVisible(true);
                findViewWithVisibility(R.id.center_marker, false);

                // A passed location is used only if it and its point are non-null and both
                // coordinates are non-zero. Otherwise the map starts at the session point and asks
                // for a fresh fix.
                if (location != null && location.getLatLng() != null
                        && Math.abs(location.getLatLng().longitude) > 0 && Math.abs(location.getLatLng().latitude) > 0) {
                    controller.focusOn(location.getLatLng());
                } else {
                    controller.focusOn(UserSession.getLatLng());
                    controller.locate();
                }


                // In this mode the menu opens the shown location in an external map app instead of
                // returning a result.
                setMenuTextWithClick(getResources().getString(R.string.other), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MapUtils.openMapApp(getBaseActivity(), controller.getSelectedLocation());
                    }
                });
                break;
            // Pick mode starting from a given location; the fixed center marker replaces the map
            // marker, so the picked point is the camera center.
            case 1:
                setViewsVisible(R.id.action_close, R.id.action_text_menu);
                findViewWithClick(R.id.action_close, this);

                Location initialLocation = getIntent().getParcelableExtra("location");

                controller = new LocationMapController(mapView.getMap());
                controller.setMarkerVisible(false);
                findViewWithVisibility(R.id.center_marker, true);

                if (initialLocation != null && initialLocation.getLatLng() != null
                        && Math.abs(initialLocation.getLatLng().longitude) > 0 && Math.abs(initialLocation.getLatLng().latitude) > 0) {
                    controller.focusOn(initialLocation.getLatLng());
                } else {
                    controller.focusOn(UserSession.getLatLng());
                    controller.locate();
                }

                // This activity's onClick handles the menu tap, returning the picked location.
                setMenuTextWithClick(getResources().getString(R.string.show), this);

                setupViews();

                break;
            // Pick mode with no given location: it starts at the session point and always requests
            // a fix.
            case 2:
                setViewsVisible(R.id.action_back, R.id.action_text_menu);

                controller = new LocationMapController(mapView.getMap());
                controller.setMarkerVisible(false);
                findViewWithVisibility(R.id.center_marker, true);
                controller.focusOn(UserSession.getLatLng());
                controller.locate();
                setMenuTextWithClick(getResources().getString(R.string.sure), this);

                setupViews();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The controller is destroyed before the MapView, so it clears the map while the view
        // still exists.
        controller.destroy();
        mapView.onDestroy();
    }

    /**
     * The MapView needs onPause, onResume and onSaveInstanceState forwarded to keep its state in
     * step with the activity.
     */
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
}
