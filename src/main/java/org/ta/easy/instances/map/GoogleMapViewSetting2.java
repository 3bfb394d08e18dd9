/*
 * Base class for map presenters. As a ContextWrapper it is itself the Context for the API client,
 * the permission checks and the location service. As an iMap.Presenter it is also the listener
 * that it registers. Subclasses call setSettingsMap once the map is ready and setSettingsCamera to
 * place the view.
 */
package org.ta.easy.instances.map;

import android.Manifest;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

/**
 * Sets up a Google map for a presenter: its camera listeners, the location services connection
 * and the device's location updates.
 */
public abstract class GoogleMapViewSetting2 extends ContextWrapper implements iMap.Presenter {

    public GoogleMapViewSetting2(Context base) {
        super(base);
    }

    protected GoogleMap setSettingsMap(GoogleMap map, GoogleApiClient.ConnectionCallbacks callbacks) {
        map.setOnCameraMoveListener(this);
        map.setOnCameraIdleListener(this);
        // The client is connected but not kept; the result arrives later through
        // callbacks.onConnected.
        new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(callbacks)
                .addApi(LocationServices.API)
                .build()
                .connect();
        // Either permission is enough; without both, no updates are requested and no
        // SecurityException is thrown. With a minimum time and distance of 0, every network fix
        // reaches this object's onLocationChanged on the calling thread's looper.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            ((LocationManager) getSystemService(LOCATION_SERVICE))
                    .requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
        }
        return map;
    }

    protected void setSettingsCamera(GoogleMap map, LatLng latLng, int zoom) {
        // moveCamera jumps without animation; the int zoom is widened to float, so 17 becomes
        // 17.0.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
    }
}
