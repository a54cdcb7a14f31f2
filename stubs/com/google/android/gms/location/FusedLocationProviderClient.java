// Stand-in for Google Play services' FusedLocationProviderClient (com.google.android.gms.location,
// served by no public registry): the same fused provider as LocationServices.FusedLocationApi.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {
    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    public Task<Location> getLastLocation() {
        Location location = FusedLocationProviderApi.Impl.lastLocation;
        return Tasks.forResult(location == null ? null : new Location(location));
    }

    /**
     * Ignored: mock locations are taken here whether or not mock mode is on, unlike the library.
     */
    public Task<Void> setMockMode(boolean isMockMode) {
        return Tasks.forResult(null);
    }

    public Task<Void> setMockLocation(Location mockLocation) {
        FusedLocationProviderApi.Impl.setLocation(mockLocation);
        return Tasks.forResult(null);
    }
}
