// Stand-in for Google Play services' FusedLocationProviderApi (com.google.android.gms.location,
// served by no public registry): reads and follows the location given through setMockLocation.
package com.google.android.gms.location;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public interface FusedLocationProviderApi {

    Location getLastLocation(GoogleApiClient client);

    PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener);

    PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener);

    PendingResult<Status> setMockMode(GoogleApiClient client, boolean isMockMode);

    PendingResult<Status> setMockLocation(GoogleApiClient client, Location mockLocation);

    /** The one fused provider of the process. */
    final class Impl implements FusedLocationProviderApi {
        static volatile Location lastLocation;
        static final List<LocationListener> listeners = new CopyOnWriteArrayList<>();

        @Override
        public Location getLastLocation(GoogleApiClient client) {
            return lastLocation == null ? null : new Location(lastLocation);
        }

        /**
         * The client and request are ignored: no interval or priority applies, updates come only
         * when a mock location is set, and a known location is sent at once, on the main thread
         * rather than on the caller's looper thread as in the library.
         */
        @Override
        public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                            final LocationListener listener) {
            listeners.add(listener);
            final Location location = lastLocation;
            if (location != null) {
                deliver(listener, location);
            }
            return new PendingResult<>(Status.RESULT_SUCCESS);
        }

        @Override
        public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            listeners.remove(listener);
            return new PendingResult<>(Status.RESULT_SUCCESS);
        }

        /**
         * Ignored; the library accepts mock locations only after mock mode is turned on, but
         * setMockLocation below works without it.
         */
        @Override
        public PendingResult<Status> setMockMode(GoogleApiClient client, boolean isMockMode) {
            return new PendingResult<>(Status.RESULT_SUCCESS);
        }

        @Override
        public PendingResult<Status> setMockLocation(GoogleApiClient client, Location mockLocation) {
            setLocation(mockLocation);
            return new PendingResult<>(Status.RESULT_SUCCESS);
        }

        static void setLocation(Location location) {
            lastLocation = location == null ? null : new Location(location);
            if (location != null) {
                for (LocationListener l : listeners) {
                    deliver(l, location);
                }
            }
        }

        private static void deliver(final LocationListener listener, final Location location) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    if (listeners.contains(listener)) {
                        listener.onLocationChanged(new Location(location));
                    }
                }
            };
            if (Looper.getMainLooper() != null) {
                new Handler(Looper.getMainLooper()).post(r);
            } else {
                r.run();
            }
        }
    }
}
