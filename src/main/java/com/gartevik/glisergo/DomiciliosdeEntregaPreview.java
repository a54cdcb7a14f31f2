/*
 * Shows a client's delivery addresses in a list with sticky headers. Tapping an address either
 * opens it on a map or, after a confirmation, sends the device coordinates for it, and a back
 * press hands the updated client to the caller. onCreate picks the source: an empty stored array
 * goes through LoadAddressesTask, otherwise HelperApp loads the addresses or AppDatabase is read.
 * mostrarDomicilios keeps the list in addresses, copies it into the client via saveDomicilios, and
 * then showDomicilios draws it. On its first non-empty run showDomicilios puts a row built from
 * the client's own address first, and the newAddress flag and the addresses list are shared by all
 * these steps.
 */
package com.gartevik.glisergo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adaptadores.UiHelpers;
import adaptadores.DomicilioAdapter;
import adaptadores.StringViewUtils;

import base.BaseActivity;

import com.google.gson.Gson;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import dialogs.ProgressWaitDialog;

import helper.AppDatabase;
import helper.HelperApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import modelos.ClienteModel;
import modelos.DomicilioEntregaModel;
import modelos.GenericModel;
import modelos.UsuarioModel;

public class DomiciliosdeEntregaPreview extends BaseActivity implements DomicilioAdapter.DomicilioListener,
        HelperApp.DomicilioListener{

    /**
     * Index of the item decoration that is removed before a new sticky-header decoration is added.
     */
    public static final int DEFAULT_POSITION = 0;
    public RecyclerView reciclador;
    public LinearLayoutManager lenLayout;
    public DomicilioAdapter adapter;
    public HelperApp helper;
    /**
     * True until showDomicilios has inserted the client's own address row; while it is true,
     * saveDomicilios copies every entry into the client instead of only the entries that have a
     * code.
     */
    public boolean newAddress;
    /**
     * Working list shared by loading, drawing and the geolocation dialog; each load replaces it
     * rather than merging into it.
     */
    public ArrayList<DomicilioEntregaModel> addresses;
    public ClienteModel cliente;
    /**
     * Supplies the company code used in the database queries and the geolocation request, and the
     * user id for the HelperApp load.
     */
    public UsuarioModel usuario4;

    /**
     * Device position read from the intent extras "lat" and "lon", each 0 when the extra is
     * missing; the confirmation dialog stores these values on an address.
     */
    public double latitud;
    public double longitud;

    @Override
    public void onBackPressed() {
        // Returns the client so the caller gets any addresses saveDomicilios copied into it; the
        // result is RESULT_OK even when nothing changed.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("cliente", cliente);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if(!getResources().getBoolean(R.bool.isTablet))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        helper = new HelperApp<>(this);

        addresses = new ArrayList<>();

        Intent intent = getIntent();

        // Falls back to the client selected in ClienteLista when no "cliente" extra was passed.
        if (intent.hasExtra("cliente"))
            cliente = intent.getParcelableExtra("cliente");
        else
            cliente = ClienteLista.selectedCliente;

        UsuarioModel user = intent.getParcelableExtra("usuario");
        usuario4 = user;

        latitud = intent.getDoubleExtra("lat", 0);
        longitud = intent.getDoubleExtra("lon", 0);

        // Starts true so that the first non-empty showDomicilios adds the client's own address
        // row.
        newAddress = true;
        setSupportActionBar(toolbar = (Toolbar)findViewById(R.id.toolbar));
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new SelectDomicilioClickListener(this));

        reciclador = findViewById(R.id.reciclador);

        lenLayout = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        reciclador.setHasFixedSize(true);
        reciclador.setLayoutManager(lenLayout);

        // Un array presente pero vacío se muestra tal cual; si no, se cargan los domicilios.
        if (cliente.getDomicilioEntregaModel() != null && (cliente.getDomicilioEntregaModel() == null || cliente.getDomicilioEntregaModel().length == 0))
            new LoadAddressesTask().execute();

        else {
            // Reached when the stored array is null or non-empty, so a non-empty array is not
            // shown directly: the list comes through HelperApp when DOMI_ONLINE is enabled for the
            // company, otherwise from AppDatabase narrowed to this client.
            String codigoempresa = usuario4.getPermisos().codigoempresa;
            Context context = helper.context;
            // Registers the helper's context as the load callback; the cast throws unless that
            // context implements HelperApp.DomicilioListener.
            helper.listener = (HelperApp.DomicilioListener) context;

            if (AppDatabase.getInstance(context).isConfigEnabled("DOMI_ONLINE", codigoempresa))
                helper.cargarDomicilios(usuario4.getIdUsuario(), cliente.getIdentificador(), codigoempresa);
            else
                mostrarDomicilios(DomicilioEntregaModel.filterByCliente(AppDatabase.getInstance(helper.context).queryDomicilios(codigoempresa, cliente.getIdentificador()), cliente.getIdentificador()));
        }

    }

    /** HelperApp's loader hands plain GenericModels: the client's stored addresses are shown. */
    @Override
    public void onDomiciliosLoaded(ArrayList<GenericModel> items) {
        // The items are ignored, and passing null makes mostrarDomicilios query the local table
        // for this client.
        mostrarDomicilios(null);
    }

    public void mostrarDomicilios(ArrayList<DomicilioEntregaModel> addresses) {

        // A null list means the company's addresses are queried again and narrowed to this
        // client's identifier.
        if (addresses == null) {
            addresses = DomicilioEntregaModel.filterByCliente(AppDatabase.getInstance(helper.context).queryDomicilios(usuario4.getPermisos().codigoempresa, cliente.getIdentificador()), cliente.getIdentificador());
        }

        this.addresses = addresses;

        // Runs before showDomicilios, so the client's own address row added there is not part of
        // what is saved; an empty result leaves the client's array untouched.
        if (addresses.size() > 0)
            saveDomicilios();

        showDomicilios();

    }

    @SuppressLint("SetTextI18n")
    public void showDomicilios() {

        // An empty list ends the screen: the dialog cannot be cancelled, and Aceptar finishes the
        // activity.
        if (addresses.size() == 0) {

            AlertDialog.Builder builder = new AlertDialog.Builder(DomiciliosdeEntregaPreview.this);
            builder.setCustomTitle(HelperApp.createDialogTitle(DomiciliosdeEntregaPreview.this, getString(R.string.dialog_pago_tit), false, false));
            builder.setIcon(R.mipmap.ic_warning_black_24dp);
            builder.setMessage("El cliente seleccionado no posee domicilios de entrega.");
            builder.setCancelable(false);
            builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    finish();
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
            //Modifica la fuente del mensaje
            TextView txtMensaje = dialog.findViewById(android.R.id.message);
            Typeface custonTypeface = Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
            txtMensaje.setTypeface(Typeface.DEFAULT);

        } else {

            // Sorted by the model's natural order before the client's own address is inserted, so
            // that row stays at index 0.
            Collections.sort(addresses);

            TextView clientName = findViewById(R.id.cliente);
            // An empty identificador falls back to idweb; for example, identificador "", idweb
            // "W12" and name "Norte" give "W12 | Norte".
            String customerText = (cliente.getIdentificador().equals("") ?
                    cliente.getIdweb() : cliente.getIdentificador()) + " | " + cliente.getName();
            clientName.setText(customerText);

            // Only the first drawing adds the client's own address row and the header decoration;
            // clearing newAddress keeps later redraws from adding a second copy.
            if (newAddress) {

                // This row takes the client's coordinates and address fields, and no code is set
                // on it here.
                DomicilioEntregaModel domicilio = new DomicilioEntregaModel();
                domicilio.setRwsLat(cliente.getRws_lat());
                domicilio.setRwsLng(cliente.getRws_lng());
                domicilio.setDomicilio(cliente.getAddress());
                domicilio.setLocalidad(cliente.getLocation());
                domicilio.setProvincia(cliente.getProvince());
                domicilio.setCPostal(cliente.getCodigoPostal());
                addresses.add(0, domicilio);

                adapter = new DomicilioAdapter(addresses);
                reciclador.setAdapter(adapter);

                StickyRecyclerHeadersDecoration decoration = new StickyRecyclerHeadersDecoration(adapter);

                // Drops an earlier decoration at index 0 so the list does not keep two
                // sticky-header decorations.
                if (reciclador.getItemDecorationCount() > 0)
                    reciclador.removeItemDecorationAt(DEFAULT_POSITION);

                reciclador.addItemDecoration(decoration);
                // ResetObserver rebuilds the headers whenever the adapter reports a full data
                // change.
                adapter.registerAdapterDataObserver(new ResetObserver(decoration));
                newAddress = false;

            } else {

                // Later redraws only swap in a new adapter and keep the decoration added earlier.
                adapter = new DomicilioAdapter(addresses);
                reciclador.setAdapter(adapter);

            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the receipt preview menu and hides its print and share actions.
        getMenuInflater().inflate(R.menu.menu_recibo_preview, menu);
        menu.findItem(R.id.action_print).setVisible(false);
        menu.findItem(R.id.action_share).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home opens the main screen, and the item is still passed on to the base class.
        if ( item.getItemId() == R.id.action_home )
            goHome();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDomicilioSelected(final DomicilioEntregaModel domicilio, boolean georef) {

        // Both paths require a connection; offline, only a toast is shown.
        if (HelperApp.isOnline(this, true)) {

            if (georef) {

                SharedPreferences preferenceManager = getSharedPreferences("geo_2", Context.MODE_PRIVATE);
                // The per-address opt-out is stored under the address code in "geo_2"; a missing
                // key defaults to true, so the question is asked until No Solicitar is chosen, and
                // after that a tap does nothing.
                boolean geo = preferenceManager.getBoolean(domicilio.getCodigo(), true);

                if (geo) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(DomiciliosdeEntregaPreview.this);
                    builder.setCustomTitle(HelperApp.createDialogTitle(this, getString(R.string.dialog_pago_tit), false, false));
                    builder.setIcon(R.mipmap.ic_warning_black_24dp);
                    builder.setMessage("¿Se encuentra físicamente usted en este domicilio de entrega?");
                    builder.setCancelable(false);
                    builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {

                            // An address with a code gets the device coordinates stored locally
                            // before sending; one with an empty code is only sent, with an empty
                            // address id.
                            if (!domicilio.getCodigo().equals("")) {

                                // Coordinates are stored as strings: for example, latitud -34.6
                                // becomes "-34.6", and a missing extra gives "0.0".
                                domicilio.setRwsLat(String.valueOf(latitud));
                                domicilio.setRwsLng(String.valueOf(longitud));

                                for (int j = 0; j < addresses.size(); j++) {

                                    Gson gson = new Gson();

                                    // Matches by code and stops at the first hit, so with
                                    // duplicate codes only the first entry is updated.
                                    if (addresses.get(j).getCodigo().equals(domicilio.getCodigo())) {

                                        addresses.remove(addresses.get(j));
                                        addresses.add(j, domicilio);
                                        // Copies the updated list into the client so onBackPressed
                                        // returns the new coordinates; newAddress is false once
                                        // the list is drawn, so entries with an empty code are
                                        // left out.
                                        saveDomicilios();
                                        String json = gson.toJson(domicilio);
                                        // Writes the address as JSON under its code, with type
                                        // "address" and the company code, so later local reads see
                                        // the new coordinates.
                                        AppDatabase.getInstance(DomiciliosdeEntregaPreview.this).updateData(domicilio.getCodigo(), json,"address", usuario4.getPermisos().codigoempresa);

                                        sendGeolocation(latitud, longitud, cliente.getIdentificador(), domicilio.getCodigo());

                                        break;
                                    }
                                }
                            } else
                                sendGeolocation(latitud, longitud, cliente.getIdentificador(), "");
                        }
                    });

                    // NO closes the dialog without saving or sending anything.
                    builder.setNegativeButton("NO", new CancelClickListener());
                    builder.setNeutralButton("No Solicitar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            SharedPreferences preferencias = getSharedPreferences("geo_2", Context.MODE_PRIVATE);
                            // Stores false for this address code, so later georeference taps on it
                            // ask nothing and send nothing.
                            preferencias.edit().putBoolean(domicilio.getCodigo(), false).apply();

                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();

                }

            } else {

                // Without georef the address opens in MapActivity, with the client position extras
                // fixed to "0".
                Intent intent = new Intent(this, MapActivity.class);

                String rws_lat = "";
                String rws_lng = "";

                // A getter that throws leaves its value, and any value read after it, as an empty
                // string.
                try {

                    //Obtenemos la locacion del domicilio.
                    rws_lat = domicilio.getRwsLat();
                    rws_lng = domicilio.getRwsLng();

                } catch (Exception ignored) {}

                intent.putExtra("lat", rws_lat);
                intent.putExtra("lon", rws_lng);
                intent.putExtra("latcliente", "0");
                intent.putExtra("loncliente", "0");

                String localidad = domicilio.getLocalidad();
                String domicile = domicilio.getDomicilio();
                // The separator is " | " only when both parts are non-null and non-empty; for
                // example, an empty localidad gives "".
                String coma = localidad != null && domicile != null && !localidad.isEmpty() && !domicile.isEmpty() ? " | " : "";

                StringBuilder title = new StringBuilder();
                UiHelpers.appendClient(cliente, title, " | ");
                // The map marker title is cs, the text StringViewUtils.appendClientName returns
                // after UiHelpers.appendClient has written into title.
                String cs = StringViewUtils.appendClientName(cliente, title);
                String direccion = UiHelpers.concatThree(domicile, coma, localidad);

                intent.putExtra("markettitle", cs);
                intent.putExtra("marketname", direccion);
                intent.putExtra("vendedor", "");

                startActivity(intent);
            }

        } else
            Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_SHORT).show();

    }

    /**
     * Null items mean the list is reread from the local table; otherwise the items are ignored and
     * the current addresses go through mostrarDomicilios again.
     */
    public void onListCleared(ArrayList<GenericModel> items) {

        if (items == null)
            addresses = DomicilioEntregaModel.filterByCliente(AppDatabase.getInstance(helper.context).queryDomicilios(usuario4.getPermisos().codigoempresa, cliente.getIdentificador()), cliente.getIdentificador());

        mostrarDomicilios(addresses);

    }

    /**
     * Generic model results are ignored here.
     */
    public void onGenericModelsLoaded(ArrayList<GenericModel> items) {}

    /**
     * Shows a wait dialog, copies the client's stored array into addresses off the main thread,
     * then draws it; onCreate starts it only when that array is empty, so the no-address dialog
     * follows.
     */
    @SuppressLint("StaticFieldLeak")
    public final class LoadAddressesTask extends AsyncTask<Void, Void, Void> {

        public ProgressWaitDialog progressDialog;

        @Override
        public void onPreExecute() {
            progressDialog = new ProgressWaitDialog(DomiciliosdeEntregaPreview.this, getString(R.string.cargando_informacion), false);
            progressDialog.show();
        }

        @Override
        public Void doInBackground(Void... params) {
            // Set so that showDomicilios would add the client's own address row to a non-empty
            // list.
            newAddress = true;
            // Wrapped in an ArrayList because Arrays.asList is fixed-size and showDomicilios
            // inserts at index 0.
            addresses = new ArrayList<>(Arrays.asList(cliente.getDomicilioEntregaModel()));
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // Skips drawing once the activity is destroyed, because the views and dialogs belong
            // to it.
            if (!isDestroyed()) {
                showDomicilios();
                if ( progressDialog != null && progressDialog.isShowing() )
                    progressDialog.dismiss();
            }
        }
    }

    /**
     * Builds the geolocation request from the server path in the app master table and hands it to
     * GeoreferenciaTask as a POST; this method shows the progress dialog and passes it to the task
     * without dismissing it.
     */
    public void sendGeolocation(final double latGeo, final double lonGeo, final String idclient, final String idaddress) {

        @SuppressLint("StringFormatMatches") ProgressWaitDialog progressdlg = new ProgressWaitDialog(this, getString(R.string.enviando_geolocalizacion), true);
        progressdlg.show();

        Context applicationContext = getApplicationContext();
        String path;

        Cursor cursor = null;
        try {
            cursor = AppDatabase.getInstance(applicationContext).getAppMaster("SERVER");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // The base path is column 3 of the first SERVER row; no row gives an empty path, a
                // read error gives a fixed literal, and the cursor is closed in every case.
                path = cursor.getString(3);
            } else {
                path = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            path = "ocupado";
        } finally {
            if (cursor != null)
                cursor.close();
        }

        // The format yields path, then "/apph/cliente/geolocalizar?", then the query; doubles go
        // through StringBuilder.append, so a latitude of 0 is sent as lat=0.0, and eventual is
        // always 0.
        String url = String.format("%s%s?%s", path, "/apph/cliente/geolocalizar", UiHelpers.appendThree(new StringBuilder()
                .append("authorization=").append(HelperApp.getAuthorization(this))
                .append("&cliente=").append(idclient).append("&eventual=").append("0")
                .append("&lat=").append(latGeo).append("&lng=").append(lonGeo)
                .append("&empresa="), usuario4.getPermisos().codigoempresa, "&domicilio=", idaddress));


        // Exceptions from creating or starting the task are ignored.
        try {
            new GeoreferenciaTask(this, idaddress, latGeo, lonGeo, idclient, progressdlg)
                    .execute(url, "POST");
        } catch (Exception ignored) {}


    }

    /**
     * Copies addresses into the client's array: every entry while newAddress is true, otherwise
     * only entries whose code is not empty; an empty list yields a zero-length array.
     */
    public void saveDomicilios() {

        ArrayList<DomicilioEntregaModel> guardados = new ArrayList<>();

        if (!newAddress) {

            for (DomicilioEntregaModel dom : addresses)
                if (!dom.getCodigo().equals(""))
                    guardados.add(dom);

        } else {
            guardados = addresses;
        }

        // Creo un array con los domicilios que se guardan en el cliente.
        DomicilioEntregaModel[] array = new DomicilioEntregaModel[guardados.size()];

        for (int i = 0; i < guardados.size(); i++)
            array[i] = guardados.get(i);

        // The client carries this array back to the caller in onBackPressed.
        cliente.setDomicilioEntregaModel(array);
    }

    @Override
    public void goHome() {
        // Opens the home screen with an intent built for the current user.
        UsuarioModel user = usuario4;
        HelperApp.openHome(this, HelperApp.buildHomeIntent(this, user), "", user);
    }
}
