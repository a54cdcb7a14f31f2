/*
 * An Android screen for recording or editing a "no purchase" reason for a client visit. onCreate
 * reads the model, user, client and mode flags from the intent and builds the labels. It fills the
 * reason spinner from the local database, or calls syncMotivos to download the reasons when none
 * are stored and the device is online. While the screen is resumed, autoSaveTask stores the form
 * as a draft every 3 seconds, and syncReceiver handles "Registros pendientes" broadcasts that
 * carry a send result; onPause stops both. fillModel copies the spinner and observation into the
 * model before every draft save, and submitForm only goes ahead once a real reason is chosen.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dx.dxloadingbutton.lib.LoadingButton;

import adaptadores.UiHelpers;
import adaptadores.OptionSpinnerAdapter;
import adaptadores.StringViewUtils;
import dialogs.ProgressWaitDialog;
import dialogs.SendConfirmDialog;

import helper.AppController;
import helper.AppDatabase;
import helper.HelperApp;

import java.util.LinkedHashMap;
import java.util.Map;

import modelos.ClienteModel;
import modelos.MotivoNoCompraModel;
import modelos.UsuarioModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MotivoNoCompraRegistro extends AppCompatActivity {

    public static final int DEFAULT_POSITION = 0;

    public HelperApp appHelper;
    /**
     * Set to true only by syncReceiver on result "1"; a later back press then returns RESULT_OK.
     */
    public boolean saved;
    public boolean isNew;
    public boolean isEdit;

    /**
     * Maps reason key to display name, in insertion order. populateSpinner puts the empty
     * placeholder first, so entry i is spinner position i, and the search in onCreate depends on
     * that order.
     */
    public LinkedHashMap<String, String> motivos = new LinkedHashMap<>();
    public UsuarioModel usuario;
    public MotivoNoCompraModel motivo;

    public boolean fromReport;
    public String empresaCode;
    /**
     * After onCreate this is either "Editar" or "Enviar"; drafts are only written in "Enviar"
     * mode.
     */
    public String mode;

    public Spinner spinner;
    public TextView motivoLabel;

    public LoadingButton nextButton;
    public Toolbar toolbar;
    public String currentDate;

    public TextView dateView;
    public TextView clientView;
    public TextView addressView;
    public EditText observation;

    public ProgressWaitDialog progressDialog;

    public String clientAddressLine;
    public String activityName;

    /**
     * Cleared only by the spinner's first onItemSelected callback; until then saveIfChanged does
     * nothing.
     */
    public boolean ignoreSelection;
    /**
     * Position captured at the end of onCreate, used by saveIfChanged as the unchanged baseline.
     */
    public int initialSpinnerPosition;

    public String endpointPath;
    public String serverUrl;
    public String authParams;

    public ClienteModel cliente;
    public AppDatabase dbHelper;
    /**
     * Advanced by autoSaveTask through 1, 2, 3, 4, then back to 1; it starts at 0.
     */
    public int cycleStep = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motivonocompra);
        // Phones are locked to portrait; tablets, flagged by the isTablet resource, may rotate.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        activityName = getComponentName().getShortClassName().toLowerCase();
        dbHelper = AppDatabase.getInstance(this);

        Intent intent = getIntent();
        motivo = intent.getParcelableExtra("motivo no compra");
        usuario = intent.getParcelableExtra("usuario");
        cliente = intent.getParcelableExtra("cliente");
        isNew = getIntent().getBooleanExtra("isnew", false);
        isEdit = getIntent().getBooleanExtra("editar", false);
        fromReport = getIntent().getBooleanExtra("fromreporte", false);
        // The user extra must be present, because its company code is read right away.
        empresaCode = usuario.getPermisos().codigoempresa;

        mode = getIntent().getStringExtra("mode");
        // Any mode other than "Editar" is normalised to "Enviar".
        mode = mode.equals("Editar") ? mode : "Enviar";

        toolbar = findViewById(R.id.toolbar);
        nextButton = findViewById(R.id.btn_next);

        observation = findViewById(R.id.observacion);
        dateView = findViewById(R.id.fecha);
        clientView = findViewById(R.id.cliente);
        addressView = findViewById(R.id.domicilio);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { MotivoNoCompraRegistro.this.submitForm(); }
        });
        appHelper = new HelperApp(this);
        saved = false;

        String addressDetail = cliente.getLocation();
        String streetName = cliente.getAddress();
        // The " | " separator is used only when both parts are non-empty; street "Av 1" and
        // location "Centro" give "Av 1 | Centro".
        String separator = (addressDetail != null && streetName != null
                && !addressDetail.isEmpty() && !streetName.isEmpty()) ? " | " : "";
        clientAddressLine = UiHelpers.concatThree(streetName, separator, addressDetail);

        // New and edited records hide the date row; a new record starts from a fresh model, while
        // an edit keeps the passed one.
        if (isNew || isEdit) {
            motivo = isEdit ? motivo : new MotivoNoCompraModel();
            dateView.setVisibility(View.GONE);
            findViewById(R.id.txtfecha).setVisibility(View.GONE);
        } else if (fromReport) {
            observation.setText(motivo.getDescription());
        }

        if (isNew) {
            // A new record's internal id is the current timestamp in yyyy-MM-dd HH:mm:ss form,
            // tied to the user's company.
            motivo.setIdinterno(HelperApp.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
            motivo.setEmpresa(usuario.getPermisos().codigoempresa);
        } else {
            observation.setText(motivo.getDescription());
        }

        endpointPath = "/apph/put/nocompra/editar";
        if (isNew) {
            endpointPath = "/apph/put/nocompra";
        }

        serverUrl = loadServerUrl(getApplicationContext());
        // Query-string prefix with authorization and MAC, ending at "empresa=", combined with the
        // company code and the "&reenvio=0" flag.
        authParams = StringViewUtils.appendBoth(new StringBuilder("authorization=")
                .append(HelperApp.getAuthorization(this))
                .append("&mac=")
                .append(HelperApp.getMacAddress())
                .append("&empresa="), empresaCode, "&reenvio=0");

        spinner = findViewById(R.id.sp_motivo);
        motivoLabel = findViewById(R.id.motivo);

        // This cursor only tests whether any reason rows exist; populateSpinner runs its own
        // query. When there are no rows and no connection, the spinner gets no adapter here.
        Cursor cursor = dbHelper.getNoPurchaseReasons(usuario.getPermisos().codigoempresa);
        boolean connected = HelperApp.isOnline(this, true);

        // Download the reasons when none are stored locally and there is a connection
        if (connected && cursor != null && !cursor.moveToFirst()) {
            syncMotivos();
        } else if (cursor != null && cursor.moveToFirst()) {
            populateSpinner();
        }
        if (cursor != null) {
            cursor.close();
        }

        // Created once here and dismissed by syncReceiver after every send result.
        progressDialog = new ProgressWaitDialog(this, getString(R.string.enviando_informacion), true);

        StringBuilder clientLabel = new StringBuilder();
        String clientTitle;
        if (isNew) {
            UiHelpers.appendClient(cliente, clientLabel, " | ");
            clientTitle = StringViewUtils.appendClientName(cliente, clientLabel);
        } else {
            UiHelpers.appendClient(motivo.clientemodel, clientLabel, " | ");
            clientTitle = StringViewUtils.appendClientName(motivo.clientemodel, clientLabel);
        }
        // A new record shows "No Compra". Otherwise the title is the record id, " | " and the
        // client title, or empty when the id is empty. Html.fromHtml renders any markup in it.
        String titleText;
        if (isNew) {
            titleText = "No Compra";
        } else {
            titleText = motivo.getId().equals("") ? "" : motivo.getId() + " | " + clientTitle;
        }
        toolbar.setTitle(Html.fromHtml(titleText));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new MotivoNoCompraListener(this));

        ignoreSelection = true;

        authParams = authParams.replace("reenvio=0", "reenvio=0");

        // The display date falls back to the current time when there is no stored date. The
        // model's client is replaced by the intent's client, so later code reading
        // motivo.clientemodel sees the intent's client.
        if (motivo == null) {
            currentDate = AppDatabase.currentDateTime();
        } else {
            if (motivo.getDate() == null || motivo.getDate().equals("")) {
                currentDate = AppDatabase.currentDateTime();
            } else {
                currentDate = motivo.getDate();
            }
            motivo.usuariomodel = usuario;
            motivo.clientemodel = cliente;
        }

        // Turns "yyyy-MM-dd HH:mm:ss" into "dd/MM/yyyy HH:mmhs"; on any exception, such as a null
        // date or a missing time part, the raw date text is shown instead.
        try {
            String[] parts = motivo.getDate().split(" ");
            String[] lDate = parts[0].split("-");
            String[] lTime = parts[1].split(":");
            String datetime = lDate[2] + "/" + lDate[1] + "/" + lDate[0]
                    + " " + lTime[0] + ":" + lTime[1] + "hs";
            dateView.setText(datetime);
        } catch (Exception e) {
            dateView.setText(motivo.getDate());
        }
        addressView.setText(clientAddressLine);

        spinner.setVisibility(View.VISIBLE);
        motivoLabel.setVisibility(View.VISIBLE);

        // For an existing record, searches linearly for the stored key's position. If the key is
        // missing, or motivos is still empty because a download is pending, it selects 0, the
        // placeholder.
        if (!isNew) {
            String motivoValue = motivo.getMotivo();
            int selection = 0;
            int pos = 0;
            for (Map.Entry<String, String> entry : motivos.entrySet()) {
                if (entry.getKey().equals(motivoValue)) {
                    selection = pos;
                    break;
                }
                pos++;
            }
            spinner.setSelection(selection);

            // The client and address rows stay visible only when the identifier is neither "0" nor
            // empty.
            boolean hasVisitClient = !motivo.clientemodel.getIdentificador().equals("0")
                    && !motivo.clientemodel.getIdentificador().equals("");
            if (hasVisitClient) {
                StringBuilder lClient = new StringBuilder();
                UiHelpers.appendClient(motivo.clientemodel, lClient, " | ");
                lClient.append(motivo.clientemodel.getName());
                clientView.setText(lClient.toString());
            } else {
                findViewById(R.id.li_cliente).setVisibility(View.GONE);
                findViewById(R.id.li_domicilio).setVisibility(View.GONE);
            }

            if (isEdit) {
                observation.setText(motivo.getDescription());
            }
        } else {
            StringBuilder lClient = new StringBuilder();
            // The identifier prefix is left out for the "0" client, so only the name is shown.
            String zero = "0";
            if (!cliente.getIdentificador().equals(zero)) {
                lClient.append(cliente.getIdentificador()).append(" | ");
            }
            lClient.append(cliente.getName());
            clientView.setText(lClient.toString());
        }

        nextButton.reset();
        // Read after setSelection so the baseline includes the restored reason.
        initialSpinnerPosition = spinner.getSelectedItemPosition();
    }

    /**
     * Rebuilds motivos with key "" first, then one entry per row, with column 0 as the key and
     * column 1 as the name. Keys and values go to the adapter in the same order, so spinner
     * positions match map order. This runs from onCreate and again after each successful download.
     */
    public final void populateSpinner() {
        motivos = new LinkedHashMap<>();
        motivos.put("", "");
        Cursor cursor = AppDatabase.getInstance(this).getNoPurchaseReasons(usuario.getPermisos().codigoempresa);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                motivos.put(cursor.getString(0), cursor.getString(1));
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        OptionSpinnerAdapter adapter = new OptionSpinnerAdapter(this);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter.addEntries(HelperApp.getKeys(motivos), HelperApp.getValues(motivos));
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The only place where the flag is cleared, so change detection starts with the
                // first selection event.
                if (ignoreSelection) {
                    ignoreSelection = false;
                }
                OptionSpinnerAdapter.SpinnerOption selected =
                        (OptionSpinnerAdapter.SpinnerOption) parent.getItemAtPosition(position);
                // Every selection, including the placeholder with key "", is written into the
                // model at once.
                motivo.setMotivo(selected.key);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key saves a draft first, then reports RESULT_OK if a send succeeded; super
        // still handles closing the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveIfChanged();
            if (saved) {
                setResult(RESULT_OK);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Skips new records and the time before the first spinner callback. A change means the spinner
     * left its baseline or the observation text differs from empty. The draft is stored under the
     * activity name, client, user and company.
     */
    public final void saveIfChanged() {
        if (isNew || ignoreSelection) return;
        boolean hasChanges = spinner.getSelectedItemPosition() != initialSpinnerPosition
                || !UiHelpers.textEquals(observation, "");
        if (hasChanges) {
            fillModel();
            if (mode.equals("Enviar")) {
                appHelper.saveDraft(
                        "motivo no compra", motivo,
                        activityName,
                        cliente.getIdentificador(), usuario.getIdentificador(),
                        usuario.getPermisos().codigoempresa
                );
            }
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_motivonoompra_registrar, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The check action goes through the same validation as the button, and refresh
        // re-downloads the reasons and rebuilds the spinner.
        if (id == R.id.action_check) {
            submitForm();
        } else if (id == R.id.action_home) {
            HelperApp.openHome(this, HelperApp.getScreenType(this, usuario), "", usuario);
        } else if (id == R.id.action_refresh) {
            syncMotivos();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Copies the form into the model. The reason key and name are read by the same selected
     * position, so they always match.
     */
    public final void fillModel() {
        OptionSpinnerAdapter adapter = (OptionSpinnerAdapter) spinner.getAdapter();
        // With no adapter or an empty one the model keeps its previous reason key and name.
        if (adapter != null && !adapter.isEmpty()) {
            motivo.setMotivo(adapter.getKey(spinner.getSelectedItemPosition()));
            motivo.setMotivoNombre(adapter.getLabel(spinner.getSelectedItemPosition()));
        }
        motivo.setDescription(observation.getText().toString());
        motivo.clientemodel = cliente;
        motivo.usuariomodel = usuario;
    }

    public final void submitForm() {
        // Position 0 is the empty placeholder, so it means no reason was chosen; a toast is shown
        // and no dialog opens.
        if (spinner.getSelectedItemPosition() == 0) {
            Toast.makeText(
                    this, "Debe seleccionar un Motivo de No Compra", Toast.LENGTH_SHORT
            ).show();
            return;
        }

        SendConfirmDialog dialog = new SendConfirmDialog(
                this, motivo, usuario, nextButton, "", true
        );
        dialog.callback = new MotivoNoCompraCallback(this);
        dialog.show();
    }

    /**
     * Handler created with the activity on the main thread; autoSaveTask posts itself back onto
     * it.
     */
    public final Handler handler = new Handler();

    // Every 3 seconds stores the current form as a draft while an observation is written
    public final Runnable autoSaveTask = new Runnable() {
        @Override
        public void run() {
            // A draft is written only when the observation has text, but the task is rescheduled
            // either way, so the loop runs until onPause removes it.
            if (observation.getText().length() > 0) {
                cycleStep = cycleStep == 4 ? 1 : cycleStep + 1;
                fillModel();
                if (mode.equals("Enviar")) {
                    appHelper.saveDraft(
                            "motivo no compra", motivo, activityName,
                            cliente.getIdentificador(), usuario.getIdentificador(), usuario.getPermisos().codigoempresa);
                }
            }
            handler.postDelayed(this, 3000);
        }
    };

    /**
     * Reads the extras "res", "msj" and "numero". On "1" it stores the returned number as the
     * record identifier, shows success and opens the preview with sharing on. "2" shows an
     * information dialog and "3" a confirm/cancel dialog. Other codes re-enable the button as
     * failed. The progress dialog is dismissed in every case.
     */
    public final BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("registro", "broadcast");
            String response = intent.getStringExtra("res");
            String message = intent.getStringExtra("msj");
            String visitId = intent.getStringExtra("numero");

            switch (response) {
                case "1":
                    saved = true;
                    motivo.setIdentificador(visitId);
                    nextButton.setEnabled(true);
                    nextButton.setClickable(true);
                    nextButton.loadingSuccessful();
                    openPreview(true);
                    break;
                case "2": {
                    AlertDialog dialog = HelperApp.createMessageDialog(
                            MotivoNoCompraRegistro.this, message, "Entendido", "");
                    if (dialog != null) {
                        dialog.setOnShowListener(new MotivoNoCompraShowListener(
                                MotivoNoCompraRegistro.this, dialog));
                        dialog.show();
                    }
                    break;
                }
                case "3": {
                    AlertDialog dialog = HelperApp.createMessageDialog(
                            MotivoNoCompraRegistro.this, message, "Confirmar", "Cancelar");
                    if (dialog != null) {
                        dialog.setOnShowListener(new MotivoNoCompraShowListener2(
                                MotivoNoCompraRegistro.this, dialog));
                        dialog.show();
                    } else {
                        nextButton.setEnabled(true);
                        nextButton.setClickable(true);
                        nextButton.loadingFailed();
                    }
                    break;
                }
                default:
                    nextButton.setEnabled(true);
                    nextButton.setClickable(true);
                    nextButton.loadingFailed();
                    break;
            }
            progressDialog.dismiss();
        }
    };

    @Override
    public final void onPause() {
        super.onPause();
        // Registered in onResume and unregistered here, so send results are only handled while the
        // screen is in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
        // isEdit is fixed after onCreate, so the same condition in onResume keeps posting and
        // removing the task paired.
        if (!isEdit) {
            handler.removeCallbacks(autoSaveTask);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(
                syncReceiver, new IntentFilter("Registros pendientes"));
        if (!isEdit) {
            handler.postDelayed(autoSaveTask, 3000);
        }
    }

    /**
     * Opens the preview for the current model; share is true when it follows a successful send.
     */
    public final void openPreview(boolean share) {
        Intent intent = new Intent(getApplicationContext(), MotivoNoCompraPreview.class);
        intent.putExtra("motivo no compra", motivo);
        intent.putExtra("home", 0);
        intent.putExtra("share", share);
        startActivity(intent);
    }

    // Reads the server base URL from the stored "SERVER" configuration row
    private static String loadServerUrl(Context context) {
        String url;
        try {
            Cursor cursor = AppDatabase.getInstance(context).getAppMaster("SERVER");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                url = cursor.getString(3);
            } else {
                url = "";
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            url = "ocupado";
        }
        return url;
    }

    /**
     * Downloads the company's reasons with a GET request built from the server URL, authorization,
     * MAC, user id and company. On success it replaces the local table and rebuilds the spinner.
     * The loading dialog is dismissed on every outcome.
     */
    public final void syncMotivos() {
        final ProgressWaitDialog loadingDialog =
                new ProgressWaitDialog(this, "Sincronizando motivos no compra...", true);
        loadingDialog.show();

        String encodedAuth = HelperApp.getAuthorization(this);
        final String macAddress = HelperApp.getMacAddress();
        final String userId = usuario.getIdUsuario();
        final String empresa = usuario.getPermisos().codigoempresa;

        String baseUrl = loadServerUrl(this);
        final String lUrl = String.format("%s%s?authorization=%s&mac=%s&usuario=%s&empresa=%s",
                baseUrl, "/apph/get/opcionesmotnocom", encodedAuth, macAddress, userId, empresa);

        StringRequest request = new StringRequest(lUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    // Only a response with "motnocom" touches the database. All rows of
                    // motivosnocompra are deleted, with no filter, before each item is inserted;
                    // an item that is not a JSON object is logged and skipped. Without the key,
                    // the stored reasons stay as they were.
                    if (jObj.has("motnocom")) {
                        AppDatabase db = AppDatabase.getInstance(MotivoNoCompraRegistro.this);
                        db.getWritableDatabase().delete("motivosnocompra", null, null);
                        JSONArray list = jObj.optJSONArray("motnocom");

                        for (int i = 0; i < list.length(); i++) {
                            try {
                                JSONObject item = (JSONObject) list.get(i);
                                db.insertMotivoNoCompra(
                                        item.optString("id"),
                                        item.optString("nombre"),
                                        item.optString("empresa"));
                            } catch (JSONException e) {
                                Log.e("registranocompra", "Json parsing error: " + e.getMessage());
                            }
                        }
                        populateSpinner();
                    } else {
                        Toast.makeText(
                                MotivoNoCompraRegistro.this,
                                "No se pudieron obtener los motivos no compra",
                                Toast.LENGTH_SHORT).show();
                    }
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(
                            MotivoNoCompraRegistro.this,
                            "No se pudieron obtener los motivos no compra",
                            Toast.LENGTH_SHORT).show();
                    loadingDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("registranocompra", "Error: " + volleyError.getMessage());
                Toast.makeText(
                        MotivoNoCompraRegistro.this,
                        "No se pudieron obtener los motivos no compra",
                        Toast.LENGTH_SHORT).show();
                loadingDialog.dismiss();
            }
        });

        // Queued on the shared Volley queue; Volley delivers both listeners on the main thread, so
        // they may touch the spinner directly.
        AppController.getInstance().addToRequestQueue(request);
    }
}
