// Stand-in for Google Play services' LocationServices (com.google.android.gms.location, served by no
// public registry): the fused location provider answers with the location last given to it through
// setMockLocation (none until then), and location settings are always satisfied.
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.api.Api;

public class LocationServices {
    public static final Api<Object> API = new Api<>("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi.Impl();
    public static final SettingsApi SettingsApi = new SettingsApi.Impl();

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
