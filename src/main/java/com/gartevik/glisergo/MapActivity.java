/*
 * Shows a location on a map, as a marker at either coordinates passed in the launching intent or
 * the device's current position. onCreate builds the screen, asks for the map and, once fine
 * location permission is granted, runs MarketLocationTask. That task reads and geocodes the intent
 * extras off the main thread, then builds the toolbar title, the GoogleApiClient and the
 * LocationRequest. onConnected then requests updates and checks location settings, and the first
 * onLocationChanged that finds the map ready places the marker and disconnects. latitude,
 * longitude and fromExtras are shared by all these steps, and fromExtras stops device positions
 * from overwriting intent coordinates.
 */
package com.gartevik.glisergo;

import android.Manifest;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import dialogs.ProgressWaitDialog;
import dialogs.DialogCancelListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * The activity is its own map, location and connection callback, so these fields carry state from
 * one Google API callback to the next.
 */
public class MapActivity extends AppCompatActivity implements LocationListener,
        OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Fallback marker position for when onLocationChanged receives no location; onPostExecute
     * replaces it with the task's latitude and longitude.
     */
    public LatLng defaultLatLng = new LatLng(-31.62046, -60.6947698);
    /**
     * Both request codes are 1 but never clash: this one is compared only in onActivityResult, the
     * permission one only in onRequestPermissionsResult.
     */
    private static final int REQUEST_CHECK_SETTINGS = 1;
    private static final int REQUEST_LOCATION_PERMISSION = 1;
    /**
     * LocationRequest intervals are in milliseconds: an update every 10 s normally, and none more
     * often than every 1 s.
     */
    private static final int UPDATE_INTERVAL = 10000;
    private static final int FASTEST_INTERVAL = 1000;
    /**
     * Restored from saved state in onCreate and saved in onSaveInstanceState; onConnected reads
     * the last known position into a local of the same name, not into this field.
     */
    public Location lastLocation;
    /**
     * True once the task found a "lat" extra; from then on latitude and longitude keep the
     * intent's values and device updates only trigger drawing.
     */
    public boolean fromExtras;
    public String marketName;
    public String marketTitle;
    /**
     * Boxed coordinates of the marker, null until the task or a location update sets them.
     */
    public Double latitude;
    public Double longitude;
    public GoogleMap map;
    public LocationRequest locationRequest;
    public GoogleApiClient apiClient;
    public String vendor;
    public String reportType;
    public String reportItem;
    public boolean addressesMatch;
    public String clientAddress;
    public Button cancelButton;
    public Button confirmButton;
    public Toolbar toolbar;
    public MarketLocationTask locationTask;
    /**
     * Info-window adapter handed to the map before each marker is added; it stays null without
     * usable intent coordinates, and a null adapter leaves the map's default info window.
     */
    public GoogleMap.InfoWindowAdapter cameraChangeListener;

    public static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    @Override
    public final void onMapReady(GoogleMap geoHelper)
    {

        // Kept for onLocationChanged and onOptionsItemSelected, which do nothing while it is null.
        map = geoHelper;

        try
        {
            // Throws SecurityException without location permission, as when the map is ready
            // before the user answers the prompt; the catch only logs so the map still shows.
            map.setMyLocationEnabled(true);
            map.getUiSettings().setMyLocationButtonEnabled(true);

        } catch (SecurityException se) {
            Log.e("Exception: %s", se.getMessage());
        }
    }

    @Override
    public final void onConnected(Bundle bundle) {

        // Continue only when at least one location permission is granted
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) return;

        // May be null when the device has no recent position; it only seeds latitude and longitude
        // below.
        Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);

        // Updates arrive in onLocationChanged, which removes them again after the first one it
        // draws.
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);

        // Keeps a null locationRequest out of the settings request.
        ArrayList<LocationRequest> requestList = new ArrayList<>();
        if (locationRequest != null) {
            requestList.add(locationRequest);
        }
        // The answer to the resolution dialog comes back to onActivityResult with
        // REQUEST_CHECK_SETTINGS, where a cancel closes the screen.
        LocationServices.SettingsApi.checkLocationSettings(apiClient, new LocationSettingsRequest.Builder().addAllLocationRequests(requestList).setAlwaysShow(true).build())
                .setResultCallback(new ResultCallback() {

                    @Override
                    public final void onResult(Result response) {
                        // The raw ResultCallback delivers a plain Result; checkLocationSettings
                        // produces a LocationSettingsResult, so the cast holds.
                        LocationSettingsResult result = (LocationSettingsResult) response;
                        Status status = result.getStatus();
                        // The location settings need to be resolved by the user
                        if (status.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                            // A failed start is ignored and the screen stays open.
                            try {
                                status.startResolutionForResult(MapActivity.this, REQUEST_CHECK_SETTINGS);
                            } catch (IntentSender.SendIntentException e) {
                            }
                        }
                    }
                });

        // Seeds the coordinates only when the intent gave none, so a menu redraw has a position
        // before the first update.
        if (lastLocation != null) {
            if (!fromExtras) {
                latitude = lastLocation.getLatitude();
                longitude = lastLocation.getLongitude();
            }
        }
    }

    @Override
    public final void onConnectionSuspended(int cause) {

    }

    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult) {

        // A resolvable problem opens the Play services dialog with code 9000; onActivityResult
        // acts only on REQUEST_CHECK_SETTINGS, so nothing follows when that dialog returns.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, 9000);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            Log.i("MapActivity", "Location services connection failed with code " + connectionResult.getErrorCode());
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Only the saved location is read back; the saved camera position is not used here.
        if (savedInstanceState != null) {
            lastLocation = savedInstanceState.getParcelable("location");
        }

        // Phones are locked to portrait; tablets may rotate.
        if (!this.getResources().getBoolean(R.bool.isTablet)) {
            this.setRequestedOrientation(0x01); //portrait
        }

        // The no-title feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_map);

        // Starts empty so the later equals comparison works even when geocoding fails.
        clientAddress = "";

        cancelButton = (Button)findViewById(R.id.btnCancel);
        confirmButton = (Button)findViewById(R.id.btnConfirm);
        confirmButton.setEnabled(true);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                finish();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Returns the coordinates as strings under "lat" and "lon"; String.valueOf turns a
                // null coordinate into the text "null".
                Intent resultIntent = new Intent();
                resultIntent.putExtra("lat", String.valueOf(latitude));
                resultIntent.putExtra("lon", String.valueOf(longitude));
                setResult(RESULT_OK, resultIntent);
                Toast.makeText(MapActivity.this, "Ubicación guardada correctamente",
                        Toast.LENGTH_LONG).show();
                finish();
            }
        });

        // With confirm hidden, the user can only leave through the exit button.
        confirmButton.setVisibility(View.GONE);
        cancelButton.setText("SALIR");

        // Defaults for the marker text; the task overwrites them from the intent extras.
        marketName = "";
        vendor = "";
        marketTitle = getString(R.string.default_info_title);

        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);

        // Runtime permission is checked only above Lollipop; older versions start the task at
        // once.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP ) {

            // True while fine location is still missing, meaning it must be requested.
            boolean permission = true;

            if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                permission = false;
            }

            // The task then waits for onRequestPermissionsResult.
            if (permission) {
                androidx.core.app.ActivityCompat.requestPermissions(this, LOCATION_PERMISSIONS, REQUEST_LOCATION_PERMISSION);
            }

            if (!permission) {
                locationTask = new MarketLocationTask();
                locationTask.execute();
            }

        } else {
            locationTask = new MarketLocationTask();
            locationTask.execute();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.current_place_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.option_get_place);
        // Hidden every time the menu is built, so the redraw in onOptionsItemSelected is not
        // offered from it.
        menuItem.setVisible(false);

        return true;
    }

    @Override
    public final void onLocationChanged(Location location) {

        // Updates arriving before onMapReady are dropped; updates stay registered, so a later one
        // draws the marker.
        if (map == null) {
            return;
        }

        MarkerOptions mapMarker = new MarkerOptions();

        // With fromExtras the marker goes to the intent's point and the device position is
        // ignored; otherwise it goes to the new position, both at zoom 15.
        if (location != null) {

            if (!fromExtras) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }

            mapMarker.title(marketTitle);
            mapMarker.position(new LatLng(latitude, longitude));
            mapMarker.snippet(marketName);

            map.setInfoWindowAdapter(cameraChangeListener);
            map.addMarker(mapMarker);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude,
                    longitude), 15F));

        } else {

            // Without a location the marker falls back to defaultLatLng and the my-location button
            // is turned off.
            mapMarker.title(marketTitle);
            mapMarker.position(defaultLatLng);
            mapMarker.snippet(marketName);

            map.setInfoWindowAdapter(cameraChangeListener);
            map.addMarker(mapMarker);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLatLng, 15F));
            map.getUiSettings().setMyLocationButtonEnabled(false);
        }

        // Removing updates and disconnecting makes this a one-time placement; later movement does
        // not move the marker until onResume reconnects and a new update adds another.
        if (apiClient != null) {
            if (apiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
                apiClient.disconnect();
            }
        }

        // Keeps the drawn position so the menu redraw reuses it.
        if (!fromExtras && location != null) {

            latitude = location.getLatitude();
            longitude = location.getLongitude();

            if (latitude == null) {
                latitude = (double) 0;
            }
            if (longitude == null) {
                longitude = (double) 0;
            }
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        // Adds another marker at the current coordinates and recenters; earlier markers stay, and
        // true is returned for every item.
        if(item.getItemId() == R.id.option_get_place) {

            if (map != null) {

                LatLng position = new LatLng(latitude, longitude);

                MarkerOptions mapMarker = new MarkerOptions();
                mapMarker.title(marketTitle);
                mapMarker.position(position);
                mapMarker.snippet(marketName);

                map.setInfoWindowAdapter(cameraChangeListener);
                map.addMarker(mapMarker);
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15F));
            }
        }
        return true;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // apiClient exists only after the task has finished; disconnecting stops updates while the
        // screen is hidden.
        if (apiClient != null) {
            if (apiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
                apiClient.disconnect();
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                                 String[] permissions,
                                                 int[] grantResults) {

        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            // An empty grantResults, as when the prompt is interrupted, counts as a denial: the
            // user is told and the screen closes.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                locationTask = new MarketLocationTask();
                locationTask.execute();
            } else {

                Toast.makeText(MapActivity.this,
                        getString(R.string.permission), Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Before the task has built apiClient this does nothing, and onPostExecute makes the
        // connect instead.
        if (apiClient != null) {
            apiClient.connect();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState)
    {
        // Nothing is saved before onMapReady.
        if (map != null) {
            outState.putParcelable("camera_position", map.getCameraPosition());
            outState.putParcelable("location", lastLocation);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Declining the location settings dialog closes the screen; any other result or request
        // code is ignored.
        if (requestCode == REQUEST_CHECK_SETTINGS) {

            if (resultCode == RESULT_CANCELED) {

                finish();
            }
        }
    }

    /**
     * Reads the launch intent on a background thread, geocoding included, then on the main thread
     * sets the title and starts location services; the values it reads land in the outer
     * activity's fields.
     */
    public final class MarketLocationTask extends AsyncTask<Void, Void, Boolean> {

        public ProgressWaitDialog dialog;
        public String title = "";
        /** The screen, for the info window built from this task (MapInfoWindowAdapter). */
        public final MapActivity activity = MapActivity.this;

        @Override
        public final void onPreExecute() {
            // Its cancel callback stops this task and closes the screen.
            dialog = new ProgressWaitDialog(MapActivity.this,
                    getString(R.string.geolocalizando), false);

            dialog.cancelCallback = new DialogCancelListener() {
                @Override
                public final void onCancel() {
                    // Reaches this task through locationTask, which each start assigns before
                    // execute.
                    getMapActivity().locationTask.cancel(true);
                    getMapActivity().finish();
                }
            };

            dialog.show();
        }

        @Override
        public final Boolean doInBackground(Void... voids) {

            // Stays true unless the intent has "lat" but it is empty; false makes onPostExecute
            // report and finish.
            boolean result = true;

            if (getIntent().hasExtra("lat")) {

                latitude = 0.0;
                longitude = 0.0;
                fromExtras = true;

                marketTitle = getIntent().getStringExtra("markettitle");
                marketName = getIntent().getStringExtra("marketname");
                vendor = getIntent().getStringExtra("vendedor");

                // Missing report type and item default to "pedido" and "el", used only in the
                // failure toast.
                reportType = (getIntent().hasExtra("tiporeporte") ?
                        getIntent().getStringExtra("tiporeporte") : "pedido");

                reportItem = (getIntent().hasExtra("articuloreporte") ?
                        getIntent().getStringExtra("articuloreporte") : "el");

                String intentLatString = getIntent().getStringExtra("lat");

                // An empty "lat" means no place to show; "lon" is not read then.
                if (intentLatString.equals("")) {
                    result = false;
                } else {

                    // Commas become dots before parsing, so "-31,62" reads as -31.62.
                    latitude = Double.parseDouble(getIntent().getStringExtra("lat").replace(",", "."));
                    longitude = Double.parseDouble(getIntent().getStringExtra("lon").replace(",", "."));

                    Geocoder geocoder = new Geocoder(MapActivity.this,
                            Locale.getDefault());

                    // Reset before geocoding so any failure below leaves it false.
                    addressesMatch = false;

                    // Any failure here, such as a missing "latcliente" extra, an empty geocoder
                    // result hitting get(0), or a network error, is logged and skipped, so the
                    // snippet may lack the client address.
                    try {
                        Double clientLatitude = Double.parseDouble(getIntent().getStringExtra("latcliente").replace(",", "."));
                        Double clientLongitude = Double.parseDouble(getIntent().getStringExtra("loncliente").replace(",", "."));

                        // At most one address is asked for; only its first line is used.
                        List<Address> clientAddressList = geocoder.getFromLocation(clientLatitude, clientLongitude, 1);

                        Address clientAddress = clientAddressList.get(0);

                        MapActivity.this.clientAddress = clientAddress.getAddressLine(0);

                        // The client address becomes a second line of the marker snippet.
                        marketName += "\n" + MapActivity.this.clientAddress;

                        List<Address> controlAddressList = geocoder.getFromLocation(latitude, longitude, 1);

                        Address controlAddress = controlAddressList.get(0);

                        String controlAddressLine = controlAddress.getAddressLine(0);
                        // True only when the client address is non-empty and equals the first
                        // address line for the intent coordinates.
                        addressesMatch = !MapActivity.this.clientAddress.equals("") && MapActivity.this.clientAddress.equals(controlAddressLine);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // The title is the part after the first " | " in marketTitle, plus " | "
                        // and marketName when that is not empty: "A | B" with marketName "X" gives
                        // "B | X"; with no separator index 1 throws and the whole marketTitle is
                        // used.
                        String tit = marketTitle.split(" \\| ")[1];
                        tit += marketName.equals("") ? "" : " | " + marketName;
                        title = tit;
                    } catch(Exception e) {
                        e.printStackTrace();
                        title = marketTitle;
                    }

                    cameraChangeListener = new MapInfoWindowAdapter(this);
                }
            } else {
                // Without a "lat" extra the task always succeeds and starts from these constant
                // coordinates until a device position replaces them.
                fromExtras = false;
                latitude = -31.62046;
                longitude = -60.6947698;
            }

            return result;
        }

        @Override
        public final void onPostExecute(Boolean result) {

            if (result) {

                toolbar = (Toolbar) findViewById(R.id.toolbar);
                toolbar.setTitle(title);
                setSupportActionBar(toolbar);

                // The fallback marker point becomes the task's coordinates, so a null location
                // still shows the intended place.
                defaultLatLng = new LatLng(latitude, longitude);

                // Location services start only after the extras are read, so onConnected and
                // onLocationChanged already see fromExtras and the coordinates.
                GoogleApiClient.Builder builder = new GoogleApiClient.Builder(MapActivity.this);

                builder.addConnectionCallbacks(MapActivity.this);
                builder.addOnConnectionFailedListener(MapActivity.this);
                builder.addApi(LocationServices.API);

                apiClient = builder.build();

                apiClient.connect();

                // Balanced power accuracy with the intervals above; stored in the field for
                // onConnected's update and settings calls.
                LocationRequest locationRequest = LocationRequest.create();
                locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                locationRequest.setInterval(UPDATE_INTERVAL);
                locationRequest.setFastestInterval(FASTEST_INTERVAL);

                MapActivity.this.locationRequest = locationRequest;
                dialog.dismiss();

            } else {
                // Reached only when "lat" was present but empty; with no report extras the toast
                // reads "No se puede localizar el pedido".
                Toast.makeText(MapActivity.this,
                        "No se puede localizar " + reportItem + " " + reportType,
                        Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                finish();
            }
        }

        /**
         * Gives the anonymous cancel listener the activity.
         */
        final MapActivity getMapActivity() {
           return MapActivity.this;
        }
    }
}
