/*
 * Applies the result of a background product load to a product-picking screen. The result is a
 * two-element list whose integer code selects how the product lists and counters are refreshed. A
 * full load (code 0) installs the catalogue and reads filter name lists and field maps from
 * AppDatabase. It then merges items chosen earlier (products2) into the catalogue, recomputing
 * line and header discounts, VAT and final price wherever an item's pricing differs, and re-reads
 * database prices for identifiers collected during matching. The other codes swap only the shown
 * list, allProducts or addedProducts, so every step relies on activity fields, several of them
 * static, being set before onPostExecute runs on the UI thread.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import adaptadores.AdapterUtils;
import adaptadores.ProductAdapter2;
import adaptadores.UiUtils;
import dialogs.LoadingDialog;

import helper.AppDatabase;
import helper.HelperApp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import modelos.ClienteModel;
import modelos.ComodatoModel;
import modelos.ProductModel;
import modelos.UsuarioModel;

/**
 * Activity that handles search text, clicks and callbacks from ProductAdapter2 and HelperApp; its
 * list state is kept in public fields so the inner ProductLoadTask can update them directly.
 */
public class Wizard_order_2_pro_p1_comodato extends AppCompatActivity
        implements SearchView.OnQueryTextListener,
        View.OnClickListener,
        ProductAdapter2.ProductCallbacks,
        HelperApp.HelperCallback {

    /**
     * Static, so it outlives one activity instance; rebuilt as a copy of the catalogue in cases 0,
     * 3 and 5, and new items are inserted into it at the same index as into products so both lists
     * stay aligned.
     */
    public static ArrayList addedProducts;
    /**
     * Static customer used by the filter and product queries; its getBonifica value is parsed as a
     * number when deciding whether an item's pricing must be recomputed, and its getListapre value
     * feeds parseCursor.
     */
    public static ClienteModel client;
    public static UsuarioModel user;
    public static boolean firstLoad = true;
    /**
     * Number passed to updateResultsCount and written into the counter label, which uses the
     * singular word only when it equals 1.
     */
    public static int defaultOperation;
    /**
     * Replaced with a fresh empty list on a full load only when dataLoaded is false at that
     * moment.
     */
    public static ArrayList<String> activeFilters;
    public static List<String> categoryFilter;
    public static List<String> brandFilter;
    public static boolean conStock;
    /**
     * Passed on as the isacopio extra when the detail screen is launched.
     */
    public static boolean acopio;
    public static String codigoSeleccionado = "-1";

    public MenuItem itemBuscar;
    public Intent incomingIntent;
    public EditText searchField;
    public LoadingDialog progressDialog;
    public List<String> categoryNames;
    public List<String> discountCodes;
    public List<String> productNames;
    public List<String> discountNames;
    public List<String> allBrands;
    public List<String> allCategories;
    public List<String> allSuppliers;
    /**
     * Set back to false whenever a load result arrives while the activity is alive.
     */
    public boolean finalizarAlCancelar;
    /**
     * Field map taken from element 2 of the primary getRubroFilters result; camposPorProductoAlt
     * holds element 2 of the secondary query.
     */
    public LinkedHashMap<String, ArrayList<String>> camposPorProducto;
    public LinkedHashMap<String, ArrayList<String>> camposPorProductoAlt;
    public boolean discountFilterOn;
    public TextView emptyLabel;
    /**
     * Catalogue list from a full load or case 5; items chosen earlier are spliced into it.
     */
    public List<ProductModel> products;
    public int homeIndex;
    /**
     * After a full load this is the same list object as products, so insertions into products show
     * up here too; cases 4 and 6 store a separate copy instead.
     */
    public List<ProductModel> allProducts;
    public String codigoEmpresa;
    /**
     * Items chosen earlier; merged into each new catalogue on a full load, appended at the end in
     * case 5, and their prices may be overwritten from the database.
     */
    public ArrayList<ProductModel> products2;
    public FloatingActionMenu menuOrden;
    public boolean esPrimeraVez;
    public String clientCode;
    public String imageFolder;
    public String currentCode;
    public double totalAmount;
    public FloatingActionButton botonFiltro;
    public TextView countView;
    public FloatingActionButton btnOrdenNombreAsc;
    public SearchView searchView;
    public FloatingActionButton btnOrdenPrecioAsc;
    public SearchView codeSearchView;
    public FloatingActionButton btnOrdenPrecioDesc;
    public int selectedPosition;
    public FloatingActionButton btnOrdenFavorito;
    public Toolbar toolbar;
    public MenuItem itemMenu;
    public String etiquetaEspecie;
    public MenuItem itemCountItem;
    /**
     * Together with etiquetaEspecie, a non-empty value makes a full load also fetch the secondary
     * filter lists; both must be non-null there because equals is called on them.
     */
    public String codeFilter;
    public MenuItem itemFiltro;
    /**
     * Both grow by one entry per products2 item on every full load with a non-empty catalogue, and
     * nothing in this task resets them, so repeated full loads record the same identifiers again.
     */
    public int addedCount = 0;
    public ArrayList<String> addedCodes = new ArrayList<>();
    /**
     * Three header percentages applied in cascade after line discounts: descuentoActual on the
     * line net, globalDiscount2 on what remains, deudaCliente on what remains after that.
     */
    public double descuentoActual = 0.0;
    public double globalDiscount2 = 0.0;
    public double deudaCliente = 0.0;
    public String searchText;
    /**
     * Read on a full load to decide whether activeFilters is reset, and set back to false at the
     * end of that load.
     */
    public boolean dataLoaded;

    /**
     * Background load whose onPostExecute expects a list of an Integer operation code and a List
     * of ProductModel; all its effects go through the enclosing activity's fields.
     */
    public final class ProductLoadTask extends AsyncTask {
        /**
         * Used as the source context of the intent that opens the detail screen.
         */
        public final Context context;

        @Override
        public final void onPostExecute(Object resultObj) {
            // Element 0 must be an Integer and element 1 a List of ProductModel; any other shape
            // fails the casts below with a ClassCastException.
            List<?> result = (List<?>) resultObj;

            // Si la activity aún está activa, seguimos…
            if (!isDestroyed()) {
                // Queries are cleared with submit set to false, so no submit callback fires, and
                // focus is dropped, so the newly delivered list is not shown under stale search
                // text.
                if (searchView != null) {
                    searchView.setQuery("", false);
                    searchView.clearFocus();
                }
                if (codeSearchView != null) {
                    codeSearchView.setQuery("", false);
                    codeSearchView.clearFocus();
                }
                finalizarAlCancelar = false;

                // El primer elemento indica el tipo de operación, el segundo la lista de productos
                switch ((Integer) result.get(0)) {
                    // Full load: installs the catalogue, rebuilds the filters, merges earlier
                    // choices, shows first-use tours and may jump straight to the detail screen.
                    case 0: {
                        products = (List<ProductModel>) result.get(1);
                        addedProducts = new ArrayList<>(products);

                        if (!dataLoaded) {
                            activeFilters = new ArrayList<>();
                        }
                        // Same object as products, not a copy.
                        allProducts = products;

                        // With an empty catalogue nothing is merged and a blocking dialog asks the
                        // user to synchronise instead.
                        if (products.size() > 0) {
                            // Recuperar datos de filtros (rubros, subrubros, etc.)
                            ArrayList<?> rawRubros = AppDatabase
                                    .getInstance(Wizard_order_2_pro_p1_comodato.this)
                                    .getRubroFilters(
                                            client,
                                            0,
                                            1,
                                            codigoEmpresa);

                            // The query called with 0 and 1 returns a list whose first two entries
                            // are string lists and whose third is a map of string lists; the casts
                            // below depend on that order.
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
                                // Same query with 2 and 3; entries 0 and 1 are each assigned to
                                // two fields, and entry 2 becomes the secondary field map.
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
                                // Identifiers whose prices are re-read after the merge; an
                                // identifier is added as soon as any catalogue entry scanned
                                // before its match differs from it, so only an item matching the
                                // first catalogue entry stays out.
                                ArrayList<String> idFiltrados = new ArrayList<>();

                                // Position of the current item within products2, used in the
                                // suffix given to new items.
                                int indiceNuevo = 0;
                                for (ProductModel nuevoLista : products2) {
                                    // Counted and recorded before matching, so items with no
                                    // catalogue match are counted too.
                                    addedCount++;
                                    addedCodes.add(nuevoLista.getIdentificador());

                                    // Ends as the index in products of the matching entry; a new
                                    // item is inserted right after it.
                                    int contador = 0;
                                    for (ProductModel productoExistente : products) {
                                        if (!nuevoLista.getIdentificador().equals(productoExistente.getIdentificador())) {
                                            if (!idFiltrados.contains(nuevoLista.getIdentificador())) {
                                                idFiltrados.add(nuevoLista.getIdentificador());
                                            }
                                            contador++;
                                            continue;
                                        }
                                        // A new item gets a distinct identifier (code 123 matched
                                        // at catalogue index 4 as the third products2 item becomes
                                        // 123_4_2) and takes the entry's category fields; from
                                        // here on the updates below apply to the new item itself,
                                        // not to the catalogue entry.
                                        if (nuevoLista.isnew) {
                                            nuevoLista.setIdentificador(
                                                    nuevoLista.getIdentificador() + "_" + contador + "_" + indiceNuevo);
                                            nuevoLista.rubro      = productoExistente.rubro;
                                            nuevoLista.subrubro   = productoExistente.subrubro;
                                            nuevoLista.especie    = productoExistente.especie;
                                            nuevoLista.subespecie = productoExistente.subespecie;
                                            productoExistente = nuevoLista;
                                        }
                                        // The item's number is carried over and enable is set to N
                                        // whether or not its pricing changes below.
                                        productoExistente.setNumber(nuevoLista.getNumber());
                                        productoExistente.setEnable("N");
                                        try {
                                            double descuentoDto      = nuevoLista.dto;
                                            double descuentoDto1     = nuevoLista.dto1;
                                            double descuentoDto2     = nuevoLista.dto2;
                                            double descuentoDto3     = nuevoLista.dto3;
                                            double descuentoDto4     = nuevoLista.dto4;

                                            // Recompute only when the header discount differs from
                                            // the customer's bonifica, or the price or any of the
                                            // five line discounts changed; a non-numeric bonifica
                                            // or price throws and is caught below.
                                            if (descuentoActual != Double.parseDouble(client.getBonifica())
                                                    || !productoExistente.price.equals(nuevoLista.price)
                                                    || productoExistente.dto  != descuentoDto
                                                    || productoExistente.dto1 != descuentoDto1
                                                    || productoExistente.dto2 != descuentoDto2
                                                    || productoExistente.dto3 != descuentoDto3
                                                    || productoExistente.dto4 != descuentoDto4) {
                                                String precioSinDesc = productoExistente.price;
                                                // With modifprecio 1 the chosen item's own price is
                                                // the base; otherwise the catalogue entry's price is
                                                // kept.
                                                if (nuevoLista.modifprecio == 1) {
                                                    precioSinDesc = nuevoLista.price;
                                                }
                                                double precioOriginal = Double.parseDouble(precioSinDesc);
                                                String desprea = nuevoLista.getDesprea();
                                                double dtopromo = nuevoLista.getDtopromo();
                                                // Of the returned values, [0] stays as the final
                                                // price for free items and [1] is the price after
                                                // line discounts.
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
                                                // Amount removed by line discounts, e.g. base 100
                                                // with [1] at 85 gives 15.
                                                double descGlobal1 = precioOriginal - cuatro[1];
                                                // Label is the amount followed by each non-zero
                                                // percentage, the first introduced by " | " and the
                                                // rest joined by "+": dto 0, dto1 10, dto2 5 and
                                                // desprea "0" give about "$15 | 10%+5%", with number
                                                // formatting left to HelperApp.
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

                                                // Equals cuatro[1] again; the header discounts
                                                // cascade from it, e.g. 85 with 10, 5 and 2 percent
                                                // gives 8.5, then 3.825 on 76.5, then 1.4535 on
                                                // 72.675.
                                                double precioRedondeado = precioOriginal - descGlobal1;
                                                double descCabGlobal1 = descuentoActual / 100.0 * precioRedondeado;
                                                double netoCabecera = precioRedondeado - descCabGlobal1;
                                                double descCabGlobal2 = globalDiscount2 / 100.0 * netoCabecera;
                                                double descDeuda = deudaCliente / 100.0 * (netoCabecera - descCabGlobal2);
                                                // Items with apboni "0" get none of the three header
                                                // discounts.
                                                if (nuevoLista.getApboni().equals("0")) {
                                                    descCabGlobal1 = 0;
                                                    descCabGlobal2 = 0;
                                                    descDeuda       = 0;
                                                }

                                                double importeIva;
                                                // Any line discount of exactly 100 makes the item
                                                // free: VAT is zero and the price stays cuatro[0],
                                                // with no header discounts or internal taxes.
                                                boolean esGratis = (descuentoDto == 100) || (descuentoDto1 == 100)
                                                        || (descuentoDto2 == 100) || (descuentoDto3 == 100)
                                                        || (descuentoDto4 == 100);
                                                if (esGratis) {
                                                    importeIva = 0;
                                                } else {
                                                    // VAT is a percentage of this net and impinternos is
                                                    // added as a fixed amount; e.g. if the net comes
                                                    // back as 71.22 at 21 percent, VAT is about 14.96
                                                    // and the price 86.18 plus impinternos.
                                                    double precioNeto = UiUtils.applyDiscounts(
                                                            precioRedondeado,
                                                            descCabGlobal1,
                                                            descCabGlobal2,
                                                            descDeuda);
                                                    double iva = productoExistente.iva;
                                                    importeIva = iva * precioNeto / 100.0;
                                                    nuevoPrecio = precioNeto + importeIva + productoExistente.impinternos;
                                                }
                                                String precioConDescuento = String.valueOf(nuevoPrecio);
                                                // price keeps the undiscounted base, while
                                                // description and priceoriginal both get the final
                                                // price as text; the line discounts, modifdto and
                                                // modifprecio are copied so the next comparison
                                                // finds them unchanged.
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
                                            // A failure skips only the price update; the number
                                            // and enable changes above and the insertion below
                                            // still happen.
                                            UiUtils.logError(
                                                    e,
                                                    new StringBuilder("postfindproduct: no se pudo cargar los descuentos. "),
                                                    "Wizard2");
                                        }

                                        // Inserted right after the matched entry in both lists;
                                        // the break that follows ends the loop over products
                                        // immediately, so its for-each iterator never advances
                                        // over the modified list.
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
                                    AppDatabase db = AppDatabase.getInstance(Wizard_order_2_pro_p1_comodato.this);
                                    boolean conGuion = idFiltrados.get(indice).contains("_");
                                    String codigo = idFiltrados.get(indice);
                                    // e.g. 123_4_2 is looked up as 123.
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
                                    // Element 0 of the parsed result is the product list whose
                                    // first entry supplies the price.
                                    List lista = (List) parsed.get(0);
                                    // An empty result throws inside this block and is swallowed,
                                    // leaving that item's price as it was.
                                    try {
                                        for (; j < products2.size(); j++) {
                                            if (products2.get(j).modifprecio == 0
                                                    && (products2.get(j).getIdentificador().equals(idFiltrados.get(indice))
                                                    || conGuion && products2.get(j).getIdentificador().equals(codigo))) {
                                                ProductModel nuevoProducto = products2.get(j);
                                                nuevoProducto.price = ((ProductModel) lista.get(0)).price;
                                                // Removing and re-adding the same object at j leaves
                                                // its position unchanged.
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

                            // Shows the merged catalogue; this path passes true to
                            // refreshProductList and updateResultsCount, every other code passes
                            // false.
                            refreshProductList(products, true);
                            updateResultsCount(defaultOperation, true);

                            // Si es la primera vez que entra a esta pantalla, mostrar tour / mensaje
                            SharedPreferences prefs2 = getSharedPreferences("patron", MODE_PRIVATE);
                            if (prefs2.getBoolean("primeruso_pantalla", true)) {
                                HelperApp.showScreenTour(Wizard_order_2_pro_p1_comodato.this);
                                prefs2.edit().putBoolean("primeruso_pantalla", false).apply();
                            }
                            if (prefs2.getBoolean("primeruso_pantalla_v1", true)) {
                                HelperApp.showScreenTourV1(Wizard_order_2_pro_p1_comodato.this);
                                prefs2.edit().putBoolean("primeruso_pantalla_v1", false).apply();
                            }

                            // Ejecutar el tour en la toolbar
                            toolbar.post(new PreviewTourTask(
                                    Wizard_order_2_pro_p1_comodato.this, 11));
                        } else {
                            // No hay productos: pedir que se sincronicen
                            AlertDialog.Builder adb = new AlertDialog.Builder(Wizard_order_2_pro_p1_comodato.this);
                            // Not cancelable, so the dialog closes only through its positive
                            // button, handled by ExitConfirmListener2.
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

                        // Cleared after every full load, so the next full load resets
                        // activeFilters unless something sets it true first.
                        dataLoaded = false;
                        // Counter text is defaultOperation followed by the word, e.g. 1 Producto
                        // or 7 Productos.
                        AdapterUtils.appendToView(
                                new StringBuilder().append(defaultOperation)
                                        .append(defaultOperation == 1 ? " Producto" : " Productos"),
                                imageFolder,
                                countView);
                        emptyLabel.setVisibility(View.GONE);

                        // Si se pidió una pantalla, ir directamente al detalle del comprobante
                        int pantalla = getIntent().getIntExtra("pantalla", 0);
                        if (pantalla != 0) {
                            getIntent().putExtra("pantalla", 0);
                            ComodatoModel comprobante =
                                    (ComodatoModel) getIntent().getParcelableExtra("comprobante padre");
                            // Passes the parent document, the productos min list from
                            // incomingIntent, customer, user, mode Enviar, acopio, pantalla and
                            // home index; request code 1 identifies the returned result.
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
                    // Codes 1 and 2 behave the same way: show the delivered list and make it
                    // allProducts, leaving products and addedProducts untouched.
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
                    // Like 1 and 2, but addedProducts is also replaced by a copy of the delivered
                    // list.
                    case 3:
                        refreshProductList((List<ProductModel>) result.get(1), false);
                        addedProducts = new ArrayList<>((List) result.get(1));
                        allProducts = (List<ProductModel>) result.get(1);
                        updateResultsCount(defaultOperation, false);
                        break;
                    // allProducts gets its own list object, separate from the one handed to
                    // refreshProductList.
                    case 4:
                        allProducts = new ArrayList<>((List<ProductModel>) result.get(1));
                        refreshProductList((List<ProductModel>) result.get(1), false);
                        updateResultsCount(defaultOperation, false);
                        break;
                    // Replaces the catalogue, appends each new item from products2 at the end
                    // rather than after a matching entry, then refreshes the badge; products2 must
                    // be non-null here.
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
                    // Only allProducts and the counter change; the shown list stays as it was.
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
