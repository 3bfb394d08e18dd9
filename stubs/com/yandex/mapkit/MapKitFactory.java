/*
 * Stand-in for Yandex MapKit, which no registry reachable here serves and whose map is a renderer.
 * It draws nothing and logs what the app asks of the map under the tag "YandexMapKit".
 */
package com.yandex.mapkit;

public class MapKitFactory {
    private static final MapKit instance = new MapKit();

    public static MapKit getInstance() {
        return instance;
    }
}
