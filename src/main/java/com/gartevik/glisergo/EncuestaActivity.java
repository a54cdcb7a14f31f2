/*
 * Runs one survey for one client. Tapping the survey link opens the survey as a JsonFormActivity
 * wizard; its result JSON, time spent, comments, an optional form for a client with no identifier
 * and a delivery address are all gathered in the encuesta model. While modificado is true, a task
 * repeats every three seconds and saves a draft through guardarEncuesta. Sending starts from a
 * confirmation dialog whose button listeners are separate classes. Results come back as a local
 * broadcast named "Actualizar Encuesta", which is received only between onResume and onPause and
 * drives the button state, dialogs and preview.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dx.dxloadingbutton.lib.LoadingButton;
import com.google.gson.Gson;
import com.vijay.jsonwizard.activities.JsonFormActivity;

import adaptadores.OptionSpinnerAdapter;
import adaptadores.StringViewUtils;
import dialogs.ProgressWaitDialog;
import helper.AppDatabase;
import helper.HelperApp;

import java.util.ArrayList;

import modelos.ClienteModel;
import modelos.DomicilioEntregaModel;
import modelos.EncuestaModel;
import modelos.EncuestabaseModel;
import modelos.GenericModel;
import modelos.UsuarioModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements HelperApp.DomicilioListener so address lists requested in onCreate arrive in
 * onDomiciliosLoaded.
 */
public class EncuestaActivity extends AppCompatActivity implements HelperApp.DomicilioListener {
    /**
     * Sent as the "home" extra to EncuestaPreview.
     */
    public static final int HOME_CODE = 0;

    public TextView tvLinkEncuesta;
    public Toolbar toolbar;
    public EditText etComentario, etComentarioInterno;
    public String comentarioTexto = "", comentarioInternoTexto = "";
    public ClienteModel cliente;
    public String modo, codigoEmpresa, modoDomicilio;
    public UsuarioModel usuario;
    public EncuestaModel encuesta;
    public EncuestabaseModel encuestaBase;
    public LoadingButton btnNext;
    public ProgressWaitDialog loadingDialog;
    /**
     * Set to 0 in onCreate; the broadcast's "3" branch treats the value 1 as a case that skips the
     * confirmation dialog.
     */
    public int estadoEnvio;
    /**
     * Created with no looper argument, so it posts to the thread that builds the activity.
     */
    public final Handler handler = new Handler();
    /**
     * Set true by form results and by both comment watchers; refreshTask reads it to decide
     * whether to save.
     */
    public boolean modificado;
    /**
     * Reposts itself every 3000 ms after each run, so one post from onResume keeps it looping
     * until onPause removes it.
     */
    public final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (modificado)
                guardarEncuesta();

            handler.postDelayed(this, 3000);
        }
    };
    public Spinner spinnerDomicilio;
    public HelperApp helperApp;
    /**
     * Time the survey form was last opened; onActivityResult turns the elapsed time into whole
     * seconds.
     */
    public long tiempoInicio;

    // shows the fields of the new client's form
    public void showClienteFields(String json){
        // An empty string leaves the client card unchanged, so a survey with no saved client form
        // keeps the card hidden.
        if(json.equals(""))
            return;
        try {
            // The raw JSON is stored and saved before parsing, so the draft keeps it even if
            // parsing later throws.
            encuesta.setFormnuecli(json);
            guardarEncuesta();

            findViewById(R.id.card_cliente).setVisibility(View.VISIBLE);
            // Expects a "step1" object holding a "fields" array; each field must have "value" and
            // "hint", or a JSONException stops the loop and keeps only the rows added so far.
            JSONObject object = new JSONObject(json).getJSONObject("step1");
            JSONArray jsonArray = object.getJSONArray("fields");

            LinearLayout parent = findViewById(R.id.li_card_cliente);
            // Clearing old rows stops duplicates when the client form is filled again.
            parent.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(this);
            for(int i = 0; i < jsonArray.length(); i++){
                View view = inflater.inflate(R.layout.layout_key_value, null);

                String value = jsonArray.optJSONObject(i).getString("value");
                String hint = jsonArray.optJSONObject(i).getString("hint");

                TextView tvKey = (TextView) view.findViewById(R.id.txt_key);
                TextView tvValue = (TextView) view.findViewById(R.id.txt_value);

                tvKey.setText(hint + ":");
                tvValue.setText(value);

                parent.addView(view);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // saves the survey
    public void guardarEncuesta(){
        // Only "Enviar" mode writes drafts; in "Editar" mode nothing is saved here. The draft key
        // combines the lowercased short class name, client id, user id and company code.
        if(modo.equals("Enviar")) {
            helperApp.saveDraft("encuesta", encuesta, getComponentName().getShortClassName().toLowerCase(),
                    encuesta.clientemodel.getIdentificador(), usuario.getIdentificador(), codigoEmpresa);
        }
    }

    public void abrirVistaPrevia(boolean share_enabled){
        Intent intent = new Intent(getApplicationContext(), EncuestaPreview.class);
        // The whole model travels as a parcelable extra, including its survey number once one has
        // been set.
        intent.putExtra("encuesta", encuesta);

        intent.putExtra("home", HOME_CODE);
        intent.putExtra("share", share_enabled);

        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent extras){
        // Request code 1 is the survey form and 2 is the new-client form.
        switch (requestCode){
            case 1:
                // Only the survey result needs RESULT_OK; the client form result is used whenever
                // extras are present.
                if (extras != null && resultCode == RESULT_OK) {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    encuesta.json = extras.getStringExtra("json");
                    encuesta.idencuesta = encuestaBase.id;
                    modificado = true;

                    // Elapsed milliseconds are divided by 1000 with integer division, so 95,400 ms
                    // is stored as "95".
                    encuesta.setTiempo(String.valueOf((System.currentTimeMillis() - tiempoInicio) / 1000));
                }
                break;
            case 2:
                if (extras != null) {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

                    showClienteFields(extras.getStringExtra("json"));
                    modificado = true;
                }
        }
        super.onActivityResult(requestCode, resultCode, extras);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_encuestas);

        if(!getResources().getBoolean(R.bool.isTablet))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        encuestaBase = getIntent().getParcelableExtra("encuesta base");
        encuesta = getIntent().getParcelableExtra("encuesta");
        usuario = getIntent().getParcelableExtra("usuario");
        cliente = getIntent().getParcelableExtra("cliente");
        modo = getIntent().getStringExtra("mode");
        // Any mode other than "Editar" becomes "Enviar".
        modo = modo.equals("Editar") ? modo : "Enviar";
        // A new survey is one started without an "encuesta" extra; otherwise the passed survey is
        // resumed.
        boolean newForm = encuesta == null;
        modificado = false;

        if(newForm){
            encuesta = new EncuestaModel();
            encuesta.clientemodel = cliente;
            encuesta.usuariomodel = usuario;
            encuesta.empresa = usuario.getPermisos().codigoempresa;
            encuesta.idencuesta = encuestaBase.id;
            // the activities' card shows desc, the survey's description
            encuesta.setDesc(encuestaBase.descripcion);
            // A creation timestamp in yyyy-MM-dd HH:mm:ss format becomes the survey's internal id.
            encuesta.idinterno = HelperApp.getCurrentDate("yyyy-MM-dd HH:mm:ss");
        } else{ // carga la encuesta base de una encuesta ya guardada
            // For a saved survey the passed base is replaced by the row from the "encuestas"
            // table, whose column 1 is parsed as JSON; if there is no row, an empty
            // EncuestabaseModel stays.
            encuestaBase = new EncuestabaseModel();
            Cursor cursor = AppDatabase.getInstance(this).getTableRowById(encuesta.idencuesta, "encuestas");
            if(cursor.moveToFirst())
                encuestaBase = new Gson().fromJson(cursor.getString(1), EncuestabaseModel.class);
            cursor.close();
        }

        tvLinkEncuesta = findViewById(R.id.tvlinkencuesta);
        toolbar = findViewById(R.id.toolbar);
        btnNext = findViewById(R.id.btn_next);
        spinnerDomicilio = findViewById(R.id.spinnerAddress);

        codigoEmpresa = usuario.getPermisos().codigoempresa;
        helperApp = new HelperApp(this);

        TextView tvEstado = findViewById(R.id.estado);
        TextView tvTiempo = findViewById(R.id.tvtiempo);

        // muestra el link
        try{
            // An empty client identifier is shown as "Otro" instead of id and name.
            tvEstado.setText("Cliente: " + (cliente.getIdentificador().equals("") ? "Otro" : cliente.getIdentificador() + " | " + cliente.getName()));
            tvLinkEncuesta.setText(encuestaBase.nombre);
            tvTiempo.setText("Tiempo Estimado: " + encuestaBase.tiempo);
            tvLinkEncuesta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saved answers come first and the base template is the fallback, so reopening
                    // a survey loads its earlier JSON; if both are empty nothing opens.
                    String json = encuesta.json.equals("") ? encuestaBase.json : encuesta.json;
                    HelperApp.log("encuesta", json);
                    if(!json.equals("")){
                        tiempoInicio = System.currentTimeMillis();
                        // Configures the form as a wizard with default labels and icons and no
                        // save label, then sends it along with the JSON.
                        jsonform.JsonFormBuilder form = new jsonform.JsonFormBuilder();
                        form.setName("Encuesta");
                        form.enableWizard();
                        form.hideSaveLabel();
                        form.setDefaultLabels();
                        form.setDefaultIcons();

                        Intent intent = new Intent(EncuestaActivity.this, JsonFormActivity.class);
                        intent.putExtra("json", json);
                        intent.putExtra("form", form);
                        startActivityForResult(intent, 1);
                    }
                }
            });

            // A client with no identifier gets the extra client section, and any client form saved
            // earlier is shown again in the card.
            if(cliente.getIdentificador().equals("")){
                showClienteFields(encuesta.getFormnuecli());

                findViewById(R.id.li_cliente).setVisibility(View.VISIBLE);
                findViewById(R.id.add_cliente).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppDatabase db = AppDatabase.getInstance(EncuestaActivity.this);
                        // The client form comes from the company's FORMENCOTRO config value; an
                        // empty value shows an error toast instead of opening the form.
                        String json = db.getConfigValue("FORMENCOTRO", usuario.getPermisos().codigoempresa);

                        if(json.equals(""))
                            Toast.makeText(EncuestaActivity.this, "Ocurrió un inconveniente al cargar el formualrio.", Toast.LENGTH_SHORT).show();
                        else{
                            Intent intent = new Intent(EncuestaActivity.this, JsonFormActivity.class);
                            intent.putExtra("json", json);
                            startActivityForResult(intent, 2);
                        }
                    }
                });
            } else {
                findViewById(R.id.li_cliente).setVisibility(View.GONE);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        // The first character of this permission decides address handling: "0" skips loading
        // addresses, and "2" makes a choice required when sending.
        modoDomicilio = usuario.getPermisos().p_pedidos_pedidossolicitar;
        if(!StringViewUtils.charEquals(modoDomicilio, 0, "0"))
            helperApp.cargarDomicilios(usuario.getIdUsuario(), cliente.getIdentificador(), usuario.getPermisos().codigoempresa);

        // declaración de objetos
        etComentario = (EditText)findViewById(R.id.tvComment);
        etComentarioInterno = (EditText)findViewById(R.id.comentariointerno);

        // Comments are filled in before the watchers are attached, so loading them does not set
        // modificado.
        if(!encuesta.detalle.equals(""))
            etComentario.setText(encuesta.detalle);

        if(!encuesta.detalleinterno.equals(""))
            etComentarioInterno.setText(encuesta.detalleinterno);

        etComentario.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                comentarioTexto = etComentario.getText().toString();
                encuesta.detalle = comentarioTexto;
                modificado = true;
            }
        });

        // Users with role "2" never see the internal comment and get no watcher, so detalleinterno
        // keeps its loaded value.
        if(usuario.getRol().equals("2")){
            etComentarioInterno.setVisibility(View.GONE);
            findViewById(R.id.txt_comentariointerno).setVisibility(View.GONE);
        } else
            etComentarioInterno.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    comentarioInternoTexto = etComentarioInterno.getText().toString();
                    encuesta.detalleinterno = comentarioInternoTexto;
                    modificado = true;
                }
            });

        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In required-address mode, spinner position 0 counts as no address chosen, and
                // sending is blocked with a toast.
                if (StringViewUtils.charEquals(modoDomicilio, 0, "2") && spinnerDomicilio.getSelectedItemPosition() == 0)
                    Toast.makeText(EncuestaActivity.this, "Debe seleccionar un domicilio de entrega.", Toast.LENGTH_LONG).show();
                else{
                    AlertDialog.Builder dialog = new AlertDialog.Builder(EncuestaActivity.this);
                    dialog.setCustomTitle(HelperApp.createDialogTitle(EncuestaActivity.this, "Atención", false, false));
                    dialog.setMessage("¿Desea confirmar la generación de la encuesta?");
                    dialog.setCancelable(false);
                    dialog.setPositiveButton("ENVIAR", new EncuestaSubmitListener(EncuestaActivity.this));
                    dialog.setNeutralButton("CANCELAR", new EncuestaEnableListener(EncuestaActivity.this));

                    // The GUARDAR button is added only when the user's save-report permission is
                    // "1".
                    if(usuario.getPermisos().p_main_guardar_reporte.equals("1"))
                        dialog.setNegativeButton("GUARDAR", new EncuestaSaveClickListener(EncuestaActivity.this));

                    AlertDialog dia = dialog.create();
                    // The show listener is set before show() so it runs when the dialog first
                    // appears.
                    dia.setOnShowListener(new ShowRedNegativeButtonListener(dia));
                    dia.show();
                }
            }
        });

        // Starting at 0 means a failure broadcast with a message asks for confirmation instead of
        // going straight to the preview.
        estadoEnvio = 0;
        loadingDialog = new ProgressWaitDialog(this, getString(R.string.enviando_informacion), true);
        toolbar.setTitle("Encuesta");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new FinishActivityClickListener2(this));
        estadoEnvio = 0;

        // Puts the loading button back in its idle state for a fresh screen.
        btnNext.reset();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_resumen, menu);

        // When the company's client config matches this value the current-account item stays
        // hidden; otherwise AppUtils decides from the user.
        if(AppDatabase.getInstance(this).getClienteConfig(usuario.getPermisos().codigoempresa).equals("razzini"))
            menu.findItem(R.id.action_cuentacorriente).setVisible(false);
        else
            AppUtils.setMenuItemVisible(usuario, menu.findItem(R.id.action_cuentacorriente));

        StringViewUtils.setMenuItemsVisible(menu, R.id.action_search, false, R.id.action_search_code, false);
        StringViewUtils.setMenuItemsVisible(menu, R.id.item_list, false, R.id.action_sort, false);

        if(HelperApp.usesAlternateHome(this)) HelperApp.setReturnToTaskItem(menu.findItem( R.id.action_home));
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key saves a draft first, then the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK )
            guardarEncuesta();

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Both cases fall through to the superclass call, whose result is returned.
        switch (item.getItemId()){
            case R.id.action_home:
                if(HelperApp.usesAlternateHome(this))
                    HelperApp.openAlternateHome(this, usuario);
                else
                    HelperApp.openHome(this, HelperApp.getScreenType(this, usuario), "", usuario);
                break;
            // Opens the client's account sheet with -1 as the "from" extra.
            case R.id.action_cuentacorriente:
                Intent intent = new Intent(this, FichaActivity.class);
                intent.putExtra("usuario", usuario);
                intent.putExtra("cliente", cliente);
                intent.putExtra("from", -1);
                startActivity(intent);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistered here to pair with the registration in onResume, so broadcasts sent while
        // paused are not received.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        handler.removeCallbacks(refreshTask);
    }
	
    @Override
    public void onResume() {
        super.onResume();
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter("Actualizar Encuesta"));
        // Starts autosave on every resume, and onPause removes it, so at most one chain runs.
        handler.postDelayed(refreshTask, 3000);
    }

    public final BroadcastReceiver updateReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            // "res" picks the branch, "msj" is the text shown to the user, and "numero" is the
            // survey number given on success.
            String response = intent.getStringExtra("res");
            String msj = intent.getStringExtra("msj");
            String numero = intent.getStringExtra("numero");

            Log.e("Encuesta", "broadcast");

            switch(response){
                // Success re-enables the button, stores the returned number and opens a preview
                // that can be shared.
                case "1":
                    btnNext.setEnabled(true);
                    btnNext.setClickable(true);
                    btnNext.loadingSuccessful();
                    encuesta.setNroEncuesta(numero);
                    abrirVistaPrevia(true);
                    break;
                // Shows the message with a single acknowledge button; the button is not re-enabled
                // in this branch.
                case "2":
                    AlertDialog dialog = HelperApp.createMessageDialog(EncuestaActivity.this, msj, "Entendido", "");
                    if(dialog != null){
                        dialog.setOnShowListener(new AckDialogListener(EncuestaActivity.this, dialog));
                        dialog.show();
                    }
                    break;
                case "3":
                    // With estadoEnvio at 1 or an empty message, the send is marked failed and a
                    // preview with sharing disabled opens; otherwise the user is asked to confirm
                    // with Confirmar/Cancelar.
                    if(estadoEnvio == 1 || msj.equals("")){
                        btnNext.setEnabled(true);
                        btnNext.setClickable(true);
                        btnNext.loadingFailed();

                        // abre la vista previa de la encuesta
                        abrirVistaPrevia(false);
                    } else {
                        dialog = HelperApp.createMessageDialog(EncuestaActivity.this, msj, "Confirmar", "Cancelar");
                        if(dialog != null){
                            dialog.setOnShowListener(new SurveySendDialogShowListener(EncuestaActivity.this, dialog));
                            dialog.show();
                        }
                    }
                    break;
                // Any other code marks the button failed and enables it again.
                default:
                    btnNext.setEnabled(true);
                    btnNext.setClickable(true);
                    btnNext.loadingFailed();
                    break;
            }
            // The waiting dialog closes whatever the response code.
            loadingDialog.dismiss();
        }
    };

    @Override
    public void onDomiciliosLoaded(ArrayList<GenericModel> direcciones) {
        // A null list falls back to the addresses helperApp returns for this client and company.
        if(direcciones == null)
            direcciones = helperApp.getDomicilios(cliente.getIdentificador(), usuario.getPermisos().codigoempresa);

        // With no addresses the address section is not made visible by this method and the spinner
        // gets no adapter.
        if(direcciones.size() > 0){
            findViewById(R.id.li_domicilio).setVisibility(View.VISIBLE);

            OptionSpinnerAdapter adapterDomicilio = new OptionSpinnerAdapter(this);
            adapterDomicilio.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            String[] domicilioTexto = helperApp.getValues(direcciones);
            String[] domicilioCodigos = helperApp.getKeys(direcciones);
            adapterDomicilio.addEntries(domicilioTexto, domicilioCodigos);
            spinnerDomicilio.setAdapter(adapterDomicilio);

            // With no saved address, the first entry is chosen.
            if(encuesta.domicilio.equals(""))
                spinnerDomicilio.setSelection(0);
            else {
                // selects the saved address, or the first entry if it is not listed
                OptionSpinnerAdapter adapter = (OptionSpinnerAdapter) spinnerDomicilio.getAdapter();
                // If the saved key matches the entry at index 3, posicion becomes 3; with no match
                // it stays 0.
                int posicion = 0;
                for (int i = 0; i < spinnerDomicilio.getCount(); i++) {
                    if (adapter.getKey(i).equals(encuesta.domicilio)) {
                        posicion = i;
                        break;
                    }
                }
                spinnerDomicilio.setSelection(posicion);
            }

            // In required-address mode the label gets an asterisk to show the choice is mandatory.
            if (StringViewUtils.charEquals(modoDomicilio, 0, "2"))
                ((TextView)findViewById(R.id.tvDomicilioDeEntrega)).setText("DOMICILIO DE ENTREGA *");
        }
    }

    /**
     * Delivery address results are not used by this activity.
     */
    public void onEntregasLoaded(ArrayList<DomicilioEntregaModel> domicilios) {

    }

    /**
     * Generic data results are not used by this activity.
     */
    public void onDatosLoaded(ArrayList<GenericModel> datos) {

    }
}
