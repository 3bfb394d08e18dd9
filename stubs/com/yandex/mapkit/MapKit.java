/*
 * Stand-in for Yandex MapKit, which no registry reachable here serves and whose map is a renderer.
 * It draws nothing and logs what the app asks of the map under the tag "YandexMapKit".
 */
package com.yandex.mapkit;

import android.util.Log;

import com.yandex.mapkit.map.MapWindow;
import com.yandex.mapkit.user_location.UserLocationLayer;

public class MapKit {
    /**
     * Ignores mapWindow; MapKit binds the layer to it.
     */
    public UserLocationLayer createUserLocationLayer(MapWindow mapWindow) {
        Log.i("YandexMapKit", "user location layer created");
        return new UserLocationLayer();
    }
}
