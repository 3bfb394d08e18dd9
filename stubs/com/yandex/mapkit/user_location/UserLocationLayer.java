/*
 * Stand-in for Yandex MapKit, which no registry reachable here serves and whose map is a renderer.
 * It draws nothing and logs what the app asks of the map under the tag "YandexMapKit".
 */
package com.yandex.mapkit.user_location;

import android.util.Log;

public class UserLocationLayer {
    /**
     * Only logs; MapKit's layer toggles the marker.
     */
    public void setVisible(boolean visible) {
        Log.i("YandexMapKit", "user location layer visible " + visible);
    }

    public void setHeadingEnabled(boolean enabled) {
        Log.i("YandexMapKit", "user location layer heading " + enabled);
    }
}
