package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import adaptadores.UiHelpers;
import adaptadores.ProductAdapter2;
import adaptadores.ProductPagerAdapter;
import adaptadores.StringViewUtils;
import dialogs.ProgressWaitDialog;
import androidx.core.content.ContextCompat;
import helper.HelperApp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import modelos.ClienteModel;
import modelos.ComodatoModel;
import modelos.ProductMinModel;
import modelos.ProductModel;
import modelos.ProductoMasComprado;
import modelos.UsuarioModel;

public class Wizard_order_2_pro_p1_comodato extends AppCompatActivity implements SearchView.OnQueryTextListener,
        View.OnClickListener, ProductAdapter2.ProductCallbacks, HelperApp.HelperCallback {
    public static String codigoOperacion;
    public static ProductPagerAdapter productPagerAdapter;
    public static ArrayList addedProducts;
    public static ClienteModel client;
    public static UsuarioModel user;
    public static ComodatoModel comodato;
    public static boolean firstLoad = true;
    public static boolean filterFlagOne;
    public static boolean filterFlagTwo;
    public static boolean filterFlagThree;
    public static boolean filterFlagFour;
    public static boolean filterFiveActive;
    public static HelperApp helper;
    public static int refreshCounter;
    public static String codigoCliente = "";
    public static String comodatoId;
    public static int defaultOperation;
    public static ArrayList<String> activeFilters;
    public static String lastQuery = "";
    public static String lastQuery2 = "";
    public static List<String> categoryFilter;
    public static List<String> categoryNames;
    public static List<String> subcategoryNames;
    public static List<String> speciesNames;
    public static ArrayList savedProducts;
    public static boolean acopio;
    public static boolean firstLoad2 = true;
    public static boolean hasPendingChanges;
    public static boolean cargaPendiente;
    public static ArrayList selectedProducts;
    public static ViewPager pager;
    public static TextView titleView;
    public static boolean searchOpened;
    public static int lastCategory = -1;
    public static int lastBrand = -1;
    public static int lastSupplier = -1;
    public static int lastSort = -1;
    public static String codigoSeleccionado = "-1";
    public static String lastDiscountFilter = "-1";
    public static String lastSpeciesFilter = "-1";
    public static String lastFilterText = "";
    public static String lastSupplierFilter = "-1";
    public static boolean comodatoEnviado;
    public MenuItem codeSearchItem;
    public boolean ordenConfirmada;
    public MenuItem sortItem;
    public ProductModel selectedProduct;
    public boolean cargando;
    public MenuItem clearItem;
    public Intent incomingIntent;
    public EditText searchInput;
    public MenuItem cartItem;
    public EditText commentInput;
    public EditText codeInput;
    public EditText descuento1;
    public String categoryKey;
    public ProgressWaitDialog progressDialog;
    public EditText descuento5;
    public int homeIndex;
    public String discountFilter;
    public AlertDialog alertDialog;
    public List<String> brandFilter;
    public String clavesCategoria;
    public String[] filterOptions;
    public List<String> discountCodes;
    public String groupKey;
    public List<String> productNames;
    public String codeFilter;
    public List<String> discountNames;
    public List<String> allBrands;
    public LinkedHashMap<String, List<ProductModel>> groupedProducts;
    public List<String> allCategories;
    public LoadProductsTask currentTask;
    public List<String> allSuppliers;
    public MenuItem filterItem;
    public ArrayList listaCampos;
    public boolean menuCambiado;
    public LinkedHashMap<String, ArrayList<String>> camposAlternativos;
    public boolean hayFiltros;
    public LinkedHashMap<String, ArrayList<String>> camposPorProducto;
    public HashMap<String, String> fieldLabels;
    public Menu optionsMenu;
    public boolean cargaInicial;
    public List<String> rubrosSeleccionados;
    public boolean discountFilterOn;
    public List<String> brandFilterList;
    public boolean conStock;
    public List<String> especiesSeleccionadas;
    public TextView txtQuitarUltimo;
    public List<String> discountFilterList;
    public TextView txtFiltroAviso;
    public List<String> currentValues;
    public LayerDrawable badgeDrawable;
    public ArrayList backupOne;
    public ArrayList backupTwo;
    public ArrayList backupThree;
    public ArrayList backupFour;
    public List<ProductModel> products;
    public ArrayList backupFive;
    public int contadorDecimales;
    public List<ProductModel> allProducts;
    public FloatingActionMenu fabMenu;
    public String etiquetaSubrubro;
    public ArrayList<ProductModel> products2;
    public FloatingActionMenu fabMenuSecondary;
    public boolean esPrimeraVez;
    public Cursor cursor;
    public String nombreEmpresa;
    public View contentView;
    public String imageFolder;
    public String etiquetaEspecie;
    public FloatingActionButton botonAlfabetico;
    public double subtotal;
    public FloatingActionButton botonNumerico;
    public double totalDescuento;
    public FloatingActionButton btnFiltroRubro;
    public HashMap<String, Double> descuentosPorProducto;
    public FloatingActionButton addButton;
    public int selectedIndex;
    public FloatingActionButton botonStock;
    public FloatingActionButton fabConfirm;
    public HashMap<String, ProductoMasComprado> productosMasComprados;
    public FloatingActionButton btnFiltroEspecie;
    public TextView countView;
    public FloatingActionButton btnSeleccionarOrden;
    public FloatingActionButton btnFiltroDescuentos;
    public SearchView searchView;
    public FloatingActionButton btnFiltroFiltros;
    public FloatingActionButton botonFiltro;
    public SearchView codeSearchView;
    public FloatingActionButton btnCarrito;
    public FloatingActionButton botonDescuento;
    public int selectedPosition;
    public FloatingActionButton btnBorrar;
    public FloatingActionButton botonDtosPre;
    public FloatingActionButton btnGuardar;
    public FloatingActionButton btnFiltroProveedor;
    public FloatingActionButton btnScanner;
    public FloatingActionButton botonComprados;
    public String filtroStock;
    public FloatingActionButton btnCompartir;
    public Toolbar toolbar;
    public String filtroMasPedidos;
    public MenuItem searchItem;
    public String etiquetaRubro;
    public MenuItem countItem;
    public String codigoEmpresa;
    public MenuItem barcodeItem;
    public String[] dialogOptions;
    public LinkedHashMap<String, List<ProductModel>> groupedProducts2;
    public String clientCode = "";
    public int addedCount = 0;
    public ArrayList<String> addedCodes = new ArrayList<>();
    public boolean activo1 = false;
    public boolean activo2 = false;
    public boolean activo3 = false;
    public boolean activo5 = false;
    public boolean aplicandoFiltro = false;
    public boolean activoProveedores = false;
    public int estadoStock = 0;
    public int discountFilterLevel = 0;
    public int estadoDtosPre = 0;
    public int columns = 2;
    public String boxConfig = "111000000";
    public double descuentoActual = 0.0;
    public double montoTotal = 0.0;
    public double montoDescuento = 0.0;
    public String cantidadTotal = "0";
    public final Handler manejador;
    public final Runnable refreshRunnable;
    public String rubroSeleccionado;
    public String marcaSeleccionada;
    public String especieSeleccionada;
    public String proveedorSeleccionado;
    public String criterioOrden;
    public boolean finalizarAlCancelar;
    public String defaultFilterCode;
    public boolean dataLoaded;
    public final Handler handler;
    public String selectedCode;

    /**
     * Keeps re-posting itself on manejador every 3000 ms, whether or not it saved, until it is
     * removed from that handler. Each tick reads products2 and progressDialog, so both must be set
     * before the first post.
     */
    public Wizard_order_2_pro_p1_comodato() {
        new HashMap<>();
        manejador = new Handler();
        // Cada 3 segundos envía el comodato si hay productos cargados y no se está mostrando el diálogo
        refreshRunnable = new Runnable() {
            @Override
            public final void run() {
                if (products2.size() > 0 && !progressDialog.isShowing()) {
                    saveComodato();
                }
                manejador.postDelayed(this, 3 * 1000);
            }
        };
        rubroSeleccionado = "";
        marcaSeleccionada = "";
        especieSeleccionada = "";
        proveedorSeleccionado = "";
        criterioOrden = "";
        finalizarAlCancelar = false;
        defaultFilterCode = "3";
        dataLoaded = false;
        handler = new Handler();
        selectedCode = "";
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        // Returning true marks the submit as handled, so SearchView takes no default action.
        this.cargando = true;
        lastQuery = query;

        this.applySearch();

        return true;
    }

    public final void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchView != null && !searchView.isIconified()) {
                    // Al presionar el botón de regreso, si está abierto el buscador, se cierra:
                    esPrimeraVez = true;
                    searchView.clearFocus();
                    // setIconified(true) is called twice. With text in the query, the first call
                    // only clears the text and the second collapses the view.
                    searchView.setIconified(true);
                    searchView.setIconified(true);

                    // Dropping "1" and the stored query, then reloading with mode 1, lists
                    // products without the search text.
                    activeFilters.remove("1");
                    lastQuery = "";

                    new LoadProductsTask(Wizard_order_2_pro_p1_comodato.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                } else if (codeSearchView != null && !codeSearchView.isIconified()) {
                    // Al presionar el botón de regreso, si está abierto el buscador, se cierra
                    esPrimeraVez = true;
                    codeSearchView.clearFocus();
                    codeSearchView.setIconified(true);
                    codeSearchView.setIconified(true);

                    activeFilters.remove("1");
                    lastQuery = "";

                    new LoadProductsTask(Wizard_order_2_pro_p1_comodato.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                } else {
                    // Si no está abierto el buscador, finalizamos la actividad.
                    finish();
                }
            }
        });
    }

    public final void updateResultsCount(int productCount, boolean updateUI) {
        TextView countView = this.countView;
        // Singular only for exactly 1: "1 Producto", but "0 Productos" and "5 Productos".
        UiHelpers.appendToView(UiHelpers.newBuilderWithInt(productCount).append(productCount == 1 ? " Producto" : " Productos"), imageFolder, countView);

        // The filter look is "active" when any filter code is set or the sort differs from
        // defaultFilterCode ("3"). With the constructor's criterioOrden of "", this holds until a
        // sort code of "3" is set.
        if (!activeFilters.isEmpty() || !this.criterioOrden.equals(this.defaultFilterCode)) {
            fabMenu.setMenuButtonColorNormalResId(R.color.colorPrimary);

            if (!this.criterioOrden.equals(this.defaultFilterCode)) {
                this.btnSeleccionarOrden.setColorNormalResId(R.color.colorPrimary);
            }

            if (!activeFilters.isEmpty()) {
                this.txtQuitarUltimo.setVisibility(View.VISIBLE);
            } else {
                this.txtQuitarUltimo.setVisibility(View.GONE);
            }

            if (this.filterItem != null) {
                this.filterItem.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter_active));
            }
        } else {
            fabMenu.setMenuButtonColorNormalResId(R.color.colorAccent);

            this.txtQuitarUltimo.setVisibility(View.GONE);

            if (!updateUI) {
                this.filterItem.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter));
            }
        }

        // The notice shows only after the first call since the process started, because firstLoad2
        // is static and is cleared below. It also needs the remove-last control to be visible and
        // the company to be anything but "empresa_demo".
        if (!firstLoad2 && this.txtQuitarUltimo.getVisibility() != View.GONE && !this.nombreEmpresa.equals("empresa_demo")) {
            this.txtFiltroAviso.setVisibility(View.VISIBLE);
        } else {
            this.txtFiltroAviso.setVisibility(View.GONE);
        }

        firstLoad2 = false;

        HelperApp.styleStatusText(this, this.countView);
    }

    /**
     * productId is used as the insert position, so it must be between 0 and the current page's
     * list size. The same insert goes into both the pager's grouped map and the current page
     * adapter so the two lists stay aligned.
     */
    public final void insertProduct(int productId, ProductModel product) {
        ProductPagerAdapter ppa = productPagerAdapter;
        int position = pager.getCurrentItem();
        Object currentPagePos = ppa.pageTitles.get(position);
        ppa.groupedProducts.get(currentPagePos).add(productId, product);

        currentPageAdapter().products.add(productId, product);
        currentPageAdapter().notifyDataSetChanged();
    }

    @Override
    public final void onTopBoughtLoaded(String listKey, HashMap map) {
        this.productosMasComprados = map;

        this.botonComprados.setColorNormalResId(R.color.colorPrimary);
        this.botonComprados.setLabelText("Remover más comprados");

        // Code "10" is added only once, then products are reloaded with mode 2 using the new map.
        if (!activeFilters.contains("10")) {
            activeFilters.add("10");
        }

        new LoadProductsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
    }

    /**
     * Resets flag three and the species button (btnFiltroEspecie), then clears its selected
     * values.
     */
    public final void resetStockFilter() {
        filterFlagThree = false;
        btnFiltroEspecie.setColorNormalResId(R.color.colorAccent);
        especiesSeleccionadas = StringViewUtils.setButtonTag(0, btnFiltroEspecie);
        activo3 = false;
    }

    public final void resetDiscountFilter() {
        filterFlagFour = false;
        botonFiltro.setColorNormalResId(R.color.colorAccent);
        discountFilterList = StringViewUtils.setButtonTag(0, botonFiltro);
        activo5 = false;
    }

    public final void resetBrandFilter() {
        filterFlagTwo = false;
        addButton.setColorNormalResId(R.color.colorAccent);
        brandFilterList = StringViewUtils.setButtonTag(0, addButton);
        activo2 = false;
    }

    public final void applySearch() {
        // An empty query does nothing: no reload, and the views keep their text.
        if (!lastQuery.equals("")) {
            lastQuery2 = lastQuery;

            // Code "1" is added at most once, so removing it once later is enough.
            if (!activeFilters.contains("1")) {
                activeFilters.add("1");
            }

            this.currentTask = new LoadProductsTask(this);
            this.currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});

            // The query is cleared with submit false so clearing it does not fire
            // onQueryTextSubmit again. The reload already started with the stored lastQuery.
            searchView.setQuery("", false);
            searchView.clearFocus();

            codeSearchView.setQuery("", false);
            codeSearchView.clearFocus();

            esPrimeraVez = false;
        }
    }

    // Busca el producto por código, lo marca con "S" y lo devuelve
    public final ProductModel findAndMarkProduct(String codigo) {
        for (int i = 0; i < products2.size(); i++) {
            if (products2.get(i).getCodigo().equals(codigo)) {
                products2.get(i).setSeleccionado("S");
                return products2.get(i);
            }
        }
        return null;
    }

    /**
     * Rebuilds the whole product list and sends it on every call. The same comodato object is
     * reused across calls, and its client is set only when it is first created.
     */
    public final void saveComodato() {
        // Contador cíclico de 1 a 4
        if (refreshCounter == 4) {
            refreshCounter = 1;
        } else {
            refreshCounter = refreshCounter + 1;
        }

        if (comodato == null) {
            comodato = new ComodatoModel();
            comodato.setClient(client);
        }

        List<ProductMinModel> productos = new ArrayList<>();

        // The index is advanced only by the value addProductAndSum returns, so the loop ends only
        // if that value keeps growing. When products2 is null the comodato is sent with an empty
        // product array.
        for (int i = 0; products2 != null && i < products2.size(); ) {
            i = ComodatoUtils.addProductAndSum(products2.get(i), productos, i, 1);
        }

        // The discount goes out as Java's double text, e.g. 0.0 becomes "0.0".
        comodato.setDiscount(String.valueOf(descuentoActual));

        comodato.setProducts(productos.toArray(new ProductMinModel[productos.size()]));
        helper.saveDraft("comodato", comodato, comodatoId, codigoCliente, user.getIdentificador(), user.getPermisos().codigoempresa);
    }

    /**
     * When aplicandoFiltro is set, every filter, stock, discount, pre-authorized and top-bought
     * state is cleared. Otherwise only the level at selectedPosition and the levels after it are
     * cleared. Either way, products are reloaded with mode 4.
     */
    public final void clearAllFilters(final int optionSelected) {
        fabMenu.close(true);

        // Si está abierto el buscador de productos lo cerramos
        if (!this.searchView.isIconified()) {
            searchView.setIconified(true);
            searchView.setIconified(true);
        }

        // Si está abierto el buscador de códigos lo cerramos
        if (!this.codeSearchView.isIconified()) {
            codeSearchView.setIconified(true);
            codeSearchView.setIconified(true);
        }

        new ArrayList<>();

        if (this.aplicandoFiltro) {
            filterFlagOne = false;
            this.btnFiltroRubro.setColorNormalResId(R.color.colorAccent);
            rubrosSeleccionados = StringViewUtils.setButtonTag(0, this.btnFiltroRubro);
            activo1 = false;

            filterFlagTwo = false;
            this.addButton.setColorNormalResId(R.color.colorAccent);
            brandFilterList = StringViewUtils.setButtonTag(0, this.addButton);
            activo2 = false;

            filterFlagThree = false;
            this.btnFiltroEspecie.setColorNormalResId(R.color.colorAccent);
            especiesSeleccionadas = StringViewUtils.setButtonTag(0, this.btnFiltroEspecie);
            activo3 = false;

            filterFlagFour = false;
            this.botonFiltro.setColorNormalResId(R.color.colorAccent);
            discountFilterList = StringViewUtils.setButtonTag(0, this.botonFiltro);
            activo5 = false;

            filterFiveActive = false;
            this.btnFiltroProveedor.setColorNormalResId(R.color.colorAccent);
            currentValues = StringViewUtils.setButtonTag(0, this.btnFiltroProveedor);
            activoProveedores = false;

            activeFilters.clear();

            // Filtro de stock
            botonStock.setColorNormalResId(R.color.colorAccent);
            botonStock.setImageResource(R.mipmap.con_stock);
            botonStock.setLabelText("Filtrar por stock");
            estadoStock = 0;

            // Filtro de descuentos
            botonDescuento.setColorNormalResId(R.color.colorAccent);
            botonDescuento.setImageResource(R.mipmap.con_descuento);
            botonDescuento.setLabelText("Filtrar por descuento");
            discountFilterLevel = 0;

            // Filtro de dtos pre autorizados
            botonDtosPre.setColorNormalResId(R.color.colorAccent);
            botonDtosPre.setImageResource(R.mipmap.regalito_white);
            botonDtosPre.setLabelText("Dtos. pre autorizados");
            estadoDtosPre = 0;

            this.botonAlfabetico.setColorNormalResId(R.color.colorAccent);
            this.botonNumerico.setColorNormalResId(R.color.colorAccent);
            this.cargaInicial = false;

            this.discountFilterOn = false;
            this.btnFiltroDescuentos.setVisibility(View.GONE);

            // The option lists are rebuilt as new copies of the full lists, so later narrowing
            // never changes allCategories, allBrands or allSuppliers.
            productNames = new ArrayList<>(allCategories);
            discountCodes = new ArrayList<>(allBrands);
            discountNames = new ArrayList<>(allSuppliers);

            this.botonComprados.setColorNormalResId(R.color.colorAccent);
            this.botonComprados.setLabelText("Productos más comprados");
            this.productosMasComprados.clear();
        } else {
            // Según cual filtro esté activo se limpia el correspondiente
            switch (this.selectedPosition) {
                case 0: {
                    filterFlagOne = false;
                    this.btnFiltroRubro.setColorNormalResId(R.color.colorAccent);
                    rubrosSeleccionados = StringViewUtils.setButtonTag(0, this.btnFiltroRubro);
                    activo1 = false;

                    resetBrandFilter();
                    resetStockFilter();
                    resetDiscountFilter();

                    productNames = new ArrayList<>(allCategories);
                    discountCodes = new ArrayList<>(allBrands);
                    discountNames = new ArrayList<>(allSuppliers);

                    // Code "3" stays in activeFilters while any other filter flag is still on.
                    // Here flags two to four were just cleared, so only filterFiveActive can keep
                    // it.
                    if (!filterFlagTwo && !filterFlagThree && !filterFlagFour && !filterFiveActive) {
                        activeFilters.remove("3");
                    }

                    break;
                }
                case 1: {
                    resetBrandFilter();
                    resetStockFilter();
                    resetDiscountFilter();

                    discountCodes = new ArrayList<>(allBrands);
                    discountNames = new ArrayList<>(allSuppliers);

                    if (!filterFlagOne && !filterFlagThree && !filterFlagFour && !filterFiveActive) {
                        activeFilters.remove("3");
                    }
                    break;
                }
                case 2: {
                    resetStockFilter();
                    resetDiscountFilter();

                    discountNames = new ArrayList<>(allSuppliers);
                    if (!filterFlagOne && !filterFlagTwo && !filterFlagFour && !filterFiveActive) {
                        activeFilters.remove("3");
                    }
                    break;
                }
                case 3: {
                    resetDiscountFilter();
                    if (!filterFlagOne && !filterFlagTwo && !filterFlagThree && !filterFiveActive) {
                        activeFilters.remove("3");
                    }
                    break;
                }
                case 4: {
                    filterFiveActive = false;
                    this.btnFiltroProveedor.setColorNormalResId(R.color.colorAccent);
                    currentValues = StringViewUtils.setButtonTag(0, this.btnFiltroProveedor);
                    activoProveedores = false;

                    if (!filterFlagOne && !filterFlagTwo && !filterFlagThree && !filterFlagFour) {
                        activeFilters.remove("3");
                    }
                    break;
                }
            }
        }

        this.currentTask = new LoadProductsTask(Wizard_order_2_pro_p1_comodato.this);
        this.currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{4});
    }
}
