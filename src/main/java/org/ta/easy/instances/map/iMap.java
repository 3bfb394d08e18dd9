/*
 * Contract between the map screen and its presenter. One object serves as the map-ready,
 * camera-move and camera-idle callback and as an Android LocationListener, so it can be passed to
 * getMapAsync, to the camera listeners and to requestLocationUpdates alike.
 */
package org.ta.easy.instances.map;

import android.content.Context;
import android.location.LocationListener;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import org.ta.easy.BaseMapActivity;
import org.ta.easy.activity.autocompleate.old.AddressPush;

/**
 * The map screen's contract.
 */
public interface iMap {

    interface Presenter extends OnMapReadyCallback, GoogleMap.OnCameraMoveListener,
            GoogleMap.OnCameraIdleListener, LocationListener {

        void doDetectPosition(Context context);

        void doStartCars();

        void doStopCars();

        void doAcceptUpdatedOrder(int indexActivity);

        void doChooseAddress(AddressPush addressPush);

        void doLoadPreferences(BaseMapActivity context);

        GoogleMap getMap();

        LatLng getPositionOnMap();

        LatLng getPosition();

        /**
         * Null is a normal answer, so callers must check for it.
         */
        @Nullable
        AddressPush doGetAddress();

        /**
         * As the test shows, the address found goes into the screen's title, and an out-of-area
         * answer goes into a toast.
         */
        void detectAddress(LatLng latLng, Context context);
    }
}
