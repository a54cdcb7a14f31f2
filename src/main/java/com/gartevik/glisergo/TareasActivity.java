/*
 * Shows one task (tarea) for viewing, editing or creating, and then sends it or stores it on the
 * device. onCreate reads the task from CommonUtils.sharedValue and the user, client, type map and
 * mode flags from the intent, binds the views and sets up read-only or editable mode. It then
 * calls setupConformidad and renderTarea; renderTarea fills the views and either parses the task's
 * stored forms or requests them from the server. Attached JSON forms live in items as [label,
 * json] rows shown by FormItemsAdapter. The send button leads through a confirmation dialog to
 * saveTarea, which either dispatches online, with the result coming back through tareaReceiver, or
 * queues a pending record and opens the preview. CommonUtils.sharedValue is shared state that
 * carries the task and file lists between screens, so what it holds depends on which step last
 * wrote it.
 */
package com.gartevik.glisergo;

import android.Manifest;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dx.dxloadingbutton.lib.LoadingButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.vijay.jsonwizard.activities.JsonFormActivity;

import adaptadores.UiHelpers;
import adaptadores.OptionSpinnerAdapter;
import adaptadores.StringViewUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import config.CommonUtils;
import dialogs.FilterDateTimePickerFragment;
import dialogs.ProgressWaitDialog;
import helper.AppDatabase;
import helper.HelperApp;
import helper.ServiceDispatcher;
import jsonform.JsonFormBuilder;
import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import modelos.ClienteModel;
import modelos.DomicilioEntregaModel;
import modelos.GenericModel;
import modelos.TareasEstadosModel;
import modelos.TareasModel;
import modelos.UsuarioModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the date/time picker callback (onFilterSelected) and the address-loading listener;
 * onDomiciliosLoaded fills the address spinner after onCreate calls helper.cargarDomicilios.
 */
public class TareasActivity extends AppCompatActivity implements
        FilterDateTimePickerFragment.FilterCallback, HelperApp.DomicilioListener {

    public FormItemsAdapter adapter;
    public LoadingButton loadingButton;
    /**
     * position is the index where addFormEntry places the next form row. selectedPosition is the
     * estado spinner position recorded at the end of renderTarea, which saveDraft compares against
     * to detect a change. tipoPosition is the type spinner position that was last accepted.
     */
    public int position, selectedPosition, tipoPosition;
    /**
     * Raw list of List<String> rows, each holding [display label, full form JSON].
     * FormItemsAdapter reads it, addFormEntry writes it, and saveFormValues packs column 1 of
     * every row into the task.
     */
    public ArrayList items;
    /**
     * ignoreSelection is set in renderTarea and cleared by the first estado selection event, so
     * saveDraft ignores that first, programmatic selection. saved becomes true only when
     * tareaReceiver gets res "1"; back navigation then returns RESULT_OK. hasSaved is set by
     * openPreview when a locally stored task matches tareaKey.
     */
    public boolean saved, ignoreSelection, hasSaved, isNew, isEdit, isReadOnly, fromReport, fromCalendar;
    /**
     * tareaKey is the task's fecha captured in onCreate. openPreview uses it as the lookup key for
     * queryTareas.
     */
    public String tareaCode, empresaCode, tareaKey = "";
    public TareasModel tarea;
    public UsuarioModel usuario;
    public Toolbar toolbar;
    public Spinner estadoSpinner, tipoSpinner, domicilioSpinner;
    public TextView prioridadView, fechaView, clienteView, domicilioView, detalleView, tipoView, historyObsView, conformidadView, msjClienteView, txtImagenes;
    public EditText detalleEdit, observacionEdit, etComentarioDinamico, edit_dia, edit_hora;
    public TextInputLayout textInputCampoDinamico;
    public RecyclerView recyclerView;
    public LinearLayout formLayout, llamarCliente;
    public ImageView addFormButton, imgAddImagenes;
    /**
     * lastTipo stays "" until the first type selection is accepted. clienteDomicilio is the
     * "address | locality" label built in onCreate. llamadoConfig is the TAREALLAMADO config
     * value; the call-client option appears when the selected type code equals it.
     */
    public String endpoint, serverUrl, formsTitle, tipoCode = "", lastTipo, clienteDomicilio, llamadoConfig;
    /**
     * Maps a form position to the same [label, json] row that addFormEntry stores in items.
     */
    public HashMap<Integer, List<String>> values;
    /**
     * Maps type code to type name and arrives as a serializable intent extra. It feeds the type
     * spinner entries and tipoView.
     */
    public HashMap<String, String> tiposMap;
    public List<String> prioridades;
    public ArrayList<GenericModel> domicilios;
    public ArrayList<TareasEstadosModel> listTareasEstadosModel;
    public HelperApp helper;
    public ClienteModel clienteModel;
    public LinearLayout li_linkfunc;
    public TextView tvAccion;
    public ProgressWaitDialog progressDialog;
    /**
     * Call start time in milliseconds, set by callCliente. phoneStateReceiver passes it to
     * HelperApp.crearEvento when the line goes idle.
     */
    public long startTime;
    /**
     * confirValue, conobsValue and convalValue are "1" when a signature, a signature observation
     * or a rating is required. The send button blocks submission while the matching value is still
     * empty; "0" means not required.
     */
    public String confirValue = "0";
    public String conobsValue = "0";
    public String convalValue = "0";
    /**
     * Base64 signature returned by DetalleFirmaTarea for request 3. saveTarea rescales it before
     * storing it in the task.
     */
    public String firmaBase64 = "";
    public String observacionFirma = "";
    public String valoracion = "";

    /**
     * Writes text to the log in 4000-character pieces, recursing on the rest. For example, 9000
     * characters become entries of 4000, 4000 and 1000.
     */
    public static void logLong(String texto) {
        if (texto.length() > 4000) {
            Log.d("sandam", texto.substring(0, 4000));
            logLong(texto.substring(4000));
        } else
            Log.d("sandam", texto);
    }

    /**
     * Label of the form "identificador | name | address", followed through
     * StringViewUtils.appendBoth by a separator and the locality. The separator is " | " only when
     * address and locality are both non-null and non-empty; otherwise it is an empty string.
     */
    public static String buildClientLabel(ClienteModel clienteModel) {
        String domicilio = clienteModel.getAddress();
        String localidad = clienteModel.getLocation();
        String separador = localidad != null && domicilio != null && !localidad.isEmpty() && !domicilio.isEmpty() ?
                " | " : "";

        return StringViewUtils.appendBoth(new StringBuilder()
                .append(clienteModel.getIdentificador())
                .append(" | ").append(clienteModel.getName())
                .append(" | ").append(domicilio), separador, localidad);
    }

    /**
     * Binds the form rows. Each row shows its index, its label and its JSON, opens the form when
     * the label is tapped, and can be removed when deletion is enabled.
     */
    public final class FormItemsAdapter extends RecyclerView.Adapter {

        public final List<List<String>> items;
        /** The screen, for the listeners of its rows (OpenJsonFormClickListener). */
        public final TareasActivity activity = TareasActivity.this;
        public final boolean showDelete;

        /**
         * The list is kept by reference, so the adapter reads whatever list it was given, normally
         * the activity's items.
         */
        public FormItemsAdapter(List<List<String>> items, boolean showDelete) {
            this.items = items;
            this.showDelete = showDelete;
        }

        /**
         * Create new views (invoked by the layout manager)
         */
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int layout = R.layout.simpleitemsformulario;

            // create a new view
            View row = UiHelpers.inflateLayoutAttach(parent, layout, parent, false);
            return new ItemViewHolder(row);
        }

        /**
         * Replace the contents of a view (invoked by the layout manager)
         */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final ItemViewHolder vh = (ItemViewHolder) holder;
            // set the data in items
            vh.idView.setText(String.valueOf(position));
            // Index 0 of a row is the label built by addFormEntry and index 1 is the raw form
            // JSON, which appears in valueView.
            vh.textView.setText(items.get(position).get(0));
            vh.valueView.setText(items.get(position).get(1));

            // The listener receives the adapter and the holder, so it can resolve the row at click
            // time rather than at bind time.
            OpenJsonFormClickListener listener = new OpenJsonFormClickListener(this, vh);
            vh.textView.setOnClickListener(listener);
            // Both construction sites pass isReadOnly as showDelete. A true value therefore hides
            // the delete button, and a false value shows it with a removal listener.
            if (showDelete) {
                vh.deleteButton.setVisibility(View.GONE);
            } else {
                vh.deleteButton.setVisibility(View.VISIBLE);
                vh.deleteButton.setOnClickListener(new RemoveTaskClickListener(this, vh));
            }
        }

        @Override
        public final int getItemCount() {
            // return the number of items
            return items.size();
        }
    }

    /**
     * Provide a reference to the views for each data item
     */
    public final class ItemViewHolder extends RecyclerView.ViewHolder {
        public final TextView idView, textView, valueView;
        public final ImageView deleteButton;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // get the reference of item view's
            idView = itemView.findViewById(R.id.id);
            textView = itemView.findViewById(R.id.text);
            // setTextSize(float) uses sp units, so the label is 15sp.
            textView.setTextSize(15);
            valueView = itemView.findViewById(R.id.value);
            deleteButton = itemView.findViewById(R.id.delete);
        }
    }

    @Override
    public final void onFilterSelected(String result, String extraString) {
        // Routes the picker result by the "filtro" tag that the edit_dia and edit_hora click
        // listeners put in the bundle; any other tag is ignored.
        switch (extraString) {
            case "edit_dia":
                edit_dia.setText(result);
                break;
            case "edit_hora":
                edit_hora.setText(result);
                break;
        }
    }

    /**
     * Turns a JsonFormActivity result into a row: the label comes from the first one or two
     * entries of step1.fields as "Key: value", with the first letter of each key upper-cased. For
     * example, keys "equipo"/"serie" with values "A1"/"77" give "Equipo: A1, Serie: 77". Any
     * further fields appear only in the stored JSON.
     */
    public final void addFormEntry(String result) {
        try {
            JSONObject form = new JSONObject(result);
            JSONObject step = form.getJSONObject("step1");
            JSONArray fields = step.getJSONArray("fields");

            String key1 = fields.optJSONObject(0).getString("key");

            key1 = key1.substring(0, 1).toUpperCase() + key1.substring(1);

            String value1 = fields.optJSONObject(0).getString("value");
            String key2 = "", value2 = "";
            if (fields.length() > 1) {
                key2 = fields.optJSONObject(1).getString("key");
                key2 = key2.substring(0, 1).toUpperCase() + key2.substring(1);

                value2 = fields.optJSONObject(1).getString("value");
            }

            List<String> data = new ArrayList<>();
            StringBuilder name = new StringBuilder();
            name.append(key1).append(": ").append(value1);
            if (!key2.equals("")) {
                name.append(", ").append(key2).append(": ").append(value2);
            }
            data.add(name.toString());
            data.add(result);

            // When position points at an existing row, that row is removed first, so reopening a
            // form replaces it. When position equals items.size(), the new row is appended.
            if (items.size() != 0 && position < items.size()) {
                items.remove(position);
            }
            items.add(position, data);
            values.put(position, data);

            // A fresh adapter is set on every call instead of notifying the old one, which rebinds
            // every row.
            adapter = new FormItemsAdapter(items, isReadOnly);
            recyclerView.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
            logLong("excepton  addvaluesform: " + e.getMessage());
        }
    }

    /**
     * Reads the states for the company and type from the local database; column 1 of each row is
     * Gson JSON for TareasEstadosModel. listTareasEstadosModel is replaced completely, so the list
     * received from the intent in onCreate is dropped whenever this runs.
     */
    public final void loadEstados(String tipoTareaKey) {
        listTareasEstadosModel = new ArrayList<>();
        AppDatabase appDatabase = AppDatabase.getInstance(TareasActivity.this);
        Cursor cursorEstados = appDatabase.queryTareasEstados(empresaCode, tipoTareaKey);

        if (cursorEstados != null && cursorEstados.moveToFirst()) {
            do {
                TareasEstadosModel tareasEstadosModel = new Gson().fromJson(cursorEstados.getString(1), TareasEstadosModel.class);
                listTareasEstadosModel.add(tareasEstadosModel);
            } while (cursorEstados.moveToNext());
        }
        if (cursorEstados != null) cursorEstados.close();

        // With no states, the spinner and its label are hidden. An empty adapter is still
        // attached, which syncTareaFields checks with isEmpty.
        if (listTareasEstadosModel.size() == 0) {
            estadoSpinner.setVisibility(View.GONE);
            findViewById(R.id.label_sp_estado).setVisibility(View.GONE);
        } else {
            estadoSpinner.setVisibility(View.VISIBLE);
            findViewById(R.id.label_sp_estado).setVisibility(View.VISIBLE);
        }

        OptionSpinnerAdapter estadoAdapter = new OptionSpinnerAdapter(this);
        estadoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Ids and names are built as parallel arrays, so the key at index i belongs to the label
        // at index i; getKey(position) later returns the state id.
        String[] codigos = new String[listTareasEstadosModel.size()];
        for (int i = 0; i < listTareasEstadosModel.size(); i++) {
            codigos[i] = listTareasEstadosModel.get(i).getId();
        }
        String[] nombres = new String[listTareasEstadosModel.size()];
        for (int i = 0; i < listTareasEstadosModel.size(); i++) {
            nombres[i] = listTareasEstadosModel.get(i).getNombre();
        }
        estadoAdapter.addEntries(codigos, nombres);
        estadoSpinner.setAdapter(estadoAdapter);

        estadoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first event after renderTarea clears the flag. Later selections leave it
                // false, which lets saveDraft count spinner changes as edits.
                if (ignoreSelection) {
                    ignoreSelection = false;
                }

                // Only the state description is updated here. The state id is copied into tarea
                // later, by syncTareaFields, saveDraft or saveTarea.
                tarea.setEstadoDescripcion(((OptionSpinnerAdapter.SpinnerOption) parent.getItemAtPosition(position)).label);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Fills the toolbar and views from tarea according to the mode, sets up form loading, the
     * attach-form and attach-file buttons, and records the estado baseline. onCreate calls it, and
     * onActivityResult calls it again for request 2 when a stored task was reloaded.
     */
    public final void renderTarea() {

        String nameTitle;

        // A task without a client (id "0" or "") is titled by its detalle, otherwise by titulo.
        // New tasks and tasks with an empty id show "Nueva Tarea"; others show "id | title". The
        // title goes through Html.fromHtml, so HTML tags are rendered.
        nameTitle = tarea.getIdCliente().equals("0") || tarea.getIdCliente().equals("") ? tarea.getDetalle() : tarea.getTitulo();
        nameTitle = isNew || tarea.getId().equals("") ? "Nueva Tarea" : tarea.getId() + " | " + nameTitle;

        toolbar.setTitle(Html.fromHtml(nameTitle));

        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow stores a draft only when saveDraft sees a change, and sets
                // RESULT_OK only after a successful send.
                saveDraft(false);
                if (saved) {
                    setResult(RESULT_OK);
                }
                finish();
            }
        });

        // Marks the next estado selection event as programmatic; see the estado listener in
        // loadEstados.
        ignoreSelection = true;

        if (tarea == null) {
            tareaCode = AppDatabase.getInstance(this).nuevoCodigo();
        } else {
            // An existing codigo is kept; otherwise AppDatabase supplies a new one. usuario and
            // clienteModel are attached to the task so they travel with it when it is serialised.
            tareaCode = tarea.getCodigo() != null && !tarea.getCodigo().equals("") ? tarea.getCodigo() : AppDatabase.getInstance(this).nuevoCodigo();
            tarea.usuariomodel = usuario;
            tarea.clientemodel = clienteModel;
        }

        try {
            // Expects fecha as "yyyy-MM-dd HH:mm[:ss]" and shows it as "dd/MM/yyyy HH:mmhs". The
            // day and year swap places and the seconds are dropped.
            String[] dateTime = tarea.getFecha().split(" ");
            String[] date = dateTime[0].split("-");
            String[] time = dateTime[1].split(":");

            String dia_time = date[2] + "/" + date[1] + "/" + date[0] + " " + time[0] + ":" + time[1] + "hs";

            fechaView.setText(dia_time);

            // duracion is a number of hours with an optional decimal part. Only ".5" becomes 30
            // minutes; other digits after the point are shown as minutes exactly as written. For
            // example, "9.5" gives "(09hs : 30min)", "2" gives "(02hs : 00min)" and "1.25" gives
            // "(01hs : 25min)".
            String horas_minutos = tarea.getDuracion(), horas, minutos = "0";

            if (horas_minutos.contains(".")) {
                horas = horas_minutos.substring(0, horas_minutos.indexOf("."));
                minutos = horas_minutos.substring(horas_minutos.indexOf(".") + 1);
            } else {
                horas = horas_minutos;
            }


            if (minutos.equals("5"))   // ejemplo: 9.5 -> show 9:30
                minutos = "30";

            DecimalFormat formatter = new DecimalFormat("00");
            dia_time += " (" + formatter.format(Integer.parseInt(horas)) + "hs : " + formatter.format(Integer.parseInt(minutos)) + "min)";

            fechaView.setText(dia_time);
        } catch (Exception e) { //error en la cadena de hora, la muestro como es
            fechaView.setText(tarea.getFecha());
        }

        int color;

        // Priority "3" maps to blue and "2" to orange; "1" or any other value maps to red.
        switch (tarea.getPrioridad()) {
            case "3":
                color = android.R.color.holo_blue_dark;
                break;
            case "2":
                color = android.R.color.holo_orange_dark;
                break;
            default:
                color = android.R.color.holo_red_dark;
                break;

        }

        AppDatabase db = AppDatabase.getInstance(this);

        // Resets the form rows and the insertion index, so a second render does not append to the
        // rows of the previous one.
        items = new ArrayList();
        values = new HashMap<>();
        position = 0;

        if (!isNew) {
            // The form section is considered for requiereFormulario "0" or "1", or in edit or
            // read-only mode. Editing parses the task's own forms; every other case requests them
            // from the server.
            if (tarea.getRequiereFormulario().equals("0") || tarea.getRequiereFormulario().equals("1") || isEdit || isReadOnly) {
                updateFormsVisibility(tarea.getTipo());
                if (isEdit) {
                    loadFormsFromJson(tarea.getFormularios());

                } else {    // traer formulario del api
                    String fecha = "";
                    try {
                        Cursor cursor = AppDatabase.getInstance(TareasActivity.this).getTableRowById(tarea.getId(),
                                "tareas");

                        if (cursor != null && cursor.moveToFirst()) {      //tomo la fecha del registro local de la tarea
                            // Column 16 of the local tareas row holds the date sent as the fecha
                            // parameter. Spaces become "+" because the value goes unencoded into a
                            // query string, where "+" decodes to a space.
                            fecha = cursor.getString(16);
                            fecha = fecha.replace(" ", "+");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The query carries authorization, user, company, task id and fecha. It is
                    // appended to serverUrl plus the JSON path, and TareaLoadTask runs it as a
                    // POST.
                    String params = StringViewUtils.buildTriple("?authorization=", HelperApp.getAuthorization(getApplicationContext()),
                            "&idusuario=").append(usuario.getIdUsuario())
                            .append("&empresa=").append(empresaCode)
                            .append("&idtarea=").append(tarea.getId())
                            .append("&fecha=").append(fecha)
                            .toString();

                    String url = UiHelpers.appendThree(new StringBuilder(), serverUrl, "/apph/get/tareas/json", params);

                    TareaLoadTask encuesta_task = new TareaLoadTask(TareasActivity.this);
                    encuesta_task.execute(new String[]{url, "POST"});
                }
            }


            // Looks for the spinner index whose state id equals the task's estado; when nothing
            // matches, index 0 is selected.
            int posicion = 0;
            for (int i = 0; i < listTareasEstadosModel.size(); i++) {
                if (listTareasEstadosModel.get(i).getId().equals(tarea.getEstado())) {
                    posicion = i;
                    break;
                }
            }

            estadoSpinner.setSelection(posicion);

            prioridadView.setTextColor(getResources().getColor(color));

            // Priorities "1" to "3" become indexes 0 to 2 into the tareas_prioridad array, and
            // empty or "0" gives 0. For example, "3" becomes index 2.
            int pos = tarea.getPrioridad().equals("") ? 0 : Integer.parseInt(tarea.getPrioridad()) - 1;
            prioridadView.setText(prioridades.get(pos < 0 ? 0 : pos));
            tipoView.setText(this.tiposMap.get(tarea.getTipo()));
            detalleView.setText(Html.fromHtml(tarea.getDetalle()));

            if (isEdit) detalleEdit.setText(tarea.getDetalle());

            db.getClienteDatos(tarea.getIdCliente(), tarea.getIdSucursal());

            if (tarea.getIdCliente().equals("0") || tarea.getIdCliente().equals("")) {
                findViewById(R.id.li_cliente).setVisibility(View.GONE);
                findViewById(R.id.li_domicilio).setVisibility(View.GONE);
            } else {

                clienteView.setText(tarea.getIdCliente() + " | " + tarea.getNombreCliente());

            }


            // The address shown is the task's own domicilio when it is set. Otherwise it is
            // clienteDomicilio, or, when that is empty, the description AppDatabase returns for
            // the task's address, client and branch ids.
            String domicilio = clienteDomicilio;
            if (domicilio.equals("")) {
                domicilio = AppDatabase.getInstance(this).getAddressDescription(
                    tarea.getIdDomicilio(), tarea.getIdCliente(), tarea.getIdSucursal());
            }
            String tareaDomicilio = tarea.getDomicilio();
            domicilio = tareaDomicilio == null || tareaDomicilio.equals("") ? domicilio : tareaDomicilio;
            domicilioView.setText(domicilio);

            // Edit mode restores the observation and the previous signature, its observation and
            // rating, so a re-render keeps them. Other modes show the observation history as HTML.
            if (isEdit) {
                observacionEdit.setText(tarea.getObservacion());
                firmaBase64 = tarea.getFirma();
                observacionFirma = tarea.getObservacionFirma();
                valoracion = tarea.getValoracion();
            } else {
                historyObsView.setText(Html.fromHtml(tarea.getHistorialObservaciones()));
            }

            // Only type "6" shows the conformity option, and setupConformidad hides it again when
            // none of the three flags is "1" on an existing task.
            if (tarea.getTipo().equals("6")) {
                conformidadView.setVisibility(View.VISIBLE);
                setupConformidad();
            } else {
                conformidadView.setVisibility(View.GONE);
            }
        } else {

            // New tasks show "identificador | name", leaving out the id and separator when the id
            // is "0".
            clienteView.setText(!clienteModel.getIdentificador().equals("0") ? clienteModel.getIdentificador() + " | " : "");
            clienteView.setText(clienteView.getText() + clienteModel.getName());

            //cargo los datos del formulario cuando salgo del form en una nueva tarea
            if (tarea.getFormularios() != null) {
                loadFormsFromJson(tarea.getFormularios());
            }
        }

        //boton adjuntar formulario
        addFormButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // New or edited tasks take the type from the spinner selection; other tasks use
                // the stored type.
                String tareaType = tarea.getTipo();
                if (isNew || isEdit) {
                    tareaType = ((OptionSpinnerAdapter) tipoSpinner.getAdapter()).getKey(tipoSpinner.getSelectedItemPosition());
                }

                Cursor cursor = AppDatabase.getInstance(TareasActivity.this).
                        getTareasFormByTipo(empresaCode, tareaType);
                if (cursor != null && cursor.moveToFirst()) {
                    // Puts the insertion index past the last row, so the result of request 1 is
                    // appended.
                    position = items.size();
                    //primero verifico q el formulario es valido
                    if (HelperApp.isValidJson(cursor.getString(3))) {
                        JsonFormBuilder builder = new JsonFormBuilder();
                        builder.setName("Formulario");
                        builder.enableWizard();
                        builder.hideSaveLabel();
                        builder.setDefaultLabels();
                        builder.setDefaultIcons();

                        Intent intent = new Intent(TareasActivity.this, JsonFormActivity.class);
                        intent.putExtra("json", cursor.getString(3));
                        intent.putExtra("form", builder);

                        startActivityForResult(intent, 1);
                    } else {
                        Toast.makeText(TareasActivity.this, "Se ha poducido un inconveniente con el formulario.", Toast.LENGTH_LONG).show();
                        Log.e("tareas", "tipo=" + tareaType);
                    }
                }
                if (cursor != null) cursor.close();
            }
        });
        imgAddImagenes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task's current file list goes to the file screen through
                // CommonUtils.sharedValue, and request 4 reads the list back from the same field.
                CommonUtils.sharedValue = tarea.getArchivos();
                Intent intent = new Intent(TareasActivity.this, SeleccionarFilesActivity.class);
                intent.putExtra("usuario", usuario);
                startActivityForResult(intent, 4);
            }
        });

        updateArchivosCount();

        loadingButton.reset();
        // Baseline that saveDraft compares the estado spinner against.
        selectedPosition = estadoSpinner.getSelectedItemPosition();


    }

    /**
     * Shows "ARCHIVOS AGREGADOS: n" for the list in CommonUtils.sharedValue, and hides the label
     * when it is null or empty. Callers must ensure the shared value is a List at that point.
     */
    public final void updateArchivosCount() {
        if (CommonUtils.sharedValue == null) {
            txtImagenes.setText("");
            txtImagenes.setVisibility(View.GONE);
            return;
        }
        if (((List) CommonUtils.sharedValue).size() == 0) {
            txtImagenes.setText("");
            txtImagenes.setVisibility(View.GONE);
        } else {
            txtImagenes.setText("ARCHIVOS AGREGADOS: " + ((List) CommonUtils.sharedValue).size());
            txtImagenes.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores a draft when force is true, or when, after the initial selection, the estado position
     * differs from selectedPosition or the observation is non-empty. It copies the view values
     * into tarea and passes the task to helper.saveDraft under the key "idCliente_id".
     */
    public final void saveDraft(boolean force) {
        boolean estado_ques_draft = false;
        if (!ignoreSelection && ((estadoSpinner.getSelectedItemPosition() != selectedPosition ||
                !UiHelpers.textEquals(observacionEdit, ""))))
            estado_ques_draft = true;

        if (estado_ques_draft || force) {
            syncTareaFields();

            tarea.clientemodel = clienteModel;
            tarea.setFirma(firmaBase64);
            tarea.setObservacionFirma(observacionFirma);
            tarea.setValoracion(valoracion);
            tarea.setCodigo(tareaCode);
            tarea.setComentarioDinamico(etComentarioDinamico.getText().toString());

            // Adapters are null when a spinner was never filled, such as the type spinner in view
            // mode; in that case those fields keep their current values.
            OptionSpinnerAdapter tipoAdapter = (OptionSpinnerAdapter) tipoSpinner.getAdapter();
            if (tipoAdapter != null) {
                tarea.setTipo(tipoAdapter.getKey(tipoSpinner.getSelectedItemPosition()));
            }

            if (domicilios != null && domicilios.size() > 0) {
                OptionSpinnerAdapter domicilioAdapter = (OptionSpinnerAdapter) domicilioSpinner.getAdapter();

                if (tipoAdapter != null) {
                    tarea.setIdDomicilio(domicilioAdapter.getKey(domicilioSpinner.getSelectedItemPosition()));
                }
            }

            OptionSpinnerAdapter estadoAdapter = (OptionSpinnerAdapter) estadoSpinner.getAdapter();

            if (estadoAdapter != null) {
                tarea.setEstado(estadoAdapter.getKey(estadoSpinner.getSelectedItemPosition()));
            }

            tarea.setDetalle(detalleEdit.getText().toString());

            tarea.setIdCliente(clienteModel.getIdentificador());

            tarea.setNombreCliente(clienteModel.getName());

            // Joins the day and time fields ("dd/MM/yyyy HH:mm"), reorders them to year, month,
            // day, turns slashes into dashes and appends ":00" seconds. For example, a time of
            // 14:20 becomes "yyyy-MM-dd 14:20:00".
            String fecha_hora = HelperApp.convertDate(edit_dia.getText().toString() + " " + edit_hora.getText().toString(),
                    "dd/MM/yyyy HH:mm", "yyyy/MM/dd HH:mm").replaceAll("/", "-") + ":00";
            tarea.setFecha(fecha_hora);
            //guardo el borrador de la tarea
            helper.saveDraft(
                    "tarea",
                    tarea,
                    getComponentName().getShortClassName().toLowerCase(),
                    tarea.getIdCliente() + "_" + tarea.getId(),
                    usuario.getIdentificador(),
                    empresaCode);
        }
    }

    //llama al cliente y registra el estado del teléfono
    public final void callCliente() {
        // phoneStateReceiver is registered before ACTION_CALL starts, so the return to idle can be
        // caught. ACTION_CALL needs CALL_PHONE, which the click listener checks before calling
        // this.
        startTime = System.currentTimeMillis();

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PHONE_STATE");
        registerReceiver(phoneStateReceiver, filter);
        String tel = "tel:" + clienteModel.getTelephone();
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse(tel));
        startActivity(intent);
    }

    /**
     * Loads the conformity label text and the three requirement flags. It then either shows the
     * conformity view with a click handler that opens DetalleFirmaTarea, or hides it.
     */
    public final void setupConformidad() {
        AppDatabase db = AppDatabase.getInstance(this);
        String texto = db.getConfigValue("TXTCONF", empresaCode);
        if (!texto.equals("")) conformidadView.setText(texto);

        // New tasks read the flags from the tipostareas row of lastTipo, edited ones (the device's
        // own, saved without them) from their type's row. Existing tasks take them from the task.
        if (isNew || isEdit) {
            Cursor cursor = db.getTableRowById(isNew ? lastTipo : tarea.getTipo(), "tipostareas");
            if (cursor != null && cursor.moveToFirst()) {
                try {
                    // Column 1 of the type row is JSON holding "confir", "conobs" and "conval". A
                    // missing key stops the reading, leaving that flag and the ones after it at
                    // their previous values.
                    JSONObject jsonObjBody = new JSONObject(cursor.getString(1));
                    confirValue = jsonObjBody.getString("confir");
                    conobsValue = jsonObjBody.getString("conobs");
                    convalValue = jsonObjBody.getString("conval");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (cursor != null) cursor.close();
        } else {
            confirValue = tarea.getConfir();
            conobsValue = tarea.getConobs();
            convalValue = tarea.getConval();
        }

        // Null flags become "0", so the equals checks below and in the send button have a value to
        // compare.
        if (confirValue == null) confirValue = "0";
        if (conobsValue == null) conobsValue = "0";
        if (convalValue == null) convalValue = "0";

        // The view is hidden only when no flag is "1" and the task is not new; at this point a new
        // task always shows it.
        if (!confirValue.equals("1") && !conobsValue.equals("1")
                && !convalValue.equals("1") && !isNew) {
            conformidadView.setVisibility(View.GONE);
        } else {
            conformidadView.setVisibility(View.VISIBLE);

            conformidadView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent;
                    intent = new Intent(TareasActivity.this, DetalleFirmaTarea.class);
                    intent.putExtra("usuario", usuario);
                    intent.putExtra("titulo", tarea.getTitulo());

                    // Builds an HTML summary for the signature screen: the detail, then the
                    // observation, then each form's fields as "hint: value | ..." under
                    // formsTitle.
                    String strDetail = "";
                    if (isNew) {
                        if (UiHelpers.textLength(detalleEdit) > 0)
                            strDetail = "<b>Detalle</b><br>" + detalleEdit.getText().toString() + "<br><br>";
                    } else {
                        String strD = tarea.getDetalle();

                        if (strD.length() > 0)
                            strDetail = "<b>Detalle</b><br>" + strD + "<br><br>";
                    }

                    if (UiHelpers.textLength(observacionEdit) > 0) {
                        strDetail = StringViewUtils.newBuilderPair(strDetail, "<b>Observación</b><br>")
                                .append(observacionEdit.getText().toString())
                                .append("<br><br>")
                                .toString();
                    }

                    StringBuilder strFormsAdd = new StringBuilder();
                    try {
                        // formularios must be a JSON array of form JSON strings, and each entry's
                        // step1.fields supplies hint and value. A parse failure skips the
                        // remaining forms but keeps the detail and observation already built.
                        JSONArray arrForms = new JSONArray(tarea.getFormularios());
                        for (int i = 0; i < arrForms.length(); i++) {
                            JSONObject jItem = new JSONObject(arrForms.getString(i));
                            JSONObject jForm = new JSONObject(jItem.getString("step1"));
                            JSONArray jArrValues = new JSONArray(jForm.getString("fields"));

                            if (jArrValues.length() > 0)
                                strFormsAdd.append("<b>").append(formsTitle).append("</b><br>");

                            for (int k = 0; k < jArrValues.length(); k++) {

                                final JSONObject valueForm = jArrValues.getJSONObject(k);
                                String hint = valueForm.getString("hint");
                                String value = valueForm.getString("value");
                                strFormsAdd.append(hint).append(": ").append(value);
                                // Fields within a form are joined with " | ", and the last field
                                // ends with two newlines.
                                if (k != jArrValues.length() - 1) {
                                    strFormsAdd.append(" | ");
                                } else {
                                    strFormsAdd.append("\n\n");
                                }
                            }
                        }

                        strDetail += strFormsAdd.toString();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    intent.putExtra("detalle", strDetail);
                    intent.putExtra("confir", confirValue);
                    intent.putExtra("conobs", conobsValue);
                    intent.putExtra("conval", convalValue);
                    intent.putExtra("firma", firmaBase64);
                    intent.putExtra("observacion", observacionFirma);
                    intent.putExtra("valoracion", valoracion);

                    // The result comes back as request 3 with the extras encodedImage, valoracion
                    // and observacion.
                    startActivityForResult(intent, 3);
                }
            });
        }
    }

    /**
     * Copies the selected state id, when states exist, and the observation text into tarea. Both
     * saveDraft and saveTarea call it.
     */
    public final void syncTareaFields() {
        OptionSpinnerAdapter adapter = (OptionSpinnerAdapter) estadoSpinner.getAdapter();

        if (adapter != null && !adapter.isEmpty()) {
            tarea.setEstado(adapter.getKey(estadoSpinner.getSelectedItemPosition()));

        }

        tarea.setObservacion(observacionEdit.getText().toString());
    }

    /**
     * Stores column 1 of every row as a JSON array string in formularios. With no rows, the
     * previous formularios value is left untouched.
     */
    public final void saveFormValues() {
        if (items.size() > 0) {
            JSONArray tareaFormset = new JSONArray();
            for (int i = 0; i < items.size(); i++) {
                tareaFormset.put(((List<String>) items.get(i)).get(1));
            }

            tarea.setFormularios(tareaFormset.toString());
        }
    }

    /**
     * Builds the final task from the views, then sends it right away when saveLocal is false and
     * the device is online. In every other case it stores the task as a pending record with a
     * notification and opens the preview.
     */
    public final void saveTarea(boolean saveLocal) {
        syncTareaFields();
        saveFormValues();

        Gson gson_helper = new Gson();

        // The signature is decoded, scaled to 300x400 without filtering and re-encoded as a PNG in
        // base64. The result replaces firmaBase64 itself, so every save rescales the image kept
        // from the previous save.
        if (!firmaBase64.equals("")) {
            byte[] decode = Base64.decode(firmaBase64, Base64.DEFAULT);
            Bitmap decodeByte = BitmapFactory.decodeByteArray(decode, 0, decode.length);

            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            Bitmap reszieBit = Bitmap.createScaledBitmap(decodeByte, 300, 400, false);
            reszieBit.compress(Bitmap.CompressFormat.PNG, 100, bao);
            byte[] bb = bao.toByteArray();
            firmaBase64 = Base64.encodeToString(bb, Base64.DEFAULT);
        }

        tarea.setFirma(firmaBase64);
        tarea.setObservacionFirma(observacionFirma);
        tarea.setValoracion(valoracion);
        tarea.setCodigo(tareaCode);
        tarea.setGuardarLocal(saveLocal ? "1" : "0");

        // New and edited tasks take state, type, address and detail from the widgets. Existing
        // tasks rely on syncTareaFields for the state and keep their other stored fields.
        if (isNew || isEdit) {
            OptionSpinnerAdapter adapterSpinner = (OptionSpinnerAdapter) estadoSpinner.getAdapter();
            tarea.setEstado(adapterSpinner.getKey(estadoSpinner.getSelectedItemPosition()));

            adapterSpinner = (OptionSpinnerAdapter) tipoSpinner.getAdapter();
            tarea.setTipo(adapterSpinner.getKey(tipoSpinner.getSelectedItemPosition()));

            // Address selection applies only when onDomiciliosLoaded has filled the spinner; the
            // key at position 0 is "0", the client's own address.
            if (domicilios.size() > 0) {
                adapterSpinner = (OptionSpinnerAdapter) domicilioSpinner.getAdapter();
                tarea.setIdDomicilio(adapterSpinner.getKey(domicilioSpinner.getSelectedItemPosition()));
            }

            tarea.setDetalle(detalleEdit.getText().toString());

            // This local clienteDomicilio ("address - locality - province") is separate from the
            // field and is stored only for new tasks.
            String domicilio = clienteModel.getAddress();

            String localidad = clienteModel.getLocation();
            String provincia = clienteModel.getProvince();
            String clienteDir = localidad == null || domicilio == null || localidad.isEmpty() || domicilio.isEmpty() ?
                    "" : " | ";

            String clienteDomicilio = domicilio == null ? "" : StringViewUtils.newBuilder(domicilio)
                    .append(localidad == null ? "" : UiHelpers.newBuilderConcat(" - ", localidad)
                            .append(provincia == null ? "" : " - " + provincia)
                            .toString())
                    .toString();

            // clienteDescripcion is the appendClient output followed by "name | address", with " |
            // locality" added only when both parts are non-empty.
            StringBuilder clienteLabel = new StringBuilder();
            UiHelpers.appendClient(clienteModel, clienteLabel, " | ");
            tarea.setClienteDescripcion(clienteLabel
                    .append(clienteModel.getName())
                    .append(" | ")
                    .append(domicilio)
                    .append(clienteDir)
                    .append(localidad)
                    .toString());

            tarea.setIdCliente(clienteModel.getIdentificador());

            if (isNew) {
                tarea.setNombreCliente(clienteModel.getName());
                tarea.setDomicilio(clienteDomicilio);
            }
        }

        tarea.setObservacionCierre(observacionEdit.getText().toString());

        tarea.clientemodel = clienteModel;

        tarea.setComentarioDinamico(etComentarioDinamico.getText().toString());

        String fecha_hora = HelperApp.convertDate(edit_dia.getText().toString() + " " + edit_hora.getText().toString(),
                "dd/MM/yyyy HH:mm", "yyyy/MM/dd HH:mm").replaceAll("/", "-") + ":00";
        tarea.setFecha(fecha_hora);
        // prepararEnvio and then completarEnvio run on the model before it is either dispatched or
        // serialised.
        tarea.prepararEnvio();
        tarea.completarEnvio();

        AppDatabase db = AppDatabase.getInstance(getApplicationContext());
        // Any stored draft under "idCliente_id" is removed before the task is sent or queued.
        db.deleteReporte("tarea", tarea.getIdCliente() + "_" + tarea.getId(),
                usuario.getIdentificador(), usuario.getPermisos().codigoempresa);

        // "Enviar" is used for new tasks or tasks without an id, "Editar" otherwise. The value
        // goes to the dispatcher or into the pending record.
        String method = (isNew || tarea.getId().equals("")) ? "Enviar" : "Editar";

        if (!saveLocal && HelperApp.isOnline(TareasActivity.this, true)) {   //con conectividad se envía ahora
            progressDialog.show();

            String.format("%s%s", serverUrl, endpoint);

            ServiceDispatcher dispatcher = new ServiceDispatcher(this);
            // The server answer comes back asynchronously through tareaReceiver, which also
            // dismisses progressDialog.
            dispatcher.sendTarea(tarea, method, 1, usuario.getIdentificador(), usuario.getPermisos().codigoempresa, 0);
        } else {
            //se guarda en el dispositivo para enviarla despues
            tarea.setEstadoEnvio("3");  //3 estado de pendiente

            // The pending record's id is the server id, or the local codigo when the task has none
            // yet.
            String id = tarea.getId().equals("") ? tarea.getCodigo() : tarea.getId();

            Context context = getApplicationContext();

            String json = gson_helper.toJson(tarea);
            String txt = String.format("%s | Pendiente", tarea.getCodigo());
            int id_noti = HelperApp.getNotificationId(tarea.getId());

            // An existing pending entry with the same id is removed before inserting, so repeated
            // local saves do not pile up.
            db.deletePending(id, "", "tarea", tarea.getIdentificador(), true);

            AppDatabase.insertPending(
                    id,
                    json,
                    "tarea",
                    tarea.getCodigo(),
                    method
            );

            HelperApp.showNotification(context, "Tarea", txt, id_noti,
                    R.color.noti_amarillo, false, tarea.getCodigo(), "tarea", method, tarea.getIdentificador(), -1, "", "", "", null, tarea);

            loadingButton.loadingSuccessful();
            loadingButton.setEnabled(true);
            loadingButton.setClickable(true);

            if (saveLocal)
                Toast.makeText(
                        TareasActivity.this,
                        "La tarea se ha grabado en el dispositivo." +
                                " Se enviará a la empresa de forma manual o cuando " +
                                getString(R.string.app_name2) + " " +
                                "detecte la conectividad necesaria para hacerlo.",
                        Toast.LENGTH_LONG).show();

            // Opens the preview; when the task id is "0", it shows txt as a toast and closes the
            // screen instead.
            openPreview(txt, false);
        }
    }

    /**
     * muestra la grilla de formularios si el tipo tiene formularios
     */
    public final void updateFormsVisibility(String tipo) {
        AppDatabase db = AppDatabase.getInstance(this);
        Cursor c = db.getTareasFormByTipo(empresaCode, tipo);
        // Any form definition for the company and type shows the form section; none hides it.
        if (c.getCount() > 0) {
            formLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            formLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }
        c.close();
    }

    /**
     * Unless the task is new, checks whether a stored task exists under tareaKey. It then opens
     * TareaPreview with the task through CommonUtils.sharedValue, or for id "0" shows msj and
     * closes. When a stored task was found, tarea is afterwards replaced by that stored copy.
     */
    public final void openPreview(String msj, boolean share) {
        hasSaved = false;
        if (!isNew) {

            //verifico si existe la tarea guardada
            AppDatabase db = AppDatabase.getInstance(this);

            Cursor c = db.queryTareas(empresaCode, usuario.getIdUsuario(), tareaKey);
            if (c != null && c.moveToFirst()) {
                hasSaved = true;
            }
            if (c != null) c.close();
        }

        if (!tarea.getId().equals("0")) {
            Intent intent = new Intent(getApplicationContext(), TareaPreview.class);
            CommonUtils.sharedValue = tarea;
            intent.putExtra("share", share);
            intent.putExtra("find", hasSaved);
            startActivityForResult(intent, 2);
        } else {
            Toast.makeText(this, msj, Toast.LENGTH_SHORT).show();
            finish();
        }

        // Every matching row replaces tarea, so with several matches the last one wins. The
        // replacement happens after startActivityForResult, while the preview was handed the
        // earlier object.
        if (hasSaved) {
            AppDatabase db = AppDatabase.getInstance(this);
            Cursor c = db.queryTareas(empresaCode, usuario.getIdUsuario(), tareaKey);
            if (c != null && c.moveToFirst()) {
                do {
                    TareasModel tareaGuardada = new Gson().fromJson(c.getString(1), TareasModel.class);

                    //existe la tarea mas la modifica el usuario sin cambiar el cliente
                    if (tarea.getIdCliente().equals(tareaGuardada.getIdCliente()) && tarea.getIdDomicilio().equals(tareaGuardada.getIdDomicilio())) {
                        tareaGuardada.usuariomodel = usuario;
                        tareaGuardada.clientemodel = clienteModel;
                        tareaGuardada.setClienteDescripcion(buildClientLabel(tareaGuardada.clientemodel));
                    } else {
                        try {      //puede que el cliente no exista en la db local
                            tareaGuardada.usuariomodel = usuario;
                            tareaGuardada.clientemodel = AppDatabase.getInstance(TareasActivity.this)
                                    .getCliente(tareaGuardada.getIdCliente(), tareaGuardada.getIdSucursal());

                            tareaGuardada.setClienteDescripcion(buildClientLabel(tareaGuardada.clientemodel));
                        } catch (Exception e) {
                            e.printStackTrace();
                            setResult(RESULT_OK);
                            finish();
                            Toast toast = Toast.makeText(
                                    TareasActivity.this,
                                    "Ocurrió un inconveniente al continuar con la tarea",
                                    Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }
                    tarea = tareaGuardada;
                } while (c.moveToNext());
            }
            if (c != null) c.close();
        }
    }

    /**
     * Accepts a JSON array of forms and adds each one at its own index; for example,
     * "[{...},{...}]" yields rows 0 and 1. A value that is not an array is added as a single form
     * at index 0.
     */
    public final void loadFormsFromJson(String tareaFormset) {
        try {
            JSONArray entries = new JSONArray(tareaFormset);
            for (int i = 0; i < entries.length(); i++) {
                // position must be set before each addFormEntry call, because it decides where the
                // row goes.
                position = i;
                JSONObject jsonObject = new JSONObject(entries.get(i).toString());
                addFormEntry(jsonObject.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            position = 0;
            addFormEntry(tareaFormset);//si no es un array se carga como un único formulario
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 1 is the form result, 2 the preview, 3 the signature and 4 the file
        // selection.
        switch (requestCode) {
            case 1:
                if (data == null) break;
                if (resultCode == RESULT_OK) {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                            .toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

                    // The new form row is added, packed into formularios, and then a draft is
                    // forced so the form survives leaving the screen.
                    addFormEntry(data.getStringExtra("json"));
                    saveFormValues();
                    saveDraft(true);

                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    // After the preview, a task found in local storage clears the observation,
                    // restores its file list and renders again. Otherwise, and on cancel, the
                    // screen closes with RESULT_OK.
                    if (hasSaved) {
                        observacionEdit.setText("");
                        CommonUtils.sharedValue = tarea.getArchivos();
                        renderTarea();
                    } else {
                        setResult(RESULT_OK);
                        finish();
                    }
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case 3:
                if (resultCode == RESULT_OK) {
                    Toast.makeText(this, "Se realizo la firma", Toast.LENGTH_SHORT).show();
                    firmaBase64 = data.getStringExtra("encodedImage");
                    // The rating is kept as a string, and a missing extra gives "0".
                    valoracion = data.getIntExtra("valoracion", 0) + "";
                    observacionFirma = data.getStringExtra("observacion");
                }
                break;

            case 4:
                if (resultCode == RESULT_OK) {
                    // The file list chosen in SeleccionarFilesActivity is read back from
                    // CommonUtils.sharedValue and stored in the task.
                    tarea.setArchivos((List) CommonUtils.sharedValue);
                    updateArchivosCount();
                    saveDraft(true);
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tareas);

        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The task arrives through CommonUtils.sharedValue. Once read, the shared value is
        // replaced by the task's file list, which updateArchivosCount and the file screen expect
        // to find there.
        tarea = (TareasModel) CommonUtils.sharedValue;
        if (tarea != null) {
            CommonUtils.sharedValue = tarea.getArchivos();
        }
        usuario = getIntent().getParcelableExtra("usuario");
        clienteModel = getIntent().getParcelableExtra("cliente");
        tiposMap = (HashMap<String, String>) getIntent().getSerializableExtra("tipos");//devuelve el tipo

        listTareasEstadosModel = getIntent().getParcelableArrayListExtra("estados");
        prioridades = Arrays.asList(getResources().getStringArray(R.array.tareas_prioridad));
        isNew = getIntent().getBooleanExtra("isnew", false);
        isEdit = getIntent().getBooleanExtra("editar", false);
        isReadOnly = getIntent().getBooleanExtra("show", false);
        fromReport = getIntent().getBooleanExtra("fromreporte", false);
        fromCalendar = getIntent().getBooleanExtra("fromCalendar", false);

        //valores del campo dinamico desde la db local
        String valor1 = "{\"visible\":true,\"texto\":\"Campo dinamico\"}";
        JSONObject valorObject = null;

        try {
            valorObject = new JSONObject(valor1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Cursor c;
        AppDatabase db = AppDatabase.getInstance(this);
        boolean isSharedConfig = db.isConfigShared(usuario.getPermisos().codigoempresa);

        c = db.getTableRows("appconfig");
        if (c != null && c.moveToFirst()) {
            do {
                try {
                    JSONObject jsonObjBody = new JSONObject(c.getString(1));
                    if (jsonObjBody.getString("campo").equals("CAMPODINAMICO") &&
                            (isSharedConfig ||
                                    jsonObjBody.getString("empresa").equals(usuario.getPermisos().codigoempresa))) {
                        String valor = jsonObjBody.getString("valor");

                        valorObject = new JSONObject(valor);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (c.moveToNext());
        }

        if (tarea != null) {
            // The task's fecha at opening becomes the key openPreview uses to find the stored
            // task.
            tareaKey = tarea.getFecha();
        }
        li_linkfunc = findViewById(R.id.li_linkfunc);
        tvAccion = findViewById(R.id.tvAccion);
        edit_dia = findViewById(R.id.edit_dia);
        edit_hora = findViewById(R.id.edit_hora);
        llamarCliente = findViewById(R.id.tvLlamarCliente);
        msjClienteView = findViewById(R.id.tvMsjCliente);

        saved = false;
        hasSaved = false;
        empresaCode = usuario.getPermisos().codigoempresa;

        toolbar = findViewById(R.id.toolbar);
        loadingButton = findViewById(R.id.btn_next);
        estadoSpinner = findViewById(R.id.estado);
        tipoSpinner = findViewById(R.id.sp_tipo);
        domicilioSpinner = findViewById(R.id.sp_domicilio);
        detalleView = findViewById(R.id.detalle);
        observacionEdit = findViewById(R.id.observacion);
        etComentarioDinamico = findViewById(R.id.etComentarioDinamico);
        textInputCampoDinamico = findViewById(R.id.textInputCampoDinamico);
        prioridadView = findViewById(R.id.prioridad);
        tipoView = findViewById(R.id.tipo);
        fechaView = findViewById(R.id.fecha);
        clienteView = findViewById(R.id.cliente);
        domicilioView = findViewById(R.id.domicilio);
        historyObsView = findViewById(R.id.his_obs);
        formLayout = findViewById(R.id.li_form);
        detalleEdit = findViewById(R.id.edit_detalle);
        addFormButton = findViewById(R.id.add_form);
        imgAddImagenes = findViewById(R.id.imgAddImagenes);
        txtImagenes = findViewById(R.id.txtImagenes);
        conformidadView = findViewById(R.id.tvSolicitarComformidad);

        // Read-only mode hides the send, attach and comment inputs and the conformity view, and
        // disables the spinners and date fields.
        if (isReadOnly) {
            loadingButton.setVisibility(View.GONE);
            addFormButton.setVisibility(View.GONE);
            imgAddImagenes.setVisibility(View.GONE);

            observacionEdit.setVisibility(View.GONE);

            etComentarioDinamico.setVisibility(View.GONE);
            textInputCampoDinamico.setVisibility(View.GONE);

            estadoSpinner.setEnabled(false);
            tipoSpinner.setEnabled(false);
            domicilioSpinner.setEnabled(false);
            edit_dia.setEnabled(false);
            edit_hora.setEnabled(false);
            detalleEdit.setEnabled(false);
            conformidadView.setVisibility(View.GONE);
        } else {
            // The checks run in this order: signature when confir is "1", observation when conobs
            // is "1", rating when conval is "1", and at least one form when requiereFormulario is
            // "1". The first failure shows a toast. Otherwise the button is locked and a dialog
            // offers ENVIAR and CANCELAR, plus GUARDAR when p_main_guardar_reporte is "1".
            loadingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String conformidad = AppDatabase.getInstance(TareasActivity.this)
                            .getConfigValue("TXTCONF", empresaCode);
                    String msgError = "Debe completar los datos en ";
                    // The toast names the screen using the TXTCONF config text, or "Solicitar
                    // conformidad" when it is empty.
                    msgError += conformidad.equals("") ? "Solicitar conformidad" : conformidad;

                    if (confirValue.equals("1") &&
                            firmaBase64.equals("")) {
                        Toast.makeText(TareasActivity.this,
                                msgError,
                                Toast.LENGTH_SHORT).show();

                    } else if (conobsValue.equals("1") &&
                            observacionFirma.equals("")) {
                        Toast.makeText(TareasActivity.this,
                                msgError,
                                Toast.LENGTH_SHORT).show();
                    } else if (convalValue.equals("1") &&
                            valoracion.equals("")) {
                        Toast.makeText(TareasActivity.this,
                                msgError,
                                Toast.LENGTH_SHORT).show();
                    } else if (tarea.getRequiereFormulario().equals("1") && tarea.getFormularios().equals("")) { //validacion de formularios
                        Toast.makeText(TareasActivity.this,
                                "Debe cargar al menos un formulario.",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // The button is disabled and put into loading before the dialog opens,
                        // which prevents a second press while it is shown.
                        loadingButton.setEnabled(false);
                        loadingButton.setClickable(false);
                        loadingButton.startLoading();
                        final AlertDialog.Builder builder = new AlertDialog.Builder(TareasActivity.this);

                        View customTitle = HelperApp.createDialogTitle(TareasActivity.this,
                                "Atención",
                                true,
                                false
                        );

                        builder.setCustomTitle(customTitle);
                        builder.setMessage("¿Confirmar la generación de la tarea?");
                        builder.setCancelable(false);
                        builder.setPositiveButton("ENVIAR", new TareasDialogListener(TareasActivity.this));
                        builder.setNeutralButton("CANCELAR", new EnableButtonClickListener(TareasActivity.this));

                        if (usuario.getPermisos().p_main_guardar_reporte.equals("1")) {
                            builder.setNegativeButton("GUARDAR", new TareasConfirmClickListener(TareasActivity.this));
                        }

                        final AlertDialog alert = builder.create();
                        alert.setOnShowListener(new NegativeButtonColorListener(alert));

                        customTitle.findViewById(R.id.ic_info).setOnClickListener(new TareasInfoClickListener(TareasActivity.this));

                        alert.show();

                        TextView messageText = (TextView) alert.findViewById(android.R.id.message);
                        Typeface.createFromAsset(TareasActivity.this.getAssets(), "fonts/coolvetica_rg.ttf");
                        messageText.setTypeface(Typeface.DEFAULT);
                    }
                }
            });
        }

        helper = new HelperApp(this);

        String localidad = clienteModel.getLocation();
        String domicilio = clienteModel.getAddress();

        // Builds "address | locality"; the separator appears only when both are non-null and
        // non-empty.
        clienteDomicilio = UiHelpers.concatThree(domicilio, domicilio == null || localidad == null || localidad.isEmpty() || domicilio.isEmpty() ? "" : " | ", localidad);

        // The day and time fields default to the current date and time.
        edit_dia.setText((String) DateFormat.format("dd/MM/yyyy", new Date()));
        edit_hora.setText((String) DateFormat.format("HH:mm", new Date()));

        try {
            boolean isVisible = valorObject.getBoolean("visible");
            if (isVisible) {
                etComentarioDinamico.setVisibility(View.VISIBLE);
                textInputCampoDinamico.setVisibility(View.VISIBLE);
            } else {
                etComentarioDinamico.setVisibility(View.GONE);
                textInputCampoDinamico.setVisibility(View.GONE);
            }
            textInputCampoDinamico.setHint(valorObject.getString("texto"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (tarea != null && tarea.getComentarioDinamico() != null) {
            etComentarioDinamico.setText(tarea.getComentarioDinamico());
        }

        items = new ArrayList();
        values = new HashMap<>();
        position = 0;

        adapter = new FormItemsAdapter(items, isReadOnly);
        recyclerView = findViewById(R.id.reciclador);
        recyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);

        recyclerView.setAdapter(adapter);

        // View mode loads the states for the task's type, shows the observation history and
        // optionally an action link. New and edit modes set up the editable inputs instead.
        if (!isNew && !isEdit) {
            if (!tarea.getTipo().equals(""))
                loadEstados(tarea.getTipo());  //cargo los estados icial para la primera carga del spinner

            historyObsView.setText(Html.fromHtml(tarea.getHistorialObservaciones()));

            if (fromReport) {
                observacionEdit.setText(tarea.getObservacion());
            }
            if (tarea.getAccion() != null && !tarea.getAccion().equals("")) {
                li_linkfunc.setVisibility(View.VISIBLE);
                HelperApp.loadActionIcon(tarea.getAccion(), tvAccion, null, usuario, false, true);
                tvAccion.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //guardo el estado de la pantalla antes de ejecutar la acción
                        Gson gson = new Gson();
                        // The task, client, type map, origin flags and state list are written to
                        // the "tarea" SharedPreferences before HelperApp.openAction runs.
                        SharedPreferences.Editor editor = getSharedPreferences("tarea", Context.MODE_PRIVATE).edit();
                        editor.putString("currenttarea", gson.toJson(tarea));
                        editor.putString("clienteModel", gson.toJson(clienteModel));
                        editor.putString("mapatipotareas", gson.toJson(tiposMap));
                        editor.putBoolean("fromreporte", fromReport);
                        editor.putBoolean("fromCalendar", fromCalendar);
                        editor.putString("listTareasEstadosModel", gson.toJson(listTareasEstadosModel));
                        editor.apply();
                        HelperApp.openAction(tarea.getAccion(), tarea.getIdCliente(), TareasActivity.this, usuario, 0, clienteModel, null);
                    }
                });
            }
        } else {
            // New tasks start from a TareasModel built for the user; edits keep the task read from
            // sharedValue.
            tarea = !isEdit ? new TareasModel(usuario) : tarea;

            fechaView.setVisibility(View.GONE);
            domicilioView.setVisibility(View.GONE);
            detalleView.setVisibility(View.GONE);

            findViewById(R.id.txtfecha).setVisibility(View.GONE);
            findViewById(R.id.txtdomicilio).setVisibility(View.GONE);

            findViewById(R.id.inputdetalle).setVisibility(View.VISIBLE);
            edit_dia.setVisibility(View.VISIBLE);
            edit_hora.setVisibility(View.VISIBLE);

            if (isEdit) {
                tipoSpinner.setVisibility(View.GONE);
                tipoView.setVisibility(View.VISIBLE);
                prioridadView.setVisibility(View.VISIBLE);
                findViewById(R.id.label_sp_tipo).setVisibility(View.GONE);
            } else {
                tipoSpinner.setVisibility(View.VISIBLE);
                tipoView.setVisibility(View.GONE);
                prioridadView.setVisibility(View.GONE);
                findViewById(R.id.label_sp_tipo).setVisibility(View.VISIBLE);
            }

            edit_dia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentManager manager = getFragmentManager();
                    FilterDateTimePickerFragment dialog = new FilterDateTimePickerFragment();

                    Bundle bundle = new Bundle();
                    bundle.putBoolean("date", true);
                    bundle.putString("filtro", "edit_dia");
                    // 2592000000 ms equals 30 days (30 × 24 × 3600 × 1000), passed to the picker
                    // as "dias".
                    bundle.putLong("dias", 2592000000L);

                    dialog.setArguments(bundle);
                    dialog.show(manager, "");
                }
            });

            edit_hora.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentManager manager = getFragmentManager();
                    FilterDateTimePickerFragment dialog = new FilterDateTimePickerFragment();

                    Bundle bundle = new Bundle();
                    bundle.putBoolean("date", false);
                    bundle.putString("filtro", "edit_hora");

                    dialog.setArguments(bundle);
                    dialog.show(manager, "");
                }
            });

            OptionSpinnerAdapter tipoAdapter = new OptionSpinnerAdapter(this);
            tipoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            tipoAdapter.addEntries(
                    HelperApp.getKeys(tiposMap),
                    HelperApp.getValues(tiposMap)
            );

            tipoSpinner.setAdapter(tipoAdapter);

            OptionSpinnerAdapter adapter = (OptionSpinnerAdapter) tipoSpinner.getAdapter();

            // New tasks load states for type code "1". Edits select the spinner entry whose key
            // matches the task's type.
            if (isNew) {
                tipoCode = "1";
            } else {
                for (int i = 0; i < tipoSpinner.getCount(); i++) {
                    if (adapter.getKey(i).equals(tarea.getTipo())) {
                        tipoCode = adapter.getKey(i);
                        tipoSpinner.setSelection(i);
                    }
                }
            }

            loadEstados(tipoCode);

            llamadoConfig = AppDatabase.getInstance(this).getConfigValue("TAREALLAMADO", usuario.getPermisos().codigoempresa);

            tipoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Each selection reloads the states. The first selection only records
                    // lastTipo. Switching to a different type while forms exist asks for
                    // confirmation, with ClearTasksConfirmListener for the new type and position
                    // and TareasSelectionListener for NO; any other change is accepted directly.
                    tipoCode = adapter.getKey(position);
                    loadEstados(tipoCode);
                    if (lastTipo.equals("")) {
                        lastTipo = tipoCode;
                        tipoPosition = position;
                        updateFormsVisibility(lastTipo);
                    } else if (!lastTipo.equals(tipoCode) && items.size() > 0) {
                        final String newType = tipoCode;
                        // confirm change tipo.. (prompt)
                        final AlertDialog.Builder m_Builder = new AlertDialog.Builder(TareasActivity.this);
                        m_Builder.setCustomTitle(
                                HelperApp.createDialogTitle(TareasActivity.this,
                                        TareasActivity.this.getString(R.string.dialog_pago_tit),
                                        false,
                                        false
                                )
                        );

                        m_Builder.setIcon(R.mipmap.ic_warning_black_24dp);
                        m_Builder.setMessage("Existen datos cargados relacionados a la tarea que ha seleccionado anteriormente. " +
                                "Si cambia el tipo de tarea, deberá completar los datos nuevamente. ¿Desea cambiar de tarea?");
                        m_Builder.setCancelable(false);

                        m_Builder.setPositiveButton("SI", new ClearTasksConfirmListener(TareasActivity.this, newType, position));
                        m_Builder.setNegativeButton("NO", new TareasSelectionListener(TareasActivity.this));

                        AlertDialog dialog = m_Builder.create();
                        dialog.show();
                    } else {
                        lastTipo = tipoCode;
                        tipoPosition = position;
                        updateFormsVisibility(lastTipo);
                    }

                    // Only type "6" asks for conformity. Other types hide the view and reset the
                    // flags, so the send checks no longer require a signature.
                    if (tipoCode.equals("6")) {
                        conformidadView.setVisibility(View.VISIBLE);
                        setupConformidad();
                    } else {
                        conformidadView.setVisibility(View.GONE);
                        // another type asks for no conformity, though type 6 was chosen before
                        confirValue = conobsValue = convalValue = "0";
                    }
                    // When the type matches TAREALLAMADO, a client with a phone number gets the
                    // call option; a client without one gets a message instead.
                    if (llamadoConfig.equals(tipoCode)) {
                        String telefono = clienteModel.getTelephone();
                        if (telefono.equals("")) {
                            msjClienteView.setVisibility(View.VISIBLE);
                            llamarCliente.setVisibility(View.GONE);
                        } else {
                            msjClienteView.setVisibility(View.GONE);
                            llamarCliente.setVisibility(View.VISIBLE);
                            llamarCliente.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String numer = clienteModel.getTelephone();
                                    // Numbers shorter than 10 characters are rejected. Otherwise
                                    // CALL_PHONE is requested when missing (request 1, continued
                                    // in onRequestPermissionsResult), or callCliente runs
                                    // directly.
                                    if (numer.length() >= 10) {
                                        if (ContextCompat.checkSelfPermission(TareasActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                            ActivityCompat.requestPermissions(TareasActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                                        } else {
                                            callCliente();
                                        }
                                    } else {
                                        Toast.makeText(
                                                TareasActivity.this,
                                                "El número de teléfono " + numer + " es incorrecto.", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    } else {
                        msjClienteView.setVisibility(View.GONE);
                        llamarCliente.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            //cargo los domicilios del cliente
            helper.cargarDomicilios(usuario.getIdUsuario(), clienteModel.getIdentificador(), usuario.getPermisos().codigoempresa);
        }


        tipoPosition = 0;

        // Existing tasks use the finalize endpoint and new tasks the create endpoint.
        endpoint = "/apph/put/tarea/finalizar";
        if (isNew) {
            endpoint = "/apph/put/tarea";   //para nuevas tareas
        }

        String result = "";
        try {
            AppDatabase appDatabase = AppDatabase.getInstance(getApplicationContext());
            Cursor cursor = appDatabase.getAppMaster("SERVER");

            // Column 3 of the SERVER master row is the base URL. With no row it stays "", and any
            // exception sets it to "ocupado".
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                result = cursor.getString(3);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = "ocupado";
        }
        serverUrl = result;

        List<String> array = new ArrayList<>();
        array.add(tarea.getId());

        formsTitle = "Formularios";
        lastTipo = "";

        String custom = AppDatabase.getInstance(TareasActivity.this)
                .getConfigValue("CRMTAREAFORM", empresaCode);

        // The CRMTAREAFORM config, when not empty, replaces the title of the forms section.
        formsTitle = custom.equals("") ? formsTitle : custom;   //agrego para obtener el nombre del form personalizado
        TextView txtvformulario = findViewById(R.id.txtformulario);
        txtvformulario.setText(formsTitle);

        progressDialog = new ProgressWaitDialog(this, getString(R.string.enviando_informacion), true);
        progressDialog.setCancelable(false);
        // setupConformidad runs before renderTarea, which calls it again for type "6".
        setupConformidad();
        renderTarea();
    }


    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.menu_add_comprobante, menu);
        // Hides the check, photo and attach items; the detail item is shown only for existing
        // tasks.
        menu.findItem(R.id.action_check).setVisible(false);
        StringViewUtils.setMenuItemsVisible(menu, R.id.action_foto, false, R.id.action_adjuntar, false);
        if (!isNew) {
            menu.findItem(R.id.action_tree).setVisible(true);
        }

        return true;
    }


    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back stores a draft when something changed and sets RESULT_OK after a
        // successful send; default handling then closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveDraft(false);
            if (saved) {
                setResult(RESULT_OK);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Opens the server-rendered detail in HtmlDetalle, only while online.
        if (id == R.id.action_tree) {
            if (HelperApp.isOnline(this, true)) {
                Intent intent = new Intent(TareasActivity.this, HtmlDetalle.class);
                intent.putExtra("id", tarea.getId());
                intent.putExtra("filename", tarea.getTitulo() + tarea.getId() + ".pdf");
                intent.putExtra("endpoint", "get/tarea/detalle");
                intent.putExtra("titulo", "Detalle");
                intent.putExtra("usuario", usuario);
                startActivity(intent);
            } else {
                Toast.makeText(TareasActivity.this, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        super.onPause();

        // tareaReceiver is registered only between onResume and onPause, so send results broadcast
        // while the screen is paused are not received.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tareaReceiver);   //desregistro el  broadcast
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                boolean granted = false;
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                            // android L or above
                            granted = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED;
                            if (!granted)
                                ActivityCompat.requestPermissions(this, HelperApp.PERMISOS_LLAMADA, 1);
                        } else {
                            // android K or below
                            granted = true;
                        }

                        if (granted) callCliente();

                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
                    }
                break;
            }
        }
    }

    /**
     * Handles "Actualizar Tareas" local broadcasts carrying the send result, and copies jsontarea,
     * idd, numero and msj into tarea. res "1" marks saved and opens the preview with sharing, "2"
     * shows a message dialog, "3" shows a confirm/cancel dialog, and any other value resets the
     * button to failed. progressDialog is dismissed in every case.
     */
    public final BroadcastReceiver tareaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            tarea.setFormularios(intent.getStringExtra("jsontarea"));
            tarea.setIdd(intent.getStringExtra("idd"));
            tarea.setNumero(intent.getStringExtra("numero"));
            Log.e("tareas", "broadcast");
            String res = intent.getStringExtra("res");
            String msj = intent.getStringExtra("msj");

            tarea.setMensaje(msj);

            switch (res) {
                case "1": // resultado ok
                    TareasActivity.this.saved = true;
                    TareasActivity.this.loadingButton.setEnabled(true);
                    TareasActivity.this.loadingButton.setClickable(true);
                    TareasActivity.this.loadingButton.loadingSuccessful();
                    TareasActivity.this.openPreview(msj, true);
                    break;
                case "2":

                    final AlertDialog alertDialog = HelperApp.createMessageDialog(TareasActivity.this, msj,
                            "Entendido", "");

                    if (null != alertDialog) {
                        alertDialog.setOnShowListener(new TareasDialogShowListener(TareasActivity.this, alertDialog));

                        alertDialog.show();
                    }

                    break;
                case "3":

                    final AlertDialog alertDialog1 = HelperApp.createMessageDialog(TareasActivity.this, msj,
                            "Confirmar", "Cancelar");
                    if (null != alertDialog1) {
                        alertDialog1.setOnShowListener(new TareasDialogShowListener2(TareasActivity.this, alertDialog1));

                        alertDialog1.show();
                    }
                    break;
                default:
                    TareasActivity.this.loadingButton.setEnabled(true);
                    TareasActivity.this.loadingButton.setClickable(true);
                    TareasActivity.this.loadingButton.loadingFailed();
                    break;
            }

            TareasActivity.this.progressDialog.dismiss();
        }
    };

    /**
     * When the phone state returns to idle, records the call as an event on the task using
     * startTime, then unregisters itself.
     */
    public final BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String state = null;
            Bundle extras = intent.getExtras();
            if (extras != null) {
                state = extras.getString(TelephonyManager.EXTRA_STATE);
                if (state != null && state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {

                    tarea.eventoModel = HelperApp.crearEvento(TareasActivity.this, startTime, 0, "");

                    unregisterReceiver(phoneStateReceiver);
                }
            }
        }
    };

    @Override
    public final void onResume() {
        super.onResume();
        //registro el broadcast de actualización de tareas
        LocalBroadcastManager local = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter("Actualizar Tareas");
        local.registerReceiver(tareaReceiver, filter);

        IntentFilter filters = new IntentFilter();
        filters.addAction("android.intent.action.PHONE_STATE");
        registerReceiver(phoneStateReceiver, filters);
    }

    @Override
    public final void onDestroy() {
        try {
            unregisterReceiver(phoneStateReceiver);
        } catch (IllegalArgumentException e) {
            // ya fue desregistrado al terminar la llamada
        }
        super.onDestroy();
    }

    @Override
    public final void onDomiciliosLoaded(ArrayList<GenericModel> domicilios) {
        // A null list falls back to the addresses returned by helper.getDomicilios.
        this.domicilios = domicilios != null ? domicilios : helper.getDomicilios(clienteModel.getIdentificador(),
                usuario.getPermisos().codigoempresa);

        if (this.domicilios.size() > 0) {
            domicilioSpinner.setVisibility(View.VISIBLE);

            OptionSpinnerAdapter adapter = new OptionSpinnerAdapter(TareasActivity.this);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // la primera opción corresponde al domicilio del cliente
            String[] keys = new String[this.domicilios.size() + 1];
            // Entries are shifted by one: spinner position i+1 holds domicilios[i]. For example,
            // two addresses give three entries with keys "0", id1 and id2.
            keys[0] = "0";
            for (int i = 0; i < this.domicilios.size(); i++) {
                keys[i + 1] = this.domicilios.get(i).getIdentificador();
            }
            String[] names = new String[this.domicilios.size() + 1];
            names[0] = clienteDomicilio;
            for (int i = 0; i < this.domicilios.size(); i++) {
                names[i + 1] = this.domicilios.get(i).getName();
            }
            adapter.addEntries(keys, names);

            domicilioSpinner.setAdapter(adapter);
        }
    }

    /**
     * Listener callbacks with no effect on this screen.
     */
    public final void onGenericListLoaded(ArrayList<GenericModel> list) {
    }

    public final void onDomiciliosEntregaLoaded(ArrayList<DomicilioEntregaModel> domicilios) {
    }
}
