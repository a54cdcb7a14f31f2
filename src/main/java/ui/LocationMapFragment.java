/*
 * Shows one marker on a Google map at coordinates passed in the fragment arguments, with an
 * optional zoom and a snippet text. onCreateView inflates the layout, creates the MapView under a
 * relaxed StrictMode policy, reads the arguments and requests the map asynchronously; the ready
 * callback adds the marker and moves the camera. The lifecycle overrides forward resume, pause,
 * destroy and low-memory events to the MapView. Without arguments the map view is still created,
 * but the map is never requested, so no marker appears.
 */
package ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.gartevik.glisergo.R;

public class LocationMapFragment extends Fragment {

    public MapView mapView;
    public GoogleMap googleMap;
    /**
     * Used when the arguments lack "zoom".
     */
    public int zoom = 17;
    /**
     * Both stay 0.0 if the arguments omit them, which puts the marker at latitude 0, longitude 0.
     */
    public double latitude, longitude;
    /**
     * Read from the "emailFiltro" key and shown as the marker's snippet.
     */
    public String emailFilter;

    public LocationMapFragment() {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.location_fragment, container, false);

        mapView = (MapView) v.findViewById(R.id.mapView);

        // create the map view's content with a permissive thread policy
        StrictMode.ThreadPolicy threadPolicy = StrictMode.getThreadPolicy();
        // The relaxed policy is built from the current one, and the finally block restores the
        // original even if onCreate throws.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(threadPolicy).permitAll().build());
        try {
            mapView.onCreate(savedInstanceState);
        } finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }

        // resume the map view right away
        // Resumed here as well as in onResume.
        mapView.onResume();

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // Each read falls back to the field's current value when the key is missing.
            latitude = bundle.getDouble("latitude", latitude);
            longitude = bundle.getDouble("longitude", longitude);
            emailFilter = bundle.getString("emailFiltro", emailFilter);
            zoom = bundle.getInt("zoom", zoom);
            

            try {
                // A failure here is only printed; the map is still requested below.
                MapsInitializer.initialize(getActivity().getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }

            OnMapReadyCallback mapReadyCallback = new OnMapReadyCallback() {
                @Override
                public final void onMapReady(GoogleMap map) {
                    googleMap = map;
                    // Either fine or coarse location is enough. With neither, the my-location layer
                    // stays off, but the marker is still added and the camera still moves.
                    boolean permissionsOK = androidx.core.content.ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) ==
                            PackageManager.PERMISSION_GRANTED || androidx.core.content.ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) ==
                            PackageManager.PERMISSION_GRANTED;

                    // Enabling the my-location layer without either permission would throw a
                    // SecurityException, hence the check.
                    if (permissionsOK)
                        googleMap.setMyLocationEnabled(true);

                    //Initialize the GoogleMap
                    LatLng ubicacion = new LatLng(latitude, longitude);
                    final MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(ubicacion);
                    markerOptions.title("Ubicación seleccionada");
                    markerOptions.snippet(emailFilter);
                    googleMap.addMarker(markerOptions);
                    // Tilt and bearing are 0, giving a flat, north-up view centred on the marker.
                    CameraPosition cameraPosition = new CameraPosition(ubicacion, zoom, 0, 0);

                    // move the camera to the selected position
                    googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                }
            };

            mapView.getMapAsync(mapReadyCallback);
        }

        return v;
    }

    @Override
    public final void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public final void onPause() {
        super.onPause();
        mapView.onPause();
    }

}
