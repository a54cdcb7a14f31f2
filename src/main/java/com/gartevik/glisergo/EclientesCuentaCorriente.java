/*
 * Shows a client's account statement: a list of comprobantes with the balance, the count and the
 * count of overdue ones, plus sorting, date and empresa/formulario filters, a server sync and a
 * hand-off to a preview screen. onCreate reads configuration from the local database, then takes
 * the list from the intent or the database, opens the resumen screen when the client has resumen
 * rows, or starts SyncComprobantesTask. allComprobantes holds the full list and comprobantes the
 * working list; date filters narrow only what the adapter shows, while the empresa filter replaces
 * comprobantes. Each filter change goes through refreshList, which rebuilds the adapter and
 * totals, and then updateFilterState, which redraws the status line. activeFilters and the
 * previous* fields keep enough to step back one filter.
 */
package com.gartevik.glisergo;

import adaptadores.StringViewUtils;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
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
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adaptadores.UiHelpers;
import adaptadores.ComprobanteAdapter2;

import base.BaseActivity;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import dialogs.DialogCancelListener;
import dialogs.FilterDialog;
import dialogs.FilterDialog2;
import dialogs.ProgressWaitDialog;

import filters.FilterGroup;

import helper.AppDatabase;
import helper.HelperApp;

import java.io.File;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import modelos.ClienteModel;
import modelos.ComprobanteModel;
import modelos.Currency;
import modelos.DescuentoModel;
import modelos.UsuarioModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EclientesCuentaCorriente extends BaseActivity
        implements View.OnClickListener,FilterDialog2.FilterListener, ComprobanteAdapter2.SelectionCallback
{
    /**
     * Toolbar items kept from onCreateOptionsMenu so setMenuItemsVisible and updateFilterState can
     * hide them or swap the filter icon; they stay null until the menu is created.
     */
    public MenuItem filterMenuItem, sortMenuItem,syncMenuItem;
    public Menu optionsMenu;
    // filtros activos: "1" fecha, "2" fecha de vencimiento, "3" empresas y comprobantes
    public ArrayList<String> activeFilters;
    /**
     * Direction of the next fecha sort press; onClick flips it after each sort.
     */
    public boolean sortFechaDesc;
    /**
     * fechaInicio/fechaFin hold the range the last date filter applied and are shared by both date
     * filters; fechaDesde/Hasta and fechaVencDesde/Hasta keep each filter's own range for the
     * status popup and the preview; previousFechaInicio/Fin keep the range before the last
     * onFilterApplied, for undo. All start as empty strings, which the code reads as no range.
     */
    public String fechaDesde, fechaHasta,fechaVencDesde,fechaVencHasta,fechaInicio,fechaFin,previousFechaInicio,previousFechaFin;
    /**
     * Empresa and formulario selection in force before the last applyEmpresaFilter, used by
     * undoLastFilter to step back one selection.
     */
    public ArrayList previousEmpresas,previousComprobantes;
    /**
     * Starts true, so the first press of the due-date sort orders descending.
     */
    public boolean sortFechaVencDesc = true;
    /**
     * Set by undoLastFilter and cleared at the end of updateFilterState, so the undo link stays
     * hidden right after an undo.
     */
    public boolean undoPending = false;
    public TextView estadoText;

    /**
     * Static, so one list serves every instance; onResume deletes the files it lists and then
     * replaces it with an empty list.
     */
    public static ArrayList pendingFiles;
    public ClienteModel cliente;
    /**
     * allComprobantes is the full list the filters start from; comprobantes is the working list
     * used for totals, sorting and the preview. Both point to the same list object until
     * applyEmpresaFilter builds a new one, so until then an in-place sort of one reorders the
     * other.
     */
    public ArrayList<ComprobanteModel> comprobantes,allComprobantes;
    public ComprobanteAdapter2 adapter;
    public RecyclerView recyclerView;
    public TextView saldoText;
    public TextView compAdeudadoText;
    public TextView compAdeudadoVencText;
    public String subtitle;
    /**
     * Configuration read from appconfig in onCreate and passed to every ComprobanteAdapter2;
     * deudaTotal is the formatted balance from the last refreshList.
     */
    public String deudaPdfConfig = "";
    public String deudaTotal = "";
    /**
     * COMPROBONLINE value; 1 together with an empty resumenId makes onCreate fetch the list from
     * the server.
     */
    public int comprobOnlineConfig=0;
    public String ocultarOpcionesConfig;
    public Currency currency;
    public SyncComprobantesTask syncTask;

    public FloatingActionButton sortFechaFab, sortFechaVencFab, filterFechaFab, filterFechaVencFab, filterEmpresaFab,clearFiltersFab,undoFilterFab;
    public FloatingActionButton sortImporteFab, sortFormularioFab;
    public FloatingActionMenu actionMenu;

    /**
     * Resumen id from the intent, empty when absent; it is passed to the comprobantes queries and
     * selects the online and resumen-redirect branches of onCreate.
     */
    public String resumenId;
    public TextView quitarFiltrosView, quitarUltimoView;
    /**
     * Column 1 of the client's importeacopio row, empty with no row; when set, onCreate shows the
     * acopio section, and the value goes to the preview.
     */
    public String importeAcopio;
    public com.google.android.material.floatingactionbutton.FloatingActionButton nextFab;

    /**
     * Rebuilt by each refreshList from comprobantes: uppercased empresas and formularios without
     * duplicates, and per empresa its distinct formularios in first-seen order, all handed to the
     * empresa filter dialog.
     */
    public ArrayList empresas;
    public ArrayList formularios;
    public LinkedHashMap<String, ArrayList<String>> empresaFormularios;
    /**
     * Current empresa filter selection; empty lists mean no empresa filter. applyEmpresaFilter
     * matches them against uppercased row values, and the two flags travel with them to the dialog
     * and back through applyEmpresaFilter.
     */
    public List<String> selectedEmpresas,selectedComprobantes;
    public boolean empresasFlag = false;
    public boolean comprobantesFlag = false;
    /**
     * Directions of the next importe and formulario sort presses; both start false, so the first
     * press of each sorts ascending.
     */
    public boolean sortImporteDesc;
    public boolean sortFormularioDesc;

    /**
     * Due-date descending: fecha2 is parsed into the first variable, so compareTo runs reversed.
     * Dates pass through formatDate and are then parsed as dd/MM/yyyy. If either one fails to
     * parse, the pair compares as equal.
     */
    public static final Comparator fechaVencDescComparator = new Comparator()
    {
        public int compare(Object obj1, Object obj2)
        {
            ComprobanteModel p1 = (ComprobanteModel)obj1;
            ComprobanteModel p2 = (ComprobanteModel)obj2;
            int re;
            String fecha1 = HelperApp.formatDate(p1.fechaVencimieto);
            String fecha2 = HelperApp.formatDate(p2.fechaVencimieto);
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            try
            {
                Date fecha1Date = sdf.parse(fecha2);
                Date fecha2Date = sdf.parse(fecha1);
                re =  fecha1Date.compareTo(fecha2Date);

            }catch (ParseException e)
            {
                e.printStackTrace();
                re = 0;
            }
            return  re;
        }
    };
    /**
     * Due date ascending, with the same formatting and parsing as the descending comparator: an
     * unparseable date makes the pair equal.
     */
    public static final Comparator fechaVencAscComparator = new Comparator()
    {
        public int compare(Object obj1, Object obj2)
        {
            ComprobanteModel p1 = (ComprobanteModel)obj1;
            ComprobanteModel p2 = (ComprobanteModel)obj2;
            int re;
            String fecha1 = HelperApp.formatDate(p1.fechaVencimieto);
            String fecha2 = HelperApp.formatDate(p2.fechaVencimieto);
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            try
            {
                Date fecha1Date = sdf.parse(fecha1);
                Date fecha2Date = sdf.parse(fecha2);
                re =  fecha1Date.compareTo(fecha2Date);

            }catch (ParseException e)
            {
                e.printStackTrace();
                re = 0;
            }
            return  re;
        }
    };
    /**
     * Largest importe first, using the importe values' own compareTo; importeAscComparator below
     * is its mirror.
     */
    public static final Comparator importeDescComparator = new Comparator()
    {
        public int compare(Object obj1, Object obj2)
        {
            ComprobanteModel p1 = (ComprobanteModel)obj1;
            ComprobanteModel p2 = (ComprobanteModel)obj2;

            return p2.importe.compareTo(p1.importe);
        }
    };
    public static final Comparator importeAscComparator = new Comparator()
    {
        public int compare(Object obj1, Object obj2)
        {
            ComprobanteModel p1 = (ComprobanteModel)obj1;
            ComprobanteModel p2 = (ComprobanteModel)obj2;

            return p1.importe.compareTo(p2.importe);
        }
    };

    /**
     * Formulario descending, then within one formulario by the number in nro, larger first. Only
     * digits and dots of nro are kept, e.g. A-0001-00000123 gives 000100000123, parsed as
     * 100000123; if either value fails to parse (a dot left in, no digits) the exception is
     * swallowed and the formulario result stands, which is 0 here.
     */
    public static final Comparator formularioNroDescComparator = new Comparator()
    {
        public int compare(Object obj1, Object obj2)
        {
            ComprobanteModel p1 = (ComprobanteModel)obj1;
            ComprobanteModel p2 = (ComprobanteModel)obj2;
            int re;
            re = p2.formulario.compareTo(p1.formulario);
            if (re==0)
            {
                try
                {
                    String numero = p1.nro.replaceAll("[^\\d.]", "");
                    String numero2 = p2.nro.replaceAll("[^\\d.]", "");
                    // nro2 minus nro1, so the larger number sorts first.
                    long valor = Long.parseLong(numero2)-Long.parseLong(numero);
                    re = (int) valor;
                }catch (Exception e)
                {

                }

            }
            return re;
        }
    };
    /**
     * Mirror of the descending comparator: formulario ascending, then the smaller nro number
     * first, with the same digit extraction and the same equal result when parsing fails.
     */
    public static final Comparator formularioNroAscComparator = new Comparator()
    {
        public int compare(Object obj1, Object obj2)
        {
            ComprobanteModel p1 = (ComprobanteModel)obj1;
            ComprobanteModel p2 = (ComprobanteModel)obj2;
            int re;
            re = p1.formulario.compareTo(p2.formulario);
            if (re==0)
            {
                try
                {
                    String numero = p1.nro.replaceAll("[^\\d.]", "");
                    String numero2 = p2.nro.replaceAll("[^\\d.]", "");
                    long valor = Long.parseLong(numero)-Long.parseLong(numero2);
                    re = (int) valor;
                }catch (Exception e)
                {

                }
            }
            return re;
        }
    };


    /**
     * Default order of the screen: fecha newest first, and for equal dates the larger importe
     * first. Example: two rows on the same day with importes 50 and 80 list 80 first. An
     * unparseable date counts as equal, so the importe tie-break decides.
     */
    public final class FechaComparator implements Comparator
    {
        public int compare(Object obj1, Object obj2)
        {
            ComprobanteModel p1 = (ComprobanteModel)obj1;
            ComprobanteModel p2 = (ComprobanteModel)obj2;
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

            int re;
            try
            {
                Date fecha1  =sdf.parse(HelperApp.formatDate(p1.fecha));
                Date fecha2  =sdf.parse(HelperApp.formatDate(p2.fecha));
                re = fecha2.compareTo(fecha1);

            }catch (ParseException e)
            {
                e.printStackTrace();
                re = 0;
            }
            if(re==0)
                re = p2.importe.compareTo(p1.importe);
            return  re;
        }
    }

    /**
     * Sets up the screen in a fixed order: intent data, toolbar, filter state, configuration,
     * acopio, views and listeners, and at the end loads the list through one of three branches.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ecliente_cuentacorriente);

        // Fuerza el modo vertical en teléfonos
        if (!getResources().getBoolean(R.bool.isTablet))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // cliente is dereferenced below without a null check; comprobantes may be absent, in which
        // case the list comes from the database or the server.
        Intent intent = getIntent();
        cliente = intent.getParcelableExtra("cliente");
        comprobantes = intent.getParcelableArrayListExtra("comprobantes");
        resumenId = intent.getExtras().getString("idresumen");

        if (resumenId==null)
            resumenId="";

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new CloseClickListener(this));

        sortFechaDesc = false; // the list starts newest first, so the first press turns it oldest first
        // Empty strings, not null, because later code calls equals, split and contains on these
        // fields.
        fechaDesde = "";
        fechaHasta = "";
        fechaVencDesde="";
        fechaVencHasta="";
        fechaInicio="";
        fechaFin="";
        previousFechaInicio="";
        previousFechaFin="";
        ocultarOpcionesConfig = "";
        selectedEmpresas = new ArrayList<>();
        selectedComprobantes = new ArrayList<>();
        previousEmpresas = new ArrayList();
        previousComprobantes = new ArrayList();
        activeFilters = new ArrayList<>();

        // subtitle is the client part of the status line, appended after the count by every status
        // update.
        StringBuilder subtitleBuilder = new StringBuilder(" | Cliente: ");
        UiHelpers.appendClient(cliente, subtitleBuilder, " | ");
        subtitle = adaptadores.StringViewUtils.appendClientName(cliente, subtitleBuilder);

        currency = HelperApp.getCurrency(this);
        AppDatabase db = AppDatabase.getInstance(this);
        // With a shared configuration a row applies whatever its empresa; otherwise only rows for
        // the user's empresa count.
        boolean esGlobal = db.isConfigShared(usuario.getPermisos().codigoempresa);

        // Each appconfig row holds JSON in column 1 with campo, empresa and valor; three campos
        // are read, and a later matching row overwrites an earlier one. A row with bad JSON or a
        // missing key is skipped by the catch and the loop goes on.
        Cursor cursor = db.getTableRows("appconfig");
        if(cursor!=null && cursor.moveToFirst())
        {
            do{
                JSONObject jsonObject = null;
                try
                {
                    jsonObject = new JSONObject(cursor.getString(1));
                    if(jsonObject.getString("campo").equals("DEUDACOMPPDF")){
                        if (esGlobal || jsonObject.getString("empresa").equals(usuario.getPermisos().codigoempresa))
                            deudaPdfConfig = jsonObject.getString("valor");
                    }
                    if(jsonObject.getString("campo").equals("COMPROBONLINE")){
                        if (esGlobal || jsonObject.getString("empresa").equals(usuario.getPermisos().codigoempresa))
                            comprobOnlineConfig = jsonObject.getInt("valor");
                    }
                    if (jsonObject.getString("campo").equals("OCULTAROPCIONES")){
                        if (esGlobal || jsonObject.getString("empresa").equals(usuario.getPermisos().codigoempresa))
                            ocultarOpcionesConfig = jsonObject.getString("valor");
                    }

                } catch (JSONException e)
                {
                    e.printStackTrace();
                }

            }while(cursor.moveToNext());
        }

        importeAcopio="";
        // Only the first row for the client is read; no row leaves importeAcopio empty and the
        // acopio section hidden.
        cursor = db.getTableRowById(cliente.getIdentificador(), "importeacopio");
        if(cursor!=null && cursor.moveToFirst())
        {
            importeAcopio = cursor.getString(1);
        }

        if(!importeAcopio.equals(""))
        {
            findViewById(R.id.li_acopio).setVisibility(View.VISIBLE);

            TextView acopioText = (TextView) findViewById(R.id.acopio_val);
            UiHelpers.appendToView(new StringBuilder().append(currency.getSymbol()), importeAcopio, acopioText);
        }

        nextFab = (com.google.android.material.floatingactionbutton.FloatingActionButton) findViewById(R.id.fabNext);

        saldoText = (TextView) findViewById(R.id.saldo_val);
        compAdeudadoText = (TextView) findViewById(R.id.compadeud_val);
        compAdeudadoVencText = (TextView) findViewById(R.id.compadeudven_val);
        actionMenu = (FloatingActionMenu) findViewById(R.id.action_menu);
        estadoText = (TextView) findViewById(R.id.estado);
        sortFechaFab = (FloatingActionButton) findViewById(R.id.sort_alphabetic);
        sortFechaVencFab = (FloatingActionButton) findViewById(R.id.sort_numeric);
        filterFechaFab = (FloatingActionButton) findViewById(R.id.filter);
        filterFechaVencFab = (FloatingActionButton) findViewById(R.id.filter2);
        // The due-date and empresa filter buttons are forced visible, while the stock filter and
        // the descending sort variants of the shared layout are hidden below.
        filterFechaVencFab.setVisibility(View.VISIBLE);
        filterEmpresaFab = (FloatingActionButton) findViewById(R.id.filter3);
        filterEmpresaFab.setVisibility(View.VISIBLE);

        clearFiltersFab = (FloatingActionButton) findViewById(R.id.filter4);

        undoFilterFab = (FloatingActionButton) findViewById(R.id.filter6);

        FloatingActionButton filterStockFab = (FloatingActionButton) findViewById(R.id.filter_stock);

        sortImporteFab  = (FloatingActionButton) findViewById(R.id.sort_importe);
        sortFormularioFab  = (FloatingActionButton) findViewById(R.id.sort_comprobante);

        filterFechaFab.setLabelText("Filtrar por fechas");
        filterFechaVencFab.setLabelText("Filtrar por fechas Vencimiento");

        filterStockFab.setVisibility(View.GONE);
        undoFilterFab.setVisibility(View.GONE);
        sortImporteFab.setVisibility(View.VISIBLE);
        sortFormularioFab.setVisibility(View.VISIBLE);
        findViewById(R.id.sort_alphabeticDesc).setVisibility(View.GONE);
        findViewById(R.id.sort_numericDesc).setVisibility(View.GONE);
        FloatingActionButton sortAlphaDescFab = (FloatingActionButton) findViewById(R.id.sort_alphabeticDesc);
        sortAlphaDescFab.setLabelVisibility(View.GONE);
        FloatingActionButton sortFechaVencDescFab = (FloatingActionButton) findViewById(R.id.sort_numericDesc);
        sortFechaVencDescFab.setLabelVisibility(View.GONE);

        // The fecha sort starts highlighted because the list starts in FechaComparator order.
        sortFechaFab.setColorNormalResId(R.color.colorPrimary);
        sortFechaFab.setImageResource(R.mipmap.ic_ascendent_sort);
        sortFechaVencFab.setImageResource(R.mipmap.ic_ascendent_sort);

        sortFechaFab.setOnClickListener(this);
        sortFechaVencFab.setOnClickListener(this);
        filterFechaFab.setOnClickListener(this);
        filterFechaVencFab.setOnClickListener(this);
        filterEmpresaFab.setOnClickListener(this);
        clearFiltersFab.setOnClickListener(this);
        undoFilterFab.setOnClickListener(this);
        sortImporteFab.setOnClickListener(this);
        sortFormularioFab.setOnClickListener(this);
        // Tapping the status line lists the active filters in the order they were added: a date
        // range per date filter and the selected empresas and comprobantes for code 3. With no
        // active filter the tap does nothing.
        estadoText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (activeFilters.size()>0)
                {
                    ArrayList<FilterGroup> nFilters = new ArrayList<>();
                    for (String op: activeFilters)
                    {
                        // The stored range is either yyyy-MM-dd HH:mm:ss or yyyy-MM-dd; a colon in
                        // the start value keeps the first pattern, and both ends are shown as
                        // dd/MM/yyyy.
                        String formato = "yyyy-MM-dd HH:mm:ss";
                        switch (op)
                        {
                            case "1":
                            {
                                if (!fechaDesde.contains(":"))
                                    formato="yyyy-MM-dd";
                                String fecha = HelperApp.convertDate(fechaDesde, formato,"dd/MM/yyyy");
                                fecha+= " - "+HelperApp.convertDate(fechaHasta, formato,"dd/MM/yyyy");
                                ArrayList<String> fechas = new ArrayList<>();
                                fechas.add(fecha);
                                AppUtils.addPairToList("Fecha", fechas, nFilters);
                                break;
                            }
                            case "2":
                            {
                                if(!fechaVencDesde.contains(":"))
                                    formato="yyyy-MM-dd";
                                String fecha = HelperApp.convertDate(fechaVencDesde, formato,"dd/MM/yyyy");
                                fecha+= " - "+HelperApp.convertDate(fechaVencHasta, formato,"dd/MM/yyyy");
                                ArrayList<String> fechas = new ArrayList<>();
                                fechas.add(fecha);
                                AppUtils.addPairToList("Fecha venciminto", fechas, nFilters);
                                break;
                            }
                            case "3":
                                // Code 3 adds one group per non-empty selection, so it can add
                                // none, one or two groups.
                                if (selectedEmpresas.size()>0)
                                {
                                    String filterName = "Empresas";
                                    nFilters.add(new FilterGroup(filterName,selectedEmpresas));
                                }
                                if (selectedComprobantes.size()>0)
                                {
                                    String filterName = "Comprobantes";
                                    nFilters.add(new FilterGroup(filterName,selectedComprobantes));
                                }
                                break;
                            default:
                        }
                    }
                    HelperApp.buildFilterPopup(EclientesCuentaCorriente.this, estadoText, nFilters)
                            .show();
                }
            }
        });
        quitarFiltrosView = (TextView) findViewById(R.id.quitarfiltros);
        // resetFilters removes every filter code and restores the full list.
        // onFilterCancelled(false) then resets the buttons and the selection.
        quitarFiltrosView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                resetFilters();
                onFilterCancelled(false);
            }
        });
        // The undo link steps back one filter through undoLastFilter.
        quitarUltimoView = (TextView) findViewById(R.id.quitaultimo);
        quitarUltimoView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                undoLastFilter();
            }
        });

        // The floating menu is visible only while opened from the toolbar: opening shows the undo
        // button only when the undo link is showing, and closing hides the whole menu and brings
        // the toolbar items back.
        actionMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener()
        {
            @Override
            public void onMenuToggle(boolean opened)
            {
                if (opened)
                {
                    if (quitarUltimoView.getVisibility()==View.GONE)
                    {
                        undoFilterFab.setVisibility(View.GONE);
                    } else
                    {
                        undoFilterFab.setVisibility(View.VISIBLE);
                    }

                } else
                {
                    setMenuItemsVisible(true);
                    actionMenu.setVisibility(View.GONE);
                }
            }
        });
        sortFechaFab.setLabelText("Ordenar por Fecha");
        sortFechaVencFab.setLabelText("Ordenar por Fecha Vencimiento");
        // The preview receives the working list comprobantes, the per-filter ranges and the counts
        // as shown in the header; activo is true when the status line contains Activo.
        nextFab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(getApplicationContext(), CuentaCorrientePreview.class);
                intent.putParcelableArrayListExtra("comprobantes", comprobantes);
                intent.putExtra("cliente", cliente);
                intent.putExtra("usuario", usuario);
                intent.putExtra("fechadesde", fechaDesde);
                intent.putExtra("fechahasta", fechaHasta);
                intent.putExtra("fechadesdeven", fechaVencDesde);
                intent.putExtra("fechahastaven", fechaVencHasta);
                intent.putExtra("deuda", deudaTotal);
                intent.putExtra("cantdeuda", compAdeudadoText.getText().toString());
                intent.putExtra("cantdeudaven", compAdeudadoVencText.getText().toString());
                boolean activo = estadoText.getText().toString().contains("Activo");
                intent.putExtra("activo",activo);
                intent.putExtra("importeacopio", importeAcopio);
                startActivity(intent);
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.reciclador);
        recyclerView.setHasFixedSize(true);
        // Precedence makes the condition dy > 0 || (dy < 0 && isShown()): scrolling down always
        // hides the menu button, scrolling up hides it only while shown. Every scroll event also
        // closes the menu, and the button returns once scrolling stops.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                if (dy > 0 || dy < 0 && actionMenu.isShown())
                {
                    actionMenu.hideMenuButton(true);
                }
                actionMenu.close(true);

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                {
                    actionMenu.showMenuButton(true);
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        LinearLayoutManager lManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        // With online comprobantes enabled and no resumen, the list comes from the server. An
        // empty list is set first because the sync task copies comprobantes with new
        // ArrayList<>(comprobantes), which would throw on null; it is also the full list that
        // clearing a filter restores while the sync brings none.
        if (resumenId.equals("") && comprobOnlineConfig == 1)
        {
            if (comprobantes==null)
                comprobantes = new ArrayList<>();
            allComprobantes = comprobantes;

            // true makes syncComprobantes close the screen when offline, since there is no list
            // yet; the list is drawn later by SyncComprobantesTask.onPostExecute, not by
            // refreshList here.
            syncComprobantes(true);

        } else
        {
            if (resumenId.equals(""))
            {
                // A client with compresumen rows gets the resumen screen instead. The count is
                // limited to the user's empresa unless the empresa code is empty or
                // COMPARTIRCOMPROBANTES is enabled for it.
                String ident = cliente.getIdentificador();
                String codEmpresa = usuario.getPermisos().codigoempresa;
                String sql = "SELECT count(*) from compresumen where cliente=? ";
                String filtroempresa = adaptadores.StringViewUtils.concat(" AND empresa=", codEmpresa);
                boolean compartido = db.isConfigEnabled("COMPARTIRCOMPROBANTES", codEmpresa);
                if (codEmpresa.equals("") || compartido)
                    filtroempresa = "";
                sql = adaptadores.StringViewUtils.concat(sql, filtroempresa);

                SQLiteDatabase database = db.getReadableDatabase();
                cursor = database.rawQuery(sql, new String[]{ident});
                boolean tieneResumen = false;
                if (cursor != null && cursor.moveToFirst())
                {
                    int cantidad = cursor.getInt(0);
                    if (cantidad > 0)
                        tieneResumen = true;
                }
                if (tieneResumen)
                {
                    Intent resumenIntent = new Intent(this, EclientesCuentaCorrienteResumen.class);
                    resumenIntent.putExtra("cliente", cliente);
                    resumenIntent.putExtra("usuario", usuario);
                    startActivity(resumenIntent);
                    // finish plus return stops onCreate, so none of the list setup below runs for
                    // this instance.
                    finish();
                    return;
                }
            }

            if (comprobantes==null) //obtengo los comprobantes cuando no reciba nada de otro intent
            {
                comprobantes = new ArrayList<ComprobanteModel>();
                // Role 6 reads by gira for the user; role 2 queries with an empty empresa; any
                // other role queries with the user's empresa. The last two also pass the resumen
                // id.
                if (usuario.getRol().equals("6"))
                {
                    cursor = db.getComprobantesByGira(usuario.getIdUsuario(), cliente.getIdentificador(), usuario.getPermisos().codigoempresa);

                } else if (usuario.getRol().equals("2"))
                {

                    cursor = db.getComprobantes(cliente.getIdentificador(), "", resumenId);
                } else
                {
                    cursor = db.getComprobantes(cliente.getIdentificador(), usuario.getPermisos().codigoempresa, resumenId);
                }
                comprobantes = ComprobanteModel.fromCursor(cursor,this);

            }
            Collections.sort(comprobantes,new FechaComparator()); //siempre arranca con un sort
            allComprobantes = comprobantes;

            // No range is set yet, so refreshList shows the full list.
            refreshList(false,false,false);
            String cantName = " Comprobante";
            int cantidad = comprobantes.size();
            if (cantidad != 1)
                cantName = " Comprobantes";

            UiHelpers.appendToView(new StringBuilder().append(cantidad).append(cantName), subtitle, estadoText);
            quitarFiltrosView.setVisibility(View.GONE);
        }

    }

    /**
     * Reuses the receipt preview menu: print and share are hidden, and the filter, sort and sync
     * items are kept for later hiding and icon changes.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu)
    {
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.menu_recibo_preview, menu);
        menu.findItem(R.id.action_print).setVisible(false);
        menu.findItem(R.id.action_share).setVisible(false);
        filterMenuItem = menu.findItem(R.id.action_filtro).setVisible(true);
        sortMenuItem = menu.findItem(R.id.action_sort).setVisible(true);
        syncMenuItem = menu.findItem(R.id.action_sinc).setVisible(true);
        return true;
    }

    /**
     * Sort and filter open the same floating menu with different buttons: sort shows the four sort
     * buttons, filter the three filter buttons plus clear and undo. The toolbar items stay hidden
     * until the menu closes. Every item then falls through to the superclass.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        switch (id)
        {
            case R.id.action_sort:
                setMenuItemsVisible(false);
                actionMenu.setVisibility(View.VISIBLE);
                actionMenu.open(true);
                sortImporteFab.setVisibility(View.VISIBLE);
                sortImporteFab.setLabelVisibility(View.VISIBLE);
                sortFormularioFab.setVisibility(View.VISIBLE);
                sortFormularioFab.setLabelVisibility(View.VISIBLE);
                sortFechaFab.setVisibility(View.VISIBLE);
                sortFechaFab.setLabelVisibility(View.VISIBLE);
                sortFechaVencFab.setVisibility(View.VISIBLE);
                sortFechaVencFab.setLabelVisibility(View.VISIBLE);
                filterFechaFab.setVisibility(View.GONE);
                filterFechaFab.setLabelVisibility(View.GONE);
                filterFechaVencFab.setVisibility(View.GONE);
                filterFechaVencFab.setLabelVisibility(View.GONE);
                filterEmpresaFab.setVisibility(View.GONE);
                filterEmpresaFab.setLabelVisibility(View.GONE);
                clearFiltersFab.setVisibility(View.GONE);
                clearFiltersFab.setLabelVisibility(View.GONE);
                undoFilterFab.setVisibility(View.GONE);
                undoFilterFab.setLabelVisibility(View.GONE);
                break;

            case R.id.action_filtro:
                setMenuItemsVisible(false);

                actionMenu.setVisibility(View.VISIBLE);
                actionMenu.open(true);
                sortImporteFab.setVisibility(View.GONE);
                sortImporteFab.setLabelVisibility(View.GONE);
                sortFormularioFab.setVisibility(View.GONE);
                sortFormularioFab.setLabelVisibility(View.GONE);
                sortFechaFab.setVisibility(View.GONE);
                sortFechaFab.setLabelVisibility(View.GONE);
                sortFechaVencFab.setVisibility(View.GONE);
                sortFechaVencFab.setLabelVisibility(View.GONE);

                filterFechaFab.setVisibility(View.VISIBLE);
                filterFechaFab.setLabelVisibility(View.VISIBLE);
                filterFechaVencFab.setVisibility(View.VISIBLE);
                filterFechaVencFab.setLabelVisibility(View.VISIBLE);
                filterEmpresaFab.setVisibility(View.VISIBLE);
                filterEmpresaFab.setLabelVisibility(View.VISIBLE);
                clearFiltersFab.setVisibility(View.VISIBLE);
                clearFiltersFab.setLabelVisibility(View.VISIBLE);
                undoFilterFab.setVisibility(View.VISIBLE);
                undoFilterFab.setLabelVisibility(View.VISIBLE);
                break;

            case R.id.action_sinc:
                syncComprobantes(false);
                break;

            case R.id.action_home:
                goHome();
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows or hides the four toolbar items and the back arrow together. If optionsMenu is not set
     * yet, the exception is caught and only logged.
     */
    public final void setMenuItemsVisible(boolean visible)
    {
        try
        {
            optionsMenu.findItem(R.id.action_sinc).setVisible(visible);
            optionsMenu.findItem(R.id.action_sort).setVisible(visible);
            optionsMenu.findItem(R.id.action_filtro).setVisible(visible);
            optionsMenu.findItem(R.id.action_home).setVisible(visible);
            if (visible)
            {
                toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
            } else
            {
                toolbar.setNavigationIcon(null);
            }


        } catch (Exception e)
        {
            Log.e("productos", "no se pudo ocultar los iconos");
        }
    }

    /**
     * Builds the home intent for the current user through HelperApp and opens it.
     */
    @Override
    public final void goHome()
    {
        Intent intent;
        UsuarioModel usuario = this.usuario;
        intent = HelperApp.buildHomeIntent(this, usuario);
        HelperApp.openHome(this, intent, "", usuario);
    }

    /**
     * Runs a new SyncComprobantesTask when HelperApp reports a connection. Offline it shows the
     * connection message and, when porEstado is true (the call from onCreate), closes the screen.
     */
    public final void syncComprobantes(boolean porEstado)
    {
        if (HelperApp.isOnline(this, true))
        {
            syncTask = new SyncComprobantesTask();
            syncTask.execute();
        } else
        {
            Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
            if (porEstado)
                finish();
        }
    }

    /**
     * Rebuilds the adapter, the header totals and the empresa filter lists. soloPendientes forces
     * the full list; filtrarPorFechaVenc tests the due date instead of fecha; porEmpresa shows
     * comprobantes as it is and skips the date range. Callers set comprobantes first, because the
     * totals always come from it.
     */
    public final void refreshList(boolean soloPendientes, boolean filtrarPorFechaVenc, boolean porEmpresa)
    {
        recyclerView = (RecyclerView) findViewById(R.id.reciclador);
        LinearLayoutManager lManager1 = UiHelpers.createLayoutManager(recyclerView, true, LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(lManager1);
        int cantidad;
        String cantName;
        if (!porEmpresa)
        {
            ArrayList<ComprobanteModel> pendientes = new ArrayList<>();

            // A range applies only when both ends are non-empty; each row of comprobantes whose
            // formatted fecha, or due date, falls in the range is kept. A row whose date throws
            // ParseException is left out.
            if (this.fechaInicio!=null && !this.fechaInicio.isEmpty() && this.fechaFin!=null && !this.fechaFin.isEmpty())
            {
                for (ComprobanteModel comp : comprobantes)
                {
                    String compFecha;
                    try
                    {
                        compFecha = HelperApp.formatDate(comp.fecha);

                        if (filtrarPorFechaVenc)
                        {
                            compFecha = HelperApp.formatDate(comp.fechaVencimieto);
                        }
                        //comprobante, fechadesde, fechahasta
                        if (HelperApp.isDateInRange(fechaInicio, fechaFin, compFecha))
                        {
                            pendientes.add(comp);
                        }

                    } catch (ParseException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            // With no range, or when soloPendientes is set, allComprobantes is sorted in place and
            // shown whole; otherwise the rows kept above are shown, sorted the same way.
            if (soloPendientes || ((fechaInicio==null || fechaInicio.isEmpty()) && (fechaFin==null || fechaFin.isEmpty())))
            {
                Collections.sort(allComprobantes,new FechaComparator());
                adapter = new ComprobanteAdapter2(this, allComprobantes, true, this.usuario, this.cliente, deudaPdfConfig, false,ocultarOpcionesConfig);
            } else
            {
                Collections.sort(pendientes,new FechaComparator());
                adapter = new ComprobanteAdapter2(this, pendientes, true, this.usuario, this.cliente, deudaPdfConfig, false,ocultarOpcionesConfig);
            }
        }else
        {
            Collections.sort(comprobantes,new FechaComparator());
            adapter = new ComprobanteAdapter2(this, comprobantes, true, this.usuario, this.cliente, deudaPdfConfig, false,ocultarOpcionesConfig);

        }
        recyclerView.setAdapter(adapter);
        // cantidad, vencidos and the balance are computed over comprobantes, not over the rows the
        // adapter shows.
        cantidad = comprobantes.size();


        // Balance: tipo 1 adds importe minus importeParcial, tipo 2 subtracts it, other tipos add
        // nothing. Example: tipo 1 with 100 and 30 paid plus tipo 2 with 50 gives 70 - 50 = 20. A
        // row that throws skips only its remaining steps.
        int vencidos=0;
        double neto = 0;
        for (ComprobanteModel comprobante : comprobantes)
        {
            try {
                String fechaVenci = HelperApp.formatDate(comprobante.fechaVencimieto);
                if (HelperApp.isVencido(fechaVenci)) {
                    vencidos++;
                }
                if (comprobante.tipo.equals("1"))
                    neto += comprobante.importe - comprobante.importeParcial;
                else if (comprobante.tipo.equals("2"))
                    neto -= comprobante.importe - comprobante.importeParcial;
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        cantName = " Comprobante";
        if (comprobantes.size() != 1)
            cantName = " Comprobantes";

        UiHelpers.appendToView(new StringBuilder().append(comprobantes.size()).append(cantName), subtitle, estadoText);

        deudaTotal = HelperApp.formatAmount(this, neto);
        UiHelpers.appendToView(new StringBuilder().append(currency.getSymbol()), deudaTotal, saldoText);

        compAdeudadoText.setText(String.valueOf(cantidad));
        compAdeudadoVencText.setText(String.valueOf(vencidos));


        // Example: rows (e1, f1), (E1, f2), (e2, f1) give empresaFormularios {E1=[F1, F2],
        // E2=[F1]}, while empresas and formularios collect every value and are deduplicated after
        // the loop.
        empresas = new ArrayList();
        formularios = new ArrayList();
        empresaFormularios = new LinkedHashMap<>();
        ArrayList<String> arrayValue = new ArrayList();
        for (ComprobanteModel comprobante : comprobantes)
        {
            String empresa = comprobante.empresas;
            empresa = empresa.toUpperCase();
            String formulario = comprobante.formulario;
            formulario = formulario.toUpperCase();
            empresas.add(empresa);
            formularios.add(formulario);
            if (empresaFormularios.containsKey(empresa))
            {
                arrayValue = empresaFormularios.get(empresa);
                if (!arrayValue.contains(formulario))
                {
                    arrayValue.add(formulario);
                    empresaFormularios.put(empresa, arrayValue);
                }
            } else
            {
                arrayValue = adaptadores.StringViewUtils.singletonList(formulario);
                empresaFormularios.put(empresa, arrayValue);
            }
        }

        // empresaFormularios needs no such pass, since the loop never adds a repeated key or a
        // repeated formulario for one key.
        empresas = HelperApp.removeDuplicates(empresas);
        formularios = HelperApp.removeDuplicates(formularios);
    }

    /**
     * comprobantes in its current order, less the rows that the adapter does not show (a date
     * filter shows only part of comprobantes); all of comprobantes while no adapter is set.
     */
    public final ArrayList<ComprobanteModel> shownInOrder()
    {
        ArrayList<ComprobanteModel> shown = new ArrayList<>(comprobantes);
        if (adapter != null)
            shown.retainAll(adapter.items);
        return shown;
    }

    /**
     * Closes the floating menu first, then runs the action of the pressed button.
     */
    @Override
    public void onClick(View v)
    {
        actionMenu.close(true);
        switch (v.getId())
        {
            case R.id.filter:
                showFechaFilterDialog(true);
                break;
            case R.id.filter2:
                showFechaFilterDialog(false);
                break;
            case R.id.filter3:
                // The dialog is built from the lists the last refreshList produced and from the
                // current selection and flags, and cannot be dismissed by tapping outside.
                FilterDialog dialog = new FilterDialog();
                String title = "Filtros por Empresas y Comprobantes";
                String firstPrompt = "Empresas";
                String secondPrompt = "Comprob.";

                dialog.initialize(5,title,firstPrompt,secondPrompt,this, empresas, formularios, empresaFormularios, selectedEmpresas, selectedComprobantes, empresasFlag, comprobantesFlag);

                dialog.setCancelable(false);
                dialog.show(getFragmentManager(), title);
                break;
            // Same action as the remove-filters link.
            case R.id.filter4:
                resetFilters();
                onFilterCancelled(false);
                break;
            case R.id.filter6:
                undoLastFilter();
                break;
            case R.id.sort_alphabetic:
                // Each sort highlights its own button, returns the others to colorAccent with
                // their default icons, rebuilds the adapter with the rows shown (shownInOrder)
                // and then flips its direction flag.
                sortFechaFab.setColorNormalResId(R.color.colorPrimary);

                sortImporteFab.setColorNormalResId(R.color.colorAccent);
                sortImporteFab.setImageResource(R.mipmap.sort_numeric);

                sortFormularioFab.setColorNormalResId(R.color.colorAccent);
                sortFormularioFab.setImageResource(R.mipmap.sort_alphabetic);

                sortFechaVencFab.setColorNormalResId(R.color.colorAccent);
                sortFechaVencFab.setImageResource(R.mipmap.ic_ascendent_sort);

                // Descending is the screen's own newest-first order (FechaComparator), whatever
                // order the list has at that moment. Ascending uses ComprobanteModel's natural ordering.
                if(sortFechaDesc)
                {
                    sortFechaFab.setImageResource(R.mipmap.ic_descendent_sort);
                    Collections.sort(comprobantes, new FechaComparator());
                }else
                {
                    sortFechaFab.setImageResource(R.mipmap.ic_ascendent_sort);
                    Collections.sort(comprobantes);
                }

                // Passing shownInOrder keeps a date filter in force across the sort: only the rows
                // the old adapter showed are passed, now in the new order. While comprobantes and
                // allComprobantes are the same list, this sort also reorders the full list.
                adapter = new ComprobanteAdapter2(this, shownInOrder(), true, this.usuario, this.cliente, deudaPdfConfig, false, ocultarOpcionesConfig);
                recyclerView.removeAllViews();
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                sortFechaDesc = !sortFechaDesc;
                break;
            case R.id.sort_numeric:

                sortFechaVencFab.setColorNormalResId(R.color.colorPrimary);

                sortImporteFab.setColorNormalResId(R.color.colorAccent);
                sortImporteFab.setImageResource(R.mipmap.sort_numeric);

                sortFormularioFab.setColorNormalResId(R.color.colorAccent);
                sortFormularioFab.setImageResource(R.mipmap.sort_alphabetic);

                sortFechaFab.setColorNormalResId(R.color.colorAccent);
                sortFechaFab.setImageResource(R.mipmap.ic_ascendent_sort);

                // sortFechaVencDesc starts true, so the first press sorts by due date descending
                // and shows the descending icon.
                if(sortFechaVencDesc)
                {
                    sortFechaVencFab.setImageResource(R.mipmap.ic_descendent_sort);
                    Collections.sort(comprobantes,fechaVencDescComparator);
                } else{
                    sortFechaVencFab.setImageResource(R.mipmap.ic_ascendent_sort);
                    Collections.sort(comprobantes,fechaVencAscComparator);
                }

                adapter = new ComprobanteAdapter2(this, shownInOrder(), true, this.usuario, this.cliente, deudaPdfConfig, false,ocultarOpcionesConfig);
                recyclerView.removeAllViews();
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                sortFechaVencDesc = !sortFechaVencDesc;
                break;
            case R.id.sort_comprobante:

                sortFormularioFab.setColorNormalResId(R.color.colorPrimary);

                sortImporteFab.setColorNormalResId(R.color.colorAccent);
                sortImporteFab.setImageResource(R.mipmap.sort_numeric);

                sortFechaVencFab.setColorNormalResId(R.color.colorAccent);
                sortFechaVencFab.setImageResource(R.mipmap.ic_ascendent_sort);

                sortFechaFab.setColorNormalResId(R.color.colorAccent);
                sortFechaFab.setImageResource(R.mipmap.ic_ascendent_sort);

                // The icon shows the direction just applied; flipping the flag after the rebuild
                // makes the next press go the other way.
                if (sortFormularioDesc)
                {
                    sortFormularioFab.setImageResource(R.mipmap.sort_alphabetic_reverse);
                    Collections.sort(comprobantes, formularioNroDescComparator);
                } else
                {
                    sortFormularioFab.setImageResource(R.mipmap.sort_alphabetic);
                    Collections.sort(comprobantes, formularioNroAscComparator);
                }

                adapter = new ComprobanteAdapter2(this, shownInOrder(), true, this.usuario, this.cliente, deudaPdfConfig, false,ocultarOpcionesConfig);
                recyclerView.removeAllViews();
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                sortFormularioDesc = !sortFormularioDesc;
                break;
            case R.id.sort_importe:

                sortImporteFab.setColorNormalResId(R.color.colorPrimary);

                sortFormularioFab.setColorNormalResId(R.color.colorAccent);
                sortFormularioFab.setImageResource(R.mipmap.sort_alphabetic);

                sortFechaVencFab.setColorNormalResId(R.color.colorAccent);
                sortFechaVencFab.setImageResource(R.mipmap.ic_ascendent_sort);

                sortFechaFab.setColorNormalResId(R.color.colorAccent);
                sortFechaFab.setImageResource(R.mipmap.ic_ascendent_sort);

                if (sortImporteDesc)
                {
                    sortImporteFab.setImageResource(R.mipmap.sort_numeric_reverse);
                    Collections.sort(comprobantes, importeDescComparator);
                } else
                {
                    sortImporteFab.setImageResource(R.mipmap.sort_numeric);
                    Collections.sort(comprobantes, importeAscComparator);
                }

                adapter = new ComprobanteAdapter2(this, shownInOrder(), true, this.usuario, this.cliente, deudaPdfConfig, false,ocultarOpcionesConfig);
                recyclerView.removeAllViews();
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                sortImporteDesc = !sortImporteDesc;

                break;
        }


    }

    /**
     * Offers five ranges: both ends at HelperApp.addDays(0, now), HelperApp's week start and end,
     * the first of this month to addDays(1, now), addDays(-30, now) to addDays(1, now), and a
     * custom range. The first four apply at once; the custom one opens FilterDialog2 and applies
     * nothing here, since onFilterApplied is the FilterListener method that applies a reported
     * range. porFecha picks fecha (true) or due date (false).
     */
    public final void showFechaFilterDialog(final boolean porFecha)
    {

        String[] arrayOpciones = new String[5];
        String opcionText = getString(R.string.dialog_opcion_fecha_hoy);
        arrayOpciones[0] = opcionText;
        opcionText = getString(R.string.dialog_opcion_fecha_semana);
        arrayOpciones[1] = opcionText;
        opcionText = getString(R.string.dialog_opcion_fecha_mes);
        arrayOpciones[2] = opcionText;
        opcionText = getString(R.string.dialog_opcion_fecha_dias);
        arrayOpciones[3] = opcionText;
        opcionText = getString(R.string.dialog_opcion_fecha_personalizado);
        arrayOpciones[4] = opcionText;

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));

        alertDialog.setTitle("FILTRO DE FECHAS");

        alertDialog.setItems(arrayOpciones, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                String fecha = HelperApp.getCurrentDate("yyyy-MM-dd HH:mm:ss");
                boolean intentManual = true;
                switch (which)
                {
                    case 0:

                        fechaInicio = HelperApp.addDays(0, fecha);
                        fechaFin = HelperApp.addDays(0, fecha);
                        break;

                    case 1:
                        fechaInicio = HelperApp.getWeekStart();
                        fechaFin = HelperApp.getWeekEnd();
                        break;

                    case 2: //hoy menos el primero de este mes
                        // Splitting yyyy-MM-dd HH:mm:ss on '-' gives the year in part 0 and the
                        // month in part 1, so the start becomes that month's day 01 at 00:00:00.
                        String[] year = fecha.split("-");
                        fechaInicio = UiHelpers.concatFour(year[0],"-",year[1],"-01 00:00:00");//primero de este mes

                        fechaFin = HelperApp.addDays(1, fecha);

                        break;
                    case 3:
                        fechaInicio = HelperApp.addDays(-30, fecha);
                        fechaFin = HelperApp.addDays(1, fecha);
                        break;

                    case 4:
                        intentManual = false;
                        // The dialog opens with the last range: the part before the space,
                        // converted to dd/MM/yyyy when it holds '-'. With no range yet both values
                        // are empty strings.
                        String tempInicio = fechaInicio.split(" ")[0];
                        String tempFin = fechaFin.split(" ")[0];
                        if (fechaInicio.contains("-"))
                        {
                            tempInicio = HelperApp.convertDate(fechaInicio, "yyyy-MM-dd", "dd/MM/yyyy");
                            tempFin = HelperApp.convertDate(fechaFin, "yyyy-MM-dd", "dd/MM/yyyy");
                        }

                        FragmentManager fm = getFragmentManager();
                        FilterDialog2 dialogo = new FilterDialog2();
                        String title = porFecha ? "Filtros por Fecha" : "Filtros por Fecha de Vencimiento";
                        Bundle bundle = new Bundle();
                        bundle.putString("title", title);
                        bundle.putBoolean("fecha", porFecha);

                        bundle.putString("fecha_inicio", tempInicio);
                        bundle.putString("fecha_fin", tempFin);
                        bundle.putString("condicion_venta", "");
                        bundle.putString("codempresa", usuario.getPermisos().codigoempresa);
                        dialogo.setArguments(bundle);
                        dialogo.show(fm, "");
                        break;
                }
                // intentManual stays true for the four preset ranges, so only they apply here.
                if (intentManual)
                {
                    applyFechaFilter(porFecha);
                }
            }
        });

        alertDialog.setCancelable(false);

        // With no empresa selection the date filter is cancelled, which clears every date value
        // (see onFilterCancelled); with a selection the empresa filter is reapplied over the full
        // list instead.
        alertDialog.setNeutralButton("QUITAR FILTRO", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (selectedEmpresas.size()==0)
                    onFilterCancelled(porFecha);
                else
                    applyEmpresaFilter(selectedEmpresas, selectedComprobantes, empresasFlag, comprobantesFlag);

            }
        });

        // SALIR only closes the dialog; the show listener paints QUITAR FILTRO red.
        alertDialog.setPositiveButton("SALIR", new NoOpDialogListener());

        AlertDialog alert = alertDialog.create();

        alert.setOnShowListener(new ButtonColorOnShowListener(alert));
        alert.show();
    }

    /**
     * Records the filter code once (1 for fecha, 2 for due date), copies fechaInicio and fechaFin
     * into that filter's own fields and redraws testing the matching date. Only
     * fechaInicio/fechaFin filter rows, so a new date filter replaces the other one's range in the
     * list. Sort buttons return to neutral because the new adapter is in FechaComparator order.
     */
    public final void applyFechaFilter(boolean porFecha)
    {
        if (porFecha)
        {
            filterFechaFab.setColorNormal(getResources().getColor(R.color.colorPrimary));
            if(!activeFilters.contains("1"))
                activeFilters.add("1");
            fechaDesde = fechaInicio;
            fechaHasta = fechaFin;

        }else{
            filterFechaVencFab.setColorNormal(getResources().getColor(R.color.colorPrimary));
            if (!activeFilters.contains("2"))
                activeFilters.add("2");
            fechaVencDesde = fechaInicio;
            fechaVencHasta = fechaFin;
        }

        refreshList(false, !porFecha,false);

        // Back to the top, since the new adapter may hold fewer rows.
        recyclerView.scrollToPosition(0);
        updateFilterState(true);

        sortFechaFab.setColorNormalResId(R.color.colorAccent);
        sortFechaVencFab.setColorNormalResId(R.color.colorAccent);

        sortImporteFab.setColorNormalResId(R.color.colorAccent);
        sortFormularioFab.setColorNormalResId(R.color.colorAccent);
        sortFechaFab.setImageResource(R.mipmap.ic_ascendent_sort);
        sortFechaVencFab.setImageResource(R.mipmap.ic_ascendent_sort);
        sortImporteFab.setImageResource(R.mipmap.sort_numeric);
        sortFormularioFab.setImageResource(R.mipmap.sort_alphabetic);

    }

    /**
     * Actualiza el estado de los filtros en pantalla.
     */
    public final void updateFilterState(boolean added)
    {
        // Adding shows the count with the active-filters marker and the remove-filters link;
        // removing shows the count with the client subtitle and hides the link. The count is
        // comprobantes.size() in both cases.
        if (added) //añadiendo filtro
        {
            actionMenu.setMenuButtonColorNormalResId(R.color.colorPrimary);
            String cantName = " Comprobante";
            int cantidad = comprobantes.size();
            if (cantidad != 1)
                cantName = " Comprobantes";

            adaptadores.StringViewUtils.appendToView(new StringBuilder().append(cantidad), cantName, " | Filtros Activos", estadoText);
            quitarFiltrosView.setVisibility(View.VISIBLE);
            if (filterMenuItem != null) filterMenuItem.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter_active));
        } else //quitando filtro
        {
            actionMenu.setMenuButtonColorNormalResId(R.color.colorAccent);
            UiHelpers.appendToView(new StringBuilder().append(comprobantes.size()).append(comprobantes.size()!=1 ? " Comprobantes" : " Comprobante"), subtitle, estadoText);
            quitarFiltrosView.setVisibility(View.GONE);
            if (filterMenuItem != null) filterMenuItem.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter));
        }

        // The undo link shows only while the remove-filters link shows and no undo just ran.
        // Example: undoLastFilter sets undoPending, the reapply it calls ends here with the link
        // hidden, then the flag clears so the next added filter shows it again.
        if (undoPending || quitarFiltrosView.getVisibility()==View.GONE)
            quitarUltimoView.setVisibility(View.GONE);
        else
            quitarUltimoView.setVisibility(View.VISIBLE);

        undoPending = false;

        HelperApp.styleStatusText(this, estadoText);
    }

    /**
     * Steps back from the filter whose code UiHelpers.getFromEnd returns from activeFilters. A
     * date code reapplies previousFechaInicio/Fin through onFilterApplied, which moves the range
     * being undone into the previous fields; with no previous range it resets everything or, with
     * empresas selected, reapplies the empresa filter over the full list. With no active filter
     * nothing happens.
     */
    public final void undoLastFilter()
    {
        //comprobar si existe algun filtro y desaplicarlo
        if (activeFilters.size()>0)
        {
            undoPending = true;
            switch ((String) UiHelpers.getFromEnd(activeFilters,1))
            {
                case "1":
                    if(previousFechaInicio.equals(""))
                    {
                        if (selectedEmpresas.size()==0)
                            resetFilters();
                        else
                            applyEmpresaFilter(selectedEmpresas, selectedComprobantes, empresasFlag, comprobantesFlag);
                    }else
                    {
                        ArrayList<Object> fechas = new ArrayList<>();
                        fechas.add(previousFechaInicio);
                        fechas.add(previousFechaFin);

                        onFilterApplied(fechas,true);
                    }

                    break;
                case "2":
                    // The due-date case checks the same previousFechaInicio, which both date
                    // filters share.
                    if(previousFechaInicio.equals(""))
                    {
                        if (selectedEmpresas.size()==0)
                            resetFilters();
                        else
                            applyEmpresaFilter(selectedEmpresas, selectedComprobantes, empresasFlag, comprobantesFlag);
                    }else
                    {
                        ArrayList<Object> fechas = new ArrayList<>();
                        fechas.add(previousFechaInicio);
                        fechas.add(previousFechaFin);

                        onFilterApplied(fechas,false);
                    }
                    break;
                case "3":

                    // With no earlier empresa selection, the empresa filter is dropped and a
                    // remaining date range is reapplied over the full list, by fecha while "1" is
                    // active and else by due date.
                    if(previousEmpresas.size()==0)
                    {
                        if (fechaInicio.equals(""))
                        {
                            resetFilters();
                        }else
                        {
                            activeFilters.remove("3");
                            selectedEmpresas = new ArrayList<>();
                            selectedComprobantes = new ArrayList<>();
                            empresasFlag = false;
                            comprobantesFlag = false;
                            filterEmpresaFab.setColorNormalResId(R.color.colorAccent);
                            comprobantes = allComprobantes;
                            ArrayList<Object> fechas = new ArrayList<>();
                            fechas.add(fechaInicio);
                            fechas.add(fechaFin);

                            onFilterApplied(fechas, activeFilters.contains("1"));
                        }

                    }else
                    {
                        // applyEmpresaFilter stores the current selection as previous before
                        // taking the one passed, so this swaps current and previous selections;
                        // the current flags are kept.
                        applyEmpresaFilter(previousEmpresas, previousComprobantes, empresasFlag, comprobantesFlag);
                    }
                    break;
                default:
            }


        }
    }

    /**
     * Restores the full list and removes every filter code from activeFilters. Date fields,
     * empresa selection and flags are cleared, and all buttons return to their neutral colors.
     */
    public final void resetFilters()
    {
        activeFilters.clear();
        fechaInicio="";fechaFin="";fechaDesde="";fechaHasta="";fechaVencDesde="";fechaVencHasta="";

        // comprobantes must point to the full list before refreshList, whose totals come from it.
        comprobantes =allComprobantes;
        refreshList(true, false,false);

        updateFilterState(false);
        // The fecha sort is highlighted again because refreshList left the list in FechaComparator
        // order.
        sortFechaFab.setColorNormalResId(R.color.colorPrimary);
        sortFechaVencFab.setColorNormalResId(R.color.colorAccent);
        filterFechaFab.setColorNormalResId(R.color.colorAccent);

        filterFechaVencFab.setColorNormalResId(R.color.colorAccent);
        filterEmpresaFab.setColorNormalResId(R.color.colorAccent);
        sortImporteFab.setColorNormalResId(R.color.colorAccent);
        sortFormularioFab.setColorNormalResId(R.color.colorAccent);
        sortFechaFab.setImageResource(R.mipmap.ic_ascendent_sort);
        sortFechaVencFab.setImageResource(R.mipmap.ic_ascendent_sort);
        sortImporteFab.setImageResource(R.mipmap.sort_numeric);
        sortFormularioFab.setImageResource(R.mipmap.sort_alphabetic);
        selectedEmpresas = new ArrayList<>();
        selectedComprobantes = new ArrayList<>();
        empresasFlag = false;
        comprobantesFlag = false;
    }

    // resultado: 0 sin comprobantes, 1 comprobantes actualizados, 2 abrir el resumen
    public final class SyncComprobantesTask extends AsyncTask<Void, Void, Integer>
    {
        public ProgressWaitDialog progressDialog;

        /**
         * Shows a progress dialog whose cancel action cancels the task held in syncTask, the one
         * syncComprobantes started last.
         */
        @Override
        public final void onPreExecute()
        {
            progressDialog = new ProgressWaitDialog(EclientesCuentaCorriente.this, getString(R.string.obteniendo_informacion), true);
            progressDialog.cancelCallback = new DialogCancelListener()
            {
                @Override
                public void onCancel()
                {
                    syncTask.cancel(true);
                }
            };

            progressDialog.show();
        }

        /**
         * Runs two POST requests. The first replaces the client's stored comprobantes with the
         * server's and reloads the working list; the second syncs compresumen, and a non-zero
         * result from processSyncResponse turns the outcome into 2 whatever the first gave. An
         * empty first response leaves result 0.
         */
        @Override
        public final Integer doInBackground(Void... args)
        {

            AppDatabase db = AppDatabase.getInstance(getBaseContext());
            String urlBase;
            int result = 0;
            String url;
            String key = HelperApp.getAuthorization(getApplicationContext());
            try
            {
                // The base URL is column 3 of the SERVER master row; no row gives an empty base
                // and an exception a fixed string, and either still goes into both URLs.
                Cursor c = AppDatabase.getInstance(getApplicationContext()).getAppMaster("SERVER");

                if (c != null && c.getCount() > 0)
                {
                    c.moveToFirst();
                    urlBase = c.getString(3);
                } else
                {
                    urlBase = "";
                }
            } catch (Exception e)
            {
                e.printStackTrace();
                urlBase = "ocupado";
            }

            //obtener comprobantes

            String date = "1900-00-00+00:00:00";

            // The query carries the authorization key, the device MAC, the user's empresa, the
            // client id, a fixed fecha value and the user id.
            url = String.format("%s%s?authorization=%s&mac=%s&empresa=%s&cliente=%s&fecha=%s&id=%s", urlBase, "/apph/get/sinc/comprobantes", key, HelperApp.getMacAddress(), usuario.getPermisos().codigoempresa, cliente.getIdentificador(), date, usuario.getIdUsuario());

            // The response is read whole as text; only a non-empty text is parsed.
            String res = HelperApp.readResponse(HelperApp.setMethod(HelperApp.openConnection(getApplicationContext(), url), "POST"));

            if (!res.isEmpty())
            {
                try
                {
                    Context context = getApplicationContext();
                    // prepareInsertStatement gives the insert statement for the comprobantes table
                    // and, second, the JSON key that holds each row's id.
                    Object[] dataArr = HelperApp.prepareInsertStatement(db, "comprobantes");
                    SQLiteStatement sqLiteStatement = (SQLiteStatement) dataArr[0];
                    String fieldName = (String) dataArr[1];

                    JSONObject jsonTotalObject = new JSONObject(res);
                    // res equal to 0 means the server has nothing; any other answer must carry a
                    // comprobantes array, and a missing one lands in the JSONException handler
                    // with result 0.
                    if (jsonTotalObject.has("res") && jsonTotalObject.getString("res").equals("0"))
                    {
                        result = 0;
                    } else
                    {
                        JSONArray array = jsonTotalObject.getJSONArray("comprobantes");
                        String currDate = AppDatabase.currentDateTime();

                        // The client's stored comprobantes are deleted and the inserts run inside a
                        // single transaction that commits once for the whole batch; a row that
                        // fails to parse ends it without committing, so the stored ones stay.
                        SQLiteDatabase database = db.getWritableDatabase();
                        database.beginTransaction();
                        try
                        {
                            db.deleteComprobantesByCliente(cliente.getIdentificador());

                            for (int i = 0; i < array.length(); i++)
                            {
                                // Each row is stored as its raw JSON text under the id read from
                                // that key.
                                String object = array.getString(i);

                                JSONObject jsonObject = new JSONObject(object);
                                String id = jsonObject.getString(fieldName);
                                db.insertRow(id, object, "comprobantes", sqLiteStatement, jsonObject, currDate);
                            }

                            database.setTransactionSuccessful();
                        } finally
                        {
                            database.endTransaction();
                        }

                        // Copy of the list before the reload, used to carry seleccionado over to
                        // the reloaded row with the same nro; a matched old row is removed so it
                        // is not matched again.
                        ArrayList pendientes = new ArrayList<>(comprobantes);

                        comprobantes = new ArrayList<>();
                        if (usuario.getRol().equals("6"))
                        {
                            comprobantes = ComprobanteModel.fromCursor(db.getComprobantesByGira(usuario.getIdUsuario(), cliente.getIdentificador(),usuario.getPermisos().codigoempresa), EclientesCuentaCorriente.this);

                        } else if (usuario.getRol().equals("2"))
                        {

                            comprobantes = ComprobanteModel.fromCursor(db.getComprobantes(cliente.getIdentificador(), "",resumenId), EclientesCuentaCorriente.this);

                        } else
                        {
                            comprobantes = ComprobanteModel.fromCursor(db.getComprobantes(cliente.getIdentificador(), usuario.getPermisos().codigoempresa, resumenId), EclientesCuentaCorriente.this);
                        }

                        comprobantes = comprobantes==null? new ArrayList<ComprobanteModel>() : comprobantes;

                        for (ComprobanteModel comprobanteModel : comprobantes)
                            //conservar la seleccion de los comprobantes que ya estaban
                            for (int i=0;i<pendientes.size();i++)
                                if (comprobanteModel.nro.equals(((ComprobanteModel) pendientes.get(i)).nro))
                                {
                                    comprobanteModel.seleccionado = ((ComprobanteModel) pendientes.get(i)).seleccionado;
                                    pendientes.remove(i);
                                }
                        // The reloaded list becomes both the full list and the working list.
                        allComprobantes = comprobantes;

                        result = 1;
                    }

                } catch (JSONException e)
                {
                    Log.e("CuentaCorriente", "ClienteGeneracionRecibo " + e.toString());
                    e.printStackTrace();
                    result = 0;
                }
            }

            //obtener resumen
            date = "1900-00-00+00:00:00".replace(" ", "+");
            // Second request: the compresumen table for the user, with tipo 1 and the same fixed
            // fecha value.
            url = String.format("%s%s?authorization=%s&mac=%s&tipo=%s&fecha=%s&tabla=%s&id=%s", urlBase, "/apph/get/sinc", key, HelperApp.getMacAddress(), 1, date, "compresumen", usuario.getIdUsuario());
            HttpURLConnection connection = HelperApp.setMethod(HelperApp.openConnection(getApplicationContext(), url), "POST");

            String resResumen = HelperApp.readResponse(connection);

            // 999 stays when the response code cannot be read, which sends the flow to the else
            // branch, where the response is only logged.
            int codigo = 999;
            try{
                codigo = connection.getResponseCode();
            }catch (Exception ex)
            {
                Log.e("CuentaCorriente","no se pudo obtener el codigo de conexion");
            }

            if (codigo == 200 && !resResumen.isEmpty())
            {
                int codeResponse = HelperApp.processSyncResponse(getApplicationContext(), db, resResumen, "compresumen", usuario.getPermisos().codigoempresa);
                if (codeResponse != 0) result = 2;
            }else
            {
                Log.e("CuentaCorriente", "Respuesta: " + resResumen);
            }

            return result;
        }

        /**
         * Runs on the UI thread and returns at once if the activity is already destroyed.
         */
        @Override
        public final void onPostExecute(Integer resultado)
        {
            if (isDestroyed())
                return;

            switch (resultado)
            {
                case -1:
                    Toast.makeText(EclientesCuentaCorriente.this, "Ocurrió un inconveniente al obtener los datos. Vuelva a intentar.", Toast.LENGTH_SHORT).show();
                    break;
                case 0:
                    Toast.makeText(EclientesCuentaCorriente.this, "No existen comprobantes para sincronizar.", Toast.LENGTH_SHORT).show();
                    break;

                // The reloaded list is shown whole and the status line reset to its unfiltered
                // form.
                case 1:
                    refreshList(true, false, false);

                    updateFilterState(false);
                    break;
                // 2 swaps this screen for the resumen screen with the same client and user.
                case 2:
                    Intent intent = new Intent(EclientesCuentaCorriente.this, EclientesCuentaCorrienteResumen.class);
                    intent.putExtra("cliente", cliente);
                    intent.putExtra("usuario", usuario);
                    startActivity(intent);
                    finish();

            }
            // Dismissed after every branch, including after finish.
            if (progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }

        }

    }

    /**
     * Deletes each listed file that exists, then starts a new empty list, so each file added since
     * the last resume is removed on this one.
     */
    @Override
    public final void onResume()
    {
        super.onResume();
        int c;
        if (pendingFiles!=null)
        {
            for (c = 0; c < pendingFiles.size(); c++)
            {
                if (((File)pendingFiles.get(c)).exists()) ((File)pendingFiles.get(c)).delete();
            }
        }

        pendingFiles = new ArrayList();
    }

    /**
     * Applies a date range reported by FilterDialog2 or passed by undoLastFilter: index 0 is the
     * start, index 1 the end. The range in force moves into previousFechaInicio/Fin for undo, then
     * applyFechaFilter uses the new one; fecha picks fecha (true) or due date (false).
     */
    @Override
    public final void onFilterApplied(ArrayList<Object> nuevoFiltro, boolean fecha)
    {
        sortFechaFab.setColorNormalResId(R.color.colorAccent);
        sortFechaVencFab.setColorNormalResId(R.color.colorAccent);
        sortFechaFab.setImageResource(R.mipmap.ic_ascendent_sort);
        sortFechaVencFab.setImageResource(R.mipmap.ic_ascendent_sort);
        previousFechaInicio = fechaInicio;
        previousFechaFin = fechaFin;
        fechaInicio = nuevoFiltro.get(0).toString();
        fechaFin = nuevoFiltro.get(1).toString();
        applyFechaFilter(fecha);



    }

    /**
     * Removes the code of the cancelled date filter but clears both date ranges and the empresa
     * selection, and shows the full list again. Code 3, if present, stays in activeFilters.
     */
    @Override
    public final void onFilterCancelled(boolean fecha)
    {
        if (fecha)
        {
            activeFilters.remove("1");
        }else
        {
            activeFilters.remove("2");
        }

        fechaInicio="";fechaFin="";fechaDesde="";fechaHasta="";fechaVencDesde="";fechaVencHasta="";

        comprobantes = allComprobantes;
        // soloPendientes true makes refreshList show allComprobantes, so the fecha flag has no
        // effect here.
        refreshList(true, fecha,false);

        updateFilterState(false);
        sortFechaFab.setColorNormalResId(R.color.colorPrimary);
        sortFechaVencFab.setColorNormalResId(R.color.colorAccent);

        filterFechaFab.setColorNormalResId(R.color.colorAccent);
        filterFechaVencFab.setColorNormalResId(R.color.colorAccent);
        filterEmpresaFab.setColorNormalResId(R.color.colorAccent);

        sortFechaFab.setImageResource(R.mipmap.ic_ascendent_sort);
        sortFechaVencFab.setImageResource(R.mipmap.ic_ascendent_sort);
        selectedEmpresas = new ArrayList<>();
        selectedComprobantes = new ArrayList<>();
        empresasFlag = false;
        comprobantesFlag = false;


    }

    /**
     * Builds a new working list from allComprobantes, so it does not combine with a date filter. A
     * row is kept when its uppercased empresa is in empresas and, if formularios is not empty, its
     * uppercased formulario is in formularios. Example: empresas [E1] with no formularios keeps
     * every E1 row; with [F2] only E1 rows of F2. An empty empresas list keeps nothing.
     */
    public final void applyEmpresaFilter(List<String> empresas, List<String> formularios, boolean empresaFlag, boolean comprobFlag)
    {
        if (!activeFilters.contains("3"))
            activeFilters.add("3");

        filterEmpresaFab.setColorNormal(getResources().getColor(R.color.colorPrimary));

        // The selection being replaced becomes the previous one, for undoLastFilter.
        previousEmpresas = new ArrayList(selectedEmpresas);
        previousComprobantes = new ArrayList(selectedComprobantes);

        selectedEmpresas = empresas;
        selectedComprobantes = formularios;
        empresasFlag = empresaFlag;
        comprobantesFlag = comprobFlag;
        List comprobantesTmp = allComprobantes;
        comprobantes = new ArrayList<ComprobanteModel>();

        for (Object p : comprobantesTmp)
        {
            String pEmpresa = ((ComprobanteModel) p).empresas.toUpperCase();
            String pFormulario = ((ComprobanteModel) p).formulario.toUpperCase();

            if (empresas.contains(pEmpresa))
            {
                if (formularios.size() > 0)
                {
                    if (formularios.contains(pFormulario))
                        comprobantes.add((ComprobanteModel) p);
                } else
                {
                    comprobantes.add((ComprobanteModel) p);
                }
            }
        }

        // porEmpresa true shows the new comprobantes sorted by FechaComparator and ignores any
        // date range.
        refreshList(false, false, true);

        recyclerView.scrollToPosition(0);

        updateFilterState(true);

        sortFechaFab.setColorNormalResId(R.color.colorPrimary);

        sortFechaVencFab.setColorNormalResId(R.color.colorAccent);

        filterFechaFab.setColorNormalResId(R.color.colorAccent);

        filterFechaVencFab.setColorNormalResId(R.color.colorAccent);

        sortFechaFab.setImageResource(R.mipmap.ic_ascendent_sort);
        sortFechaVencFab.setImageResource(R.mipmap.ic_ascendent_sort);

        sortFechaVencFab.setImageResource(R.mipmap.ic_ascendent_sort);

        sortImporteFab.setImageResource(R.mipmap.sort_numeric);
        sortFormularioFab.setImageResource(R.mipmap.sort_alphabetic);
    }

    /**
     * The SelectionCallback methods keep no state here: no internal empresa, no discounts (null)
     * and no reaction to a row being selected.
     */
    @Override
    public final String getEmpresaSeleccionada()
    {
        return "";
    }

    @Override
    public final void setEmpresaInterna(String codEmpresa)
    {
    }

    @Override
    public final ArrayList<DescuentoModel> getDescuentos()
    {
        return null;
    }

    @Override
    public final void setComprobanteSelected(boolean agregado, ComprobanteModel comprobante)
    {
    }

    /**
     * Any touch down on the screen closes the floating menu before the event is dispatched as
     * usual.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev)
    {
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            actionMenu.close(true);
        }
        return super.dispatchTouchEvent(ev);
    }
}
