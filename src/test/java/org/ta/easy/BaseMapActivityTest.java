/*
 * Robolectric tests that launch BaseMapActivity for a company stored in the content provider, then
 * drive its presenter by hand. Before each test the shared TaxiService is reset and a mock map
 * delegate is set up to record camera moves in the camera field. LocationServices is replaced by a
 * static mock, which tearDown must close. Tests that need an address start a local TaxiServer and
 * poll with waitFor until the answer, posted to the main looper, has reached the screen.
 */
package org.ta.easy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyFloat;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.mockito.Mockito.withSettings;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.zzp;
import com.google.android.gms.maps.internal.zzt;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Tasks;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedConstruction;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.instances.map.MarkerDrawer;
import org.ta.easy.queries.GeoCoding;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.utils.base.CompanyTable;
import org.ta.easy.utils.base.ServicesTable;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import taxiserver.TaxiServer;

/**
 * The map screen started as the launcher activity. Play services can't run here, so the tests play
 * their part: a GoogleMap on a mock delegate, and the last location through a mock client.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseMapActivityTest {
    /**
     * Used both as the last known location and as a simulated fix; compared with equals, so the
     * values must match exactly.
     */
    private static final LatLng DEVICE = new LatLng(55.7576, 37.6137);
    private final Application app = RuntimeEnvironment.getApplication();
    private final IGoogleMapDelegate delegate = mock(IGoogleMapDelegate.class);
    /**
     * Answers getLastLocation with whatever lastLocation holds at the moment of the call.
     */
    private final FusedLocationProviderClient locationClient = mock(FusedLocationProviderClient.class);
    private MockedStatic<LocationServices> locationServices;
    /**
     * The last camera position moved to through the delegate; null until the first move.
     */
    private CameraPosition camera;
    /**
     * Null unless a test sets it, in which case getLastLocation gives a task with a null result.
     */
    private Location lastLocation;

    @Before
    public void setUp() throws Exception {
        final TaxiService taxi = TaxiService.getInstance();
        // changeTaxi leaves the point and the order untouched, so they are reset separately.
        taxi.changeTaxi(new TaxiService());
        taxi.setLatLng(null);
        taxi.setSelectOrder(-1);

        final ICameraUpdateFactoryDelegate factory = mock(ICameraUpdateFactoryDelegate.class);
        // Each camera update becomes a wrapped CameraPosition built from its arguments, once the
        // factory has been passed to CameraUpdateFactory.zza.
        when(factory.newLatLngZoom(any(), anyFloat())).thenAnswer(call ->
                ObjectWrapper.wrap(CameraPosition.fromLatLngZoom(call.getArgument(0), call.getArgument(1))));
        when(factory.newCameraPosition(any())).thenAnswer(call -> ObjectWrapper.wrap(call.getArgument(0)));
        CameraUpdateFactory.zza(factory);
        // moveCamera unwraps that position into camera, and getCameraPosition reads it back, so
        // the map's centre is always the last position moved to.
        doAnswer(call -> camera = (CameraPosition) ObjectWrapper.unwrap(call.getArgument(0))).when(delegate).moveCamera(any());
        when(delegate.getCameraPosition()).thenAnswer(call -> camera);

        when(locationClient.getLastLocation()).thenAnswer(call -> Tasks.forResult(lastLocation));
        // The static mock is active on this thread until it is closed; registering a second one
        // without closing the first fails, which is why tearDown closes it.
        locationServices = mockStatic(LocationServices.class);
        locationServices.when(() -> LocationServices.getFusedLocationProviderClient(any(Context.class))).thenReturn(locationClient);
    }

    @After
    public void tearDown() {
        // Closing restores the real LocationServices before the next test registers a new mock.
        locationServices.close();
    }

    private BaseMapActivity start(String map, String server) {
        final ContentValues company = new ContentValues();
        company.put(CompanyTable.Columns.ID, 7);
        company.put(CompanyTable.Columns.MAP, map);
        // Company 7 and its services row go in through the provider, the same path BaseHelper
        // reads them from.
        app.getContentResolver().insert(CompanyTable.CONTENT_URI, company);
        final ContentValues services = new ContentValues();
        services.put(ServicesTable.Columns.ID, 7);
        services.put(ServicesTable.Columns.PROTOCOL, "http");
        services.put(ServicesTable.Columns.IP, server);
        services.put(ServicesTable.Columns.FORMAT, "json");
        services.put(ServicesTable.Columns.DETAIL, "city");
        app.getContentResolver().insert(ServicesTable.CONTENT_URI, services);
        // setup runs create, start and resume, so by the time this returns the presenter exists
        // and has loaded its preferences.
        return Robolectric.buildActivity(BaseMapActivity.class,
                new Intent(app, BaseMapActivity.class).putExtra(BaseMapActivity.EXTRA_ID_TAXI, 7)).setup().get();
    }

    private static Location location(LatLng point) {
        final Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(point.latitude);
        location.setLongitude(point.longitude);
        return location;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 s in all, idling the main looper each round so that
        // listener calls posted by GeoCoding can run. The final assert fails the test on timeout.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String title(BaseMapActivity activity) {
        return ((TextView) activity.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void startOpensTheMapScreenAndLoadsTheCompanyOnce() {
        final BaseMapActivity activity = start("YANDEX", "localhost:1");
        assertTrue(activity.findViewById(R.id.google_map) instanceof com.google.android.gms.maps.MapView);
        assertTrue(activity.findViewById(R.id.mapview) instanceof com.yandex.mapkit.mapview.MapView);
        assertNotNull(activity.findViewById(R.id.title));
        assertTrue(activity.findViewById(R.id.confirm).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gps).getVisibility());
        assertNotNull(activity.presenter);
        // The YANDEX row was loaded into the shared TaxiService at launch.
        assertEquals(TaxiService.MapType.YANDEX, TaxiService.getInstance().getSettings().getMapType());
        assertEquals("localhost:1", TaxiService.getInstance().getIp());

        final ContentValues google = new ContentValues();
        google.put(CompanyTable.Columns.MAP, "GOOGLE");
        // A null selection changes every company row to GOOGLE.
        app.getContentResolver().update(CompanyTable.CONTENT_URI, google, null, null);
        // A second launch with no extra, so id 0, leaves the loaded YANDEX map type in place.
        Robolectric.buildActivity(BaseMapActivity.class).setup();
        assertEquals(TaxiService.MapType.YANDEX, TaxiService.getInstance().getSettings().getMapType());
    }

    @Test
    public void mapReadySetsUpTheMapAndGoesToTheChosenPoint() throws Exception {
        final BaseMapActivity activity = start("GOOGLE", "localhost:1");
        final LatLng chosen = new LatLng(10, 20);
        TaxiService.getInstance().setLatLng(chosen);
        final List<Object> drawerArguments = new ArrayList<>();
        // Deep stubs let the builder chain return mocks, so connect does nothing and the callbacks
        // can be captured instead.
        try (MockedConstruction<GoogleApiClient.Builder> builders = mockConstruction(GoogleApiClient.Builder.class,
                withSettings().defaultAnswer(RETURNS_DEEP_STUBS));
             MockedConstruction<MarkerDrawer> drawers = mockConstruction(MarkerDrawer.class,
                     (drawer, context) -> drawerArguments.addAll(context.arguments()))) {
            activity.presenter.onMapReady(new GoogleMap(delegate));

            // A GOOGLE company gets the normal map type, and the camera goes to the chosen point
            // at zoom 17.
            verify(delegate).setMapType(GoogleMap.MAP_TYPE_NORMAL);
            assertEquals(chosen, camera.target);
            assertEquals(17, camera.zoom, 0);

            // The settings row exists before onConnected runs, so showCars reads as true.
            AppDB.getInstance().getDatabase().getOpenHelper().getWritableDatabase()
                    .execSQL("INSERT INTO SettingALL (id, showCars) VALUES (1, 1)");
            final ArgumentCaptor<GoogleApiClient.ConnectionCallbacks> callbacks =
                    ArgumentCaptor.forClass(GoogleApiClient.ConnectionCallbacks.class);
            verify(builders.constructed().get(0)).addConnectionCallbacks(callbacks.capture());
            // onConnected is called by hand, because the mocked client never connects.
            callbacks.getValue().onConnected(null);
            assertEquals(1, drawers.constructed().size());
            // The drawer receives the activity, the presenter's map and the showCars value from
            // the row.
            assertEquals(List.of(activity, activity.presenter.getMap(), true), drawerArguments);
        }
    }

    @Test
    public void yandexMapIsSetUpAndMovedToo() {
        final BaseMapActivity activity = start("YANDEX", "localhost:1");
        // Clearing the log keeps only the lines written from onMapReady onwards.
        ShadowLog.clear();
        activity.presenter.onMapReady(new GoogleMap(delegate));

        // A YANDEX company hides the GPS button.
        assertEquals(View.GONE, activity.findViewById(R.id.gps).getVisibility());
        final List<String> told = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("YandexMapKit")) told.add(item.msg);
        // The log lines under the YandexMapKit tag record the Yandex map being set up and moved to
        // 0,0 at zoom 16; the Google camera also goes to (0,0).
        assertTrue(told.toString(), told.containsAll(List.of("user location layer created",
                "user location layer visible true", "rotate gestures false", "camera moved to 0.0,0.0 zoom 16.0")));
        assertEquals(new LatLng(0, 0), camera.target);
    }

    @Test
    public void movingTheMapChoosesItsCentre() throws Exception {
        final BaseMapActivity activity = start("GOOGLE", "localhost:1");
        activity.presenter.onMapReady(new GoogleMap(delegate));
        final ArgumentCaptor<zzt> move = ArgumentCaptor.forClass(zzt.class);
        final ArgumentCaptor<zzp> idle = ArgumentCaptor.forClass(zzp.class);
        verify(delegate).setOnCameraMoveListener(move.capture());
        verify(delegate).setOnCameraIdleListener(idle.capture());

        // The captured listeners are invoked by hand. A move disables confirm, and an idle after
        // camera has been set to (3,4) stores that centre.
        move.getValue().zzb();
        assertFalse(activity.findViewById(R.id.confirm).isEnabled());
        camera = CameraPosition.fromLatLngZoom(new LatLng(3, 4), 17);
        idle.getValue().zzb();
        assertEquals(new LatLng(3, 4), TaxiService.getInstance().getLatLng());
        assertEquals(new LatLng(3, 4), activity.presenter.getPositionOnMap());
        // Confirm is enabled again once the centre has been chosen.
        assertTrue(activity.findViewById(R.id.confirm).isEnabled());
    }

    @Test
    public void detectPositionGoesToTheDeviceOrTheSelectedOrder() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        lastLocation = location(DEVICE);
        final BaseMapActivity activity = start("GOOGLE", "localhost:1");
        activity.presenter.onMapReady(new GoogleMap(delegate));
        // The last-location task is already complete, but its listener is posted, so the looper
        // must be idled before checking.
        shadowOf(Looper.getMainLooper()).idle();
        // With permission granted, the map opens on the device at zoom 17.
        assertEquals(DEVICE, camera.target);
        assertEquals(17, camera.zoom, 0);

        AppDB.getInstance().getDatabase().getOpenHelper().getWritableDatabase().execSQL(
                "INSERT INTO OrderDB (id, adress_j) VALUES (1, '[{\"address\":\"Home\",\"lat\":1.5,\"lon\":2.5}]')");
        // With order 0 selected, the GPS button goes to that order's stored point, (1.5, 2.5),
        // instead of the device.
        TaxiService.getInstance().setSelectOrder(0);
        activity.findViewById(R.id.gps).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new LatLng(1.5, 2.5), camera.target);
    }

    @Test
    public void withoutPermissionNothingMovesToTheDevice() {
        lastLocation = location(DEVICE);
        final BaseMapActivity activity = start("GOOGLE", "localhost:1");
        // Before the map is ready, the position on the map reads (0,0).
        assertEquals(new LatLng(0, 0), activity.presenter.getPositionOnMap());
        activity.presenter.onMapReady(new GoogleMap(delegate));
        activity.presenter.doDetectPosition(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // Without permission the last location is never requested, and the camera stays at (0,0).
        verify(locationClient, never()).getLastLocation();
        assertEquals(new LatLng(0, 0), camera.target);
    }

    @Test
    public void locationUpdatesReachThePresenter() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final BaseMapActivity activity = start("GOOGLE", "localhost:1");
        activity.presenter.onMapReady(new GoogleMap(delegate));
        // The shadow LocationManager delivers the fix to listeners registered through
        // requestLocationUpdates, which setSettingsMap registered because permission was granted.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location(DEVICE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DEVICE, activity.presenter.getPosition());
    }

    @Test
    public void yandexDetectPositionPutsTheDeviceAddressIntoTheTitle() throws Exception {
        final TaxiServer server = new TaxiServer();
        try {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            lastLocation = location(DEVICE);
            final BaseMapActivity activity = start("YANDEX", server.getAddress());
            ShadowLog.clear();
            activity.presenter.onMapReady(new GoogleMap(delegate));
            // The device address comes back from the local server asynchronously, so the test
            // polls for the title.
            waitFor(() -> title(activity).equals("Tverskaya Street, 1"));
            // The Yandex camera moved to the device point at zoom 16.
            assertTrue(ShadowLog.getLogsForTag("YandexMapKit").stream()
                    .anyMatch(item -> item.msg.equals("camera moved to 55.7576,37.6137 zoom 16.0")));
        } finally {
            // Stopped in finally, so a failed assert does not leave the server running.
            server.stop();
        }
    }

    @Test
    public void addressOfAPointComesFromTheCompanysServer() throws Exception {
        final TaxiServer server = new TaxiServer();
        final BaseMapActivity activity = start("GOOGLE", server.getAddress());
        try {
            activity.presenter.detectAddress(new LatLng(55.7540, 37.6207), activity);
            // A point inside the area puts the server's address into the title.
            waitFor(() -> title(activity).equals("Red Square, 3"));

            activity.presenter.detectAddress(new LatLng(59.93, 30.31), activity);
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            // A point outside the area shows the server's text as a toast, checked here by its
            // beginning.
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("The point is 6"));
        } finally {
            server.stop();
        }
        // After the server has stopped, requests can no longer connect.
        final List<ServerFails> fails = new ArrayList<>();
        activity.presenter.detectAddress(new LatLng(55.7540, 37.6207), activity);
        // A GeoCoding created directly exposes the kind of failure through onError.
        new GeoCoding(activity, new LatLng(55.7540, 37.6207), new GeoCoding.GeoCodingListener() {
            @Override
            public void onSuccess(String address) {
            }

            @Override
            public void OutOfArea(String text) {
            }

            @Override
            public void onError(ServerFails fail) {
                fails.add(fail);
            }
        });
        waitFor(() -> !fails.isEmpty());
        // A refused connection is an IOException, so the failure is NO_CONNECTION.
        assertEquals(List.of(ServerFails.NO_CONNECTION), fails);
        // A failed lookup leaves the earlier title in place.
        assertEquals("Red Square, 3", title(activity));
    }
}
