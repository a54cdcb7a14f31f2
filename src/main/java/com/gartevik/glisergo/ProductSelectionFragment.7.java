/*
 * Builds and runs the product query for a product-picking screen, using filter, search and sort
 * state held in the activity's public fields. LoadProductsTask reads those fields on a background
 * thread. On first use it loads supplier names into orderLists and codeMap. For the "comodato"
 * list type it assembles raw SQL over prodcomdato and stockcomdato itself; for any other list type
 * it hands the same state to AppDatabase.queryProducts. Both paths leave a list in extraItems
 * whose element 0 is a total count, and the task returns the caller's integer with the result of
 * mergeWithLocalProducts.
 */
package com.gartevik.glisergo;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import adaptadores.ProductAdapter2;
import com.github.clans.fab.FloatingActionButton;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import dialogs.ProgressWaitDialog;
import helper.ActionHandler;
import helper.AppDatabase;
import helper.HelperApp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import modelos.ClienteModel;
import modelos.ComprobantePadreModel;
import modelos.ProductModel;
import modelos.UsuarioModel;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the selection state as public mutable fields that LoadProductsTask reads and writes from
 * its background thread, so changing a field while a load is running changes the query being
 * built.
 */
public class ProductSelectionFragment extends AppCompatActivity implements SearchView.OnQueryTextListener, View.OnClickListener,
        ActionHandler.ActionCallbacks, ProductAdapter2.ProductCallbacks, HelperApp.HelperCallback {
    /**
     * When filter "4" is active, true keeps rows with p.estrella!=0 and false keeps rows with
     * p.estrella==0; true also puts p.estrella ASC first in the ORDER BY.
     */
    public boolean favoritesOnly;
    public boolean featuredOnly;
    /**
     * Each of these five flags turns on one IN condition under filter "3": rubro, subrubro,
     * filtroa, filtrob and prove, in that order.
     */
    public boolean category0Filtered;
    public boolean category1Filtered;
    public boolean category2Filtered;
    public boolean category3Filtered;
    public boolean category4Filtered;
    public int totalItemCount;
    public String companyCode;
    public int pendingCount;
    public String especieLabel;
    /**
     * Picks which columns the search text is matched against: 0 detalle or cod_alfa, 1 productID,
     * 2 cod_alfa, 3 detalle; any other value leaves all three match conditions empty.
     */
    public int searchMode;
    /**
     * The value "comodato" selects the hand-built SQL path; any other value is passed to
     * AppDatabase.queryProducts, and a null value makes equals throw.
     */
    public String listType;
    /**
     * Filled with supplier names only while it is empty, so later loads do not add the same names
     * again.
     */
    public ArrayList orderLists;
    /**
     * Filter codes read by the comodato path: "1" text match, "2" stock, "3" category lists, "4"
     * favorites, "7" est.cliente join; any other code is ignored.
     */
    public ArrayList<String> activeFilterIds;
    public FastScrollRecyclerView productList;
    /**
     * Maps supplier codigo to nombre; a repeated codigo keeps the last name read.
     */
    public HashMap<String, String> codeMap;
    /**
     * Under filter "3" this list supplies the rubro values, availableCodes the subrubro values,
     * and categoryOriginal2, categoryOriginal3 and categoryOriginal4 the filtroa, filtrob and
     * prove values.
     */
    public List<String> brandList;
    public List<String> availableCodes;
    public List<String> categoryOriginal2;
    public ArrayList allProducts2;
    public List<String> categoryOriginal3;
    public List<ProductModel> originalProducts;
    public ArrayList categoryOriginal4;
    public ArrayList<ProductModel> products;
    public int lastDeletedIndex2;
    public Cursor cursor;
    public String searchText2;
    public ClienteModel client;
    public UsuarioModel user;
    /**
     * Set by the task to the query result, whose element 0 must be an Integer total; in the
     * comodato path element 1 is the open product Cursor.
     */
    public ArrayList extraItems;
    public ComprobantePadreModel parentVoucher;
    public FloatingActionButton fab1;
    public ProgressWaitDialog progressDialog;
    public FloatingActionButton fab2;
    public FloatingActionButton fab3;
    public EditText discount1Input;
    public String productMode = "";
    public int applicationModeId = 0;
    public boolean hasOrderManagement = false;
    public int filterCount = 0;
    /**
     * Search text for the comodato path; it is quoted before use, so "O'Neil" enters the SQL as
     * O''Neil.
     */
    public String categoryFilterValue = "";
    /**
     * Under filter "2", true keeps rows whose StockStock cast to decimal is above 0, and false
     * keeps rows at 0 or below.
     */
    public boolean hasStockFilter = false;
    public boolean hasDiscountFilter = false;
    public boolean hasPriceFilter = false;
    public double totalAmount = 0.0;
    public int lastCount;
    public String lastSearch;
    /**
     * Sort code used only when neither favoritesOnly nor featuredOnly is set: "1"/"2" productID
     * ascending/descending, "3"/"4" detalle ascending/descending, "6" orden as integer; a null
     * value makes the switch throw.
     */
    public String sortOrder;

    /**
     * Runs the product query off the main thread; the Integer passed to execute comes back
     * unchanged as element 0 of the result.
     */
    public final class LoadProductsTask extends AsyncTask<Integer, Void, ArrayList> {

        public final Context context;

        public LoadProductsTask(Context context) {
            this.context = context;
        }

        /**
         * Doubles each single quote so the value can sit inside a '...' SQL literal; null stays
         * null and is then written into the SQL as the text null.
         */
        private String escapeSqlText(String value) {
            return value == null ? null : value.replace("'", "''");
        }
        /**
         * Steps: load suppliers if needed, build and run the query for the list type, store its
         * result in extraItems, read the count into filterCount, then return the caller's integer
         * with the merged product list.
         */
        @Override
        public final ArrayList doInBackground(Integer... params) {
            AppDatabase appDatabase = AppDatabase.getInstance(context);
            // Column 1 of each supplier row is parsed as JSON; a row that fails to parse is
            // skipped and the loop goes on.
            if (orderLists.size() == 0) {
                Cursor cproveedores = appDatabase.queryProveedores(user.getPermisos().codigoempresa);
                if (cproveedores.moveToFirst()) {
                    do {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(cproveedores.getString(1));
                            String codigo = HelperApp.getJsonString("codigo", jsonObject);
                            String nombre = HelperApp.getJsonString("nombre", jsonObject);
                            orderLists.add(nombre);
                            codeMap.put(codigo, nombre);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } while (cproveedores.moveToNext());
                }
                cproveedores.close();
            }

            if (listType.equals("comodato")) {
                // Local copy with single quotes doubled for use inside the SQL literals
                String searchText = escapeSqlText(categoryFilterValue);
                ArrayList queryResult = new ArrayList<>();
                SQLiteDatabase readableDatabase = appDatabase.getReadableDatabase();
                // When products are shared between companies, productWhere starts with AND and
                // extends the JOIN's ON condition; otherwise it opens a WHERE on p.empresa. Either
                // way GROUP BY p.productID closes it, so later filters join with HAVING.
                String productWhere = (appDatabase.isConfigEnabled("PRODUCTOSCOMPARTIRCMD", companyCode) ? ""
                        : " WHERE p.empresa=" + companyCode) + " AND mostrar='1' GROUP BY p.productID ";
                String stockWhere;
                if (appDatabase.isConfigEnabled("STOCKCOMPARTIRCMD", companyCode)) {
                    stockWhere = "";
                } else {
                    stockWhere = " AND s.empresa=" + companyCode + " ";
                }
                String query = "SELECT productData as data1, null, StockData as data3, 0 as descuento, null, s.StockLastModified as fecmodsto,0,1,p.detalle,0,0,0,0, null as descli, null as precli FROM prodcomdato p JOIN stockcomdato s ON stockid=p.productID "
                        + stockWhere + productWhere;
                // With the "Busqueda" switch off, the exact condition for modes 0 and 3 becomes a
                // prefix pattern on detalle and the three-part UNION is built below; with it on,
                // detalle must match the text as given.
                boolean searchSwitchOn = appDatabase.context.getSharedPreferences("Busqueda", 0).getBoolean("switch", false);
                String containsCondition;
                String prefixCondition;
                String exactCondition;
                switch (searchMode) {
                    case 0:
                        // In LIKE, _% asks for at least one more character, so with text "ab" the
                        // prefix form matches "abc" but not "ab", and the contains form '_%ab%'
                        // needs at least one character before "ab". Each tier therefore excludes
                        // the earlier tier's matches.
                        exactCondition = " (p.detalle LIKE '" + searchText + (searchSwitchOn ? "" : "_%")
                                + "' OR p.cod_alfa LIKE '" + searchText + "') ";
                        prefixCondition = " (p.detalle LIKE '" + searchText + "_%' OR p.cod_alfa LIKE '" + searchText + "_%') ";
                        containsCondition = " (p.detalle LIKE '_%" + searchText + "%' OR p.cod_alfa LIKE '_%" + searchText + "%') ";
                        break;
                    case 1:
                        exactCondition = " p.productID LIKE '" + searchText + "' ";
                        prefixCondition = " p.productID LIKE '" + searchText + "_%' ";
                        containsCondition = " p.productID LIKE '_%" + searchText + "%' ";
                        break;
                    case 2:
                        exactCondition = " p.cod_alfa LIKE '" + searchText + "' ";
                        prefixCondition = " p.cod_alfa LIKE '" + searchText + "_%' ";
                        containsCondition = " p.cod_alfa LIKE '_%" + searchText + "%' ";
                        break;
                    case 3:
                        exactCondition = "  p.detalle LIKE '" + searchText + (searchSwitchOn ? "" : "_%") + "' ";
                        prefixCondition = "  p.detalle LIKE '" + searchText + "_%' ";
                        containsCondition = "  p.detalle LIKE '_%" + searchText + "%'  ";
                        break;
                    default:
                        prefixCondition = "";
                        containsCondition = "";
                        exactCondition = "";
                        break;
                }
                for (String filterId : activeFilterIds) {
                    switch (filterId) {
                        case "1": {
                            // The first condition appended opens a HAVING clause and any later one
                            // is joined with AND.
                            String clause = query.contains("HAVING") ? "AND " : "HAVING";
                            query = query + clause + exactCondition;
                            break;
                        }
                        case "2":
                            if (hasStockFilter) {
                                // The stock test is added by text replacement of the exact JOIN
                                // string, so it only takes effect while the JOIN text is unchanged
                                // from the query built above.
                                query = query.replace("JOIN stockcomdato s ON stockid=p.productID " + stockWhere,
                                        "JOIN stockcomdato s ON stockid=p.productID AND CAST(s.StockStock as decimal) > 0 " + stockWhere);
                            } else {
                                query = query.replace("JOIN stockcomdato s ON stockid=p.productID " + stockWhere,
                                        "JOIN stockcomdato s ON stockid=p.productID AND CAST(s.StockStock as decimal) <= 0 " + stockWhere);
                            }
                            break;
                        case "3": {
                            // Builds an IN list by appending each quoted value with a comma and
                            // then cutting the last character: ["A","B"] gives "( 'A','B',", then
                            // "( 'A','B') "; an empty list gives "() ".
                            String rubroValues = "( ";
                            for (String rubro : brandList) {
                                rubroValues = rubroValues + "'" + escapeSqlText(rubro) + "',";
                            }
                            String rubroIn = rubroValues.substring(0, rubroValues.length() - 1) + ") ";
                            String subrubroValues = "( ";
                            for (String subrubro : availableCodes) {
                                subrubroValues = subrubroValues + "'" + escapeSqlText(subrubro) + "',";
                            }
                            String subrubroIn = subrubroValues.substring(0, subrubroValues.length() - 1) + ") ";
                            String filtroAValues = "( ";
                            for (String filtroA : categoryOriginal2) {
                                filtroAValues = filtroAValues + "'" + escapeSqlText(filtroA) + "',";
                            }
                            String filtroAIn = filtroAValues.substring(0, filtroAValues.length() - 1) + ") ";
                            String filtroBValues = "( ";
                            for (String filtroB : categoryOriginal3) {
                                filtroBValues = filtroBValues + "'" + escapeSqlText(filtroB) + "',";
                            }
                            String filtroBIn = filtroBValues.substring(0, filtroBValues.length() - 1) + ") ";
                            String proveValues = "( ";
                            for (String prove : (ArrayList<String>) categoryOriginal4) {
                                proveValues = proveValues + "'" + escapeSqlText(prove) + "',";
                            }
                            String proveIn = proveValues.substring(0, proveValues.length() - 1) + ") ";
                            // Each enabled category condition is appended with AND if the query
                            // already contains this clause keyword, and with HAVING if it does
                            // not.
                            String clause = "HAVING";
                            if (query.contains("HAVING")) {
                                clause = "AND ";
                            }
                            String rubroCondition = " UPPER(p.rubro) in " + rubroIn;
                            String subrubroCondition = " UPPER(p.subrubro) in " + subrubroIn;
                            String filtroACondition = " UPPER(p.filtroa) in " + filtroAIn;
                            String filtroBCondition = " UPPER(p.filtrob) in " + filtroBIn;
                            String proveCondition = " UPPER(p.prove) in " + proveIn;
                            if (category0Filtered) {
                                query = query + (query.contains(clause) ? " AND " : " HAVING ") + rubroCondition;
                            }
                            if (category1Filtered) {
                                query = query + (query.contains(clause) ? " AND " : " HAVING ") + subrubroCondition;
                            }
                            if (category2Filtered) {
                                query = query + (query.contains(clause) ? " AND " : " HAVING ") + filtroACondition;
                            }
                            if (category3Filtered) {
                                query = query + (query.contains(clause) ? " AND " : " HAVING ") + filtroBCondition;
                            }
                            if (category4Filtered) {
                                query = query + (query.contains(clause) ? " AND " : " HAVING ") + proveCondition;
                            }
                            break;
                        }
                        case "4": {
                            String clause = query.contains("HAVING") ? "AND " : "HAVING";
                            if (favoritesOnly) {
                                query = query + clause + " p.estrella!=0 ";
                            } else {
                                query = query + clause + " p.estrella==0 ";
                            }
                            break;
                        }
                        case "7":
                            // Adds an est.cliente condition by text replacement of the estprodped
                            // JOIN, and only where that JOIN text is already in the query.
                            query = query.replace("JOIN estprodped est ON est.producto=p.productID",
                                    "JOIN estprodped est ON est.producto=p.productID AND est.cliente in() ");
                            break;
                        default:
                            break;
                    }
                }
                String finalQuery;
                // The three branches share one query text and differ only in the match condition,
                // swapped in by String.replace.
                if (activeFilterIds.contains("1") && !searchSwitchOn) {
                    // Exact matches first, then prefix matches, then matches anywhere
                    finalQuery = query + " UNION " + query.replace(exactCondition, prefixCondition)
                            + " UNION " + query.replace(exactCondition, containsCondition);
                } else {
                    // No ORDER BY is added when orderBy stays equal to the joined empty strings.
                    String orderBy = HelperApp.joinStrings("", "");
                    if (favoritesOnly) {
                        orderBy = orderBy + " p.estrella ASC";
                    }
                    // The most-ordered term applies only when the estprodped table is joined.
                    if (featuredOnly && query.contains("estprodped est")) {
                        orderBy = orderBy + (favoritesOnly ? "," : "") + " est.cantidad DESC";
                    }
                    if (!favoritesOnly && !featuredOnly) {
                        switch (sortOrder) {
                            case "1":
                                orderBy = orderBy + " p.productID ASC ";
                                break;
                            case "2":
                                orderBy = orderBy + " p.productID DESC ";
                                break;
                            case "3":
                                orderBy = orderBy + " p.detalle ASC ";
                                break;
                            case "4":
                                orderBy = orderBy + " p.detalle DESC ";
                                break;
                            case "6":
                                orderBy = orderBy + " cast(p.orden as integer) ASC ";
                                break;
                            default:
                                break;
                        }
                    }
                    finalQuery = query + (orderBy.equals("") ? "" : " ORDER BY ".concat(orderBy));
                }
                // Counts rows by wrapping the final query, so the total follows the UNION and
                // GROUP BY; a null or empty cursor counts as 0.
                Cursor countCursor = readableDatabase.rawQuery("select count(*) from (" + finalQuery + ")", new String[0]);
                int total = countCursor != null && countCursor.moveToFirst() ? countCursor.getInt(0) : 0;
                if (countCursor != null) {
                    countCursor.close();
                }
                // This cursor is not closed here; it travels to the caller in extraItems together
                // with the total.
                Cursor productsCursor = readableDatabase.rawQuery(finalQuery, new String[0]);
                queryResult.add(Integer.valueOf(total));
                queryResult.add(productsCursor);
                extraItems = queryResult;
            } else {
                extraItems = appDatabase.queryProducts(client, 0,
                        activeFilterIds, categoryFilterValue, hasStockFilter, hasDiscountFilter, hasPriceFilter,
                        brandList, availableCodes, categoryOriginal2, categoryOriginal3, categoryOriginal4,
                        searchText2, category0Filtered, category1Filtered, category2Filtered, category3Filtered, category4Filtered, true, "", "", favoritesOnly,
                        featuredOnly, "", companyCode, searchMode, sortOrder);
            }
            // Both paths must put an Integer at index 0 of extraItems, or this cast throws.
            filterCount = (Integer)(extraItems.get(0));
            // lastCount is reset to 50 on every load.
            lastCount = 50;
            List<ProductModel> merged = mergeWithLocalProducts();
            ArrayList result = new ArrayList();
            result.add(params[0]);
            result.add(merged);
            return result;
        }
    }
}
