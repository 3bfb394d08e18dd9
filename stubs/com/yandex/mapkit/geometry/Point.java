/*
 * Stand-in for Yandex MapKit, which no registry reachable here serves and whose map is a renderer.
 * It draws nothing and logs what the app asks of the map under the tag "YandexMapKit".
 */
package com.yandex.mapkit.geometry;

public class Point {
    private final double latitude;
    private final double longitude;

    /**
     * Unlike MapKit's Point, this one has no getLatitude or getLongitude.
     */
    public Point(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return latitude + "," + longitude;
    }
}
