/*
 * Keeps the screen, its map and the showCars flag taken from the server settings; the test shows
 * the presenter building it once the location client connects.
 */
package org.ta.easy.instances.map;

import com.google.android.gms.maps.GoogleMap;

import org.ta.easy.BaseMapActivity;

/**
 * Draws the company's cars on the map when the server's settings show them.
 */
public class MarkerDrawer {
    private final BaseMapActivity mActivity;
    private final GoogleMap mMap;
    private final boolean mShowCars;

    public MarkerDrawer(BaseMapActivity activity, GoogleMap map, boolean showCars) {
        mActivity = activity;
        mMap = map;
        mShowCars = showCars;
    }
}
