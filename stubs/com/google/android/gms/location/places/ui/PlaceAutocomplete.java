package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the legacy Places API's PlaceAutocomplete (com.google.android.gms:play-services-places
 * of this generation is not served by the registry, and its search screen needs Google Play services).
 * IntentBuilder makes an Intent with the ACTION below and no target component: no search screen is
 * bundled here. Whoever answers it (a test) returns RESULT_OK with the chosen place as the EXTRA_*
 * extras, or RESULT_ERROR with a Status under EXTRA_STATUS; getPlace and getStatus read them back.
 */
public class PlaceAutocomplete {
    public static final int MODE_FULLSCREEN = 1;
    public static final int MODE_OVERLAY = 2;
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER;

    public static final String ACTION = "com.google.android.gms.location.places.ui.PICK_PLACE";
    public static final String EXTRA_MODE = "mode";
    public static final String EXTRA_PLACE_NAME = "place_name";
    public static final String EXTRA_PLACE_LATITUDE = "place_latitude";
    public static final String EXTRA_PLACE_LONGITUDE = "place_longitude";
    public static final String EXTRA_STATUS = "status";

    public static class IntentBuilder {
        private final int mode;

        public IntentBuilder(int mode) {
            this.mode = mode;
        }

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(ACTION).putExtra(EXTRA_MODE, mode);
        }
    }

    /** The picked place, or null when the result carries none. */
    public static Place getPlace(Context context, Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_PLACE_NAME) || !intent.hasExtra(EXTRA_PLACE_LATITUDE)
                || !intent.hasExtra(EXTRA_PLACE_LONGITUDE)) {
            return null;
        }
        return new Place(intent.getStringExtra(EXTRA_PLACE_NAME), new LatLng(
                intent.getDoubleExtra(EXTRA_PLACE_LATITUDE, 0), intent.getDoubleExtra(EXTRA_PLACE_LONGITUDE, 0)));
    }

    /** The Status the result carries, or a plain error status when it carries none. */
    public static Status getStatus(Context context, Intent intent) {
        Status status = intent == null ? null : intent.getParcelableExtra(EXTRA_STATUS);
        return status != null ? status : new Status(CommonStatusCodes.ERROR, "No status in the result");
    }
}
