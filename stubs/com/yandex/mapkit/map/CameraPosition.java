/*
 * Stand-in for Yandex MapKit, which no registry reachable here serves and whose map is a renderer.
 * It draws nothing and logs what the app asks of the map under the tag "YandexMapKit".
 */
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Point;

public class CameraPosition {
    final Point target;
    final float zoom;

    /**
     * Drops azimuth and tilt, which MapKit's CameraPosition keeps.
     */
    public CameraPosition(Point target, float zoom, float azimuth, float tilt) {
        this.target = target;
        this.zoom = zoom;
    }
}
