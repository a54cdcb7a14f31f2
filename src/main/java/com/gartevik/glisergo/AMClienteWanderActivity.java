/*
 * Drives a form for creating or editing a ClienteWanderModel customer with company fields, contact
 * fields, a list of delivery addresses and three attachments (AFIP and IIBB constancias and a DNI
 * image). onCreate binds the views, applies per-company field settings read through HelperApp,
 * fills the form from the "clientewander" extra when not new, and only then builds the address
 * list. Child activities report back through onActivityResult by request code: 1 gallery, 2
 * camera, 6 PDF, 3 QR, 5 barcode and 7 map. The next button validates and opens SendConfirmDialog.
 * SendClienteTask and SaveClienteTask both turn the form into JSON through buildRequestData.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adaptadores.AddressAdapter;
import adaptadores.StringViewUtils;
import adaptadores.UiHelpers;

import base.BaseActivity;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;


import dialogs.ProgressWaitDialog;
import dialogs.SendConfirmDialog;

import helper.AppController;
import helper.AppDatabase;
import helper.DownloadStorage;
import helper.HelperApp;
import helper.ServiceDispatcher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import modelos.ClienteModel;
import modelos.ClienteWanderModel;
import modelos.DomicilioEntregaModel;
import modelos.PermisoModel;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import servicios.ServiceSendClienteWander;

public class AMClienteWanderActivity extends BaseActivity {

    public static final int defaultRequestCode = 0;
    /**
     * Views whose focus and error clearErrors resets; the raw list is cast to EditText element by
     * element, so only EditText instances may be added to it.
     */
    public final ArrayList editTexts = new ArrayList<>();
    /**
     * Layouts whose error text clearErrors resets; the list is cast to ArrayList<TextInputLayout>
     * in that loop, so any other element type fails with a ClassCastException there.
     */
    public final ArrayList layouts = new ArrayList<>();
    /**
     * Content URI of the file the camera writes to, created in showImageSourceDialog through
     * FileProvider; for request code 2, onActivityResult reads both the photo and its EXIF
     * orientation back from it.
     */
    public Uri photoUri;
    /**
     * Model the form reads from when editing and that buildRequestData writes every field into;
     * picked attachments are stored in it as Base64 text right away, before any send.
     */
    public ClienteWanderModel cliente;
    /**
     * True unless the launching intent sets "nuevo" to false; it decides between an empty form and
     * one filled from the "clientewander" extra, and picks the "Enviar" or "Editar" mode sent with
     * the data.
     */
    public boolean isNuevo;
    public AMClienteWanderActivity self;
    /**
     * Customers compared against when the CUIT field loses focus; each element is cast to
     * ClienteModel and its trimmed CUIT is compared with the dash-free input.
     */
    public ArrayList clientes;
    /**
     * Which attachment the next picker result belongs to: 0 the AFIP constancia, 1 the IIBB
     * constancia, 2 the DNI image. showImageSourceDialog sets it before launching a picker, and
     * onActivityResult branches on it.
     */
    public int imageType;
    public FloatingActionButton btnNext;
    public RecyclerView recyclerDomicilios;
    public AddressAdapter domiciliosAdapter;
    /**
     * Rows shown by the address adapter; loadDomicilios rebuilds this list each time it runs.
     */
    public List<DomicilioEntregaModel> domicilios;
    /**
     * Coordinates of the main address as text, where an empty string means none; filled by request
     * codes 4 and 7 in onActivityResult or from the edited model.
     */
    public String latitud = "";
    public String longitud = "";
    /**
     * Whether the main address location counts as confirmed; while this is false and the domicilio
     * field has text, the next button asks for a map confirmation before sending.
     */
    public boolean locationSet;
    /**
     * Set when the next button stopped to ask for a location, so that a later map result with no
     * row position reopens SendConfirmDialog instead of only storing coordinates.
     */
    public boolean locationConfirmPending;
    public NestedScrollView scrollView;
    public ImageView imageAfip;
    public ImageView imageIibb;
    public ImageView imageDni;
    public ImageView scanButton;
    public ImageView cleanMain;
    public ImageView cleanContact;
    public ImageView cleanDomicilio;
    public ImageView infoMain;
    public ImageView infoContact;
    public ImageView infoDomicilio;
    public ImageView cleanAfip;
    public ImageView cleanIibb;
    public ImageView cleanDni;
    public LinearLayout layoutImage;
    public LinearLayout layoutIibb;
    public LinearLayout layoutDni;
    public LinearLayout layoutDomicilio;
    public AutoCompleteTextView provincia;
    public AutoCompleteTextView condicionImpositiva;
    public AutoCompleteTextView tipoNegocio;
    public AutoCompleteTextView zona;
    public AutoCompleteTextView email;
    public AutoCompleteTextView sexo;
    public EditText cuit;
    public EditText nombreCliente;
    public EditText domicilio;
    public EditText localidad;
    public EditText pais;
    public EditText codigoPostal;
    public EditText telefono;
    public EditText observaciones;
    public EditText dni;
    public EditText nombreContacto;
    public EditText apellidoContacto;
    public EditText fechaNacContacto;
    public EditText referencia;
    public EditText telefonoContacto;
    public EditText responsablePagos;
    public EditText diasHorarios;
    public TextView txtImage;
    public TextView txtFileNameAfip;
    public TextView txtImageIibb;
    public TextView txtFileNameIibb;
    public TextView txtImageDni;
    public TextView txtDomicilios;
    public TextView txtContacto;
    public TextInputLayout tilDni;
    public TextInputLayout tilNombreContacto;
    public TextInputLayout tilApellido;
    public TextInputLayout tilSexo;
    public TextInputLayout tilFechaNac;
    public TextInputLayout tilTelefono;
    public TextInputLayout tilObservaciones;
    public TextInputLayout tilEmail;
    public TextInputLayout tilProvincia;
    public TextInputLayout tilLocalidad;
    public TextInputLayout tilPais;
    public TextInputLayout tilCodigo;
    public TextInputLayout tilNombre;
    public TextInputLayout tilDomicilio;
    public TextInputLayout tilCuit;
    public TextInputLayout tilZona;
    public TextInputLayout tilTipoNegocio;
    public TextInputLayout tilCondicionImpositiva;
    public TextInputLayout tilReferencia;
    public TextInputLayout tilTelefonoContacto;
    public TextInputLayout tilResponsablePagos;
    public TextInputLayout tilDiasHorarios;
    /**
     * Field settings handed to AddressAdapter; applyFieldRequirements builds it, so it must run
     * before loadDomicilios.
     */
    public HashMap<String, String> extrasAfip;
    public ArrayList<String> provincias = new ArrayList<>();
    public ProgressWaitDialog progressDialog2;
    /**
     * Scanned QR text from request code 3; QrLookupTask uses it as the local database key, and its
     * onPostExecute stores a remote result under it.
     */
    public String codigoQr;
    /**
     * The CARACTERES_ESP_AFIP config value split on "-" in onCreate; a value "a-b" gives the array
     * {"a", "b"}.
     */
    public String[] caracteresEspeciales = new String[0];
    /**
     * True while a touch that began in the address list has not moved. The scroll listener hides
     * the keyboard for address fields only when this is false, so tapping into a row keeps the
     * keyboard while dragging the page closes it.
     */
    public boolean touchingDomicilio = false;

    /**
     * Registered for the "cliente wander" local broadcast in onResume and unregistered in onPause,
     * so it only receives while the screen is in front.
     */
    public final ClienteWanderReceiver receiver = new ClienteWanderReceiver(this);

    /**
     * Shows the informational layout in a plain dialog with one OK button; the info icons of all
     * three form sections open this same dialog.
     */
    public static void showInfoDialog(AMClienteWanderActivity activity) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View dialogLayout = inflater.inflate(R.layout.dialog_informacion_alta_wander, null);
        alert.setPositiveButton("OK", new EmptyDialogListener2());
        alert.setView(dialogLayout);
        alert.show();
    }

    /**
     * Asks before clearing one form section. The section text appears quoted in the message and is
     * passed with the activity to ClearConfirmListener, which runs on SI; cancelable is false, so
     * only the two buttons close it.
     */
    public static void showClearDialog(AMClienteWanderActivity activity, final String seccion) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String title = activity.getString(R.string.dialog_confirm_limpiar_titulo);
        String message = StringViewUtils.concat3("¿Está seguro que desea borrar todos los datos de la sección \"", seccion, "\"?");

        View titleView = HelperApp.createDialogTitle(activity, title, false, false);
        builder.setCustomTitle(titleView);

        builder.setMessage(message).setCancelable(false).setPositiveButton("SI", new ClearConfirmListener(activity, seccion)).setNegativeButton("NO", new EmptyDialogListener2());
        Dialog dialog = builder.create();
        dialog.show();
        // The message TextView only exists once the dialog is shown, so the lookup and the
        // typeface change have to come after show().
        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        Typeface face = Typeface.createFromAsset(activity.getAssets(), "fonts/coolvetica_rg.ttf");
        textView.setTypeface(Typeface.DEFAULT);
    }

    // quita los espacios iniciales y finales y pasa el texto a mayusculas
    public static String toUpperTrimmed(String text) {
        // Cuts everything before the first character that is not a plain space; tabs or other
        // leading whitespace stay. A string made only of spaces is not cut by this loop.
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) != ' ') {
                text = text.substring(i);
                break;
            }
        }
        // Trailing whitespace of any kind is removed after uppercasing. Example: "  ab c " becomes
        // "ab c ", then "AB C ", then "AB C"; an input of only spaces ends as the empty string.
        return text.toUpperCase().replaceFirst("\\s++$", "");
    }

    /**
     * Returns a new filtered bitmap rotated by angle degrees; for 90 or 270 the width and height
     * swap, so a 4000x3000 input gives 3000x4000. The input bitmap is left as it was.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return rotatedBitmap;
    }

    /**
     * Opens GeolocalizarPuntoVenta under request code 7. posicion is the address row index, or -1
     * with a null domicilio1 for the main form fields; it comes back in the result so
     * onActivityResult knows where to store the chosen coordinates.
     */
    public final void openGeolocation(final int posicion, DomicilioEntregaModel domicilio1) {
        Intent localIntent = new Intent(getApplicationContext(), GeolocalizarPuntoVenta.class);
        localIntent.putExtra("posicion", posicion);
        String lat, lng, dom, loc, pro, pais;
        boolean show = false;

        if (domicilio1 != null) {
            lat = domicilio1.getRwsLat();
            lng = domicilio1.getRwsLng();
            dom = domicilio1.getDomicilio();
            loc = domicilio1.getLocalidad();
            pro = domicilio1.getProvincia();
            pais = domicilio1.getPais();
        } else {
            lat = latitud;
            lng = longitud;
            dom = domicilio.getText().toString();
            loc = localidad.getText().toString();
            pro = provincia.getText().toString();
            pais = AMClienteWanderActivity.this.pais.getText().toString();
        }

        // Either coordinate being non-empty is enough to send both extras, so the map can open at
        // a saved point.
        if (!lat.equals("") || !lng.equals("")) {
            localIntent.putExtra("latitud", lat);
            localIntent.putExtra("longitud", lng);
            show = true;
        }
        //si hay domicilio cargado
        if (!dom.equals("")) {
            // The street is the base; locality, province and country are each appended with a " "
            // separator only when non-empty, so missing parts leave no doubled spaces.
            String direccion = dom;
            if (!loc.equals("")) {
                direccion = UiHelpers.concatThree(direccion, " ", loc);
            }
            if (!pro.equals("")) {
                direccion = UiHelpers.concatThree(direccion, " ", pro);
            }
            if (!pais.equals("")) {
                direccion = UiHelpers.concatThree(direccion, " ", pais);
            }

            localIntent.putExtra("direccion", direccion);
            show = true;
        }

        // With neither coordinates nor a street there is nothing to place on the map, so it is not
        // opened and a toast says so.
        if (show)
            startActivityForResult(localIntent, 7);
        else
            Toast.makeText(this, "No hay datos de la Ubicacion.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Rebuilds the address list and attaches a new AddressAdapter that receives extrasAfip, which
     * must already be set. Any exception is only printed, and the screen keeps whatever adapter it
     * had before.
     */
    public final void loadDomicilios() {
        try {
            domicilios = new ArrayList<>();
            // sin domicilios cargados se agrega uno vacio
            if (cliente.getDomiciliosEntrega() == null) {
                domicilios.add(new DomicilioEntregaModel());
            } else {
                // A new customer always starts with one blank row, even if the model carries
                // addresses; an edited customer whose array is empty also gets one blank row.
                if (isNuevo || cliente.getDomiciliosEntrega().length == 0) {
                    domicilios.add(new DomicilioEntregaModel());
                } else {
                    // Arrays.asList returns a fixed-size list backed by the model's array, so the
                    // adapter works on the same DomicilioEntregaModel objects that cliente holds.
                    domicilios = Arrays.asList(cliente.getDomiciliosEntrega());
                }
            }
            recyclerDomicilios = findViewById(R.id.recycler_dom);
            recyclerDomicilios.setHasFixedSize(true);
            // layoutManager para el listado de domicilios de entrega
            LinearLayoutManager layoutManagerDomicilio = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            recyclerDomicilios.setLayoutManager(layoutManagerDomicilio);
            domiciliosAdapter = new AddressAdapter(domicilios, this, extrasAfip);
            recyclerDomicilios.removeAllViews();
            recyclerDomicilios.setAdapter(domiciliosAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Dispatches child-activity results by request code. Any exception inside, such as a failed
     * decode or a missing cursor row, ends in one generic error toast instead of closing the
     * screen.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);

            Bitmap thumb = null;
            Uri selectedImage = null;
            String selectedImageString = "";
            // Codes 1, 2 and 6 are attachment pickers and share one RESULT_OK gate with a "nothing
            // selected" toast; every other code checks its own result and data and is ignored
            // silently when cancelled.
            if (requestCode != 2 && requestCode != 1 && requestCode != 6) {
                if (requestCode == 3 && resultCode == RESULT_OK && data != null) {
                    // Request 3: a non-empty QR text starts QrLookupTask when online, an empty one
                    // gives an error toast.
                    codigoQr = data.getStringExtra("code");
                    if (codigoQr != null && codigoQr.equals("")) {
                        Toast.makeText(this, "Ocurrió un error. Intente nuevamente", Toast.LENGTH_LONG).show();
                    } else {
                        if (!HelperApp.isOnline(this, true))
                            Toast.makeText(this, "No hay conexion a Internet para poder realizar la consulta con QR.", Toast.LENGTH_SHORT).show();
                        else
                            new QrLookupTask().execute(codigoQr);
                    }
                } else if (requestCode == 5 && resultCode == RESULT_OK && data != null) {
                    String code = data.getStringExtra("code");

                    // Request 5 is the document barcode scan; the ToneGenerator gives audible
                    // feedback for error and success.
                    ToneGenerator toneGen = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
                    if (code != null && code.equals("")) {
                        toneGen.startTone(97, 200);
                        Toast.makeText(this, "Ocurrió un error. Intente nuevamente", Toast.LENGTH_LONG).show();
                    } else {
                        if (code != null) {
                            // Fields are split on "@" and the layout is told apart by count: 17
                            // fields take apellido, nombre, sexo, dni and fecha from positions 4,
                            // 5, 8, 1 and 7; 8 or 9 fields take them from 1, 2, 3, 4 and 6. Any
                            // other count leaves the contact fields as they were and shows a
                            // toast.
                            String[] codeDecoded = code.split("@");
                            if (codeDecoded.length == 17) {
                                apellidoContacto.setText(codeDecoded[4]);
                                nombreContacto.setText(codeDecoded[5]);
                                sexo.setText(codeDecoded[8]);
                                dni.setText(codeDecoded[1]);
                                fechaNacContacto.setText(codeDecoded[7]);
                            } else if (codeDecoded.length == 8 || codeDecoded.length == 9) {
                                apellidoContacto.setText(codeDecoded[1]);
                                nombreContacto.setText(codeDecoded[2]);
                                sexo.setText(codeDecoded[3]);
                                dni.setText(codeDecoded[4]);
                                fechaNacContacto.setText(codeDecoded[6]);
                            } else {
                                toneGen.startTone(97, 200);
                                Toast.makeText(this, "Codigo de Barra no valido.", Toast.LENGTH_LONG).show();
                            }
                            toneGen.startTone(21, 150);
                        }
                        clearErrors();
                        progressDialog2.dismiss();
                    }
                } else if (requestCode == 4 && resultCode == RESULT_OK && data != null) {
                    // Request 4 only stores the returned "lat" and "lon" extras as the main
                    // coordinates; unlike request 7, it does not set locationSet.
                    latitud = data.getStringExtra("lat");
                    longitud = data.getStringExtra("lon");
                } else if (requestCode == 7 && resultCode == RESULT_OK && data != null) {
                    // A row position of 0 or more writes the coordinates straight into that
                    // adapter item, which buildRequestData reads later; -1 means the main address,
                    // which also sets locationSet.
                    int posicion = data.getIntExtra("posicion", -1);
                    // si hay una posicion
                    if (posicion >= 0) {
                        ((AddressAdapter) recyclerDomicilios.getAdapter()).items.get(posicion).setRwsLat(data.getStringExtra("latitud"));
                        ((AddressAdapter) recyclerDomicilios.getAdapter()).items.get(posicion).setRwsLng(data.getStringExtra("longitud"));
                    } else {
                        latitud = data.getStringExtra("latitud");
                        longitud = data.getStringExtra("longitud");
                        locationSet = true;

                        // retoma el envio si estaba pendiente la confirmacion de la ubicacion
                        if (locationConfirmPending) {
                            SendConfirmDialog dialog2 = new SendConfirmDialog(AMClienteWanderActivity.this, cliente, usuario, null, "", true);
                            dialog2.callback = new WanderActionListener(AMClienteWanderActivity.this);
                            dialog2.show();
                        }
                    }
                }
            } else if (resultCode == RESULT_OK) {
                if (requestCode == 2 || requestCode == 1) {

                    // Camera photos are read at full size from photoUri, where EXTRA_OUTPUT told
                    // the camera to write; gallery picks are resolved to a file path through the
                    // MediaStore DATA column and decoded from disk.
                    if (requestCode == 2) {
                        selectedImage = photoUri;
                        thumb = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImage);
                    } else if (data != null) {
                        selectedImage = data.getData();
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Cursor cursor2 = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                        cursor2.moveToFirst();
                        int columnIndex = cursor2.getColumnIndex(filePathColumn[0]);
                        String picturePath = cursor2.getString(columnIndex);
                        cursor2.close();
                        thumb = BitmapFactory.decodeFile(picturePath);
                    }

                    if (thumb != null) {
                        ExifInterface exifInterface = null;
                        Bitmap rotatedBitmap = null;

                        // EXIF rotation is read from photoUri, for the camera flow only: photoUri
                        // stays set after a photo, and is not the image a later gallery pick gives.
                        if (requestCode == 2) {
                            InputStream inputStream = getContentResolver().openInputStream(photoUri);

                            // The ExifInterface(InputStream) constructor needs API 24, so on older
                            // devices the orientation stays undefined and the photo is used
                            // unrotated.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                exifInterface = new ExifInterface(inputStream);

                            int orientation = (exifInterface != null) ? exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED) : ExifInterface.ORIENTATION_UNDEFINED;

                            switch (orientation) {
                                case ExifInterface.ORIENTATION_ROTATE_90:
                                    rotatedBitmap = rotateBitmap(thumb, 90);
                                    break;
                                case ExifInterface.ORIENTATION_ROTATE_180:
                                    rotatedBitmap = rotateBitmap(thumb, 180);
                                    break;
                                case ExifInterface.ORIENTATION_ROTATE_270:
                                    rotatedBitmap = rotateBitmap(thumb, 270);
                                    break;
                                default:
                                    rotatedBitmap = thumb;
                            }
                            thumb = rotatedBitmap;
                        }

                        // The long side is scaled to 960 px with the aspect ratio kept: 4000x3000
                        // gives 960x720 (3000*960/4000), and 3000x4000 gives 720x960. Square
                        // images take the else branch and become 960x960; integer division drops
                        // any fraction.
                        int initialSize = 960;

                        Bitmap bitmapResize;
                        if (thumb.getWidth() > thumb.getHeight()) {
                            bitmapResize = Bitmap.createScaledBitmap(thumb, initialSize, thumb.getHeight() * initialSize / thumb.getWidth(), true);
                        } else {
                            bitmapResize = Bitmap.createScaledBitmap(thumb, thumb.getWidth() * initialSize / thumb.getHeight(), initialSize, true);
                        }

                        // Separate 300x300 preview for the ImageView, stretched to a square
                        // whatever the source shape; only the 960 px copy is encoded.
                        Bitmap thumb2 = Bitmap.createScaledBitmap(thumb, 300, 300, true);

                        ByteArrayOutputStream out = new ByteArrayOutputStream();

                        // The 960 px copy is compressed as JPEG at quality 50 and kept as
                        // Base64.DEFAULT text, which wraps lines and ends with a newline.
                        bitmapResize.compress(Bitmap.CompressFormat.JPEG, 50, out);
                        selectedImageString = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);

                        // The tag "f" marks a filled slot and "t" an empty one, as clearImage sets
                        // it; confirmExit reads these tags. For the two constancias the filename
                        // is cleared, since a non-empty filename is how the form recognises a PDF.
                        switch (imageType) {
                            case 0:
                                cliente.setConstanciaAfip(selectedImageString);
                                cliente.setFilenameConstanciaAfip("");
                                txtFileNameAfip.setVisibility(View.GONE);
                                txtFileNameAfip.setText("");
                                imageAfip.setImageBitmap(thumb2);
                                imageAfip.setTag("f");
                                cleanAfip.setVisibility(View.VISIBLE);
                                break;
                            case 1:
                                cliente.setConstanciaIibb(selectedImageString);
                                cliente.setFilenameConstanciaIibb("");
                                txtFileNameIibb.setVisibility(View.GONE);
                                txtFileNameIibb.setText("");
                                imageIibb.setImageBitmap(thumb2);
                                imageIibb.setTag("f");
                                cleanIibb.setVisibility(View.VISIBLE);
                                break;
                            case 2:
                                cliente.setContactoImagenDni(selectedImageString);
                                imageDni.setImageBitmap(thumb2);
                                imageDni.setTag("f");
                                cleanDni.setVisibility(View.VISIBLE);
                                break;
                            default:
                                break;
                        }
                    } else {
                        Toast.makeText(this, "Ocurrió un error. Intente nuevamente", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Request 6, a PDF: the display name comes from OpenableColumns and the whole
                    // file is read in 1024-byte chunks into memory before Base64 encoding. If
                    // reading fails, encodedPdf stays empty but the PDF icon and name are still
                    // shown.
                    Uri pdfUri = data.getData();
                    Cursor returnCursor = getContentResolver().query(pdfUri, null, null, null, null);
                    int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    returnCursor.moveToFirst();
                    String pdfName = returnCursor.getString(nameIndex);

                    String encodedPdf = "";
                    try {
                        InputStream iStream = getContentResolver().openInputStream(pdfUri);
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                        byte[] bytesBuffer = new byte[1024];
                        int bytesRead;
                        while ((bytesRead = iStream.read(bytesBuffer)) != -1) {
                            outputStream.write(bytesBuffer, 0, bytesRead);
                        }
                        encodedPdf = android.util.Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Bitmap pdfBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pdf);
                    pdfBitmap = Bitmap.createScaledBitmap(pdfBitmap, 300, 300, true);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    pdfBitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
                    // Only imageType 0 and 1 are handled because showImageSourceDialog offers the
                    // PDF option only for the two constancias, so a DNI slot never arrives here.
                    switch (imageType) {
                        case 0:
                            txtFileNameAfip.setVisibility(View.VISIBLE);
                            txtFileNameAfip.setText(pdfName);
                            cliente.setConstanciaAfip(encodedPdf);
                            cliente.setFilenameConstanciaAfip(pdfName);
                            imageAfip.setImageBitmap(pdfBitmap);
                            imageAfip.setTag("f");
                            cleanAfip.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            txtFileNameIibb.setVisibility(View.VISIBLE);
                            txtFileNameIibb.setText(pdfName);
                            cliente.setConstanciaIibb(encodedPdf);
                            cliente.setFilenameConstanciaIibb(pdfName);
                            imageIibb.setImageBitmap(pdfBitmap);
                            imageIibb.setTag("f");
                            cleanIibb.setVisibility(View.VISIBLE);
                            break;
                        default:
                            break;
                    }
                }
            } else {
                // Reached by any picker code that returned without RESULT_OK, including a
                // cancelled camera or gallery.
                Toast.makeText(this, "No se seleccionó ningun archivo", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, "Ocurrió un error. Intente nuevamente", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Binds every view, sets up the listeners, applies per-company field settings and fills the
     * form when editing. Order matters here: applyFieldRequirements must come before
     * loadDomicilios, and cliente must be final before loadDomicilios reads its addresses.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self = this;
        // Phones are locked to portrait; on tablets the requested orientation is left alone.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Intent intent = getIntent();
        isNuevo = intent.getBooleanExtra("nuevo", true);
        intent.getStringExtra("desde");
        AppDatabase db = AppDatabase.getInstance(this);
        String caracteresStr = db.getConfigValue("CARACTERES_ESP_AFIP", usuario.getPermisos().codigoempresa);
        String[] split = caracteresStr.split("-");
        caracteresEspeciales = split;
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Edit mode changes the screen title; a new customer keeps the default one.
        if (!isNuevo)
            screenTitle = "Modif. Cliente";
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new ClienteWanderClickListener(this));

        // Resets the send gating flags; in edit mode locationSet may turn true again once saved
        // coordinates are loaded further down.
        locationSet = false;
        locationConfirmPending = false;
        clientes = new ArrayList<>();

        scrollView = findViewById(R.id.nestedScrollView);
        LinearLayout liMain = findViewById(R.id.li_main);
        LinearLayout liDatosContacto = findViewById(R.id.li_datos_contacto);
        btnNext = findViewById(R.id.btn_next);
        imageAfip = findViewById(R.id.image);
        imageIibb = findViewById(R.id.image_iibb);
        imageDni = findViewById(R.id.image_dni);
        scanButton = findViewById(R.id.scan);
        cleanContact = findViewById(R.id.clean_cont);
        cleanDomicilio = findViewById(R.id.clean_dom);
        cleanMain = findViewById(R.id.clean_main);
        cleanIibb = findViewById(R.id.img_clean_iibb);
        cleanAfip = findViewById(R.id.img_clean_afip);
        cleanDni = findViewById(R.id.img_clean_dni);
        infoContact = findViewById(R.id.info_cont);
        infoDomicilio = findViewById(R.id.info_dom);
        infoMain = findViewById(R.id.info_main);

        txtImage = findViewById(R.id.txt_image);
        txtImageIibb = findViewById(R.id.txt_image_iibb);
        txtImageDni = findViewById(R.id.txt_image_dni);
        txtFileNameAfip = findViewById(R.id.txt_file_name_afip);
        txtFileNameIibb = findViewById(R.id.txt_file_name_iibb);
        txtDomicilios = findViewById(R.id.txt_domicilios);
        txtContacto = findViewById(R.id.txt_contacto);

        layoutImage = findViewById(R.id.li_image);
        layoutIibb = findViewById(R.id.li_image_iibb);
        layoutDni = findViewById(R.id.li_image_dni);
        layoutDomicilio = findViewById(R.id.li_dom);

        cuit = findViewById(R.id.cuit);
        nombreCliente = findViewById(R.id.nombre_cliente);
        domicilio = findViewById(R.id.domicilio);
        localidad = findViewById(R.id.localidad);
        pais = findViewById(R.id.pais);
        codigoPostal = findViewById(R.id.cod);
        telefono = findViewById(R.id.telefono);
        observaciones = findViewById(R.id.obs);

        referencia = findViewById(R.id.referencia);

        dni = findViewById(R.id.dni);
        nombreContacto = findViewById(R.id.nombre_contacto);
        apellidoContacto = findViewById(R.id.apellido_contacto);
        fechaNacContacto = findViewById(R.id.fecha_nac_contacto);

        provincia = findViewById(R.id.act_provincia);
        condicionImpositiva = findViewById(R.id.act_condicion_impositiva);
        tipoNegocio = findViewById(R.id.act_tipo_negocio);
        zona = findViewById(R.id.act_zona);
        email = findViewById(R.id.act_email);
        sexo = findViewById(R.id.act_sexo);

        telefonoContacto = findViewById(R.id.telefono_contacto);
        responsablePagos = findViewById(R.id.responsable_pagos);
        diasHorarios = findViewById(R.id.dias_horarios);

        tilCuit = findViewById(R.id.til_cuit);
        tilNombre = findViewById(R.id.til_nombre);
        tilDomicilio = findViewById(R.id.til_domicilio);
        tilLocalidad = findViewById(R.id.til_localidad);
        tilProvincia = findViewById(R.id.til_provincia);
        tilPais = findViewById(R.id.til_pais);
        tilCodigo = findViewById(R.id.til_codigo);
        tilZona = findViewById(R.id.til_zona);
        tilTipoNegocio = findViewById(R.id.til_tipo_negocio);
        tilCondicionImpositiva = findViewById(R.id.til_condicion_impositiva);
        tilReferencia = findViewById(R.id.til_referencia);
        tilEmail = findViewById(R.id.til_email);
        tilTelefono = findViewById(R.id.til_telefono);
        tilObservaciones = findViewById(R.id.til_observaciones);
        tilDni = findViewById(R.id.til_dni);
        tilNombreContacto = findViewById(R.id.til_nombre_contacto);
        tilApellido = findViewById(R.id.til_apellido);
        tilSexo = findViewById(R.id.til_sexo);
        tilFechaNac = findViewById(R.id.til_fecha_nac);
        tilTelefonoContacto = findViewById(R.id.til_telefono_contacto);
        tilResponsablePagos = findViewById(R.id.til_responsable_pagos);
        tilDiasHorarios = findViewById(R.id.til_dias_horarios);

        // al desplazar la pantalla se oculta el teclado de los campos de domicilio
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

            @Override
            public void onScrollChanged() {

                // A focused street field of an address row (R.id.dom) always loses focus and the
                // keyboard on scroll; SOFT_INPUT_STATE_ALWAYS_HIDDEN keeps the keyboard from
                // reopening by itself.
                View currentFocus = getCurrentFocus();

                if (currentFocus != null && currentFocus.getId() == R.id.dom) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                    currentFocus.clearFocus();
                    AMClienteWanderActivity.this.self.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }

                if (currentFocus != null) {
                    // Three parents up from the focused field is where address-row fields meet
                    // li_dom; for those, the keyboard is hidden only when the scroll did not
                    // follow a tap inside the address list.
                    View contenedor = (View) currentFocus.getParent().getParent().getParent();
                    int idContenedor = contenedor.getId();

                    if (idContenedor == R.id.li_dom) {
                        if (!touchingDomicilio) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                            currentFocus.clearFocus();
                            AMClienteWanderActivity.this.self.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        }
                    }
                }
            }
        });

        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the page itself clears the flag; returning false lets the scroll
                // view keep handling the gesture.
                touchingDomicilio = false;
                return false;
            }
        });

        recyclerDomicilios = findViewById(R.id.recycler_dom);

        // With nested scrolling off, the address list moves as part of the page instead of
        // scrolling on its own inside the NestedScrollView.
        recyclerDomicilios.setNestedScrollingEnabled(false);

        recyclerDomicilios.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {

            @Override
            public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent event) {

                // DOWN and UP mark a tap inside the list and MOVE marks a drag; the scroll
                // listener uses this flag to tell typing apart from scrolling.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchingDomicilio = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        touchingDomicilio = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        touchingDomicilio = true;
                        break;
                }

                // Returning false never takes over the gesture, so the rows' own fields still
                // receive it.
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent event) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

        // Province names are column 2 of the local "provincias" rows; a null or empty cursor
        // leaves the dropdown with no entries.
        Cursor qprovincias = AppDatabase.getInstance(this).getTableRows("provincias");
        ArrayList<String> provincias = new ArrayList<>();
        if (qprovincias != null && qprovincias.moveToNext()) {
            do {
                String provincia = qprovincias.getString(2);
                provincias.add(provincia);
            } while (qprovincias.moveToNext());

        }

        this.provincias = provincias;
        ArrayAdapter adapterP = new ArrayAdapter(this, android.R.layout.simple_list_item_1, this.provincias);
        provincia.setAdapter(adapterP);
        provincia.setOnItemClickListener(new ProvinciaItemClickListener(0, this));

        // For these keys "1" marks the field required with an asterisk, unlike
        // applyFieldRequirements where "1" only shows a field and "2" marks it required.
        String campoObligatorio = HelperApp.getCampoObligatorio(this, usuario.getPermisos().codigoempresa, "provincia");
        if (campoObligatorio.equals("1")) {
            tilProvincia.setVisibility(View.VISIBLE);
            String hint = tilProvincia.getHint() != null ? tilProvincia.getHint().toString() : "";
            StringViewUtils.setHintConcat(hint, " *", tilProvincia);
        }

        ArrayList<String> tiposdeNegocio = HelperApp.getListaConfiguracion(this, usuario.getPermisos().codigoempresa, "tiposnegocio");
        ArrayAdapter adapterTN = new ArrayAdapter(this, android.R.layout.simple_list_item_1, tiposdeNegocio);

        // An empty configured list hides the whole field; otherwise the field gets the list as its
        // dropdown and may be starred as required.
        if (tiposdeNegocio.size() > 0) {
            tipoNegocio.setAdapter(adapterTN);

            campoObligatorio = HelperApp.getCampoObligatorio(this, usuario.getPermisos().codigoempresa, "obligatiposnegocio");
            if (campoObligatorio.equals("1")) {
                String hint = tilTipoNegocio.getHint() != null ? tilTipoNegocio.getHint().toString() : "";
                StringViewUtils.setHintConcat(hint, " *", tilTipoNegocio);
            }
        } else {
            tilTipoNegocio.setVisibility(View.GONE);
        }

        ArrayList<String> condicionesimpositivas = HelperApp.getListaConfiguracion(this, usuario.getPermisos().codigoempresa, "condicionimpositiva");
        ArrayAdapter adapterCI = new ArrayAdapter(this, android.R.layout.simple_list_item_1, condicionesimpositivas);

        if (condicionesimpositivas.size() > 0) {
            condicionImpositiva.setAdapter(adapterCI);

            campoObligatorio = HelperApp.getCampoObligatorio(this, usuario.getPermisos().codigoempresa, "obligacondicionimpositiva");
            if (campoObligatorio.equals("1")) {
                String hint = tilCondicionImpositiva.getHint() != null ? tilCondicionImpositiva.getHint().toString() : "";
                StringViewUtils.setHintConcat(hint, " *", tilCondicionImpositiva);
            }
        } else {
            tilCondicionImpositiva.setVisibility(View.GONE);
        }

        ArrayList<String> zonasList = HelperApp.getListaConfiguracion(this, usuario.getPermisos().codigoempresa, "zonas");
        ArrayAdapter adapterZ = new ArrayAdapter(this, android.R.layout.simple_list_item_1, zonasList);

        if (zonasList.size() > 0) {
            zona.setAdapter(adapterZ);

            campoObligatorio = HelperApp.getCampoObligatorio(this, usuario.getPermisos().codigoempresa, "obligazonas");
            if (campoObligatorio.equals("1")) {
                String hint = tilZona.getHint() != null ? tilZona.getHint().toString() : "";
                StringViewUtils.setHintConcat(hint, " *", tilZona);
            }
        } else {
            tilZona.setVisibility(View.GONE);
        }

        // Sex choices are fixed to M and F rather than read from configuration.
        ArrayList<String> sexList = new ArrayList<>();
        sexList.add("M");
        sexList.add("F");
        ArrayAdapter adapterSEX = new ArrayAdapter(this, android.R.layout.simple_list_item_1, sexList);
        sexo.setAdapter(adapterSEX);

        campoObligatorio = HelperApp.getCampoObligatorio(this, usuario.getPermisos().codigoempresa, "sexo");
        if (campoObligatorio.equals("1")) {

            tilSexo.setVisibility(View.VISIBLE);
            String hint = (tilSexo.getHint() != null) ? tilSexo.getHint().toString() : "";
            StringViewUtils.setHintConcat(hint, " *", tilSexo);
        }
        // This must run before loadDomicilios, because it builds extrasAfip, which loadDomicilios
        // hands to the AddressAdapter.
        applyFieldRequirements();

        provincia.setOnClickListener(new DropDownClickListener(this, 0));

        condicionImpositiva.setOnClickListener(new AutocompleteDropdownClickListener(this, 0));

        tipoNegocio.setOnClickListener(new DropDownClickListener(this, 1));

        zona.setOnClickListener(new AutocompleteDropdownClickListener(this, 1));

        // A tap hides the keyboard and opens the full list, so a choice can be made without
        // typing.
        sexo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HelperApp.hideKeyboard(AMClienteWanderActivity.this);
                sexo.showDropDown();
            }
        });

        // escuchar cuando el EditText email cambie, desplegar otras posibilidades con sufijos mas comunes
        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                ArrayAdapter<String> adapter;

                // Typing "ana@" offers "ana@" followed by each of four common mail domains;
                // filter(null) clears any filter so all four show at once. Any other text closes
                // the dropdown.
                if (email.getText().toString().endsWith("@")) {
                    ArrayList dominios = new ArrayList<>();
                    dominios.add(email.getText().toString() + "hotmail.com");
                    dominios.add(email.getText().toString() + "outlook.com");
                    dominios.add(email.getText().toString() + "gmail.com");
                    dominios.add(email.getText().toString() + "yahoo.com");

                    adapter = new ArrayAdapter<>(AMClienteWanderActivity.this, android.R.layout.simple_list_item_1, dominios);
                    adapter.getFilter().filter(null);
                    email.setAdapter(adapter);
                    email.showDropDown();
                } else {
                    email.dismissDropDown();
                }
            }
        });

        // escuchar cuando el EditText telefono pierda el foco
        telefono.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean boolFocused) {
                if (!boolFocused) {
                    // Checked when the field loses focus: empty is accepted, anything else must
                    // have a textLength of exactly 10. The next button repeats the same rule.
                    if (UiHelpers.textLength(telefono) > 0 && UiHelpers.textLength(telefono) != 10) {
                        telefono.setError("El telefono ingresado no es válido (debe tener 10 números)");
                    } else {
                        telefono.setError(null);
                    }
                }
            }
        });

        // Each shared focus listener receives the activity and an index; which index serves which
        // field is decided inside those listener classes.
        email.setOnFocusChangeListener(new ClienteFocusListener(this, 3));
        nombreCliente.setOnFocusChangeListener(new TrimOnFocusListener(this, 3));
        domicilio.setOnFocusChangeListener(new ClienteFocusListener(this, 4));
        localidad.setOnFocusChangeListener(new TrimOnFocusListener(this, 4));
        pais.setOnFocusChangeListener(new ClienteFocusListener(this, 5));
        observaciones.setOnFocusChangeListener(new TrimOnFocusListener(this, 5));

        referencia.setOnFocusChangeListener(new TrimOnFocusListener(this, 0));
        nombreContacto.setOnFocusChangeListener(new ClienteFocusListener(this, 0));
        apellidoContacto.setOnFocusChangeListener(new TrimOnFocusListener(this, 1));
        telefonoContacto.setOnFocusChangeListener(new ClienteFocusListener(this, 1));
        responsablePagos.setOnFocusChangeListener(new TrimOnFocusListener(this, 2));
        diasHorarios.setOnFocusChangeListener(new ClienteFocusListener(this, 2));

        // The thumbnail and the caption of each attachment both open the source chooser with the
        // slot number 0, 1 or 2 that onActivityResult uses later.
        imageAfip.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showImageSourceDialog(0);
            }

        });
        txtImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showImageSourceDialog(0);
            }

        });

        imageIibb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showImageSourceDialog(1);
            }

        });
        txtImageIibb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showImageSourceDialog(1);
            }

        });

        imageDni.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showImageSourceDialog(2);
            }

        });
        txtImageDni.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showImageSourceDialog(2);
            }

        });

        txtFileNameAfip.setVisibility(View.GONE);
        txtFileNameIibb.setVisibility(View.GONE);

        // Request 5 with "barcode" set to true; onActivityResult fills the contact fields from the
        // scanned code.
        scanButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent localIntent = new Intent(getApplicationContext(), BarCodeActivity.class);
                localIntent.putExtra("barcode", true);

                startActivityForResult(localIntent, 5);
            }
        });

        // Clearing a whole section goes through a confirmation; the text passed here is what the
        // dialog quotes.
        cleanDomicilio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showClearDialog(AMClienteWanderActivity.this, "Domicilios de entrega");
            }

        });
        cleanContact.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showClearDialog(AMClienteWanderActivity.this, "Datos de contacto");
            }

        });
        cleanMain.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showClearDialog(AMClienteWanderActivity.this, "Datos de la empresa");
            }

        });

        // Clearing an attachment also hides its own clear icon, because the slot is empty again.
        cleanAfip.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clearImage(0);
                cleanAfip.setVisibility(View.GONE);
            }
        });
        cleanIibb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clearImage(1);
                cleanIibb.setVisibility(View.GONE);
            }
        });
        cleanDni.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clearImage(2);
                cleanDni.setVisibility(View.GONE);
            }

        });

        infoContact.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showInfoDialog(AMClienteWanderActivity.this);
            }

        });
        infoDomicilio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showInfoDialog(AMClienteWanderActivity.this);
            }

        });
        infoMain.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showInfoDialog(AMClienteWanderActivity.this);
            }

        });


        btnNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Stale errors go first, then the checks run in a fixed order: CUIT, telephone,
                // email, delivery addresses. Each check runs only while everything before it
                // passed, so focus lands on the first bad field only.
                clearErrors();

                boolean validados = true;

                // Dashes are removed before validating, so "20-12345678-9" and "20123456789" are
                // checked alike; an empty CUIT is not checked at all.
                if (UiHelpers.textLength(cuit) > 0 && !HelperApp.isValidCuit(cuit.getText().toString().replace("-", ""))) {
                    cuit.setError("El cuit ingresado no es válido");
                    cuit.requestFocus();
                    validados = false;
                } else {
                    cuit.setError(null);
                }

                if (validados) {
                    if (UiHelpers.textLength(telefono) > 0 && UiHelpers.textLength(telefono) != 10) {
                        telefono.setError("El telefono ingresado no es válido (debe tener 10 números)");
                        telefono.requestFocus();
                        validados = false;
                    } else {
                        telefono.setError(null);
                    }
                }

                if (validados) {
                    if (email.getText().toString().length() > 0 && !Patterns.EMAIL_ADDRESS.matcher(email.getText().toString()).matches()) {
                        email.setError("El mail ingresado no es válido");
                        email.requestFocus();
                        validados = false;
                    } else {
                        email.setError(null);
                    }
                }

                // Skipped when the domicilio_entrega setting is "0". A row counts as empty when
                // street, locality, province and postal code are empty and the country is empty or
                // "ARGENTINA"; if every row is empty, sending stops. Example: two untouched rows
                // give vacios 2 of 2.
                if (validados && !HelperApp.getCampoObligatorio(AMClienteWanderActivity.this, usuario.getPermisos().codigoempresa, "domicilio_entrega").equals("0")) {
                    int vacios = 0;
                    for (int i = 0; i < domiciliosAdapter.getItemCount(); i++) {
                        EditText dom = (EditText) recyclerDomicilios.getChildAt(i).findViewById((R.id.dom));
                        EditText loc = (EditText) recyclerDomicilios.getChildAt(i).findViewById((R.id.loc));
                        AutoCompleteTextView prov = (AutoCompleteTextView) recyclerDomicilios.getChildAt(i).findViewById((R.id.prov));
                        EditText pais = recyclerDomicilios.getChildAt(i).findViewById((R.id.pais));
                        EditText cc = (EditText) recyclerDomicilios.getChildAt(i).findViewById((R.id.cc));
                        if (dom.length() == 0 && loc.length() == 0 && prov.length() == 0 && (pais.getText().toString().equals("ARGENTINA") || pais.length() == 0) && cc.length() == 0) {
                            vacios++;
                        }
                    }
                    if (vacios == domiciliosAdapter.getItemCount()) {
                        Toast.makeText(AMClienteWanderActivity.this, "Debe ingresar al menos 1 domicilio de entrega", Toast.LENGTH_LONG).show();
                        validados = false;
                    }
                }

                if (validados) {

                    // A main street without a confirmed location stops here:
                    // locationConfirmPending is set and an info dialog is shown. A later code 7
                    // map result with no row position then opens SendConfirmDialog from
                    // onActivityResult.
                    if (!locationSet && UiHelpers.textLength(domicilio) > 0) {
                        locationConfirmPending = true;

                        AlertDialog.Builder alert = new AlertDialog.Builder(AMClienteWanderActivity.this);
                        View titleView = HelperApp.createDialogTitle(AMClienteWanderActivity.this, getString(R.string.dialog_info_titulo), false, false);
                        alert.setCustomTitle(titleView);
                        String msg = "Antes de continuar con la registración del cliente, debe confirmar que la ubicación geográfica es correcta.";
                        alert.setMessage(msg).setCancelable(false).setPositiveButton("OK", new WanderDialogClickListener(AMClienteWanderActivity.this));
                        Dialog dialog = alert.create();
                        dialog.show();
                        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
                        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
                        textView.setTypeface(Typeface.DEFAULT);
                    } else {
                        // With the location already confirmed, or no main street to locate, the
                        // send confirmation opens directly, with a WanderActionListener as its
                        // callback.
                        SendConfirmDialog dialog2 = new SendConfirmDialog(AMClienteWanderActivity.this, cliente, usuario, null, "", true);
                        dialog2.callback = new WanderActionListener(AMClienteWanderActivity.this);
                        dialog2.show();
                    }
                }
            }
        });

        // Shared wait dialog for downloads, barcode results and the send and save tasks; the CUIT
        // lookup menu action replaces it with another instance.
        progressDialog2 = new ProgressWaitDialog(this, getString(R.string.enviando_informacion), true);


        txtImage.setText("Constancia de Inscripción AFIP");
        txtImageIibb.setText("Constancia de Inscripción IIBB");
        txtDomicilios.setText("Domicilios de Entrega");
        txtContacto.setText("Datos de Contacto");
        txtImageDni.setText("Documento Nacional de Identidad");

        // The main country starts as "ARGENTINA"; edit mode overwrites it with the model's value.
        pais.setText("ARGENTINA");

        btnNext.show();

        // A new customer keeps this empty model; edit mode replaces it with the parcel from the
        // "clientewander" extra.
        cliente = new ClienteWanderModel();

        if (isNuevo) {
            cleanDni.setVisibility(View.GONE);
            cleanIibb.setVisibility(View.GONE);
            cleanAfip.setVisibility(View.GONE);
        } else {
            cliente = (ClienteWanderModel) intent.getParcelableExtra("clientewander");
            cuit.setText(cliente.getCuit());
            // Adds dashes to the loaded CUIT; formatCuit leaves text that already contains a dash
            // as it is.
            formatCuit();
            nombreCliente.setText(cliente.getName());
            domicilio.setText(cliente.getDomicilio());
            localidad.setText(cliente.getLocalidad());
            provincia.setText(cliente.getProvincia());
            pais.setText(cliente.getPais());
            codigoPostal.setText(cliente.getCodigoPostal());
            condicionImpositiva.setText(cliente.getCondicionImpositiva());
            tipoNegocio.setText(cliente.getTipoNegocio());
            zona.setText(cliente.getZona());
            telefono.setText(cliente.getTelefono());
            email.setText(cliente.getMail());
            observaciones.setText(cliente.getDescription());
            referencia.setText(cliente.getReferencia());
            latitud = cliente.getLatitud();
            longitud = cliente.getLongitud();
            // Saved coordinates count as confirmed only when both are non-empty, so editing a
            // located customer does not ask for the map again.
            if (!latitud.equals("") && !longitud.equals(""))
                locationSet = true;

            nombreContacto.setText(cliente.getContactoNombre());
            apellidoContacto.setText(cliente.getContactoApellido());
            dni.setText(cliente.getContactoDni());
            sexo.setText(cliente.getContactoSexo());
            fechaNacContacto.setText(cliente.getContactoFechaNac());
            telefonoContacto.setText(cliente.getContactoTelefono());
            responsablePagos.setText(cliente.getContactoResponsablePago());
            diasHorarios.setText(cliente.getContactoDiasHorarios());

            String constanciaAFIP = cliente.getConstanciaAfip();
            String constanciaAFIPArchivoNombre = cliente.getFilenameConstanciaAfip();
            if (constanciaAFIP != null) {
                if (constanciaAFIP.startsWith("http://")) {
                    if (constanciaAFIPArchivoNombre.equals("")) {
                        // The image appears later from the background task, while the clear icon
                        // is shown at once.
                        new ImageDownloadTask().execute(constanciaAFIP, "afip");
                        cleanAfip.setVisibility(View.VISIBLE);
                    } else {
                        Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.pdf);
                        bitmap1 = Bitmap.createScaledBitmap(bitmap1, 300, 300, true);

                        txtFileNameAfip.setVisibility(View.VISIBLE);
                        txtFileNameAfip.setText(constanciaAFIPArchivoNombre);

                        imageAfip.setImageBitmap(bitmap1);
                        imageAfip.setTag("f");
                        cleanAfip.setVisibility(View.VISIBLE);
                    }
                } else if (!constanciaAFIP.equals("")) {

                    Bitmap bitmap = null;
                    if (constanciaAFIPArchivoNombre.equals("")) {
                        byte[] afip = Base64.decode(constanciaAFIP, Base64.DEFAULT);
                        bitmap = BitmapFactory.decodeByteArray(afip, 0, afip.length);
                    } else {
                        Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.pdf);
                        bitmap = Bitmap.createScaledBitmap(bitmap1, 300, 300, true);
                        txtFileNameAfip.setVisibility(View.VISIBLE);
                        txtFileNameAfip.setText(constanciaAFIPArchivoNombre);
                    }

                    // If Base64 decoding yields no bitmap, the placeholder stays and no clear icon
                    // is offered.
                    if (bitmap != null) {
                        imageAfip.setImageBitmap(bitmap);
                        imageAfip.setTag("f");
                        cleanAfip.setVisibility(View.VISIBLE);
                    } else
                        cleanAfip.setVisibility(View.GONE);
                } else
                    cleanAfip.setVisibility(View.GONE);
            } else
                cleanAfip.setVisibility(View.GONE);

            String constanciaIIBB = cliente.getConstanciaIibb();
            String constanciaIIBBArchivoNombre = cliente.getFilenameConstanciaIibb();
            if (constanciaIIBB != null) {
                if (constanciaIIBB.startsWith("http://")) {
                    Bitmap bitmap = null;
                    if (constanciaIIBBArchivoNombre.equals("")) {
                        new ImageDownloadTask().execute(constanciaIIBB, "iibb");
                        cleanIibb.setVisibility(View.VISIBLE);
                    } else {
                        Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.pdf);
                        bitmap = Bitmap.createScaledBitmap(bitmap1, 300, 300, true);
                        txtFileNameIibb.setVisibility(View.VISIBLE);
                        txtFileNameIibb.setText(constanciaIIBBArchivoNombre);
                        imageIibb.setImageBitmap(bitmap);
                        imageIibb.setTag("f");
                        cleanIibb.setVisibility(View.VISIBLE);
                    }
                } else if (!constanciaIIBB.equals("")) {

                    Bitmap bitmap = null;
                    if (constanciaIIBBArchivoNombre.equals("")) {
                        byte[] iibb = Base64.decode(constanciaIIBB, Base64.DEFAULT);
                        bitmap = BitmapFactory.decodeByteArray(iibb, 0, iibb.length);
                    } else {
                        Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.pdf);
                        bitmap = Bitmap.createScaledBitmap(bitmap1, 300, 300, true);
                        txtFileNameIibb.setVisibility(View.VISIBLE);
                        txtFileNameIibb.setText(constanciaIIBBArchivoNombre);
                    }

                    if (bitmap != null) {
                        imageIibb.setImageBitmap(bitmap);
                        imageIibb.setTag("f");
                        cleanIibb.setVisibility(View.VISIBLE);
                    } else
                        cleanIibb.setVisibility(View.GONE);

                } else
                    cleanIibb.setVisibility(View.GONE);
            } else
                cleanIibb.setVisibility(View.GONE);

            // The DNI slot has no PDF form: it holds either a URL to download or Base64 image
            // text.
            String imagenDNI = cliente.getContactoImagenDni();
            if (imagenDNI != null) {
                if (imagenDNI.startsWith("http://")) {

                    new ImageDownloadTask().execute(imagenDNI, "dni");

                    cleanDni.setVisibility(View.VISIBLE);

                } else if (!imagenDNI.equals("")) {
                    // Spaces are turned into "+", a Base64 alphabet character, before decoding;
                    // the constancias are decoded without this step.
                    byte[] factura = Base64.decode(cliente.getContactoImagenDni().replaceAll(" ", "\\+"), Base64.DEFAULT);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(factura, 0, factura.length);

                    if (bitmap != null) {
                        imageDni.setImageBitmap(bitmap);
                        imageDni.setTag("f");
                        cleanDni.setVisibility(View.VISIBLE);
                    } else
                        cleanDni.setVisibility(View.GONE);

                } else
                    cleanDni.setVisibility(View.GONE);
            } else
                cleanDni.setVisibility(View.GONE);

        }

        // Runs after applyFieldRequirements and after cliente is final, since it reads both
        // extrasAfip and the model's addresses.
        loadDomicilios();

        cuit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // When the field loses focus, a valid dash-free CUIT is compared with clientes
                // and, if not found, reformatted with dashes; an invalid one gets an error but
                // keeps its text.
                if (!hasFocus) {
                    if (HelperApp.isValidCuit(cuit.getText().toString().replace("-", ""))) {
                        String cuitO = cuit.getText().toString().replace("-", "");

                        //comprobar si el cuit ya fue ingresado
                        boolean esta = false;
                        for (Object item : clientes) {
                            String cuit2 = ((ClienteModel) item).getCuit().trim();
                            if (cuit2.equals(cuitO)) {
                                esta = true;
                                break;
                            }
                        }

                        if (esta) {
                            cuit.setError("Ya existe un cliente con este cuit.");
                        } else {
                            cuit.setError(null);
                            formatCuit();
                        }
                    } else {
                        cuit.setError("El cuit ingresado no es válido");
                    }
                }
            }
        });

        fechaNacContacto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Existing text is read as day/month/year split on "/", so "05/03/1990" opens on
                // year 1990, month index 2, day 5; DatePicker months start at 0, hence the minus
                // one. Empty text opens on today.
                String fecha = fechaNacContacto.getText().toString();

                Calendar c = Calendar.getInstance();
                int year;
                int month;
                int day;

                if (fecha.length() > 0) {
                    String[] d = fecha.split("/");
                    year = Integer.parseInt(d[2]);
                    month = Integer.parseInt(d[1]) - 1;
                    day = Integer.parseInt(d[0]);
                } else {
                    year = c.get(Calendar.YEAR);
                    month = c.get(Calendar.MONTH);
                    day = c.get(Calendar.DAY_OF_MONTH);
                }

                DatePickerDialog datePickerDialog = new DatePickerDialog(AMClienteWanderActivity.this,
                        new DateSelectedListener(AMClienteWanderActivity.this), year, month, day);
                // The max date uses the calendar still at today; only afterwards is it moved back
                // 110 years for the min date, so the order of these calls matters.
                datePickerDialog.getDatePicker().setMaxDate(c.getTimeInMillis());
                c.add(Calendar.YEAR, -110);
                datePickerDialog.getDatePicker().setMinDate(c.getTimeInMillis());
                datePickerDialog.show();
            }
        });
    }

    /**
     * Inflates the menu and shows the CUIT lookup item only when the company's "linktango" setting
     * is "1".
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_amclientewander, menu);
        MenuItem tangoItem = menu.findItem(R.id.action_cuit);
        tangoItem.setVisible(false);
        String campoObligatorio2 = HelperApp.getCampoObligatorio(this, usuario.getPermisos().codigoempresa, "linktango");
        if (campoObligatorio2.equals("1")) {
            tangoItem.setVisible(true);
        }

        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // action_map opens the map for the main address (-1, no row), action_qr starts the scanner
        // under code 3, and action_cuit looks the typed CUIT up online.
        switch (item.getItemId()) {
            case R.id.action_map:
                openGeolocation(-1, null);
                break;
            case R.id.action_qr:
                Intent intent = new Intent(getApplicationContext(), BarCodeActivity.class);
                startActivityForResult(intent, 3);
                break;
            case R.id.action_cuit:
                {
                    if (HelperApp.isOnline(this, true)) {
                        if (HelperApp.isValidCuit(cuit.getText().toString().replace("-", ""))) {
                            // This replaces the shared progressDialog2, so later dismiss calls act
                            // on this new instance.
                            progressDialog2 = new ProgressWaitDialog(this, "Comprobando datos...", true);
                            progressDialog2.show();
                            String url = "https://afip.tangofactura.com/Rest/GetContribuyenteFull?cuit=" + cuit.getText().toString().replace("-", "");

                            // Method 0 is a GET in Volley; the dash-free CUIT goes in the query
                            // string, and both listeners receive this activity.
                            JsonObjectRequest stringRequest = new JsonObjectRequest(0, url, null, new AMClienteAfipResponseListener(this), new ClienteWanderErrorListener(this));
                            AppController.getInstance().addToRequestQueue(stringRequest);

                        } else {
                            cuit.setError("El cuit ingresado no es válido");
                        }
                    } else {
                        Toast.makeText(this, "No hay conexion a Internet para poder realizar la consulta con AFIP.", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Paired with registerReceiver in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 is the camera permission request; on a grant the camera opens under request code
        // 2, the code onActivityResult treats as a camera photo.
        switch (requestCode) {
            case 1:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent localIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                    startActivityForResult(localIntent, 2);
                } else {
                    Toast.makeText(this, getString(R.string.permission), Toast.LENGTH_LONG).show();
                }
                return;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("cliente wander"));
    }

    public final void clearErrors() {
        // Clears focus and error on every listed view, then the error of every listed layout.
        int tama = editTexts.size();
        for (int i = 0; i < tama; i++) {
            ((EditText) editTexts.get(i)).clearFocus();
            ((EditText) editTexts.get(i)).setError(null);
        }
        for (TextInputLayout l : (ArrayList<TextInputLayout>) layouts) {
            l.setError(null);
        }
    }


    public final File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = StringViewUtils.concat3("JPEG_", new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()), "_");
        DownloadStorage dw = DownloadStorage.getInstance(getApplicationContext());
        File image = dw.prepareFile(timeStamp + ".jpg");
        String mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }


    public final void showImageSourceDialog(int type) {
        String[] items = null;
        String titleStr = "";
        // Must be set before any picker starts, since onActivityResult reads it to decide which
        // slot the result fills.
        imageType = type;
        switch (type) {
            case 0:
                // The two constancias offer camera, gallery and PDF; the DNI slot offers only the
                // first two, which is why PDF results never carry imageType 2.
                items = new String[]{getString(R.string.dialog_perfil_item1), getString(R.string.dialog_perfil_item2), getString(R.string.dialog_perfil_item3)};
                titleStr = "CARGAR CONSTACIA DE AFIP | ACCIONES POSIBLES";
                break;
            case 1:
                items = new String[]{getString(R.string.dialog_perfil_item1), getString(R.string.dialog_perfil_item2), getString(R.string.dialog_perfil_item3)};
                titleStr = "CARGAR CONSTACIA DE IIBB | ACCIONES POSIBLES";
                break;
            case 2:
                items = new String[]{getString(R.string.dialog_perfil_item1), getString(R.string.dialog_perfil_item2)};
                titleStr = "CARGAR DNI DE CONTACTO | ACCIONES POSIBLES";
                break;
            default:
                break;
        }
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));
        View titleView = HelperApp.createDialogTitle(this, titleStr, false, false);
        builder.setCustomTitle(titleView);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Item 0 is the camera (code 2), item 1 a gallery pick (code 1), item 2 the PDF
                // chooser (code 6).
                switch (which) {
                    case 0:
                        Intent localIntent =
                                new Intent("android.media.action.IMAGE_CAPTURE");
                        // Without an app that handles IMAGE_CAPTURE, or when the file cannot be
                        // created, the tap does nothing.
                        if (localIntent.resolveActivity(getPackageManager()) != null) {
                            // Create the File where the photo should go
                            File photoFile = null;
                            try {
                                photoFile = createImageFile();
                            } catch (IOException ex) {
                                // Error occurred while creating the File
                            }
                            // Continue only if the File was successfully created
                            if (photoFile != null) {
                                // The authority must equal the FileProvider declared for this app,
                                // or getUriForFile throws IllegalArgumentException.
                                photoUri = FileProvider.getUriForFile(AMClienteWanderActivity.this,
                                        "com.gartevik.glisergo.fileprovider",
                                        photoFile);
                                localIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                                startActivityForResult(localIntent, 2);
                            }
                        }
                        break;
                    case 1:
                        Intent localIntent2 =
                                new Intent("android.intent.action.PICK",
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(localIntent2, 1);
                        break;
                    case 2:
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        // ACTION_GET_CONTENT with CATEGORY_OPENABLE limits results to PDFs that
                        // can be opened as a stream, which onActivityResult reads in full.
                        intent.setType("application/pdf");
                        intent.addCategory(Intent.CATEGORY_OPENABLE);

                        startActivityForResult(Intent.createChooser(intent, "Seleccionar un .PDF"), 6);
                        break;
                }
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Resets one slot to its upload placeholder with tag "t" and blanks the model data; the
     * constancias also lose their PDF filename, and the DNI slot uses its own placeholder.
     */
    public final void clearImage(int type) {
        ImageView[] imageViews = {imageAfip, imageIibb, imageDni};
        switch (type) {
            case 0:
                imageViews[0].setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.upload_document));
                imageViews[0].setTag("t");
                cliente.setConstanciaAfip("");
                cliente.setFilenameConstanciaAfip("");
                txtFileNameAfip.setVisibility(View.GONE);
                txtFileNameAfip.setText("");
                break;
            case 1:
                imageViews[1].setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.upload_document));
                imageViews[1].setTag("t");
                cliente.setConstanciaIibb("");
                cliente.setFilenameConstanciaIibb("");
                txtFileNameIibb.setVisibility(View.GONE);
                txtFileNameIibb.setText("");
                break;
            case 2:
                imageViews[2].setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.upload_dni_2));
                imageViews[2].setTag("t");
                cliente.setContactoImagenDni("");
                break;
            default:
                break;
        }
    }

    /**
     * Copies every form value into cliente and returns two JSON strings: [0] is {"cliente": ...,
     * "usuario": ...} for sending, [1] is the customer alone for the pending store. On a
     * JSONException both entries stay null.
     */
    public final String[] buildRequestData() {
        String[] result = new String[2];
        // The CUIT is stored without dashes, and fechaGestion is stamped with the current time on
        // each call.
        cliente.setCuit(cuit.getText().toString().replace("-", ""));
        cliente.setName(nombreCliente.getText().toString());
        cliente.setDomicilio(domicilio.getText().toString());
        cliente.setLocalidad(localidad.getText().toString());
        cliente.setProvincia(provincia.getText().toString());
        cliente.setPais(pais.getText().toString());
        cliente.setCodigoPostal(codigoPostal.getText().toString());
        cliente.setCondicionImpositiva(condicionImpositiva.getText().toString());
        cliente.setTipoNegocio(tipoNegocio.getText().toString());
        cliente.setZona(zona.getText().toString());
        cliente.setMail(email.getText().toString());
        cliente.setTelefono(telefono.getText().toString());
        cliente.setDescription(observaciones.getText().toString());
        cliente.setFechaGestion(HelperApp.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
        cliente.setIdUsuario(usuario.getIdUsuario());
        cliente.setLatitud(latitud);
        cliente.setLongitud(longitud);
        cliente.setEmpresa(usuario.getPermisos().codigoempresa);
        cliente.setReferencia(referencia.getText().toString());

        // Each address row is read from the recycler child at the same index, while its
        // coordinates come from the adapter items, where the map result wrote them.
        DomicilioEntregaModel[] dom = new DomicilioEntregaModel[domiciliosAdapter.getItemCount()];
        for (int i = 0; i < domiciliosAdapter.getItemCount(); i++) {
            String domi = ((EditText) recyclerDomicilios.getChildAt(i).findViewById(R.id.dom)).getText().toString();
            String loc = ((EditText) recyclerDomicilios.getChildAt(i).findViewById(R.id.loc)).getText().toString();
            String prov = ((AutoCompleteTextView) recyclerDomicilios.getChildAt(i).findViewById(R.id.prov)).getText().toString();
            String pais = ((EditText) recyclerDomicilios.getChildAt(i).findViewById(R.id.pais)).getText().toString();
            String cc = ((EditText) recyclerDomicilios.getChildAt(i).findViewById(R.id.cc)).getText().toString();
            String flete = ((EditText) recyclerDomicilios.getChildAt(i).findViewById(R.id.flete)).getText().toString();
            String telTransporte = ((EditText) recyclerDomicilios.getChildAt(i).findViewById(R.id.telefono_transporte)).getText().toString();
            String domTransporte = ((EditText) recyclerDomicilios.getChildAt(i).findViewById(R.id.domicilio_transporte)).getText().toString();
            String lat = ((AddressAdapter) recyclerDomicilios.getAdapter()).items.get(i).getRwsLat();
            String lon = ((AddressAdapter) recyclerDomicilios.getAdapter()).items.get(i).getRwsLng();
            dom[i] = new DomicilioEntregaModel();
            dom[i].setDomicilio(domi);
            dom[i].setLocalidad(loc);
            dom[i].setProvincia(prov);
            dom[i].setPais(pais);
            dom[i].setCPostal(cc);
            dom[i].setRwsLat(lat);
            dom[i].setRwsLng(lon);
            dom[i].setFlete(flete);
            dom[i].setTelefonoTransporte(telTransporte);
            dom[i].setDireccionTransporte(domTransporte);
        }

        cliente.setDomiciliosEntrega(dom);

        cliente.setContactoNombre(nombreContacto.getText().toString());
        cliente.setContactoApellido(apellidoContacto.getText().toString());
        cliente.setContactoDni(dni.getText().toString());
        cliente.setContactoSexo(sexo.getText().toString());
        cliente.setContactoFechaNac(fechaNacContacto.getText().toString());
        cliente.setContactoTelefono(telefonoContacto.getText().toString());
        cliente.setContactoResponsablePago(responsablePagos.getText().toString());
        cliente.setContactoDiasHorarios(diasHorarios.getText().toString());

        getApplicationContext();

        ClienteWanderModel datosEnviados = cliente;

        String clienteJson = (new Gson()).toJson(datosEnviados);

        // el permiso no se incluye en el json del usuario
        PermisoModel aux = usuario.getPermisos();
        // Gson leaves out null fields by default, so nulling permisos drops it from the user JSON;
        // it is put back right after, leaving the session user unchanged.
        usuario.setPermisos(null);
        String usuarioJson = (new Gson()).toJson(usuario);
        usuario.setPermisos(aux);

        try {
            JSONObject requestObject = new JSONObject();
            JSONObject clienteJsonObj = new JSONObject(clienteJson);
            JSONObject usuarioJsonObj = new JSONObject(usuarioJson);
            // accumulate on a key not yet present behaves like put, so each key holds a single
            // object.
            requestObject.accumulate("cliente", clienteJsonObj);
            requestObject.accumulate("usuario", usuarioJsonObj);

            result[0] = requestObject.toString();
            result[1] = clienteJsonObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    // "0" oculta el campo, "1" lo muestra y "2" lo muestra como obligatorio
    public final void applyFieldRequirements() {

        // Every key below follows the same switch; a value other than "0", "1" or "2" leaves the
        // view as the layout declared it. Required fields are only marked by " *" in the hint.
        String campoObligatorio = HelperApp.getCampoObligatorio(AMClienteWanderActivity.this, usuario.getPermisos().codigoempresa, "cuit");
        switch (campoObligatorio) {
            case "0":
                tilCuit.setVisibility(View.GONE);
                break;
            case "1":
                tilCuit.setVisibility(View.VISIBLE);
                break;
            case "2":
                tilCuit.setVisibility(View.VISIBLE);
                String hint = tilCuit.getHint() != null ? tilCuit.getHint().toString() : "";
                StringViewUtils.setHintConcat(hint, " *", tilCuit);
                break;
        }

        campoObligatorio = HelperApp.getCampoObligatorio(AMClienteWanderActivity.this, usuario.getPermisos().codigoempresa, "nombre");
        switch (campoObligatorio) {
            case "0":
                tilNombre.setVisibility(View.GONE);
                break;
            case "1":
                tilNombre.setVisibility(View.VISIBLE);
                break;
            case "2":
                tilNombre.setVisibility(View.VISIBLE);
                String hint = tilNombre.getHint() != null ? tilNombre.getHint().toString() : "";
                StringViewUtils.setHintConcat(hint, " *", tilNombre);
                break;
        }

        campoObligatorio = HelperApp.getCampoObligatorio(AMClienteWanderActivity.this, usuario.getPermisos().codigoempresa, "domicilio");
        switch (campoObligatorio) {
            case "0":
                tilDomicilio.setVisibility(View.GONE);
                break;
            case "1":
                tilDomicilio.setVisibility(View.VISIBLE);
                break;
            case "2":
                tilDomicilio.setVisibility(View.VISIBLE);
                String hint = tilDomicilio.getHint() != null ? tilDomicilio.getHint().toString() : "";
                StringViewUtils.setHintConcat(hint, " *", tilDomicilio);
                break;
        }

        campoObligatorio = HelperApp.getCampoObligatorio(AMClienteWanderActivity.this, usuario.getPermisos().codigoempresa, "localidad");
        switch (campoObligatorio) {
            case "0":
                tilLocalidad.setVisibility(View.GONE);
                break;
            case "1":
                tilLocalidad.setVisibility(View.VISIBLE);
                break;
            case "2":
                tilLocalidad.setVisibility(View.VISIBLE);
                String hint = tilLocalidad.getHint() != null ? tilLocalidad.getHint().toString() : "";
                StringViewUtils.setHintConcat(hint, " *", tilLocalidad);
                break;
        }

        campoObligatorio = HelperApp.getCampoObligatorio(AMClienteWanderActivity.this, usuario.getPermisos().codigoempresa, "pais");
        switch (campoObligatorio) {
            case "0":
                tilPais.setVisibility(View.GONE);
                break;
            case "1":
                tilPais.setVisibility(View.VISIBLE);
                break;
            case "2":
                tilPais.setVisibility(View.VISIBLE);
                String hint = tilPais.getHint() != null ? tilPais.getHint().toString() : "";
                StringViewUtils.setHintConcat(hint, " *", tilPais);
                break;
        }

        campoObligatorio = HelperApp.getCampoObligatorio(AMClienteWanderActivity.this, usuario.getPermisos().codigoempresa, "codigo_postal");
        switch (campoObligatorio) {
            case "0":
                tilCodigo.setVisibility(View.GONE);
                break;
            case "1":
                tilCodigo.setVisibility(View.VISIBLE);
                break;
            case "2":
                tilCodigo.setVisibility(View.VISIBLE);
                String hint = tilCodigo.getHint() != null ? tilCodigo.getHint().toString() : "";
                StringViewUtils.setHintConcat(hint, " *", tilCodigo);
                break;
        }

        campoObligatorio = HelperApp.getCampoObligatorio(AMClienteWanderActivity.this, usuario.getPermisos().codigoempresa, "referencia");
        switch (campoObligatorio) {
            case "0":
                tilReferencia.setVisibility(View.GONE);
                break;
            case "1":
                tilReferencia.setVisibility(View.VISIBLE);
                break;
            case "2":
                tilReferencia.setVisibility(View.VISIBLE);
                String hint = tilReferencia.getHint() != null ? tilReferencia.getHint().toString() : "";
                StringViewUtils.setHintConcat(hint, " *", tilReferencia);
                break;
        }

        campoObligatorio = HelperApp.getCampoObligatorio(AMClienteWanderActivity.this, usuario.getPermisos().codigoempresa, "email");
        switch (campoObligatorio) {
            case "0":
                tilEmail.setVisibility(View.GONE);
                break;
            case "1":
                tilEmail.setVisibility(View.VISIBLE);
                break;
            case "2":
                tilEmail.setVisibility(View.VISIBLE);
                String hint = tilEmail.getHint() != null ? tilEmail.getHint().toString() : "";
                StringViewUtils.setHintConcat(hint, " *", tilEmail);
                break;
        }

        campoObligatorio = HelperApp.getCampoObligatorio(AMClienteWanderActivity.this, usuario.getPermisos().codigoempresa, "telefono");
        switch (campoObligatorio) {
            case "0":
                tilTelefono.setVisibility(View.GONE);
                break;
            case "1":
                tilTelefono.setVisibility(View.VISIBLE);
                break;
            case "2":
                tilTelefono.setVisibility(View.VISIBLE);
                String hint = tilTelefono.getHint() != null ? tilTelefono.getHint().toString() : "";
                StringViewUtils.setHintConcat(hint, " *", tilTelefono);
                break;
        }

        campoObligatorio = HelperApp.getCampoObligatorio(AMClienteWanderActivity.this, usuario.getPermisos().codigoempresa, "observaciones");
        switch (campoObligatorio) {
            case "0":
                tilObservaciones.setVisibility(View.GONE);
                break;
            case "1":
                tilObservaciones.setVisibility(View.VISIBLE);
                break;
            case "2":
                tilObservaciones.setVisibility(View.VISIBLE);
                String hint = tilObservaciones.getHint() != null ? tilObservaciones.getHint().toString() : "";
                StringViewUtils.setHintConcat(hint, " *", tilObservaciones);
                break;
        }

        campoObligatorio = HelperApp.getCampoObligatorio(AMClienteWanderActivity.this, usuario.getPermisos().codigoempresa, "constancia_afip");
        switch (campoObligatorio) {
            case "0":
                layoutImage.setVisibility(View.GONE);
                break;
            case "1":
                layoutImage.setVisibility(View.VISIBLE);
                break;
            case "2":
                layoutImage.setVisibility(View.VISIBLE);
                String hint = txtImage.getHint() != null ? txtImage.getHint().toString() : "";
                // The attachment and address sections use plain TextViews, so the asterisk goes
                // straight into setHint.
                txtImage.setHint(hint + " *");
                break;
        }

        campoObligatorio = HelperApp.getCampoObligatorio(AMClienteWanderActivity.this, usuario.getPermisos().codigoempresa, "constancia_iibb");
        switch (campoObligatorio) {
            case "0":
                layoutIibb.setVisibility(View.GONE);
                break;
            case "1":
                layoutIibb.setVisibility(View.VISIBLE);
                break;
            case "2":
                layoutIibb.setVisibility(View.VISIBLE);
                String hint = txtImageIibb.getHint() != null ? txtImageIibb.getHint().toString() : "";
                txtImageIibb.setHint(hint + " *");
                break;
        }

        campoObligatorio = HelperApp.getCampoObligatorio(AMClienteWanderActivity.this, usuario.getPermisos().codigoempresa, "domicilio_entrega");
        switch (campoObligatorio) {
            case "0":
                layoutDomicilio.setVisibility(View.GONE);
                break;
            case "1":
                layoutDomicilio.setVisibility(View.VISIBLE);
                break;
            case "2":
                layoutDomicilio.setVisibility(View.VISIBLE);
                String hint = txtDomicilios.getHint() != null ? txtDomicilios.getHint().toString() : "";
                txtDomicilios.setHint(hint + " *");
                break;
        }

        // These settings go to the AddressAdapter. Each transporte key is stored under a
        // flete name.
        extrasAfip = new HashMap<>();
        extrasAfip.put("domicilio_entrega", HelperApp.getCampoObligatorio(AMClienteWanderActivity.this, usuario.getPermisos().codigoempresa, "domicilio_entrega"));
        extrasAfip.put("flete", HelperApp.getCampoObligatorio(AMClienteWanderActivity.this, usuario.getPermisos().codigoempresa, "transporte"));
        extrasAfip.put("flete_telefono", HelperApp.getCampoObligatorio(AMClienteWanderActivity.this, usuario.getPermisos().codigoempresa, "transporte_telefono"));
        extrasAfip.put("flete_domicilio", HelperApp.getCampoObligatorio(AMClienteWanderActivity.this, usuario.getPermisos().codigoempresa, "transporte_domicilio"));

        campoObligatorio = HelperApp.getCampoObligatorio(AMClienteWanderActivity.this, usuario.getPermisos().codigoempresa, "imagen_dni");
        switch (campoObligatorio) {
            case "0":
                layoutDni.setVisibility(View.GONE);
                break;
            case "1":
                layoutDni.setVisibility(View.VISIBLE);
                break;
            case "2":
                layoutDni.setVisibility(View.VISIBLE);
                String hint = txtImageDni.getHint() != null ? txtImageDni.getHint().toString() : "";
                txtImageDni.setHint(hint + " *");
                break;
        }

        campoObligatorio = HelperApp.getCampoObligatorio(AMClienteWanderActivity.this, usuario.getPermisos().codigoempresa, "dni");
        switch (campoObligatorio) {
            case "0":
                tilDni.setVisibility(View.GONE);
                break;
            case "1":
                tilDni.setVisibility(View.VISIBLE);
                break;
            case "2":
                tilDni.setVisibility(View.VISIBLE);
                String hint = tilDni.getHint() != null ? tilDni.getHint().toString() : "";
                StringViewUtils.setHintConcat(hint, " *", tilDni);
                break;
        }

        campoObligatorio = HelperApp.getCampoObligatorio(AMClienteWanderActivity.this, usuario.getPermisos().codigoempresa, "nombre_contacto");
        switch (campoObligatorio) {
            case "0":
                tilNombreContacto.setVisibility(View.GONE);
                break;
            case "1":
                tilNombreContacto.setVisibility(View.VISIBLE);
                break;
            case "2":
                tilNombreContacto.setVisibility(View.VISIBLE);
                String hint = tilNombreContacto.getHint() != null ? tilNombreContacto.getHint().toString() : "";
                StringViewUtils.setHintConcat(hint, " *", tilNombreContacto);
                break;
        }

        campoObligatorio = HelperApp.getCampoObligatorio(AMClienteWanderActivity.this, usuario.getPermisos().codigoempresa, "apellido_contacto");
        switch (campoObligatorio) {
            case "0":
                tilApellido.setVisibility(View.GONE);
                break;
            case "1":
                tilApellido.setVisibility(View.VISIBLE);
                break;
            case "2":
                tilApellido.setVisibility(View.VISIBLE);
                String hint = tilApellido.getHint() != null ? tilApellido.getHint().toString() : "";
                StringViewUtils.setHintConcat(hint, " *", tilApellido);
                break;
        }

        tilFechaNac = findViewById(R.id.til_fecha_nac);
        campoObligatorio = HelperApp.getCampoObligatorio(AMClienteWanderActivity.this, usuario.getPermisos().codigoempresa, "fecha_nac");
        switch (campoObligatorio) {
            case "0":
                tilFechaNac.setVisibility(View.GONE);
                break;
            case "1":
                tilFechaNac.setVisibility(View.VISIBLE);
                break;
            case "2":
                tilFechaNac.setVisibility(View.VISIBLE);
                String hint = tilFechaNac.getHint() != null ? tilFechaNac.getHint().toString() : "";
                StringViewUtils.setHintConcat(hint, " *", tilFechaNac);
                break;
        }

        campoObligatorio = HelperApp.getCampoObligatorio(AMClienteWanderActivity.this, usuario.getPermisos().codigoempresa, "telefono_contacto");
        switch (campoObligatorio) {
            case "0":
                tilTelefonoContacto.setVisibility(View.GONE);
                break;
            case "1":
                tilTelefonoContacto.setVisibility(View.VISIBLE);
                break;
            case "2":
                tilTelefonoContacto.setVisibility(View.VISIBLE);
                String hint = tilTelefonoContacto.getHint() != null ? tilTelefonoContacto.getHint().toString() : "";
                StringViewUtils.setHintConcat(hint, " *", tilTelefonoContacto);
                break;
        }

        campoObligatorio = HelperApp.getCampoObligatorio(AMClienteWanderActivity.this, usuario.getPermisos().codigoempresa, "dias_horarios");
        switch (campoObligatorio) {
            case "0":
                tilDiasHorarios.setVisibility(View.GONE);
                break;
            case "1":
                tilDiasHorarios.setVisibility(View.VISIBLE);
                break;
            case "2":
                tilDiasHorarios.setVisibility(View.VISIBLE);
                String hint = tilDiasHorarios.getHint() != null ? tilDiasHorarios.getHint().toString() : "";
                StringViewUtils.setHintConcat(hint, " *", tilDiasHorarios);
                break;
        }

        campoObligatorio = HelperApp.getCampoObligatorio(AMClienteWanderActivity.this, usuario.getPermisos().codigoempresa, "responsable_pagos");
        switch (campoObligatorio) {
            case "0":
                tilResponsablePagos.setVisibility(View.GONE);
                break;
            case "1":
                tilResponsablePagos.setVisibility(View.VISIBLE);
                break;
            case "2":
                tilResponsablePagos.setVisibility(View.VISIBLE);
                String hint = tilResponsablePagos.getHint() != null ? tilResponsablePagos.getHint().toString() : "";
                StringViewUtils.setHintConcat(hint, " *", tilResponsablePagos);
                break;
        }
    }

    /**
     * Turns a dash-free CUIT into XX-body-X: "20123456789" becomes "20-12345678-9". Text with any
     * dash is left as it is, and text shorter than 3 characters throws inside substring and stays
     * unchanged.
     */
    public final void formatCuit() {
        String cuit2 = cuit.getText().toString();
        try {
            if (!cuit2.contains("-")) {
                cuit2 = cuit2.substring(0, 2) + "-" + cuit2.substring(2, cuit2.length() - 1) + "-" + cuit2.substring(cuit2.length() - 1, cuit2.length());
                cuit.setText(cuit2);

            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Leaves at once when the form is untouched and otherwise asks before discarding; the back
     * button calls it.
     */
    public final void confirmExit() {
        clearErrors();

        // exit queda en true solo si el formulario esta vacio
        boolean exit = true;
        if (UiHelpers.textLength(cuit) > 0 ||
                UiHelpers.textLength(nombreCliente) > 0 ||
                UiHelpers.textLength(domicilio) > 0 ||
                UiHelpers.textLength(localidad) > 0 ||
                provincia.getText().toString().length() > 0 ||
                UiHelpers.textLength(pais) > 0 ||
                UiHelpers.textLength(codigoPostal) > 0 ||
                email.getText().toString().length() > 0 ||
                UiHelpers.textLength(telefono) > 0 ||
                condicionImpositiva.getText().toString().length() > 0 ||
                tipoNegocio.getText().toString().length() > 0 ||
                zona.getText().toString().length() > 0 ||
                UiHelpers.textLength(observaciones) > 0 ||
                UiHelpers.textLength(dni) > 0 ||
                UiHelpers.textLength(nombreContacto) > 0 ||
                UiHelpers.textLength(apellidoContacto) > 0 ||
                sexo.getText().toString().length() > 0 ||
                UiHelpers.textLength(fechaNacContacto) > 0 ||
                UiHelpers.textLength(telefonoContacto) > 0 ||
                UiHelpers.textLength(responsablePagos) > 0 ||
                UiHelpers.textLength(diasHorarios) > 0 ||
                UiHelpers.textLength(referencia) > 0) {
            exit = false;
        }

        // Address rows count only while the address section is visible; a row holding just the
        // country "ARGENTINA" still counts as blank.
        if ((exit) && (layoutDomicilio.getVisibility() == View.VISIBLE)) {
            for (int i = 0; i < domiciliosAdapter.getItemCount(); i++) {
                EditText dom = (EditText) recyclerDomicilios.getChildAt(i).findViewById((R.id.dom));
                EditText loc = (EditText) recyclerDomicilios.getChildAt(i).findViewById((R.id.loc));
                AutoCompleteTextView prov = (AutoCompleteTextView) recyclerDomicilios.getChildAt(i).findViewById((R.id.prov));
                EditText pais = recyclerDomicilios.getChildAt(i).findViewById((R.id.pais));
                EditText cc = (EditText) recyclerDomicilios.getChildAt(i).findViewById((R.id.cc));
                if (
                        dom.length() != 0 ||
                                loc.length() != 0 ||
                                prov.length() != 0 ||
                                (!UiHelpers.textEquals(pais, "ARGENTINA") && pais.length() != 0) ||
                                cc.length() != 0) {
                    exit = false;
                    break;
                }
            }
        }

        // Any attachment whose tag is not "t" also counts as a change, so each image view must
        // carry the tag "t" while it is empty.
        if (!exit || !(imageAfip.getTag().equals("t") && imageIibb.getTag().equals("t") && imageDni.getTag().equals("t"))) {
            AlertDialog.Builder alert = new AlertDialog.Builder(AMClienteWanderActivity.this);
            View titleView = HelperApp.createDialogTitle(AMClienteWanderActivity.this, "Atención", false, false);
            alert.setCustomTitle(titleView);
            alert.setCancelable(false);
            alert.setMessage(getString(R.string.dialog_amclientes_back));
            alert.setIcon(R.mipmap.ic_warning_black_24dp);
            alert.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {
                    finish();
                }
            });
            alert.setNegativeButton("NO", new EmptyDialogListener2());

            Dialog dialog = alert.create();
            dialog.show();
            TextView textView = (TextView) dialog.findViewById(android.R.id.message);
            Typeface face = Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
            textView.setTypeface(Typeface.DEFAULT);
        } else {
            finish();
        }
    }

    /**
     * Opens ClienteSoloPreview with the model and user, clearing activities above it, then
     * finishes this screen; share carries success, msj carries file and codigo carries desde.
     */
    public final void openPreview(String file, String desde, boolean success) {
        Intent localIntent = new Intent(getApplicationContext(), ClienteSoloPreview.class);
        localIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        localIntent.putExtra("clientewander", cliente);
        localIntent.putExtra("usuario", usuario);
        localIntent.putExtra("share", success);
        localIntent.putExtra("home", 0);
        localIntent.putExtra("msj", file);
        localIntent.putExtra("codigo", desde);
        startActivity(localIntent);
        finish();
    }

    @Override
    public final void onBackPressed() {
        confirmExit();
    }

    /**
     * Downloads one attachment image from strings[0] and shows it in the slot named by strings[1]:
     * "afip", "iibb", or anything else for the DNI.
     */
    public final class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        public final void onPreExecute() {
            progressDialog2.show();
        }

        @Override
        public final Bitmap doInBackground(String... strings) {
            String imageUrl = strings[0];
            String tipo = strings[1];
            Bitmap bitmap = null;
            try {
                // Decoding happens on the worker thread; a stream that is not an image gives null,
                // which is still set on the view with tag "f".
                bitmap = BitmapFactory.decodeStream(FirebasePerfUrlConnection.openStream(new URL(imageUrl)));
                Bitmap downloaded = bitmap;
                // The views belong to the UI thread, so the image is set there.
                runOnUiThread(() -> {
                    try {
                        if (tipo.equals("afip")) {
                            imageAfip.setImageBitmap(downloaded);
                            imageAfip.setTag("f");
                        } else {
                            if (tipo.equals("iibb")) {
                                imageIibb.setImageBitmap(downloaded);
                                imageIibb.setTag("f");
                            } else {
                                imageDni.setImageBitmap(downloaded);
                                imageDni.setTag("f");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public final void onPostExecute(Bitmap result) {
            // Closes the shared wait dialog whether or not the download worked.
            progressDialog2.dismiss();
        }
    }

    // consulta los datos del codigo QR para completar el formulario
    public final class QrLookupTask extends AsyncTask<String, Void, String[]> {
        /**
         * Its own dialog, separate from progressDialog2, created on the UI thread in onPreExecute.
         */
        public ProgressWaitDialog progressDialog;

        @Override
        public final void onPreExecute() {
            progressDialog = new ProgressWaitDialog(AMClienteWanderActivity.this, getString(R.string.cargando_informacion), false);
            progressDialog.show();
        }

        @Override
        public final String[] doInBackground(String... strings) {
            // Returns {cuit, name, street, locality, postal code, activity, source}, where source
            // is "0" for a local hit and "1" otherwise. Every field starts empty, so any failure
            // yields an all-empty result that onPostExecute reports.
            String cuit2 = "";
            String apellidoNombre = "";
            String domicilio2 = "";
            String cod = "";
            String localidad2 = "";
            String actividad = "";
            String sql = "1";

            try {
                //buscar en base local
                Cursor q1 = AppDatabase.getInstance(AMClienteWanderActivity.this).getQrByUrl(codigoQr);
                // The local table is keyed by the scanned text; column 0 is skipped and columns 1
                // to 6 hold the saved fields.
                if (q1 != null && q1.moveToFirst() && q1.getCount() > 0) {
                    cuit2 = q1.getString(1);
                    apellidoNombre = q1.getString(2);
                    domicilio2 = q1.getString(3);
                    localidad2 = q1.getString(4);
                    cod = q1.getString(5);
                    actividad = q1.getString(6);
                    sql = "0";
                } else {
                    //buscar en base remota
                    Document document = Jsoup.connect(strings[0]).get();
                    // The page is fetched from the scanned text itself and read by element id. The
                    // first layout has #lblNombre; the second, #lblDescripcionPersona, is tried
                    // only when the first is empty.
                    apellidoNombre = document.select("#lblNombre").text();
                    if (apellidoNombre.length() > 0) {
                        cuit2 = document.select("#lblCUITFormat").text().replace("-", "");

                        String csn = document.select("#lblDomicilio").text();
                        domicilio2 = csn;
                        try {
                            // Splits "Calle 123 (C.P. 2000) CIUDAD" into street "Calle 123",
                            // postal code "2000" and locality " CIUDAD" with its leading space.
                            // Without the marker the whole text stays as the street and the
                            // locality is blanked.
                            String[] split = csn.split(" \\(C.P. ");
                            domicilio2 = split[0];
                            csn = split[1];
                            cod = csn.substring(0, csn.indexOf(")")).trim();
                            localidad2 = csn.substring(csn.indexOf(")") + 1);
                        } catch (Exception ignored) {
                            ignored.printStackTrace();
                            localidad2 = "";
                        }

                        actividad = document.select("#lblActPri").text();
                    } else if (document.select("#lblDescripcionPersona").text().length() > 0) {
                        String csn = document.select("#lblDescripcionPersona").text();
                        if (csn.length() > 0) {
                            // Here the name comes before "[" and the CUIT sits inside brackets:
                            // "NOMBRE [20123456789]" gives "NOMBRE " and "20123456789". The
                            // address splits like the first layout, then on ") " for the locality.
                            String[] split = csn.split("\\[");
                            apellidoNombre = split[0];
                            cuit2 = split[1].replace("]", "");
                            csn = document.select("#lblDomicilioPersona").text();
                            domicilio2 = csn;
                            split = csn.split(" \\(C.P. ");
                            domicilio2 = split[0];
                            split = split[1].split("\\) ");
                            cod = split[0];
                            localidad2 = split[1];
                        } else {
                            Toast.makeText(AMClienteWanderActivity.this, "Código QR no valido.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } catch (IOException e) {
                Log.e("AMC", "error=" + e.toString());
                e.printStackTrace();
            } catch (Exception e) {
                Log.e("AMC", "error=" + e.toString());
                e.printStackTrace();
            }
            return new String[]{cuit2, apellidoNombre, domicilio2, localidad2, cod, actividad, sql};
        }

        @Override
        public final void onPostExecute(String[] result) {
            // Skips all UI work if the activity is already destroyed when the lookup ends.
            if (!isDestroyed()) {
                ToneGenerator toneGen2 = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
                // Only when all six data fields are empty is the lookup reported as failed;
                // partial results still fill the form.
                if (result[0].equals("") && result[1].equals("") && result[2].equals("") &&
                        result[3].equals("") && result[4].equals("") && result[5].equals("")) {
                    toneGen2.startTone(97, 200);
                    Toast.makeText(AMClienteWanderActivity.this, "No se pudieron completar los campos. Intente nuevamente.", Toast.LENGTH_LONG).show();
                } else {
                    // Mapping into the form: result[0] CUIT, [1] name, [2] street, [3] into
                    // provincia with localidad cleared, [4] postal code, [5] activity into
                    // observaciones; the country is set to "ARGENTINA".
                    cuit.setText(result[0]);
                    formatCuit();
                    nombreCliente.setText(result[1]);
                    domicilio.setText(result[2]);
                    localidad.setText("");
                    provincia.setText(result[3]);
                    pais.setText("ARGENTINA");
                    codigoPostal.setText(result[4]);
                    observaciones.setText(result[5]);

                    // A newly filled address needs a fresh map confirmation before sending.
                    locationSet = false;

                    // se guarda en la base local solo si vino de la consulta remota
                    if (result[6].equals("1")) {
                        // A local hit is already stored under codigoQr, so only remote results are
                        // inserted.
                        AppDatabase db = AppDatabase.getInstance(AMClienteWanderActivity.this);
                        db.insertQrRecord(codigoQr, result[0], result[1], result[2], result[3], result[4], result[5]);
                    }

                    toneGen2.startTone(21, 150);
                }
                clearErrors();
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Builds the request JSON on a worker thread, then hands it to ServiceSendClienteWander when
     * online.
     */
    public final class SendClienteTask extends AsyncTask<Void, Void, String[]> {

        @Override
        public final void onPreExecute() {
            progressDialog2.show();
        }

        @Override
        public final String[] doInBackground(Void... params) {
            return buildRequestData();
        }

        @Override
        public final void onPostExecute(final String[] data) {
            if (data.length != 0) {
                // The attachments are cleared only after buildRequestData ran, so data[0] still
                // holds them while the model passed as an extra does not.
                cliente.setContactoImagenDni("");
                cliente.setConstanciaIibb("");
                cliente.setConstanciaAfip("");

                // isNuevo selects the mode string given to the service.
                String msj = isNuevo ? "Enviar" : "Editar";

                // When offline, nothing is sent from here and no toast is shown.
                if (HelperApp.isOnline(AMClienteWanderActivity.this, true)) {
                    ServiceDispatcher sd = new ServiceDispatcher(AMClienteWanderActivity.this);
                    ClienteWanderModel datosEnviados = cliente;
                    // The full request JSON goes to the service through the static
                    // CommonUtils.sharedTitle field, not through the intent. Only the image-less model
                    // travels as an extra.
                    config.CommonUtils.sharedTitle = data[0];
                    Context context = sd.context;
                    Intent intent = new Intent(context, ServiceSendClienteWander.class);
                    intent.putExtra("clientewander", datosEnviados);
                    intent.putExtra("mode", msj);
                    context.startService(intent);
                    Toast.makeText(AMClienteWanderActivity.this, "Enviado información del cliente...", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(AMClienteWanderActivity.this, "Ocurrió un error vuelva a intentar.", Toast.LENGTH_LONG).show();
                progressDialog2.dismiss();
            }
        }
    }

    /**
     * Stores the customer as a pending record in the local database, raises a notification and
     * opens the preview, without needing a connection.
     */
    public final class SaveClienteTask extends AsyncTask<Void, Void, String[]> {

        @Override
        public final void onPreExecute() {
            progressDialog2.show();
        }

        @Override
        public final String[] doInBackground(Void... params) {
            return buildRequestData();
        }

        @Override
        public final void onPostExecute(final String[] data) {
            if (data.length != 0) {
                cliente.setPendiente("1");

                String msj = isNuevo ? "Enviar" : "Editar";
                // Notification title "Cliente | <name>" and body "<fechaGestion> | Pendiente".
                String title = String.format("Cliente | %s", cliente.getName());
                String msj2 = String.format("%s | Pendiente", cliente.getFechaGestion());

                AppDatabase db = AppDatabase.getInstance(getApplicationContext());

                // deletePending runs with this customer's CUIT and identifier before
                // insertPending, so the order is always delete, then insert.
                db.deletePending(cliente.getCuit(), "", "clientewander", cliente.getIdentificador(), true);

                // Gson writes compact JSON, so an empty enable field appears exactly as
                // "enable":"" and becomes "3" in the stored copy only; the in-memory model keeps
                // its own value.
                data[1] = data[1].replace("\"enable\":\"\"", "\"enable\":\"3\"");
                AppDatabase.insertPending(cliente.getCuit(), data[1], "clientewander", cliente.getFechaGestion(), msj);

                // Seconds since the epoch, reduced modulo Integer.MAX_VALUE so the cast to int
                // stays non-negative; any value below 2147483647 passes through unchanged.
                long time = new Date().getTime() / 1000 % Integer.MAX_VALUE;
                int notificationId = (int) time;
                HelperApp.showNotification(getApplicationContext(), title, msj2, notificationId, R.color.noti_rojo, false, cliente.getCuit(), "clientewander", msj, cliente.getIdentificador(), -1, "", "", "", null, cliente);

                progressDialog2.dismiss();

                // Passes an empty message, code "0" and share false to the preview; openPreview
                // also finishes this activity.
                openPreview("", "0", false);
            } else {
                Toast.makeText(AMClienteWanderActivity.this, "Ocurrió un error vuelva a intentar.", Toast.LENGTH_LONG).show();
                progressDialog2.dismiss();
            }
        }
    }
}
