package ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.gartevik.glisergo.R;

/**
 * Shows one marker at the latitude and longitude passed in the arguments.
 */
public class LocationMapFragment extends Fragment {

    public MapView mapView;
    public p6.c_2 googleMap;
    /**
     * Default zoom, kept unless the arguments carry "zoom".
     */
    public int zoom = 17;
    public double latitude, longitude;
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
        a6.a_2 createLifecycle = mapView.d;
        StrictMode.ThreadPolicy threadPolicy = StrictMode.getThreadPolicy();
        // The relaxed thread policy applies only to the creation step. The finally block restores
        // the previous policy even when creation throws.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(threadPolicy).permitAll().build());
        try {
            createLifecycle.d(savedInstanceState, new a6.g_2(createLifecycle, savedInstanceState));
            if (createLifecycle.a == null) {
                a6.a_2.b(mapView);
            }
        } finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }

        // resume the map view right away
        a6.a_2 resumeLifecycle = mapView.d;
        // Resumed here as well as in onResume.
        resumeLifecycle.d(null, new a6.k_2(resumeLifecycle));

        Bundle bundle = this.getArguments();
        // Without arguments no ready callback is registered, so no marker is added and the camera
        // is never moved.
        if (bundle != null) {
            // Missing keys keep the current field values: 0.0 for the coordinates, null for the
            // email, 17 for the zoom.
            latitude = bundle.getDouble("latitude", latitude);
            longitude = bundle.getDouble("longitude", longitude);
            emailFilter = bundle.getString("emailFiltro", emailFilter);
            zoom = bundle.getInt("zoom", zoom);
            

            try {
                // A failure here is only logged, and the map setup continues.
                p6.d_2.a(getActivity().getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }

            p6.e mapReadyCallback = new p6.e() {
                @Override
                public final void k4(p6.c_2 map) {
                    googleMap = map;
                    // Either fine or coarse location is enough. With neither, the callback returns
                    // before adding the marker or moving the camera.
                    boolean permissionsOK = b0.a_2.a(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) ==
                            PackageManager.PERMISSION_GRANTED || b0.a_2.a(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) ==
                            PackageManager.PERMISSION_GRANTED;

                    if (!permissionsOK)
                        return;
                    googleMap.g();

                    //Initialize the GoogleMap
                    LatLng ubicacion = new LatLng(latitude, longitude);
                    final r6.e markerOptions = new r6.e();
                    markerOptions.o(ubicacion);
                    markerOptions.e = "Ubicación seleccionada";
                    markerOptions.f = emailFilter;
                    googleMap.a(markerOptions);
                    // Tilt and bearing are both 0, so the view points straight down with north up.
                    CameraPosition cameraPosition = new CameraPosition(ubicacion, zoom, 0, 0);

                    // build the camera update for the selected position
                    a6.b_2 cameraUpdate;
                    try {
                        q6.a_2 cameraUpdateFactory = p6.b_2.a;
                        s5.b_2.j(cameraUpdateFactory, "CameraUpdateFactory is not initialized");
                        cameraUpdate = cameraUpdateFactory.p0(cameraPosition);
                        s5.b_2.i(cameraUpdate);
                    } catch (RemoteException e) {
                        throw new r6.h_2(e);
                    }

                    // move the camera there
                    try {
                        googleMap.a.w(cameraUpdate);
                    } catch (RemoteException e) {
                        throw new r6.h_2(e);
                    }

                }
            };

            // deliver the map now if it is ready, otherwise queue the callback
            s5.b_2.e("getMapAsync() must be called on the main thread");
            p6.j_2 mapLifecycle = mapView.d;
            a6.c_2 mapDelegate = mapLifecycle.a;
            if (mapDelegate != null) {
                p6.i readyDelegate = (p6.i) mapDelegate;
                try {
                    readyDelegate.b.n(new p6.h_2(mapReadyCallback, 0));
                } catch (RemoteException e) {
                    throw new r6.h_2(e);
                }
            } else {
                mapLifecycle.i.add(mapReadyCallback);
            }
        }

        return v;
    }

    @Override
    public final void onResume() {
        super.onResume();
        a6.a_2 lifecycle = mapView.d;
        lifecycle.d(null, new a6.k_2(lifecycle));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        a6.a_2 lifecycle = mapView.d;
        a6.c_2 delegate = lifecycle.a;
        if (delegate != null) {
            delegate.a();
        } else {
            lifecycle.c(1);
        }
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        a6.c_2 delegate = mapView.d.a;
        if (delegate != null) {
            delegate.onLowMemory();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        a6.a_2 lifecycle = mapView.d;
        a6.c_2 delegate = lifecycle.a;
        if (delegate != null) {
            delegate.f();
        } else {
            lifecycle.c(5);
        }
    }

}
