// Stand-in for the Places SDK for Android (com.google.android.libraries.places, served by no public registry): starts AutocompleteActivity
// and reads its answer.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.List;

public final class Autocomplete {
    private Autocomplete() {
    }

    public static Place getPlaceFromIntent(Intent intent) {
        String address = intent.getStringExtra(AutocompleteActivity.EXTRA_ADDRESS);
        return Place.builder().setName(address).setAddress(address).build();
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
