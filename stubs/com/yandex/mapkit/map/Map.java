/*
 * Stand-in for Yandex MapKit, which no registry reachable here serves and whose map is a renderer.
 * It draws nothing and logs what the app asks of the map under the tag "YandexMapKit".
 */
package com.yandex.mapkit.map;

import android.util.Log;

public class Map {
    /**
     * Only logs; MapKit's move repositions the camera.
     */
    public void move(CameraPosition position) {
        Log.i("YandexMapKit", "camera moved to " + position.target + " zoom " + position.zoom);
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        Log.i("YandexMapKit", "rotate gestures " + enabled);
    }
}
