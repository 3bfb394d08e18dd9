/*
 * Activity that hosts a Google MapView and hands all map work to a GoogleMaps presenter. The
 * presenter calls back into the public methods here to show or hide the GPS button, enable the
 * confirm button, set the title and show out-of-area text. The company to serve arrives as an
 * intent extra, which getCurrentIdTaxi reads.
 */
package org.ta.easy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.MapView;

import org.ta.easy.instances.map.GoogleMaps;

/**
 * The map screen: the client chooses a point on the map and confirms it.
 */
public class BaseMapActivity extends Activity {
    /**
     * The intent extra with the id of the taxi company that the screen serves.
     */
    public static final String EXTRA_ID_TAXI = "id_taxi";

    /**
     * Package-private, so code in org.ta.easy, such as the test, can reach the presenter directly.
     */
    GoogleMaps presenter;
    private MapView mMapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        mMapView = findViewById(R.id.google_map);
        // MapView needs each lifecycle call forwarded to it, starting with onCreate and the saved
        // state, before the map is requested.
        mMapView.onCreate(savedInstanceState);
        presenter = new GoogleMaps(this, this);
        // Preferences are loaded before getMapAsync, so the presenter already has them when
        // onMapReady is delivered to it.
        presenter.doLoadPreferences(this);
        mMapView.getMapAsync(presenter);
        findViewById(R.id.gps).setOnClickListener(v -> presenter.doDetectPosition(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        mMapView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        // Teardown calls reach the MapView before super, mirroring the setup calls, which reach it
        // after super.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        mMapView.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    public void showGpsButton(boolean show) {
        findViewById(R.id.gps).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void useConfirmButton(boolean enabled) {
        findViewById(R.id.confirm).setEnabled(enabled);
    }

    public void setPlaceMapTitlePoint(String title) {
        ((TextView) findViewById(R.id.title)).setText(title);
    }

    public void OutOfArea(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    public int getCurrentIdTaxi() {
        // Returns 0 when the extra is missing, for example when the activity is started without
        // EXTRA_ID_TAXI.
        return getIntent().getIntExtra(EXTRA_ID_TAXI, 0);
    }
}
