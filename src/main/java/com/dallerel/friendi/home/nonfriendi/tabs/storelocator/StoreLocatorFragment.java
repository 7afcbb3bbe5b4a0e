/*
 * Shows stores on a map in two tabs, official stores and dealers. onViewCreated wires the tabs and
 * the marker info window with its call dialog, asks for location permission and starts
 * fetchStores. fetchStores loads KML, splits it into two marker lists and draws the set of the
 * selected tab. Every map action goes through MapUtils.getGoogleMapObservable, so it runs once the
 * map is ready. Lifecycle calls are forwarded to the MapView, and the search action marks a place
 * chosen through autocomplete.
 */
package com.dallerel.friendi.home.nonfriendi.tabs.storelocator;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dallerel.friendi.R;
import com.dallerel.friendi.common.BaseFragment;
import com.dallerel.friendi.common.LoadingLayout;
import com.dallerel.friendi.network.NetworkManager;
import com.dallerel.friendi.util.DialogManager;
import com.dallerel.friendi.util.MapUtils;
import com.dallerel.friendi.util.TrackingUtil;
import com.dallerel.friendi.util.Utils;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class StoreLocatorFragment extends BaseFragment {
    private MapView mapView;
    private LoadingLayout loadingLayout;
    /**
     * Null until fetchStores succeeds. Both show methods return early while their list is null.
     */
    private List<MarkerOptions> officialMarkers;
    private List<MarkerOptions> chargesMarkers;
    /**
     * Kept so onDestroyView can stop a running fetch. Each retry from handleError replaces it.
     */
    private Subscription storesSubscription;

    public static StoreLocatorFragment newInstance() {
        return new StoreLocatorFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the search action never appears.
        setHasOptionsMenu(true);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_store_locator;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The cast holds only while the layout's root view is a LoadingLayout.
        loadingLayout = (LoadingLayout) view;

        mapView = findViewById(R.id.mapView);
        // MapView needs onCreate with the saved state before it can load a map. The lifecycle
        // overrides below forward the rest.
        mapView.onCreate(savedInstanceState);

        TabLayout tabLayout = findViewById(R.id.tabLayout);
        // Tab order fixes the positions: 0 is official stores and 1 is dealers. The listener,
        // fetchStores and trackEventStoreTab all rely on these positions.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.scr_9_5_tab_offical_stores));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.scr_9_5_tab_dealers));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A tab picked before the fetch ends draws nothing, since its list is still null.
                if (tab.getPosition() == 0) {
                    showOfficialStores();
                } else {
                    showSimsAndChargesStores();
                }
                trackEventStoreTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        MapUtils.getGoogleMapObservable(mapView)
                .subscribe(googleMap -> {
                    googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                        @Override
                        public View getInfoWindow(Marker marker) {
                            // Returning null keeps the map's default window frame and has it call
                            // getInfoContents for the inside.
                            return null;
                        }

                        @Override
                        public View getInfoContents(Marker marker) {
                            // A fresh view is inflated, with no parent, each time a window opens.
                            View infoView = getActivity().getLayoutInflater().inflate(R.layout.map_info_window_layout, null);
                            ((TextView) infoView.findViewById(R.id.map_info_title)).setText(marker.getTitle());
                            try {
                                // The snippet holds phone numbers joined by "/". "a/b" fills both
                                // phone lines and "a" only the first, while three or more parts
                                // show only the first. A null snippet makes split throw, and the
                                // window shows just the title.
                                String[] split = marker.getSnippet().split("/");
                                if (split.length > 0) {
                                    ((TextView) infoView.findViewById(R.id.map_info_phone1)).setText(getString(R.string.map_tell, split[0]));
                                }
                                if (split.length == 2) {
                                    TextView secondPhone = infoView.findViewById(R.id.map_info_phone2);
                                    secondPhone.setText(getString(R.string.map_tell, split[1]));
                                }
                            } catch (Exception ex) {
                            }

                            return infoView;
                        }
                    });
                    googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                        @Override
                        public void onInfoWindowClick(Marker marker) {
                            // searched places have no snippet with phone numbers
                            if (marker.getTitle() != null && marker.getSnippet() != null) {
                                String[] split = marker.getSnippet().split("/");

                                if (split.length > 0) {
                                    // Only the first number is offered for a call, even when the
                                    // snippet holds two.
                                    String rawPhone = split[0];

                                    AlertDialog.Builder builder = DialogManager.newBuilder(getContext());
                                    builder.setTitle(R.string.call);
                                    builder.setMessage(getString(R.string.sure_to_call_msg, rawPhone));
                                    builder.setNegativeButton(R.string.general_action_cancel, null);
                                    builder.setPositiveButton(R.string.call, (dialog, which) -> {
                                                String uri = "tel:" + rawPhone;
                                                // ACTION_DIAL opens the dialer with the number
                                                // filled in and needs no call permission. The user
                                                // still places the call.
                                                Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                                                dialIntent.setData(Uri.parse(uri));
                                                startActivity(dialIntent);
                                            }
                                    );
                                    builder.show();
                                }
                            }
                        }
                    });
                });
        // Both run at once, and each waits for the map on its own.
        enableUserLocation();
        fetchStores();
    }

    private void moveCameraToOman() {
        MapUtils.getGoogleMapObservable(mapView)
                .subscribe(googleMap -> {
                    // Fixed centre and zoom 5.88. The camera is reset to them on every tab redraw.
                    LatLng omanLatLng = new LatLng(21.512583, 55.923255);
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(omanLatLng, 5.88f));
                });
    }

    private void enableUserLocation() {
        RxPermissions rxPermissions = RxPermissions.getInstance(getActivity());
        rxPermissions.setLogging(true);
        // The filter passes only a granted result, so a denial leaves the my-location layer off
        // without any message. switchMap then waits for the map and enables the layer on the main
        // thread.
        rxPermissions
                .request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .filter(Boolean::valueOf)
                .observeOn(AndroidSchedulers.mainThread())
                .switchMap(b ->
                        MapUtils.getGoogleMapObservable(mapView)
                )
                .subscribe(googleMap -> {
                    googleMap.setMyLocationEnabled(true);
                });
    }

    private void fetchStores() {
        // Loading is shown once the map is ready. KML markers are split into official (first) and
        // dealer (second) lists, then the set of the selected tab is drawn.
        storesSubscription = MapUtils.getGoogleMapObservable(mapView).doOnNext(it ->
                loadingLayout.showLoading())
                .switchMap(googleMap -> NetworkManager.instance.api.getStoresKml())
                .map(it -> it.body().getData().getKml())
                .map(MapUtils::getStoresMarkers)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(it -> {
                    officialMarkers = it.first;
                    chargesMarkers = it.second;
                    // Draws the selected tab here, because a tab picked during loading drew
                    // nothing.
                    if (((TabLayout) findViewById(R.id.tabLayout)).getSelectedTabPosition() == 0) {
                        showOfficialStores();
                    } else {
                        showSimsAndChargesStores();
                    }
                }, err -> handleError(err));
    }

    private void handleError(Throwable err) {
        // Every error shows the retry view, whose button fetches again.
        loadingLayout.showRetry(err).getRetryButtonClickObservable().subscribe(v -> fetchStores());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the MapView store its own state in the bundle that onCreate later gets back.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // Logs a page view on every resume, with the prefix from Utils.trackingNonFriendiExt.
        TrackingUtil.fireOpenPageEvent(Utils.trackingNonFriendiExt() + "Help_StoreLocator_F");

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops a fetch still running, so its answer never reaches the destroyed map and layout.
        if (storesSubscription != null) storesSubscription.unsubscribe();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_store_locator, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true because the search is handled here. Other items go to the parent.
        if (item.getItemId() == R.id.action_search) {
            startPlaceAutoCompleteSearch();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Matched in onActivityResult to pick out the autocomplete result.
     */
    private static final int REQUEST_CODE_AUTOCOMPLETE = 987;

    private void startPlaceAutoCompleteSearch() {
        try {

            // MODE_OVERLAY shows the search over this screen.
            Intent intent =
                    new PlaceAutocomplete
                            .IntentBuilder(PlaceAutocomplete.MODE_OVERLAY)
                            .build(getActivity());
            startActivityForResult(intent, REQUEST_CODE_AUTOCOMPLETE);
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
            // When Play services are missing or need repair the search does not open. The message
            // only goes to the Crashlytics log.
            FirebaseCrashlytics.getInstance().log(e.getMessage());

            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_AUTOCOMPLETE) {
            // A cancelled search, or any other result code, does nothing.
            if (resultCode == Activity.RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(getContext(), data);
                if (place != null) {
                    showPlaceOnMap(place);
                }
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                // The error status is only printed, and the screen does not change.
                Status status = PlaceAutocomplete.getStatus(getContext(), data);
                System.err.println("PlacesAutocomplete Error:" + status.getStatusMessage());
            }
        }
    }

    private void showPlaceOnMap(Place place) {
        MapUtils.getGoogleMapObservable(mapView)
                .subscribe(googleMap -> {
                            // The place marker has a title but no snippet, so its info window
                            // shows no phone and clicking it opens no dialog.
                            MarkerOptions options = new MarkerOptions();
                            options.position(place.getLatLng());
                            options.title(place.getName().toString());
                            googleMap.addMarker(options);
                            // Animates to zoom 10 on the place. The marker stays until a tab
                            // redraw clears the map.
                            googleMap.
                                    animateCamera(CameraUpdateFactory.newLatLngZoom(place.getLatLng(), 10f));
                        }
                );
    }

    private void showOfficialStores() {
        // Until fetchStores fills the lists there is nothing to draw; it then shows the selected tab.
        if (officialMarkers == null) return;
        MapUtils.getGoogleMapObservable(mapView)
                .subscribe(googleMap -> {
                    // clear removes every marker, a searched place included, before this tab's set
                    // is drawn.
                    googleMap.clear();
                    for (MarkerOptions mo : officialMarkers) {
                        googleMap.addMarker(mo);
                    }
                    // Loading ends only here, after the markers are on the map.
                    loadingLayout.hideLoading();
                    moveCameraToOman();
                });
    }

    private void showSimsAndChargesStores() {
        // Same steps as showOfficialStores, using the dealer list.
        if (chargesMarkers == null) return;
        MapUtils.getGoogleMapObservable(mapView)
                .subscribe(googleMap -> {
                    googleMap.clear();
                    for (MarkerOptions mo : chargesMarkers) {
                        googleMap.addMarker(mo);
                    }
                    loadingLayout.hideLoading();
                    moveCameraToOman();
                });
    }

    /**
     * Logs one analytics event for position 0 or 1. Any other position logs nothing.
     */
    public void trackEventStoreTab(int position) {
        if (position == 0) {

            TrackingUtil.logEvent(Utils.trackingNonFriendiExt() + "Help_Store_Kiosk", "Help",
                    "Click SL and select official store", "Help/Store Locator/ Official Stores");
        } else if (position == 1) {

            TrackingUtil.logEvent(Utils.trackingNonFriendiExt() + "Help_Store_Dealers", "Help",
                    "Click SL and select FRiENDi dealers", "Help/Store Locator/ FRiENDi dealers");
        }
    }
}
