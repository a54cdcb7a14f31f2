// Stand-in for the Places SDK for Android (com.google.android.libraries.places, served by no public registry): starts AutocompleteActivity
// and reads its answer: a place named by the address typed there, at the device's position (the
// location last given to LocationServices, none until one is given; there is no geocoder).
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.List;

public final class Autocomplete {
    private Autocomplete() {
    }

    public static Place getPlaceFromIntent(Intent intent) {
        String address = intent.getStringExtra(AutocompleteActivity.EXTRA_ADDRESS);
        Location here = LocationServices.FusedLocationApi.getLastLocation(null);
        return Place.builder().setName(address).setAddress(address)
                .setLatLng(here == null ? null : new LatLng(here.getLatitude(), here.getLongitude())).build();
    }

    public static Status getStatusFromIntent(Intent intent) {
        return new Status(AutocompleteActivity.RESULT_ERROR, "No place was picked.");
    }

    public static class IntentBuilder {
        private String initialQuery;

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
        }

        public IntentBuilder setInitialQuery(String query) {
            initialQuery = query;
            return this;
        }

        public Intent build(Context context) {
            return new Intent(context, AutocompleteActivity.class)
                    .putExtra(AutocompleteActivity.EXTRA_QUERY, initialQuery);
        }
    }
}
