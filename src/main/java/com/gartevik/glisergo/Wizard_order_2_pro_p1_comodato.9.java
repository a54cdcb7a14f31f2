/*
 * Loads the product catalogue for an order in the background, filtered by search text and by
 * filter lists and flags held in static fields, and merges the products already chosen into the
 * result. ProductLoadTask first fills the provider name list and code-to-name map once. It then
 * runs the product search and parses the returned cursor into ProductModel objects using the
 * current client, price list and discounts. It returns the caller's offset together with the
 * merged list.
 */
package com.gartevik.glisergo;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.github.clans.fab.FloatingActionButton;

import adaptadores.ProductAdapter2;
import helper.AppDatabase;
import helper.HelperApp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import modelos.ClienteModel;
import modelos.ProductModel;
import modelos.UsuarioModel;
import org.json.JSONException;
import org.json.JSONObject;

public class Wizard_order_2_pro_p1_comodato extends AppCompatActivity
        implements SearchView.OnQueryTextListener, View.OnClickListener, ProductAdapter2.ProductCallbacks, HelperApp.HelperCallback {

    public EditText             searchInput;
    public List<String>         productNames;
    public ArrayList            listaCampos;
    /**
     * Products already chosen for the order; each load merges them into the fresh search result.
     */
    public ArrayList<ProductModel> products2;
    /**
     * Maps each provider code to its name; filled together with listaCampos from the same provider
     * rows.
     */
    public HashMap<String,String> codeLookup;
    public double               descuentoActual = 0.0;
    public double               globalDiscount2 = 0.0;
    public double               deudaCliente    = 0.0;
    public boolean              cargaInicial, discountFilterOn;
    public String               codigoEmpresa;
    public MenuItem             itemFiltro;
    public FloatingActionButton addButton, fabConfirm;
    public String               clientCode;
    /**
     * Set from the first entry of each search result, so it reflects the most recent load.
     */
    public static int                            defaultOperation;
    public static ArrayList<String>              activeFilters;
    public static String                         lastQuery = "";
    public static List<String>                   categoryFilter;
    public static List<String>                   brandFilter;
    public static List<String>                   groupFilter;
    public static List<String>                   listFourValues;
    public static ArrayList                      displayNames;
    public static boolean                        filterFlagOne, filterFlagTwo, filterFlagThree, filterFlagFour, conStock;
    public static boolean                        filterFiveActive;
    public static UsuarioModel                   user;
    public static ClienteModel                   client;
    public static ArrayList                      itemsCarrito;
    public static ArrayList                      addedProducts;
    public int                 columnasGrid;
    public String              etiquetaCampoUsuario, etiquetaMarca;

    /* ─── carga asíncrona de productos ─── */
    public final class ProductLoadTask extends AsyncTask {
        public final Context context;

        public ProductLoadTask(Context context) { this.context = context; }

        /**
         * params is cast to an Integer array; its first element is returned unchanged as the first
         * output entry, followed by the merged product list.
         */
        @Override public final Object doInBackground(Object[] params) {
            Integer[] offset = (Integer[]) params;
            AppDatabase dbInstance = AppDatabase.getInstance(context);

            /* poblar listas de referencia */
            if (listaCampos.size() == 0) {
                Cursor prov = dbInstance.queryProveedores(user.getPermisos().codigoempresa);
                if (prov.moveToFirst()) {
                    do {
                        try {
                            JSONObject obj = new JSONObject(prov.getString(1));
                            String codigo = HelperApp.getJsonString("codigo", obj);
                            String nombre = HelperApp.getJsonString("nombre", obj);
                            listaCampos.add(nombre);
                            codeLookup.put(codigo, nombre);
                        } catch (JSONException e) { e.printStackTrace(); }
                    } while (prov.moveToNext());
                }
                prov.close();
            }

            // The result carries an Integer at index 0 and a Cursor at index 1, which the code
            // below reads by position; it is kept in the static itemsCarrito.
            itemsCarrito = dbInstance.searchProducts(activeFilters, lastQuery, conStock, categoryFilter,
                                                     brandFilter, groupFilter, listFourValues, displayNames,
                                                     filterFlagOne, filterFlagTwo, filterFlagThree, filterFlagFour,
                                                     filterFiveActive, true, cargaInicial, discountFilterOn, codigoEmpresa,
                                                     columnasGrid);
            defaultOperation = (Integer) itemsCarrito.get(0);

            ArrayList output = new ArrayList();
            output.add(offset[0]);

            // Prices come from the client's price list, the current and global discounts and the
            // customer's debt; only the first element of parseCursor's result, the product list,
            // is used.
            List parsed = (List) ProductModel.parseCursor(
                    (Cursor) itemsCarrito.get(1), Wizard_order_2_pro_p1_comodato.this,
                    client.getListapre(), descuentoActual, globalDiscount2,
                    deudaCliente, client, codigoEmpresa).get(0);

            // Scanning a copy keeps index j stable while parsed gains and loses entries inside the
            // loop.
            ArrayList parsedCopy = new ArrayList(parsed);

            // los productos ya elegidos sustituyen a los del resultado y toman su precio
            for (ProductModel p1 : products2) {
                String id1 = p1.getIdentificador();
                String checkS2;
                // For a new product whose id has an underscore, the part before the first
                // underscore is also matched, e.g. new "A12_3" matches a result entry "A12" as
                // well as "A12_3".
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
                        // Chosen products with a nonzero modifprecio are neither repriced nor
                        // placed into the list here.
                        if (p1.modifprecio == 0) {
                            p1.price = ((ProductModel) parsedCopy.get(j)).price;
                            // An exact id match replaces the result entry; otherwise p1 is
                            // inserted ahead of it and both stay.
                            int k = 0;
                            // Uses reference comparison to find the very object taken from the
                            // copy, not merely one with an equal id.
                            while (k < parsed.size() && parsed.get(k) != parsedCopy.get(j)) {
                                k++;
                            }
                            if (equalsId && k < parsed.size()) {
                                parsed.remove(k);
                            }
                            // If that entry is no longer in parsed, for instance because an
                            // earlier chosen product already replaced it, k equals parsed.size()
                            // and p1 is appended at the end.
                            parsed.add(k, p1);
                        }
                    }
                }
            }

            output.add(parsed);
            return output;
        }
    }
}
