/*
 * Robolectric tests of the store map, both in FindStoreActivity and in the home screen's third
 * tab. Each test starts a backend and runs logged out; the map comes from getMapAsync and is
 * polled until its markers appear. The checks cover official stores and dealers as markers in two
 * sub-tabs, the my-location layer following the granted location permissions, a dealer's info
 * window and its call dialog, the camera moving to a place picked in search, a dealer tab picked
 * before the data arrive, and a retry after a failed load.
 */
package com.dallerel.friendi.home.nonfriendi.tabs.storelocator;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.dallerel.friendi.R;
import com.dallerel.friendi.Screens;
import com.dallerel.friendi.findstore.FindStoreActivity;
import com.dallerel.friendi.home.nonfriendi.HomeNonFriendiActivity;
import com.dallerel.friendi.util.UserManager;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import backend.OperatorBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The store map: the stand-in's KML becomes official and dealer markers, a marker's window dials, search moves the camera. */
@RunWith(RobolectricTestRunner.class)
public class StoreLocatorFragmentTest {

    /**
     * Set in startBackend and stopped in stopBackend for each test.
     */
    private OperatorBackend backend;

    @Before
    public void startBackend() {
        backend = Screens.startBackend();
        UserManager.get().deleteLoginResponse();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private static GoogleMap map(Activity activity) {
        // getMapAsync hands the map to a callback; the reference holds it until the wait sees it.
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((MapView) activity.findViewById(R.id.mapView)).getMapAsync(map::set);
        Screens.waitUntil("the map", () -> map.get() != null);
        return map.get();
    }

    private static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    @Test
    public void findStoreShowsStoresThenDealersAndDialsOne() {
        // Both location permissions are granted before the activity is built; the search test
        // grants none and sees the layer off.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        FindStoreActivity activity = Robolectric.buildActivity(FindStoreActivity.class).setup().get();
        GoogleMap map = map(activity);
        Screens.waitUntil("the official stores", () -> !map.getMarkers().isEmpty());
        // The first sub-tab holds the official stores, in this order.
        assertEquals(Arrays.asList("Muscat City Centre store", "Salalah store"), titles(map));
        assertTrue(map.isMyLocationEnabled());

        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Idling the main looper runs the work queued by the tab change before the markers are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Ruwi dealer", "Sohar dealer"), titles(map));

        // The first dealer marker, Ruwi dealer by the order above, whose info window must show its
        // number.
        Marker dealer = map.getMarkers().get(0);
        assertTrue(Screens.texts(map.getInfoWindowAdapter().getInfoContents(dealer)).contains("Tel: 24789012"));
        // Clicking the info window asks to confirm the call; the positive button then starts the
        // dial.
        map.getOnInfoWindowClickListener().onInfoWindowClick(dealer);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dialed number is the one shown in the info window.
        assertEquals(Uri.parse("tel:24789012"), dial.getData());
    }

    @Test
    public void searchMovesTheCameraToThePickedPlace() {
        FindStoreActivity activity = Robolectric.buildActivity(FindStoreActivity.class).setup().get();
        GoogleMap map = map(activity);
        Screens.waitUntil("the official stores", () -> !map.getMarkers().isEmpty());
        // No location permission is granted here, so the layer stays off.
        assertFalse(map.isMyLocationEnabled());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The search action starts the place-autocomplete screen for a result.
        toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        Intent search = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PlaceAutocomplete.ACTION, search.getAction());
        // Sends back a picked place as that screen would; the activity must add a marker with its
        // name and move the camera to its coordinates.
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK, new Intent()
                .putExtra(PlaceAutocomplete.EXTRA_PLACE_NAME, "Nizwa")
                .putExtra(PlaceAutocomplete.EXTRA_PLACE_LATITUDE, 22.93)
                .putExtra(PlaceAutocomplete.EXTRA_PLACE_LONGITUDE, 57.53));
        Screens.waitUntil("the picked place", () -> titles(map).contains("Nizwa"));
        // A 1e-9 tolerance allows only floating-point rounding.
        assertEquals(22.93, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(57.53, map.getCameraPosition().target.longitude, 1e-9);
    }

    @Test
    public void dealersPickedBeforeTheStoresArriveShowOnceTheyDo() {
        HomeNonFriendiActivity activity = Robolectric.buildActivity(HomeNonFriendiActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        // The locator's own TabLayout is found under the map's parent, apart from the home
        // activity's tab layout with the same id.
        View locator = (View) activity.findViewById(R.id.mapView).getParent();
        ((TabLayout) locator.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Dealers were picked before the map and its data were ready; the wait shows the pick
        // applies once they arrive.
        GoogleMap map = map(activity);
        Screens.waitUntil("the dealers", () -> titles(map).equals(Arrays.asList("Ruwi dealer", "Sohar dealer")));
    }

    @Test
    public void retryAfterARefusedLoadShowsTheStores() {
        // Starting at a failing address makes the first load fail; the callback below restores the
        // address for the retry, after which both stores show.
        Screens.pointAt(backend.baseUrl() + "missing/");
        FindStoreActivity activity = Robolectric.buildActivity(FindStoreActivity.class).setup().get();
        Screens.retryWhenBack(activity.getWindow().getDecorView(), () -> Screens.pointAt(backend.baseUrl()));
        GoogleMap map = map(activity);
        Screens.waitUntil("the official stores", () -> map.getMarkers().size() == 2);
    }

    @Test
    public void homeStoresTabShowsTheLocator() {
        HomeNonFriendiActivity activity = Robolectric.buildActivity(HomeNonFriendiActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        // The home tab must show the same two official stores as FindStoreActivity.
        GoogleMap map = map(activity);
        Screens.waitUntil("the official stores", () -> map.getMarkers().size() == 2);
    }
}
