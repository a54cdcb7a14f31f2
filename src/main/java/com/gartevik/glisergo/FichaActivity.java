/*
 * Shows one client's record. onCreate reads the client from the intent and applies appconfig
 * flags. It then fills the address, tax, phone and mail rows, builds the action grid and, when
 * enabled, loads server HTML into a WebView through ServerInfoTask. The avatar starts as initials
 * and is replaced by a saved circular photo only when a PrimerLogin preference, keyed by the image
 * file name, marks that file as complete. Location tracking starts through iniciarUbicacion once
 * fine-location permission is granted, and price-list broadcasts received while resumed open a
 * chooser whose selection, via onSelectionChanged, updates the client and runs the stored action.
 */
package com.gartevik.glisergo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import base.BaseActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import com.google.gson.Gson;

import adaptadores.MenuGridAdapter;
import palette.ColorPalette;
import drawables.AvatarDrawable;
import dialogs.ProgressWaitDialog;
import dialogs.SimpleListDialogFragment;
import helper.AppDatabase;
import helper.HelperApp;
import androidx.core.app.ActivityCompat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import modelos.BotonMenuPrincipalModel;
import modelos.ClienteModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own location listener, Play services connection callback and list-selection
 * callback, so the location fields and the price-list fields below are written from those
 * callbacks as well as from onCreate.
 */
public class FichaActivity extends BaseActivity implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, SimpleListDialogFragment.SimpleListCallback {

    public static final String[] permisosCamara = {Manifest.permission.CAMERA};
    /**
     * Font size for the initials avatar, set in onCreate to 3/50 of the longer screen side, or 45
     * if the display metrics cannot be read.
     */
    public int tamanoAvatar = 0;
    /**
     * Requested under request code 2; onRequestPermissionsResult starts location tracking when
     * this is granted.
     */
    public static final String[] permisosUbicacion = {Manifest.permission.ACCESS_FINE_LOCATION};
    public ImageView fotoPerfil;
    /**
     * Serves both as the file name inside the private .image directory and as the preference key
     * of the saved-image flag; built once in onCreate.
     */
    public String nombreImagen;
    public ClienteModel cliente;
    public WebView webView;
    /**
     * Stays null until iniciarUbicacion runs, which is why onResume, onPause and onLocationChanged
     * check it before use.
     */
    public GoogleApiClient apiClient;
    public LocationRequest locationRequest;
    /**
     * Current position: iniciarUbicacion seeds fixed values, and onConnected and onLocationChanged
     * overwrite them with real fixes.
     */
    public Double latitud, longitud;
    public String destacado;
    /**
     * The three lists are parallel, so one index gives a price list's name, code and description;
     * PriceListReceiver reloads them and onSelectionChanged reads them by the chosen position.
     */
    public ArrayList<String> nombresListas;
    public ArrayList<String> descripcionesListas;
    public ArrayList<String> codigosListas;
    public GridView gridMenu;
    public ArrayList botonesMenu;
    public ImageView botonCompartir;
    public String nombrePdf;
    /**
     * Filled by the price-list broadcast and passed to HelperApp.openAction once a list is chosen.
     */
    public String accion = "";
    /**
     * Raw MOSTRARCREARTAREA value; only the exact string "1" adds the Consultar Tareas button.
     */
    public String mostrarCrearTarea = "";
    /**
     * These defaults apply when appconfig has no matching row: sharing hidden, HTML loaded,
     * address and survey buttons hidden.
     */
    public boolean compartirHtml = false;
    public boolean verHtml = true;
    public boolean mostrarDomicilio = false;
    public boolean mostrarEncuesta = false;
    /**
     * Lets the global-layout listener in onCreate resize the grid only on its first pass.
     */
    public boolean layoutListo = false;

    /**
     * Registered in onResume and unregistered in onPause, so price-list broadcasts are handled
     * only while the activity is in the foreground.
     */
    public final PriceListReceiver receptorAcciones = new PriceListReceiver();

    /**
     * onCreate loads the image file only when this flag is true; apply() persists asynchronously,
     * and GuardarImagenTask calls this from its background thread.
     */
    public final void marcarImagenGuardada(boolean valor) {

        SharedPreferences.Editor sharedPreferences = this.getSharedPreferences("PrimerLogin", MODE_PRIVATE).edit();
        sharedPreferences.putBoolean(nombreImagen, valor);
        sharedPreferences.apply();
    }

    /**
     * Draws a filled circle on a transparent 300x300 bitmap, then paints the source through SRC_IN
     * so only pixels inside the circle remain. The source rectangle is fixed at 300x300, so
     * callers scale first, as onActivityResult does. Errors are logged, not thrown; if allocation
     * fails the result is null.
     */
    public static Bitmap recortarCirculo(Bitmap bitmap) {

        Bitmap result = null;
        int width = 300;
        int height = 300;
        try {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, width, height);
            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(0xff41ba7a);
            // Integer halves of 300 give centre and radius 150, so the circle touches all four
            // edges of the canvas.
            float x = width / 2;
            float y = height / 2;
            float radius = width / 2;
            canvas.drawCircle(x, y, radius, paint);
            // With SRC_IN the bitmap drawn next keeps its pixels only where the circle already
            // made the canvas opaque.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
        } catch (NullPointerException e) {
            Log.e("FichaActivity", e.toString());
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            Log.e("FichaActivity", e.toString());
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_fichacliente, menu);
        return true;
    }

    @Override
    public final void onSelectionChanged(int position) {

        if (nombresListas.size() != 0 && position != -1) {
            cliente.setListapre(nombresListas.get(position));
            cliente.setVersion(codigosListas.get(position));
            cliente.setListapreempresa(descripcionesListas.get(position));
            // The action stored by the broadcast runs only now, after the client carries the
            // chosen list's name, code and description.
            HelperApp.openAction(accion, cliente.getIdentificador(), FichaActivity.this, usuario, R.layout.layout_ficha, cliente, null);
        } else {
            Toast.makeText(this, "Ocurrió un inconveniente al establecer la lista de precios.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_geo) {
            int permissionCheckfine = ContextCompat.checkSelfPermission(FichaActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
            if (permissionCheckfine == PackageManager.PERMISSION_GRANTED) {
                if (!cliente.getRws_lat().equals("") && !cliente.getRws_lng().equals("") && !cliente.getRws_lat().equals("null")) {
                    cliente.getRws_lng().equals("");
                }
                if (HelperApp.isOnline(FichaActivity.this, true)) {
                    String cod;
                    // Clients without an identifier are addressed by their web id instead.
                    if (cliente.getIdentificador().equals("")) {
                        cod = cliente.getIdweb();
                    } else {
                        cod = cliente.getIdentificador();
                    }
                    final String cod2 = cod;
                    AlertDialog.Builder builder = new AlertDialog.Builder(FichaActivity.this);
                    final TextView customTitle = HelperApp.createDialogTitle(this, getString(R.string.dialog_pago_tit), false, false);
                    builder.setCustomTitle(customTitle);
                    builder.setIcon(R.mipmap.ic_warning_black_24dp);
                    builder.setMessage("¿Se encuentra físicamente usted en el domicilio real del cliente " + cliente.getName() + "?");
                    builder.setCancelable(false);
                    builder.setPositiveButton("SI", new FichaGeolocalizacionClickListener(FichaActivity.this, cod2));
                    builder.setNegativeButton("NO", new DismissClickListener2());
                    builder.create().show();
                } else {
                    Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
                }
            } else {
                // Asks for fine location under request code 2; a grant starts location tracking,
                // but the user must choose the menu item again to reach the confirmation dialog.
                if (ContextCompat.checkSelfPermission(FichaActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                    ActivityCompat.requestPermissions(FichaActivity.this, permisosUbicacion, 2);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Método que instala el gestor de ubicación en el dispositivo
     */
    public final void iniciarUbicacion() {

        // Seeds the coordinates with fixed values so they are non-null until onConnected or
        // onLocationChanged delivers a fix.
        latitud = -31.62046;
        longitud = -60.6947698;
        GoogleApiClient.Builder gpsBuilder = new GoogleApiClient.Builder(this);
        gpsBuilder.addConnectionCallbacks(this);
        gpsBuilder.addOnConnectionFailedListener(this);
        gpsBuilder.addApi(LocationServices.API);
        apiClient = gpsBuilder.build();
        // connect() returns before the connection exists; onConnected runs later and uses the
        // locationRequest assigned below.
        apiClient.connect();
        final LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        // Updates every 3 s and no faster than 1 s, though onLocationChanged stops them after the
        // first fix.
        locationRequest.setInterval(3000L);
        locationRequest.setFastestInterval(1000L);
        this.locationRequest = locationRequest;
    }

    /**
     * Método de retrollamada utilizado para proporicionar lealmente cada resultado del diálogo de
     * consentimiento y el botón de acción que intentó iniciar la solicitud.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 1 is the camera permission and launches capture under request code 2, which
        // onActivityResult treats as a photo; code 2 is fine location.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(cameraIntent, 2);
                } else {
                    Toast.makeText(this, getString(R.string.permission), Toast.LENGTH_LONG).show();
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    iniciarUbicacion();
                } else {
                    Toast.makeText(this, getString(R.string.permissiongeo), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Shows the highlighted label and company image, both opening CampanaActivity with the user
     * and client. This happens only when a DESTACADONOMBRE value exists and the client's destacado
     * is 1; otherwise both views are hidden. It is also called after failed image picks and saves.
     */
    public final void cargarDestacado() {

        TextView textoDestacado = findViewById(R.id.text_destacado);
        ImageView imagenDestacado = findViewById(R.id.image_destacado);
        if (!destacado.equals("") && cliente.getDestacado() == 1) {
            destacado = destacado.toLowerCase();
            // Converts to sentence case, e.g. "PROMO NUEVA" becomes "Promo nueva"; the emptiness
            // check above keeps substring(0, 1) in range.
            destacado = destacado.substring(0, 1).toUpperCase() + destacado.substring(1);
            textoDestacado.setText(destacado);

            AppDatabase usd = AppDatabase.getInstance(this);
            Cursor contacto;

            String rutaServidor = "";

            try {
                contacto = AppDatabase.getInstance(this).getAppMaster("SERVER");
                if (contacto != null && contacto.getCount() > 0) {
                    contacto.moveToFirst();
                    // Column 3 of the SERVER master row is used as the server base path.
                    rutaServidor = contacto.getString(3);
                }
                if (contacto != null) contacto.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                // On failure the base becomes the literal "ocupado" instead of staying empty.
                rutaServidor = "ocupado";
            }

            // The image path joins the server base, "/uploads/" and the company resolved from the
            // user's company code.
            String rutaImagen = HelperApp.buildUrl(rutaServidor,"/uploads/",usd.resolveEmpresa(usuario.getPermisos().codigoempresa));
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(FichaActivity.this, CampanaActivity.class);
                    intent.putExtra("usuario", (Parcelable) usuario);
                    intent.putExtra("cliente", (Parcelable) cliente);
                    startActivity(intent);
                }
            };
            textoDestacado.setOnClickListener(clickListener);
            imagenDestacado.setOnClickListener(clickListener);
            HelperApp.loadImage(this, rutaImagen, imagenDestacado);
        } else {
            textoDestacado.setVisibility(View.GONE);
            imagenDestacado.setVisibility(View.GONE);
        }
    }

    /**
     * Método que resuelve los resultados de las activades
     *
     * @param requestCode -> Código de la activitad
     * @param resultCode  -> Resultado de la activitad
     * @param data        -> Datos pasados de la activitad
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result other than the location-settings dialog (request code 3) and the location
        // services resolution (9000), including a cancel, clears the saved-image flag; only a
        // successful GuardarImagenTask sets it again.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3 || requestCode == 9000) return;
        marcarImagenGuardada(false);
        try {
            if (resultCode == RESULT_OK && data != null) {
                Bitmap bitmap = null;
                // Code 2 is camera capture, which returns a small thumbnail in the "data" extra;
                // code 1 is a gallery pick, resolved to a file path through MediaStore's DATA
                // column.
                if (requestCode == 2) {
                    Bundle extras = data.getExtras();
                    bitmap = (Bitmap) extras.get("data");
                    //*****CONVIERTE LA IMAGEN EN UN ARRAY DE BYTE********/
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

                } else if (requestCode == 1) {
                    Uri selectedImage = data.getData();
                    String[] filePath = {MediaStore.Images.Media.DATA};
                    Cursor c = getContentResolver().query(selectedImage, filePath, null, null, null);
                    c.moveToFirst();
                    int columnIndex = c.getColumnIndex(filePath[0]);
                    String picturePath = c.getString(columnIndex);
                    c.close();
                    bitmap = BitmapFactory.decodeFile(picturePath);
                }
                if (bitmap != null) {
                    // Scaling to 300x300 first matches the fixed rectangle recortarCirculo draws
                    // with, so the whole photo fits the circle; a non-square photo is stretched to
                    // fit.
                    Bitmap circleBitmap = recortarCirculo(Bitmap.createScaledBitmap(bitmap, 300, 300, true));
                    fotoPerfil.setImageBitmap(circleBitmap);
                    // The preview is already shown; the file write runs off the UI thread while a
                    // dialog blocks input.
                    GuardarImagenTask guardarImagenTask = new GuardarImagenTask();
                    guardarImagenTask.execute(circleBitmap);
                } else {
                    Toast.makeText(this, "Ocurrió un error. Intente nuevamente", Toast.LENGTH_LONG).show();
                    cargarDestacado();
                }
            } else {
                Toast.makeText(this, "No se seleccionó ninguna imagen", Toast.LENGTH_LONG).show();
                cargarDestacado();
            }
        } catch (Exception ex) {
            Log.e("DatActivit", ex.toString());
            Toast.makeText(this, "Ocurrió un error. Intente nuevamente", Toast.LENGTH_LONG).show();
            cargarDestacado();
        }
    }

    @Override
    public final void onConnected(@Nullable Bundle bundle) {

        if (!(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            return;
        }
        Location location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);

        ArrayList<LocationRequest> requests = new ArrayList<>();
        if (locationRequest != null) {
            requests.add(locationRequest);
        }
        // setAlwaysShow(true) makes the settings dialog appear without a "never" option.
        LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder().addAllLocationRequests(requests).setAlwaysShow(true).build();
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(apiClient, settingsRequest);
        result.setResultCallback(new ResultCallback() {
            @Override
            public void onResult(@NonNull Result result) {
                Status status;
                // Only RESOLUTION_REQUIRED is acted on; it opens the system settings dialog, which
                // reports back with request code 3. Other status codes are ignored.
                if ((status = ((LocationSettingsResult) result).getStatus()).getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                    try {
                        status.startResolutionForResult(FichaActivity.this, 3);
                    } catch (IntentSender.SendIntentException ignored) {

                    }
                }
            }
        });
        // getLastLocation can return null, e.g. right after location was switched on; the seeded
        // or earlier values then stay until onLocationChanged.
        if (location != null) {
            latitud = location.getLatitude();
            longitud = location.getLongitude();
        }
    }

    @Override
    public final void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, 9000);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            Log.i("FichaActivity", "Location services connection failed with code " + connectionResult.getErrorCode());
        }
    }

    @Override
    public final void onLocationChanged(Location location) {

        if (location != null) {
            latitud = location.getLatitude();
            longitud = location.getLongitude();
        }
        if (apiClient != null && apiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            apiClient.disconnect();
        }
        latitud = location.getLatitude();
        longitud = location.getLongitude();
        if (latitud == null) latitud = 0.0d;
        if (longitud == null) longitud = 0.0d;
    }

    @Override
    public final void onConnectionSuspended(int cause) {

    }

    @Override
    public final void onBackPressed() {

        Intent intent = new Intent();
        intent.putExtra("cliente", (Parcelable) cliente);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Método ejecutado cuando se resume la activitad
     */
    @Override
    public final void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter("showDialogListaPrecios");
        // RECEIVER_NOT_EXPORTED restricts delivery of "showDialogListaPrecios" to broadcasts from
        // this app.
        registerReceiver(receptorAcciones, intentFilter, Context.RECEIVER_NOT_EXPORTED);

        // Reselects this screen's item in bottomNavigation each time the activity returns to the
        // foreground.
        bottomNavigation.setSelectedItemId(R.id.action_ficha);

        // Reconnecting after onPause's disconnect makes onConnected run again and resubscribe to
        // updates.
        if (apiClient != null) {
            apiClient.connect();
        }
    }

    /**
     * Método ejecutado cuando se pausa la activitad
     */
    @Override
    public final void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(receptorAcciones);
        if (apiClient != null && apiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            apiClient.disconnect();
        }
    }

    @Override
    public final void mostrarMensajeReinicio(final String mensaje) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(FichaActivity.this, mensaje, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public final ArrayList<String> getItems2() {
        return nombresListas;
    }

    /**
     * Método ejecutado cuando se crea la activitad
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_ficha);
        // Phones are locked to portrait; tablets keep free rotation.
        if (!getResources().getBoolean(R.bool.isTablet))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        AppDatabase usd = AppDatabase.getInstance(this);
        // Each appconfig row holds a JSON object with campo and valor, so a later row for the same
        // campo overwrites an earlier one.
        Cursor contacto = usd.getTableRows("appconfig");
        boolean compartirConfig = usd.isConfigShared(usuario.getPermisos().codigoempresa);
        JSONObject rota;
        if (contacto != null && contacto.moveToFirst()) {
            do {
                try {
                    rota = new JSONObject(contacto.getString(1));
                    if (rota.getString("campo").equals("COMPARTIRHTML"))
                        compartirHtml = rota.getString("valor").equals("1");
                    if (rota.getString("campo").equals("VERHTML"))
                        verHtml = rota.getString("valor").equals("1");
                    // MOSTRARCREARTAREA counts only when its empresa matches the user's company,
                    // unless configuration is shared between companies.
                    if (rota.getString("campo").equals("MOSTRARCREARTAREA") &&
                            (compartirConfig || rota.getString("empresa").equals(usuario.getPermisos().codigoempresa))) {
                        mostrarCrearTarea = rota.getString("valor");
                    }
                    if (rota.getString("campo").equals("MOSTRARBOTONDOMICILIO")) {
                        mostrarDomicilio = rota.getString("valor").equals("1");
                    }
                    if (rota.getString("campo").equals("MOSTRARBOTONCONSULTARENCUESTA")) {
                        mostrarEncuesta = rota.getString("valor").equals("1");
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            } while (contacto.moveToNext());
        }
        if (contacto != null) contacto.close();

        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Above LOLLIPOP, location starts here only if fine location is already granted; otherwise
        // the request under code 2 defers it to onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            int i = 1;
            if (!(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED))
                i = 0;
            if (i != 0)
                ActivityCompat.requestPermissions(FichaActivity.this, FichaActivity.permisosUbicacion, 2);
            if (!(i == 1 ? true : false)) {
                iniciarUbicacion();
            }
        } else {
            iniciarUbicacion();
        }

        // Precondition: the intent carries a "cliente" extra, since it is used below
        // unconditionally.
        cliente = getIntent().getParcelableExtra("cliente");
        String name = cliente.getName();
        StringBuilder stringBuilder = new StringBuilder();
        // One image file per user, client and company, e.g. user "U1", client "C9", company "E2"
        // gives "imagen_U1_C9_E2com.gartevik.glisergo.png".
        stringBuilder.append("imagen_");
        stringBuilder.append(usuario.getIdUsuario());
        stringBuilder.append("_");
        stringBuilder.append(cliente.getIdentificador());
        stringBuilder.append("_");
        stringBuilder.append(usuario.getPermisos().codigoempresa);
        stringBuilder.append("com.gartevik.glisergo.png");
        nombreImagen = stringBuilder.toString();
        destacado = AppDatabase.getInstance(this).getConfigValue("DESTACADONOMBRE", usuario.getPermisos().codigoempresa);
        stringBuilder = new StringBuilder();
        // PDF name for sharing, e.g. client C9 named Perez gives "Información_C9_Perez.pdf".
        stringBuilder.append("Información_");
        stringBuilder.append(cliente.getIdentificador());
        stringBuilder.append("_");
        stringBuilder.append(cliente.getName());
        stringBuilder.append(".pdf");
        nombrePdf = stringBuilder.toString();

        toolbar = findViewById(R.id.toolbar);
        screenTitle = name;
        toolbar.setTitle(name);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        // The back arrow sets the same result as onBackPressed, which then sets it again and
        // finishes.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("cliente", (Parcelable) cliente);
                setResult(Activity.RESULT_OK, intent);
                onBackPressed();
            }
        });

        try {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            int maxi = dm.widthPixels;
            if (dm.widthPixels <= dm.heightPixels) maxi = dm.heightPixels;

            // Initials font size is 3/50 of the longer side: a 1920-pixel screen gives 5760 / 50 =
            // 115 after integer division.
            tamanoAvatar = maxi * 3 / 50;
        } catch (Exception ex) {
            tamanoAvatar = 45;
        }

        ((ImageView) findViewById(R.id.camera)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String[] items = new String[]{getString(R.string.dialog_perfil_item1), getString(R.string.dialog_perfil_item2)};
                androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(FichaActivity.this, R.style.AppTheme));
                final TextView customTitle = HelperApp.createDialogTitle(FichaActivity.this, "ELEGIR IMAGEN | ACCIONES POSIBLES", false, false);
                alertDialogBuilder.setCustomTitle(customTitle);
                alertDialogBuilder.setItems(items, new PhotoSourceClickListener(FichaActivity.this));
                alertDialogBuilder.create().show();
            }
        });

        fotoPerfil = findViewById(R.id.user_profile_photo);
        // The initials avatar is set first as the default; a saved photo, if loadable, replaces it
        // below.
        int color = ColorPalette.DEFAULT.pickColor();
        String nombreCliente = cliente.getName();
        AvatarDrawable.AvatarDrawableBuilder avatarBuilder = new AvatarDrawable.AvatarDrawableBuilder();
        avatarBuilder.textColor = 0xFFFFFFFF;
        avatarBuilder.typeface = Typeface.DEFAULT;
        avatarBuilder.fontSize = tamanoAvatar;
        avatarBuilder.bold = true;
        // Iniciales: las dos primeras letras del nombre del cliente
        fotoPerfil.setImageDrawable(avatarBuilder.build(color,
                nombreCliente != null && !nombreCliente.equals("") && nombreCliente.length() > 1 ? nombreCliente.substring(0, 2) : ""));
        if (fotoPerfil != null) {
            Drawable drawable = null;
            String nombre = this.nombreImagen;
            SharedPreferences sharedPreferences1 = getSharedPreferences("PrimerLogin", MODE_PRIVATE);
            // GuardarImagenTask clears this flag before writing and sets it after, so an
            // interrupted save leaves it false and the file is not read.
            boolean estaGuardado = sharedPreferences1.getBoolean(nombre, false);
            if (estaGuardado) {
                FileInputStream fis = null;
                Bitmap bm = null;
                try {
                    File f = new File(new ContextWrapper(this).getDir(".image", Context.MODE_PRIVATE), nombre);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // inSampleSize 2 halves width and height, so the saved 300x300 circle loads as
                    // 150x150.
                    options.inSampleSize = 2;
                    fis = new FileInputStream(f);
                    bm = BitmapFactory.decodeStream(fis, null, options);
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (bm != null) {
                    drawable = new BitmapDrawable(getResources(), bm);
                }
            }
            if (drawable != null) {
                fotoPerfil.setImageDrawable(drawable);
            }
        }
        cargarDestacado();

        if (!cliente.getAddress().equals("")) {
            ((TextView) findViewById(R.id.tvdomicilio)).setText(cliente.getAddress());
        }

        String cp = cliente.getCodigoPostal();
        String localidad = cliente.getLocation();
        String provincia = cliente.getProvince();
        String pais = cliente.getCountry();
        // Joins non-empty parts with " | ": postcode "3000", empty locality, province "Norte",
        // empty country gives "3000 | Norte | ", whose trailing separator the next line handles.
        String domicilio = (cp.equals("") ? "" : cp + " | ") + (localidad.equals("") ? "" : localidad + " | ") +
                (provincia.equals("") ? "" : provincia + " | ") + (pais.equals("") ? "" : pais);
        if (domicilio.endsWith(" | ")) domicilio = AppUtils.substringFromEnd(domicilio, -3, 0);

        // The address block is hidden only when both the street and the joined line are empty.
        if (cliente.getAddress().equals("") && domicilio.equals("")) {
            findViewById(R.id.reldom).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.tvcp)).setText(domicilio);
        }

        // Builds the tax line the same way, from the responsibility type name and the CUIT.
        String condiva = AppDatabase.getInstance(this).getTipoRes(cliente.getTipoResponsable());
        String tipoiva = (condiva.equals("") ? "" : condiva + " | ") + (cliente.getCuit().equals("") ? "" : cliente.getCuit());
        if (tipoiva.endsWith(" | ")) tipoiva = AppUtils.substringFromEnd(tipoiva, -3, 0);
        if (tipoiva.equals("")) {
            findViewById(R.id.reliva).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.tviva)).setText(tipoiva);
        }

        if (cliente.getTelephone().equals("")) {
            findViewById(R.id.reltel).setVisibility(View.GONE);
        } else {
            String telefono = cliente.getTelephone();
            ((TextView) findViewById(R.id.tvtelefono)).setText(telefono);
        }

        if (cliente.getMail().equals("")) {
            findViewById(R.id.relmail).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.tvmail)).setText(cliente.getMail());
        }

        gridMenu = ((GridView) findViewById(R.id.gridView));
        botonesMenu = new ArrayList<BotonMenuPrincipalModel>();
        // Column 4 of the "menu grilla" row holds a JSON array of buttons. An empty value makes
        // the JSONArray parse throw, so only the fixed buttons added before it remain and Crear
        // Tarea after the loop is skipped as well.
        Cursor grillacursor = AppDatabase.getInstance(this).getPantallas("menu grilla", usuario.getPermisos().codigoempresa);
        String menugrilla = "";
        if (grillacursor != null && grillacursor.moveToFirst()) {
            menugrilla = grillacursor.getString(4);
        }
        if (grillacursor != null) grillacursor.close();

        try {

            // Fixed buttons come first, in this order: Actividades, then surveys, tasks and
            // addresses as their flags allow.
            BotonMenuPrincipalModel menuPrincipal = new BotonMenuPrincipalModel("mis actividades", "Actividades", "#f89e20",
                    "1", "Actividades");
            if (!botonesMenu.contains(menuPrincipal))
                botonesMenu.add(menuPrincipal);

            if (mostrarEncuesta) {
                BotonMenuPrincipalModel menuEncuesta = new BotonMenuPrincipalModel("consultar encuesta", "Consultar Encuestas", "#f89e20",
                        "1", "Consultar Encuestas");
                if (!botonesMenu.contains(menuEncuesta))
                    botonesMenu.add(menuEncuesta);
            }

            if (mostrarCrearTarea.equals("1")) {
                BotonMenuPrincipalModel menuTareas = new BotonMenuPrincipalModel("consultar tareas", "Consultar Tareas", "#1B9957",
                        "1", "Consultar Tareas");
                if (!botonesMenu.contains(menuTareas))
                    botonesMenu.add(menuTareas);
            }

            if (mostrarDomicilio) {

                BotonMenuPrincipalModel menuDomicilios = new BotonMenuPrincipalModel("domicilios entrega", "Domicilios", "#4FC2C4",
                        "1", "Domicilios");
                if (!botonesMenu.contains(menuDomicilios))
                    botonesMenu.add(menuDomicilios);
            }

            JSONArray jsonArray = new JSONArray(menugrilla);
            Gson gson = new Gson();
            for (int i = 0; i < jsonArray.length(); i++) {
                BotonMenuPrincipalModel botonCreation = gson.fromJson(jsonArray.get(i).toString(), BotonMenuPrincipalModel.class);
                // A configured button is added only when both getFic() and getMos() are "1", and
                // without the contains check used for the fixed ones.
                if (botonCreation.getFic().equals("1") && botonCreation.getMos().equals("1")) {
                    botonesMenu.add(botonCreation);
                }
            }

            // Crear Tarea is appended last, after the configured buttons, and only with task
            // permission.
            if (usuario.getPermisos().isPermisoTareas()) {
                menuPrincipal = new BotonMenuPrincipalModel("emitir tareas", "Crear Tarea", "#b34f96",
                        "1", "Tareas");
                if (!botonesMenu.contains(menuPrincipal))
                    botonesMenu.add(menuPrincipal);
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        MenuGridAdapter menuGridAdapter = new MenuGridAdapter(FichaActivity.this, botonesMenu, usuario, cliente.getIdentificador(), R.layout.layout_ficha);
        gridMenu.setAdapter(menuGridAdapter);
        // Global layout fires many times; layoutListo lets the grid height be set only once, on
        // the first pass.
        gridMenu.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!layoutListo) {
                    layoutListo = true;
                    GridView gridView = gridMenu;
                    int lista = botonesMenu.size();
                    //indicar al grid view la altura mostrable
                    ViewGroup.LayoutParams params = gridView.getLayoutParams();
                    int alturaUnitem = gridView.getHeight();
                    // Button count rounds up to rows of four, with the grid's measured height used
                    // as one row: 6 buttons give 2 rows, so the height becomes 50 + 2 × that
                    // measured height.
                    if (lista % 4 != 0) {
                        lista = lista / 4 + 1;
                    } else {
                        lista = lista / 4;
                    }

                    params.height = 50 + (alturaUnitem * lista);
                    gridView.setLayoutParams(params);
                }
            }
        });

        botonCompartir = findViewById(R.id.html_share);
        // ServerInfoTask revisits this: the button shows only on success with sharing enabled, and
        // it is hidden on failure. The button exports the WebView's content as a PDF named
        // nombrePdf.
        if (compartirHtml) {
            botonCompartir.setVisibility(View.VISIBLE);
        } else {
            botonCompartir.setVisibility(View.GONE);
        }

        botonCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelperApp.shareWebViewAsPdf(FichaActivity.this, webView, nombrePdf);
            }
        });
        webView = (WebView) findViewById(R.id.tvlimite);
        // With VERHTML off no request is made and the WebView stays blank.
        if (verHtml) {
            ServerInfoTask serverInfoTask = new ServerInfoTask();
            serverInfoTask.execute();
        }
    }

    /**
     * Writes the circular photo as a PNG into the app-private .image directory under nombreImagen
     * while a dialog blocks the screen. The saved flag is cleared before writing and set only
     * after compress returns, so an interrupted save leaves it false. PNG is lossless, so the
     * quality argument 80 has no effect.
     */
    public final class GuardarImagenTask extends AsyncTask<Bitmap, Void, Boolean> {

        public ProgressWaitDialog dialogo;

        @Override
        public final void onPreExecute() {

            dialogo = new ProgressWaitDialog(FichaActivity.this, getString(R.string.guardando_imagen), false);
            dialogo.show();
        }

        @Override
        public final Boolean doInBackground(Bitmap... params) {

            // getDir on the application context gives the same directory onCreate reads through
            // the activity.
            ContextWrapper cw = new ContextWrapper(getApplicationContext());
            File directory = cw.getDir(".image", Context.MODE_PRIVATE);
            File mypath = new File(directory, nombreImagen);
            marcarImagenGuardada(false);

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(mypath);
                params[0].compress(Bitmap.CompressFormat.PNG, 80, fos);
                marcarImagenGuardada(true);
                mostrarMensajeReinicio("Imagen guardada correctamente");
            } catch (Exception ex) {
                // Failure toasts go through mostrarMensajeReinicio, and cargarDestacado is posted
                // to the UI thread because it touches views.
                mostrarMensajeReinicio("Ocurrió un error al guardar la imagen. Intente nuevamente");
                Log.e("FichaActivity", "SaveToInternalStorage 1: " + ex.toString());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cargarDestacado();
                    }
                });
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException ex) {
                    mostrarMensajeReinicio("Ocurrió un error al guardar la imagen. Intente nuevamente");
                    Log.e("FichaActivity", "SaveToInternalStorage 2: " + ex.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cargarDestacado();
                        }
                    });
                }
            }

            directory.getAbsolutePath();
            return null;
        }

        @Override
        public final void onPostExecute(Boolean result) {

            // Dismisses only while the activity is alive and the dialog is still showing.
            if (!isDestroyed() && dialogo != null && dialogo.isShowing()) {
                dialogo.dismiss();
            }
        }
    }

    /**
     * Handles "showDialogListaPrecios": stores the requested action, reloads the optional price
     * lists and shows a chooser with the client's current list as filter. A client list not among
     * the optional ones is inserted at index 0, paired with the default list's code and
     * description, so the three lists stay aligned.
     */
    private class PriceListReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            accion = intent.getStringExtra("accion");
            boolean listaDefecto = cliente.getListapre().equals("");
            // In the default list's entry, index 0 is used as the name, 1 as the code and 2 as the
            // description.
            String[] defualtPriceList = AppDatabase.getInstance(FichaActivity.this).getListaDefault(usuario.getPermisos().codigoempresa);
            Object[] objetos = AppDatabase.getInstance(FichaActivity.this).getListasOpcionales(usuario.getPermisos().codigoempresa);
            // getListasOpcionales returns names, codes and descriptions at indexes 0, 1 and 2.
            nombresListas = (ArrayList<String>) objetos[0];
            codigosListas = (ArrayList<String>) objetos[1];
            descripcionesListas = (ArrayList<String>) objetos[2];
            String filtro;
            if (listaDefecto) {
                filtro = defualtPriceList[0];
            } else {
                filtro = cliente.getListapre();
                if (!nombresListas.contains(filtro)) {
                    nombresListas.add(0, filtro);
                    codigosListas.add(0, defualtPriceList[1]);
                    descripcionesListas.add(0, defualtPriceList[2]);
                }
            }

            SimpleListDialogFragment fragment = new SimpleListDialogFragment();
            fragment.items = nombresListas;
            fragment.context = FichaActivity.this;
            fragment.filter = filtro;
            fragment.message = "Seleccione una lista";
            fragment.category = "Listas";
            fragment.listener = FichaActivity.this;
            // setCancelable(false) stops the dialog from being dismissed by back or an outside
            // touch.
            fragment.setCancelable(false);
            fragment.show(getFragmentManager(), "Listas");
        }
    }

    /**
     * Posts to the server's client-info endpoint and, when the JSON reply has res "1", renders its
     * mje field as HTML in the WebView. The progress dialog is cancelable and cancels this task
     * through TaskCancelListener.
     */
    public final class ServerInfoTask extends AsyncTask<Void, Void, Boolean> {

        public ProgressWaitDialog dialogo;
        public String mensaje = "";

        @Override
        public final void onPreExecute() {
            dialogo = new ProgressWaitDialog(FichaActivity.this, getString(R.string.obteniendo_informacion), true);
            dialogo.cancelCallback = new TaskCancelListener(this);
            dialogo.show();
        }

        @Override
        public final Boolean doInBackground(Void... params) {
            boolean success = false;

            String kib = HelperApp.getAuthorization(getApplicationContext());
            Context context = getApplicationContext();
            String rutaServidor = "";
            try {
                Cursor contacto = AppDatabase.getInstance(context).getAppMaster("SERVER");
                if (contacto != null && contacto.getCount() > 0) {
                    contacto.moveToFirst();
                    rutaServidor = contacto.getString(3);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                rutaServidor = "ocupado";
            }

            // Only an empty lugar omits the parameter; any other value is appended, and a null
            // extra is formatted as the text "null".
            String lugar = getIntent().getStringExtra("lugar");
            String ruta;
            if (lugar != null && lugar.equals("")) {
                // Values fill the placeholders in order: authorization gets the encoded key, mac
                // the device's address, id the user's mac, then the company and client codes.
                ruta = String.format("%s%s?authorization=%s&mac=%s&id=%s&empresa=%s&cliente=%s", rutaServidor, "/apph/get/info/cliente", kib
                        , HelperApp.getMacAddress(), usuario.getMac(), usuario.getPermisos().codigoempresa, cliente.getIdentificador());
            } else {
                ruta = String.format("%s%s?authorization=%s&mac=%s&id=%s&empresa=%s&cliente=%s&lugar=%s", rutaServidor, "/apph/get/info/cliente", kib
                        , HelperApp.getMacAddress(), usuario.getMac(), usuario.getPermisos().codigoempresa, cliente.getIdentificador(), lugar);
            }
            URL url = HelperApp.createUrl(HelperApp.prepareUrl(FichaActivity.this.getApplicationContext(), ruta));
            HttpURLConnection urlConnection = HelperApp.openConnection(url, "POST");
            String respuesta = HelperApp.readResponse(urlConnection);
            int httpResult;
            // When the status code cannot be read it becomes 999, which is treated like any other
            // non-200 result.
            try {
                httpResult = urlConnection.getResponseCode();
            } catch (Exception ex) {
                ex.printStackTrace();
                httpResult = 999;
            }

            if (httpResult == HttpURLConnection.HTTP_OK) {
                if (!respuesta.isEmpty()) {
                    try {
                        JSONObject jsonResponse = new JSONObject(respuesta);
                        // A reply lacking res or mje counts as failure and leaves mensaje empty.
                        if (jsonResponse.has("res") && jsonResponse.has("mje")) {
                            success = jsonResponse.getString("res").equals("1");
                            mensaje = jsonResponse.getString("mje");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            return success;
        }

        @Override
        public final void onPostExecute(Boolean resultado) {

            // If the activity was destroyed during the request, nothing is updated and the dialog
            // is not dismissed here. A task cancelled from the dialog gets onCancelled from
            // AsyncTask instead of this method.
            if (!FichaActivity.this.isDestroyed()) {
                if (resultado) {
                    // Sharing appears only once content has loaded; on failure the button is
                    // hidden regardless of compartirHtml.
                    if (compartirHtml) {
                        botonCompartir.setVisibility(View.VISIBLE);
                    }
                    //*************************webview*******************************
                    webView.loadDataWithBaseURL(null, mensaje, "text/html", "utf-8", null);
                } else {
                    botonCompartir.setVisibility(View.GONE);
                }
                dialogo.dismiss();
            }
        }
    }
}
