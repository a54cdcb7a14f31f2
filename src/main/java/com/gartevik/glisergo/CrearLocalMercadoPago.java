/*
 * Form for a Mercado Pago point of sale, made of a name plus a location picked through the Google
 * Places autocomplete overlay. Tapping the location field starts autocomplete. onActivityResult
 * splits the returned address into street, city and province, keeps latitude and longitude as
 * strings, shows the address and places a LocationMapFragment centred on the spot in frameLayout.
 * The check item requires a connection, a name and a location, then asks for confirmation and
 * hands acceptance to CrearLocalMercadoPagoClickListener. A "recargar" broadcast received while
 * resumed finishes the screen.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import adaptadores.UiHelpers;

import base.BaseActivity;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import helper.AppDatabase;
import helper.HelperApp;

import java.util.Arrays;
import java.util.List;

import modelos.MPCuentaModel;

import ui.LocationMapFragment;

public class CrearLocalMercadoPago extends BaseActivity {

    public EditText nameInput, locationInput;
    public ImageView infoNameIcon, infoLocationIcon;
    public static final int DEFAULT_CODE = 0;
    /**
     * These stay "" until a place whose address has more than three comma-separated parts is
     * picked; an invalid pick leaves the previous values in place.
     */
    public String street = "", city = "", province = "";
    /**
     * Filled by appending the coordinate doubles to "", so they hold decimal text.
     */
    public String latitude = "", longitude = "";
    public final CloseReceiver finishReceiver = new CloseReceiver();
    /**
     * Read from the "notificacionModel" extra and null when it is absent; nothing else in this
     * class reads it.
     */
    public MPCuentaModel accountModel = null;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Places must be initialized before the Autocomplete intent is built; the key comes from a
        // string resource.
        Places.initialize(getApplicationContext(), getString(R.string.google_maps_key_direction));
        PlacesClient placesClient = Places.createClient(this);

        nameInput = findViewById(R.id.etNombre);
        infoNameIcon = findViewById(R.id.imgInfoNombre);
        infoLocationIcon = findViewById(R.id.imgInfoUbicacion);

        locationInput = findViewById(R.id.etUbicacion);


        AppDatabase.getInstance(CrearLocalMercadoPago.this);

        accountModel = (MPCuentaModel) getIntent().getSerializableExtra("notificacionModel");

        locationInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This request code is repeated in onActivityResult, and both values must stay
                // equal or the result is ignored.
                int AUTOCOMPLETE_REQUEST_CODE = 1;

                // onActivityResult reads ADDRESS and LAT_LNG, so both fields have to stay in this
                // list.
                List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG,
                        Place.Field.ADDRESS);

                // Start the autocomplete intent.
                Intent intent = new Autocomplete.IntentBuilder(
                        AutocompleteActivityMode.OVERLAY, fields)
                        .build(CrearLocalMercadoPago.this);
                startActivityForResult(intent, AUTOCOMPLETE_REQUEST_CODE);

            }
        });

        infoNameIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInfoDialog(CrearLocalMercadoPago.this, "Nombre para identificar al Punto de Venta (POS).");
            }
        });

        infoLocationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInfoDialog(CrearLocalMercadoPago.this, "Dirección real del Punto de Venta (POS), el formato válido es \"Calle Numero, Ciudad, Provincia, Pais\"");

            }
        });
    }

    /**
     * Same helper as in the account form: the empty Cerrar listener means clicking only dismisses
     * the dialog.
     */
    public static void showInfoDialog(CrearLocalMercadoPago activity, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Información");
        builder.setMessage(message);
        builder.setPositiveButton("Cerrar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        })
                .show();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int AUTOCOMPLETE_REQUEST_CODE = 1;

        // Other request codes are ignored, and a cancelled search changes nothing.
        if (requestCode == AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);

                String address = place.getAddress();

                // For example, "Calle 123, Ciudad, Provincia, Pais" splits into four parts and
                // passes the check that follows.
                String[] addressArray = address.split(",");

                // An address with three parts or fewer shows "Ubicacion inválida" and changes no
                // fields.
                if (addressArray.length > 3) {

                    street = addressArray[0];
                    // Digits are stripped, so "Calle 123" becomes "Calle " and then "Calle" after
                    // the trim.
                    street = street.replaceAll("[0-9]", "");
                    street = street.trim();

                    // substring(1) drops the character right after the comma, usually a space, and
                    // trim removes what is left: " Ciudad" becomes "Ciudad".
                    city = addressArray[1].substring(1, addressArray[1].length());
                    city = city.trim();

                    // Any city containing "Rosario" is collapsed to exactly "Rosario"; for
                    // example, "Rosario Centro" becomes "Rosario".
                    if (city.contains("Rosario")) {
                        city = "Rosario";
                    }

                    // Province is parsed the same way as city. The fourth part and any after it
                    // are not stored.
                    province = addressArray[2].substring(1, addressArray[2].length());
                    province = province.trim();

                    latitude = place.getLatLng().latitude + "";

                    longitude = place.getLatLng().longitude + "";

                    locationInput.setText(place.getAddress());

                    LatLng latLong = place.getLatLng();


                    String titulo = place.getAddress();

                    // The map receives the coordinates, the full address as its title and zoom 17.
                    // replace swaps out the map from any earlier pick instead of stacking a new
                    // one.
                    Fragment fragment = new LocationMapFragment();
                    Bundle bundle = new Bundle();
                    bundle.putDouble("latitude", latLong.latitude);
                    bundle.putDouble("longitude", latLong.longitude);
                    bundle.putString("titulo", titulo);
                    bundle.putInt("zoom", 17);
                    fragment.setArguments(bundle);

                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(R.id.frameLayout, fragment);
                    ft.commit();

                } else {
                    Toast.makeText(CrearLocalMercadoPago.this, "Ubicacion inválida", Toast.LENGTH_SHORT).show();
                }
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                // The error status is read, but only a generic toast is shown.
                Status status = Autocomplete.getStatusFromIntent(data);
                Toast.makeText(CrearLocalMercadoPago.this, "No se pudo obtener la ubicación", Toast.LENGTH_SHORT).show();

            }

        }

    }


    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.menu_add_comprobante, menu);


        menu.findItem(R.id.action_foto).setVisible(false);
        menu.findItem(R.id.action_adjuntar).setVisible(false);


        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_check) {

            // When offline, only a toast is shown and no dialog opens.
            if (HelperApp.isOnline(CrearLocalMercadoPago.this, true)) {

                if (UiHelpers.textEquals(nameInput, "")) {
                    Toast.makeText(CrearLocalMercadoPago.this, "El Nombre no puede estar vacio", Toast.LENGTH_SHORT).show();
                    return super.onOptionsItemSelected(item);
                }

                // locationInput gets its text from onActivityResult after a valid pick, so this
                // check effectively requires a chosen place.
                if (UiHelpers.textEquals(locationInput, "")) {
                    Toast.makeText(CrearLocalMercadoPago.this, "Debe seleccionar una ubicación", Toast.LENGTH_SHORT).show();
                    return super.onOptionsItemSelected(item);
                }

                AlertDialog.Builder alert = new AlertDialog.Builder(CrearLocalMercadoPago.this);
                alert.setTitle("Se creará el local de mercado pago");

                // Accepting hands the work to CrearLocalMercadoPagoClickListener, built with this
                // activity; Cancelar goes to NoOpClickListener5.
                alert.setPositiveButton("Aceptar", new CrearLocalMercadoPagoClickListener(CrearLocalMercadoPago.this)).setNegativeButton("Cancelar",new NoOpClickListener5()).show();


            } else {
                Toast.makeText(CrearLocalMercadoPago.this, "Necesitas estar On-Line para realizar esta operación", Toast.LENGTH_SHORT).show();
            }

        }
        return super.onOptionsItemSelected(item);
    }




    @Override
    public final void onPause() {
        super.onPause();
        // This pairs with the registration in onResume, so the receiver is registered only while
        // the screen is resumed.
        unregisterReceiver(finishReceiver);
    }

    @Override
    public final void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter("recargar");
        registerReceiver(finishReceiver, filter);

    }


    /**
     * Any broadcast with the "recargar" action finishes this activity, which lets another
     * component close the form by sending it.
     */
    class CloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            {
                finish();
            }
        }
    }



}
