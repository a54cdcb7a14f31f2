package com.gartevik.glisergo;

import android.os.Bundle;
import android.widget.ImageButton;
import filters.FilterGroup;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import adaptadores.ProductAdapter5;
import adaptadores.ProductListAdapter2;
import viewholders.ProductDetailHolder;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.content.res.Configuration;
import java.util.Arrays;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.google.android.material.textfield.TextInputLayout;
import helper.PercentInputFilter;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import android.view.MotionEvent;
import android.app.AlertDialog;
import org.json.JSONArray;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import java.net.HttpURLConnection;
import dialogs.DialogCancelListener;
import java.util.Map;
import java.util.Iterator;
import android.graphics.Color;
import androidx.cardview.widget.CardView;
import android.widget.Toast;
import dialogs.FilterListDialogFragment;
import org.json.JSONException;
import org.json.JSONObject;
import helper.AppDatabase;
import androidx.recyclerview.widget.RecyclerView;
import android.graphics.drawable.Drawable;
import android.graphics.Typeface;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.Context;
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
import helper.BadgeDrawable;
import helper.HelperApp;
import tasks.ImageUploadTask;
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
    /**
     * Pager adapter that refreshProductList and the "added products" toggle replace on each
     * rebuild. Its isSingleList value is carried into the next adapter unless the rebuild asks for
     * a reset.
     */
    public static ProductPagerAdapter productAdapter;
    /**
     * Copy of the list from the last mode 0, 3 or 5 load, with new duplicate lines appended in
     * mode 5. updateCartProduct reads a line's previous discounts from it through
     * HelperApp.findProduct, so a line must be present here before its quantity dialog is
     * confirmed.
     */
    public static ArrayList addedProducts;
    public static ClienteModel client;
    public static UsuarioModel user;
    public static ComodatoModel comodato;
    /**
     * True while the full catalog is shown. The "added" menu item flips it to show only products2
     * and back, and an OK return from the detail or quick-load screen sets it to true again.
     */
    public static boolean firstLoad = true;
    /**
     * Flags for whether each selection list filter is applied. They go straight into
     * searchProducts and are cleared by the reset methods and by clearAllFilters.
     */
    public static boolean filterFlagOne;
    public static boolean filterFlagTwo;
    public static boolean filterFlagThree;
    public static boolean filterFlagFour;
    public static boolean filterFiveActive;
    public static HelperApp helper;
    /**
     * Cycles 1, 2, 3, 4, 1 on every saveComodato call. Being static, it keeps counting across
     * instances of the screen.
     */
    public static int refreshCounter;
    /**
     * Key under which the draft is saved: the client's identificador, or its idweb when the
     * identificador is empty.
     */
    public static String codigoCliente = "";
    /**
     * Draft id taken from this activity's short class name in lower case, so every draft written
     * by this screen uses the same id.
     */
    public static String comodatoId;
    /**
     * Product count returned as element 0 of searchProducts by the last load; updateResultsCount
     * and the mode 0 load show it in countView.
     */
    public static int defaultOperation;
    /**
     * Codes of the active filters in the order they were applied: "1" search, "2" stock, "3"
     * selection lists, "4" star products, "5" most ordered, "8" discount, "9" pre-authorized
     * discounts, "10" most bought. removeLastFilter undoes the entry at the end, and
     * searchProducts receives the whole list.
     */
    public static ArrayList<String> activeFilters;
    /**
     * Search text sent to searchProducts. applySearch and the post-load code keep it while the
     * search boxes are emptied, and closing a search sets it to "".
     */
    public static String lastQuery = "";
    /**
     * Last applied search, kept only for the filter summary popup that countView opens.
     */
    public static String lastQuery2 = "";
    /**
     * Selected values of the first list filter in the form passed to searchProducts.
     * removeLastFilter restores it, together with rubrosSeleccionados, from backupOne.
     */
    public static List<String> categoryFilter;
    /**
     * Options for the rubro filter dialog, filled by the mode 0 load from getRubroFilters.
     */
    public static List<String> categoryNames;
    public static List<String> subcategoryNames;
    public static List<String> speciesNames;
    public static ArrayList savedProducts;
    public static boolean acopio;
    /**
     * Static flag that updateResultsCount clears after every call and removeLastFilter sets again,
     * so the filter notice stays hidden on the count update that follows an undo.
     */
    public static boolean firstLoad2 = true;
    public static boolean hasPendingChanges;
    public static boolean cargaPendiente;
    public static ArrayList selectedProducts;
    /**
     * Static so that currentPageAdapter can reach the current page's RecyclerView without an
     * instance.
     */
    public static ViewPager pager;
    public static TextView titleView;
    public static boolean searchOpened;
    /**
     * Last selections of the filter dialogs, kept static. onCreate, onDestroy and onResume (when
     * resumeReset is set) put them back to -1 or "-1".
     */
    public static int lastCategory = -1;
    public static int lastBrand = -1;
    public static int lastSupplier = -1;
    public static int lastSort = -1;
    public static String codigoSeleccionado = "-1";
    public static String lastDiscountFilter = "-1";
    public static String lastSpeciesFilter = "-1";
    public static String lastFilterText = "";
    public static String lastSupplierFilter = "-1";
    public static boolean resumeReset;
    public MenuItem codeSearchItem;
    public boolean ordenConfirmada;
    public MenuItem sortItem;
    public ProductModel selectedProduct;
    /**
     * Set by a submitted search so that the delayed search scheduled by onQueryTextChange does not
     * run it a second time. Every finished load and the delayed runnable itself clear it.
     */
    public boolean cargando;
    public MenuItem clearItem;
    /**
     * Intent that started the screen. It is read again after the first load for "productos min"
     * when a "pantalla" value forwards straight to the detail screen.
     */
    public Intent incomingIntent;
    public EditText searchInput;
    public MenuItem cartItem;
    public EditText commentInput;
    public EditText codeInput;
    public EditText descuento1;
    /**
     * Value of the UNIDADESPACKCMD setting. With quantity validation on, "1" requires multiples of
     * the product's incremento and "2" multiples of its bulto. It is also passed to the pager
     * adapter and to the quick-load screen.
     */
    public String categoryKey;
    /**
     * Wait dialog whose cancel callback stops currentTask. The autosave runnable skips saving
     * while this dialog is showing.
     */
    public ProgressWaitDialog progressDialog;
    public EditText descuento5;
    /**
     * "home" value from the intent, only passed on to the screens this one opens.
     */
    public int homeIndex;
    public String discountFilter;
    public AlertDialog alertDialog;
    public List<String> brandFilter;
    public String clavesCategoria;
    /**
     * Labels from the CAJACOMODATOETIQUETA setting, split on "-". Positions 3, 4, 7 and 8 name the
     * list filters. The field stays null when the setting is missing.
     */
    public String[] filterOptions;
    public List<String> discountCodes;
    /**
     * Grouping key passed to helper.groupProducts and to the pager adapter; onCreate sets it to
     * "1".
     */
    public String groupKey;
    public List<String> productNames;
    /**
     * Label used for the filter5 button, its dialog title and its group in the filter popup;
     * defaults to "Subespecie" and is replaced by position 8 of the label setting.
     */
    public String codeFilter;
    public List<String> discountNames;
    public List<String> allBrands;
    /**
     * Pages of products keyed by group title, rebuilt from scratch by every refreshProductList.
     */
    public LinkedHashMap<String, List<ProductModel>> groupedProducts;
    public List<String> allCategories;
    /**
     * Last ProductLoadTask stored by the action that started it; the wait dialog's cancel callback
     * cancels this one.
     */
    public ProductLoadTask currentTask;
    public FloatingActionMenu menuOrden;
    public MenuItem itemFiltro;
    public MenuItem itemBuscar;
    public MenuItem volcadoItem;
    /**
     * Tracks which icon the "visual" menu item shows; it flips on each list/grid toggle.
     */
    public boolean filtrando;
    public MenuItem sincItem;
    /**
     * Map from product code to a quantity, returned under "mapsids" by a screen started with
     * request code 5. A zero value removes the product from the order, and any other value sets
     * its quantity.
     */
    public HashMap<String, Double> preciosPorCodigo;
    public MenuItem itemMenu;
    /**
     * "diferencia" from the same result. When it is 0, discountAmount becomes each matched
     * product's pre-authorized discount; otherwise "0" is used.
     */
    public double discountDiff;
    public double discountAmount;
    public MenuItem itemCountItem;
    /**
     * Value of the FILTRARESTERLLA setting; only "1" keeps the star products button.
     */
    public String currentCode = "";
    public String nombreDestacado;
    public boolean filtroActivo;
    public boolean dragActive;
    /**
     * Title for the campaign menu item. The campaign icon is loaded only when this is non-empty
     * and the client's getCampana is 1.
     */
    public String campaignImage = "";
    /**
     * Product being edited in the barcode flow; updateCurrentProduct changes it in place and then
     * hands it to updateItems.
     */
    public ProductModel currentProduct;
    public String searchText;
    /**
     * VALIDARCANTIDADCMD setting; "1" turns on the multiple-of checks in updateCurrentProduct.
     */
    public String validateQuantity = "0";
    /**
     * Whether the client's condition has a discount rule in the database. When true, updateItems
     * recomputes the pre-authorized discount of every line per price group.
     */
    public boolean clienteActivo;
    /**
     * Extra SQL condition for the pre-authorized discount lookups. It is empty when
     * DESPREAUTCOMPARTIR is enabled, otherwise " AND empresa=" followed by the company code.
     */
    public static String cachedQuery;
    /**
     * Quantity dialog, kept so that the cancel button can reach its window to hide the keyboard.
     */
    public AlertDialog dialogoCantidad;
    public EditText descuento2, descuento3, descuento4;
    /**
     * "mode" extra from the intent. In "Editar" mode the three-second autosave is never scheduled.
     */
    public String modo = "";
    public String urlImagenProducto;
    /**
     * True while a scanned product is being edited. It routes the dialog's result to
     * updateCurrentProduct and sends the cancel button back to the scanner, and any non-OK
     * activity result clears it.
     */
    public boolean barcodeScanned;
    public FloatingActionButton btnOrdenDefecto, btnOrdenNombreAsc, btnOrdenNombreDesc, btnOrdenCodigoAsc, btnOrdenCodigoDesc;
    /**
     * Last searchProducts result: element 0 is the product count and element 1 is the cursor that
     * ProductModel.parseCursor reads.
     */
    public static ArrayList itemsCarrito;
    /**
     * Client's second header discount percent (getBoni2). Together with descuentoActual and
     * deudaCliente it is applied after the line discounts, and it stays 0.0 when the value does
     * not parse.
     */
    public double globalDiscount2 = 0.0;
    /**
     * Client's getDeuda value, applied as the third header percent in the price cascade.
     */
    public double deudaCliente = 0.0;
    public static List<String> listFourValues;
    public static List<String> groupFilter;
    /**
     * Link that clears every filter; the mode 0 load hides it.
     */
    public TextView emptyLabel;
    public static ArrayList displayNames;
    /**
     * Passed to searchProducts. It is set to 3 when the text search opens and to 1 or 2 when the
     * code search opens.
     */
    public int columnasGrid;
    /**
     * Map from supplier code to supplier name, filled once, together with listaCampos, by
     * ProductLoadTask.
     */
    public HashMap<String, String> codeLookup;
    public LinkedHashMap<String, ArrayList<String>> camposPorProductoAlt;
    /**
     * Static label above the pager that shows the text helper.groupProducts returns for the
     * current grouping.
     */
    public static TextView filterLabel;
    /**
     * Starts as "12" and gets one digit for each "rubro-subrubro" tag found among the label
     * positions 3, 4, 7 and 8. It is passed to the grouping helper and to the pager adapter.
     */
    public String codigoCategorias;
    /**
     * Passed as the last argument to the pager adapter by refreshProductList.
     */
    public String sortMode = "0";
    /**
     * MODIMGPRODCMD setting, passed to the pager adapter and to the quick-load screen.
     */
    public String imageModel;
    public List<String> allSuppliers;
    public MenuItem filterItem;
    /**
     * Supplier names for the supplier filter dialog, loaded once from queryProveedores.
     */
    public ArrayList listaCampos;
    /**
     * Set when the order menu is opened from the filter menu, so that closing the filter menu does
     * not bring the toolbar items back.
     */
    public boolean menuCambiado;
    public LinkedHashMap<String, ArrayList<String>> camposAlternativos;
    public boolean hayFiltros;
    public LinkedHashMap<String, ArrayList<String>> camposPorProducto;
    public HashMap<String, String> fieldLabels;
    /**
     * Options menu kept for setMenuVisibility; it is null until onCreateOptionsMenu runs.
     */
    public Menu optionsMenu;
    /**
     * Whether the star products filter ("4") is on; sent to searchProducts.
     */
    public boolean cargaInicial;
    /**
     * Rubros chosen in the first list dialog. They are passed to the dialog as its preselection
     * and shown in the filter popup.
     */
    public List<String> rubrosSeleccionados;
    /**
     * Whether the most-ordered filter ("5") is on. It is sent to searchProducts and used in the
     * single-product lookups of the mode 0 load.
     */
    public boolean discountFilterOn;
    public List<String> brandFilterList;
    /**
     * Direction of the stock filter (code "2"): true keeps products with stock, false keeps those
     * without.
     */
    public boolean conStock;
    /**
     * Directions of the discount filter ("8") and of the pre-authorized discount filter ("9"), set
     * by the three-state buttons.
     */
    public static boolean conDescuento, conDescuentoPre;
    public List<String> especiesSeleccionadas;
    /**
     * "Remove last" link. updateResultsCount shows it only while filters are active, and the open
     * filter menu shows its undo button only while this link is visible.
     */
    public TextView txtQuitarUltimo;
    public List<String> discountFilterList;
    public TextView txtFiltroAviso;
    public List<String> currentValues;
    /**
     * Layer drawable of the count menu icon, whose ic_badge layer shows addedCount. It is null
     * until the menu is created.
     */
    public LayerDrawable badgeDrawable;
    /**
     * Previous selections of each list, restored by removeLastFilter when the last filter is "3".
     * An empty backup clears that list instead of restoring it.
     */
    public ArrayList backupOne;
    public ArrayList backupTwo;
    public ArrayList backupThree;
    public ArrayList backupFour;
    /**
     * Product list of the last mode 0 or 5 load with the chosen lines merged in. The request code
     * 5 result edits it by position.
     */
    public List<ProductModel> products;
    public ArrayList backupFive;
    /**
     * Stays -1 until a dot is typed, then counts the edits after it so that the quantity field can
     * be limited to two decimals.
     */
    public int contadorDecimales;
    /**
     * Base list that restoreOriginalOrder rebuilds from; every load mode replaces it.
     */
    public List<ProductModel> allProducts;
    public FloatingActionMenu fabMenu;
    public String etiquetaSubrubro;
    /**
     * Products chosen for the comodato. Enable "N" marks a line taken into the order, and
     * duplicate lines carry isnew and an identificador with "_". The list is sent to the detail
     * and quick-load screens and saved by saveComodato.
     */
    public ArrayList<ProductModel> products2;
    public FloatingActionMenu fabMenuSecondary;
    /**
     * Set when the back button has closed a search and already reloaded, so that the close
     * listener does not reload again; applySearch sets it back to false.
     */
    public boolean esPrimeraVez;
    /**
     * Cursor field used both by mostrarDialogoCantidad and by SyncTask.
     */
    public Cursor cursor;
    public String nombreEmpresa;
    public View contentView;
    /**
     * Text appended after the product count: " | Cliente Nuevo" for a client without
     * identificador, otherwise the formatted price list string with the client's code and name.
     */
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
    /**
     * Most bought products delivered by helper.loadTopPurchases; cleared whenever filter "10" is
     * removed.
     */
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
    /**
     * Which list dialog was opened last: 0 rubro, 1 subrubro, 2 especie, 3 the filter5 list, 4
     * supplier. removeLastFilter and clearAllFilters use it to decide which list to undo.
     */
    public int selectedPosition;
    public FloatingActionButton btnBorrar;
    public FloatingActionButton botonDtosPre;
    public FloatingActionButton btnGuardar;
    public FloatingActionButton btnFiltroProveedor;
    public FloatingActionButton btnScanner;
    public FloatingActionButton botonComprados;
    /**
     * FILTRARSTOCK setting; only "1" keeps the stock button.
     */
    public String filtroStock = "";
    public FloatingActionButton btnCompartir;
    public Toolbar toolbar;
    public String filtroMasPedidos = "";
    public MenuItem searchItem;
    public String etiquetaRubro;
    public MenuItem countItem;
    public String codigoEmpresa;
    public MenuItem barcodeItem;
    public String[] dialogOptions;
    /**
     * Grouping saved when switching to the added-only view and restored when switching back.
     */
    public LinkedHashMap<String, List<ProductModel>> groupedProducts2;
    /**
     * Installation value from getClienteConfig. Certain values hide the barcode and current
     * account items or the filter notice.
     */
    public String clientCode = "";
    /**
     * Number shown on the badge. addedCodes holds the identificadores already counted, so a
     * product is counted once when its quantity becomes non-zero and uncounted when it goes back
     * to 0.
     */
    public int addedCount = 0;
    public ArrayList<String> addedCodes = new ArrayList<>();
    /**
     * Whether each list dialog opens with its filter marked active. The reset methods and
     * clearAllFilters set these to false.
     */
    public boolean activo1 = false;
    public boolean activo2 = false;
    public boolean activo3 = false;
    public boolean activo5 = false;
    /**
     * Set only around the clear-all calls. While it is true, clearAllFilters resets every filter
     * instead of only the list in selectedPosition.
     */
    public boolean aplicandoFiltro = false;
    public boolean activoProveedores = false;
    /**
     * Three-state stock button: 0 off, 1 with stock, 2 without stock. Each click moves to the next
     * state, and from 2 it goes back to 0.
     */
    public int estadoStock = 0;
    /**
     * Same three-state cycle for the discount button: 0 off, 1 with discount, 2 without discount.
     */
    public int discountFilterLevel = 0;
    public int estadoDtosPre = 0;
    /**
     * MOSTRARSTOCK setting (default 2), passed to the pager adapter and as "mostrarstock" to the
     * quick-load screen.
     */
    public int columns = 2;
    /**
     * Product box configuration. onCreate replaces this default and CAJACOMODATO overrides it, and
     * character 9 chooses one or two grid columns for the code search.
     */
    public String boxConfig = "111000000";
    /**
     * Client's first header discount percent (getBonifica), kept at 0.0 when it does not parse.
     * saveComodato also stores it as the draft's discount.
     */
    public double descuentoActual = 0.0;
    public double montoTotal = 0.0;
    public double montoDescuento = 0.0;
    public String cantidadTotal = "0";
    /**
     * Handler that runs refreshRunnable; onResume posts the runnable and onPause removes it.
     */
    public final Handler manejador;
    public final Runnable refreshRunnable;
    public String rubroSeleccionado;
    public String marcaSeleccionada;
    /**
     * Static selection that onCreate, onDestroy and a resume reset set to "-1".
     */
    public static String especieSeleccionada;
    public static String proveedorSeleccionado;
    /**
     * Current sort code, set by the order buttons: ordenar_codigo_asc "1", ordenar_codigo_desc
     * "2", ordenar_nombre_asc "3", ordenar_nombre_desc "4", or the default from ORDPRODDEF. It is
     * passed to the pager adapter as sortKey.
     */
    public String criterioOrden;
    /**
     * True from onCreate until the first load finishes; while it is true, cancelling the wait
     * dialog closes the screen.
     */
    public boolean finalizarAlCancelar;
    /**
     * Sort code treated as the default: "3" unless ORDPRODDEF sets it. updateFabColors and
     * updateResultsCount compare criterioOrden with it.
     */
    public String defaultFilterCode;
    /**
     * Set by a SyncTask that stored rows, so that the next mode 0 load keeps activeFilters; that
     * load sets it back to false.
     */
    public boolean dataLoaded;
    /**
     * Handler for the delayed search. Each keystroke and each finished load remove everything
     * pending on it.
     */
    public final Handler handler;
    public static String selectedCode;

    /**
     * Sets the fields that need values before onCreate, including both handlers, which bind to the
     * looper of the thread that builds the activity.
     */
    public Wizard_order_2_pro_p1_comodato() {
        new HashMap<>();
        manejador = new Handler();
        // Cada 3 segundos envía el comodato si hay productos cargados y no se está mostrando el diálogo
        refreshRunnable = new Runnable() {
            @Override
            public final void run() {
                // products2 and progressDialog are set in onCreate, and onResume posts this
                // runnable only after onCreate has run, so both exist when it runs.
                if (products2.size() > 0 && !progressDialog.isShowing()) {
                    saveComodato();
                }
                // Reposting from inside run keeps the save repeating every 3000 ms until onPause
                // removes the callback.
                manejador.postDelayed(this, 3 * 1000);
            }
        };
        rubroSeleccionado = "";
        marcaSeleccionada = "";
        especieSeleccionada = "";
        proveedorSeleccionado = "";
        criterioOrden = "";
        finalizarAlCancelar = false;
        // Default sort code for when ORDPRODDEF is absent; onCreate may replace it.
        defaultFilterCode = "3";
        dataLoaded = false;
        handler = new Handler();
        selectedCode = "";
    }

    /**
     * Runs the search at once, and cargando makes the pending delayed search from
     * onQueryTextChange skip. Example: typing "tor" and pressing enter within four seconds
     * searches once; the delayed runnable then finds cargando true, skips its search and resets
     * the flag.
     */
    @Override
    public final boolean onQueryTextSubmit(String query) {
        this.cargando = true;
        lastQuery = query;

        this.applySearch();

        return true;
    }
    /**
     * Both search views share this listener and this handler, so typing in either restarts the
     * same 4000 ms timer. removeCallbacksAndMessages(null) drops every pending runnable on the
     * handler, leaving only the newest.
     */
    @Override
    public final boolean onQueryTextChange(final String query) {
        lastQuery = query;
        handler.removeCallbacksAndMessages(null);
        // Wait for typing to pause before searching
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                // applySearch does nothing when lastQuery is "", so a cleared box leads to no
                // reload.
                if (!cargando) {
                    applySearch();
                }
                cargando = false;
            }
        }, 4000L);
        return true;
    }

    /**
     * Regroups a product list into pages and installs a new pager adapter. With reset true the
     * adapter starts in single-list mode; otherwise it takes the previous adapter's mode, so a
     * non-reset call needs productAdapter to exist already. The first call, from mode 0, passes
     * true, and the || short-circuits before productAdapter is read.
     */
    public final void refreshProductList(List<ProductModel> list, boolean reset) {
        groupedProducts = new LinkedHashMap<>();
        // groupProducts returns the map of pages in element 0 and the label text in element 1.
        Object[] agrupado = helper.groupProducts(groupedProducts, list, groupKey, codigoCategorias);
        groupedProducts = (LinkedHashMap) agrupado[0];
        new LinkedHashMap<>(groupedProducts);
        boolean isSingleList = reset || productAdapter.isSingleList;
        productAdapter = new ProductPagerAdapter(this, groupedProducts, groupKey, codigoCategorias, columns, boxConfig, filterOptions, categoryKey, client, imageModel, isSingleList, codigoEmpresa, sortMode);
        productAdapter.sortKey = criterioOrden;
        // The old page views are removed before the new adapter is set.
        pager.removeAllViews();
        pager.setAdapter(productAdapter);
        // A label that is missing or not a String leaves the text empty.
        try {
            filterLabel.setText((String) agrupado[1]);
        } catch (Exception ex) {
            filterLabel.setText("");
        }
        // The badge is redrawn only when something is counted.
        if (addedCount != 0) {
            updateBadge();
        }
    }

    /**
     * Writes addedCount into the ic_badge layer of the count icon, reusing the BadgeDrawable
     * already there or creating a new one. It does nothing before onCreateOptionsMenu has stored
     * the icon.
     */
    public final void updateBadge() {
        LayerDrawable layerDrawable = badgeDrawable;
        if (layerDrawable != null) {
            Drawable findDrawableByLayerId = layerDrawable.findDrawableByLayerId(R.id.ic_badge);
            BadgeDrawable badgeDrawable2 = findDrawableByLayerId instanceof BadgeDrawable ? (BadgeDrawable) findDrawableByLayerId : new BadgeDrawable(this);
            badgeDrawable2.setText(String.valueOf(addedCount));
            // mutate gives this icon its own drawable state, so the new badge does not spread to
            // other uses of the same resource.
            badgeDrawable.mutate();
            badgeDrawable.setDrawableByLayerId(R.id.ic_badge, badgeDrawable2);
        }
    }

    /**
     * Finds the current page's RecyclerView by its "view<index>" tag, e.g. "view2" on page 2, and
     * returns its adapter. The page must already be in the view tree under that tag.
     */
    public static ProductAdapter2 currentPageAdapter() {
        RecyclerView recycler = (RecyclerView) pager.findViewWithTag("view" + pager.getCurrentItem());
        return (ProductAdapter2) recycler.getAdapter();
    }
    /**
     * Handles every button of both floating menus. Both menus close first, and only select_order
     * reopens the order menu and sets menuCambiado. Filter toggles change activeFilters and start
     * a ProductLoadTask (modes 1 and 2 end the same way in onPostExecute), list filters open a
     * dialog, and order buttons go through updateFabColors.
     */
    @Override
    public void onClick(View view) {
        fabMenu.close(true);
        menuOrden.close(true);
        menuCambiado = false;

        switch (view.getId()) {
            case R.id.select_order:
                menuOrden.setVisibility(View.VISIBLE);
                menuOrden.open(true);
                menuCambiado = true;
                break;
            case R.id.sort_alphabetic:
                // Star filter toggle: switching on adds "4" and a highlighted star, and switching
                // off removes "4".
                cargaInicial  =  !cargaInicial;
                if (cargaInicial ) {
                    botonAlfabetico.setColorNormalResId(R.color.colorPrimary);
                    botonAlfabetico.setImageResource(R.mipmap.star_on);
                    activeFilters.add("4");
                } else {
                    botonAlfabetico.setColorNormalResId(R.color.colorAccent);
                    botonAlfabetico.setImageResource(R.mipmap.star_off);
                    activeFilters.remove("4");
                }
                currentTask = new ProductLoadTask(this);
                currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                break;
            case R.id.sort_numeric:
                discountFilterOn = !discountFilterOn;
                if (discountFilterOn ) {
                    activeFilters.add("5");
                    botonNumerico.setColorNormalResId(R.color.colorPrimary);
                } else {
                    activeFilters.remove("5");
                    botonNumerico.setColorNormalResId(R.color.colorAccent);
                }
                currentTask = new ProductLoadTask(this);
                currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                break;
            case R.id.filter3:
                // selectedPosition records which list dialog is open, so that a later undo or
                // clear targets the same list.
                selectedPosition = 2;
                FilterListDialogFragment dialog3 = new FilterListDialogFragment();
                // The dialog gets the title, this screen, the options, a copy of the current
                // selection so that edits do not touch the field until applied, and whether the
                // filter is active.
                dialog3.setup(28, "Filtros por "+etiquetaEspecie, this, discountCodes, new ArrayList<String>(especiesSeleccionadas),activo3);
                dialog3.setCancelable(false);
                AppUtils.showDialogWithText(new StringBuilder("Filtros por "),etiquetaEspecie, dialog3, getFragmentManager());
                break;
            case R.id.filter:
                selectedPosition = 0;
                FilterListDialogFragment dialog = new FilterListDialogFragment();
                dialog.setup(28, "Filtros por "+etiquetaRubro, this, categoryNames, new ArrayList<String>(rubrosSeleccionados),activo1);
                dialog.setCancelable(false);

                AppUtils.showDialogWithText(new StringBuilder("Filtros por "),etiquetaRubro, dialog, getFragmentManager());
                break;
            case R.id.filter2:
                selectedPosition = 1;
                FilterListDialogFragment dialog2 = new FilterListDialogFragment();
                dialog2.setup(28, "Filtros por "+etiquetaSubrubro, this, productNames, new ArrayList<String>(brandFilterList),activo2);
                dialog2.setCancelable(false);
                AppUtils.showDialogWithText(new StringBuilder("Filtros por "),etiquetaSubrubro, dialog2, getFragmentManager());
                break;
            case R.id.filter5:
                selectedPosition = 3;
                FilterListDialogFragment dialog5 = new FilterListDialogFragment();
                dialog5.setup(28, "Filtros por "+codeFilter, this, discountNames, new ArrayList<String>(discountFilterList),activo5);
                dialog5.setCancelable(false);
                AppUtils.showDialogWithText(new StringBuilder("Filtros por "),codeFilter, dialog5, getFragmentManager());
                break;
            case R.id.filter6:
                // Undo and clear are ignored when no filter is active.
                if (activeFilters.size() > 0) {
                    removeLastFilter();
                }
                break;
            case R.id.filter4:
                if (activeFilters.size() > 0) {
                    // The flag makes clearAllFilters reset every filter, and it is cleared right
                    // after so that later calls reset one list only.
                    aplicandoFiltro = true;
                    clearAllFilters(4);
                    aplicandoFiltro = false;
                }
                break;
            case R.id.filter7:
                selectedPosition = 4;
                FilterListDialogFragment dialog7 = new FilterListDialogFragment();
                dialog7.setup(28, "Filtros por proveedores", this, listaCampos, new ArrayList<String>(currentValues),activoProveedores);
                dialog7.setCancelable(false);
                dialog7.show(getFragmentManager(), "Filtros por proveedores");
                break;
            case R.id.filter8:
                // Most-bought is removed here directly. Adding it needs a server call, whose
                // result arrives in onMostBoughtLoaded, which adds "10" and reloads.
                if (activeFilters.contains("10")) {
                    activeFilters.remove("10");
                    botonComprados.setColorNormalResId(R.color.colorAccent);
                    botonComprados.setLabelText("Productos más comprados");
                    productosMasComprados.clear();
                    new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
                } else {
                    if (HelperApp.isOnline(this, true)) {
                        helper.loadTopPurchases(Wizard_order_2_pro_p1_comodato.client.getIdentificador(),user);
                    } else {
                        Toast.makeText(Wizard_order_2_pro_p1_comodato.this, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.filter_disccount:
                // "8" is added before the switch and removed again in state 2, so repeated clicks
                // cycle off, with, without, off. Example: from level 0 conDescuento becomes true
                // and the level 1; the next click sets conDescuento false and level 2; the next
                // removes "8" and returns to level 0.
                if (!activeFilters.contains("8")) activeFilters.add("8");
                switch (discountFilterLevel) {
                    case 0:
                        conDescuento = true;
                        botonDescuento.setImageResource(R.mipmap.con_descuento);
                        botonDescuento.setColorNormalResId(R.color.colorPrimary);
                        botonDescuento.setLabelText("Con descuento");
                        discountFilterLevel = 1;
                        break;
                    case 1:
                        conDescuento = false;
                        botonDescuento.setImageResource(R.mipmap.sin_descuento);
                        botonDescuento.setColorNormalResId(R.color.colorPrimary);
                        botonDescuento.setLabelText("Sin descuento");
                        discountFilterLevel = 2;
                        break;
                    case 2:
                        activeFilters.remove("8");
                        botonDescuento.setImageResource(R.mipmap.con_descuento);
                        botonDescuento.setColorNormalResId(R.color.colorAccent);
                        botonDescuento.setLabelText("Filtrar por descuento");
                        discountFilterLevel = 0;
                        break;
                }

                currentTask = new ProductLoadTask(this);
                currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
                break;
            case R.id.filter_disccountpre:
                // Same three-state cycle for pre-authorized discounts, using code "9" and
                // estadoDtosPre.
                if (!activeFilters.contains("9")) activeFilters.add("9");
                switch (estadoDtosPre) {
                    case 0:
                        conDescuentoPre = true;
                        botonDtosPre.setImageResource(R.mipmap.regalito_white);
                        botonDtosPre.setColorNormalResId(R.color.colorPrimary);
                        botonDtosPre.setLabelText("Con dtos. pre autorizados");
                        estadoDtosPre = 1;
                        break;
                    case 1:
                        conDescuentoPre = false;
                        botonDtosPre.setImageResource(R.mipmap.regalito_white_sin_descuento);
                        botonDtosPre.setColorNormalResId(R.color.colorPrimary);
                        botonDtosPre.setLabelText("Sin dtos. pre autorizados");
                        estadoDtosPre = 2;
                        break;
                    case 2:
                        activeFilters.remove("9");
                        botonDtosPre.setImageResource(R.mipmap.regalito_white);
                        botonDtosPre.setColorNormalResId(R.color.colorAccent);
                        botonDtosPre.setLabelText("Dtos. pre autorizados");
                        estadoDtosPre = 0;
                        break;
                }
                currentTask = new ProductLoadTask(this);
                currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
                break;

            case R.id.ordenar_por_defecto:
                // Each order choice sets criterioOrden, and updateFabColors repaints the buttons
                // and reloads.
                criterioOrden = defaultFilterCode;
                updateFabColors();
                break;
            case R.id.ordenar_codigo_asc:
                criterioOrden = "1";
                updateFabColors();
                break;
            case R.id.ordenar_codigo_desc:
                criterioOrden = "2";
                updateFabColors();
                break;
            case R.id.ordenar_nombre_asc:
                criterioOrden = "3";
                updateFabColors();
                break;
            case R.id.ordenar_nombre_desc:
                criterioOrden = "4";
                updateFabColors();
                break;

            case R.id.filter_stock:
                ArrayList<String> filterOrder = new ArrayList<>();
                // Same three-state cycle for stock with code "2": with stock, without stock, then
                // off.
                if (!activeFilters.contains("2")) activeFilters.add("2");
                switch (estadoStock) {
                    case 0:
                        conStock = true;
                        botonStock.setImageResource(R.mipmap.con_stock);
                        botonStock.setColorNormalResId(R.color.colorPrimary);
                        botonStock.setLabelText("Con stock");
                        estadoStock = 1;
                        break;
                    case 1:
                        conStock = false;
                        botonStock.setImageResource(R.mipmap.sin_stock);
                        botonStock.setColorNormalResId(R.color.colorPrimary);
                        botonStock.setLabelText("Sin stock");
                        estadoStock = 2;
                        break;
                    case 2:
                        activeFilters.remove("2");
                        botonStock.setImageResource(R.mipmap.con_stock);
                        botonStock.setColorNormalResId(R.color.colorAccent);
                        botonStock.setLabelText("Filtrar por stock");
                        estadoStock = 0;
                        break;
                }
                currentTask = new ProductLoadTask(this);
                currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
                break;
            default:
                break;
        }
    }
    /**
     * Callback from the product adapter. It uploads the combined image of a product in the
     * background with the company, product code, image, user id and client id, in that order.
     */
    @Override
    public final void onProductAction(String codigoProducto, String imagenUnificada) {
        new ImageUploadTask(this).execute(new String[]{codigoEmpresa, codigoProducto, imagenUnificada, user.getIdUsuario(), client.getIdentificador()});
    }

    // Undoes the most recently applied filter
    public final void removeLastFilter() {
        // Each branch starts its own reload and returns, so the count update at the end runs only
        // when no filter was active. firstLoad2 is set first so that the notice stays hidden on
        // the count update that follows the reload.
        if (activeFilters.size() > 0) {
            firstLoad2 = true;
            // The code handled is the entry UiHelpers.getFromEnd returns for offset 1, and each
            // case removes only that code.
            switch ((String) UiHelpers.getFromEnd(activeFilters, 1)) {
                case "1":
                    activeFilters.remove("1");
                    lastQuery = "";
                    new ProductLoadTask(Wizard_order_2_pro_p1_comodato.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                    return;
                case "2":
                    activeFilters.remove("2");
                    botonStock.setImageResource(R.mipmap.con_stock);
                    botonStock.setColorNormalResId(R.color.colorAccent);
                    botonStock.setLabelText("Filtrar por stock");
                    estadoStock = 0;
                    new ProductLoadTask(Wizard_order_2_pro_p1_comodato.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
                    return;
                case "3":
                    // For list filters the undo targets selectedPosition, the list whose dialog
                    // was opened last. It restores the saved selection into both the dialog's list
                    // and the list searchProducts reads.
                    switch (selectedPosition) {
                        case 0:
                            rubrosSeleccionados = new ArrayList(backupOne);
                            categoryFilter = new ArrayList(backupOne);
                            if (backupOne.size() == 0) {
                                // An empty backup means there was no earlier selection, so that
                                // list is cleared through clearAllFilters instead of reloading
                                // with mode 3.
                                clearAllFilters(4);
                                filterFlagOne = false;
                                return;
                            }
                            new ProductLoadTask(Wizard_order_2_pro_p1_comodato.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{3});
                            return;
                        case 1:
                            especiesSeleccionadas = new ArrayList(backupTwo);
                            brandFilter = new ArrayList(backupTwo);
                            if (backupTwo.size() == 0) {
                                clearAllFilters(4);
                                filterFlagTwo = false;
                                return;
                            }
                            new ProductLoadTask(Wizard_order_2_pro_p1_comodato.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{3});
                            return;
                        case 2:
                            brandFilterList = new ArrayList(backupThree);
                            groupFilter = new ArrayList(backupThree);
                            if (backupThree.size() == 0) {
                                clearAllFilters(4);
                                filterFlagThree = false;
                                return;
                            }
                            new ProductLoadTask(Wizard_order_2_pro_p1_comodato.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{3});
                            return;
                        case 3:
                            discountFilterList = new ArrayList(backupFour);
                            listFourValues = new ArrayList(backupFour);
                            if (backupFour.size() == 0) {
                                clearAllFilters(4);
                                filterFlagFour = false;
                                return;
                            }
                            new ProductLoadTask(Wizard_order_2_pro_p1_comodato.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{3});
                            return;
                        case 4:
                            currentValues = new ArrayList(backupFive);
                            displayNames = new ArrayList(backupFive);
                            if (backupFive.size() == 0) {
                                clearAllFilters(4);
                                filterFiveActive = false;
                                return;
                            }
                            new ProductLoadTask(Wizard_order_2_pro_p1_comodato.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{3});
                            return;
                        default:
                            return;
                    }
                case "4":
                    activeFilters.remove("4");
                    // Flipping cargaInicial here switches the star filter off, matching the
                    // removed "4".
                    cargaInicial = !cargaInicial;
                    botonAlfabetico.setColorNormalResId(R.color.colorAccent);
                    botonAlfabetico.setImageResource(R.mipmap.star_off);
                    new ProductLoadTask(Wizard_order_2_pro_p1_comodato.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                    return;
                case "5":
                    activeFilters.remove("5");
                    discountFilterOn = !discountFilterOn;
                    botonNumerico.setColorNormalResId(R.color.colorAccent);
                    new ProductLoadTask(Wizard_order_2_pro_p1_comodato.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                    return;
                case "8":
                    activeFilters.remove("8");
                    botonDescuento.setImageResource(R.mipmap.con_stock);
                    botonDescuento.setColorNormalResId(R.color.colorAccent);
                    botonDescuento.setLabelText("Filtrar por descuento");
                    discountFilterLevel = 0;
                    new ProductLoadTask(Wizard_order_2_pro_p1_comodato.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
                    return;
                case "9":
                    activeFilters.remove("9");
                    botonDtosPre.setImageResource(R.mipmap.con_stock);
                    botonDtosPre.setColorNormalResId(R.color.colorAccent);
                    botonDtosPre.setLabelText("Dtos. pre autorizados");
                    estadoDtosPre = 0;
                    new ProductLoadTask(Wizard_order_2_pro_p1_comodato.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
                    return;
                case "10":
                    activeFilters.remove("10");
                    botonComprados.setColorNormalResId(R.color.colorAccent);
                    botonComprados.setLabelText("Productos más comprados");
                    productosMasComprados.clear();
                    new ProductLoadTask(Wizard_order_2_pro_p1_comodato.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
                    return;
                default:
                    return;
            }
        }
        // Refreshes the count line when there was nothing to undo.
        updateResultsCount(defaultOperation, false);
    }

    /**
     * Paints the selected order button, then the default check overrides it: when criterioOrden
     * equals defaultFilterCode, only btnOrdenDefecto stays highlighted. Example: with default "3",
     * choosing name ascending ("3") highlights btnOrdenDefecto instead of the name button. "5"
     * clears every specific button. The list is then reloaded with mode 1 and the order menu
     * hidden.
     */
    public final void updateFabColors() {
        btnSeleccionarOrden.setColorNormalResId(R.color.colorPrimary);
        switch (criterioOrden) {
            case "1":
                btnOrdenNombreDesc.setColorNormalResId(R.color.colorAccent);
                btnOrdenCodigoAsc.setColorNormalResId(R.color.colorPrimary);
                btnOrdenCodigoDesc.setColorNormalResId(R.color.colorAccent);
                btnOrdenNombreAsc.setColorNormalResId(R.color.colorAccent);
                break;
            case "2":
                btnOrdenNombreDesc.setColorNormalResId(R.color.colorAccent);
                btnOrdenCodigoAsc.setColorNormalResId(R.color.colorAccent);
                btnOrdenCodigoDesc.setColorNormalResId(R.color.colorPrimary);
                btnOrdenNombreAsc.setColorNormalResId(R.color.colorAccent);
                break;
            case "3":
                btnOrdenNombreDesc.setColorNormalResId(R.color.colorAccent);
                btnOrdenCodigoAsc.setColorNormalResId(R.color.colorAccent);
                btnOrdenCodigoDesc.setColorNormalResId(R.color.colorAccent);
                btnOrdenNombreAsc.setColorNormalResId(R.color.colorPrimary);
                break;
            case "4":
                btnOrdenNombreDesc.setColorNormalResId(R.color.colorPrimary);
                btnOrdenCodigoAsc.setColorNormalResId(R.color.colorAccent);
                btnOrdenCodigoDesc.setColorNormalResId(R.color.colorAccent);
                btnOrdenNombreAsc.setColorNormalResId(R.color.colorAccent);
                break;
            case "5":
                btnOrdenNombreDesc.setColorNormalResId(R.color.colorAccent);
                btnOrdenCodigoAsc.setColorNormalResId(R.color.colorAccent);
                btnOrdenCodigoDesc.setColorNormalResId(R.color.colorAccent);
                btnOrdenNombreAsc.setColorNormalResId(R.color.colorAccent);
                break;
        }
        if (criterioOrden.equals(defaultFilterCode)) {
            btnOrdenDefecto.setColorNormalResId(R.color.colorPrimary);
            btnOrdenNombreDesc.setColorNormalResId(R.color.colorAccent);
            btnOrdenCodigoAsc.setColorNormalResId(R.color.colorAccent);
            btnOrdenCodigoDesc.setColorNormalResId(R.color.colorAccent);
            btnOrdenNombreAsc.setColorNormalResId(R.color.colorAccent);
            fabConfirm.setColorNormalResId(R.color.colorAccent);
        } else {
            btnOrdenDefecto.setColorNormalResId(R.color.colorAccent);
        }
        new ProductLoadTask(Wizard_order_2_pro_p1_comodato.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
        menuOrden.setVisibility(View.GONE);
    }
    /**
     * HelperCallback accessor returning the user taken from the intent.
     */
    @Override
    public final UsuarioModel getUsuario() {
        return user;
    }

    /**
     * Fixed operation code 10, the same value this screen puts as "operacion" in its gallery
     * intents.
     */
    @Override
    public final int getOperacion() {
        return 10;
    }
    /**
     * Opens the option list for a tapped product and stores the tapped view in contentView, which
     * updateCartProduct later reads. A product with enable "N", already taken into the order, goes
     * to mostrarOpcionesProducto; others get the same two options through ProductOptionsListener.
     */
    public final void showProductOptions(View view, ProductModel product, final String ac5) {
        contentView = view;
        if (product.getEnable().equals("N")) {
            mostrarOpcionesProducto(ac5, product);
            return;
        }
        this.dialogOptions = new String[]{getString(R.string.dialog_opcio_producto_modificar), getString(R.string.dialog_opcio_producto_ficha)};
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));
        View title = HelperApp.createDialogTitle(this, null, false, false);
        builder.setCustomTitle(title);
        builder.setItems(this.dialogOptions, new ProductOptionsListener(this, ac5, product));
        builder.create().show();
    }

    /**
     * Option 0 opens the quantity dialog with the given quantity text, position 0 and no root
     * view, so the contentView stored by showProductOptions stays in use; option 1 opens the
     * gallery.
     */
    public final void mostrarOpcionesProducto(String data, ProductModel producto) {

        dialogOptions = new String[]{
                getString(R.string.dialog_opcio_producto_modificar),
                getString(R.string.dialog_opcio_producto_ficha)
        };

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));

        View customTitleView = HelperApp.createDialogTitle(this, null,
                false, false);

        builder.setCustomTitle(customTitleView);

        builder.setItems(dialogOptions, (dialog, which) -> {
            switch (which) {
                case 0:
                    mostrarDialogoCantidad(data, producto, 0, null);
                    break;
                case 1:
                    openGallery(producto.getIdentificador(), producto.getName());
                    break;
            }
        });

        builder.create().show();
    }

    /**
     * Builds and shows the quantity dialog: extra-field definitions, the fallback image address,
     * unit and package steppers, the product image, an optional extra field, five discount fields
     * and a live final price. The OK handling is wired through ComodatoConfirmDialogShowListener
     * with the original discounts and posicion. The dialog cannot be cancelled by touch, and the
     * keyboard is forced open.
     */
    public final void mostrarDialogoCantidad(String cantidad, ProductModel model, int posicion, View rootView) {

        AppDatabase myDB = AppDatabase.getInstance(this);
        HashMap<String, ArrayList> map = new HashMap<>();

        // Each adicproduc row is stored under its column 0 key as a list of columns 1 to 6. As
        // used below, index 0 is the label, 1 the condition, 3 the default value, 4 the required
        // flag and 5 the field type. Rows that fail to read are skipped.
        cursor = myDB.getTableRows("adicproduc");

        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
                    ArrayList a = new ArrayList<>();
                    a.add(cursor.getString(1));
                    a.add(cursor.getString(2));
                    a.add(cursor.getString(3));
                    a.add(cursor.getString(4));
                    a.add(cursor.getString(5));
                    a.add(cursor.getString(6));
                    map.put(cursor.getString(0), a);
                } catch (Exception e) {
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();

        String codigo = model.getIdentificador();
        String description = model.getName();

        String dto = String.valueOf(model.dto);
        String dto1 = String.valueOf(model.dto1);
        String dto2 = String.valueOf(model.dto2);
        String dto3 = String.valueOf(model.dto3);
        String dto4 = String.valueOf(model.dto4);

        String incremento = model.incremento;
        String bulto = model.getBulto();

        HelperApp fc = new HelperApp(this);
        String linkImagen = HelperApp.getProductImageUrl(model, this, fc.getSavedUser(), 10);
        String ip = "";
        // The server address is column 3 of the SERVER master row; a read error puts "ocupado" in
        // place of the address.
        try (Cursor resserver = AppDatabase.getInstance(this).getAppMaster("SERVER")) {
            if (resserver != null && resserver.getCount() > 0) {
                resserver.moveToFirst();
                ip = resserver.getString(3);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ip = "ocupado";
        }
        // Address of the fallback image in the company's uploads folder, built from the server
        // address and the resolved company.
        urlImagenProducto = UiHelpers.concatFour(ip, "/uploads/", myDB.resolveEmpresa(codigoEmpresa), "/prodnoex.jpg");
        // A non-null rootView replaces contentView; null keeps the card stored by
        // showProductOptions.
        if (rootView != null) {
            this.contentView = rootView;
        }

        LayoutInflater li = LayoutInflater.from(this);
        final View promptsView = li.inflate(R.layout.dialog_ingresarcantidad, null);
        // With the unit-and-package permission, the minimum row is hidden when incremento is "1",
        // shows "(1)" when it is "0" or empty, and shows the value otherwise, and the package row
        // is hidden when bulto is 1. Example: incremento "6" and bulto "12" show "POR MÍNIMO (6)"
        // and "POR BULTO (12)". Without the permission both rows are hidden.
        if (user.getPermisos().p_main_botones_unidadesybulto.equals("1")) {

            if (incremento.equals("1")) {
                promptsView.findViewById(R.id.linearLayoutMinimo).setVisibility(View.INVISIBLE);
            } else if (incremento.equals("0") || incremento.equals("")) {
                ((TextView) promptsView.findViewById(R.id.tvPorMinimo)).setText("POR MÍNIMO (1)");
            } else {
                StringViewUtils.setConcatText("POR MÍNIMO (", incremento, ")", (TextView) promptsView.findViewById(R.id.tvPorMinimo));
            }
            if (Double.parseDouble(bulto) != 1)
                StringViewUtils.setConcatText("POR BULTO (", bulto, ")", (TextView) promptsView.findViewById(R.id.tvPorBulto));
            else
                promptsView.findViewById(R.id.linearLayoutBulto).setVisibility(View.INVISIBLE);

        } else {
            promptsView.findViewById(R.id.linearLayoutMinimo).setVisibility(View.INVISIBLE);
            promptsView.findViewById(R.id.linearLayoutBulto).setVisibility(View.INVISIBLE);
        }

        TextView descripcion = ((TextView) promptsView.findViewById(R.id.descripcion));
        // Duplicate lines carry "_n" after the code, so the suffix is cut for display: "A100_12"
        // shows "Código: A100".
        if (codigo.contains("_")) codigo = codigo.substring(0, codigo.indexOf("_"));
        descripcion.setText(description);

        ((TextView) promptsView.findViewById(R.id.tvCodigo)).setText("Código: " + codigo);

        ImageView imagenArticulo = promptsView.findViewById(R.id.card_image);
        // Tapping the image opens the gallery for the full identificador, or shows the
        // no-connection toast when offline.
        imagenArticulo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (HelperApp.isOnline(Wizard_order_2_pro_p1_comodato.this, true)) {
                    Intent intent = new Intent(Wizard_order_2_pro_p1_comodato.this, GalleryActivity.class);
                    intent.putExtra("cliente", client);
                    intent.putExtra("usuario", new HelperApp(Wizard_order_2_pro_p1_comodato.this).getSavedUser());
                    intent.putExtra("codigo", model.getIdentificador());
                    intent.putExtra("name", model.getName());
                    intent.putExtra("modoproductos", modo);
                    intent.putExtra("operacion", 10);
                    startActivity(intent);
                } else
                    Toast.makeText(Wizard_order_2_pro_p1_comodato.this, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
            }
        });

        com.bumptech.glide.RequestBuilder<Drawable> requestBuilder =
                com.bumptech.glide.Glide.with(this)
                        .load(linkImagen);

        // Returning false from both callbacks leaves Glide to finish the request normally. On a
        // failed load with nothing shown yet, ComodatoImageLoadRunnable is posted to the image
        // view.
        requestBuilder.listener(new ImageLoadTarget(this, imagenArticulo) {
            @Override
            public final boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                if (imagenArticulo.getDrawable() == null) {
                    imagenArticulo.post(new ComodatoImageLoadRunnable(this));
                }
                return false;
            }

            @Override
            public final boolean onResourceReady(Drawable object, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                Drawable drawable = object;
                return false;
            }
        });
        requestBuilder.into(imagenArticulo);

        // The auxiliary text shows only when it is non-empty, and it then replaces the separator
        // line.
        if (model.getAuxiliar() != null && !model.getAuxiliar().equals("")) {
            ((TextView) promptsView.findViewById(R.id.tvAuxiliar)).setText(model.getAuxiliar());
            promptsView.findViewById(R.id.tvAuxiliar).setVisibility(View.VISIBLE);
            promptsView.findViewById(R.id.viewSeparador).setVisibility(View.GONE);
        } else {
            promptsView.findViewById(R.id.tvAuxiliar).setVisibility(View.GONE);
            promptsView.findViewById(R.id.viewSeparador).setVisibility(View.VISIBLE);
        }

        // Converts 8 dp to pixels for the side margins, e.g. 16 px at density 2.0.
        float density = getResources().getDisplayMetrics().density;
        int value = (int) (8 * density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        params.setMargins(value, 0, value, 0);

        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout campoView = (LinearLayout) inflater.inflate(R.layout.campo_adicional_dialogo, null, false);
        LinearLayout layoutContendor = promptsView.findViewById(R.id.linearLayoutContenedor);
        layoutContendor.addView(campoView, params);

        ProductMinModel productMinModel = ProductModel.toProductMin(model);
        try {
            // The adicional1 field shows only when its row exists and its condition is empty or
            // holds for this user, client and product. Its value is the product's own value, or
            // the row's default when that is empty, and it is written back to the model so that
            // the order keeps it. Any error leaves the field unset.
            if (map.containsKey("adicional1")) {
                List adicional = map.get("adicional1");
                if (((String) adicional.get(1)).equals("")
                        || HelperApp.checkCondition((String) adicional.get(1), user, client, productMinModel)) {

                    String resultado = "";
                    if (!productMinModel.getAdicional1().equals("")) {
                        resultado = productMinModel.getAdicional1();
                    } else
                        //si es vacio le asigno el valor por defecto
                        resultado = (String) adicional.get(3);

                    //assigno el valor al adicional1 del modelo
                    model.setAdicional1(resultado);
                    ((EditText) campoView.findViewById(R.id.edit_item)).setText(resultado);
                    ((EditText) campoView.findViewById(R.id.edit_item)).setInputType(InputType.TYPE_CLASS_TEXT);
                    // A "1" in the required column adds " *" to the hint.
                    if (((String) adicional.get(4)).equals("1"))
                        ((TextInputLayout) campoView.findViewById(R.id.edit_item_layout)).setHint(((String) adicional.get(0)) + " *: ");
                    else
                        ((TextInputLayout) campoView.findViewById(R.id.edit_item_layout)).setHint(((String) adicional.get(0)) + ": ");
                    // Type "label" shows only the hint, with no input box.
                    if (((String) adicional.get(5)).equals("label"))
                        campoView.findViewById(R.id.edit_item).setVisibility(View.GONE);
                    else {
                        campoView.findViewById(R.id.edit_item).setVisibility(View.VISIBLE);
                        ((EditText) campoView.findViewById(R.id.edit_item)).addTextChangedListener(new ComodatoItemTextWatcher(model, campoView, adicional));
                    }
                }
            }
        } catch (Exception e) {

        }

        // The five fields show dto, dto1, dto2, dto3 and dto4 in that order. Their block is hidden
        // below, but the fields are still filled and read for the price preview.
        descuento1 = promptsView.findViewById(R.id.dto);
        descuento2 = promptsView.findViewById(R.id.dto2);
        descuento3 = promptsView.findViewById(R.id.dto3);
        descuento4 = promptsView.findViewById(R.id.dto4);
        descuento5 = promptsView.findViewById(R.id.dto5);

        final EditText cantidadField = promptsView.findViewById(R.id.cantidad);
        cantidadField.setText(cantidad);

        promptsView.findViewById(R.id.li_descuento).setVisibility(View.GONE);
        cantidadField.requestFocus();
        cantidadField.selectAll();

        // PercentInputFilter limits what each discount field accepts.
        descuento1.setFilters(new InputFilter[]{
                new PercentInputFilter()
        });
        descuento2.setFilters(new InputFilter[]{
                new PercentInputFilter()
        });
        descuento3.setFilters(new InputFilter[]{
                new PercentInputFilter()
        });
        descuento4.setFilters(new InputFilter[]{
                new PercentInputFilter()
        });
        descuento5.setFilters(new InputFilter[]{
                new PercentInputFilter()
        });

        descuento1.setText(dto);
        descuento2.setText(dto1);
        descuento3.setText(dto2);
        descuento4.setText(dto3);
        descuento5.setText(dto4);

        // First price preview, from the quantity field, the five discounts and the client's first
        // header discount.
        HelperApp.updateFinalPrice(this, model, client, codigoEmpresa, (TextView) promptsView.findViewById(R.id.tvPrecioFinal), AppUtils.parseDoubleText(cantidadField), descuentoActual, descuento1, descuento2, descuento3, descuento4, descuento5);

        cantidadField.setOnFocusChangeListener(new ComodatoFocusSelectAllListener(cantidadField));
        // Reset for each dialog so that a count left by an earlier dialog does not limit this
        // field.
        contadorDecimales = -1;
        cantidadField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field becomes "0" and is selected, so the next key replaces it; the
                // setText fires this watcher again with "0".
                if (editable.length() > 0) {
                    String texto = cantidadField.getText().toString();
                    char ultimo = UiHelpers.charFromEditableEnd(editable, 1, texto);
                    // al escribir el punto empieza a contar los decimales
                    if (ultimo == '.') {
                        contadorDecimales = 0;
                    }
                    // Trace for typing "12.34", when the dot is the character charFromEditableEnd
                    // reports: after "12." the count goes to 0 and then 1; after "12.3" it becomes
                    // 2; after "12.34" the count is 2, so the length is locked at 5 characters and
                    // the count moves to 3.
                    if (contadorDecimales >= 0 && texto.contains(".")) {
                        // con dos decimales se limita el largo del campo
                        if (contadorDecimales == 2) {
                            cantidadField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(editable.length())});
                        }
                        contadorDecimales++;
                    }
                    // The preview is recalculated only while the field has a value.
                    if (HelperApp.hasValue(cantidadField)) {
                        HelperApp.updateFinalPrice(Wizard_order_2_pro_p1_comodato.this, model, client, codigoEmpresa,
                                (TextView) promptsView.findViewById(R.id.tvPrecioFinal), AppUtils.parseDoubleText(cantidadField),
                                descuentoActual, descuento1, descuento2, descuento3, descuento4, descuento5);
                    }
                } else {
                    cantidadField.setText("0");
                    cantidadField.selectAll();
                }
            }
        });
        cantidadField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                String texto = cantidadField.getText().toString();
                // Deleting a character lowers the count and lifts the length lock back to
                // getMaxEms, so that digits can be typed again after a delete.
                if (keyCode == KeyEvent.KEYCODE_DEL && !texto.isEmpty()) {
                    // The count is reset to 1 when charFromStringEnd reports '.'.
                    contadorDecimales--;
                    cantidadField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(cantidadField.getMaxEms())});
                    if (UiHelpers.charFromStringEnd(texto, 1) == '.') {
                        contadorDecimales = 1;
                    }
                }
                return false;
            }
        });

        View btnMenosMinimo = promptsView.findViewById(R.id.btnMenosMinimo);
        View btnMasMinimo = promptsView.findViewById(R.id.btnMasMinimo);
        View btnMenosBulto = promptsView.findViewById(R.id.btnMenosBulto);
        View btnMasBulto = promptsView.findViewById(R.id.btnMasBulto);

        // The minimum buttons step the quantity by incremento and the package buttons by bulto.
        btnMenosMinimo.setOnClickListener(new ComodatoDecrementClickListener(cantidadField, incremento));
        btnMasMinimo.setOnClickListener(new ComodatoIncrementClickListener(cantidadField, incremento));
        btnMenosBulto.setOnClickListener(new ComodatoDecrementDecimalClickListener(cantidadField, bulto));
        btnMasBulto.setOnClickListener(new ComodatoIncrementDecimalClickListener(cantidadField, bulto));

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setView(promptsView);

        alertDialogBuilder
                .setPositiveButton("Ok", new OkClickListener())
                .setNegativeButton("CANCELAR",
                        new DialogInterface.OnClickListener() {
                            // Cancel hides the keyboard for the dialog and the screen; in the
                            // barcode flow it reopens the scanner for the next code.
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                dialogoCantidad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                                if (barcodeScanned)
                                    openBarcodeScanner();
                            }
                        });

        dialogoCantidad = alertDialogBuilder.create();

        // The show listener receives the quantity field, the original discount texts and posicion,
        // and handles the OK button with them.
        dialogoCantidad.setOnShowListener(new ComodatoConfirmDialogShowListener(this, cantidadField, dto, dto1, dto2, dto3, dto4, posicion));
        // The keyboard opens with the dialog so that the selected quantity can be typed over
        // directly.
        dialogoCantidad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialogoCantidad.setCancelable(false);
        dialogoCantidad.show();
    }
    /**
     * The scanner's result comes back with request code 3 in onActivityResult.
     */
    public final void openBarcodeScanner() {
        Intent intent = new Intent(getApplicationContext(), BarCodeActivity.class);
        intent.putExtra("barcode", true);
        startActivityForResult(intent, 3);
    }

    /**
     * Opens the gallery for a product when online; offline only the connection toast is shown.
     */
    public final void openGallery(String code, String name) {
        if (HelperApp.isOnline(this, true)) {
            Intent intent = new Intent(this, GalleryActivity.class);
            intent.putExtra("cliente", client);
            intent.putExtra("usuario", user);
            intent.putExtra("codigo", code);
            intent.putExtra("name", name);
            intent.putExtra("modoproductos", modo);
            intent.putExtra("operacion", 10);
            startActivity(intent);
            return;
        }
        Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
    }

    /** Glide listener of a product image: the screen and the view the image goes into. */
    public abstract static class ImageLoadTarget implements RequestListener<Drawable> {
        public final Wizard_order_2_pro_p1_comodato owner;
        public final ImageView image;

        public ImageLoadTarget(Wizard_order_2_pro_p1_comodato owner, ImageView image) {
            this.owner = owner;
            this.image = image;
        }
    }
    /**
     * Puts addedItem into currentItems (products2 here). It replaces the line with the same code,
     * or, for a new duplicate, a "_" line that UiHelpers.matchesPrefix pairs with it, keeping the
     * position. When nothing was replaced and canAdd is true, the item is appended. With
     * clienteActivo, quantities are then summed per findDpaPrice key and every line of a key gets
     * the pre-authorized discount for that total.
     */
    public final void updateItems(List<ProductModel> currentItems, ProductModel addedItem, boolean canAdd) {

        boolean isUpdated = false; //si fue reemplazado o no
        HashMap<String, Double> cantidadesPorGrupo = new HashMap<>();
        AppDatabase appDatabase = AppDatabase.getInstance(this);

        for (int i = 0; i < currentItems.size(); i++) {
            String code = currentItems.get(i).getCode();
            String codeAdded = addedItem.getCode();
            //si estan en la lista, lo reemplaza por el nuevo
            if (currentItems.get(i).getCode().equals(codeAdded)||(addedItem.isnew &&currentItems.get(i).getCode().contains("_") && UiHelpers.matchesPrefix(codeAdded, "_", 0, code))) {
                currentItems.remove(currentItems.get(i));
                currentItems.add(i, addedItem);
                isUpdated = true; //si lo encontró ya lo actualiza
            }

            //CALCULO LA CANTIDAD DE BULTOS A AGREGAR
            if(clienteActivo){
            // Quantities are summed per key after any replacement at this index, so addedItem's
            // new quantity is the one counted. Example: two lines of one key with quantities 6 and
            // 4 give 10 for that key. A quantity that does not parse is logged and left out of the
            // total.
            String clave = appDatabase.findDpaPrice(currentItems.get(i), cachedQuery, client);
            try{
                double cantidadesTotales = 0;
                double cantidadBultos = Double.parseDouble(currentItems.get(i).getNumber());
                if(cantidadesPorGrupo.get(clave)!=null){
                    cantidadesTotales=cantidadesPorGrupo.get(clave);
                }
                cantidadesPorGrupo.put(clave,cantidadesTotales + cantidadBultos);
            } catch (Exception e) {
                Log.e("wizard2_pro_p1","updateitems error 1");
                e.printStackTrace();
            }
            }
        }
        if (!isUpdated && canAdd) { //chequea si es un agregado nuevo
            currentItems.add(addedItem);

            if(clienteActivo){
                // An appended item joins its key's total in the same way.
                String clave = appDatabase.findDpaPrice(addedItem, cachedQuery, client);
                try{
                    double cantidadesTotales = 0;
                    double cantidadBultos = Double.parseDouble(addedItem.getNumber());
                    if(cantidadesPorGrupo.get(clave)!=null){
                        cantidadesTotales=cantidadesPorGrupo.get(clave);
                    }
                    cantidadesPorGrupo.put(clave,cantidadesTotales + cantidadBultos);
                } catch (Exception e) {
                    Log.e("wizard2_pro_p1","updateitems error 2");
                    e.printStackTrace();
                }
            }
        }
        if(clienteActivo){
            Iterator<Map.Entry<String, Double>> iterator = cantidadesPorGrupo.entrySet().iterator();
            HashMap<String, Double> mapaCopia = new HashMap<>(cantidadesPorGrupo); // copia antes de recorrer
            while (iterator.hasNext()){
                Map.Entry<String, Double> entry = iterator.next();
                String clave = entry.getKey();
                double cantidadTotal = entry.getValue();
                // getDescuentoDespreaut gets the key, the company condition and the total. Element
                // 0 of its result becomes desprea of every line of that key, and the shown page
                // replaces its copy of each line.
                String[] resultadoInvalido = appDatabase.getDescuentoDespreaut(clave, cachedQuery, cantidadTotal);
                for(int i=0; i < currentItems.size(); i++){
                    try{
                        if(clave.equals(appDatabase.findDpaPrice(currentItems.get(i), cachedQuery, client))){
                            ProductModel producto = currentItems.get(i);
                            producto.setDesprea(resultadoInvalido[0]);
                            currentItems.remove(currentItems.get(i));
                            currentItems.add(i, producto);
                            currentPageAdapter().replaceProduct(producto);
                        }
                    } catch (Exception e) {
                        Log.e("wizard2_pro_p1","updateitems error 3");
                        e.printStackTrace();
                    }
                }
                // Each key is dropped from the map once it has been handled.
                iterator.remove();
            }
        } else {
            // Without the per-group step the current page is only refreshed.
            currentPageAdapter().notifyDataSetChanged();
        }
        currentPageAdapter().notifyDataSetChanged();
    }

    /**
     * Actualiza la cantidad y descuentos de un producto ya existente en el carrito.
     * Con {@code index == 1} el producto se duplica como una línea nueva.
     */
    public final void updateCartProduct(final int index, String cantidad,
                                        final String dto, final String dto1, final String dto2,
                                        final String dto3, final String dto4) {

        // ── Ruta barcode ──────────────────────────────────────────────────────
        if (barcodeScanned) {
            // Barcode path: the product being edited is currentProduct, not a card on the page.
            updateCurrentProduct(index, cantidad, dto, dto1, dto2, dto3, dto4);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            return;
        }

        // ── Ruta carrito ──────────────────────────────────────────────────────
        String descuentoCli = HelperApp.formatNumber(this, dto);
        String dtoCli1 = HelperApp.formatNumber(this, dto1);
        String dtoCli2 = HelperApp.formatNumber(this, dto2);
        String dtoCli3 = HelperApp.formatNumber(this, dto3);
        String dtoCli4 = HelperApp.formatNumber(this, dto4);

        TextView card_number = contentView.findViewById(R.id.card_number);
        TextView identificador = contentView.findViewById(R.id.identificador);

        // The card's identificador text picks the product on the current page, and discount texts
        // were already normalized through formatNumber. Only the first match is handled, because
        // the loop breaks after it.
        String codigo = identificador.getText().toString();

        int i = 0;
        for (ProductModel p : currentPageAdapter().products) {
            if (p.getName() == null || p.getIdentificador() == null || !p.getIdentificador().equals(codigo)) {
                i++;
                continue;
            }
            double iva_importe = 0.0;

            if (index == 1) {
                // Duplicar el producto como una línea nueva
                p = p.copy();
                p.isnew = true;
                // The copy gets a new identificador with the page size as suffix, e.g. "A100" on a
                // page of 12 products becomes "A100_12", and codigo loses any suffix for the price
                // lookup.
                p.setIdentificador(p.getIdentificador() + "_" + currentPageAdapter().products.size());
                if (codigo.contains("_"))
                    codigo = codigo.substring(0, codigo.indexOf("_"));

                // A client without a price list gets price "0"; otherwise the JSON "precio" of the
                // client pricing row is used. A non-zero client percent in column 1 lowers it,
                // e.g. 200 with 10 gives 180.0; failing that, a non-empty promo value in column 2
                // replaces it.
                if (client.getListapre().equals("")) {
                    p.price = "0";
                } else {
                    Cursor products_temp = AppDatabase.getInstance(this).getClientPricing(client, codigo, codigoEmpresa);
                    if (products_temp != null && products_temp.moveToNext()) {
                        try {
                            JSONObject jsonObject = new JSONObject(products_temp.getString(0));
                            if (jsonObject.has("precio")) {
                                String precio = jsonObject.getString("precio");
                                double dtocli = products_temp.getString(1) == null ? 0.0
                                        : Double.parseDouble(products_temp.getString(1));
                                String dtopromo = products_temp.getString(2) == null ? ""
                                        : products_temp.getString(2);
                                if (dtocli != 0) {
                                    precio = String.valueOf(Double.parseDouble(precio) -
                                            (Double.parseDouble(precio) * dtocli / 100));
                                } else if (!dtopromo.equals("")) {
                                    precio = dtopromo;
                                }
                                p.price = precio;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (products_temp != null) products_temp.close();
                }
            }

            // Detectar modificación de descuento automático
            try {
                // findDtoAuto gives the five automatic discounts for this quantity. When any typed
                // discount differs and the quantity is not zero, the line is marked modifdto and
                // the modified badge shows on the card. A parse error leaves the flag as it was.
                double[] dto_aux = AppDatabase.getInstance(this).findDtoAuto(client, p.grupo_dto,
                        Double.parseDouble(cantidad), user.getPermisos().codigoempresa,
                        p.getDtocli(), p.getPrecli(), p.incremento, p.getBulto());
                double cantidadNum = Double.parseDouble(cantidad);
                if (cantidadNum != 0 && (dto_aux[0] != Double.parseDouble(descuentoCli)
                        || dto_aux[1] != Double.parseDouble(dtoCli1)
                        || dto_aux[2] != Double.parseDouble(dtoCli2)
                        || dto_aux[3] != Double.parseDouble(dtoCli3)
                        || dto_aux[4] != Double.parseDouble(dtoCli4))) {
                    p.modifdto = true;
                    contentView.findViewById(R.id.card_modifdescuento).setVisibility(View.VISIBLE);
                } else {
                    p.modifdto = false;
                    contentView.findViewById(R.id.card_modifdescuento).setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Any discount text containing "100" marks a gift, and duplicate lines show it on
            // their type label.
            boolean isreg = descuentoCli.contains("100") || dtoCli1.contains("100") || dtoCli2.contains("100")
                    || dtoCli3.contains("100") || dtoCli4.contains("100");
            if (p.isnew) {
                ((TextView) contentView.findViewById(R.id.card_tipo)).setText("Producto Duplicado");
                if (isreg)
                    ((TextView) contentView.findViewById(R.id.card_tipo)).setText("Producto Duplicado | REGALO");
            }

            // The previous discounts come from the line in addedProducts. With quantity "0" they
            // stay in force; with any other quantity the typed ones replace them.
            ProductModel productoCarro = HelperApp.findProduct(p.getIdentificador(), addedProducts);
            double ProductoDescuentoCli = productoCarro.dto;
            double ProductoDescuentoCli1 = productoCarro.dto1;
            double ProductoDescuentoCli2 = productoCarro.dto2;
            double ProductoDescuentoCli3 = productoCarro.dto3;
            double ProductoDescuentoCli4 = productoCarro.dto4;

            // Exactly "0" takes the line out of the badge count, sets enable "S" and whitens the
            // card. Any other quantity counts it once, sets enable "N" and highlights the card. A
            // duplicate (index 1) never recolours the card, because it is not the line shown
            // there.
            if (cantidad.equals("0")) {
                if (!p.getEnable().equals("S")) {
                    if (addedCount != 0 && addedCodes.contains(p.getIdentificador())) {
                        addedCount--;
                        addedCodes.remove(p.getIdentificador());
                        updateBadge();
                    }
                    p.setEnable("S");
                    if (index != 1)
                        ((CardView) contentView.findViewById(R.id.cvProducto))
                                .setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                }
            } else {
                if (!addedCodes.contains(p.getIdentificador())) {
                    addedCount++;
                    addedCodes.add(p.getIdentificador());
                    updateBadge();
                }
                p.setEnable("N");
                if (index != 1)
                    ((CardView) contentView.findViewById(R.id.cvProducto))
                            .setCardBackgroundColor(Color.parseColor("#CCFF90"));
                try {
                    ProductoDescuentoCli = Double.parseDouble(descuentoCli);
                    ProductoDescuentoCli1 = Double.parseDouble(dtoCli1);
                    ProductoDescuentoCli2 = Double.parseDouble(dtoCli2);
                    ProductoDescuentoCli3 = Double.parseDouble(dtoCli3);
                    ProductoDescuentoCli4 = Double.parseDouble(dtoCli4);
                } catch (Exception e) {
                    StringViewUtils.logError(e,
                            new StringBuilder("OnPossitiveButton 1: no se pudo cargar los descuentos. "), "Wizard2");
                }
            }

            p.setNumber(HelperApp.formatNumber(this, cantidad));
            if (index != 1) card_number.setText(HelperApp.formatNumber(this, cantidad));

            // The price is recomputed only when the quantity is "0" or a discount differs from
            // those stored on the line.
            double precio = Double.parseDouble(p.price);

            try {
                if (cantidad.equals("0") || p.dto != ProductoDescuentoCli
                        || p.dto1 != ProductoDescuentoCli1 || p.dto2 != ProductoDescuentoCli2
                        || p.dto3 != ProductoDescuentoCli3 || p.dto4 != ProductoDescuentoCli4) {

                    String desparroba = p.getDesprea();
                    double dtopart = p.getDtopromo();
                    double desc = ProductoDescuentoCli;
                    double desc1 = ProductoDescuentoCli1;
                    double desc2 = ProductoDescuentoCli2;
                    double desc3 = ProductoDescuentoCli3;
                    double desc4 = ProductoDescuentoCli4;

                    // precio_desc is precio minus element 1 of the result and is shown as the
                    // amount in the label; base therefore works out to element 1 itself. Element 0
                    // is kept as the final price only for gift lines.
                    double[] dtoClientes = HelperApp.applyDiscounts(this, precio, desc, desc1,
                            desc2, desc3, desc4, desparroba, dtopart);

                    double precioFinal = dtoClientes[0];
                    double precio_desc = precio - dtoClientes[1];

                    // Label: "$" with the amount, then the non-zero percents, the first after " |
                    // " and the rest after "+", ending with desprea when it is not "0". Example:
                    // 10 and 5 with desprea "0" give "$", the amount, " | 10%+5%", with numbers in
                    // formatNumber's format.
                    String descuentos = "$" + HelperApp.formatAmount(this, precio_desc) + (desc == 0 ? "" : " | " + HelperApp.formatNumber(this, String.valueOf(desc)) + "%") +
                            (desc1 == 0 ? "" : (desc == 0 ? " | " : "+") + HelperApp.formatNumber(this, String.valueOf(desc1)) + "%") +
                            (desc2 == 0 ? "" : (desc == 0 && desc1 == 0 ? " | " : "+") + HelperApp.formatNumber(this, String.valueOf(desc2)) + "%") +
                            (desc3 == 0 ? "" : (desc == 0 && desc1 == 0 && desc2 == 0 ? " | " : "+") + HelperApp.formatNumber(this, String.valueOf(desc3)) + "%") +
                            (desc4 == 0 ? "" : (desc == 0 && desc1 == 0 && desc2 == 0 && desc3 == 0 ? " | " : "+") + HelperApp.formatNumber(this, String.valueOf(desc4)) + "%") +
                            (p.getDesprea().equals("0") ? "" : (desc == 0 && desc1 == 0 && desc2 == 0 && desc3 == 0 && desc4 == 0 ? " | " : "+") + HelperApp.formatNumber(this, p.getDesprea()) + "%");

                    // The header percents cascade on the net price. Example: base 80 and
                    // descuentoActual 10 give 8 and neto 72; globalDiscount2 5 gives 3.6;
                    // deudaCliente 0 gives 0; importeNeto is 68.4; iva 21 gives 14.364; the final
                    // price is 82.764 plus impinternos.
                    double base = precio - precio_desc;
                    double impuestos1 = descuentoActual / 100.0 * base;
                    double neto = base - impuestos1;
                    double impuestos2 = globalDiscount2 / 100.0 * neto;
                    double impuestos3 = deudaCliente / 100.0 * (neto - impuestos2);

                    // Apboni "0" exempts the line from all three header discounts.
                    if (p.getApboni().equals("0")) {
                        impuestos1 = 0;
                        impuestos2 = 0;
                        impuestos3 = 0;
                    }

                    // Los productos de regalo (100 %) no llevan IVA
                    if (!(desc == 100 || desc1 == 100 || desc2 == 100 || desc3 == 100 || desc4 == 100)) {
                        double importeNeto = base - impuestos1 - impuestos2 - impuestos3;
                        iva_importe = p.iva * importeNeto / 100.0;
                        ((TextView) contentView.findViewById(R.id.iva))
                                .setText("$" + HelperApp.formatAmount(this, iva_importe));
                        precioFinal = p.impinternos + (importeNeto + iva_importe);
                    }

                    // The final unit price is stored as text in the description and priceoriginal,
                    // while price keeps the list price.
                    String descripcion = String.valueOf(precioFinal);
                    p.descuentos = descuentos;
                    p.setDescription(descripcion);

                    p.priceoriginal = descripcion;
                    p.dto = desc;
                    p.dto1 = desc1;
                    p.dto2 = desc2;
                    p.dto3 = desc3;
                    p.dto4 = desc4;
                    p.iva_importe = String.valueOf(iva_importe);

                    // Only the shown card is updated here; a duplicate is inserted as a new row
                    // instead.
                    if (index != 1) {
                        ((TextView) contentView.findViewById(R.id.card_description))
                                .setText("$" + HelperApp.formatAmount(this, precioFinal));
                        ((TextView) contentView.findViewById(R.id.descuentos)).setText(descuentos);
                    }
                }
            } catch (Exception e) {
                StringViewUtils.logError(e,
                        new StringBuilder("OnPossitiveButton 2: no se pudo cargar los descuentos. "), "Wizard2");
            }

            // A duplicate goes right after its original on the page, and an edit replaces the line
            // in place. Either way products2 is then updated through updateItems.
            if (index == 1) {
                p.isnew = true;
                insertProduct(i + 1, p);
            } else {
                currentPageAdapter().products.remove(p);
                currentPageAdapter().products.add(i, p);
            }

            updateItems(products2, p, true);
            break;
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
    /**
     * Actualiza cantidad y descuentos cuando el producto viene de la ruta barcode.
     * Si la cantidad no respeta el incremento exigido se muestra un error.
     */
    public final void updateCurrentProduct(final int index, String cantidad,
                                           final String dto, final String dto1, final String dto2,
                                           final String dto3, final String dto4) {
        double cantidadNum = Double.parseDouble(cantidad);
        boolean cambioPermitido = true;

        // Validar que la cantidad sea múltiplo del incremento por unidad ("1") o por bulto ("2")
        if (validateQuantity.equals("1")) {
            boolean unidad = true;
            // With categoryKey "1" and quantity 0.3, incremento 0.1 gives a BigDecimal remainder
            // of 0, where a double remainder would not be 0. An incremento of 0 always fails, and
            // a value that does not parse is logged and lets the check pass.
            switch (categoryKey) {
                case "1":
                    float incremento;
                    try {
                        incremento = Float.parseFloat(currentProduct.incremento);
                        if (incremento == 0 || new java.math.BigDecimal(String.valueOf(cantidadNum)).remainder(new java.math.BigDecimal(String.valueOf(incremento))).signum() != 0) unidad = false;
                    } catch (Exception e) {
                        Log.e("Wizard2", "No se pudo optener el incremento unidad");
                    }
                    break;
                // Package check with the double remainder: quantity 24 with bulto 12 passes, and
                // 20 fails.
                case "2":
                    double incremento_bulto;
                    try {
                        incremento_bulto = Double.parseDouble(currentProduct.getBulto());
                        if ((cantidadNum % incremento_bulto) != 0) unidad = false;
                    } catch (Exception e) {
                        Log.e("Wizard2", "No se pudo optener el incremento bulto");
                    }
                    break;
                default:
                    break;
            }
            if (!unidad) cambioPermitido = false;
        }

        if (cambioPermitido) {
            String descuentoCli = HelperApp.formatNumber(this, dto);
            String dtoCli1 = HelperApp.formatNumber(this, dto1);
            String dtoCli2 = HelperApp.formatNumber(this, dto2);
            String dtoCli3 = HelperApp.formatNumber(this, dto3);
            String dtoCli4 = HelperApp.formatNumber(this, dto4);

            // A fresh copy of the product from the database supplies the default discounts that
            // the typed ones are compared with.
            ProductModel p = (ProductModel) ((List) ProductModel.parseCursor(
                    AppDatabase.getInstance(this).getProductForClient(client, currentProduct.getIdentificador(), false, codigoEmpresa),
                    this, client.getListapre(), descuentoActual, globalDiscount2, deudaCliente, client, codigoEmpresa).get(0)).get(0);

            double ProductoDescuentoCli = p.dto;
            double ProductoDescuentoCli1 = p.dto1;
            double ProductoDescuentoCli2 = p.dto2;
            double ProductoDescuentoCli3 = p.dto3;
            double ProductoDescuentoCli4 = p.dto4;

            boolean modifiedDisc = false;
            // Same counting as in updateCartProduct, but no card is recoloured when the quantity
            // is non-zero.
            if (cantidad.equals("0")) {
                if (!currentProduct.getEnable().equals("S")) {
                    if (addedCount != 0 && addedCodes.contains(currentProduct.getIdentificador())) {
                        addedCount--;
                        addedCodes.remove(currentProduct.getIdentificador());
                        updateBadge();
                    }
                    currentProduct.setEnable("S");
                    if (index != 1)
                        ((CardView) contentView.findViewById(R.id.cvProducto))
                                .setCardBackgroundColor(Color.parseColor("#FFFFFF"));
                }
            } else {
                // In this path any non-zero quantity marks the line as having modified discounts.
                modifiedDisc = true;
                if (!addedCodes.contains(currentProduct.getIdentificador())) {
                    addedCount++;
                    addedCodes.add(currentProduct.getIdentificador());
                    updateBadge();
                }
                currentProduct.setEnable("N");
                try {
                    ProductoDescuentoCli = Double.parseDouble(descuentoCli);
                    ProductoDescuentoCli1 = Double.parseDouble(dtoCli1);
                    ProductoDescuentoCli2 = Double.parseDouble(dtoCli2);
                    ProductoDescuentoCli3 = Double.parseDouble(dtoCli3);
                    ProductoDescuentoCli4 = Double.parseDouble(dtoCli4);
                } catch (Exception e) {
                    StringViewUtils.logError(e,
                            new StringBuilder("OnPossitiveButton 1: no se pudo cargar los descuentos. "), "Wizard2");
                }
            }

            currentProduct.setNumber(HelperApp.formatNumber(this, cantidad));

            double precio = Double.parseDouble(currentProduct.price);
            double iva_importe = 0.0;

            try {
                // Same price cascade as in updateCartProduct: line discounts, then the three
                // header percents unless apboni is "0", then IVA and internal taxes unless a
                // discount is 100.
                if (cantidad.equals("0") ||
                        currentProduct.dto != ProductoDescuentoCli ||
                        currentProduct.dto1 != ProductoDescuentoCli1 ||
                        currentProduct.dto2 != ProductoDescuentoCli2 ||
                        currentProduct.dto3 != ProductoDescuentoCli3 ||
                        currentProduct.dto4 != ProductoDescuentoCli4) {

                    String desparroba = currentProduct.getDesprea();
                    double dtopart = currentProduct.getDtopromo();
                    double desc = ProductoDescuentoCli;
                    double desc1 = ProductoDescuentoCli1;
                    double desc2 = ProductoDescuentoCli2;
                    double desc3 = ProductoDescuentoCli3;
                    double desc4 = ProductoDescuentoCli4;

                    double[] dtoClientes = HelperApp.applyDiscounts(this, precio, desc, desc1,
                            desc2, desc3, desc4, desparroba, dtopart);

                    double precioFinal = dtoClientes[0];
                    double precio_desc = precio - dtoClientes[1];

                    String descuentos = "$" + HelperApp.formatAmount(this, precio_desc) + (desc == 0 ? "" : " | " + HelperApp.formatNumber(this, String.valueOf(desc)) + "%") +
                            (desc1 == 0 ? "" : (desc == 0 ? " | " : "+") + HelperApp.formatNumber(this, String.valueOf(desc1)) + "%") +
                            (desc2 == 0 ? "" : (desc == 0 && desc1 == 0 ? " | " : "+") + HelperApp.formatNumber(this, String.valueOf(desc2)) + "%") +
                            (desc3 == 0 ? "" : (desc == 0 && desc1 == 0 && desc2 == 0 ? " | " : "+") + HelperApp.formatNumber(this, String.valueOf(desc3)) + "%") +
                            (desc4 == 0 ? "" : (desc == 0 && desc1 == 0 && desc2 == 0 && desc3 == 0 ? " | " : "+") + HelperApp.formatNumber(this, String.valueOf(desc4)) + "%") +
                            (currentProduct.getDesprea().equals("0") ? "" : (desc == 0 && desc1 == 0 && desc2 == 0 && desc3 == 0 && desc4 == 0 ? " | " : "+") + HelperApp.formatNumber(this, currentProduct.getDesprea()) + "%");

                    double base = precio - precio_desc;
                    double impuestos1 = descuentoActual / 100.0 * base;
                    double neto = base - impuestos1;
                    double impuestos2 = globalDiscount2 / 100.0 * neto;
                    double impuestos3 = deudaCliente / 100.0 * (neto - impuestos2);

                    if (currentProduct.getApboni().equals("0")) {
                        impuestos1 = 0;
                        impuestos2 = 0;
                        impuestos3 = 0;
                    }

                    // Los productos de regalo (100 %) no llevan IVA
                    if (!(desc == 100 || desc1 == 100 || desc2 == 100 || desc3 == 100 || desc4 == 100)) {
                        double importeNeto = base - impuestos1 - impuestos2 - impuestos3;
                        iva_importe = currentProduct.iva * importeNeto / 100.0;
                        precioFinal = importeNeto + iva_importe + currentProduct.impinternos;
                    }

                    String descripcion = String.valueOf(precioFinal);
                    currentProduct.descuentos = descuentos;
                    currentProduct.setDescription(descripcion);

                    currentProduct.priceoriginal = descripcion;
                    currentProduct.dto = desc;
                    currentProduct.dto1 = desc1;
                    currentProduct.dto2 = desc2;
                    currentProduct.dto3 = desc3;
                    currentProduct.dto4 = desc4;
                    currentProduct.modifdto = modifiedDisc;
                    currentProduct.iva_importe = String.valueOf(iva_importe);
                }
            } catch (Exception e) {
                StringViewUtils.logError(e,
                        new StringBuilder("OnPossitiveButton 2: no se pudo cargar los descuentos. "), "Wizard2");
            }
            // products2 takes the edited line, and then the pager adapter is notified.
            updateItems(products2, currentProduct, true);
            productAdapter.notifyDataSetChanged();
        } else {
            // Shown when the quantity is not a multiple of the required step; nothing is changed.
            HelperApp.showToast(R.color.toast_error, getBaseContext(),
                    getBaseContext().getString(R.string.txt_error_value_cant));
        }
    }
    /**
     * Reads the intent, resets the static filter state left by an earlier instance, applies the
     * appconfig rows and wires every button. It then starts the first load: a SyncTask when
     * HIBRIDO is on and the device is online, the offline notice when it is not, or otherwise a
     * mode 0 ProductLoadTask.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard_order_2_pro_p1);
        helper = new HelperApp<>(this);
        setupToolbar();
        this.incomingIntent = getIntent();
        client = (ClienteModel) incomingIntent.getParcelableExtra("cliente");
        user = (UsuarioModel) this.incomingIntent.getParcelableExtra("usuario");
        acopio = this.incomingIntent.getBooleanExtra("isacopio", false);
        homeIndex = this.incomingIntent.getIntExtra("home", 0);

        // Draft id from the short class name, in lower case.
        comodatoId = getComponentName().getShortClassName().toLowerCase();
        products2 = incomingIntent.getParcelableArrayListExtra("productos");
        comodato = (ComodatoModel) incomingIntent.getParcelableExtra("comprobante padre");
        incomingIntent.getParcelableArrayListExtra("pending");

        modo = incomingIntent.getStringExtra("mode");

        // Company code from the user's permissions, passed to nearly every database call below.
        codigoEmpresa = user.getPermisos().codigoempresa;

        // Each value is parsed on its own, so a null or non-numeric one stays at 0.0 and the
        // others are still taken.
        try {
            descuentoActual = Double.parseDouble(client.getBonifica());
        } catch (Exception e) {
        }
        try {
            globalDiscount2 = Double.parseDouble(client.getBoni2());
        } catch (Exception e) {
        }
        deudaCliente = client.getDeuda();

        // A missing "productos" extra starts an empty order.
        if (products2 == null) {
            products2 = new ArrayList<>();
        }
        // These fields are static, so without this reset values from an earlier screen would carry
        // over.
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
        // Filter list from UiHelpers.newList, replaced below by the "filtros" extra when one is
        // passed.
        activeFilters = UiHelpers.newList();
        // A loaded list keeps its search, so a new screen starts with none, as with no filter.
        lastQuery = "";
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
        // A client without identificador uses its idweb as the draft key.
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
        if (client.getIdentificador().equals("")) {
            imageFolder = " | Cliente Nuevo";
        } else {
            StringBuilder sb = new StringBuilder(" ");
            imageFolder = StringViewUtils.appendFormattedArgs(getString(R.string.str_lista_de_precios2), new Object[]{client.getIdentificador(), client.getName()}, sb);
        }

        // Filters passed in by another screen are taken over, but the first mode 0 load still
        // clears them unless dataLoaded is set.
        if (this.incomingIntent.getStringArrayListExtra("filtros") != null) {
            activeFilters = this.incomingIntent.getStringArrayListExtra("filtros");
        }
        // Default labels, replaced when CAJACOMODATOETIQUETA is present.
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
        boxConfig = "00000000010000";
        AppDatabase database = AppDatabase.getInstance(Wizard_order_2_pro_p1_comodato.this);
        boolean sharedConfig = database.isConfigShared(codigoEmpresa);
        // Each appconfig row holds JSON with campo, valor and empresa. A row applies when config
        // is shared or its empresa matches, and a later row for the same campo overwrites an
        // earlier one. A row that is not valid JSON is skipped.
        Cursor configCursor = database.getTableRows("appconfig");
        try {
        if (configCursor != null && configCursor.moveToFirst()) {
            do {
                try {
                    JSONObject configObj = new JSONObject(configCursor.getString(1));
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
                    // ORDPRODDEF "1" gives sort code "6", "2" gives "1" and "3" gives "3". Any
                    // other value leaves criterioOrden as it was but still copies it into
                    // defaultFilterCode.
                    if (configObj.getString("campo").equals("ORDPRODDEF") && (sharedConfig || configObj.getString("empresa").equals(codigoEmpresa))) {
                        // Maps the configured default order to the internal sort code
                        String sortVal = configObj.getString("valor");
                        int sortIndex = -1;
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
                        // The -1 limit keeps empty positions, so "a-b-c-Rubro--d-e-Esp-" yields 9
                        // parts with positions 4 and 8 empty. Positions 3 and 4 replace a label
                        // only when non-empty, while 7 and 8 always do. A value with too few parts
                        // throws and keeps the labels already set.
                        filterOptions = configObj.getString("valor").split("-", -1);
                        try {
                            if (!filterOptions[3].equals("")) {
                                etiquetaRubro = filterOptions[3];
                            }
                            if (!filterOptions[4].equals("")) {
                                etiquetaSubrubro = filterOptions[4];
                            }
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
            // The cursor is closed even when a row throws something other than JSONException.
            if (configCursor != null) {
                configCursor.close();
            }
        }
        // The shared-discount setting decides whether the pre-authorized discount lookups are
        // limited to this company.
        cachedQuery = database.isConfigEnabled("DESPREAUTCOMPARTIR", codigoEmpresa) ? "" : " AND empresa=" + codigoEmpresa;
        codigoCategorias = "12";

        // Example: labels "Rubro" at position 3 and "Subrubro" at position 4 match the tags
        // "rubro" and "subrubro", so codigoCategorias becomes "1212". Without the label setting,
        // filterOptions is null, each tag throws, and the code stays "12".
        String[] categoryTags = clavesCategoria.split("-");
        for (String categoryTag : categoryTags) {
            String tag = categoryTag.toLowerCase();
            try {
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
        // Every order button reports to onClick, and the confirm button stays hidden.
        btnSeleccionarOrden.setVisibility(View.VISIBLE);
        btnSeleccionarOrden.setOnClickListener(Wizard_order_2_pro_p1_comodato.this);
        btnOrdenNombreDesc = (FloatingActionButton) findViewById(R.id.ordenar_nombre_desc);
        btnOrdenNombreAsc = (FloatingActionButton) findViewById(R.id.ordenar_nombre_asc);
        fabConfirm = (FloatingActionButton) findViewById(R.id.ordenar_importe);
        btnOrdenCodigoDesc = (FloatingActionButton) findViewById(R.id.ordenar_codigo_desc);
        btnOrdenCodigoAsc = (FloatingActionButton) findViewById(R.id.ordenar_codigo_asc);
        btnOrdenDefecto = (FloatingActionButton) findViewById(R.id.ordenar_por_defecto);
        btnOrdenDefecto.setColorNormalResId(R.color.colorPrimary);
        fabConfirm.setVisibility(View.GONE);
        btnOrdenNombreDesc.setOnClickListener(Wizard_order_2_pro_p1_comodato.this);
        btnOrdenNombreAsc.setOnClickListener(Wizard_order_2_pro_p1_comodato.this);
        btnOrdenCodigoDesc.setOnClickListener(Wizard_order_2_pro_p1_comodato.this);
        btnOrdenCodigoAsc.setOnClickListener(Wizard_order_2_pro_p1_comodato.this);
        btnOrdenDefecto.setOnClickListener(Wizard_order_2_pro_p1_comodato.this);
        // A filter button whose label is empty gets no click listener and keeps its layout
        // visibility.
        if (!etiquetaRubro.equals("")) {
            btnFiltroRubro.setVisibility(View.VISIBLE);
            btnFiltroRubro.setOnClickListener(Wizard_order_2_pro_p1_comodato.this);
            btnFiltroRubro.setTag(0);
            UiHelpers.setFilterLabel(new StringBuilder("Filtrar por "), etiquetaRubro, btnFiltroRubro);
        }
        if (!etiquetaSubrubro.equals("")) {
            addButton.setVisibility(View.VISIBLE);
            addButton.setOnClickListener(Wizard_order_2_pro_p1_comodato.this);
            addButton.setTag(0);
            UiHelpers.setFilterLabel(new StringBuilder("Filtrar por "), etiquetaSubrubro, addButton);
        }
        // filtroStock, currentCode and filtroMasPedidos are only set by their appconfig rows;
        // without the row they stay "" and the button is hidden.
        if (!filtroStock.equals("1")) {
            botonStock.setVisibility(View.GONE);
        } else {
            botonStock.setOnClickListener(Wizard_order_2_pro_p1_comodato.this);
        }
        if (!currentCode.equals("1")) {
            botonAlfabetico.setVisibility(View.GONE);
        } else {
            botonAlfabetico.setLabelText("Productos Estrella");
            botonAlfabetico.setImageResource(R.mipmap.star_off);
            botonAlfabetico.setOnClickListener(Wizard_order_2_pro_p1_comodato.this);
        }
        if (!filtroMasPedidos.equals("1")) {
            botonNumerico.setVisibility(View.GONE);
        } else {
            botonNumerico.setLabelText("Productos Mas Pedidos");
            botonNumerico.setImageResource(R.mipmap.ic_action_filter);
            botonNumerico.setOnClickListener(Wizard_order_2_pro_p1_comodato.this);
        }
        // The most-bought button appears only with the user's permission for it.
        if (user.getPermisos().isFiltroMasComprados()) {
            botonComprados.setVisibility(View.VISIBLE);
            botonComprados.setOnClickListener(Wizard_order_2_pro_p1_comodato.this);
            botonComprados.setLabelText("Productos más comprados");
        }
        btnFiltroProveedor.setVisibility(View.VISIBLE);
        btnFiltroProveedor.setOnClickListener(Wizard_order_2_pro_p1_comodato.this);
        btnFiltroProveedor.setTag(0);
        btnFiltroProveedor.setLabelText("Filtrar por proveedor");
        btnFiltroFiltros.setOnClickListener(Wizard_order_2_pro_p1_comodato.this);
        btnFiltroDescuentos.setOnClickListener(Wizard_order_2_pro_p1_comodato.this);
        if (!filtroStock.equals("1")) {
            botonStock.setVisibility(View.GONE);
        } else {
            botonStock.setOnClickListener(Wizard_order_2_pro_p1_comodato.this);
        }
        botonNumerico.setVisibility(View.GONE);

        // Opening the filter menu shows the undo button only while the remove-last link is
        // visible, and the clear-all button only while filters exist. Closing hides the menu and
        // restores the toolbar, unless the order menu took over.
        fabMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean open) {
                if (open) {
                    fabMenu.setVisibility(View.VISIBLE);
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
                    if (!menuCambiado) {
                        Wizard_order_2_pro_p1_comodato.this.setMenuVisibility(true);
                    }
                    fabMenu.setVisibility(View.GONE);
                }
            }
        });

        // Closing the order menu always restores the toolbar, and menuCambiado is cleared either
        // way.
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
                aplicandoFiltro = true;
                Wizard_order_2_pro_p1_comodato.this.clearAllFilters(4);
                aplicandoFiltro = false;
            }
        });

        txtQuitarUltimo = (TextView) findViewById(R.id.quitaultimo);
        // updateResultsCount shows it only after the first load, as the other wizards' undo link
        txtFiltroAviso = txtQuitarUltimo;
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

        emptyLabel = (TextView) findViewById(R.id.quitarfiltros);
        emptyLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aplicandoFiltro = true;
                Wizard_order_2_pro_p1_comodato.this.clearAllFilters(4);
                aplicandoFiltro = false;
            }
        });
        // Tapping the count shows a popup with one group per active filter. For "3" each non-empty
        // list becomes its own group, and codes without a case add nothing.
        countView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activeFilters.size() > 0) {
                    ArrayList<FilterGroup> groups = new ArrayList<>();
                    for (String filtro : activeFilters) {
                        switch (filtro) {
                            case "1":
                                ArrayList<String> busqueda = new ArrayList<>();
                                UiHelpers.addGroup(busqueda, lastQuery2, "Búsqueda", busqueda, groups);
                                break;
                            case "2":
                                AppUtils.addPairToList("Stock", StringViewUtils.singletonList(conStock ? "Con Stock" : "Sin Stock"), groups);
                                break;
                            case "3":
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
                                AppUtils.addPairToList("Productos Estrella", StringViewUtils.singletonList("Estrella"), groups);
                                break;
                            case "5":
                                AppUtils.addPairToList("Productos Más Pedidos", StringViewUtils.singletonList("Más pedidos"), groups);
                                break;
                            case "8":
                                AppUtils.addPairToList("Descuentos", StringViewUtils.singletonList(conDescuento ? "Con Descuento" : "Sin Descuento"), groups);
                                break;
                            case "9":
                                AppUtils.addPairToList("Dtos. Pre Autorizados", StringViewUtils.singletonList(conDescuentoPre ? "Con Dto. Pre Autorizado" : "Sin Dto. Pre Autorizado"), groups);
                                break;
                        }
                    }
                    HelperApp.buildFilterPopup(Wizard_order_2_pro_p1_comodato.this, countView, groups).show();
                }
            }
        });

        pager = (ViewPager) findViewById(R.id.pager2);
        pager.addOnPageChangeListener(new ComodatoPageChangeListener());

        progressDialog = new ProgressWaitDialog(this, getString(R.string.cargando_informacion), false);
        // Cancelling stops the running load; before the first load has finished it also closes the
        // screen.
        progressDialog.cancelCallback = new DialogCancelListener() {
            @Override
            public void onCancel() {
                progressDialog.dismiss();
                currentTask.cancel(true);
                cargando = false;

                if (finalizarAlCancelar) {
                    finish();
                }
            }
        };


        ImageButton navLeft = (ImageButton) findViewById(R.id.left_nav);
        ImageButton navRight = (ImageButton) findViewById(R.id.right_nav);

        // The arrow buttons move between pages through their own listeners.
        navLeft.setOnClickListener(new PrevPageClickListener());

        navRight.setOnClickListener(new NextPageClickListener());
        nombreDestacado = AppDatabase.getInstance(Wizard_order_2_pro_p1_comodato.this).getConfigValue("DESTACADONOMBRE", user.getPermisos().codigoempresa);
        // Decides whether updateItems recalculates pre-authorized discounts per group.
        clienteActivo = AppDatabase.getInstance(this).hasDiscountRule(client.getCondicion());

        // In HIBRIDO mode data comes from the server first. Offline, the notice's OK button loads
        // the local data instead.
        if (database.isConfigEnabled("HIBRIDO", codigoEmpresa)) {
            if (HelperApp.isOnline(Wizard_order_2_pro_p1_comodato.this, true)) {
                new SyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{Boolean.TRUE});
            } else {
                showNoStockDialog();
            }
        } else {
            currentTask = new ProductLoadTask(Wizard_order_2_pro_p1_comodato.this);
            currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{0});
        }
    }

    /**
     * Inflates the toolbar menu, keeps the items toggled later, hooks the badge and both search
     * views, and loads the campaign icon when one applies.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        this.optionsMenu = menu;
        getMenuInflater().inflate(R.menu.menu_producto, menu);
        itemBuscar = menu.findItem(R.id.action_search);
        itemFiltro = menu.findItem(R.id.action_search_code);
        itemCountItem = menu.findItem(R.id.item_count);
        // The count icon must be a LayerDrawable with an ic_badge layer, because updateBadge draws
        // into it.
        LayerDrawable icon = (LayerDrawable) itemCountItem.getIcon();
        badgeDrawable = icon;
        itemMenu = menu.findItem(R.id.action_visual).setVisible(false);
        volcadoItem = menu.findItem(R.id.action_volcado);
        filterItem = menu.findItem(R.id.action_filtro);
        barcodeItem = menu.findItem(R.id.action_barcode);
        sincItem = menu.findItem(R.id.action_sinc).setVisible(true);
        volcadoItem.setVisible(false);

        // Home stays in the bar when quick load is hidden.
        if (client.getCr() == 0) {
            // ocultar “Carga Rápida” y mantener “Home” visible
            menu.findItem(R.id.action_carga_rapida).setVisible(false);
            menu.findItem(R.id.action_home).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        // A specific CLIENTE value hides the barcode and current account items; otherwise AppUtils
        // decides the account item from the user.
        if (clientCode.equals("clientedemo")) {
            barcodeItem.setVisible(false);
            menu.findItem(R.id.action_cuentacorriente).setVisible(false);
        } else {
            MenuItem cuentaItem = menu.findItem(R.id.action_cuentacorriente);
            AppUtils.setMenuItemVisible(user, cuentaItem);
        }

        // Draws the badge now that the icon exists, because a load may have finished before the
        // menu was created.
        updateBadge();

        searchView = (SearchView) itemBuscar.getActionView();
        if (searchView != null) {
            ((ImageView) searchView.findViewById(R.id.search_button))
                    .setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this, R.mipmap.buscar_text));
            searchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // cuando toca la lupa de búsqueda de cuerpo del producto
                    columnasGrid = 3;
                }
            });
            // Both search views use this activity as their query listener, so either box feeds
            // lastQuery.
            searchView.setOnQueryTextListener(this);
            // Closing the search removes "1" and reloads, unless the back button has already done
            // both.
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public final boolean onClose() {
                    if (!esPrimeraVez) {
                        activeFilters.remove("1");
                        lastQuery = "";
                        currentTask = new ProductLoadTask(Wizard_order_2_pro_p1_comodato.this);
                        currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                    }
                    return false;
                }
            });
        }

        codeSearchView = (SearchView) itemFiltro.getActionView();
        if (codeSearchView != null) {
            // The code search accepts digits only. With boxConfig "00000000010000" the character
            // at index 9 is "1", so it uses one column; a shorter string or another digit gives
            // two.
            codeSearchView.setInputType(InputType.TYPE_CLASS_NUMBER);
            ((ImageView) codeSearchView.findViewById(R.id.search_button))
                    .setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this, R.mipmap.buscar_codigo));
            codeSearchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    columnasGrid = boxConfig.length() > 9
                            && boxConfig.substring(9, 10).equals("1") ? 1 : 2;
                }
            });
            codeSearchView.setOnQueryTextListener(this);
            codeSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public final boolean onClose() {
                    if (!esPrimeraVez) {
                        activeFilters.remove("1");
                        lastQuery = "";
                        currentTask = new ProductLoadTask(Wizard_order_2_pro_p1_comodato.this);
                        currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                    }
                    return false;
                }
            });
        }

        final MenuItem campanaItem = menu.findItem(R.id.action_campana);
        // The campaign icon is fetched from the company's uploads folder on the server. Once
        // loaded it shows with the campaignImage title, and sync and home drop to the overflow
        // when there is no room. A server read error uses "ocupado" as the address.
        if (!campaignImage.equals("") && client.getCampana() == 1) {
            String dominio = "";
            try (Cursor cursor = AppDatabase.getInstance(this)
                        .getAppMaster("SERVER")) {
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    dominio = cursor.getString(3);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                dominio = "ocupado";
            }

            String empresa = AppDatabase.getInstance(this)
                    .resolveEmpresa(codigoEmpresa);

            new HelperApp<>(this);
            String uploadUrl = HelperApp.buildUrl(dominio, "/uploads/", empresa);

            com.bumptech.glide.RequestBuilder request = com.bumptech.glide.Glide.with(this).asDrawable();
            request.load(uploadUrl);
            request.into(new com.bumptech.glide.request.target.CustomTarget<Drawable>() {
                @Override
                public final void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                    Drawable drawable = resource;
                    campanaItem.setIcon(drawable);
                    campanaItem.setTitle(campaignImage);
                    campanaItem.setVisible(true);
                    // Sync and Home give way to the campaign icon once it is shown.
                    menu.findItem(R.id.action_sinc).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    menu.findItem(R.id.action_home).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                }

                @Override
                public final void onLoadCleared(Drawable drawable) {
                }
            });
        }

        // With the alternate home setting, the home item returns to the existing task.
        if (HelperApp.usesAlternateHome(this)) {
            HelperApp.setReturnToTaskItem(menu.findItem(R.id.action_home));
        }

        return true;
    }

    /**
     * Clears the header percents and the static selections so that the next screen starts without
     * them.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        descuentoActual = 0;
        globalDiscount2 = 0;
        deudaCliente = 0;
        lastCategory = -1;
        lastBrand = -1;
        lastSupplier = -1;
        codigoSeleccionado = "-1";
        lastDiscountFilter = "-1";
        especieSeleccionada = "-1";
        proveedorSeleccionado = "-1";
    }

    /**
     * Handles the toolbar items. Each case acts and breaks, and the call then falls through to the
     * superclass.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_agregados:
                // With nothing chosen, the added-only view is not opened.
                if (products2.size() <= 0 && firstLoad) break;

                // Switching to added-only saves the current grouping, hides search, barcode and
                // filter items, and groups a copy of products2. Switching back restores the saved
                // grouping into a new adapter and shows the first page's title.
                if (firstLoad) {
                    groupedProducts2 = new LinkedHashMap<>(productAdapter.groupedProducts);
                    itemBuscar.setVisible(false);
                    itemFiltro.setVisible(false);
                    barcodeItem.setVisible(false);
                    volcadoItem.setVisible(false);
                    filterItem.setVisible(false);
                    sincItem.setVisible(false);
                    countView.setVisibility(View.GONE);
                    List<ProductModel> list = new ArrayList<>(products2);
                    refreshProductList(list, false);
                } else {
                    itemBuscar.setVisible(true);
                    itemFiltro.setVisible(true);
                    barcodeItem.setVisible(true);
                    volcadoItem.setVisible(true);
                    filterItem.setVisible(true);
                    sincItem.setVisible(true);
                    countView.setVisibility(View.VISIBLE);
                    new ArrayList<ProductModel>();
                    productAdapter = new ProductPagerAdapter(this, groupedProducts2, groupKey, codigoCategorias, columns, boxConfig, filterOptions, categoryKey, client, imageModel, productAdapter.isSingleList, codigoEmpresa, validateQuantity);
                    productAdapter.sortKey = criterioOrden;
                    pager.removeAllViews();
                    pager.setAdapter(productAdapter);
                    filterLabel.setText(productAdapter.getPageTitle(0));
                }
                // firstLoad flips after each switch.
                firstLoad = !firstLoad;
                break;

            // The filter menu replaces the toolbar items while it is open.
            case R.id.action_filtro:
                setMenuVisibility(false);
                fabMenu.setVisibility(View.VISIBLE);
                fabMenu.open(true);
                break;

            case R.id.action_barcode:
                openBarcodeScanner();
                break;

            case R.id.action_campana:
                Intent campanaIntent = new Intent(this, CampanaActivity.class);
                campanaIntent.putExtra("usuario", user);
                campanaIntent.putExtra("cliente", client);
                startActivity(campanaIntent);
                break;

            case R.id.action_home:
                if (HelperApp.usesAlternateHome(this)) {
                    HelperApp.openHome(this, user);
                    break;
                }

                HelperApp.openHome(this, HelperApp.getScreenType(this, user), "", user);
                break;

            case R.id.action_cuentacorriente:
                Intent ficha = new Intent(this, FichaActivity.class);
                ficha.putExtra("usuario", user);
                ficha.putExtra("cliente", client);
                ficha.putExtra("from", -1);
                startActivity(ficha);
                break;

            case R.id.action_sinc:
                if (HelperApp.isOnline(this, true)) {
                    new SyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{true});
                } else {
                    Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.action_carga_rapida:
                // The draft is saved before the quick-load screen opens; that screen returns with
                // request code 1.
                saveComodato();
                // Opened by name, as BaseActivity opens the wizards, so this screen does not
                // depend on the quick-load screen.
                Intent rapida = new Intent().setClassName(this, "com.gartevik.glisergo.CargaRapidaComodatoActivity");
                rapida.putExtra("cliente", client);
                rapida.putExtra("usuario", user);
                rapida.putExtra("bonificacionsave", descuentoActual);
                rapida.putExtra("bonificacionsave1", globalDiscount2);
                rapida.putExtra("bonificacionsave2", deudaCliente);
                rapida.putExtra("productos", products2);
                rapida.putExtra("mostrarstock", columns);
                rapida.putExtra("etiquetas", filterOptions);
                rapida.putExtra("cajaproducto", boxConfig);
                rapida.putExtra("incrementar", categoryKey);
                rapida.putExtra("validarcantidad", validateQuantity);
                rapida.putExtra("modimgprod", imageModel);
                rapida.putExtra("isacopio", acopio);
                rapida.putExtra("home", homeIndex);
                rapida.putExtra("comprobante padre", comodato);
                rapida.putExtra("mode", modo);
                startActivityForResult(rapida, 1);
                break;

            case R.id.action_visual:
                if (filtrando) {
                    itemMenu.setIcon(getDrawable(R.mipmap.grid_icon));
                } else {
                    itemMenu.setIcon(getDrawable(R.mipmap.list_icon));
                }
                ProductPagerAdapter adapter = Wizard_order_2_pro_p1_comodato.productAdapter;
                boolean previous = filtrando;
                // Toggles single-list mode and applies it to every page built so far. Grouped
                // pages flip their ProductListAdapter2, other pages their ProductAdapter5, and
                // each recycler gets either a vertical list or a two-column grid.
                adapter.isSingleList = !adapter.isSingleList;
                int i = 0;
                while (true) {
                    LinkedHashMap<Integer, RecyclerView> recyclers = adapter.pageRecyclers;
                    if (i >= recyclers.size()) break;
                    LinkedHashMap<Integer, RecyclerView.Adapter<ProductDetailHolder>> adapters = adapter.pageAdapters;
                    if (adapter.isGrouped) {
                        ProductListAdapter2 listAdapter = (ProductListAdapter2) adapters.get(i);
                        listAdapter.listLayout ^= true;
                        listAdapter.viewMode = listAdapter.viewMode == 0 ? 1 : 0;
                    } else {
                        ProductAdapter5 pageAdapter = (ProductAdapter5) adapters.get(i);
                        pageAdapter.gridMode ^= true;
                        pageAdapter.viewType = pageAdapter.viewType == 0 ? 1 : 0;
                    }
                    recyclers.get(i).setLayoutManager(adapter.isSingleList
                            ? new LinearLayoutManager(recyclers.get(i).getContext())
                            : new GridLayoutManager(recyclers.get(i).getContext(), 2));
                    adapters.get(i).notifyDataSetChanged();
                    i++;
                }
                filtrando = !previous;
                break;

            // fabMenu.close(true) is called before the selection is checked, so it runs even when the
            // "must select a product" dialog follows.
            case R.id.item_count:
                fabMenu.close(true);
                if (products2.size() > 0) {
                    // A line with quantity above 0 whose enable is not "N" was never taken into
                    // the order, so the user is warned before continuing.
                    int count = 0;
                    for (int idx = 0; idx < products2.size(); idx++) {
                        String cantidad = products2.get(idx).getNumber();
                        String habilitado = products2.get(idx).getEnable();
                        if (!cantidad.isEmpty() && Float.valueOf(cantidad) > 0.0f
                                && !habilitado.equals("N")) {
                            count = 1;
                            break;
                        }
                    }

                    if (count == 1) {
                        AlertDialog.Builder confirmacion = new AlertDialog.Builder(this);
                        confirmacion.setCustomTitle(HelperApp.createDialogTitle(this,
                                getString(R.string.dialog_pago_tit), false, false));
                        confirmacion.setIcon(R.mipmap.ic_warning_black_24dp);
                        confirmacion.setMessage("Su comodato tiene productos sin confirmar.\n\n¿Desea continuar de todos modos?\n\nRecuerde deslizar el producto hacia la derecha para añadirlo al comdato.");
                        confirmacion.setCancelable(false);
                        confirmacion.setPositiveButton("Sí", new ComodatoConfirmListener2(this));
                        confirmacion.setNegativeButton("No", new NoOpDialogListener6());
                        AlertDialog dialog = confirmacion.create();
                        dialog.show();
                        TextView message = dialog.findViewById(android.R.id.message);
                        Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
                        Typeface typeface = Typeface.DEFAULT;
                        message.setTypeface(typeface);
                    } else {
                        // Lines are collapsed by AppUtils.addProductAndSum, which returns the next
                        // index, and the result goes to the detail screen with request code 1.
                        ArrayList<ProductModel> seleccionados = new ArrayList<>();
                        int idx = 0;
                        while (products2 != null && idx < products2.size()) {
                            ProductModel actual = products2.get(idx);
                            idx = AppUtils.addProductAndSum(actual, seleccionados, idx, 1);
                        }
                        Intent detalle = new Intent(this, Wizard_order_3_det_comodato.class);
                        detalle.putExtra("cliente", client);
                        detalle.putParcelableArrayListExtra("productos min", seleccionados);
                        detalle.putExtra("usuario", user);
                        detalle.putExtra("comprobante padre", comodato);
                        detalle.putExtra("mode", modo);
                        detalle.putExtra("isacopio", acopio);
                        detalle.putExtra("home", homeIndex);
                        startActivityForResult(detalle, 1);
                    }
                } else {
                    // With no chosen products, a message asks the user to select one.
                    Dialog dialog = HelperApp.createMessageDialog(this,
                            getString(R.string.debe_seleccionar_producto), "", "De acuerdo");
                    if (dialog != null) {
                        dialog.show();
                    }
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The autosave stops while the screen is not visible; in "Editar" mode it is never
        // scheduled.
        if (!modo.equals("Editar")) {
            manejador.removeCallbacks(refreshRunnable);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Each resume schedules the first save 3000 ms later.
        if (!modo.equals("Editar")) {
            this.manejador.postDelayed(this.refreshRunnable, 3000);
        }
        // When resumeReset is set, the static dialog selections go back to "-1" on every resume.
        if (resumeReset) {
            lastCategory = -1;
            lastBrand = -1;
            lastSupplier = -1;
            codigoSeleccionado = "-1";
            lastDiscountFilter = "-1";
            especieSeleccionada = "-1";
            proveedorSeleccionado = "-1";
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles the returns of the detail and quick-load screens (1), the scanner (3) and the
     * quantity map screen (5). A non-OK return ends the barcode flow, merges products from a
     * cancelled detail screen, or restores the list for a cancelled scan.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                if (itemFiltro != null) {
                    itemFiltro.setVisible(true);
                }
                if (itemBuscar != null) {
                    itemBuscar.setVisible(true);
                }
                // OK from the detail or quick-load screen: products2, the comodato and the badge
                // counts come from the result, and a mode 5 load redraws the list with the new
                // lines.
                firstLoad = true;
                addedCodes = new ArrayList<>();
                products2 = data.getParcelableArrayListExtra("productos");
                comodato = data.getParcelableExtra("comprobante padre");
                addedCount = products2.size();
                addedCodes = data.getStringArrayListExtra("array_count");
                currentTask = new ProductLoadTask(this);
                currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{5});
            } else if (requestCode == 3) { //LECTURA DE CÓDIGO DE BARRAS
                if (data != null) {
                    barcodeScanned = true;
                    String barcode = data.getStringExtra("code");
                    ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
                    AppDatabase db = AppDatabase.getInstance(this);
                    // getCodBarraData returns the product code in element 0 and the quantity in
                    // element 1, which prefills the dialog.
                    String[] barcodeParts = db.getCodBarraData(barcode, this.codigoEmpresa);
                    boolean found = false;
                    //primero en la lista que se muestra
                    for (ProductModel producto : currentPageAdapter().products) {
                        if (producto.getCode().equals(barcodeParts[0])) {
                            currentProduct = producto;
                            found = true;
                            break;
                        }
                    }
                    //luego en los productos ya agregados
                    if (!found) {
                        // A product found only among the chosen lines is appended to the current
                        // page before editing.
                        for (ProductModel producto : products2) {
                            if (producto.getCode().equals(barcodeParts[0])) {
                                currentProduct = producto;
                                insertProduct(currentPageAdapter().products.size(), producto);
                                currentPageAdapter().products.size();
                                found = true;
                                break;
                            }
                        }
                    }
                    //por último en la base de datos
                    if (!found) {
                        // A database hit is also appended to the page; an empty result means the
                        // code was not found.
                        List<ProductModel> lista = (List<ProductModel>) ProductModel.parseCursor(db.getProductForClient(client, barcodeParts[0], false, this.codigoEmpresa), this, client.getListapre(), descuentoActual, globalDiscount2, deudaCliente, client, this.codigoEmpresa).get(0);
                        if (lista.size() > 0) {
                            currentProduct = lista.get(0);
                            insertProduct(currentPageAdapter().products.size(), lista.get(0));
                            currentPageAdapter().products.size();
                            found = true;
                        }
                    }
                    if (found) {
                        toneGenerator.startTone(ToneGenerator.TONE_SUP_ERROR, 150);
                        // The tone generator is released once its tone has played.
                        new Handler().postDelayed(toneGenerator::release, 150);
                        mostrarDialogoCantidad(barcodeParts[1], currentProduct, -1, null);
                    }
                    if (!found) {
                        toneGenerator.startTone(ToneGenerator.TONE_CDMA_ABBR_ALERT, 200);
                        new Handler().postDelayed(toneGenerator::release, 200);
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setCustomTitle(HelperApp.createDialogTitle(this, "Información", false, false));
                        builder.setIcon(R.mipmap.ic_info_outline_black_24dp);
                        builder.setMessage("El producto con el código de barras " + barcode + " no se ha encontrado.");
                        builder.setCancelable(false);
                        builder.setPositiveButton("OK", new ResetWizardClickListener(this));
                        Dialog dialog = builder.create();
                        dialog.show();
                        TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
                        Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
                        messageView.setTypeface(Typeface.DEFAULT);
                    }
                }
            } else if (requestCode == 5) {
                if (data != null) {
                    discountDiff = data.getDoubleExtra("diferencia", discountDiff);
                    discountAmount = data.getDoubleExtra("descuento", discountAmount);
                    this.preciosPorCodigo = (HashMap<String, Double>) data.getSerializableExtra("mapsids");
                    ArrayList<String> codigosIngresadosManualmente = new ArrayList<>(); //códigos ya procesados en la lista actual
                    String dpId = data.getStringExtra("dpa");
                    // i tracks the position in products while the loop walks a copy, so replacing
                    // entries by position does not disturb the loop.
                    int i = 0;
                    for (ProductModel producto : new ArrayList<>(products)) {
                        String codigo = producto.getCode();
                        // A product matches when the map has its code and its dpa equals the
                        // result's "dpa". Its quantity is set from the map and its desprea from
                        // the result amount.
                        if (preciosPorCodigo.get(codigo) != null && producto.getDpa().equals(dpId)){
                        codigosIngresadosManualmente.add(codigo);
                        double nuevoPrecio = preciosPorCodigo.get(codigo);
                        producto.setNumber(String.valueOf(nuevoPrecio));
                        String desc=discountDiff==0?String.valueOf(discountAmount):"0";
                        producto.setDesprea(desc);
                        //AGREGANDO EL PRODUCTO A LA LISTA DE PRODUCTOS LUEGO DE VALIDAR EL DESCUENTO
                        if (nuevoPrecio != 0 && !producto.getEnable().equals("N")) {
                                // A non-zero quantity on a product not yet taken adds it to the
                                // order. Automatic discounts are recomputed for the new quantity,
                                // the unit price is recalculated, and any earlier line of the same
                                // code is removed from products2.
                                addedCount++;
                                addedCodes.add(codigo);
                                producto.setEnable("N");
                                double preciosinimpint = Double.parseDouble(producto.price);
                                double dto=0, dto1=0, dto2=0, dto3=0, dto4=0;
                                double unitPrice;
                                try {
                                    AppDatabase db = AppDatabase.getInstance(this);
                                    double [] descuentos = db.findDtoAuto(client, producto.grupo_dto, Double.parseDouble(producto.getNumber()), codigoEmpresa, producto.getDtocli(), producto.getPrecli(), producto.incremento, producto.getBulto());
                                    dto=descuentos[0]; dto1=descuentos[1]; dto2=descuentos[2]; dto3=descuentos[3]; dto4=descuentos[4];
                                    String desprea = producto.getDesprea();
                                    double dtopromo = producto.getDtopromo();
                                    double[] resultado = HelperApp.applyDiscounts(this , preciosinimpint, dto, dto1, dto2, dto3,
                                            dto4, desprea, dtopromo);
                                    unitPrice = resultado[0];
                                    // val_dto is the amount the line discounts take off the price
                                    // without internal taxes.
                                    double val_dto = preciosinimpint-resultado[1]; //monto de dtos. aplicados
                                    desc = "$"+ HelperApp.formatAmount(this,val_dto) +
                                            (dto == 0 ? "" : " | " + HelperApp.formatNumber(this,String.valueOf(dto)) + "%") +
                                            (dto1 == 0 ? "" : ((dto==0?" | ":"+") + HelperApp.formatNumber(this,String.valueOf(dto1)) + "%")) +
                                            (dto2 == 0 ? "" : ((dto==0 && dto1==0?" | ":"+")+ HelperApp.formatNumber(this,String.valueOf(dto2)) + "%")) +
                                            (dto3 == 0 ? "" : ((dto==0 && dto1==0 && dto2==0?" | ":"+")+ HelperApp.formatNumber(this,String.valueOf(dto3)) + "%")) +
                                            (dto4 == 0 ? "" : ((dto==0 && dto1==0 && dto2==0 && dto3==0?" | ":"+")+ HelperApp.formatNumber(this,String.valueOf(dto4)) + "%")) +
                                            (producto.getDesprea().equals("0") || producto.getDesprea().equals("") ? "" : ((dto==0 && dto1==0 && dto2==0 && dto3==0 && dto4==0?" | ":"+")+HelperApp.formatNumber(this, producto.getDesprea())+"%"));
                                    double precioConDesc = preciosinimpint - val_dto;
                                    // The two header percents go through
                                    // UiHelpers.computeRemainder, and deudaCliente then applies to
                                    // the result.
                                    double valor_dto = UiHelpers.computeRemainder(descuentoActual, 100, precioConDesc, precioConDesc);
                                    double importe_dto = UiHelpers.computeRemainder(globalDiscount2, 100, valor_dto, valor_dto);
                                    double importeDesc = deudaCliente / 100.0 * importe_dto;
                                    double ivaLinea = 0;
                                    if (dto != 100 && dto1 != 100 && dto2 != 100 && dto3 != 100 && dto4 != 100) { //si ninguno es 100%
                                        double valor = importe_dto - importeDesc;
                                        ivaLinea = producto.iva * valor / 100;
                                        double subtotal = valor + ivaLinea + producto.impinternos;
                                        unitPrice = subtotal;
                                    }
                                    String unitPriceStr = String.valueOf(unitPrice);
                                    producto.descuentos = desc;
                                    producto.setPrice(unitPriceStr);
                                    producto.priceoriginal = unitPriceStr;

                                    producto.dto = dto;
                                    producto.dto1 = dto1;
                                    producto.dto2 = dto2;
                                    producto.dto3 = dto3;
                                    producto.dto4 = dto4;
                                    producto.iva_importe = String.valueOf(ivaLinea);
                                } catch (Exception e) {
                                    StringViewUtils.logError(e, new StringBuilder("OnPossitiveButton 2: no se pudo cargar los descuentos. "), "Wizard2");
                                }
                                //quitar la entrada previa del mismo producto
                                for(int j=0; j < products2.size(); j++){
                                    if(products2.get(j).getCode().equals(producto.getCode())){
                                        products2.remove(j);
                                        addedCount--;
                                        addedCodes.remove(codigo);
                                    }
                                }
                                updateBadge();
                                products2.add(producto);
                            } else if(nuevoPrecio==0 && producto.getEnable().equals("N")){
                                addedCount--;
                                addedCodes.remove(codigo);
                                producto.setEnable("S");
                                updateBadge();
                                products2.remove(producto);
                            }
                            // The page shows the edited product in its place.
                            products.remove(products.get(i));
                            products.add(i, producto);
                            currentPageAdapter().replaceProduct(producto);
                        }
                        i++;
                    }

                    //VALIDAR CUALES PRODUCTOS NO ESTÁN EN EL RECYCLERVIEW (LISTA ACTUAL)
                    AppDatabase db = AppDatabase.getInstance(this);
                    // Codes entered for products that are not in the shown list are looked up in
                    // the database. A zero value removes the product from the order; any other
                    // value adds the first row found with that quantity, in place of an earlier
                    // entry in the order. An empty lookup throws at
                    // lista.get(0), and the exception is ignored so the remaining codes are still
                    // processed.
                    for (Map.Entry<String, Double> entry : preciosPorCodigo.entrySet()) {
                        if (!codigosIngresadosManualmente.contains(entry.getKey())) {
                            List<ProductModel> lista = (List<ProductModel>) ProductModel.parseCursor(db.getProductForClient(client, entry.getKey(), false, this.codigoEmpresa), this, client.getListapre(), descuentoActual, globalDiscount2, deudaCliente, client, this.codigoEmpresa).get(0);
                            try {
                                if( entry.getValue()==0){
                                    addedCount--;
                                    addedCodes.remove(entry.getKey());
                                    products2.remove(findAndMarkProduct(entry.getKey()));
                                }
                                else{
                                    lista.get(0).setNumber(String.valueOf(entry.getValue()));
                                    lista.get(0).setEnable("N");
                                    // An earlier entry of the product in the order is removed,
                                    // undoing its count and code, so the loaded one replaces it.
                                    for (int j = products2.size() - 1; j >= 0; j--) {
                                        if (products2.get(j).getCode().equals(entry.getKey())) {
                                            products2.remove(j);
                                            addedCount--;
                                            addedCodes.remove(entry.getKey());
                                        }
                                    }
                                    addedCount++;
                                    addedCodes.add(entry.getKey());
                                    products2.add(lista.get(0));
                                }
                                updateBadge();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            } else {
                // Other OK results put the chosen lines back into the base list and rebuild it.
                restoreOriginalOrder();
            }
        } else {
            // Any non-OK result ends the barcode flow.
            this.barcodeScanned=false;
            if (requestCode == 1 && data != null) {
                // A cancelled detail screen may still return edited products. Lines marked isnew
                // are added to the list, others replace their match by code, and a changed count
                // or any changed quantity triggers a rebuild.
                ArrayList<ProductModel> products2aux = data.getParcelableArrayListExtra("productos");
                boolean requiereRecalculo=false;
                if(products2aux.size()!=products2.size()){
                    requiereRecalculo=true;
                }
                this.products2 = products2aux;
                for (ProductModel product : products2aux) {
                    if(product.isnew){
                        products.add(product);
                        addedProducts.add(product);
                    } else {
                        for (int i = 0; i<products.size(); i++) {
                            if (products.get(i).getCode().equals(product.getCode())) {
                                if(!requiereRecalculo){
                                    if(!products.get(i).getNumber().equals(product.getNumber())){
                                        requiereRecalculo=true;
                                    }
                                }
                                products.remove(products.get(i));
                                products.add(i, product);
                                break;
                            }
                        }
                    }
                }
                if(requiereRecalculo){
                    refreshProductList(products, false);
                }
            } else if(requestCode==3){
                // A cancelled scan puts the chosen lines back into the base list and rebuilds it.
                restoreOriginalOrder();
            }
        }
    }

    /**
     * When getVisualizacion returns "1" for the new configuration and the user's setting, this
     * screen is replaced by Wizard_order_2_pro_comodato. That screen receives the saved draft's
     * products rather than products2, plus the filters.
     */
    @Override
    public final void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Detecta la nueva orientación
        String codigoFiltros = HelperApp.getVisualizacion(this, user.getPermisos().p_comodato_visualizacion, config);
        switch (codigoFiltros) {
            case "1":
                ArrayList<ProductModel> items2 = new ArrayList<>();
                if (comodato != null) {
                    ArrayList<ProductMinModel> itemsCrudo = new ArrayList<>();
                    itemsCrudo.addAll(Arrays.asList(comodato.getProductMinModel()));
                    // el helper agrega el producto y devuelve el siguiente índice
                    for (int k = 0; k < itemsCrudo.size(); k = AppUtils.addProductAndSum(ProductMinModel.toProductModel(itemsCrudo.get(k)), items2, k, 1)) {}
                }
                Intent i = new Intent().setClassName(this, "com.gartevik.glisergo.Wizard_order_2_pro_comodato");
                i.putExtra("cliente", client);
                i.putExtra("usuario", user);
                i.putExtra("mode", modo);
                i.putExtra("comprobante padre", comodato);
                i.putExtra("isacopio", acopio);
                i.putParcelableArrayListExtra("productos", items2);
                i.putStringArrayListExtra("filtros",  activeFilters);
                startActivity(i);
                finish();
                break;
            default:
                break;
        }
    }
    /**
     * Shows or hides the toolbar items together, as the floating menus do when they open. The
     * account item also needs the current-account permission, and the campaign item stays hidden
     * when there is no campaign text and the client is not destacado. Before the menu exists the
     * lookups fail and only a log line is written.
     */
    public final void setMenuVisibility(boolean visible) {
        try {
            optionsMenu.findItem(R.id.action_filtro).setVisible(visible);
            optionsMenu.findItem(R.id.item_count).setVisible(visible);
            optionsMenu.findItem(R.id.action_search).setVisible(visible);
            optionsMenu.findItem(R.id.action_search_code).setVisible(visible);
            optionsMenu.findItem(R.id.action_sinc).setVisible(visible);
            optionsMenu.findItem(R.id.action_barcode).setVisible(visible);
            optionsMenu.findItem(R.id.action_agregados).setVisible(visible);
            optionsMenu.findItem(R.id.action_home).setVisible(visible);
            optionsMenu.findItem(R.id.action_carga_rapida).setVisible(visible);

            if (clientCode.equals("razzini")) {
                barcodeItem.setVisible(false);
                optionsMenu.findItem(R.id.action_cuentacorriente).setVisible(false);
            } else {
                optionsMenu.findItem(R.id.action_cuentacorriente).setVisible(user.getPermisos().isPermisoClienteCtaCte() && visible);
            }

            if (visible) {
                toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
            } else {
                toolbar.setNavigationIcon(null);
            }

            if (campaignImage.equals("") && client.getDestacado() != 1) {
                optionsMenu.findItem(R.id.action_campana).setVisible(false);
            } else {
                optionsMenu.findItem(R.id.action_campana).setVisible(visible);
            }

        } catch (Exception e) {
            Log.e("wizard2_p1", "no se pudo ocultar los iconos");
        }
    }

    /**
     * Puts each chosen product in place of the entry with the same identificador in allProducts,
     * so that the rebuilt list shows the order's quantities and prices. Chosen products not in the
     * list are skipped.
     */
    public final void restoreOriginalOrder() {
        for (ProductModel product : products2) {
            for (int i = 0; i < allProducts.size(); i++) {
                if (allProducts.get(i).getIdentificador().equals(product.getIdentificador())) {
                    List<ProductModel> list = allProducts;
                    list.remove(list.get(i));
                    allProducts.add(i, product);
                    break;
                }
            }
        }
        refreshProductList(allProducts, false);
    }

    /**
     * Offline notice for HIBRIDO mode; its OK button loads the local data with mode 0.
     */
    public final void showNoStockDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_warning_black_24dp);
        builder.setCustomTitle(HelperApp.createDialogTitle(this, "Atenci\u00f3n", false, false));
        builder.setMessage(getString(R.string.dialog_msjnostock));
        builder.setCancelable(false);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                new ProductLoadTask(Wizard_order_2_pro_p1_comodato.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{0});
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        Typeface.createFromAsset(getAssets(), "fonts/coolvetica_rg.ttf");
        message.setTypeface(Typeface.DEFAULT);
    }

    /**
     * Downloads changed rows of the default sync tables and stores them in the local database,
     * then starts a mode 0 load when rows arrived. count totals the received rows, and
     * finishOnError closes the screen when nothing was stored.
     */
    public final class SyncTask extends AsyncTask<Boolean, Void, Integer> {
        public ProgressWaitDialog progressDialog;
        public boolean finishOnError = false;
        public int count = 0;

        @Override
        public final void onPreExecute() {
            progressDialog = new ProgressWaitDialog(Wizard_order_2_pro_p1_comodato.this,
                    getString(R.string.actualizando_productos), true);
            progressDialog.show();
        }

        @Override
        public final Integer doInBackground(final Boolean... params) {

        // params[0] decides whether a failure closes the screen; both callers pass true.
        finishOnError = params[0];
        // - - - - - - - - - - - - - - - - - - - - - -
        // 1. Inicialización
        // - - - - - - - - - - - - - - - - - - - - - -
        final Context context = Wizard_order_2_pro_p1_comodato.this.getBaseContext();
        AppDatabase db = AppDatabase.getInstance(context);
        boolean esHibrido = db.isConfigEnabled("HIBRIDO", codigoEmpresa);
        final String device = HelperApp.getDeviceId(getApplicationContext());
        ArrayList<String> tablas = HelperApp.getDefaultSyncTables(true);
        // - - - - - - - - - - - - - - - - - - - - - -
        // 2. Obtener URL del servidor
        // - - - - - - - - - - - - - - - - - - - - - -
        Context applicationContext = getApplicationContext();
        String serverUrl;
        try {
            Cursor serverCursor = AppDatabase.getInstance(applicationContext).getAppMaster("SERVER");
            if (serverCursor != null && serverCursor.getCount() > 0) {
                serverCursor.moveToFirst();
                serverUrl = serverCursor.getString(3);
            } else {
                serverUrl = "";
            }
            if (serverCursor != null) serverCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            serverUrl = "ocupado";
        }
        // - - - - - - - - - - - - - - - - - - - - - -
        // 3. Seleccionar ruta según si hay productos cargados
        // - - - - - - - - - - - - - - - - - - - - - -
        String path = products.size() == 0 ? "/apph/get/sinchib" : "/apph/get/sinc";
        // rpta becomes 1 as soon as one table is stored, and a later failing table does not reset
        // it.
        int rpta = 0;

        for (int i = 0; i < tablas.size(); i++) {
            String tabla = tablas.get(i);
            // The appregbor table carries deletions. Its last date comes from the app master row,
            // while other tables use their last change for the company.
            boolean b = tabla.equals("appregbor");
            // - - - - - - - - - - - - - - - - - - - - - -
            // 4. Construir URL de consulta
            // - - - - - - - - - - - - - - - - - - - - - -
            if (b) cursor = db.getAppMaster(tabla.toUpperCase());
            else cursor = db.getLastModifiedByEmpresa(tabla, codigoEmpresa);

            // Spaces in the date become "+" for the query string.
            String lastModify = HelperApp.getLastSyncDate(cursor, b)
                    .replace(" ", "+");

            String params2 = "authorization=%s&mac=%s&tipo=%s&fecha=%s&tabla=%s&id=%s";
            String empresaQueryParam = esHibrido ? "&empresa=" + codigoEmpresa : "";
            // The URL is the server, the path, then "?authorization=", the device id, "&mac=", the
            // user's mac, "&tipo=1&fecha=", the date, "&tabla=", the table and "&id=", the user
            // id, plus "&empresa=" and the company in hybrid mode.
            String url = String.format("%s%s?" + params2 + empresaQueryParam, serverUrl, path, device, user.getMac(), 1, lastModify, tabla, user.getIdUsuario());

                // - - - - - - - - - - - - - - - - - - - - - -
                // 5. Ejecutar petición y leer respuesta
                // - - - - - - - - - - - - - - - - - - - - - -
            HttpURLConnection conn = HelperApp.openConnection(HelperApp.createUrl(getApplicationContext(), url), "POST");
            String response = HelperApp.readResponse(conn);
            // 999 stays when getResponseCode throws, so that table is skipped.
            int responseCode = 999;
            try {
                responseCode = conn.getResponseCode();
            } catch (Exception ignored) {
            }

            // - - - - - - - - - - - - - - - - - - - - - -
            // 6. Procesar datos recibidos
            // - - - - - - - - - - - - - - - - - - - - - -
            if (responseCode == HttpURLConnection.HTTP_OK && !response.isEmpty()) {

                // prepareInsertStatement gives the compiled insert in element 0 and the name of
                // the key field in element 1.
                Object[] h = HelperApp.prepareInsertStatement(db, tabla);

                SQLiteDatabase access = db.getWritableDatabase();
                // All rows of one table go into one transaction, which commits only when the whole
                // array was read without a JSONException.
                access.beginTransaction();
                try {
                    JSONArray dataArray = new JSONObject(response).getJSONArray(tabla);
                    String now = AppDatabase.currentDateTime();
                    count += dataArray.length();
                    for (int j = 0; j < dataArray.length(); j++) {
                        String cadena = dataArray.getString(j);
                        JSONObject registroArr = new JSONObject(cadena);
                        if (b) {
                            // Registro de borrado: se aplica sobre la tabla que indica
                            String tablaRegistro = registroArr.getString("tabla");
                            String query = registroArr.getString("sentencia");
                            db.deleteRegistros(tablaRegistro, query, registroArr.getString("empresa"));
                            // After the last deletion row, the APPREGBOR date is reset to "0".
                            if((j+1) == dataArray.length()){
                                AppDatabase.updateAppData("0", "APPREGBOR");
                            }
                        } else {
                            db.insertRow(registroArr.getString((String) h[1]), cadena, tabla, (SQLiteStatement) h[0], registroArr, now);
                        }
                    }
                    access.setTransactionSuccessful();
                    rpta = 1;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                access.endTransaction();

            }
        }

        return rpta;
        }

        @Override
        public final void onPostExecute(Integer result) {
            // Nothing is touched once the activity has been destroyed.
            if (!isDestroyed()) {
                if (result == 0) {
                    Toast.makeText(Wizard_order_2_pro_p1_comodato.this, "Ocurrió un inconveniente al obtener los datos. Vuelva a intentar.", Toast.LENGTH_SHORT).show();
                    if(finishOnError) finish();
                } else {
                    // With no new rows, the shown list stays as it is.
                    if(count > 0){
                        dataLoaded = true;
                        currentTask = new ProductLoadTask(Wizard_order_2_pro_p1_comodato.this);
                        currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{0});
                    }
                }

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }


    /**
     * Sets up the toolbar. The back arrow closes an open search first and reloads, and only with
     * no open search does it finish the screen.
     */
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
                    // SearchView's setIconified(true) clears non-empty text first and collapses
                    // only on a second call, which is why it is called twice.
                    searchView.setIconified(true);
                    searchView.setIconified(true);

                    // The search filter is dropped and the list reloaded here, and esPrimeraVez
                    // stops the close listener from doing the same again.
                    activeFilters.remove("1");
                    lastQuery = "";

                    new ProductLoadTask(Wizard_order_2_pro_p1_comodato.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                } else if (codeSearchView != null && !codeSearchView.isIconified()) {
                    // Al presionar el botón de regreso, si está abierto el buscador, se cierra
                    esPrimeraVez = true;
                    codeSearchView.clearFocus();
                    codeSearchView.setIconified(true);
                    codeSearchView.setIconified(true);

                    activeFilters.remove("1");
                    lastQuery = "";

                    new ProductLoadTask(Wizard_order_2_pro_p1_comodato.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                } else {
                    // Si no está abierto el buscador, finalizamos la actividad.
                    finish();
                }
            }
        });
    }

    /**
     * Writes the count text, such as "1 Producto" or "25 Productos", followed by imageFolder. It
     * colours the menu button, order button and filter icon by whether filters or a non-default
     * order are active. With updateUI true and nothing active, the filter icon is left as it is.
     */
    public final void updateResultsCount(int productCount, boolean updateUI) {
        TextView countView = this.countView;
        UiHelpers.appendToView(UiHelpers.newBuilderWithInt(productCount).append(productCount == 1 ? " Producto" : " Productos"), imageFolder, countView);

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
                if (filterItem != null) this.filterItem.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter));
            }
        }

        // The notice shows only after the first call since the process started, because firstLoad2
        // is static and is cleared below. It also needs the remove-last control to be visible and
        // the installation's CLIENTE setting (clientCode) to be anything but "empresa_demo".
        if (!firstLoad2 && this.txtQuitarUltimo.getVisibility() != View.GONE && !this.clientCode.equals("empresa_demo")) {
            this.txtFiltroAviso.setVisibility(View.VISIBLE);
        } else {
            this.txtFiltroAviso.setVisibility(View.GONE);
        }

        firstLoad2 = false;

        HelperApp.styleStatusText(this, this.countView);
    }

    /**
     * Inserts a product at the position given by productId into the current page's group in the
     * pager adapter and into the page's own list, then redraws the page.
     */
    public final void insertProduct(int productId, ProductModel product) {
        ProductPagerAdapter ppa = productAdapter;
        int position = pager.getCurrentItem();
        Object currentPagePos = ppa.pageTitles.get(position);
        ppa.groupedProducts.get(currentPagePos).add(productId, product);

        currentPageAdapter().products.add(productId, product);
        currentPageAdapter().notifyDataSetChanged();
    }

    /**
     * Callback of helper.loadTopPurchases. It stores the map, marks the button active, adds "10"
     * once and reloads with mode 2.
     */
    @Override
    public final void onMostBoughtLoaded(String listKey, HashMap map) {
        this.productosMasComprados = map;

        this.botonComprados.setColorNormalResId(R.color.colorPrimary);
        this.botonComprados.setLabelText("Remover más comprados");

        if (!activeFilters.contains("10")) {
            activeFilters.add("10");
        }

        new ProductLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
    }

    /**
     * Clears the especie list filter (flag three and activo3) and its button; the list becomes
     * what StringViewUtils.setButtonTag returns after tagging the button 0.
     */
    public final void resetStockFilter() {
        filterFlagThree = false;
        btnFiltroEspecie.setColorNormalResId(R.color.colorAccent);
        especiesSeleccionadas = StringViewUtils.setButtonTag(0, btnFiltroEspecie);
        activo3 = false;
    }

    /**
     * Clears the filter5 list (flag four and activo5) and its button in the same way.
     */
    public final void resetDiscountFilter() {
        filterFlagFour = false;
        botonFiltro.setColorNormalResId(R.color.colorAccent);
        discountFilterList = StringViewUtils.setButtonTag(0, botonFiltro);
        activo5 = false;
    }

    /**
     * Clears the subrubro list (flag two and activo2) and its button in the same way.
     */
    public final void resetBrandFilter() {
        filterFlagTwo = false;
        addButton.setColorNormalResId(R.color.colorAccent);
        brandFilterList = StringViewUtils.setButtonTag(0, addButton);
        activo2 = false;
    }

    /**
     * Applies lastQuery as filter "1", adding the code only once, and starts a mode 1 load; empty
     * text does nothing.
     */
    public final void applySearch() {
        if (!lastQuery.equals("")) {
            lastQuery2 = lastQuery;

            if (!activeFilters.contains("1")) {
                activeFilters.add("1");
            }

            // The query is cleared with submit false so clearing it does not fire
            // onQueryTextSubmit again. Clearing it fires onQueryTextChange(""), which empties
            // lastQuery and schedules a search, so the text is kept across it, that search is
            // dropped, and the reload starts once the text is back.
            String keptQuery = lastQuery;
            searchView.setQuery("", false);
            searchView.clearFocus();

            codeSearchView.setQuery("", false);
            codeSearchView.clearFocus();
            lastQuery = keptQuery;
            handler.removeCallbacksAndMessages(null);
            cargando = false;

            this.currentTask = new ProductLoadTask(this);
            this.currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});

            esPrimeraVez = false;
        }
    }

    // Busca el producto por código, lo marca con "S" y lo devuelve
    public final ProductModel findAndMarkProduct(String codigo) {
        for (int i = 0; i < products2.size(); i++) {
            if (products2.get(i).getIdentificador().equals(codigo)) {
                products2.get(i).setEnable("S");
                return products2.get(i);
            }
        }
        // No matching identificador returns null, and products2.remove(null) then removes nothing.
        return null;
    }

    /**
     * Writes products2 into the comodato draft. A missing comodato is first created for the
     * client, lines are collapsed by AppUtils.addProductAndSum, and the header discount is stored.
     * helper.saveDraft then saves it under "comodato" with the screen id, client key, user and
     * company.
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
            comodato.setCliente(client);
        }

        ArrayList<ProductMinModel> productos = new ArrayList<>();

        for (int i = 0; products2 != null && i < products2.size(); ) {
            i = AppUtils.addProductAndSum(products2.get(i), productos, i, 1);
        }

        comodato.setDiscount(String.valueOf(descuentoActual));

        comodato.setProductMinModel(productos.toArray(new ProductMinModel[productos.size()]));
        helper.saveDraft("comodato", comodato, comodatoId, codigoCliente, user.getIdentificador(), user.getPermisos().codigoempresa);
    }

    /**
     * optionSelected is not read: what is cleared depends on aplicandoFiltro and selectedPosition.
     * Both search views are closed first, and a mode 4 load follows.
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

        // Clear-all: every list, flag and three-state button goes back to off, activeFilters
        // empties, and the dependent option lists get copies of their full lists.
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

            productNames = new ArrayList<>(allCategories);
            discountCodes = new ArrayList<>(allBrands);
            discountNames = new ArrayList<>(allSuppliers);

            this.botonComprados.setColorNormalResId(R.color.colorAccent);
            this.botonComprados.setLabelText("Productos más comprados");
            this.productosMasComprados.clear();
        } else {
            // Según cual filtro esté activo se limpia el correspondiente
            switch (this.selectedPosition) {
                // Clearing a list also clears the lists below it. For position 0, rubro, subrubro,
                // especie and the filter5 list are all reset, so "3" stays in activeFilters only
                // when the supplier list is still active.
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
                // The supplier list is independent and clears only itself.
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

        this.currentTask = new ProductLoadTask(Wizard_order_2_pro_p1_comodato.this);
        this.currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{4});
    }

    /**
     * Background load whose integer argument selects what onPostExecute does with the result: 0
     * full first load, 1 to 4 rebuilds after filter changes, 5 redraw after an OK from the detail
     * screen, 6 base list only.
     */
    public final class ProductLoadTask extends AsyncTask {
        public final Context context;

        public ProductLoadTask(Context context) {
            this.context = context;
        }

        @Override public final Object doInBackground(Object[] params) {
            Integer[] offset = (Integer[]) params;
            AppDatabase dbInstance = AppDatabase.getInstance(context);

            /* poblar listas de referencia */
            if (listaCampos.size() == 0) {
                // Suppliers are read once per screen, and the list stays filled for later loads.
                Cursor prov = dbInstance.queryProveedores(user.getPermisos().codigoempresa);
                if (prov.moveToFirst()) {
                    do {
                        try {
                            JSONObject campoJson = new JSONObject(prov.getString(1));
                            String codigo = HelperApp.getJsonString("codigo", campoJson);
                            String nombre = HelperApp.getJsonString("nombre", campoJson);
                            listaCampos.add(nombre);
                            codeLookup.put(codigo, nombre);
                        } catch (JSONException e) { e.printStackTrace(); }
                    } while (prov.moveToNext());
                }
                prov.close();
            }

            // All filter state goes into one query; element 0 of the answer is the product count
            // and element 1 the cursor.
            itemsCarrito = dbInstance.searchProducts(activeFilters, lastQuery, conStock, categoryFilter,
                                                     brandFilter, groupFilter, listFourValues, displayNames,
                                                     filterFlagOne, filterFlagTwo, filterFlagThree, filterFlagFour,
                                                     filterFiveActive, true, cargaInicial, discountFilterOn, codigoEmpresa,
                                                     columnasGrid);
            defaultOperation = (Integer) itemsCarrito.get(0);

            ArrayList output = new ArrayList();
            output.add(offset[0]);

            List parsed = (List) ProductModel.parseCursor(
                    (Cursor) itemsCarrito.get(1), Wizard_order_2_pro_p1_comodato.this,
                    client.getListapre(), descuentoActual, globalDiscount2,
                    deudaCliente, client, codigoEmpresa).get(0);

            // Matches are searched in a copy, so inserting into parsed does not shift the loop.
            ArrayList parsedCopy = new ArrayList(parsed);

            // los productos ya elegidos sustituyen a los del resultado y toman su precio
            for (ProductModel p1 : products2) {
                String id1 = p1.getIdentificador();
                String checkS2;
                // A new duplicate such as "A100_12" is matched to the result entry "A100" by its
                // base code.
                if (id1.contains("_") && p1.isnew) {
                    checkS2 = id1.substring(0, id1.indexOf("_"));
                } else {
                    checkS2 = id1;
                }

                for (int j = 0; j < parsedCopy.size(); j++) {
                    String id2 = ((ProductModel) parsedCopy.get(j)).getIdentificador();
                    boolean equalsId = (id2.equals(id1));
                    boolean equalsCode = (id2.equals(checkS2));
                    if (equalsId || equalsCode) {
                        // Lines with a manually changed price (modifprecio other than 0) keep
                        // their price and are not merged.
                        if (p1.modifprecio == 0) {
                            p1.price = ((ProductModel) parsedCopy.get(j)).price;
                            // An exact id match replaces the result entry; otherwise p1 is
                            // inserted ahead of it and both stay.
                            int k = parsed.indexOf(parsedCopy.get(j));
                            // Example: result [A100, B200] and duplicate A100_12 give [A100_12,
                            // A100, B200], while a chosen A100 line replaces the entry A100.
                            if (k < 0) k = parsed.size();
                            if (equalsId && k < parsed.size()) {
                                parsed.remove(k);
                            }
                            parsed.add(k, p1);
                        }
                    }
                }
            }

            output.add(parsed);
            return output;
        }


        @Override
        public final void onPostExecute(Object resultObj) {
            List<?> result = (List<?>) resultObj;

            // Si la activity aún está activa, seguimos…
            if (!isDestroyed()) {
                // Search fields are emptied after every load, and false means the empty query is
                // not submitted. The search itself (lastQuery) is kept for the next reload, and the
                // search that onQueryTextChange("") schedules is dropped.
                String keptQuery = lastQuery;
                if (searchView != null) {
                    searchView.setQuery("", false);
                    searchView.clearFocus();
                }
                if (codeSearchView != null) {
                    codeSearchView.setQuery("", false);
                    codeSearchView.clearFocus();
                }
                lastQuery = keptQuery;
                handler.removeCallbacksAndMessages(null);
                cargando = false;
                // After the first load, cancelling the wait dialog no longer closes the screen.
                finalizarAlCancelar = false;

                // El primer elemento indica el tipo de operación, el segundo la lista de productos
                switch ((Integer) result.get(0)) {
                    case 0: {
                        // Mode 0 takes the result as the full list, fills the filter options,
                        // merges the chosen lines and shows the first-use guides.
                        products = (List<ProductModel>) result.get(1);
                        addedProducts = new ArrayList<>(products);

                        // activeFilters is kept only right after a sync that stored rows.
                        if (!dataLoaded) {
                            activeFilters = new ArrayList<>();
                        }
                        allProducts = products;

                        if (products.size() > 0) {
                            // Recuperar datos de filtros (rubros, subrubros, etc.)
                            ArrayList<?> rawRubros = AppDatabase
                                    .getInstance(Wizard_order_2_pro_p1_comodato.this)
                                    .getRubroFilters(
                                            client,
                                            0,
                                            1,
                                            codigoEmpresa);

                            // getRubroFilters(client, 0, 1, company) gives rubro names in element
                            // 0, subrubro names in element 1 and a map in element 2. The subrubro
                            // names go to both productNames and allCategories, one shared list
                            // until clearAllFilters gives productNames a copy.
                            @SuppressWarnings("unchecked")
                            List<String> rubros = (List<String>) rawRubros.get(0);
                            @SuppressWarnings("unchecked")
                            List<String> marcas = (List<String>) rawRubros.get(1);
                            @SuppressWarnings("unchecked")
                            List<String> subr = (List<String>) rawRubros.get(1);
                            @SuppressWarnings("unchecked")
                            LinkedHashMap<String, ArrayList<String>> camposFull =
                                    (LinkedHashMap<String, ArrayList<String>>) rawRubros.get(2);

                            categoryNames = rubros;
                            productNames = marcas;
                            allCategories = subr;
                            camposPorProducto = camposFull;

                            // Si hay especie o filtro de código, obtenemos los filtros secundarios
                            if (!etiquetaEspecie.equals("") || !codeFilter.equals("")) {
                                // Arguments 2 and 3 fill the especie and filter5 options and their
                                // full copies, each pair sharing one list in the same way.
                                ArrayList<?> segundos = AppDatabase
                                        .getInstance(Wizard_order_2_pro_p1_comodato.this)
                                        .getRubroFilters(
                                                client,
                                                2,
                                                3,
                                                codigoEmpresa);

                                @SuppressWarnings("unchecked")
                                List<String> subespecies = (List<String>) segundos.get(0);
                                @SuppressWarnings("unchecked")
                                List<String> proveedores = (List<String>) segundos.get(0);
                                @SuppressWarnings("unchecked")
                                List<String> originalSubesp = (List<String>) segundos.get(1);
                                @SuppressWarnings("unchecked")
                                List<String> originalProveedor = (List<String>) segundos.get(1);
                                @SuppressWarnings("unchecked")
                                LinkedHashMap<String, ArrayList<String>> camposSecondary =
                                        (LinkedHashMap<String, ArrayList<String>>) segundos.get(2);

                                discountCodes = subespecies;
                                allBrands = proveedores;
                                discountNames = originalSubesp;
                                allSuppliers = originalProveedor;
                                camposPorProductoAlt = camposSecondary;
                            }

                            // Actualizar los productos ya cargados (products2) con los datos actuales
                            if (products2 != null) {
                                ArrayList<String> idFiltrados = new ArrayList<>();

                                // For each chosen line, the loop looks for the product with the
                                // same identificador; contador is its index and indiceNuevo the
                                // line's position in products2. Every chosen line is counted in
                                // the badge here.
                                int indiceNuevo = 0;
                                for (ProductModel nuevoLista : products2) {
                                    addedCount++;
                                    addedCodes.add(nuevoLista.getIdentificador());

                                    int contador = 0;
                                    for (ProductModel productoExistente : products) {
                                        if (!nuevoLista.getIdentificador().equals(productoExistente.getIdentificador())) {
                                            // An identificador is queued for a price reload as
                                            // soon as one product before its match differs, or
                                            // when it has no match at all; only a match at index 0
                                            // keeps it out.
                                            if (!idFiltrados.contains(nuevoLista.getIdentificador())) {
                                                idFiltrados.add(nuevoLista.getIdentificador());
                                            }
                                            contador++;
                                            continue;
                                        }
                                        // A new duplicate gets "_<index>_<position>" appended and
                                        // copies the group fields of its original, e.g. "A100_12"
                                        // at index 3 and position 0 becomes "A100_12_3_0".
                                        if (nuevoLista.isnew) {
                                            nuevoLista.setIdentificador(
                                                    nuevoLista.getIdentificador() + "_" + contador + "_" + indiceNuevo);
                                            nuevoLista.rubro      = productoExistente.rubro;
                                            nuevoLista.subrubro   = productoExistente.subrubro;
                                            nuevoLista.especie    = productoExistente.especie;
                                            nuevoLista.subespecie = productoExistente.subespecie;
                                            productoExistente = nuevoLista;
                                        }
                                        productoExistente.setNumber(nuevoLista.getNumber());
                                        productoExistente.setEnable("N");
                                        try {
                                            double descuentoDto      = nuevoLista.dto;
                                            double descuentoDto1     = nuevoLista.dto1;
                                            double descuentoDto2     = nuevoLista.dto2;
                                            double descuentoDto3     = nuevoLista.dto3;
                                            double descuentoDto4     = nuevoLista.dto4;

                                            // The price is recomputed when the header discount
                                            // differs from the client's, or when the price or any
                                            // discount differs from the chosen line. A manually
                                            // priced line keeps its own price.
                                            if (descuentoActual != Double.parseDouble(client.getBonifica())
                                                    || !productoExistente.price.equals(nuevoLista.price)
                                                    || productoExistente.dto  != descuentoDto
                                                    || productoExistente.dto1 != descuentoDto1
                                                    || productoExistente.dto2 != descuentoDto2
                                                    || productoExistente.dto3 != descuentoDto3
                                                    || productoExistente.dto4 != descuentoDto4) {
                                                String precioSinDesc = productoExistente.price;
                                                if (nuevoLista.modifprecio == 1) {
                                                    precioSinDesc = nuevoLista.price;
                                                }
                                                double precioOriginal = Double.parseDouble(precioSinDesc);
                                                String desprea = nuevoLista.getDesprea();
                                                double dtopromo = nuevoLista.getDtopromo();
                                                double[] cuatro = HelperApp.applyDiscounts(
                                                        Wizard_order_2_pro_p1_comodato.this,
                                                        precioOriginal,
                                                        descuentoDto,
                                                        descuentoDto1,
                                                        descuentoDto2,
                                                        descuentoDto3,
                                                        descuentoDto4,
                                                        desprea,
                                                        dtopromo);
                                                double nuevoPrecio = cuatro[0];
                                                double descGlobal1 = precioOriginal - cuatro[1];
                                                String descTxt = "$" + HelperApp.formatAmount(
                                                        Wizard_order_2_pro_p1_comodato.this, descGlobal1)
                                                        + (descuentoDto == 0 ? "" :
                                                        " | " + HelperApp.formatNumber(Wizard_order_2_pro_p1_comodato.this, String.valueOf(descuentoDto)) + "%")
                                                        + (descuentoDto1 == 0 ? "" :
                                                        (descuentoDto == 0 ? " | " : "+")
                                                                + HelperApp.formatNumber(Wizard_order_2_pro_p1_comodato.this, String.valueOf(descuentoDto1)) + "%")
                                                        + (descuentoDto2 == 0 ? "" :
                                                        ((descuentoDto == 0 && descuentoDto1 == 0 ? " | " : "+")
                                                                + HelperApp.formatNumber(Wizard_order_2_pro_p1_comodato.this, String.valueOf(descuentoDto2)) + "%"))
                                                        + (descuentoDto3 == 0 ? "" :
                                                        ((descuentoDto == 0 && descuentoDto1 == 0 && descuentoDto2 == 0 ? " | " : "+")
                                                                + HelperApp.formatNumber(Wizard_order_2_pro_p1_comodato.this, String.valueOf(descuentoDto3)) + "%"))
                                                        + (descuentoDto4 == 0 ? "" :
                                                        ((descuentoDto == 0 && descuentoDto1 == 0 && descuentoDto2 == 0 && descuentoDto3 == 0 ? " | " : "+")
                                                                + HelperApp.formatNumber(Wizard_order_2_pro_p1_comodato.this, String.valueOf(descuentoDto4)) + "%"))
                                                        + (nuevoLista.getDesprea().equals("0") ? "" :
                                                        ((descuentoDto == 0 && descuentoDto1 == 0 && descuentoDto2 == 0 && descuentoDto3 == 0 && descuentoDto4 == 0 ? " | " : "+")
                                                                + HelperApp.formatNumber(Wizard_order_2_pro_p1_comodato.this, nuevoLista.getDesprea()) + "%"));

                                                // Same header cascade as in updateCartProduct, with
                                                // IVA and internal taxes skipped for gift lines.
                                                double precioRedondeado = precioOriginal - descGlobal1;
                                                double descCabGlobal1 = descuentoActual / 100.0 * precioRedondeado;
                                                double netoCabecera = precioRedondeado - descCabGlobal1;
                                                double descCabGlobal2 = globalDiscount2 / 100.0 * netoCabecera;
                                                double descDeuda = deudaCliente / 100.0 * (netoCabecera - descCabGlobal2);
                                                if (nuevoLista.getApboni().equals("0")) {
                                                    descCabGlobal1 = 0;
                                                    descCabGlobal2 = 0;
                                                    descDeuda       = 0;
                                                }

                                                double importeIva;
                                                boolean esGratis = (descuentoDto == 100) || (descuentoDto1 == 100)
                                                        || (descuentoDto2 == 100) || (descuentoDto3 == 100)
                                                        || (descuentoDto4 == 100);
                                                if (esGratis) {
                                                    importeIva = 0;
                                                } else {
                                                    double precioNeto = precioRedondeado - descCabGlobal1
                                                            - descCabGlobal2 - descDeuda;
                                                    double iva = productoExistente.iva;
                                                    importeIva = iva * precioNeto / 100.0;
                                                    nuevoPrecio = precioNeto + importeIva + productoExistente.impinternos;
                                                }
                                                String precioConDescuento = String.valueOf(nuevoPrecio);
                                                productoExistente.price            = precioSinDesc;
                                                productoExistente.descuentos       = descTxt;
                                                productoExistente.setDescription(precioConDescuento);
                                                productoExistente.priceoriginal    = precioConDescuento;
                                                productoExistente.dto             = descuentoDto;
                                                productoExistente.dto1            = descuentoDto1;
                                                productoExistente.dto2            = descuentoDto2;
                                                productoExistente.dto3            = descuentoDto3;
                                                productoExistente.dto4            = descuentoDto4;
                                                productoExistente.modifdto        = nuevoLista.modifdto;
                                                productoExistente.modifprecio     = nuevoLista.modifprecio;
                                                productoExistente.iva_importe     = String.valueOf(importeIva);
                                            }
                                        } catch (Exception e) {
                                            StringViewUtils.logError(
                                                    e,
                                                    new StringBuilder("postfindproduct: no se pudo cargar los descuentos. "),
                                                    "Wizard2");
                                        }

                                        // A new duplicate goes right after its original, in both
                                        // lists.
                                        if (nuevoLista.isnew && !products.contains(nuevoLista)) {
                                            products.add(contador + 1, nuevoLista);
                                            addedProducts.add(contador + 1, nuevoLista);
                                        }
                                        break;
                                    }
                                    indiceNuevo++;
                                }

                                // Recargar el precio de los productos que no se encontraron en la lista
                                for (int indice = 0; indice < idFiltrados.size(); indice++) {
                                    // Each queued identificador is looked up by its base code. The
                                    // first chosen line with that identificador, or that base code
                                    // for a suffixed one, and no manual price takes the database
                                    // price. An empty lookup throws and is ignored.
                                    AppDatabase db = AppDatabase.getInstance(Wizard_order_2_pro_p1_comodato.this);
                                    boolean conGuion = idFiltrados.get(indice).contains("_");
                                    String codigo = idFiltrados.get(indice);
                                    if (conGuion) {
                                        codigo = codigo.substring(0, idFiltrados.get(indice).indexOf("_"));
                                    }
                                    ArrayList parsed = ProductModel.parseCursor(
                                            db.getProductForClient(client, codigo, discountFilterOn, codigoEmpresa),
                                            Wizard_order_2_pro_p1_comodato.this,
                                            client.getListapre(),
                                            descuentoActual,
                                            globalDiscount2,
                                            deudaCliente,
                                            client,
                                            codigoEmpresa);
                                    int j = 0;
                                    List lista = (List) parsed.get(0);
                                    try {
                                        for (; j < products2.size(); j++) {
                                            if (products2.get(j).modifprecio == 0
                                                    && (products2.get(j).getIdentificador().equals(idFiltrados.get(indice))
                                                    || conGuion && products2.get(j).getIdentificador().equals(codigo))) {
                                                ProductModel nuevoProducto = products2.get(j);
                                                nuevoProducto.price = ((ProductModel) lista.get(0)).price;
                                                products2.remove(products2.get(j));
                                                products2.add(j, nuevoProducto);
                                                break;
                                            }
                                        }
                                    } catch (Exception e) {
                                        // ignorar si hay índice inválido
                                    }
                                }
                            }

                            // true starts the rebuilt pager in single-list mode.
                            refreshProductList(products, true);
                            updateResultsCount(defaultOperation, true);

                            // Si es la primera vez que entra a esta pantalla, mostrar tour / mensaje
                            SharedPreferences prefs2 = getSharedPreferences("patron", MODE_PRIVATE);
                            // Each guide shows once per installation, tracked in the "patron"
                            // preferences.
                            if (prefs2.getBoolean("primeruso_pantalla", true)) {
                                HelperApp.showFirstUseGuide(Wizard_order_2_pro_p1_comodato.this);
                                prefs2.edit().putBoolean("primeruso_pantalla", false).apply();
                            }
                            if (prefs2.getBoolean("primeruso_pantalla_v1", true)) {
                                HelperApp.showFirstUseGuideV1(Wizard_order_2_pro_p1_comodato.this);
                                prefs2.edit().putBoolean("primeruso_pantalla_v1", false).apply();
                            }

                            // Ejecutar el tour en la toolbar
                            toolbar.post(new PreviewTourTask(
                                    Wizard_order_2_pro_p1_comodato.this, 11));
                        } else {
                            // No hay productos: pedir que se sincronicen
                            AlertDialog.Builder adb = new AlertDialog.Builder(Wizard_order_2_pro_p1_comodato.this);
                            // With no products the user is asked to sync, and ExitConfirmListener2
                            // handles the answer.
                            adb.setCustomTitle(HelperApp.createDialogTitle(
                                    Wizard_order_2_pro_p1_comodato.this,
                                    getString(R.string.dialog_pago_tit),
                                    false,
                                    false));
                            adb.setIcon(R.mipmap.ic_warning_black_24dp);
                            adb.setMessage("Los productos no se han sincronizado. "
                                    + "Por favor sincronice los productos: [menu --> Sincronizar]");
                            adb.setCancelable(false);
                            adb.setPositiveButton(
                                    "De acuerdo",
                                    new ExitConfirmListener2(Wizard_order_2_pro_p1_comodato.this));
                            Dialog d = adb.create();
                            d.show();
                            TextView msg = d.findViewById(android.R.id.message);
                            Typeface face = Typeface.createFromAsset(
                                    getAssets(), "fonts/coolvetica_rg.ttf");
                            msg.setTypeface(Typeface.DEFAULT);
                        }

                        // The next mode 0 load clears filters again unless another sync sets the
                        // flag.
                        dataLoaded = false;
                        UiHelpers.appendToView(
                                new StringBuilder().append(defaultOperation)
                                        .append(defaultOperation == 1 ? " Producto" : " Productos"),
                                imageFolder,
                                countView);
                        emptyLabel.setVisibility(View.GONE);

                        // Si se pidió una pantalla, ir directamente al detalle del comprobante
                        int pantalla = getIntent().getIntExtra("pantalla", 0);
                        // A non-zero "pantalla" extra forwards once to the detail screen in
                        // "Enviar" mode. The extra is reset to 0 first, so a later mode 0 load
                        // does not forward again.
                        if (pantalla != 0) {
                            getIntent().putExtra("pantalla", 0);
                            ComodatoModel comprobante =
                                    (ComodatoModel) getIntent().getParcelableExtra("comprobante padre");
                            Intent intento = new Intent(
                                    context, Wizard_order_3_det_comodato.class);
                            intento.putParcelableArrayListExtra(
                                    "productos min",
                                    incomingIntent.getParcelableArrayListExtra("productos min"));
                            intento.putExtra("comprobante padre", comprobante);
                            intento.putExtra("cliente", client);
                            intento.putExtra("usuario", user);
                            intento.putExtra("mode", "Enviar");
                            intento.putExtra("isacopio", acopio);
                            intento.putExtra("pantalla", pantalla);
                            intento.putExtra("home", homeIndex);
                            startActivityForResult(intento, 1);
                        }
                        break;
                    }
                    // Modes 1 and 2 rebuild the pager from the result and make it the base list.
                    case 1:
                        refreshProductList((List<ProductModel>) result.get(1), false);
                        allProducts = (List<ProductModel>) result.get(1);
                        updateResultsCount(defaultOperation, false);
                        break;
                    case 2:
                        refreshProductList((List<ProductModel>) result.get(1), false);
                        allProducts = (List<ProductModel>) result.get(1);
                        updateResultsCount(defaultOperation, false);
                        break;
                    // Mode 3 also refreshes addedProducts from the result.
                    case 3:
                        refreshProductList((List<ProductModel>) result.get(1), false);
                        addedProducts = new ArrayList<>((List) result.get(1));
                        allProducts = (List<ProductModel>) result.get(1);
                        updateResultsCount(defaultOperation, false);
                        break;
                    // Mode 4 stores a copy of the result as the base list.
                    case 4:
                        allProducts = new ArrayList<>((List<ProductModel>) result.get(1));
                        refreshProductList((List<ProductModel>) result.get(1), false);
                        updateResultsCount(defaultOperation, false);
                        break;
                    // Mode 5 appends the new duplicate lines of products2 after the result, then
                    // redraws the badge.
                    case 5:
                        products = (List<ProductModel>) result.get(1);
                        addedProducts = new ArrayList<>(products);
                        // Agregar al listado los productos nuevos ya cargados
                        for (ProductModel nuevo : products2) {
                            if (nuevo.isnew) {
                                products.add(nuevo);
                                addedProducts.add(nuevo);
                            }
                        }
                        refreshProductList(products, false);
                        updateResultsCount(defaultOperation, false);
                        updateBadge();
                        break;
                    // Mode 6 updates only the base list and the count, leaving the pager as it is.
                    case 6:
                        allProducts = new ArrayList<>((List<ProductModel>) result.get(1));
                        updateResultsCount(defaultOperation, false);
                        break;
                    default:
                        break;
                }

                // Cerrar el cuadro de diálogo al finalizar
                Dialog dialog = progressDialog;
                if (dialog != null && dialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }
}
