/*
 * Drives a map screen built on a GoogleMap. When the configured map type is YANDEX, it also moves
 * a Yandex MapKit view found in the activity. onMapReady sets things up in a fixed order:
 * configure the map, compute a fallback point, request the last known device location, place the
 * camera, then force the normal tile type. The location result arrives later. It moves the camera
 * to the first address of the selected active order or to the device, and geocodes the device
 * point into the activity's title. Camera moves turn off the activity's confirm button, and camera
 * idle stores the target in TaxiService and turns it back on.
 */
package org.ta.easy.instances.map;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.yandex.mapkit.MapKit;
import com.yandex.mapkit.MapKitFactory;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.mapview.MapView;
import com.yandex.mapkit.user_location.UserLocationLayer;

import org.ta.easy.AppDB;
import org.ta.easy.BaseMapActivity;
import org.ta.easy.R;
import org.ta.easy.activity.autocompleate.old.AddressPush;
import org.ta.easy.bd_data.clas.order.OrderDB;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.GeoCoding;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.utils.base.BaseHelper;

public class GoogleMaps extends GoogleMapViewSetting2 implements iMap.Presenter {

    public boolean doGeoCoding = true;
    Context context;
    protected GoogleMap mGoogleMap;
    FusedLocationProviderClient mFusedLocationClient;
    private UserLocationLayer userLocationLayer;
    /**
     * Fallback camera target: TaxiService's point, or (0, 0) when it has none.
     */
    private LatLng currentCity;
    /**
     * When false, camera movement skips the confirm-button updates, and onCameraIdle resets it to
     * true at the next idle.
     */
    private boolean accessTitleEdit = true;
    private final BaseMapActivity mMapsActivityView;
    private MarkerDrawer mMarkerDrawer;
    /**
     * Set to true once the Google API client connects.
     */
    private boolean isInit = false;
    /**
     * Null until the fused client's last location or onLocationChanged supplies a position.
     */
    private LatLng myPosition;


    /**
     * Name of the configured map type, compared to "YANDEX" to choose which view to move.
     */
    String Map_name;

    /**
     * Null when the activity layout has no R.id.mapview.
     */
    MapView mapview;

    public GoogleMaps(Context context, BaseMapActivity mapsActivityView) {
        super(context);
        mMapsActivityView = mapsActivityView;
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        this.context = context;
    }

    public GoogleMaps(Context context, BaseMapActivity mapsActivityView, int editableActivity) {
        this(context, mapsActivityView);
        this.context = context;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.i("GoogleMaps", "onMapReady -> GoogleMap COMPLETE");
        // setSettingsMap returns the map instance to keep. The callbacks passed with it build the
        // marker drawer once the client connects.
        mGoogleMap = setSettingsMap(googleMap, getConnectionCallbacks());
        Map_name = TaxiService.getInstance().getSettings().getMapType().name();
        if (Map_name.equals("YANDEX")) {
            MapKit mapKit = MapKitFactory.getInstance();
            mapview = mMapsActivityView.findViewById(R.id.mapview);

            // Without a Yandex view, no user location layer is created and the GPS button is left
            // as it was.
            if (mapview != null) {

                userLocationLayer = mapKit.createUserLocationLayer(mapview.getMapWindow());
                userLocationLayer.setVisible(true);
                userLocationLayer.setHeadingEnabled(true);
                mMapsActivityView.showGpsButton(false);
                mapview.getMap().setRotateGesturesEnabled(false);
            }

        }
        // initializeVars must run before settingCamera, which falls back to currentCity. The
        // last-location request is asynchronous, so settingCamera may still see a null myPosition.
        // Its callback then moves the camera again.
        initializeVars();
        doDetectPosition(context);

        settingCamera();
        overrideTiles();
    }

    private GoogleApiClient.ConnectionCallbacks getConnectionCallbacks() {
        return new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(@Nullable Bundle bundle) {
                isInit = true;


                // The showCars flag comes from the first stored settings row, so that table must
                // hold at least one row or get(0) throws.
                mMarkerDrawer = new MarkerDrawer(mMapsActivityView, mGoogleMap, AppDB.getInstance().getDatabase().getSettingALL().getAll().get(0).getResponse().getService().getShowCars());

            }

            @Override
            public void onConnectionSuspended(int i) {

            }
        };
    }

    /**
     * Runs last in onMapReady, after the camera is placed. Subclasses may override it to choose
     * other tiles.
     */
    protected void overrideTiles() {
        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }

    private void initializeVars() {

        if (TaxiService.getInstance().getLatLng() != null) {
            currentCity = TaxiService.getInstance().getLatLng();
        } else {
            currentCity = new LatLng(0, 0);
        }
        // The GPS button is hidden only when fine location is granted. Otherwise the method
        // returns with only currentCity set.
        if (ActivityCompat.checkSelfPermission(this.getBaseContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        mMapsActivityView.showGpsButton(false);

    }

    @Override
    public void doDetectPosition(Context context) {
        OrderDB orderDB = null;
        // An index of -1 means no order is selected, so a blank OrderDB is used. An index past the
        // end of the active job list leaves orderDB null. Example: index 2 with two active jobs
        // fails 2 > 2, so the camera later goes to the device position.
        if (TaxiService.getInstance().getSelectOrder() != -1) {
            if(AppDB.getInstance().getDatabase().activeJobDAO().getAll().size() > TaxiService.getInstance().getSelectOrder()) {
                orderDB = AppDB.getInstance().getDatabase().activeJobDAO().getAll().get(TaxiService.getInstance().getSelectOrder());
            }
        } else {
            orderDB = new OrderDB();
        }
        if (!accessTitleEdit) return;
        // Returns before any location work when neither fine nor coarse location is granted,
        // because setMyLocationEnabled and getLastLocation need one of them.
        if (ActivityCompat.checkSelfPermission(this.getBaseContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this.getBaseContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;

        }
        Map_name = TaxiService.getInstance().getSettings().getMapType().name();


        if (mGoogleMap != null) {
            mGoogleMap.setMyLocationEnabled(true);
        }
        // The lambda needs an effectively final copy of orderDB.
        final OrderDB selectedOrder = orderDB;
        // The listener is scoped to the activity and runs only when the lookup succeeds. A null
        // location, which the fused client gives when none is known, leaves the camera where it
        // is.
        mFusedLocationClient.getLastLocation().addOnSuccessListener(mMapsActivityView, location -> {
            if (location != null) {
                myPosition = new LatLng(location.getLatitude(), location.getLongitude());

                CameraPosition cameraPosition = new CameraPosition.Builder().target(myPosition).zoom(17).bearing(0).tilt(0).build();
                // On Yandex, a stored first order point with a nonzero longitude is shown without
                // geocoding. Every other case centers on the device and geocodes the camera
                // target, which equals myPosition.
                if (Map_name.equals("YANDEX")) {
                    mapview = mMapsActivityView.findViewById(R.id.mapview);
                    if (selectedOrder != null) {
                        if (selectedOrder.getAdress_j().size() > 0) {
                            if (Map_name.equals("YANDEX") && selectedOrder.getLocation(0) != null && selectedOrder.getLocation(0).longitude != 0) {
                                mapview.getMap().move(
                                        new com.yandex.mapkit.map.CameraPosition(new Point(selectedOrder.getLocation(0).latitude, selectedOrder.getLocation(0).longitude), 16.0f, 0.0f, 0.0f));
                            } else {
                                if (mapview != null) {
                                    mapview.getMap().move(
                                            new com.yandex.mapkit.map.CameraPosition(new Point(myPosition.latitude, myPosition.longitude), 16.0f, 0.0f, 0.0f));
                                }
                                detectAddress(new LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude), context);
                            }
                        } else {
                            if (mapview != null) {
                                mapview.getMap().move(
                                        new com.yandex.mapkit.map.CameraPosition(new Point(myPosition.latitude, myPosition.longitude), 16.0f, 0.0f, 0.0f));
                            }
                            detectAddress(new LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude), context);
                        }
                    } else {
                        if (mapview != null) {
                            mapview.getMap().move(
                                    new com.yandex.mapkit.map.CameraPosition(new Point(myPosition.latitude, myPosition.longitude), 16.0f, 0.0f, 0.0f));
                        }
                        detectAddress(new LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude), context);
                    }
                }

                // The Google camera also moves: to the order's first point at zoom 17 when the map
                // type is not Yandex, or to the device when the order is null or has no addresses.
                if (selectedOrder != null) {
                    if (selectedOrder.getAdress_j().size() > 0) {
                        if (!Map_name.equals("YANDEX") && selectedOrder.getLocation(0) != null) {
                            CameraPosition orderCameraPosition = new CameraPosition.Builder().target(new LatLng(selectedOrder.getLocation(0).latitude, selectedOrder.getLocation(0).longitude)).zoom(17).bearing(0).tilt(0).build();
                            if (mGoogleMap != null)
                                mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(orderCameraPosition));
                        }
                    } else {
                        mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    }
                } else {
                    mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }

            }
        });
    }

    @Override
    public void doStartCars() {
    }

    @Override
    public void doStopCars() {
    }

    @Override
    public void doAcceptUpdatedOrder(int indexActivity) {

    }

    @Override
    public void doChooseAddress(AddressPush addressPush) {

    }

    @Override
    public void doLoadPreferences(BaseMapActivity context) {
        // Loads the company for the activity's current taxi id only when the TaxiService singleton
        // is empty, so an already chosen service is kept.
        if (TaxiService.getInstance().isEmpty()) {
            int id = context.getCurrentIdTaxi();
            TaxiService taxiService = new BaseHelper(getApplicationContext()).getCompanies(id);
            TaxiService.getInstance().changeTaxi(taxiService);
        }
    }

    @Override
    public GoogleMap getMap() {
        return mGoogleMap;
    }

    @Override
    public LatLng getPositionOnMap() {
        // Before the map is ready there is no camera, so (0, 0) is returned.
        if (mGoogleMap != null) {
            return mGoogleMap.getCameraPosition().target;
        }
        return new LatLng(0.0, 0.0);
    }

    @Override
    public LatLng getPosition() {
        return myPosition;
    }

    @Nullable
    @Override
    public AddressPush doGetAddress() {
        return null;
    }

    @Override
    public void onCameraMove() {
        if (!accessTitleEdit) {


            return;
        }
        // Confirm stays off until onCameraIdle stores the final target.
        mMapsActivityView.useConfirmButton(false);
    }

    @Override
    public void onCameraIdle() {

        if (!accessTitleEdit) {
            accessTitleEdit = true;
            return;
        }
        // The settled camera target becomes TaxiService's current point before confirm is turned
        // back on.
        LatLng latLng = mGoogleMap.getCameraPosition().target;
        TaxiService.getInstance().setLatLng(latLng);
        mMapsActivityView.useConfirmButton(true);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only myPosition is updated; the camera does not follow here.
        if (location != null) {
            myPosition = new LatLng(location.getLatitude(), location.getLongitude());
        }
    }

    @Override
    public void detectAddress(LatLng latLng, Context context) {
        // Results go to the activity: an address sets the title, out-of-area text is forwarded,
        // and errors are ignored.
        new GeoCoding(context, latLng, new GeoCoding.GeoCodingListener() {
            @Override
            public void onSuccess(@NonNull String address) {
                mMapsActivityView.setPlaceMapTitlePoint(address);
            }

            @Override
            public void OutOfArea(String text) {
                mMapsActivityView.OutOfArea(text);
            }

            @Override
            public void onError(ServerFails serverFail) {

            }
        });

    }


    private void settingCamera() {
        // Uses the device position when known, otherwise currentCity. The Google camera is set at
        // zoom 17 in both branches, and on Yandex the map view also moves, at zoom 16.
        LatLng latLng = (myPosition == null) ? currentCity : myPosition;
        if (Map_name.equals("YANDEX")) {
            setSettingsCamera(mGoogleMap, latLng, 17);

            mapview.getMap().move(
                    new com.yandex.mapkit.map.CameraPosition(new Point(latLng.latitude, latLng.longitude), 16.0f, 0.0f, 0.0f));
        } else {
            setSettingsCamera(mGoogleMap, latLng, 17);
        }
    }

}
