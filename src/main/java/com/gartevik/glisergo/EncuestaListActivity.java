/*
 * Lists the surveys available to one client, lets the user start one, read its description or
 * narrow the list by a date range. onCreate reads the client and user from the launching intent
 * and either asks ServiceDispatcher for the client's survey ids, answering through onResult, or
 * calls onResult directly with an empty array. onResult loads the matching surveys from the local
 * SQLite database into encuestas and hands them to showSurveys. A chosen date range is stored in
 * filtro_desde and filtro_hasta, applied by applyDateFilter into filtradas, and undone by
 * clearFilters. updateFilterState keeps the status text, the floating menu colour and the toolbar
 * filter icon in step with whether a filter is active.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adaptadores.UiHelpers;
import adaptadores.EncuestaAdapter2;
import adaptadores.StringViewUtils;

import base.BaseActivity;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.gson.Gson;

import dialogs.AppDialogs;
import dialogs.FilterDialog2;
import dialogs.ProgressWaitDialog;

import helper.AppDatabase;
import helper.HelperApp;
import helper.SilentDialogListener;
import helper.ServiceDispatcher;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import modelos.ClienteModel;
import modelos.EncuestabaseModel;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Acts as its own service callback, click handler, filter dialog listener and adapter listener, so
 * the dialogs and the adapter report back to the methods of this one instance and share its
 * fields.
 */
public class EncuestaListActivity extends BaseActivity implements ServiceDispatcher.SearchCallback, View.OnClickListener, FilterDialog2.FilterListener, EncuestaAdapter2.EncuestaListener {

    public RecyclerView recyclerView;
    /**
     * Full survey list from the last onResult; date filtering always starts from this list, never
     * from a previous filtered result.
     */
    public ArrayList<EncuestabaseModel> encuestas;
    /**
     * Subset currently shown after a date filter, or the same list as encuestas after
     * clearFilters.
     */
    public ArrayList<EncuestabaseModel> filtradas;
    public Toolbar toolbar5;
    public Menu menu;
    public ClienteModel clienteModel;
    public ProgressWaitDialog progress;
    public FloatingActionMenu fMenu;
    public TextView text_estado;
    public TextView linkQuitarFiltros;
    /**
     * from holds the client suffix for the status text, built in onCreate; the two filter bounds
     * are yyyy-MM-dd strings, or empty while no range has been chosen.
     */
    public String from, filtro_desde, filtro_hasta;
    public MenuItem filterItem;
    public FloatingActionButton fab_alfabetico, fab_numerico, fab_fecha, fab_quitar_filtros, fab_sin_filtro;
    /**
     * Survey last picked through onEncuestaSelected, kept in a field so the dialog's click
     * listener can read it after this method returns.
     */
    public EncuestabaseModel encuestabaseModel;

    /**
     * Any touch-down anywhere closes the floating action menu first; the event is still passed on,
     * so the touched view handles it as usual.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            fMenu.close(true);
        }
        return super.dispatchTouchEvent(event);
    }


    /**
     * Opens a one-option menu for the picked survey; choosing "Ver detalle" shows its description
     * in a second dialog.
     */
    @Override
    public final void onEncuestaSelected(EncuestabaseModel encuesta) {
        encuestabaseModel = encuesta;
        // The switch below matches on the option text itself, so renaming an entry here without
        // renaming its case makes that option do nothing.
        final String[] opcionesMenuContextual = {"Ver detalle"};
        final androidx.appcompat.app.AlertDialog.Builder alertmenuBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
        View titleView = HelperApp.createDialogTitle(this, null, false, false);

        alertmenuBuilder.setCustomTitle(titleView).setItems(opcionesMenuContextual, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int posicion) {

                switch (opcionesMenuContextual[posicion]) {
                    case "Ver detalle":
                        Dialog alerDetalle = null;
                        String desc_detalle = encuestabaseModel.descripcion;
                        // An empty description leaves alerDetalle null, so choosing the option
                        // then shows nothing at all.
                        if (!desc_detalle.equals("")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(EncuestaListActivity.this);
                            TextView descripcionComp = new TextView(EncuestaListActivity.this);
                            // The description is rendered as HTML, so tags in it become formatting
                            // rather than literal text.
                            descripcionComp.setText(Html.fromHtml(desc_detalle));
                            descripcionComp.setTextColor(getResources().getColor(R.color.black));

                            ViewGroup container = new FrameLayout(EncuestaListActivity.this);
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams
                                    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            int margin = getResources().getDimensionPixelSize(R.dimen.dialog_margin);
                            params.topMargin = margin;
                            params.bottomMargin = margin;
                            params.rightMargin = margin;
                            params.leftMargin = margin;
                            descripcionComp.setLayoutParams(params);
                            container.addView(descripcionComp);

                            View titleView = HelperApp.createDialogTitle(EncuestaListActivity.this, "Ver detalle", false, false);

                            builder.setCustomTitle(titleView);
                            builder.setView(container)
                                    .setCancelable(false)
                                    .setPositiveButton("Ok", new SilentDialogListener());

                            alerDetalle = builder.create();
                        }
                        if (alerDetalle != null)
                            alerDetalle.show();
                        break;
                }

            }
        });

        androidx.appcompat.app.AlertDialog alertmenu = alertmenuBuilder.create();
        alertmenu.show();

    }

    /**
     * Every click first closes the floating menu; the date button then opens the range dialog and
     * the remove-filters button resets the list.
     */
    @Override
    public void onClick(View v) {
        fMenu.close(true);
        switch (v.getId()) {
            case R.id.filter:
                String[] itemsopciones = {getString(R.string.dialog_opcion_fecha_hoy),
                        getString(R.string.dialog_opcion_fecha_semana),
                        getString(R.string.dialog_opcion_fecha_mes),
                        getString(R.string.dialog_opcion_fecha_dias),
                        getString(R.string.dialog_opcion_fecha_personalizado)};

                final androidx.appcompat.app.AlertDialog.Builder alertmenuBuilder = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));

                alertmenuBuilder.setTitle("FILTRO DE FECHAS");
                alertmenuBuilder.setItems(itemsopciones, new DateFilterDialogListener2(this));
                alertmenuBuilder.setCancelable(false);
                alertmenuBuilder.setPositiveButton("SALIR", new NoOpDialogClickListener8());
                // The neutral button offers removing the filter straight from the range dialog, so
                // the user does not have to reopen the floating menu.
                alertmenuBuilder.setNeutralButton("QUITAR FILTRO", new ResetFiltersClickListener(this));

                androidx.appcompat.app.AlertDialog alertmenu = alertmenuBuilder.create();

                alertmenu.setOnShowListener(new NegativeButtonColorListener2(alertmenu));
                alertmenu.show();
                break;
            case R.id.filter4:
                clearFilters();
                break;
        }
    }

    /**
     * Starts the tapped survey: the row's identificador text is matched against encuestas, and
     * only the first survey with an equal id is launched in EncuestaActivity in "Enviar" mode
     * together with the client and user; if no id matches, nothing happens.
     */
    @Override
    public void onClickContent(View v) {
        //empieza encuesta
        final TextView id_encuesta_view = (TextView) v.findViewById(R.id.identificador);
        String id = id_encuesta_view.getText().toString();
        EncuestabaseModel encuesta;
        for (int i = 0; i < encuestas.size(); i++) {
            encuesta = encuestas.get(i);
            if (id.equals(encuesta.id)) {
                Intent new_activity = new Intent(this, EncuestaActivity.class);
                new_activity.putExtra("encuesta base", encuesta);
                new_activity.putExtra("cliente", clienteModel);
                new_activity.putExtra("usuario", usuario);
                new_activity.putExtra("mode", "Enviar");
                startActivity(new_activity);
                break;
            }
        }

    }

    /**
     * Callback for the survey search, and also called directly from onCreate with an empty array
     * when the service is not used, so both paths fill the list the same way.
     */
    @Override
    public final void onResult(String type, JSONArray result) {
        // The progress dialog exists only when the service was called, hence the null check.
        if (progress != null) progress.dismiss();

        SQLiteOpenHelper database = AppDatabase.getInstance(this);
        String empresa = usuario.getPermisos().codigoempresa;
        String vendedor = usuario.getIdUsuario();
        String cliente = clienteModel.getIdentificador();
        String where;
        // With no ids from the service, the query falls back to every survey of the user's
        // company.
        if (result.length() == 0) {
            where = UiHelpers.concatTwo(" where e.empresa=", empresa);
        } else {
            // Restrict the query to the survey ids returned by the service
            String ids = "";
            for (int i = 0; i < result.length(); i++) {
                try {
                    // Builds a comma list, for example ids 3 and 7 give "3,7," whose trailing
                    // comma is passed to trimEnd; an element that is not an int is skipped with a
                    // stack trace.
                    ids = ids + result.getInt(i) + ",";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            where = ids.length() > 0 ? UiHelpers.concatThree(" where e.Id in (", UiHelpers.trimEnd(ids, 1, 0), ")") : ids;
        }
        // The LEFT JOIN keeps every survey and adds the user's marked data for this client when
        // there is one; the two bind values fill the userid and clienteid placeholders in that
        // order.
        Cursor cursor = database.getReadableDatabase()
                .rawQuery(UiHelpers.concatThree("SELECT e.Id as _id, e.Data as data, em.Data from encuestas e LEFT JOIN encuestamarcada em ON em.id=e.id AND em.userid=? AND em.clienteid=? ",
                        where, " order by e.fechadesde"), new String[]{vendedor, cliente});
        ArrayList<EncuestabaseModel> list = new ArrayList<>();
        try {
            // Column 1 holds the survey as JSON and is parsed with Gson; column 2 is the joined
            // marked data, null when no marked row matched.
            if (cursor.moveToFirst()) {
                do {
                    String data = cursor.getString(1);
                    EncuestabaseModel model = new Gson().fromJson(data, EncuestabaseModel.class);
                    model.jsonmarcada = cursor.getString(2);
                    list.add(model);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // A failure while reading stops the loop but keeps the surveys parsed so far, and the
            // finally block closes the cursor in every case.
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        // The full list is replaced on every result, so any earlier filter is dropped and the list
        // shown unfiltered.
        encuestas = list;
        if (encuestas.size() > 0) {
            showSurveys(encuestas);
        } else {
            new AppDialogs(this).showNoItems(clienteModel.getName(), "Encuestas");
        }
    }

    /**
     * An empty list shows the no-items dialog and an empty adapter. The status text is left as
     * it was.
     */
    public final void showSurveys(ArrayList<EncuestabaseModel> encuestas) {
        // For a non-empty list the status text reads, for example, "1 Encuesta" or "4 Encuestas"
        // followed by the client suffix in from.
        if (encuestas.size() == 0) {
            recyclerView.setAdapter(new EncuestaAdapter2(this, encuestas));
            new AppDialogs(this).showNoItems(clienteModel.getName(), "Encuestas");
        } else {

            EncuestaAdapter2 adaptador = new EncuestaAdapter2(this, encuestas);

            recyclerView.setAdapter(adaptador);
            StringBuilder totalArt = new StringBuilder();
            totalArt.append(encuestas.size());
            boolean singular = encuestas.size() == 1;
            totalArt.append(singular ? " Encuesta" : " Encuestas");

            UiHelpers.appendToView(totalArt, from, text_estado);
            linkQuitarFiltros.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up the toolbar, the floating filter menu, the status text and the list, then starts
     * loading the surveys.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones are locked to portrait; tablets keep free rotation.
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        if (!isTablet)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Intent i = getIntent();

        clienteModel = i.getParcelableExtra("cliente");
        usuario = i.getParcelableExtra("usuario");
        i.getStringExtra("from");

        toolbar5 = (Toolbar) findViewById(R.id.toolbar);

        String titulo = "Encuestas";

        toolbar5.setTitle(titulo);
        setSupportActionBar(toolbar5);
        String clienteNombre;
        if (clienteModel.getIdentificador().equals("")) {
            clienteNombre = "Otro";
        } else {
            StringBuilder nombre = new StringBuilder();
            UiHelpers.appendClient(clienteModel, nombre, " | ");
            clienteNombre = StringViewUtils.appendClientName(clienteModel, nombre);
        }

        // For a client with an empty identificador the suffix reads " | Cliente: Otro".
        from = " | Cliente: " + clienteNombre;

        toolbar5.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar5.setNavigationOnClickListener(new FinishActivityClickListener3(this));
        // Empty bounds mean no date filter, which the status text click handler checks before
        // showing anything.
        filtro_desde = "";
        filtro_hasta = "";

        fMenu = findViewById(R.id.action_menu);
        text_estado = findViewById(R.id.estado);
        fab_alfabetico = findViewById(R.id.sort_alphabetic);
        fab_numerico = findViewById(R.id.sort_numeric);
        fab_fecha = findViewById(R.id.filter);
        fab_quitar_filtros = findViewById(R.id.filter4);
        fab_sin_filtro = findViewById(R.id.filter8);
        final FloatingActionButton fab_stock = findViewById(R.id.filter_stock);

        fab_fecha.setLabelText("Filtrar por fecha");

        // Only the date filter and remove-filter buttons stay visible; sorting, stock and quantity
        // buttons are hidden for surveys.
        fab_stock.setVisibility(View.GONE);
        fab_alfabetico.setVisibility(View.GONE);
        fab_numerico.setVisibility(View.GONE);

        findViewById(R.id.filter6).setVisibility(View.GONE);//cantidades

        fab_fecha.setOnClickListener(this);
        fab_quitar_filtros.setOnClickListener(this);

        // The floating menu is visible only while open: closing it hides the menu view and brings
        // back the toolbar items hidden by the action_filtro handler.
        fMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                if (!opened) {
                    setFilterMenuVisible(true);
                    fMenu.setVisibility(View.GONE);
                }
            }
        });
        linkQuitarFiltros = findViewById(R.id.quitarfiltros);

        linkQuitarFiltros.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFilters();
            }
        });
        // Tapping the status text shows a popup with the active date range, converted to
        // dd/MM/yyyy.
        text_estado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filtro_desde.equals("") || filtro_hasta.equals("")) return;
                ArrayList titulosValores = new ArrayList<>();


                String dateFormat = "yyyy-MM-dd";
                // A colon in the start bound is taken as a stored time of day, so the longer
                // pattern is used to parse both bounds.
                boolean hasTime = filtro_desde.contains(":");
                if (hasTime)
                    dateFormat = "yyyy-MM-dd HH:mm:ss";
                String desde = HelperApp.convertDate(filtro_desde, dateFormat, "dd/MM/yyyy");
                String hasta = HelperApp.convertDate(filtro_hasta, dateFormat, "dd/MM/yyyy");
                ArrayList<String> valores = new ArrayList<>();
                valores.add(desde + " - " + hasta);
                AppUtils.addPairToList("Fecha", valores, titulosValores);

                HelperApp.buildFilterPopup(EncuestaListActivity.this, text_estado, titulosValores).show();

            }
        });


        recyclerView = (RecyclerView) findViewById(R.id.reciclador);

        LinearLayoutManager layoutManager = UiHelpers.createLayoutManager(recyclerView, true, 1);
        recyclerView.setLayoutManager(layoutManager);

        // Scrolling down hides the floating menu button, as does scrolling up while it is shown;
        // it reappears when scrolling stops, and any scroll closes the open menu.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    fMenu.showMenuButton(true);
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                if (dy > 0 || (dy < 0 && fMenu.isShown()))
                    fMenu.hideMenuButton(true);
                fMenu.close(true);
            }
        });
        // The second argument is passed through to HelperApp.isOnline.
        boolean connected = HelperApp.isOnline(this, true);

        // Only a connected client with a non-empty idusuario or idweb goes to the service.
        if (connected && (!clienteModel.getIdusuario().equals("")
                || !clienteModel
                .getIdweb().equals(""))) {
            // Any earlier progress dialog is dismissed before a new one replaces it, so at most
            // one is tracked.
            if (progress != null)
                progress.dismiss();
            progress = new ProgressWaitDialog(this, getString(R.string.buscando_encuestas), true);


            progress.show();
            new ServiceDispatcher(this).fetchEncuestas(clienteModel.getIdentificador(), clienteModel.getIdweb(), this, true, usuario.getPermisos().codigoempresa);
        } else {
            // Offline, or for a client with neither id, an empty array makes onResult show every
            // survey of the company from the local database.
            onResult("buscar_encuestas", new JSONArray());

        }

    }

    /**
     * Keeps the inflated menu in a field because setFilterMenuVisible changes its items later.
     */
    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(
                R.menu.menu_recibo_consulta, menu);
        // The filter item starts hidden, and updateFilterState swaps its icon between active and
        // inactive states; that method needs this item, so it must not run before the menu exists.
        filterItem = menu.findItem(R.id.action_filtro);
        filterItem.setVisible(false);
        // The account item is shown only when the user has the client current-account permission.
        menu.findItem(R.id.action_cuentacorriente).setVisible(usuario.getPermisos().isPermisoClienteCtaCte());

        if (HelperApp.usesAlternateHome(this))
            HelperApp.hideMenuItem(menu.findItem(R.id.action_home));
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_cuentacorriente:
                Intent intent = new Intent(this, FichaActivity.class);
                intent.putExtra("usuario", usuario);
                intent.putExtra("cliente", clienteModel);
                intent.putExtra("from", -1);
                startActivity(intent);
                break;
            // Hides the toolbar items and the back arrow while the floating menu is open, so the
            // toolbar does not compete with it.
            case R.id.action_filtro:
                setFilterMenuVisible(false);
                fMenu.setVisibility(View.VISIBLE);
                fMenu.open(true);
                break;

            case R.id.action_home:
                if (HelperApp.usesAlternateHome(this)) {
                    HelperApp.openAlternateHome(this, usuario);
                } else {
                    String modo = HelperApp.getScreenType(this, usuario);
                    HelperApp.openHome(this, modo, "", usuario);
                }
                break;

        }
        // The base class still receives every item, including those handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Receives the range from the filter dialog: element 0 is the start and element 1 the end,
     * both as dd/MM/yyyy text.
     */
    @Override
    public final void onFilterApplied(ArrayList<Object> filterValues, boolean filterSet) {//aplica fecha filtro para encuestas
        String desde = filterValues.get(0).toString();
        String hasta = filterValues.get(1).toString();
        // Stored as yyyy-MM-dd so applyDateFilter and the status popup can parse them with that
        // pattern.
        filtro_desde = HelperApp.convertDate(desde, "dd/MM/yyyy", "yyyy-MM-dd");
        filtro_hasta = HelperApp.convertDate(hasta, "dd/MM/yyyy", "yyyy-MM-dd");
        applyDateFilter();
    }

    @Override
    public final void onFilterCancelled(boolean finish) {

    }

    @Override
    public final void goHome() {
        HelperApp.openHome(this, HelperApp.getScreenType(this, usuario), "", usuario);
    }

    /**
     * Rebuilds filtradas from the full list, shows it from the top and marks the filter as active.
     */
    public final void applyDateFilter() {
        fab_fecha.setColorNormalResId(R.color.colorPrimary);
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        ArrayList<EncuestabaseModel> filtered_result = new ArrayList<>();
        for (EncuestabaseModel encuesta : this.encuestas) {
            try {
                // Only the start date of each survey is compared, cut to its day, so the time of
                // day is ignored when testing the range.
                String desde = HelperApp.convertDate(encuesta.fecha_desde, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
                HelperApp.convertDate(encuesta.fecha_hasta, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
                // Keep surveys whose start date lies within the selected range
                if (format.parse(desde).compareTo(format.parse(this.filtro_desde)) >= 0
                        && format.parse(this.filtro_hasta).compareTo(format.parse(desde)) >= 0) {
                    // Both ends are inclusive because compareTo returns 0 for an equal day; a
                    // survey starting on the last day of the range is kept.
                    filtered_result.add(encuesta);
                }
            } catch (ParseException e) {
                // A survey whose start date, or a bound, cannot be parsed is dropped from the
                // result while the rest are still checked.
                e.printStackTrace();
            }
        }
        this.filtradas = filtered_result;
        showSurveys(filtradas);
        recyclerView.scrollToPosition(0);
        updateFilterState(filtradas.size(), true);
    }

    /**
     * The status text, the floating menu button colour, the remove-filters link and the filter
     * icon all follow isFilterActive together.
     */
    public final void updateFilterState(int size, boolean isFilterActive) {
        if (isFilterActive) {
            fMenu.setMenuButtonColorNormalResId(R.color.colorPrimary);

            // Show count and indicate "Filtros Activos"
            String sufijo = size != 1 ? " Encuestas" : " Encuesta";
            // With a filter the text reads, for example, "2 Encuestas | Filtros Activos" and the
            // client suffix is left out.
            StringViewUtils.appendToView(UiHelpers.newBuilderWithInt(size), sufijo, " | Filtros Activos", text_estado);
            linkQuitarFiltros.setVisibility(View.VISIBLE);
            filterItem.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter_active));
        } else {
            fMenu.setMenuButtonColorNormalResId(R.color.colorAccent);

            // Show the plain count followed by the client label
            StringBuilder title = UiHelpers.newBuilderWithInt(size).append(size != 1 ? " Encuestas" : " Encuesta");
            UiHelpers.appendToView(title, from, text_estado);
            linkQuitarFiltros.setVisibility(View.GONE);
            filterItem.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter));
        }

        // Styling is applied after the text is set, in both branches.
        HelperApp.styleStatusText(this, text_estado);
    }

    /**
     * Shows or hides the toolbar filter, home and account items and the back arrow together; the
     * account item also still needs its permission.
     */
    public final void setFilterMenuVisible(boolean visible) {
        try {
            this.menu.findItem(R.id.action_filtro).setVisible(visible);
            this.menu.findItem(R.id.action_home).setVisible(visible);
            this.menu.findItem(R.id.action_cuentacorriente).setVisible(usuario.getPermisos().isPermisoClienteCtaCte() && visible);
            if (visible)
                toolbar5.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
            else
                toolbar5.setNavigationIcon(null);
        } catch (Exception e) {
            // Any failure, such as the menu not yet being created, is only logged and leaves the
            // toolbar as it was.
            Log.e("productos", "no se pudo ocultar los iconos");
        }
    }

    /**
     * Shows the full list again and switches the status text and button colours back to the
     * unfiltered state.
     */
    public final void clearFilters() {
        fab_sin_filtro.setColorNormalResId(R.color.colorAccent);
        // filtradas then refers to the same list as encuestas rather than a copy.
        filtradas = encuestas;

        showSurveys(encuestas);

        updateFilterState(encuestas.size(), false);
        fab_fecha.setColorNormalResId(R.color.colorAccent);
    }


}
