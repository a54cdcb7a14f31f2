/*
 * Lists a client's surveys, lets the user open, edit, delete or send each one, and narrows the
 * list by date range. The list arrives through the intent and is rebuilt in onResult from the
 * server rows plus the surveys still queued locally. A local broadcast triggers that rebuild after
 * a send or delete. The fields encuestas, encuestasFiltradas, fechaDesde and fechaHasta are shared
 * between the filter, reset and display paths, and showEncuestas is the single point that rebinds
 * the RecyclerView adapter and the status text.
 */
package com.gartevik.glisergo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adaptadores.UiHelpers;
import adaptadores.EncuestaAdapter;
import adaptadores.StringViewUtils;

import base.BaseActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.gson.Gson;

import dialogs.AppDialogs;
import dialogs.FilterDialog2;
import dialogs.OptionsDialog2;
import dialogs.ProgressWaitDialog;

import androidx.core.content.ContextCompat;

import helper.AppDatabase;
import helper.HelperApp;
import helper.ServiceDispatcher;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import modelos.ClienteModel;
import modelos.EncuestaModel;
import modelos.UsuarioModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EncuestaConsultarActivity extends BaseActivity implements OptionsDialog2.SurveyListener, ServiceDispatcher.SearchCallback, View.OnClickListener, FilterDialog2.FilterListener
{

    /**
     * Full list for the client: replaced wholesale in onResult, trimmed on deletion, and the
     * source that applyDateFilter scans.
     */
    public ArrayList<EncuestaModel> encuestas;
    /**
     * Result of the last date filter; it starts as a copy of encuestas and is replaced, never
     * edited in place, by applyDateFilter.
     */
    public ArrayList<EncuestaModel> encuestasFiltradas;
    public RecyclerView recyclerView;
    public ClienteModel cliente;
    /**
     * Lower bound of the active date range; an empty string here or in fechaHasta means no filter
     * is active.
     */
    public String fechaDesde;
    public String fechaHasta;
    public FloatingActionMenu actionMenu;
    public FloatingActionButton sortAlphabeticButton,sortNumericButton,filterDateButton,filter4Button;
    public ProgressWaitDialog progressDialog;
    public TextView estadoText,quitarFiltrosView;
    public MenuItem filterMenuItem;
    public Menu optionsMenu;
    public ProgressWaitDialog loadingDialog;
    /**
     * Client description built in onCreate and appended after the survey count each time the
     * status text is redrawn.
     */
    public String clienteSubtitle;
    public Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Phones are locked to portrait; tablets keep free rotation.
        if(!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Intent intent= getIntent();
        encuestas =intent.getParcelableArrayListExtra("encuesta");
        cliente =intent.getParcelableExtra("cliente");

        intent.getStringExtra("from");

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Encuestas");
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EncuestaConsultarActivity.this.finish();
            }
        });

        // The separator is written first so the client's details follow it, and the helper's
        // return value becomes clienteSubtitle for later status lines.
        StringBuilder subtitle = new StringBuilder();
        subtitle.append(" | Cliente: ");

        UiHelpers.appendClient(cliente, subtitle, " | ");

        clienteSubtitle =StringViewUtils.appendClientName(cliente, subtitle);


        loadingDialog = new ProgressWaitDialog(this, "", false);

        // Empty bounds mark the no-filter state, which the status-text tap and the clear-filter
        // link both test for.
        fechaDesde = "";
        fechaHasta = "";

        actionMenu = findViewById(R.id.action_menu);
        estadoText = findViewById(R.id.estado);
        sortAlphabeticButton = (FloatingActionButton) findViewById(R.id.sort_alphabetic);
        sortNumericButton = (FloatingActionButton) findViewById(R.id.sort_numeric);

        filterDateButton = findViewById(R.id.filter);
        filter4Button = findViewById(R.id.filter4);
        FloatingActionButton filterStockButton = (FloatingActionButton) findViewById(R.id.filter_stock);

        // Only the date-filter and filter4 buttons stay in the floating menu; stock, sort and
        // filter6 are hidden for surveys.
        filterDateButton.setLabelText("Filtrar por fecha");
        filterStockButton.setVisibility(View.GONE);

        sortAlphabeticButton.setVisibility(View.GONE);
        sortNumericButton.setVisibility(View.GONE);
        FloatingActionButton filter6 = findViewById(R.id.filter6);
        filter6.setVisibility(View.GONE);

        filterDateButton.setOnClickListener(this);
        filter4Button.setOnClickListener(this);

        // Closing the floating menu restores the toolbar icons and hides the menu entirely,
        // undoing what the filter toolbar action did when it opened it.
        actionMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                if (!opened) {
                    setToolbarIconsVisible(true);
                    actionMenu.setVisibility(View.GONE);
                }
            }
        });

        // Tapping the status line pops up the active date range, converted to dd/MM/yyyy; with no
        // range set the tap does nothing.
        estadoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //mostrar los rangos
                if (fechaDesde.equals("") || fechaHasta.equals("")) {
                    
                } else {
                    ArrayList itemsList = new ArrayList();
                    String format = "yyyy-MM-dd";
                    // A colon means the stored bounds carry a time part, so the longer pattern is
                    // needed to parse them.
                    if(fechaDesde.contains(":")){
                        format="yyyy-MM-dd HH:mm:ss";
                    }

                    String fechaDesde2=HelperApp.convertDate(fechaDesde,format,"dd/MM/yyyy");
                    String fechaHasta2=HelperApp.convertDate(fechaHasta,format,"dd/MM/yyyy");

                    ArrayList<String> items=new ArrayList<String>();
                    items.add(fechaDesde2+" - "+fechaHasta2);

                    AppUtils.addPairToList("Fecha",items,itemsList);
                    HelperApp.buildFilterPopup(EncuestaConsultarActivity.this,estadoText,itemsList).show();
                }
            }
        });

        quitarFiltrosView = findViewById(R.id.quitarfiltros);
        // Clearing the filter redraws the full list, and showEncuestas hides this link again, then
        // empties both bounds so a later tap on the status line shows nothing.
        quitarFiltrosView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterDateButton.setColorNormalResId(R.color.colorAccent);
                showEncuestas(encuestas);
                fechaDesde = "";
                fechaHasta = "";
            }
        });

        recyclerView = findViewById(R.id.reciclador);
        LinearLayoutManager lManager = UiHelpers.createLayoutManager(recyclerView, true, 1);
        recyclerView.setLayoutManager(lManager);

        //listener para cuando se scrollea la lista de encuestas
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                // The menu button comes back only once scrolling stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    actionMenu.showMenuButton(true);
                }


                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scrolling down always hides the button; scrolling up hides it only while it is
                // still shown, and any scroll closes an open menu.
                if (dy > 0 || (dy < 0 && actionMenu.isShown())) {
                    actionMenu.hideMenuButton(true);
                }

                actionMenu.close(true);


            }
        });

        encuestasFiltradas =new ArrayList<EncuestaModel>(encuestas);

        showEncuestas(encuestas);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so setToolbarIconsVisible can toggle items later; before this runs the field is
        // null.
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.menu_recibo_consulta, menu);

        filterMenuItem = menu.findItem(R.id.action_filtro);
        //mostrar la cuenta corriente solo si tiene permiso
        MenuItem menuRecibos = menu.findItem(R.id.action_cuentacorriente);
        // The current-account entry is shown only when the user holds that permission;
        // setToolbarIconsVisible keeps that rule when re-showing icons.
        menuRecibos.setVisible(usuario.getPermisos().isPermisoClienteCtaCte());
        if (HelperApp.usesAlternateHome(this)) {
            MenuItem itemHome = menu.findItem(R.id.action_home);
            HelperApp.setReturnToTaskItem(itemHome);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Home goes to the alternate home when configured, otherwise to the normal home for
            // this user's screen type.
            case R.id.action_home:
                if (HelperApp.usesAlternateHome(this)) {
                    HelperApp.openAlternateHome(this, usuario);
                } else {
                    HelperApp.openHome(this, HelperApp.getScreenType(this, usuario), "", usuario);
                }
                break;
            // Opening the filter menu hides the toolbar actions and back arrow until the menu's
            // toggle listener sees it close.
            case R.id.action_filtro:
                setToolbarIconsVisible(false);
                actionMenu.setVisibility(View.VISIBLE);
                actionMenu.open(true);
                break;
            case R.id.action_cuentacorriente:
                Intent intent = new Intent(this, FichaActivity.class);
                intent.putExtra("usuario", usuario);
                intent.putExtra("cliente", cliente);
                // A value of -1 is passed as the origin marker for the account screen.
                intent.putExtra("from", -1);
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {


        // Any touch anywhere in the activity closes the floating menu before normal dispatch
        // continues.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            actionMenu.close(true);
        }

        return super.dispatchTouchEvent(ev);
    }


    @Override
    public void onPause() {
        super.onPause();
        // The receiver is live only between onResume and onPause, so refresh broadcasts sent while
        // the screen is in the background are not handled here.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        final IntentFilter filter = new IntentFilter("Actualizar Encuesta");
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, filter);
    }

    /**
     * Fired after a send or delete finishes. It closes the wait dialog that onSurveySelected
     * opened, shows any message from the extra "msj", then reloads. Online it fetches the client's
     * surveys for the company, and the answer comes back through onResult. Offline it calls
     * onResult directly with null, so the list is rebuilt from pending local rows only.
     */
    public final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {



            loadingDialog.dismiss();

            final String msj = intent.hasExtra("msj") ? intent.getStringExtra("msj") : "";

            if (!msj.equals("")) {

                HelperApp.createMessageDialog(EncuestaConsultarActivity.this, msj, "Confirmar", "").show();
            }

            if (HelperApp.isOnline(EncuestaConsultarActivity.this, true)) {
                // Any earlier progress dialog is dismissed first so only one stays on screen;
                // onResult dismisses this one.
                if (progressDialog != null)
                    progressDialog.dismiss();
                progressDialog = new ProgressWaitDialog(EncuestaConsultarActivity.this, getString(R.string.obteniendo_informacion), true);
                progressDialog.show();

                new ServiceDispatcher(EncuestaConsultarActivity.this).fetchEncuestas(cliente.getIdentificador(), cliente.getIdweb(), EncuestaConsultarActivity.this, false, usuario.getPermisos().codigoempresa);

            } else
                onResult("buscar_encuestas", null);

        }
    };

    @Override
    public void onSurveySelected(String option, EncuestaModel encuesta) {

        switch (option) {

            case "Detalle":
                // An empty id means the survey never reached the server, and the preview is opened
                // without sharing.
                boolean share = !encuesta.id.equals("");
                Intent intent = new Intent(getApplicationContext(), EncuestaPreview.class);
                intent.putExtra("encuesta", encuesta);
                intent.putExtra("share", share);
                startActivity(intent);
                break;
            case "Editar":
                Intent intent2 = new Intent(EncuestaConsultarActivity.this, EncuestaActivity.class);
                intent2.putExtra("cliente", encuesta.clientemodel);
                intent2.putExtra("usuario", usuario);
                intent2.putExtra("encuesta", encuesta);
                intent2.putExtra("mode", "Editar");
                startActivity(intent2);
                break;
            case "Borrar":

                // A survey without a server id exists only in the pending table. It is deleted
                // there by its fecha, a notification reports the outcome, and the list is redrawn
                // at once. A survey with an id is sent as a delete request, removed from the list,
                // and the wait dialog stays up until the refresh broadcast arrives.
                if (encuesta.id.equals(""))

                {
                    int result = AppDatabase.getInstance(getBaseContext()).deletePending(encuesta.fecha, "", "encuesta", encuesta.enviada, true);
                    String ventaID = encuesta.id;

                    int notificationID = HelperApp.getNotificationId(ventaID);
                    if (result > 0) {
                        HelperApp.showNotification(getApplicationContext(), "Encuesta", String.format("%s | Borrado", encuesta.fecha), notificationID, R.color.noti_verde, false, encuesta.fecha, "encuesta", "Borrar", encuesta.enviada, -1,"","","",null,encuesta);

                        encuestas.remove(encuesta);
                    } else {
                        HelperApp.showNotification(getApplicationContext(), "Encuesta", String.format("%s | Error al borrar", encuesta.fecha), notificationID, R.color.noti_rojo, false, encuesta.fecha, "encuesta", "Borrar", encuesta.enviada, -1,"","","",null,encuesta);

                    }
                    showEncuestas(encuestas);
                } else
                {
                    new ServiceDispatcher(this).sendEncuesta(encuesta, "Borrar", 0, 1, usuario.getIdentificador(), usuario.getPermisos().codigoempresa);
                    encuestas.remove(encuesta);
                    loadingDialog.show();
                }
                break;

            case "Enviar":
                if (HelperApp.isOnline(this, true)) {
                    String funcion = "Enviar";
                    // A survey that already has a server id is sent as an edit rather than as a
                    // new submission.
                    if (encuesta.id != null && !encuesta.id.equals("")) {
                        funcion = "Editar";
                    }
                    new ServiceDispatcher(this).sendEncuesta(encuesta, funcion, 1, 0, usuario.getIdentificador(), usuario.getPermisos().codigoempresa);
                    loadingDialog.show();
                } else {
                    Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_LONG).show();

                }
                break;

        }
    }

    @Override
    public void onResult(String funcion, JSONArray result) {


        // Only the survey search is handled; other function names fall through with no effect.
        switch (funcion) {

            case "buscar_encuestas":

                if (progressDialog != null)
                    progressDialog.dismiss();

                ArrayList<EncuestaModel> nEncuestas =SqlAppender.newList();


                // sin conexion el resultado es null y solo se cargan las pendientes
                for (int i = 0; result != null && i < result.length(); i++) {

                    // Each row holds the survey JSON under "json" plus separate id, estado,
                    // nombre, descs and numero fields. A row whose "json" is not valid JSON is
                    // skipped. If a later field is missing, the exception is logged and the
                    // already parsed model is still added, with that field and the ones after it
                    // left as empty strings.
                    EncuestaModel encuestamodel = null;
                    String enviada = "", id="", estado="", nombre="", descs="", numero="";
                    JSONObject fila = null;

                    try {
                        fila = new JSONObject(result.getString(i));
                        if (!HelperApp.isValidJson(fila.getString("json")))
                            continue;
                        encuestamodel = new Gson().fromJson(fila.getString("json"), EncuestaModel.class);
                        id = fila.getString("id");
                        estado = fila.getString("estado");
                        nombre = fila.getString("nombre");
                        descs = fila.getString("descs");
                        numero = fila.getString("numero");

                    } catch (JSONException e) {
                        Log.i("SetPedidosOnDemand", "Error parseando JSON " + e.getMessage());
                    }

                    if (encuestamodel != null) {
                        // enviada is taken from the id inside the embedded JSON before that id is
                        // overwritten with the row's id, so "1" marks a survey whose stored copy
                        // already had a server id.
                        enviada = encuestamodel.id.equals("") ? "" : "1";
                        encuestamodel.enviada = enviada;
                        encuestamodel.id = id;
                        encuestamodel.estado = estado;
                        encuestamodel.setNombre(nombre);
                        encuestamodel.setDesc(descs);
                        encuestamodel.setNroEncuesta(numero);

                        nEncuestas.add(encuestamodel);
                    }
                }

                // The old list is discarded here, before pending surveys are merged in.
                encuestas = nEncuestas;


                //buscar las encuestas pendientes del cliente y la empresa
                AppDatabase database = AppDatabase.getInstance(this);
                // Pending rows are kept only when they belong to both this client and the user's
                // company code.
                String codigoempresa = usuario.getPermisos().codigoempresa;
                ArrayList<EncuestaModel> pendientes = new ArrayList<EncuestaModel>();
                ArrayList<EncuestaModel> encuestasPendientes = new ArrayList<EncuestaModel>();
                Cursor cursor = database.getTableRows("pending");
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        // In the pending table, column 2 holds the row type and column 1 the
                        // serialized model; rows of other types are ignored.
                        if (cursor.getString(2).equals("encuesta")) {
                            EncuestaModel pendiente = null;
                            if (cursor.getString(1) != null) {
                                pendiente = new Gson().fromJson(cursor.getString(1), EncuestaModel.class);
                            }
                            if (pendiente != null) {
                                pendientes.add(pendiente);
                            }
                            // pendientes never holds more than the current row's model, because it
                            // is cleared after each check.
                            for (int j = 0; j < pendientes.size(); j++) {
                                if (pendientes.get(j).clientemodel.getIdentificador().equals(cliente.getIdentificador())
                                        && pendientes.get(j).empresa.equals(codigoempresa)) {
                                    encuestasPendientes.add(pendientes.get(j));
                                }
                            }
                            pendientes.clear();
                        }
                    } while (cursor.moveToNext());
                }
                if (cursor != null) {
                    cursor.close();
                }

                //agregar las encuestas pendientes que no esten en el servidor
                for (int i = 0; i < encuestasPendientes.size(); i++) {

                    // Pending and server surveys are matched only by their fecha string, which is
                    // why this variable holds a date despite its name.
                    String vendedor = encuestasPendientes.get(i).fecha;
                    boolean existe = false;

                    //check si la encuesta pendiente esta en la del server
                    for (EncuestaModel item : encuestas) {

                        if (item.fecha.equals(vendedor)) {//existe

                            existe = true;
                            break;
                        }
                    }
                    // A pending survey that the server already has is deleted locally. If that
                    // delete removes no row, the survey is still shown, marked as unsent with "0".
                    if (existe) {
                        //borrar la encuesta pendiente solo si existe en el servidor
                        int resultPedido = database.deletePending(encuestasPendientes.get(i).fecha, "", "encuesta", encuestasPendientes.get(i).enviada, false);
                        if (resultPedido == 0) {
                            encuestasPendientes.get(i).enviada = "0";
                            encuestas.add(encuestasPendientes.get(i));
                        }

                    } else {
                        encuestasPendientes.get(i).enviada = "0";
                        encuestas.add(encuestasPendientes.get(i));
                    }
                }

                // With nothing to show, a no-items dialog appears and the method returns without
                // touching the adapter, so the RecyclerView keeps whatever it displayed before.
                boolean existenEncuestas = encuestas.size() > 0;
                if (!existenEncuestas) {
                    new AppDialogs(this).showNoItems(cliente.getName(), "Encuestas");
                    return;
                }

                showEncuestas(encuestas);
                break;
        }

    }


    /**
     * An empty list only raises the no-items dialog and leaves the current adapter and status text
     * as they are. A non-empty list gets a new adapter and a count line such as "1 Encuesta" or "3
     * Encuestas" followed by clienteSubtitle, and the clear-filter link is hidden. Callers that
     * show a filtered view must therefore redraw the status text and link afterwards.
     */
    public void showEncuestas(ArrayList<EncuestaModel> encuestas) {

        //checkear que existan encuestas
        if (encuestas.size() == 0) {

            new AppDialogs(this).showNoItems(cliente.getName(), "Encuesta");

        } else {
            boolean editar = false;
            boolean eliminar = false;


            // The permission string needs at least two characters: the first enables editing and
            // the second deletion, each only when it is "1".
            String permisos = usuario.getPermisos().p_pedidos_editdelete;
            editar = permisos.substring(0, 1).equals("1");
            eliminar = permisos.substring(1, 2).equals("1");
            boolean incluirCodigo = usuario.isSuperUser();
            EncuestaAdapter adapterEncuesta = new EncuestaAdapter(encuestas, EncuestaConsultarActivity.this, editar, eliminar, incluirCodigo);

            recyclerView.setAdapter(adapterEncuesta);
            UiHelpers.appendToView(new StringBuilder().append(encuestas.size()).append(encuestas.size() == 1 ? " Encuesta" : " Encuestas"), clienteSubtitle, estadoText);
            quitarFiltrosView.setVisibility(View.GONE);
        }
    }

    /**
     * Index 0 and 1 of the result hold the start and end dates in dd/MM/yyyy; they are stored as
     * yyyy-MM-dd, which is the format applyDateFilter parses.
     */
    @Override
    public void onFilterApplied(ArrayList<Object> result, boolean date) {

        String fechaDesdeAux = result.get(0).toString();
        String fechaHastaAux = result.get(1).toString();

        fechaDesde = HelperApp.convertDate(fechaDesdeAux, "dd/MM/yyyy", "yyyy-MM-dd");
        fechaHasta = HelperApp.convertDate(fechaHastaAux, "dd/MM/yyyy", "yyyy-MM-dd");
        applyDateFilter();
    }

    @Override
    public void onFilterCancelled(boolean b) {

    }

    /**
     * Keeps each survey whose day lies within fechaDesde and fechaHasta, both inclusive. Each
     * survey's timestamp is cut to its day before comparing, so a survey saved late in the evening
     * of the end day still matches. A survey whose fecha cannot be parsed is logged and left out.
     */
    public void applyDateFilter() {
        filterDateButton.setColorNormalResId(R.color.colorPrimary);
        String formatterString = "yyyy-MM-dd";
        ArrayList<EncuestaModel> selectedList = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat(formatterString);

        for (EncuestaModel item : encuestas) {
            try {
                String parsedDate = HelperApp.convertDate(item.fecha, "yyyy-MM-dd HH:mm:ss", formatterString);

                Date date = format.parse(parsedDate);
                Date dateDesde = format.parse(fechaDesde);
                Date dateHasta = format.parse(fechaHasta);

                // Both ends are inclusive, so surveys dated exactly on fechaDesde or fechaHasta
                // fall inside the range.
                boolean fDesde = date.compareTo(dateDesde) >= 0 ? true : false;
                boolean fHasta = dateHasta.compareTo(date) >= 0 ? true : false;


                if (fDesde && fHasta) {
                    selectedList.add(item);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        //setear la nueva lista filtrada

        encuestasFiltradas =selectedList;

        // showEncuestas does nothing on an empty result, so the adapter is cleared here to stop
        // the unfiltered rows from staying visible.
        showEncuestas(encuestasFiltradas);
        if (encuestasFiltradas.size() == 0) {
            recyclerView.setAdapter(null);
        }
        recyclerView.scrollToPosition(0);
        int n = encuestasFiltradas.size();

        // These lines run after showEncuestas on purpose: they overwrite its plain count with the
        // filtered count plus " | Filtros Activos", and show the clear-filter link that
        // showEncuestas hid.
        actionMenu.setMenuButtonColorNormalResId(R.color.colorPrimary);
        StringViewUtils.appendToView(UiHelpers.newBuilderWithInt(n), n==1?" Encuesta":" Encuestas", " | Filtros Activos", estadoText);
        quitarFiltrosView.setVisibility(View.VISIBLE);
        filterMenuItem.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter_active));
        HelperApp.styleStatusText(this, estadoText);

    }

    //ocultar los items del toolbar antes de realizar una busqueda
    public void setToolbarIconsVisible(boolean visible) {
        // Any exception while hiding or showing items is caught and logged, for example when
        // optionsMenu is still null because onCreateOptionsMenu has not run yet.
        try {
            optionsMenu.findItem(R.id.action_filtro).setVisible(visible);
            optionsMenu.findItem(R.id.action_home).setVisible(visible);
            MenuItem menuRecibos = optionsMenu.findItem(R.id.action_cuentacorriente);
            boolean showFicha = false;
            showFicha = usuario.getPermisos().isPermisoClienteCtaCte();
            menuRecibos.setVisible(showFicha && visible);

            // The back arrow is removed while the filter menu is open and restored when it closes.
            if(visible){
                toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
            }else{
                toolbar.setNavigationIcon(null);
            }


        } catch (Exception e) {
            Log.e("productos", "no se pudo ocultar los iconos");
        }
    }

    @Override
    public void onClick(View view) {
        // The menu is closed before the click is handled, so its toggle listener restores the
        // toolbar icons.
        actionMenu.close(true);
        switch (view.getId()) {
            case R.id.filter: {

                //mostrar dialog con filtros por fecha
                String[] items = new String[]{
                        getString(R.string.dialog_opcion_fecha_hoy),
                        getString(R.string.dialog_opcion_fecha_semana),
                        getString(R.string.dialog_opcion_fecha_mes),
                        getString(R.string.dialog_opcion_fecha_dias),
                        getString(R.string.dialog_opcion_fecha_personalizado)
                };
                // The five quick-range choices are handled by DateRangeDialogListener, and the
                // neutral button resets through EncuestaResetListener. The dialog cannot be
                // dismissed by tapping outside it, so one of its buttons or items must be used.
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));
                builder.setTitle("FILTRO DE FECHAS");
                DialogInterface.OnClickListener listener = new DateRangeDialogListener(this);

                builder.setItems(items, listener);

                builder.setCancelable(false);
                builder.setPositiveButton("SALIR", new EmptyDialogClickListener6());
                builder.setNeutralButton("QUITAR FILTRO", new EncuestaResetListener(this));
                AlertDialog alertDialog = builder.create();
                alertDialog.setOnShowListener(new dialogs.RedButtonShowListener(alertDialog));
                alertDialog.show();
                break;
            }
        }
    }

    @Override
    public void goHome() {
        // Always goes to the standard home for this user's screen type, without checking for the
        // alternate home used by the toolbar action.
        UsuarioModel usuario = this.usuario;
        HelperApp.openHome(this, HelperApp.getScreenType(this, usuario), "", usuario);
    }
}
