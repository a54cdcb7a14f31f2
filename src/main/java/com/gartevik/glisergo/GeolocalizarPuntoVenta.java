/*
 * Lets the user choose a map position and returns it to the caller as place text plus latitude and
 * longitude strings. onCreate reads the starting address, coordinates and list position from the
 * intent and wires the address field, save, move-marker and recenter controls. It loads the map
 * only once both location permissions are granted, either directly or through
 * onRequestPermissionsResult. onMapReady then seeds the selection from the given coordinates, from
 * geocoding the given address, or from the device's last location. Later changes come from Places
 * autocomplete results in onActivityResult and from the buttons, which write the shared
 * selectedLatLng and placeName that the save button reports.
 */
package com.gartevik.glisergo;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GeolocalizarPuntoVenta extends AppCompatActivity implements OnMapReadyCallback,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Shows the chosen address text; tapping it opens the autocomplete overlay seeded with
     * currentAddress.
     */
    public EditText addressInput;
    /**
     * Null until onMapReady runs; getDeviceLocation, onActivityResult and the move-marker button
     * check it before use, showLocation does not.
     */
    public GoogleMap googleMap;
    /**
     * Set to true before getMapAsync is called so onMapReady can rely on it;
     * onRequestPermissionsResult resets it.
     */
    public Boolean permissionsGranted = false;
    /**
     * Built by init with this activity and installed as the map click listener in onMapReady.
     */
    public GeolocalizarVentaCallback mapLocationListener;
    /**
     * Holds the fused location client, used here only for the device's last known location.
     */
    public FusedLocationProviderClient mGoogleApiClient;
    /**
     * selectedLatLng is the coordinate the save button returns, null until something sets it;
     * markerLatLng is where the move-marker button draws its marker.
     */
    public LatLng selectedLatLng, markerLatLng;
    /**
     * The three intent values are turned into empty strings in onCreate when absent, so the equals
     * checks never see null; placeName holds the title of the last marker drawn by showLocation,
     * and currentAddress seeds the next autocomplete query.
     */
    public String placeName = "", addressText = "", latitudeText = "",
            longitudeText = "", currentAddress = "";
    public Button moveMarkerButton;
    /**
     * Request code for the autocomplete activity, matched in onActivityResult.
     */
    private static final int placeRequestCode = 1;
    /**
     * List position from the caller's intent, -1 when absent, echoed back unchanged in the save
     * result.
     */
    public int position;
    /**
     * Both flags relax the save check: noInitialAddress is set when the intent carried no address,
     * and geocodeFailed when the given address could not be geocoded.
     */
    public boolean noInitialAddress = false, geocodeFailed = false;

    /**
     * Asks the fused client for the last known location and handles it asynchronously. With move
     * false the result also becomes the selection and the camera jumps there; with move true the
     * camera only animates there and the selection is kept. Nothing happens, and no message is
     * shown, while permissions are not granted. The title "My Location" makes showLocation skip
     * the marker and leave placeName untouched.
     */
    public final void getDeviceLocation(final boolean move){
        try{
            if(permissionsGranted){
                mGoogleApiClient.getLastLocation()
                        .addOnCompleteListener(new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(@NonNull Task<Location> task) {
                        // The device's position is the task's Location.
                        if(task.isSuccessful() && task.getResult() != null && googleMap!=null){
                            Location location = task.getResult();
                            double lat = location.getLatitude(),
                                    lng = location.getLongitude();
                            if(!move){
                                selectedLatLng = new LatLng(lat, lng);
                            }
                            showLocation(new LatLng(lat, lng), 11f,
                                    "My Location", move);
                        }else{
                            // Also reached when the device has no location yet or googleMap is
                            // still null, not just when the task fails.
                            Log.d("geodebug", "onComplete: current location is null");
                            Toast.makeText(GeolocalizarPuntoVenta.this,
                                    "No se pudo establecer su ubicación",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }catch (SecurityException e){
            // The location call can throw SecurityException if permission is missing; it is only
            // logged, so the user sees no message.
            Log.e("geodebug", "getDeviceLocation: SecurityException: " + e.getMessage() );
        }
    }

    /**
     * Moves the camera to latLng at the given zoom, instantly when move is false and animated when
     * true. The title "My Location" stands for the device position and adds no marker. Any other
     * title, including the empty string, clears every marker, adds one at latLng and becomes
     * placeName. For example, onMapReady with coordinates but no address passes "", so placeName
     * stays empty and saving then depends on noInitialAddress.
     */
    public final void showLocation(LatLng latLng, float zoom, String title, boolean move){
        if(!move){
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, zoom);
            googleMap.moveCamera(update);
        }else{
            CameraUpdate update_ = CameraUpdateFactory.newLatLngZoom(latLng, zoom);
            googleMap.animateCamera(update_);
        }
        if(!title.equals("My Location")){
            MarkerOptions marker = new MarkerOptions();
            marker.position(latLng);
            marker.title(title);
            // Clearing first keeps at most one marker on the map.
            googleMap.clear();
            googleMap.addMarker(marker);
            placeName = title;
        }
    }

    /**
     * Builds a GoogleApiClient whose connection is managed with the activity lifecycle, with
     * failures routed to onConnectionFailed, then creates the map click callback; onMapReady must
     * call this before installing that callback.
     */
    public final void init() {

        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this).addApi(LocationServices.API);
        builder.enableAutoManage(this, this);
        builder.build();
        mapLocationListener = new GeolocalizarVentaCallback(this);
    }

    /**
     * Picks the starting selection in priority order: given coordinates first, then geocoding the
     * given address, then the device location. Everything here, including map click handling, is
     * set up only when permissions are granted.
     */
    @Override
    public final void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        if (permissionsGranted) {
            // Both coordinate strings must be non-empty; a caller passing only one falls through
            // to the address or device branch.
            if(!latitudeText.equals("") && !longitudeText.equals("")){
                selectedLatLng = new LatLng(
                        Double.parseDouble(latitudeText), Double.parseDouble(longitudeText));
                String title = "";
                if(!addressText.equals("")){
                    title = addressText;
                    addressInput.setText(title);
                }
                // Given coordinates are shown instantly at zoom 15, with the address, if any, as
                // the marker title.
                showLocation(new LatLng(selectedLatLng.latitude, selectedLatLng.longitude),
                        15f, title, false);
                // The selection already comes from the caller, so the move-marker button is
                // hidden.
                moveMarkerButton.setVisibility(View.GONE);
            }else if(!addressText.equals("")){
                //busco la ubicación con esos datos
                String query = addressText;
                LatLng coordinates = null;
                // The lookup asks for at most one result; on IOException the list stays empty and
                // the not-found branch runs.
                Geocoder geocoder = new Geocoder(this);
                List<Address> list = new ArrayList<>();
                try{
                    list = geocoder.getFromLocationName(query, 1);
                }catch (IOException e1){
                    Log.d("geodebug", "geoLocate: IOException: " + e1.getMessage() );
                }
                if(list.size() > 0){
                    Address address = list.get(0);
                    coordinates = new LatLng(address.getLatitude(), address.getLongitude());
                }
                // The field shows the given address whether or not geocoding found it.
                addressInput.setText(addressText);
                if(coordinates != null){
                    selectedLatLng = coordinates;
                    showLocation(new LatLng(coordinates.latitude, coordinates.longitude),
                            15f, addressText, false);
                }else{
                    // Not-found path: warn with a non-cancelable dialog, set geocodeFailed so
                    // saving is still allowed without a place name, and fall back to the device
                    // location as the selection.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Atención");
                    builder.setMessage("No se pudo encontrar la dirección seleccionada");
                    builder.setCancelable(false);
                    builder.setPositiveButton("OK", new OkDialogListener());
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    geocodeFailed = true;
                    getDeviceLocation(false);
                }
            }else getDeviceLocation(false);

            // Rechecks both permissions so the my-location layer is enabled only when one is held;
            // returning here also skips init, the click listener and the camera idle listener
            // below.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // The location dot is shown but the built-in recenter button is hidden; the
            // user_location image calls getDeviceLocation(true) instead.
            this.googleMap.setMyLocationEnabled(true);
            this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            // init must run first because it creates mapLocationListener, which would otherwise
            // still be null here.
            init();
            this.googleMap.setOnMapClickListener(mapLocationListener);

        }
        // Installed whether or not permissions were granted; its handler does nothing.
        this.googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {

            }
        });
    }

    /**
     * Handles the Places autocomplete result. It rebuilds a display address from the place's parts
     * and updates the field and the next autocomplete query. When the place has coordinates and a
     * formatted address, those become the selection, shown with an animated marker.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case placeRequestCode:
                // A cancelled autocomplete matches neither branch and leaves everything unchanged.
                if (resultCode == AutocompleteActivity.RESULT_OK) {
                    Place place = Autocomplete.getPlaceFromIntent(data);
                    if(place.getAddressComponents() != null){
                        String route="", streetNumber="", locality="", administrativeArea="";
                        List<AddressComponent> lstAddressComponent = place.getAddressComponents().asList();
                        for(AddressComponent addressComponent : lstAddressComponent){
                            // Components are matched by the string form of their whole types list,
                            // so only exact lists hit; types [street_number] fills streetNumber,
                            // while a component with any extra type is ignored.
                            switch (addressComponent.getTypes().toString()){
                                case "[administrative_area_level_1, political]":
                                    administrativeArea = addressComponent.getName();
                                    break;
                                case "[locality, political]":
                                    locality = addressComponent.getName();
                                    break;
                                case "[route]":
                                    route = addressComponent.getName();
                                    break;
                                case "[street_number]":
                                    streetNumber = addressComponent.getName();
                                    break;
                            }
                        }
                        // Missing parts stay empty: route Main, number 12, locality X and area Y
                        // give "Main 12, X, Y", while no route and no number give " , X, Y".
                        String fullAddress = route + " " + streetNumber +
                                ", " + locality + ", " + administrativeArea;
                        addressInput.setText(fullAddress);
                        currentAddress = fullAddress;
                        // The formatted address from Places, not fullAddress, becomes the marker
                        // title and placeName; without a map the selection changes but nothing is
                        // drawn.
                        if(place.getLatLng() != null && place.getAddress() != null){
                            selectedLatLng = place.getLatLng();
                            if(googleMap != null){
                                showLocation(new LatLng(selectedLatLng.latitude, selectedLatLng.longitude),
                                        15f, place.getAddress(), true);
                            }
                        }
                    }
                } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                    // Autocomplete errors are only logged.
                    Status status = Autocomplete.getStatusFromIntent(data);
                    Log.i("geodebug", status.getStatusMessage());
                }
                break;
        }
    }

    /**
     * When the caller supplied neither coordinate, this asks before leaving; OK finishes without
     * setResult, so the caller gets RESULT_CANCELED, and Cancelar only closes the dialog. With at
     * least one coordinate string given, back behaves normally.
     */
    @Override
    public final void onBackPressed() {
        if(latitudeText.equals("") && longitudeText.equals("")){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Atención");
            builder.setMessage("¿Desea salir sin guardar ninguna localización?");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });

            builder.setNegativeButton("Cancelar", new CancelDialogListener());
            AlertDialog dialog = builder.create();
            dialog.show();
        }else super.onBackPressed();
    }

    public static final int zeroValue = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geolocalizar_punto_venta);

        // The isTablet resource decides whether portrait is forced.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            // Lock the screen orientation for phones
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Missing extras become -1 or empty strings; an empty address sets noInitialAddress, and
        // currentAddress starts as the given address.
        position = getIntent().getIntExtra("posicion", -1);
        addressText = getIntent().getStringExtra("direccion");
        if(addressText == null) addressText = "";
        latitudeText = getIntent().getStringExtra("latitud");
        if(latitudeText == null) latitudeText = "";
        longitudeText = getIntent().getStringExtra("longitud");
        if(longitudeText == null) longitudeText = "";
        if(addressText.equals("")) noInitialAddress = true;
        currentAddress = addressText;
        addressInput = (EditText) findViewById(R.id.etUbicacion);

        // Places must be initialised before the field's click handler builds the autocomplete
        // intent.
        Places.initialize(getApplicationContext(), getString(R.string.google_maps_key_direction));
        Places.createClient(this);

        mGoogleApiClient = LocationServices.getFusedLocationProviderClient(this);

        addressInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // LAT_LNG, ADDRESS and ADDRESS_COMPONENTS are the fields onActivityResult reads; a
                // place requested without them would lack those values.
                List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG,
                        Place.Field.ADDRESS, Place.Field.ADDRESS_COMPONENTS);

                // Start the autocomplete intent.
                Intent intent = new Autocomplete.IntentBuilder(
                        AutocompleteActivityMode.OVERLAY, fields)
                        .setInitialQuery(currentAddress)
                        .build(GeolocalizarPuntoVenta.this);
                startActivityForResult(intent, placeRequestCode);
            }
        });

        Button btnSave = findViewById(R.id.save_location);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving needs a selection; when none exists, for example because the device
                // location was unavailable, only a toast is shown.
                if(selectedLatLng != null){
                    // A missing place name blocks saving only when an address was given and it
                    // geocoded; with no initial address, or after a failed geocode, the
                    // coordinates alone are returned.
                    if(placeName.equals("") && !noInitialAddress && !geocodeFailed){
                        Toast.makeText(GeolocalizarPuntoVenta.this,
                                "Seleccione un punto del mapa",
                                Toast.LENGTH_LONG).show();
                    }else{
                        // Returns placeName, the coordinates as decimal strings under the same
                        // extra names the intent used for input, and the original position.
                        Intent result = new Intent();
                        result.putExtra("place", placeName);
                        result.putExtra("latitud", String.valueOf(selectedLatLng.latitude));
                        result.putExtra("longitud", String.valueOf(selectedLatLng.longitude));
                        result.putExtra("posicion", position);
                        setResult(RESULT_OK, result);
                        finish();
                    }
                }else{
                    Toast.makeText(GeolocalizarPuntoVenta.this,
                            "No se pudo establecer su ubicación",
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        moveMarkerButton = findViewById(R.id.move_marker);
        moveMarkerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(googleMap == null) return;
                // The selection becomes the current camera centre, while the marker is drawn at
                // markerLatLng titled with the field's text, replacing any other marker.
                selectedLatLng = googleMap.getCameraPosition().target;
                MarkerOptions mapMarker = new MarkerOptions();
                mapMarker.position(markerLatLng);
                mapMarker.title(addressInput.getText().toString());
                googleMap.clear();
                googleMap.addMarker(mapMarker);
                moveMarkerButton.setVisibility(View.GONE);
            }
        });

        ImageView centerLocation = findViewById(R.id.user_location);
        centerLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Recenters with animation; move true keeps the current selection.
                getDeviceLocation(true);
            }
        });

        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};

        // Both fine and coarse permission must be held to load the map now; otherwise both are
        // requested under code 1234, which onRequestPermissionsResult handles.
        if(ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED){

            if(ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED){

                SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.map);
                // Set before getMapAsync so onMapReady sees it.
                permissionsGranted = true;
                mapFragment.getMapAsync(this);
            }else{
                ActivityCompat.requestPermissions(this,
                        permissions, 1234);
            }
        }else{
            ActivityCompat.requestPermissions(this,
                    permissions, 1234);
        }
    }

    /**
     * Starts from false: any denied entry returns early with the map never loaded, and an empty
     * result array also leaves it unloaded. The map is loaded only when every entry is granted.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults){

        permissionsGranted = false;

        switch(requestCode){
            case 1234:
                if (grantResults.length > 0) {
                    for(int i =0 ; i < grantResults.length; i++){
                        if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                            permissionsGranted = false;
                            return;
                        }
                    }
                    permissionsGranted = true;
                    SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.map);
                    mapFragment.getMapAsync(this);
                }
        }
    }

    /**
     * Connection failures of the auto-managed client arrive here and are ignored.
     */
    @Override
    public final void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}
