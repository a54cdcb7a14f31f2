/*
 * Shows a set of destinations as markers on a Google map and can draw a driving route from the
 * device location to each one. init installs the info window adapter and calls populateMarkers;
 * that hook fills routes and calls setupLocationAndMap, which connects the fused location client
 * and requests the map. onConnected starts location updates and a settings check, and a location
 * update then adds the markers and fits the camera around them. The route menu action chains a
 * download task and a parse task for each record, and each pair redraws its marker and polyline.
 * Marker tags hold an "@"-joined string, which info window clicks split to find the selected
 * entry.
 */
package com.gartevik.glisergo;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import modelos.UsuarioModel;
import parser.DirectionsParser;
import app.async.TourRunner;

import org.json.JSONObject;

public class MultiMapActivity extends AppCompatActivity implements
		LocationListener, OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    // Permisos de ubicacion solicitados al usuario.
    public static final String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    /**
     * Each element is a List whose item 0 is a MarkerOptions; items 1 to 3 are joined with "@"
     * into the marker tag, both in onLocationChanged and in DirectionsParseTask.
     */
    public ArrayList routes;
    /**
     * Tag string of the marker whose info window was last clicked.
     */
    public String markerData;
    public String remitoNumber;
    public String title;
    private LatLng currentLocation = new LatLng(-31.62046, -60.6947698);
    public Location lastLocation;
    public UsuarioModel usuario;

    public HashMap<String, String> extras;

    public GoogleMap geoMap;
    public ProgressBar progressBar;
    /**
     * Collects every marker position that is added, from onLocationChanged and from each parse
     * task. It is never reset, so positions from earlier passes stay inside the camera bounds.
     */
    public LatLngBounds.Builder boundsBuilder;

    public Toolbar toolbar;
    public GoogleMap.InfoWindowAdapter infoWindowAdapter;

    /**
     * Origin of the direction requests. setupLocationAndMap gives them default values, and
     * onConnected and onLocationChanged overwrite them with real fixes.
     */
    public Double latitude, longitude;
    public String address;
	public GoogleApiClient apiClient;
	public LocationRequest locationRequest;

    /**
	 * Callback para las peticiones de permisos.
	 * 
	 * @param requestCode
	 *            El {@code requestCode} utilizado para el resultado de la
	 *            solicitud de permiso si se completo la acción correctamente.
	 * @param permissions
	 *            Los permisos solicitados.
	 * @param grantResults
	 *            El resultado para cada permiso solicitado.
	 */
	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		// Only code 1 is handled, which is the code onCreate passes to requestPermissions.
		if (requestCode != 1) {
			return;
		}

		// An empty grantResults means the request was cancelled, so it is handled like a denial.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			init();
		} else {
			// Permission was denied or request was cancelled
			Toast.makeText(this, getString(R.string.permission), Toast.LENGTH_LONG).show();
			finish();
		}
	}
    @Override
    public final void onResume() {
        super.onResume();
        // Reconnect the client.
        if (apiClient != null){
            // apiClient stays null until setupLocationAndMap runs. Reconnecting triggers
            // onConnected again, which requests location updates again.
            apiClient.connect();
        }
    }
    @Override
    public final void onPause() {
        super.onPause();
        if (apiClient != null && apiClient.isConnected()) {
            // Updates are removed while the client is still connected, before it is disconnected.
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            apiClient.disconnect();
        }
    }
    @Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        if (savedInstanceState != null){
            // Uses the same "location" key that onSaveInstanceState writes.
            lastLocation = savedInstanceState
                    .getParcelable("location");
        }
		if (!getResources().getBoolean(R.bool.isTablet)){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setContentView(R.layout.activity_multimap);

		View appbar = findViewById(R.id.appbar);
		appbar.setVisibility(View.VISIBLE);
		toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
			toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);

		//Finishes your activity as soon as it is tapped
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MultiMapActivity.this.finish();
				}
		});
		progressBar = findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);
		address = "";

		boundsBuilder = new LatLngBounds.Builder();
        // Above Lollipop, init runs here only when the permission is already held; otherwise it
        // runs from onRequestPermissionsResult once the permission is granted. On older versions
        // init runs directly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
			boolean hasLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

				if (!hasLocationPermission) {
					// Location permission is not granted. Requests the permission.
                    ActivityCompat.requestPermissions(
								this,
								MultiMapActivity.locationPermissions,
								1);
                }
            if(hasLocationPermission){
                init();
                }

        }else{
            init();
        }

	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_multimap, menu);

		return true;
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Clears the map and starts one download-then-parse task pair per route. Each pair re-adds
		// its own marker and polyline when it completes. Until onMapReady has set geoMap the tap
		// does nothing.
		if (id == R.id.action_showroad && geoMap != null) {
			 //Displaying Polyline in the Google Map for the generated path
            progressBar.setVisibility(View.VISIBLE);
			geoMap.clear();
            // Each task gets its own record, so it can rebuild that record's marker and tag after
            // the map was cleared.
            for (Object record: routes) {
                List recordList = (List) record;

                // latitude and longitude must already be set, which setupLocationAndMap does. This
                // local shadows the currentLocation field.
                LatLng currentLocation = new LatLng(latitude,longitude);
                LatLng destination = ((MarkerOptions)recordList.get(0)).getPosition();
                String str_origin = "origin=" + currentLocation.latitude + "," + currentLocation.longitude;
                String str_dest = "destination=" + destination.latitude + "," + destination.longitude;

                // Base URL of the Directions API
                String url = "https://maps.googleapis.com/maps/api/directions/json?";
                // Sensor disabled
                String sensor = "sensor=false";
                String mode = "mode=driving";
                String key = getString(R.string.google_maps_key_direction);
                // Building the parameters to the web service
                String parameters = str_origin+"&"+str_dest+"&"+sensor+"&"+mode+"&language=es&key="+key;
                // Building the url to the web service
                url = url + parameters;
                // Start downloading json data from Google Directions API
                new DirectionsDownloadTask(recordList).execute(url);
            }

		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The user declined to change the location settings.
		if (requestCode == 1 && resultCode == RESULT_CANCELED) {
			finish();
		}
	}

    /**
     * init() Initialize the main funcionality
     * Sets all the parameters needed for run the layout
     *
     * @see MultiMapActivity#populateMarkers()
     */
	public final void init() {
		// Cancel closes the screen, and the confirm button is hidden.
		Button btnCancel = findViewById(R.id.btnCancel);
		Button btnConfirm = findViewById(R.id.btnConfirm);
		btnConfirm.setVisibility(View.GONE);

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MultiMapActivity.this.finish();
			}
		});

		usuario = getIntent().getParcelableExtra("usuario");
		String empresa = getIntent().getExtras().getString("empresa");
		Geocoder geocoder = new Geocoder(this, Locale.getDefault());

        // Built here and installed by onMapReady, so init must run before the map is requested;
        // populateMarkers calls setupLocationAndMap at its end, which keeps that order.
        // getInfoWindow returns null to keep the default frame, and getInfoContents fills it with
        // a bold title parsed as HTML above a gray snippet.
        infoWindowAdapter = new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoContents(Marker marcador) {
                Context context = getApplicationContext();

                LinearLayout info = new LinearLayout(context);
                info.setOrientation(LinearLayout.VERTICAL);
                final RelativeLayout container = new RelativeLayout(context);
                TextView title = new TextView(context);
                title.setId(R.id.li);
                title.setTextColor(Color.BLACK);
                title.setGravity(Gravity.START);
                title.setTypeface(null, Typeface.BOLD);
                title.setText(Html.fromHtml(marcador.getTitle()));
                container.addView(title);
                TextView snippet = new TextView(context);
                snippet.setTextColor(Color.GRAY);
                snippet.setText(marcador.getSnippet());

                info.addView(container);
                info.addView(snippet);

                return info;
            }
            @Override
            public View getInfoWindow(Marker marcador) {
                return null;
            }
        };
        // Hook for subclasses. They must fill routes and call setupLocationAndMap, or no client or
        // map is ever created.
        populateMarkers();
    }

    public void populateMarkers() {
    }

    /**
     * Connects the location client, configures the location request and
     * asks for the map.
     */
    public final void setupLocationAndMap() {
        // Default origin, used until a location arrives.
        latitude = -31.62046;
        longitude = -60.6947698;
        currentLocation = new LatLng(latitude, longitude);
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        // onConnected reads locationRequest, which is assigned below within this same call.
        apiClient.connect();
        LocationRequest request = LocationRequest.create();
        request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        // Asks for updates about every 10 seconds and accepts them as often as every 1 second.
        request.setInterval(10000L);
        request.setFastestInterval(1000L);
        locationRequest = request;
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    /**
     * Called once the location client is connected: starts the location
     * updates and checks the location settings.
     */
	@Override
	public final void onConnected(Bundle connectionHint) {
		// Either the fine or the coarse location permission is enough to go on.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			// Without any location permission no updates are requested.
			return;
		}
		FusedLocationProviderApi locationApi = LocationServices.FusedLocationApi;
		// May be null when no last location is known. It is read before updates start and applied
		// at the end.
		Location location = locationApi.getLastLocation(apiClient);
		locationApi.requestLocationUpdates(apiClient, locationRequest, this);
		ArrayList<LocationRequest> locList = new ArrayList<>();
		// Keeps a null request out of the settings check.
		if (locationRequest != null) {
			locList.add(locationRequest);
		}
		PendingResult<LocationSettingsResult> settingsResult = LocationServices.SettingsApi.checkLocationSettings(apiClient,
				new LocationSettingsRequest.Builder().addAllLocationRequests(locList).setAlwaysShow(true).build());
        settingsResult.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                Status status = result.getStatus();
                // 6: the settings can be fixed by asking the user
                if (status.getStatusCode() == 6) {
                    try {
                        // The result comes back to onActivityResult with code 1. If the dialog
                        // cannot be sent, the exception is ignored and no dialog appears.
                        status.startResolutionForResult(MultiMapActivity.this, 1);
                    }catch (IntentSender.SendIntentException ignore) {
                    }
                }
            }
        });
		// Replaces the default origin only when a last known location exists.
		if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}
	}
    @Override
    public final void onConnectionFailed(ConnectionResult result) {
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(this, 9000);
            }catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }else {
            // Failures without a resolution are only logged.
            Log.i("MultiMapActivity", "Location services connection failed with code "+ result.getErrorCode());
        }
    }
    /**
     * Called each time a new location update is available. Stops the updates,
     * places the route markers and zooms the map over them.
     *
     * @param location The object that contains location data
     */
    @Override
    public final void onLocationChanged(Location location) {
        MarkerOptions mrkr = new MarkerOptions();

        if(location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
        // Updates stop after this fix, so the markers are added once per connection.
        if ( apiClient != null && apiClient.isConnected()){
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient,this);
            apiClient.disconnect();
        }
      //leer coordenadas de la ubicacion recibida
        latitude = location.getLatitude();
        longitude = location.getLongitude();

		if (latitude == null && longitude == null){
            latitude =  0.0;
            longitude = 0.0;
        } else {

			try {
                // Adds one marker per record and tags it with items 1 to 3 joined by "@". For
                // example, index 2, key "15" and text "A" give the tag "2@15@A". Each position is
                // added to the bounds.
                for (int i = 0; i < routes.size(); i++) {
                    List<Object> markerData = (List<Object>) routes.get(i);
                    Marker cm = geoMap.addMarker((MarkerOptions) markerData.get(0));
                    String data = markerData.get(1) + "@" + markerData.get(2)+"@"+markerData.get(3);


                    cm.setTag(data);
                    boundsBuilder.include(((MarkerOptions) markerData.get(0)).getPosition());
                }
            // build throws when no position was ever included, for example when routes is empty.
            // The catch below then shows an error and finishes the activity.
            LatLngBounds bounds = boundsBuilder.build();
            geoMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
			progressBar.setVisibility(View.GONE);
			// Posted to the toolbar's message queue, so it runs after this callback returns.
			toolbar.post(new TourRunner(6,this));

			} catch (Exception e) {
				Log.e("Exception: ", e.getMessage());
                progressBar.setVisibility(View.GONE);
                Toast.makeText(this, "Ha ocurrido un error al mostrar la geolicalizaci\u00f3n.", Toast.LENGTH_SHORT).show();
                finish();
            }
		}
    }
    @Override
    public final void onSaveInstanceState(Bundle state) {
        // The camera and location are saved only once the map exists.
        if (geoMap != null) {
            state.putParcelable("camera_position",
                    geoMap.getCameraPosition());
            state.putParcelable("location", lastLocation);
            super.onSaveInstanceState(state);
        }
    }
	/**
	 * Hook that onInfoWindowClick calls after it sets title, markerData and remitoNumber; it is
	 * empty here.
	 */
	protected void onRemitoSelected() {
	};

    @Override
    public final void onConnectionSuspended(int cause) {

    }

    @Override
    public final void onMapReady(GoogleMap googleMap) {
        geoMap = googleMap;

        googleMap.clear();
        geoMap.setOnInfoWindowClickListener(this);
        // The my-location layer needs the location permission. The map is requested only from the
        // init path, which the onCreate permission logic reaches once the permission is granted.
        geoMap.setMyLocationEnabled(true);
        geoMap.getUiSettings().setMyLocationButtonEnabled(true);
        geoMap.setInfoWindowAdapter(infoWindowAdapter);
    }
    @Override
	public void onInfoWindowClick(final Marker cm) {
				// These fields are set before the hook runs, so an override of onRemitoSelected
				// can read them.
				title = cm.getTitle();
				markerData = (String) cm.getTag();
				remitoNumber = "";
				try {
					// Reads the third "@" field. A tag without it throws and remitoNumber stays "".
					remitoNumber = markerData.split("@")[2];
				} catch (Exception e) {
					e.printStackTrace();
				}

				onRemitoSelected();
	}
    /**
     * Reads the whole response into one string, joining lines without separators. An exception
     * while connecting or reading is logged and "" is returned, because data is assigned only
     * after a full read. Only closing the stream in finally can still throw.
     */
    public static String downloadUrl(com.gartevik.glisergo.MultiMapActivity mma, String strUrl) throws IOException {

        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);
            // The connection is wrapped by Firebase Performance Monitoring so the request is
            // measured.
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

            // Connect to the given url.
            urlConnection.connect();

            // Reading data from url
            iStream = urlConnection.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
            StringBuffer sb = new StringBuffer();
            String line;
            while ((line = br.readLine()) != null) {
               sb.append(line);
            }
            data = sb.toString();
            br.close();

        } catch (Exception e) {
            Log.d("Exception", e.toString());
        } finally {
            if (iStream != null) {
                iStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return data;
    }
    /**
     * First stage of the route pipeline: it downloads in the background, then hands the JSON and
     * the same record to a DirectionsParseTask.
     */
    public final class DirectionsDownloadTask extends AsyncTask<String, String, String> {
        public final List<Object> markerObjects;

        // A list of markers will be processed by this route
        public DirectionsDownloadTask(List<Object> markers) { this.markerObjects = markers; }

        @Override
        protected String doInBackground(String... url) {
            String data = "";
            try {
                // A failed download yields "", which the parse stage turns into an empty route
                // list.
                data = MultiMapActivity.downloadUrl(MultiMapActivity.this,url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Started from onPostExecute, which runs on the UI thread.
            new DirectionsParseTask(markerObjects).execute(result);
        }
    }
    /**
     * Second stage: it parses the JSON in the background, then draws the polyline and marker and
     * updates the snippet on the UI thread.
     */
    public final class DirectionsParseTask extends AsyncTask<String, Void, List<List<HashMap<String, String>>>> {
        public final List<Object> markerObjects;
        public DirectionsParseTask(List<Object> objects) {
            this.markerObjects = objects;
        }

        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {
            List<List<HashMap<String, String>>> routes = new ArrayList<>();
            try {
                // Invalid JSON, including "", throws here and is caught, so an empty list is
                // returned.
                JSONObject jObject = new JSONObject(jsonData[0]);
                routes = DirectionsParser.parse(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            ArrayList<LatLng> points;
            MarkerOptions mkr = new MarkerOptions();
            String distance = "";
            String duration = "";
            PolylineOptions lineOptions = null;
            // In each path, element 0 holds the distance, element 1 the duration, and the rest are
            // lat/lng points. For example, [{distance:"5 km"},{duration:"10 min"},{lat,lng}...].
            // With several routes, distance, duration and lineOptions keep only the last route's
            // values.
            for (int i = 0; i < result.size(); i++) {
                points = new ArrayList<>();
                lineOptions = new PolylineOptions();

                List<HashMap<String, String>> path = result.get(i);

                for (int j = 0; j < path.size(); j++) {
                    HashMap<String, String> point = path.get(j);

                    if (j == 0) {    // Get distance from the list
                        distance = point.get("distance");
                        continue;
                    } else if (j == 1) { // Get duration from the list
                        duration = point.get("duration");
                        continue;
                    }

                    // Points that lack either coordinate are skipped.
                    if (point.get("lat") != null && point.get("lng") != null) {
                        double lat = Double.parseDouble(point.get("lat"));
                        double lng = Double.parseDouble(point.get("lng"));
                        LatLng position = new LatLng(lat, lng);

                        points.add(position);
                    }
                }
                lineOptions.addAll(points);
                lineOptions.width(12);
                lineOptions.color(Color.BLUE);
                lineOptions.geodesic(true);
            }

            // Add distance and travel time of the route to the marker snippet
            MarkerOptions currentMarker = (MarkerOptions) markerObjects.get(0);
            String markerText = currentMarker.getSnippet();
            String newText = "";

            newText = distance + ", " + duration;

            // The same MarkerOptions object is reused on every menu tap, so this check stops the
            // same text from being appended twice. For example, "Client" becomes "Client\n5 km, 10
            // min" once. With no routes, the text appended is ", ".
            if (!markerText.contains(newText)) {
                markerText = markerText + "\n" + newText;
                currentMarker.snippet(markerText);
            }

            // Drawing polyline in the Google Map for the i-th route
            if (lineOptions != null) {
                // lineOptions stays null when no route was parsed, so no polyline is drawn.
                geoMap.addPolyline(lineOptions);
            }

            // The marker is re-added because onOptionsItemSelected cleared the map before starting
            // the tasks.
            Marker cm = geoMap.addMarker((MarkerOptions) markerObjects.get(0));
            // Tag format "index@addressKey@snippet", as onLocationChanged sets it.
            String data = markerObjects.get(1) + "@" + markerObjects.get(2) + "@" + markerObjects.get(3);


            cm.setTag(data);

            // Bounds keep growing across tasks, so each finished task moves the camera over every
            // position included so far.
            boundsBuilder.include(currentMarker.getPosition());

            // update the map to get a zoom over all the routes drawed on the map

            LatLngBounds bounds = boundsBuilder.build();
            geoMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
            // The first task to finish hides the progress bar.
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the user read from the intent in init.
     */
    public final UsuarioModel getUsuario() {
        return this.usuario;
    }

}
