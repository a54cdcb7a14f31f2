// Stand-in for the Google Maps Android API (com.google.android.gms.maps, served by no public registry).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
