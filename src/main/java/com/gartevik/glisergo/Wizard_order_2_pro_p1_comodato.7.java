/*
 * Builds a product-picking screen from what the launching intent carries: the client, the user,
 * the "comprobante padre" parcel and any preselected products. It parses the client's discount,
 * global discount and debt, and resets the filter and sort state held in static fields. It then
 * scans the appconfig table for rows that apply to the user's company, setting labels, a default
 * sort code and several flags. Those values decide which floating filter and sort buttons are
 * shown and routed to this activity's click handler. After wiring the menus, labels and loading
 * dialog, it starts either a sync task, a dialog or a product load task, depending on the HIBRIDO
 * setting and connectivity.
 */
package com.gartevik.glisergo;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.viewpager.widget.ViewPager;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import adaptadores.AdapterUtils;
import adaptadores.ProductAdapter2;
import adaptadores.UiUtils;
import dialogs2.LoadingDialog;
import dialogs2.LoadingDialogListener;
import filtros.FilterGroup;
import helper.AppDatabase;
import helper.HelperApp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import modelos.ClienteModel;
import modelos.ComodatoModel;
import modelos.ProductModel;
import modelos.ProductoMasComprado;
import modelos.UsuarioModel;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity acts as its own search, click, product-adapter and helper callback, so the sort and
 * filter buttons below pass `this` as their listener. Fields marked static belong to the class,
 * not to one screen, so they outlive an instance and can be read or changed by any code holding
 * the class.
 */
public class Wizard_order_2_pro_p1_comodato extends AppCompatActivity implements SearchView.OnQueryTextListener, View.OnClickListener, ProductAdapter2.ProductCallbacks, HelperApp.HelperCallback {
    public static String cachedQuery;
    public static ArrayList addedProducts;
    public static ClienteModel client;
    public static UsuarioModel user;
    public static ComodatoModel comodato;
    public static boolean filterFlagOne;
    public static boolean filterFlagThree;
    public static boolean filterFlagFour;
    public static boolean filterFiveActive;
    public static HelperApp helper;
    /**
     * Set in onCreate to the client's identificador, or to its idweb when the identificador is an
     * empty string.
     */
    public static String codigoCliente = "";
    public static String comodatoId;
    /**
     * Holds codes such as "1" to "9"; the status-label popup turns each known code into one
     * summary group, and the filter menu shows its "filters" button only while this list is
     * non-empty.
     */
    public static ArrayList<String> activeFilters;
    public static String lastQuery2 = "";
    public static List<String> categoryFilter;
    public static List<String> brandFilter;
    public static List<String> groupFilter;
    public static List<String> listFourValues;
    public static ArrayList displayNames;
    public static boolean conStock;
    public static boolean conDescuento;
    public static boolean conDescuentoPre;
    public static ArrayList itemsCarrito;
    public static ViewPager pager;
    public static TextView filterLabel;
    public static boolean acopio;
    /**
     * The -1 and "-1" values are the "nothing selected" state; onCreate writes them again because
     * static values survive from an earlier instance of this screen.
     */
    public static int lastCategory = -1;
    public static int lastBrand = -1;
    public static int lastSupplier = -1;
    public static int lastSort = -1;
    public static String codigoSeleccionado = "-1";
    public static String lastDiscountFilter = "-1";
    public static String especieSeleccionada = "-1";
    public static String selectedCode = "";
    public static String proveedorSeleccionado = "-1";
    public boolean barcodeScanned;
    public boolean cargando;
    public MenuItem itemMenu;
    public Intent incomingIntent;
    public EditText searchInput;
    public LoadingDialog progressDialog;
    public String clavesCategoria;
    public String codigoCategorias;
    public List<String> discountCodes;
    public String groupKey;
    public String categoryKey;
    public List<String> discountNames;
    public ProductLoadTask currentTask;
    public List<String> allSuppliers;
    public MenuItem filterItem;
    public ArrayList listaCampos;
    /**
     * Set to true in onCreate, so cancelling the loading dialog also finishes the activity unless
     * some other code clears this first.
     */
    public boolean finalizarAlCancelar;
    public LinkedHashMap<String, ArrayList<String>> camposPorProducto;
    public boolean clienteActivo;
    public LinkedHashMap<String, ArrayList<String>> camposPorRubro;
    public HashMap<String, String> codeLookup;
    public boolean filtrando;
    public List<String> rubrosSeleccionados;
    public boolean discountFilterOn;
    public List<String> brandFilterList;
    public boolean dragActive;
    public List<String> especiesSeleccionadas;
    public TextView emptyLabel;
    public List<String> discountFilterList;
    public TextView txtQuitarUltimo;
    public List<String> currentValues;
    public ArrayList backupOne;
    public ArrayList backupTwo;
    public ArrayList backupThree;
    public ArrayList backupFour;
    public List<ProductModel> products;
    public ArrayList backupFive;
    public int homeIndex;
    public List<ProductModel> allProducts;
    public FloatingActionMenu fabMenu;
    public String codigoEmpresa;
    public ArrayList<ProductModel> products2;
    public FloatingActionMenu menuOrden;
    public boolean filtroActivo;
    public Cursor cursor;
    public String clientCode;
    public String imageFolder;
    public String nombreDestacado;
    public FloatingActionButton botonAlfabetico;
    public FloatingActionButton botonNumerico;
    public FloatingActionButton btnFiltroRubro;
    public HashMap<String, Double> preciosPorCodigo;
    public FloatingActionButton addButton;
    public int columnasGrid;
    public FloatingActionButton botonStock;
    public FloatingActionButton btnFiltroFiltros;
    public HashMap<String, ProductoMasComprado> productosMasComprados;
    public FloatingActionButton btnFiltroEspecie;
    public TextView countView;
    public FloatingActionButton btnSeleccionarOrden;
    public FloatingActionButton btnFiltroDescuentos;
    public SearchView searchView;
    public FloatingActionButton btnOrdenNombreDesc;
    public FloatingActionButton botonFiltro;
    public FloatingActionButton btnOrdenNombreAsc;
    public FloatingActionButton botonDescuento;
    public int selectedPosition;
    public FloatingActionButton fabConfirm;
    public FloatingActionButton botonDtosPre;
    public FloatingActionButton btnOrdenCodigoDesc;
    public FloatingActionButton btnFiltroProveedor;
    public FloatingActionButton btnOrdenCodigoAsc;
    public FloatingActionButton botonComprados;
    public String etiquetaRubro;
    public FloatingActionButton btnOrdenDefecto;
    public String etiquetaSubrubro;
    public String etiquetaEspecie;
    public MenuItem itemBuscar;
    public String codeFilter;
    public MenuItem itemFiltro;
    /**
     * Stays null unless a CAJACOMODATOETIQUETA row is read; it is then indexed positionally at 3,
     * 4, 7 and 8.
     */
    public String[] filterOptions;
    public String modo = "";
    public boolean aplicandoFiltro = false;
    /**
     * Default of 2, replaced by the integer parsed from a MOSTRARSTOCK row when one matches.
     */
    public int columns = 2;
    /**
     * onCreate overwrites this initial value before reading config, and a CAJACOMODATO row can
     * replace it again.
     */
    public String boxConfig = "111000000";
    public double descuentoActual = 0.0;
    public double globalDiscount2 = 0.0;
    public double deudaCliente = 0.0;
    /**
     * Stays "0" unless a VALIDARCANTIDADCMD row for the company supplies another value.
     */
    public String validateQuantity = "0";
    public final Handler manejador = new Handler();
    public String imageModel;
    public String currentCode;
    public String filtroMasPedidos;
    public String filtroStock;
    public String criterioOrden;
    /**
     * Checked when the filter menu closes; the sort menu's toggle listener resets it to false on
     * every open or close.
     */
    public boolean menuCambiado;
    /**
     * Copies criterioOrden whenever an ORDPRODDEF row is processed, even when that row's value
     * maps to no sort code.
     */
    public String defaultFilterCode;

    /**
     * Being final, onCreate cannot be overridden by a subclass. It requires the "cliente" and
     * "usuario" extras: user is dereferenced right away and client.getIdentificador() is called
     * outside any try block.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard_order_2_pro_p1);
        helper = new HelperApp<>(this);
        setupToolbar();
        this.incomingIntent = getIntent();
        // getParcelableExtra returns null when the key is absent; the parse blocks below would
        // swallow that, but the identificador check further down would not.
        client = (ClienteModel) incomingIntent.getParcelableExtra("cliente");
        user = (UsuarioModel) this.incomingIntent.getParcelableExtra("usuario");
        acopio = this.incomingIntent.getBooleanExtra("isacopio", false);
        homeIndex = this.incomingIntent.getIntExtra("home", 0);

        // getShortClassName drops the package prefix when it matches the app package and keeps a
        // leading dot, so the value can look like ".wizard_order_2_pro_p1_comodato" after
        // lowercasing.
        comodatoId = getComponentName().getShortClassName().toLowerCase();
        products2 = incomingIntent.getParcelableArrayListExtra("productos");
        comodato = (ComodatoModel) incomingIntent.getParcelableExtra("comprobante padre");
        incomingIntent.getParcelableArrayListExtra("pending");

        modo = incomingIntent.getStringExtra("mode");

        // This company code filters every appconfig row read below and keys several AppDatabase
        // lookups.
        codigoEmpresa = user.getEmpresa().codigoempresa;

        // Each value is parsed on its own, so a null or non-numeric one stays at 0.0 and the
        // others are still taken.
        try {
            descuentoActual = Double.parseDouble(client.getDescuento());
        } catch (Exception e) {
        }
        try {
            globalDiscount2 = Double.parseDouble(client.getDescuentoGlobal());
        } catch (Exception e) {
        }
        try {
            deudaCliente = Double.parseDouble(client.getDeuda());
        } catch (Exception e) {
        }

        // After this, products2 is never null, even when the "productos" extra was missing.
        if (products2 == null) {
            products2 = new ArrayList<>();
        }
        // These statics keep whatever an earlier instance or other code left in them, so each
        // selection marker goes back to -1 or "-1" before filters are built.
        lastCategory = -1;
        lastBrand = -1;
        lastSupplier = -1;
        lastSort = -1;
        codigoSeleccionado = "-1";
        lastDiscountFilter = "-1";
        especieSeleccionada = "-1";
        selectedCode = "-1";
        proveedorSeleccionado = "-1";
        rubrosSeleccionados = new ArrayList<>();
        brandFilterList = new ArrayList<>();
        especiesSeleccionadas = new ArrayList<>();
        discountFilterList = new ArrayList<>();
        currentValues = new ArrayList<>();
        backupOne = new ArrayList();
        backupTwo = new ArrayList();
        backupFive = new ArrayList();
        // Starts from SqlAppender's list; a "filtros" string list in the intent, when present,
        // replaces it as a whole.
        activeFilters = SqlAppender.newFilterList();
        categoryFilter = new ArrayList();
        brandFilter = new ArrayList();
        groupFilter = new ArrayList();
        listFourValues = new ArrayList();
        displayNames = new ArrayList();
        itemsCarrito = new ArrayList();
        backupThree = new ArrayList();
        backupFour = new ArrayList();
        selectedPosition = 0;
        barcodeScanned = false;
        helper = new HelperApp<>(this);
        // An empty identificador marks a client with no code yet, so its web id is used as the
        // client code instead.
        if (client.getIdentificador().equals("")) {
            codigoCliente = client.getIdweb();
        } else {
            codigoCliente = client.getIdentificador();
        }
        filtrando = false;
        discountFilterOn = false;
        new ArrayList<>();
        finalizarAlCancelar = true;
        columnasGrid = 3;
        codeLookup = new HashMap<>();
        dragActive = false;
        productosMasComprados = new HashMap<>();
        discountCodes = new ArrayList<>();
        discountNames = new ArrayList<>();
        allSuppliers = new ArrayList<>();
        // Builds a caption: " | Cliente Nuevo" for clients without an identificador; for others,
        // the price-list string formatted with the identificador and name.
        if (client.getIdentificador().equals("")) {
            imageFolder = " | Cliente Nuevo";
        } else {
            StringBuilder sb = new StringBuilder(" ");
            imageFolder = UiUtils.formatString(getString(R.string.str_lista_de_precios2), new Object[]{client.getIdentificador(), client.getName()}, sb);
        }

        if (this.incomingIntent.getStringArrayListExtra("filtros") != null) {
            activeFilters = this.incomingIntent.getStringArrayListExtra("filtros");
        }
        etiquetaRubro = "Rubros";
        etiquetaSubrubro = "Subrubros";
        etiquetaEspecie = "Especie";
        codeFilter = "Subespecie";
        imageModel = "";
        filtroActivo = false;
        new Handler();
        clientCode = AppDatabase.getInstance(this).getClienteConfig(codigoEmpresa);
        clavesCategoria = "rubro-subrubro";
        groupKey = "1";
        // This value is kept unless a CAJACOMODATO row is found in the loop below.
        boxConfig = "00000000010000";
        AppDatabase database = AppDatabase.getInstance(Wizard_order_2_pro_p1_comodato.this);
        // When the company's config is shared, a row's "empresa" is never compared, so any row
        // with the right "campo" applies.
        boolean sharedConfig = database.isConfigShared(codigoEmpresa);
        // Column 1 of each row is parsed as JSON with "campo", "valor" and, when not shared,
        // "empresa" keys. A missing key throws JSONException, which is caught per row, so only
        // that row is skipped and the scan goes on.
        Cursor configCursor = database.getTableRows("appconfig");
        // The finally block closes the cursor even if an unchecked exception escapes the loop,
        // such as a NumberFormatException from the MOSTRARSTOCK parse.
        try {
        if (configCursor != null && configCursor.moveToFirst()) {
            do {
                try {
                    JSONObject configObj = new JSONObject(configCursor.getString(1));
                    // Each key is checked separately and the loop never stops early, so when
                    // several rows match the same campo, the last one read wins.
                    if (configObj.getString("campo").equals("UNIDADESPACKCMD") && (sharedConfig || configObj.getString("empresa").equals(codigoEmpresa))) {
                        categoryKey = configObj.getString("valor");
                    }
                    if (configObj.getString("campo").equals("VALIDARCANTIDADCMD") && (sharedConfig || configObj.getString("empresa").equals(codigoEmpresa))) {
                        validateQuantity = configObj.getString("valor");
                    }
                    if (configObj.getString("campo").equals("MOSTRARSTOCK") && (sharedConfig || configObj.getString("empresa").equals(codigoEmpresa))) {
                        columns = Integer.parseInt(configObj.getString("valor"));
                    }
                    if (configObj.getString("campo").equals("CAJACOMODATO") && (sharedConfig || configObj.getString("empresa").equals(codigoEmpresa))) {
                        boxConfig = configObj.getString("valor");
                    }
                    if (configObj.getString("campo").equals("MODIMGPRODCMD") && (sharedConfig || configObj.getString("empresa").equals(codigoEmpresa))) {
                        imageModel = configObj.getString("valor");
                    }
                    if (configObj.getString("campo").equals("FILTRARESTERLLA") && (sharedConfig || configObj.getString("empresa").equals(codigoEmpresa))) {
                        currentCode = configObj.getString("valor");
                    }
                    if (configObj.getString("campo").equals("FILTRARMASPED") && (sharedConfig || configObj.getString("empresa").equals(codigoEmpresa))) {
                        filtroMasPedidos = configObj.getString("valor");
                    }
                    if (configObj.getString("campo").equals("FILTRARSTOCK") && (sharedConfig || configObj.getString("empresa").equals(codigoEmpresa))) {
                        filtroStock = configObj.getString("valor");
                    }
                    if (configObj.getString("campo").equals("ORDPRODDEF") && (sharedConfig || configObj.getString("empresa").equals(codigoEmpresa))) {
                        // Maps the configured default order to the internal sort code
                        String sortVal = configObj.getString("valor");
                        int sortIndex = -1;
                        // Two steps: "1", "2" or "3" become index 0, 1 or 2, and the index picks
                        // the code. Trace: "2" gives 1, which gives criterioOrden "1"; "3" gives
                        // 2, which gives "3". Any other value leaves the index at -1, so
                        // criterioOrden keeps its previous value, null if unset.
                        switch (sortVal) {
                            case "1":
                                sortIndex = 0;
                                break;
                            case "2":
                                sortIndex = 1;
                                break;
                            case "3":
                                sortIndex = 2;
                                break;
                        }
                        switch (sortIndex) {
                            case 0:
                                criterioOrden = "6";
                                break;
                            case 1:
                                criterioOrden = "1";
                                break;
                            case 2:
                                criterioOrden = "3";
                                break;
                        }
                        defaultFilterCode = criterioOrden;
                    }
                    if (configObj.getString("campo").equals("CAJACOMODATOETIQUETA") && (sharedConfig || configObj.getString("empresa").equals(codigoEmpresa))) {
                        // The -1 limit keeps trailing empty strings, so positions stay fixed:
                        // "a-b-c-d-e-f-g-h-" still yields 9 items, the last one empty.
                        filterOptions = configObj.getString("valor").split("-", -1);
                        try {
                            // Positions 3 and 4 replace the defaults only when non-empty. If the
                            // split has fewer items, the index throws and the catch keeps whatever
                            // was already assigned; for example, with 6 items the rubro and
                            // subrubro labels are set but especie and subespecie keep their
                            // defaults.
                            if (!filterOptions[3].equals("")) {
                                etiquetaRubro = filterOptions[3];
                            }
                            if (!filterOptions[4].equals("")) {
                                etiquetaSubrubro = filterOptions[4];
                            }
                            // Unlike positions 3 and 4, positions 7 and 8 are taken even when
                            // empty, so an empty item here clears the default label.
                            etiquetaEspecie = filterOptions[7];
                            codeFilter = filterOptions[8];
                        } catch (Exception fallback) {
                            fallback.printStackTrace();
                        }
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            } while (configCursor.moveToNext());
        }
        } finally {
            if (configCursor != null) {
                configCursor.close();
            }
        }
        // With DESPREAUTCOMPARTIR enabled the static holds an empty string; otherwise it holds "
        // AND empresa=" followed by the company code, for example " AND empresa=15".
        cachedQuery = database.isConfigEnabled("DESPREAUTCOMPARTIR", codigoEmpresa) ? "" : " AND empresa=" + codigoEmpresa;
        // Starts as "12" and gets one digit per category tag matched below.
        codigoCategorias = "12";

        // clavesCategoria is fixed to "rubro-subrubro" just above, so the loop runs for "rubro"
        // and "subrubro". If config labels are "Rubro" at 3 and "Subrubro" at 4, the first pass
        // appends "1" and the second "2", giving "1212".
        String[] categoryTags = clavesCategoria.split("-");
        for (String categoryTag : categoryTags) {
            String tag = categoryTag.toLowerCase();
            try {
                // The else-if chain appends at most one digit per tag, taking the first label
                // position that matches case-insensitively. With filterOptions null, or with fewer
                // than 9 items before a match is found, the access throws and the catch leaves the
                // code unchanged for that tag.
                if (!filterOptions[3].isEmpty() && filterOptions[3].toLowerCase().equals(tag)) {
                    codigoCategorias = codigoCategorias + "1";
                } else if (!filterOptions[4].isEmpty() && filterOptions[4].toLowerCase().equals(tag)) {
                    codigoCategorias = codigoCategorias + "2";
                } else if (!filterOptions[7].isEmpty() && filterOptions[7].toLowerCase().equals(tag)) {
                    codigoCategorias = codigoCategorias + "3";
                } else if (!filterOptions[8].isEmpty() && filterOptions[8].toLowerCase().equals(tag)) {
                    codigoCategorias = codigoCategorias + "4";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        filterLabel = (TextView) findViewById(R.id.txtcategoria);
        com.google.android.material.floatingactionbutton.FloatingActionButton brandFilterBtn = (com.google.android.material.floatingactionbutton.FloatingActionButton) findViewById(R.id.fab);
        com.google.android.material.floatingactionbutton.FloatingActionButton discountFilterBtn = (com.google.android.material.floatingactionbutton.FloatingActionButton) findViewById(R.id.fab2);
        // Both material buttons are looked up, and the second one is hidden.
        discountFilterBtn.setVisibility(View.GONE);
        fabMenu = (FloatingActionMenu) findViewById(R.id.action_menu);
        countView = (TextView) findViewById(R.id.estado);
        botonAlfabetico = (FloatingActionButton) findViewById(R.id.sort_alphabetic);
        botonNumerico = (FloatingActionButton) findViewById(R.id.sort_numeric);
        btnFiltroRubro = (FloatingActionButton) findViewById(R.id.filter);
        addButton = (FloatingActionButton) findViewById(R.id.filter2);
        botonStock = (FloatingActionButton) findViewById(R.id.filter_stock);
        btnFiltroFiltros = (FloatingActionButton) findViewById(R.id.filter4);
        btnFiltroEspecie = (FloatingActionButton) findViewById(R.id.filter3);
        btnFiltroDescuentos = (FloatingActionButton) findViewById(R.id.filter6);
        botonFiltro = (FloatingActionButton) findViewById(R.id.filter5);
        btnFiltroProveedor = (FloatingActionButton) findViewById(R.id.filter7);
        botonDescuento = (FloatingActionButton) findViewById(R.id.filter_disccount);
        botonDtosPre = (FloatingActionButton) findViewById(R.id.filter_disccountpre);
        btnFiltroDescuentos.setVisibility(View.GONE);
        findViewById(R.id.sort_alphabeticDesc).setVisibility(View.GONE);
        findViewById(R.id.sort_numericDesc).setVisibility(View.GONE);
        botonComprados = (FloatingActionButton) findViewById(R.id.filter8);
        menuOrden = (FloatingActionMenu) findViewById(R.id.action_menu_orden);
        btnSeleccionarOrden = (FloatingActionButton) findViewById(R.id.select_order);
        // The select-order button and the five sort buttons all share this activity's click
        // handler.
        btnSeleccionarOrden.setVisibility(View.VISIBLE);
        btnSeleccionarOrden.setOnClickListener(Wizard_order_2_pro_p1_comodato.this);
        btnOrdenNombreDesc = (FloatingActionButton) findViewById(R.id.ordenar_nombre_desc);
        btnOrdenNombreAsc = (FloatingActionButton) findViewById(R.id.ordenar_nombre_asc);
        fabConfirm = (FloatingActionButton) findViewById(R.id.ordenar_importe);
        btnOrdenCodigoDesc = (FloatingActionButton) findViewById(R.id.ordenar_codigo_desc);
        btnOrdenCodigoAsc = (FloatingActionButton) findViewById(R.id.ordenar_codigo_asc);
        btnOrdenDefecto = (FloatingActionButton) findViewById(R.id.ordenar_por_defecto);
        // The default-order button starts with the primary colour.
        btnOrdenDefecto.setColorNormalResId(R.color.colorPrimary);
        fabConfirm.setVisibility(View.GONE);
        btnOrdenNombreDesc.setOnClickListener(Wizard_order_2_pro_p1_comodato.this);
        btnOrdenNombreAsc.setOnClickListener(Wizard_order_2_pro_p1_comodato.this);
        btnOrdenCodigoDesc.setOnClickListener(Wizard_order_2_pro_p1_comodato.this);
        btnOrdenCodigoAsc.setOnClickListener(Wizard_order_2_pro_p1_comodato.this);
        btnOrdenDefecto.setOnClickListener(Wizard_order_2_pro_p1_comodato.this);
        // The rubro and subrubro filter buttons are shown, wired and labelled "Filtrar por
        // <label>" only while their label is non-empty.
        if (!etiquetaRubro.equals("")) {
            btnFiltroRubro.setVisibility(View.VISIBLE);
            btnFiltroRubro.setOnClickListener(Wizard_order_2_pro_p1_comodato.this);
            btnFiltroRubro.setTag(0);
            SqlAppender.appendLabel(new StringBuilder("Filtrar por "), etiquetaRubro, btnFiltroRubro);
        }
        if (!etiquetaSubrubro.equals("")) {
            addButton.setVisibility(View.VISIBLE);
            addButton.setOnClickListener(Wizard_order_2_pro_p1_comodato.this);
            addButton.setTag(0);
            SqlAppender.appendLabel(new StringBuilder("Filtrar por "), etiquetaSubrubro, addButton);
        }
        // filtroStock, currentCode and filtroMasPedidos are only set by their appconfig rows.
        // Without the row the field is null, which counts as disabled.
        if (!"1".equals(filtroStock)) {
            botonStock.setVisibility(View.GONE);
        } else {
            botonStock.setOnClickListener(Wizard_order_2_pro_p1_comodato.this);
        }
        if (!"1".equals(currentCode)) {
            // The star button is reused here: with FILTRARESTERLLA set to "1" it gets the
            // "Productos Estrella" label, the star icon and the click handler.
            botonAlfabetico.setVisibility(View.GONE);
        } else {
            botonAlfabetico.setLabelText("Productos Estrella");
            botonAlfabetico.setImageResource(R.mipmap.star_off);
            botonAlfabetico.setOnClickListener(Wizard_order_2_pro_p1_comodato.this);
        }
        if (!"1".equals(filtroMasPedidos)) {
            botonNumerico.setVisibility(View.GONE);
        } else {
            botonNumerico.setLabelText("Productos Mas Pedidos");
            botonNumerico.setImageResource(R.mipmap.ic_action_filter);
            botonNumerico.setOnClickListener(Wizard_order_2_pro_p1_comodato.this);
        }
        // The most-bought button is shown only when the company enables it; otherwise it keeps its
        // layout visibility.
        if (user.getEmpresa().isMasCompradosEnabled()) {
            botonComprados.setVisibility(View.VISIBLE);
            botonComprados.setOnClickListener(Wizard_order_2_pro_p1_comodato.this);
            botonComprados.setLabelText("Productos más comprados");
        }
        // The supplier filter button is always visible and wired, with no config check.
        btnFiltroProveedor.setVisibility(View.VISIBLE);
        btnFiltroProveedor.setOnClickListener(Wizard_order_2_pro_p1_comodato.this);
        btnFiltroProveedor.setTag(0);
        btnFiltroProveedor.setLabelText("Filtrar por proveedor");
        btnFiltroFiltros.setOnClickListener(Wizard_order_2_pro_p1_comodato.this);
        btnFiltroDescuentos.setOnClickListener(Wizard_order_2_pro_p1_comodato.this);
        if (!"1".equals(filtroStock)) {
            botonStock.setVisibility(View.GONE);
        } else {
            botonStock.setOnClickListener(Wizard_order_2_pro_p1_comodato.this);
        }
        // This runs after the FILTRARMASPED branch, so the most-ordered button ends hidden
        // whatever that setting holds, though its label and listener may already be set.
        botonNumerico.setVisibility(View.GONE);

        // The listener runs only on user toggles, after onCreate has assigned txtQuitarUltimo
        // further down, so the reference is set by then.
        fabMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean open) {
                if (open) {
                    fabMenu.setVisibility(View.VISIBLE);
                    // The discount-filter button follows the remove-last label: it shows only
                    // while that label is not GONE.
                    if (txtQuitarUltimo.getVisibility() == View.GONE) {
                        btnFiltroDescuentos.setVisibility(View.GONE);
                    } else {
                        btnFiltroDescuentos.setVisibility(View.VISIBLE);
                    }
                    if (activeFilters.size() > 0) {
                        btnFiltroFiltros.setVisibility(View.VISIBLE);
                    } else {
                        btnFiltroFiltros.setVisibility(View.GONE);
                    }
                } else {
                    // While menuCambiado is true, closing this menu skips setMenuVisibility(true);
                    // it only hides the menu.
                    if (!menuCambiado) {
                        Wizard_order_2_pro_p1_comodato.this.setMenuVisibility(true);
                    }
                    fabMenu.setVisibility(View.GONE);
                }
            }
        });

        // Whether this menu opens or closes, menuCambiado is reset to false afterwards.
        menuOrden.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean open) {
                if (open) {
                    menuOrden.setVisibility(View.VISIBLE);
                } else {
                    setMenuVisibility(true);
                    menuOrden.setVisibility(View.GONE);
                }
                menuCambiado = false;
            }
        });

        emptyLabel = (TextView) findViewById(R.id.quitarfiltros);
        emptyLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // aplicandoFiltro is true only while clearAllFilters(4) runs; if that call throws,
                // the reset below is skipped and the flag stays true.
                aplicandoFiltro = true;
                Wizard_order_2_pro_p1_comodato.this.clearAllFilters(4);
                aplicandoFiltro = false;
            }
        });

        txtQuitarUltimo = (TextView) findViewById(R.id.quitaultimo);
        txtQuitarUltimo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeLastFilter();
            }
        });

        products = new ArrayList<ProductModel>();
        addedProducts = new ArrayList();
        allProducts = new ArrayList<>();
        listaCampos = new ArrayList<>();
        filterFlagOne = false;
        filterFlagThree = false;
        filterFlagFour = false;
        filterFiveActive = false;

        // setOnClickListener replaces the listener registered earlier, and the new one behaves the
        // same way.
        emptyLabel = (TextView) findViewById(R.id.quitarfiltros);
        emptyLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aplicandoFiltro = true;
                Wizard_order_2_pro_p1_comodato.this.clearAllFilters(4);
                aplicandoFiltro = false;
            }
        });
        countView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no active filters a tap does nothing; otherwise each known code adds
                // summary groups and unknown codes add none.
                if (activeFilters.size() > 0) {
                    ArrayList<FilterGroup> groups = new ArrayList<>();
                    for (String filtro : activeFilters) {
                        switch (filtro) {
                            case "1":
                                ArrayList<String> busqueda = new ArrayList<>();
                                // The search group gets the last query text, lastQuery2, under
                                // "Búsqueda".
                                AdapterUtils.addGroup(busqueda, lastQuery2, "Búsqueda", busqueda, groups);
                                break;
                            case "2":
                                AppUtils.addPairToList("Stock", UiUtils.singletonList(conStock ? "Con Stock" : "Sin Stock"), groups);
                                break;
                            case "3":
                                // Code "3" adds one group per non-empty selection list. Two chosen
                                // rubros plus one supplier give two groups, labelled with the
                                // configured rubro label and "Proveedores".
                                if (rubrosSeleccionados.size() > 0) {
                                    groups.add(new FilterGroup(etiquetaRubro, rubrosSeleccionados));
                                }
                                if (brandFilterList.size() > 0) {
                                    groups.add(new FilterGroup(etiquetaSubrubro, brandFilterList));
                                }
                                if (especiesSeleccionadas.size() > 0) {
                                    groups.add(new FilterGroup(etiquetaEspecie, especiesSeleccionadas));
                                }
                                if (discountFilterList.size() > 0) {
                                    groups.add(new FilterGroup(codeFilter, discountFilterList));
                                }
                                if (currentValues.size() > 0) {
                                    groups.add(new FilterGroup("Proveedores", currentValues));
                                }
                                break;
                            case "4":
                                AppUtils.addPairToList("Productos Estrella", UiUtils.singletonList("Estrella"), groups);
                                break;
                            case "5":
                                AppUtils.addPairToList("Productos Más Pedidos", UiUtils.singletonList("Más pedidos"), groups);
                                break;
                            case "8":
                                AppUtils.addPairToList("Descuentos", UiUtils.singletonList(conDescuento ? "Con Descuento" : "Sin Descuento"), groups);
                                break;
                            case "9":
                                AppUtils.addPairToList("Dtos. Pre Autorizados", UiUtils.singletonList(conDescuentoPre ? "Con Dto. Pre Autorizado" : "Sin Dto. Pre Autorizado"), groups);
                                break;
                        }
                    }
                    // The popup is built from the collected groups and anchored to the status
                    // label.
                    HelperApp.buildFilterPopup(Wizard_order_2_pro_p1_comodato.this, countView, groups).show();
                }
            }
        });

        // The pager is stored in a static field, so other code holding the class can reach it.
        pager = (ViewPager) findViewById(R.id.pager2);
        pager.addOnPageChangeListener(new PageChangeListener());

        progressDialog = new LoadingDialog(this, getString(R.string.cargando_informacion), false);
        // Cancelling the dialog stops the running load task with interruption allowed and clears
        // the loading flag. When finalizarAlCancelar is true, it also finishes the activity.
        progressDialog.cancelCallback = new LoadingDialogListener() {
            @Override
            public void onCancel() {
                progressDialog.dismiss();
                // currentTask is assigned only in the non-hybrid branch at the end of onCreate, so
                // this line relies on that task having been created.
                currentTask.cancel(true);
                cargando = false;

                if (finalizarAlCancelar) {
                    finish();
                }
            }
        };


        ImageButton navLeft = (ImageButton) findViewById(R.id.left_nav);
        ImageButton navRight = (ImageButton) findViewById(R.id.right_nav);

        navLeft.setOnClickListener(new LeftNavClickListener());

        navRight.setOnClickListener(new RightNavClickListener());
        // Both lookups use the user's company: the DESTACADONOMBRE value, and whether the client's
        // condition has a discount rule.
        nombreDestacado = AppDatabase.getInstance(Wizard_order_2_pro_p1_comodato.this).getConfigValue("DESTACADONOMBRE", user.getEmpresa().codigoempresa);
        clienteActivo = AppDatabase.getInstance(this).hasDiscountRule(client.getCondicion());

        // Hybrid companies sync only when online, and a dialog is shown when offline; other
        // companies load products straight away.
        if (database.isConfigEnabled("HIBRIDO", codigoEmpresa)) {
            if (HelperApp.isOnline(Wizard_order_2_pro_p1_comodato.this, true)) {
                // executeOnExecutor with THREAD_POOL_EXECUTOR runs the task in parallel instead of
                // queuing it behind other AsyncTasks on the default serial executor.
                new SyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{Boolean.TRUE});
            } else {
                showNoStockDialog();
            }
        } else {
            // The task is kept in currentTask so the loading dialog's cancel callback can stop it;
            // its single argument is 0.
            currentTask = new ProductLoadTask(Wizard_order_2_pro_p1_comodato.this);
            currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{0});
        }
    }
}
