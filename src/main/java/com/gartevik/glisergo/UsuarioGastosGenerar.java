/*
 * Shows a form for recording an expense (provider, cost centre, receipt type and number, amounts
 * with an IVA breakdown, payment method, date, description and an optional photo) and then stores
 * it on the device as pending or hands it to ServiceDispatcher to send. onCreate builds the
 * spinners, wires the listeners and, in edit mode, refills the fields from the ExpenseModel passed
 * in the intent. recalcularIva keeps the IVA and total fields in step with the neto, no gravado
 * and rate fields. The floating button validates the form and opens SendConfirmDialog, while
 * guardarGasto copies the form into the shared gasto field and picks the offline or online path.
 * Between onResume and onPause a location client takes one fix into ubicacion, and a local
 * broadcast receiver waits on the "Generar Gasto" action for the send result.
 */
package com.gartevik.glisergo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import adaptadores.OptionSpinnerAdapter;
import adaptadores.UiHelpers;

import androidx.core.app.ActivityCompat;

import dialogs.DateTimePickerFragment;
import dialogs.ProgressWaitDialog;
import dialogs.SendConfirmDialog;

import androidx.core.content.ContextCompat;

import helper.AppDatabase;
import helper.HelperApp;
import helper.ServiceDispatcher;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import modelos.ExpenseModel;
import modelos.GenericModel;
import modelos.LocalizacionModel;
import modelos.ProveedorModel;
import modelos.UsuarioModel;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Implements the date/time picker listener, the Google API client connection callbacks and the
 * fused location listener, so the picker and the location service call back into this activity
 * directly.
 */
public class UsuarioGastosGenerar extends AppCompatActivity implements DateTimePickerFragment.DateTimeListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    // region VARS
    //region COMPONENTES
    public UsuarioModel usuario;
    /**
     * PNG bytes of the camera photo, or the stored image of an expense being edited; null means no
     * image, and guardarGasto copies this value into gasto.imageGasto as it stands.
     */
    public byte[] imagenBytes = null;
    /**
     * Decoded bitmap of the same image, shown in the full-image dialog.
     */
    public Bitmap imagen = null;
    public EditText fechaInput;
    public EditText nroComprobanteInput;
    public EditText montoNetoInput;
    public EditText importeIvaInput;
    public EditText importeNoGravadoInput;
    public EditText descripcionInput;
    public EditText montoInput;
    public EditText proveedorInput;
    /**
     * Holds the provider identifier that guardarGasto sends as gasto.proveedor: "-1" when the
     * company has no providers, "0" after a cancelled provider picker, otherwise the picked
     * provider's identifier.
     */
    public EditText proveedorCodeInput;
    public Spinner formaPagoSpinner;
    public OptionSpinnerAdapter formaPagoAdapter;
    public Spinner centroCostoSpinner;
    /**
     * Adapter of the receipt-type spinner; its labels, not its keys, drive the field visibility
     * and the IVA rules.
     */
    public OptionSpinnerAdapter tipoComprobanteAdapter;
    public Spinner alicuotaSpinner;
    /**
     * Adapter of the rate spinner; its labels are rate strings and its keys are the codes "1" to
     * "5".
     */
    public OptionSpinnerAdapter alicuotaAdapter;
    public Spinner tipoComprobanteSpinner;
    /**
     * Shown while an expense is being sent online and dismissed by the receiver when the result
     * broadcast arrives.
     */
    public ProgressWaitDialog progressDialog;
    /**
     * Stays null until onLocationChanged gets a fix; guardarGasto only touches the user's location
     * when it is set.
     */
    public LocalizacionModel ubicacion;
    /**
     * Inflated and built once in onCreate; the camera result and the delete button both write into
     * the ImageView inside fullImageView.
     */
    public Dialog fullImageDialog = null;
    public View fullImageView = null;
    public Toolbar toolbar;
    public LinearLayout layoutAlicuota;
    public LinearLayout layoutIva;
    public LinearLayout layoutNetoSinIva;
    public LinearLayout layoutNoGravado;
    /**
     * Numeric rate taken from the rate spinner's label, for example 10.5 for "10,5"; -1 for
     * "OTRO", which makes recalcularIva skip the automatic calculation.
     */
    public double alicuotaValor;
    /**
     * True from onCreate until the rate spinner's first selection callback; while true,
     * recalcularIva changes nothing.
     */
    public boolean inicializando;
    public GoogleApiClient locationClient;
    public LocationRequest locationRequest;

    /**
     * The expense being edited, or a new one created at the end of onCreate; guardarGasto
     * overwrites its fields before serializing it.
     */
    public ExpenseModel gasto;

    /**
     * Either "Editar" or "Enviar" after onCreate normalizes it; passed on to the pending store,
     * the notification and the dispatcher.
     */
    public String modo;
    /**
     * Requested with request code 2, which onRequestPermissionsResult answers by opening the
     * camera.
     */
    public static final String[] CAMERA_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA
    };
    /**
     * Set on each press of the send button: the rate key for receipt types that carry IVA,
     * otherwise empty; guardarGasto sends it as alicuotaDelIva.
     */
    public String alicuotaIva;

    // endregion

    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        // Receives the send result broadcast. Each outcome first dismisses the progress dialog,
        // then goes home, restarts Main, or shows the server message.
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("UsuarioGenerarGasto", "Broadcast Generar Gastorecibido");
            if (UsuarioGastosGenerar.this.progressDialog != null) {
                UsuarioGastosGenerar.this.progressDialog.dismiss();
            }
            // getBooleanExtra falls back to true, so a broadcast without a "preview" extra also
            // takes this branch and opens the home screen.
            if (intent.getBooleanExtra("preview", true)) {
                UsuarioModel u = usuario;
                HelperApp.openHome(UsuarioGastosGenerar.this, HelperApp.getScreenType(UsuarioGastosGenerar.this, u), "", u);
            } else if (!intent.hasExtra("msj") || intent.getStringExtra("msj").equals("")) {
                Intent newIntent = new Intent(UsuarioGastosGenerar.this.getApplicationContext(), Main.class);
                newIntent.putExtra("usuario", UsuarioGastosGenerar.this.usuario);
                newIntent.putExtra("showempresas", true);
                UsuarioGastosGenerar.this.startActivity(newIntent);
                UsuarioGastosGenerar.this.finishAffinity();
            } else {
                // A "res" of "9" marks a rejected password: the "open" flag in the "sesion"
                // preferences is cleared and confirming the dialog closes every activity of the
                // task instead of only the dialog.
                boolean wrongPass = intent.hasExtra("res") && intent.getStringExtra("res").equals("9");
                if (wrongPass) {
                    context.getSharedPreferences("sesion", Context.MODE_PRIVATE).edit().putBoolean("open", false).apply();
                }
                // Final copy of the flag for use inside the anonymous click listener.
                final boolean finalWrongPass = wrongPass;
                final AlertDialog dialog = HelperApp.createMessageDialog(UsuarioGastosGenerar.this, intent.getStringExtra("msj"), "Confirmar", "");
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        // Dialog buttons exist only once shown, hence onShow. Replacing the
                        // listener stops the automatic dismiss, so the click decides what closes.
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (finalWrongPass) {
                                    UsuarioGastosGenerar.this.finishAffinity();
                                } else {
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                });
                dialog.show();
            }
        }
    };

    //endregion

    public static Double parseAmount(String valor) {
        // Parses an amount that uses a dot as decimal separator; callers replace commas first. An
        // empty string gives 0, and text that fails to parse, or a null, is logged and also gives
        // 0. For example, "10.5" gives 10.5 while "10,5" fails and gives 0.
        try {
            return !valor.isEmpty() ? Double.parseDouble(valor) : 0d;

        } catch (Exception e) {
            e.printStackTrace();
            return 0d;
        }
    }


    // region Location
    public void confirmarSalida() {
        // Asks before leaving the form. The dialog can't be cancelled, so the user has to pick SI,
        // which finishes the activity and drops the entered data, or NO, which only closes the
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_warning_black_24dp);
        builder.setCustomTitle(HelperApp.createDialogTitle(this, "Atención", false, false));
        builder.setMessage("Al realizar esta acción, perderá todos los datos que ha ingresado. ¿Desea continuar de todos modos?");
        builder.setCancelable(false);
        builder.setPositiveButton("SI",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        UsuarioGastosGenerar.this.finish();
                    }
                });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        Dialog alert = builder.create();
        alert.show();
        // The message view is looked up only after show(), because the dialog creates its views
        // then; its typeface is then set to the default.
        TextView textView = (TextView) alert.findViewById(16908299);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
        textView.setTypeface(Typeface.DEFAULT);
    }

    /**
     * Suspensions are ignored; no location is requested until the next connect in onResume.
     */
    public void onConnectionSuspended(int cause) {
    }

    /**
     * A resolvable failure starts the resolution activity with request code 9000. onActivityResult
     * has no case for that code, so its result only reaches the superclass. Any other failure is
     * only logged with its code.
     */
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (connectionResult.hasResolution()) {
            try {
                // Start an Activity that tries to resolve the error
                connectionResult.startResolutionForResult(this, 9000);
                return;
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
                return;
            }
        }
        int errorCode = connectionResult.getErrorCode();
        Log.i("UsuarioGenerarGasto", "Location services connection failed with code " + errorCode);
    }

    /**
     * Called after the connect in onResume. Updates are requested with the request built in
     * onCreate and reach onLocationChanged.
     */
    public void onConnected(Bundle bundle) {
        Log.i("UsuarioGenerarGasto", "Location services connected.");
        // With neither location permission no fix is requested, ubicacion stays null and the
        // expense keeps the user's previous location.
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(this.locationClient, this.locationRequest, this);
        }
    }

    /**
     * Stores the first reported position as a new LocalizacionModel, stamped with the current
     * time, and then stops listening.
     */
    public void onLocationChanged(Location location) {
        if (location != null) {
            this.ubicacion = new LocalizacionModel();
            // %f gives six decimals with a dot as separator. For example, 12.5 becomes
            // "12.500000".
            this.ubicacion.lat = String.format(Locale.US, "%f", new Object[]{Double.valueOf(location.getLatitude())});
            this.ubicacion.lng = String.format(Locale.US, "%f", new Object[]{Double.valueOf(location.getLongitude())});
            // The fix time is stored in "yyyy-MM-dd HH:mm:ss", the same pattern guardarGasto uses
            // for gasto.date.
            this.ubicacion.date = HelperApp.getCurrentDate("yyyy-MM-dd HH:mm:ss");
            Log.i("[GPS]", String.format("La nueva ubicación es: %s, %s", new Object[]{this.ubicacion.lat, this.ubicacion.lng}));
        } else {
            Log.i("[GPS]", String.format("No se ha podido localizar", new Object[0]));
        }
        // Updates are removed and the client disconnected after the first callback, even when
        // location is null. So there is at most one fix per resume, and onResume connects again
        // for the next one.
        if (this.locationClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(this.locationClient, this);
            this.locationClient.disconnect();
        }
    }

    // endregion

    // region Date/Time

    @Override
    public void onValueSelected(String value, boolean isDate) {
        // The picker answers twice. First comes the date: its dashes become slashes, the field is
        // replaced and a second picker is opened. Then, with isDate false, the time is appended
        // after a space. guardarGasto tells the two shapes apart by that space.
        if (isDate) {

            fechaInput.setText(value.replace("-", "/"));
            // Opens the second picker with the "date" argument false; its answer arrives in the
            // else branch below.
            showDatePicker(false);
        } else {
            // Appends to whatever the field holds, so it relies on the date branch having just
            // replaced the text. If no time is appended, the field keeps only the date and
            // guardarGasto parses it as "dd/MM/yyyy".
            fechaInput.setText(fechaInput.getText().toString() + " " + value);

        }
    }

    /**
     * The flag is passed under the "date" key, not a time key. onCreate's date field passes true
     * and onValueSelected passes false. "validate" and "anterior" are fixed for every call.
     */
    public void showDatePicker(boolean allowTime) {
        Bundle arguments = new Bundle();
        arguments.putBoolean("date", allowTime);
        arguments.putBoolean("validate", false);
        arguments.putBoolean("anterior", true);
        DateTimePickerFragment ateTimePickerDialog = new DateTimePickerFragment();
        ateTimePickerDialog.setArguments(arguments);
        ateTimePickerDialog.show(getFragmentManager(), "Fecha de Entrega");
    }

    // region LOGICA

    public void abrirCamara() {
        // Nothing happens when no installed app handles the capture intent. Otherwise the photo
        // comes back in onActivityResult under request code 9999.
        Intent takePictureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, 9999);
        }
    }

    /**
     * Copies the form into gasto and either stores it or sends it. With fueraDeServicio true, or
     * when HelperApp.isOnline reports no connection, it is saved as a pending record and the app
     * returns to Main. Otherwise it is handed to ServiceDispatcher and the receiver handles the
     * result.
     */
    public void guardarGasto(boolean fueraDeServicio) {
        String proveedor;
        String centroCosto;
        proveedor = proveedorCodeInput.getText().toString();
        String descripcion = descripcionInput.getText().toString();
        // Spinners store keys, not labels: cost centre, receipt type and payment method all send
        // the adapter key of the selected position.
        centroCosto = ((OptionSpinnerAdapter)centroCostoSpinner.getAdapter()).getKey(centroCostoSpinner.getSelectedItemPosition());
        String monto = montoInput.getText().toString();
        // gasto.date records when the expense was saved. The date the user entered goes into
        // fechaGasto below.
        String fecha = HelperApp.getCurrentDate("yyyy-MM-dd HH:mm:ss");
        String tipoComprobante = ((OptionSpinnerAdapter)tipoComprobanteSpinner.getAdapter()).getKey(tipoComprobanteSpinner.getSelectedItemPosition());
        String nroComprobante = nroComprobanteInput.getText().toString();
        String importeNetoSinIva = montoNetoInput.getText().toString();
        String importeDelIva = importeIvaInput.getText().toString();
        String importeNoGravado = importeNoGravadoInput.getText().toString();

        String formaPago = ((OptionSpinnerAdapter)formaPagoSpinner.getAdapter()).getKey(formaPagoSpinner.getSelectedItemPosition());

        // Without a new fix the user's existing location is left as it is.
        if (this.ubicacion != null) {
            this.usuario.setUbicacion(this.ubicacion);
        }

        //configurando el gasto a enviar
        gasto.state = "finalizado";
        // The provider code field, not the provider name field, is what gets sent.
        gasto.proveedor = proveedor;
        gasto.imageGasto = this.imagenBytes;
        gasto.comment = descripcion;
        gasto.centroGastos = centroCosto;
        // A total containing a comma is sent as typed. Any other total is parsed with a dot
        // decimal and passed through formatAmount, so "1168.5" is reformatted while a value
        // already written with a comma is not.
        gasto.monto = monto.contains(",") ? monto : HelperApp.formatAmount(this, Double.parseDouble(monto));
        gasto.usuario = this.usuario;
        gasto.setName(gasto.usuario.getName());
        gasto.date = fecha;
        gasto.tipoComprobante = tipoComprobante;
        gasto.nroComprobante = nroComprobante;
        // Same rule for the optional breakdown fields, except that an empty string passes through
        // unchanged. Receipt types without IVA clear these fields and so send "".
        gasto.importeNetoSinIva = importeNetoSinIva.contains(",") || importeNetoSinIva.equals("") ? importeNetoSinIva : HelperApp.formatAmount(this, Double.parseDouble(importeNetoSinIva));
        // Filled by the send button handler, not read from the spinner here, so it matches the
        // receipt type seen at validation time.
        gasto.alicuotaDelIva = alicuotaIva;
        gasto.importeDelIva = importeDelIva.contains(",") || importeDelIva.equals("") ? importeDelIva : HelperApp.formatAmount(this, Double.parseDouble(importeDelIva));
        gasto.importeNoGravado = importeNoGravado.contains(",") || importeNoGravado.equals("") ? importeNoGravado : HelperApp.formatAmount(this, Double.parseDouble(importeNoGravado));

        String fechaOriginal = fechaInput.getText().toString();
        // The entered date is read as "dd/MM/yyyy HH:mm" when it contains a space and as
        // "dd/MM/yyyy" otherwise, then rewritten as "yyyy/MM/dd HH:mm". The edit branch of
        // onCreate converts it back with the reverse patterns.
        fecha = HelperApp.convertDate(fechaOriginal, fechaOriginal.contains(" ") ? "dd/MM/yyyy HH:mm" : "dd/MM/yyyy", "yyyy/MM/dd HH:mm");
        gasto.fechaGasto = fecha;
        gasto.setIdentificador(String.valueOf(this.usuario.getIdentificador()));
        gasto.formaPago = formaPago;
        // The company code comes from the user's permissions, the same code onCreate uses to load
        // cost centres and providers.
        gasto.setEmpresa(this.usuario.getPermisos().codigoempresa);
        // Serialized once, after every field is set. The same JSON goes to the local store or to
        // the dispatcher.
        String gastoString = new Gson().toJson(gasto);
        //si no hay conexion o se pidio grabar en el dispositivo
        if (fueraDeServicio || !HelperApp.isOnline(this, true)) {

            // The title falls back to a placeholder number when the expense has no nroGasto yet.
            String textoNro = "(XXXX-XXXXXXXX)";
            if (gasto.nroGasto != null && !gasto.nroGasto.equals("")) {
                textoNro = gasto.nroGasto;
            }
            String titulo = String.format("Gasto | %s", new Object[]{textoNro});
            String cuerpo = String.format("%s | Pendiente", new Object[]{gasto.date});
            int id = HelperApp.getNotificationId(gasto.nroGasto);
            AppDatabase db = AppDatabase.getInstance(getApplicationContext());
            // The pending record is keyed by idinterno and type "EXP". The existing entry is
            // deleted before the new JSON is inserted under the same key, so saving an edited
            // expense again replaces its pending copy.
            db.deletePending(gasto.idinterno, "", "EXP", gasto.getEnable(), true);

            AppDatabase.insertPending(gasto.idinterno, gastoString, "EXP", gasto.date, modo);
            // Posts a notification for the pending expense, using the id computed above from
            // nroGasto.
            HelperApp.showNotification(getApplicationContext(), titulo, cuerpo, id, R.color.noti_amarillo, false, gasto.date, "EXP", this.modo, gasto.getEnable(), -1, "", "", "", null, gasto);

            // The explanatory toast appears only when the user chose to save on the device. The
            // automatic fallback when offline saves without it.
            if (fueraDeServicio) {
                String number = getString(R.string.app_name2);
                Toast.makeText(this, "El gasto se ha grabado en el dispositivo. Se enviará a la empresa de forma manual o cuando " + number + " detecte la conectividad necesaria para hacerlo.", Toast.LENGTH_LONG).show();
            }
            //regreso a la pantalla principal
            Intent intent = new Intent(getApplicationContext(), Main.class);
            intent.putExtra("usuario", this.usuario);
            startActivity(intent);
            finishAffinity();
            return;

        }
        // The dialog stays up until the receiver gets the "Generar Gasto" broadcast, which only
        // arrives while the activity is resumed.
        this.progressDialog = new ProgressWaitDialog(this, getString(R.string.enviando_informacion), true);
        this.progressDialog.show();
        ServiceDispatcher handler = new ServiceDispatcher(getApplicationContext());
        // The expense object, the mode and the JSON built above are all passed; -1 is passed as
        // the last argument.
        handler.sendExpense(this.gasto, this.modo, gastoString, -1);
        Toast.makeText(getApplicationContext(), "El gasto se está enviando...", Toast.LENGTH_SHORT).show();

    }
    // endregion
    // region Camera
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles two request codes: 5555 from the provider picker opened by the provider field,
        // and 9999 from the camera opened by abrirCamara.
        super.onActivityResult(requestCode, resultCode, data);
        String nroEmpresa;
        String nroProveedor;
        switch (requestCode) {
            case 5555:

                // Defaults for a cancelled or failed pick: empty name and code "0".
                nroEmpresa = "";
                nroProveedor = "0";
                // A cancelled picker empties the provider name and sets the code
                // to "0".
                if (resultCode == Activity.RESULT_OK) {
                    // The picked provider arrives as a parcelable under "proveedores"; its name
                    // fills the visible field and its identifier the code field.
                    ProveedorModel p = data.getParcelableExtra("proveedores");
                    nroEmpresa = p.getName();
                    nroProveedor = p.getIdentificador();
                }

                proveedorInput.setText(nroEmpresa);
                proveedorCodeInput.setText(nroProveedor);

                break;
            case 9999:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle extras = data.getExtras();
                    // Without an output file, the capture intent returns a small bitmap in the
                    // "data" extra.
                    Bitmap imageBitmap = (Bitmap) extras.get("data");
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();

                    // PNG is lossless, so the quality argument has no effect on it; these bytes
                    // are what guardarGasto sends.
                    imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    this.imagen = imageBitmap;
                    this.imagenBytes = stream.toByteArray();
                    ((ImageView) this.fullImageView.findViewById(R.id.fullimage)).setImageBitmap(this.imagen);
                    break;
                }
                break;
        }
    }
    //endregion

    public void onCreate(Bundle savedInstanceState) {
        // Builds the location client, the image dialog and the spinners, reads the user, expense
        // and mode from the intent, wires the listeners, and in edit mode refills the form. The
        // order matters: inicializando is set before the rate listener exists, and the edit branch
        // runs last, after every spinner has its adapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usuario_gastos_generar);
        // Only non-tablets are locked to portrait.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The client is only built here; onResume connects it and onPause disconnects it.
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        builder.addApi(LocationServices.API);
        this.locationClient = builder.build();
        // Balanced-power priority with a 10 s interval and a 1 s fastest interval, though
        // onLocationChanged keeps only the first fix.
        this.locationRequest = LocationRequest.create();
        this.locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        this.locationRequest.setInterval(10000);
        this.locationRequest.setFastestInterval(1000);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.toolbar.setTitle((CharSequence) "Generar Gasto");
        setSupportActionBar(this.toolbar);
        this.toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        this.toolbar.setNavigationOnClickListener(new GastosGenerarClickListener(this));
        // Set before the spinner listeners are attached, so the rate spinner's first automatic
        // selection doesn't recalculate over the form.
        this.inicializando = true;
        // One dialog serves the photo: retake opens the camera, delete clears the image and
        // confirm closes the dialog.
        this.fullImageView = getLayoutInflater().inflate(R.layout.custom_fullimage_dialog, null);
        this.fullImageDialog = new Dialog(this);
        // Window features have to be requested before setContentView, hence this order.
        this.fullImageDialog.getWindow().requestFeature(1);
        this.fullImageDialog.setContentView(this.fullImageView);
        ((Button) this.fullImageView.findViewById(R.id.btnActualizar)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                UsuarioGastosGenerar.this.abrirCamara();
            }
        });
        ((Button) this.fullImageView.findViewById(R.id.btnBorrar)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ((ImageView) UsuarioGastosGenerar.this.fullImageView.findViewById(R.id.fullimage)).setImageResource(R.mipmap.cheque_editar);
                UsuarioGastosGenerar.this.imagenBytes = null;
                UsuarioGastosGenerar.this.imagen = null;
            }
        });
        ((Button) this.fullImageView.findViewById(R.id.btnConfirmar)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                UsuarioGastosGenerar.this.fullImageDialog.dismiss();
            }
        });
        //region RECUPERO INTENT
        Intent intent = getIntent();
        // Both extras are read as parcelables; "gasto" is null for a new expense and decides the
        // branch at the end of onCreate.
        this.usuario = (UsuarioModel) intent.getParcelableExtra("usuario");
        this.gasto = (ExpenseModel) intent.getParcelableExtra("gasto");

        this.modo = intent.getStringExtra("mode");
        // Any mode other than "Editar" is normalized to "Enviar".
        this.modo = this.modo.equals("Editar") ? this.modo : "Enviar";
        //endregion

        //region CENTROS DE COSTO

        HelperApp helper = new HelperApp(this);
        // Cost centres of the user's company; their keys are sent as gasto.centroGastos.
        ArrayList lstCentros = helper.getCentrosCosto(this.usuario.getPermisos().codigoempresa);
        OptionSpinnerAdapter adapter = new OptionSpinnerAdapter(this);
        adapter.setDropDownViewResource(17367049);
        adapter.addEntries(HelperApp.getKeys(lstCentros, false), HelperApp.getValues(lstCentros, false));
        //endregion

        //region CARGA SPINNERS
        ArrayList<GenericModel> lstFormasPago = new ArrayList<>();
        GenericModel formaPago = new GenericModel();
        formaPago.setIdentificador("1");
        formaPago.setName("EFECTIVO");
        lstFormasPago.add(formaPago);

        formaPago = new GenericModel();
        formaPago.setIdentificador("2");
        formaPago.setName("TARJETA DE DEBITO CORPORATIVA");
        lstFormasPago.add(formaPago);

        formaPago = new GenericModel();
        formaPago.setIdentificador("3");
        formaPago.setName("TARJETA DE CREDITO CORPORATIVA");
        lstFormasPago.add(formaPago);

        this.formaPagoAdapter = new OptionSpinnerAdapter(this);
        this.formaPagoAdapter.setDropDownViewResource(17367049);
        this.formaPagoAdapter.addEntries(HelperApp.getKeys(lstFormasPago), HelperApp.getValues(lstFormasPago));

        // Fixed receipt types with keys "1" to "6", added in this order. recalcularIva relies on
        // that order through positions 0 and 3 (FACTURA A, TICKET A), and the edit branch relies
        // on the keys "1" and "4".
        ArrayList<GenericModel> lstTiposComprobantes = new ArrayList<>();
        GenericModel comprobante = new GenericModel();
        comprobante.setIdentificador("1");
        comprobante.setName("FACTURA A");
        lstTiposComprobantes.add(comprobante);

        comprobante = new GenericModel();
        comprobante.setIdentificador("2");
        comprobante.setName("FACTURA B");
        lstTiposComprobantes.add(comprobante);

        comprobante = new GenericModel();
        comprobante.setIdentificador("3");
        comprobante.setName("FACTURA C");
        lstTiposComprobantes.add(comprobante);

        comprobante = new GenericModel();
        comprobante.setIdentificador("4");
        comprobante.setName("TICKET A");
        lstTiposComprobantes.add(comprobante);

        comprobante = new GenericModel();
        comprobante.setIdentificador("5");
        comprobante.setName("TICKET B");
        lstTiposComprobantes.add(comprobante);

        comprobante = new GenericModel();
        comprobante.setIdentificador("6");
        comprobante.setName("OTROS");
        lstTiposComprobantes.add(comprobante);

        this.tipoComprobanteAdapter = new OptionSpinnerAdapter(this);
        this.tipoComprobanteAdapter.setDropDownViewResource(17367049);
        this.tipoComprobanteAdapter.addEntries(HelperApp.getKeys(lstTiposComprobantes), HelperApp.getValues(lstTiposComprobantes));

        // Rates as label strings. "10,5" uses a comma, which the rate listener turns into a dot
        // before parsing, and "OTRO" switches the automatic calculation off.
        ArrayList<GenericModel> lstAlicuotas = new ArrayList<>();
        GenericModel alicuotas = new GenericModel();
        alicuotas.setIdentificador("1");
        alicuotas.setName("21");
        lstAlicuotas.add(alicuotas);

        alicuotas = new GenericModel();
        alicuotas.setIdentificador("2");
        alicuotas.setName("27");
        lstAlicuotas.add(alicuotas);
        
        alicuotas = new GenericModel();
        alicuotas.setIdentificador("3");
        alicuotas.setName("10,5");
        lstAlicuotas.add(alicuotas);
        alicuotas = new GenericModel();
        alicuotas.setIdentificador("4");
        alicuotas.setName("0");
        lstAlicuotas.add(alicuotas);

        alicuotas = new GenericModel();
        alicuotas.setIdentificador("5");
        alicuotas.setName("OTRO");
        lstAlicuotas.add(alicuotas);

        this.alicuotaAdapter = new OptionSpinnerAdapter(this);
        this.alicuotaAdapter.setDropDownViewResource(17367049);
        this.alicuotaAdapter.addEntries(HelperApp.getKeys(lstAlicuotas), HelperApp.getValues(lstAlicuotas));
        //endregion

        // region INTERFAZ
        //region SPINNERS
        this.formaPagoSpinner = (Spinner) findViewById(R.id.spinnerFormaPago);
        // Each spinner gets the adapter built above; the keys chosen in them are what guardarGasto
        // reads back.
        this.formaPagoSpinner.setAdapter(this.formaPagoAdapter);

        this.centroCostoSpinner = (Spinner) findViewById(R.id.spinnerCentroDeCosto);
        this.centroCostoSpinner.setAdapter(adapter);

        this.tipoComprobanteSpinner = (Spinner) findViewById(R.id.spinnerTipoComprobante);
        this.tipoComprobanteSpinner.setAdapter(this.tipoComprobanteAdapter);

        this.alicuotaSpinner = (Spinner) findViewById(R.id.spinnerAlicuotaIva);
        this.alicuotaSpinner.setAdapter(this.alicuotaAdapter);
        //endregion
        //region TEXTBOX
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab_enviar_recibo);
        this.proveedorCodeInput = (EditText) findViewById(R.id.etproveedorcode);
        this.proveedorInput = (EditText) findViewById(R.id.etproveedor);
        LinearLayout titulo_proveedor = findViewById(R.id.layout_proveedor);
        //si no hay proveedores, no lo muestro y se usa el codigo -1
        if (AppDatabase.getInstance(getApplicationContext()).queryProveedores(usuario.getPermisos().codigoempresa).getCount() == 0) {
            titulo_proveedor.setVisibility(View.GONE);
            proveedorCodeInput.setText("-1");
        }

        final Activity activity = this;

        // The provider field opens the Proveedores list, whose answer comes back in
        // onActivityResult under 5555.
        this.proveedorInput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, Proveedores.class);
                intent.putExtra("usuario", UsuarioGastosGenerar.this.usuario);
                startActivityForResult(intent, 5555);
            }
        });

        this.nroComprobanteInput = (EditText) findViewById(R.id.etNroComprobante);
        //NUEVOS CAMPOS
        this.montoNetoInput = (EditText) findViewById(R.id.etMontoNetoSinIva);
        this.importeIvaInput = (EditText) findViewById(R.id.etImporteIva);
        this.importeNoGravadoInput = (EditText) findViewById(R.id.etImporNoGravado);
        TextView tvAlicuotaIva = (TextView) findViewById(R.id.tvAlicuotaIva);

        this.descripcionInput = (EditText) findViewById(R.id.tvDescription);
        this.montoInput = (EditText) findViewById(R.id.etMonto);
        //layouts a mostrar o no segun seleccion del tipo de comprobante
        this.layoutAlicuota = (LinearLayout) findViewById(R.id.layout_alicuota);
        this.layoutIva = (LinearLayout) findViewById(R.id.layout_iva);
        LinearLayout layout_monto = (LinearLayout) findViewById(R.id.layout_monto);
        this.layoutNetoSinIva = (LinearLayout) findViewById(R.id.layout_neto_sin_iva);
        this.layoutNoGravado = (LinearLayout) findViewById(R.id.layout_no_gravado);
        // Prefilled with the current date and time in "dd/MM/yyyy HH:mm", one of the two shapes
        // guardarGasto accepts.
        this.fechaInput = (EditText) findViewById(R.id.add_gasto_fecha);
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        String formattedDate = df.format(c.getTime());
        this.fechaInput.setText(formattedDate);
        this.fechaInput.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                UsuarioGastosGenerar.this.showDatePicker(true);

            }
        });
        // The soft keyboard is suppressed, so the date changes only through the pickers.
        this.fechaInput.setShowSoftInputOnFocus(false);
        this.imagenBytes = null;
        //endregion
        //endregion
        //region EVENTOS

        fab.setOnClickListener(new View.OnClickListener() {
            // Validates before confirming: only a non-zero total and a receipt number are
            // required. The confirmation dialog then gets this activity's callbacks object.
            public void onClick(View view) {
                boolean valido = true;
                String tipoComprobante=tipoComprobanteAdapter.getLabel(tipoComprobanteSpinner.getSelectedItemPosition());
                //nuevos campos:
                alicuotaIva = "";
                // FACTURA A, OTROS and TICKET A carry an IVA rate. Every other type sends an empty
                // rate.
                switch (tipoComprobante) {
                    case "FACTURA A":
                    case "OTROS":
                    case "TICKET A":
                        //calcular iva deacuerdo al spinner (antes de validar: el monto validado es el que se envía):
                        recalcularIva();
                        alicuotaIva = alicuotaAdapter.getKey(alicuotaSpinner.getSelectedItemPosition());
                        break;
                    default:
                        alicuotaIva = "";
                }
                //region VALIDACIONES
                String txtMonto = montoInput.getText().toString().replace(",", ".");
                if (txtMonto.length() == 0 || txtMonto.equals("0") || txtMonto.equals("0.0") || txtMonto.equals("0.00")) {
                    valido = false;
                    montoInput.setError("Debe ingresar un monto");
                }
                // A blank receipt number marks the field with an error and blocks the dialog; both
                // errors can show at once.
                if (UiHelpers.textLength(nroComprobanteInput) == 0) {
                    valido = false;
                   nroComprobanteInput.setError("Debe ingresar un número de comprobante válido");
                }
                //endregion
                if (valido) {
                    //nuevos campos
                    SendConfirmDialog newFragment = new SendConfirmDialog(activity, gasto, usuario, null, "", true);
                    newFragment.callback = new UsuarioGastosGenerarCallbacks(UsuarioGastosGenerar.this);
                    newFragment.show();

                }

            }
        });
        //nuevos campos
        importeNoGravadoInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // Leaving the no gravado or neto field recalculates too, which covers a field that was
            // cleared, since the text watchers skip empty text.
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                //cuando tiene pierde el foco, realizará la acción
                if (!hasFocus) {
                    //llamado a metodo para calcular
                    recalcularIva();

                }
            }
        });
        montoNetoInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                //cuando tiene pierde el foco, realizará la acción
                if (!hasFocus) {
                    //llamado a metodo para calcular
                    recalcularIva();

                }
            }
        });
        // Recalculates on each non-empty edit. recalcularIva writes only the IVA and total fields,
        // so these watchers don't set each other off.
        importeNoGravadoInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    recalcularIva();
                }
            }
        });
        montoNetoInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    recalcularIva();
                }
            }
        });
        // FACTURA A, OTROS and TICKET A show the rate and breakdown rows and recalculate. FACTURA
        // B, FACTURA C and TICKET B clear and hide them, so those types send empty breakdown
        // values.
        tipoComprobanteSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                String tipoComprobante=tipoComprobanteAdapter.getLabel(position);
                switch (tipoComprobante) {
                    case "FACTURA A":
                    case "OTROS":
                    case "TICKET A":
                        layoutAlicuota.setVisibility(View.VISIBLE);
                        layoutNetoSinIva.setVisibility(View.VISIBLE);
                        layoutIva.setVisibility(View.VISIBLE);
                        layoutNoGravado.setVisibility(View.VISIBLE);
                        recalcularIva();//hago calculo apenas selecciono tipo comprobante que necesite iva
                        break;
                    case "FACTURA B":
                    case "FACTURA C":
                    case "TICKET B":
                        // Clearing these fields fires their text watchers with empty text, which
                        // recalcularIva's callers skip.
                        montoNetoInput.setText("");
                        importeIvaInput.setText("");
                        importeNoGravadoInput.setText("");
                        layoutAlicuota.setVisibility(View.GONE);
                        layoutNetoSinIva.setVisibility(View.GONE);
                        layoutIva.setVisibility(View.GONE);
                        layoutNoGravado.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Turns the selected label into alicuotaValor and recalculates. For example, "10,5"
        // becomes 10.5, and "OTRO" becomes -1, so the user types IVA and total by hand.
        this.alicuotaSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                String alicuota=alicuotaAdapter.getLabel(position);
                switch(alicuota){
                    case "OTRO":
                        alicuotaValor=-1;
                        break;
                    case "21":
                    case "27":
                    case "10.5":
                    case "10,5":
                    case "0":
                        alicuotaValor=parseAmount(alicuota.replace(",", "."));
                        break;
                        }
                // The first callback after the listener is set clears inicializando without
                // recalculating. Later selections recalculate.
                if (inicializando) {
                    //si es el primer seccionado que sea el de por defecto. no recalcula
                    inicializando = false;
                } else {//inicializando se pone en false a la primera. la segunda vuelta ya entra para modificar
                    recalcularIva();//hago calculo apenas selecciono alicuota que necesite iva
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        //endregion
        if (this.gasto == null) {//edicion=false
            // A new expense gets the current timestamp as idinterno, which later keys its pending
            // record.
            this.gasto = new ExpenseModel();
            this.gasto.idinterno = HelperApp.getCurrentDate("yyyy-MM-dd HH:mm:ss");
        } else if (this.modo.equals("Editar")) {
            //idproveedor
            proveedorCodeInput.setText(this.gasto.proveedor);
            //nombreproveedor
            this.proveedorInput.setText(helper.getProveedorName(this.gasto.proveedor));

            // Edit mode restores the stored image bytes and decodes them for the preview when
            // present.
            this.imagenBytes = this.gasto.imageGasto;
            if (this.imagenBytes != null) {
                this.imagen = BitmapFactory.decodeByteArray(this.imagenBytes, 0, this.imagenBytes.length);
                ((ImageView) this.fullImageView.findViewById(R.id.fullimage)).setImageBitmap(this.imagen);
            }

            // Spinner selections are restored by key through indexOfSpinner; an unknown key falls
            // back to the first entry.
            Spinner spinner = this.formaPagoSpinner;
            spinner.setSelection(this.indexOfSpinner(spinner, this.gasto.formaPago));

            Spinner spinner1 = this.tipoComprobanteSpinner;
            spinner1.setSelection(this.indexOfSpinner(spinner1, this.gasto.tipoComprobante));

            this.nroComprobanteInput.setText(this.gasto.nroComprobante);

            Spinner spinner2 = this.centroCostoSpinner;
            spinner2.setSelection(this.indexOfSpinner(spinner2, this.gasto.centroGastos));

            //nuevos campos
            if (this.gasto.tipoComprobante.equals("1") || this.gasto.tipoComprobante.equals("4")) {
                // Only keys "1" and "4" (FACTURA A and TICKET A) restore the rate and breakdown
                // fields.
                Spinner spinner3 = this.alicuotaSpinner;
                spinner3.setSelection(this.indexOfSpinner(spinner3, this.gasto.alicuotaDelIva));
                this.montoNetoInput.setText(this.gasto.importeNetoSinIva);
                this.importeIvaInput.setText(this.gasto.importeDelIva);
                this.importeNoGravadoInput.setText(this.gasto.importeNoGravado);

            }
            this.montoInput.setText(this.gasto.monto);
            this.descripcionInput.setText(this.gasto.comment);
            // fechaGasto is stored as "yyyy/MM/dd HH:mm" and shown again as "dd/MM/yyyy HH:mm".
            String fecha = HelperApp.convertDate(this.gasto.fechaGasto, "yyyy/MM/dd HH:mm", "dd/MM/yyyy HH:mm");
            this.fechaInput.setText(fecha);
        }
    }
    /**
     * Fills the IVA and total fields only when the selected receipt type is at position 0 or 3,
     * initialization is over and the rate isn't "OTRO". Otherwise the fields are left as typed.
     */
    public void recalcularIva() {
        if (tipoComprobanteSpinner.getSelectedItemPosition()!= 0
                && tipoComprobanteSpinner.getSelectedItemPosition() != 3) {
            //facturas y otros no existe operacion
        }else {
            if (!inicializando && alicuotaValor != -1) {
                //al inicializar que no haga recalculo
                OptionSpinnerAdapter adapterAlicuotaIva = ((OptionSpinnerAdapter) alicuotaSpinner.getAdapter());
                double montoNeto = UsuarioGastosGenerar.parseAmount(this.montoNetoInput.getText().toString().replace(",", "."));
                // The rate spinner's key is parsed first, but the check below always replaces it
                // with alicuotaValor in this branch, since -1 was already excluded.
                double alicuotaSeleccionada = UsuarioGastosGenerar.parseAmount(adapterAlicuotaIva.getKey(alicuotaSpinner.getSelectedItemPosition()));
                double noGravado = UsuarioGastosGenerar.parseAmount(this.importeNoGravadoInput.getText().toString().replace(",", "."));
                if (alicuotaValor != -1) {
                    alicuotaSeleccionada = alicuotaValor;
                }
                // The IVA field is the taxed part (neto minus no gravado) times the rate over 100.
                // For example, neto 1000 and no gravado 200 at 21 give 168.
                String importeIva = String.valueOf((montoNeto - noGravado) * alicuotaSeleccionada / 100);
                double resultado = Double.parseDouble(importeIva);
                importeIvaInput.setText(HelperApp.formatAmount(this, resultado));
                // The total is neto plus IVA; no gravado is only subtracted from the taxed base.
                // For example, neto 1000, no gravado 200 and rate 21 give IVA 168 and a total of
                // 1168.
                double montoIva = (montoNeto - noGravado) * alicuotaSeleccionada / 100;
                montoIva += montoNeto;
                String monto = String.valueOf(montoIva);
                resultado = Double.parseDouble(monto);
                montoInput.setText(HelperApp.formatAmount(this, resultado));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The check action in this menu is hidden, so only the attach and photo actions remain
        // here.
        getMenuInflater().inflate(R.menu.menu_add_comprobante, menu);

        menu.findItem(R.id.action_check).setVisible(false);

        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int takePhoto;
        switch (item.getItemId()) {
            // Attach opens the image dialog. Photo needs the camera permission on versions above
            // Lollipop, requesting it with code 2 when missing and opening the camera directly
            // when granted.
            case R.id.action_adjuntar:
                this.fullImageDialog.show();
                break;
            case R.id.action_foto:
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    takePhoto = ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED ? 1 : 0;
                    if (takePhoto == 0) {
                        ActivityCompat.requestPermissions(this, CAMERA_PERMISSIONS, 2);
                    }
                    if (takePhoto != 0) {
                        abrirCamara();
                    }
                } else {
                    abrirCamara();
                }
                break;
        }
        // Every item also goes to the superclass, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the position whose adapter key equals value, the last one if several match, and 0
     * when none do. For example, value "2" among keys "1", "2", "3" gives 1.
     */
    public int indexOfSpinner(Spinner spinner, String value) {
        OptionSpinnerAdapter adapter = (OptionSpinnerAdapter) spinner.getAdapter();
        int selection = 0;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (adapter.getKey(i).equals(value)) {
                selection = i;
            }
        }
        return selection;
    }

    /**
     * Stops any pending location request and unregisters the receiver. A send result broadcast
     * while paused isn't received.
     */
    public void onPause() {
        super.onPause();
        if (this.locationClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(this.locationClient, this);
            this.locationClient.disconnect();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.receiver);
    }

    /**
     * Code 1 confirms a location permission or shows a notice. Code 2 opens the camera once
     * granted, or shows a toast when refused or when the result is empty.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("PERMISOS", "coarse location permission granted");
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle((CharSequence) "Funcionalidad limitada");
                builder.setMessage((CharSequence) "Dado que el acceso ubicación no ha sido habilitado, esta aplicación no será capaz de localizar a los clientes");
                builder.setPositiveButton(android.R.string.ok, null);
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialogInterface) {
                    }
                });
                builder.show();
                return;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    abrirCamara();
                    return;
                } else {
                    Toast.makeText(this, getString(R.string.permission), Toast.LENGTH_LONG).show();
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Pairs with onPause: reconnects for a new single fix and listens for "Generar Gasto" results
     * while resumed.
     */
    public void onResume() {
        super.onResume();
        this.locationClient.connect();
        LocalBroadcastManager.getInstance(this).registerReceiver(this.receiver, new IntentFilter("Generar Gasto"));
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // This key code opens the leave confirmation and is consumed; all other keys get the
        // default handling.
        if (keyCode == 4) {
            confirmarSalida();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    //endregion
}
