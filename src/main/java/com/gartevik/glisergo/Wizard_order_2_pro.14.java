/*
 * Activity that lists products for an order, filters them and keeps the local product tables in
 * step with a server. ProductSyncTask fetches changes one table at a time over HTTP and writes
 * each table's rows inside its own database transaction. When any rows arrived, it starts
 * ProductLoadTask. ProductLoadTask fills brands and codeToName once, then queries products using
 * the activity's current filter fields and passes a mode code plus the built list to its UI-thread
 * step, which decides which list fields and views to refresh. Both tasks share state through the
 * activity's public fields, so brands, codeToName, allProducts2, selectedFilters and loadingDialog
 * must be set before either task runs.
 */
package com.gartevik.glisergo;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import adaptadores.AdapterUtils;
import adaptadores.ProductAdapter;
import com.github.clans.fab.FloatingActionButton;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import dialogs.LoadingDialog;
import helper.ActionHelper;
import helper.AppDatabase;
import helper.HelperApp;
import loadmore.LoadMoreAdapterFactory;
import tasks.ImageUploadTask;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import modelos.ClienteModel;
import modelos.ProductModel;
import modelos.ProductoMasComprado;
import modelos.UsuarioModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for search, clicks, adapter actions and helper callbacks, so
 * the adapter and helpers call back into the members below.
 */
public class Wizard_order_2_pro extends AppCompatActivity
        implements SearchView.OnQueryTextListener, View.OnClickListener,
        ActionHelper.ActionCallbacks, ProductAdapter.ProductActionListener,
        ProductAdapter.OrderActions, HelperApp.HelperCallback {
    public ProductAdapter adapter;
    public String orderMode;
    public ClienteModel client;
    public String cityName;
    public UsuarioModel user;
    /**
     * Passed to buildProductList on each load and then matched against selectedCodes by
     * syncAddedCodes, so the two collections stay paired.
     */
    public ArrayList<ProductModel> selectedProducts = new ArrayList();
    public ArrayList<String> selectedCodes = new ArrayList();
    /**
     * An empty string means no search text; after a load, the search views are reset only while
     * this is empty.
     */
    public String filterKey = "";
    /**
     * Must be non-null before a mode 10 load, which adds "3" to it.
     */
    public ArrayList<String> selectedFilters;
    public int columnCount = 2;
    public boolean autoLoad = true;
    public int sortMode;
    public boolean alphabeticSortActive;
    public int filterIndex = 0;
    /**
     * Passed to the product query and also checked against 1, 2 and 3 to decide whether the search
     * views are cleared after a load.
     */
    public int maxItems;
    /**
     * Set from the first element of each query result and compared with the adapter's item count
     * in isSelectionActive.
     */
    public int currentPage3 = 0;
    public int currentPage2;
    public int startIndex = 0;
    public int offset;
    /**
     * Must be non-null before a sync runs, because an empty list selects the other sync endpoint.
     */
    public List<ProductModel> allProducts2;
    /**
     * The first element holds an Integer that is copied into currentPage3; the whole list then
     * goes to buildProductList.
     */
    public List<Object> displayItems;
    public int lastIndex;
    public boolean inStockOnly = false, discountOnly = false, isBackorder = false;
    public double minPrice = 0.0, bonusB = 0.0, averageCost = 0.0;
    /**
     * While this is empty, each product load fills it, and codeToName, from the provider rows.
     */
    public ArrayList brands;
    public HashMap<String, String> codeToName;
    public HashMap<String, ProductoMasComprado> topSellers;
    public ArrayList orderLines;
    public double totalAmount2;
    public double totalAmount;
    public ArrayList allItems;
    public List<String> categories;
    public List<String> selectedTags;
    public List<String> selectedBrands;
    public List<String> especies;
    public List<String> pricesList;
    public ArrayList extraList;
    public boolean isAcopio, hasCaja, isNew, filtersApplied;
    public int homeOption;
    public String companyCode;
    public String code2;
    public String emptyText;
    public boolean filterSpecial, filterOffers, filterStock, filterActive, filterActive2, filterExact;
    public String[] cajaPetiquetaParts;
    public ArrayList<ProductModel> allProducts;
    public List<ProductModel> visibleProducts;
    /**
     * Shared by the sync loop, which reassigns it for every table and closes it before the
     * request.
     */
    public Cursor cursor;
    public SearchView searchView, searchViewCompact;
    public MenuItem menuCart2, menuClear, menuFilter3, menuPrint;
    public FloatingActionButton fabFilter, alphabeticSortButton, fabAdd;
    public List<String> optionList;
    /**
     * Replaced by the progress layout of the most recently created loading-more footer.
     */
    public LinearLayout bottomBar, bottomBar2;
    public TextView headerText, totalText;
    /**
     * Shown by ProductLoadTask.onPreExecute without a null check, so it must exist before a load
     * starts.
     */
    public LoadingDialog loadingDialog;
    /**
     * Set to true after a sync that brought at least one row.
     */
    public boolean hasChanged;
    public List<String> categories2;

    public String customerNote;

    @Override
    public boolean isSelectionActive() {
        // True while the loaded count does not exceed the adapter's items: a count of 40 with 50
        // items gives true, and a count of 120 with 50 items gives false.
        return currentPage3 <= adapter.getItemCount();
    }

    @Override
    public void openProduct(ProductModel product) {
        // Passes an empty identifier when no client is set, so product details can open without
        // one.
        HelperApp.openProductDetail(this, product, user, client == null ? "" : client.getIdentificador());
    }

    @Override
    public void reloadItems() {

    }

    @Override
    public String getOrderType() {
        return "";
    }

    @Override
    public UsuarioModel getUser() {
        return user;
    }

    @Override
    public int getDisplayMode() {
        return 3;
    }

    @Override
    public void sendRequest(String toUid, String message) {
        // The array order is company, target, message, user id and client identifier; user and
        // client are both dereferenced, so both must be set.
        new ImageUploadTask(this).execute(new String[]{companyCode, toUid, message, user.getIdUsuario(), client.getIdentificador()});
    }

    @Override
    public HashMap<String, ProductoMasComprado> getTopSellers() {
        return topSellers;
    }

    @Override
    public HashMap<String, ProductModel> getProductMap() {
        // Returns a new empty map on each call, so anything a caller puts into it is not kept.
        return new HashMap<>();
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so back handling depends entirely on handleBack.
        handleBack();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void changeQuantity(final int flag, final int pos, final ProductModel orden, final boolean backorder, final int confor) {
    }

    /**
     * Builds the footer row shown while more items load; each new footer also rebinds the
     * activity's bottomBar to its progress layout.
     */
    public class LoadingMoreFactory implements LoadMoreAdapterFactory {

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            // The layout is inflated with attach set to false, because the RecyclerView adds the
            // holder's view itself.
            View rot = AdapterUtils.inflateLayoutAttach(parent, R.layout.loading_more_recyclerview,
                    parent, false);
            bottomBar = (LinearLayout) rot.findViewById(R.id.circularprogressli);
            return new LoadingMoreViewHolder(rot);
        }

        @Override
        public void release() {
        }
    }

    public static class LoadingMoreViewHolder extends RecyclerView.ViewHolder {

        public LoadingMoreViewHolder(View root) {
            super(root);
        }
    }

    // Pulls the server changes of every sync table and stores them in the local database
    public class ProductSyncTask extends AsyncTask<Boolean, Integer, Integer> {
        /**
         * Created on the UI thread in onPreExecute and dismissed in onPostExecute whatever the
         * result.
         */
        public LoadingDialog dialog;
        /**
         * Sum of the array lengths of every table that parsed, including the appregbor rows;
         * onPostExecute reloads products only when it is above zero.
         */
        public int cantidadProductos = 0;
        /**
         * When true, a sync where no table answered closes the activity.
         */
        public boolean fromThread = false;

        @Override
        public void onPreExecute() {
            dialog = new LoadingDialog(
                Wizard_order_2_pro.this,
                getString(R.string.actualizando_productos),
                true
            );
            dialog.show();
        }

        @Override
        public Integer doInBackground(Boolean... value) {
            // The caller must pass one Boolean; calling execute with no arguments fails here.
            this.fromThread = value[0];
            Wizard_order_2_pro activity = Wizard_order_2_pro.this;
            AppDatabase db = AppDatabase.getInstance(activity.getBaseContext());
            // When enabled, the company code is added to every request URL.
            boolean hibrido = db.isConfigEnabled("HIBRIDO", companyCode);
            String mac = HelperApp.getMacAddress(activity.getApplicationContext());
            ArrayList<String> tablas = HelperApp.getDefaultSyncTables(true);
            String server = "";
            Context context = activity.getApplicationContext();
            try {
                // The base URL comes from column 3 of the SERVER master row; if that row is
                // missing, server stays empty.
                Cursor server_ac = AppDatabase.getInstance(context).getAppMaster("SERVER");
                if (server_ac != null && server_ac.getCount() > 0) {
                    server_ac.moveToFirst();
                    server = server_ac.getString(3);
                }
                if (server_ac != null) {
                    server_ac.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // If reading the row throws, this literal becomes the URL prefix for every table.
                server = "ocupado";
            }
            // An empty allProducts2 selects "/apph/get/sinchib"; any loaded products select
            // "/apph/get/sinc".
            String metood = allProducts2.size() == 0 ? "/apph/get/sinchib" : "/apph/get/sinc";
            int result = 0;
            for (String tabla : tablas) {
                boolean appregbor = tabla.equals("appregbor");
                // appregbor reads its last sync date from a master row; every other table uses its
                // last modified date for this company.
                cursor = appregbor ? db.getAppMaster("APPREGBOR") : db.getLastModifiedByEmpresa(tabla, companyCode);
                // Spaces become '+' so a date with a time part travels as one query token; for
                // example, "a b" is sent as "a+b".
                String rows = HelperApp.getLastSyncDate(cursor, appregbor).replace(" ", "+");
                if (cursor != null) {
                    cursor.close();
                }
                // Format arguments in order: server, endpoint, device MAC as authorization, the
                // user's MAC as mac, 1 as tipo, the date, the table and the user id.
                String urlBase = "%s%s?authorization=%s&mac=%s&tipo=%s&fecha=%s&tabla=%s&id=%s";
                // The company parameter is appended before formatting, so it follows the id
                // parameter.
                if (hibrido) urlBase += "&empresa=" + companyCode;
                String urlFinal = String.format(urlBase, server, metood, mac, user.getMac(), 1, rows, tabla, user.getIdUsuario());
                HttpURLConnection conn = HelperApp.openConnection(HelperApp.createUrl(HelperApp.prepareUrl(activity.getApplicationContext(), urlFinal)), "POST");
                String syncData = HelperApp.readResponse(conn);
                int syncCondition;
                try {
                    syncCondition = conn.getResponseCode();
                } catch (Exception e) {
                    // A failure to read the status yields 999, which is never HTTP_OK, so that
                    // table is skipped.
                    syncCondition = 999;
                }
                // Only a 200 response with a non-empty body is written; any other response leaves
                // result unchanged for that table.
                if (syncCondition == HttpURLConnection.HTTP_OK && !syncData.isEmpty()) {
                    // Element 0 is the compiled insert statement; element 1 names the JSON field
                    // whose value is passed to insertRow as the row key.
                    Object[] statementParts = HelperApp.prepareInsertStatement(db, tabla);
                    SQLiteDatabase db_sqlite = db.getWritableDatabase();
                    // One transaction per table: if a JSONException occurs,
                    // setTransactionSuccessful is never reached, so endTransaction rolls back that
                    // table's rows.
                    db_sqlite.beginTransaction();
                    try {
                        JSONObject obj = new JSONObject(syncData);
                        JSONArray array = obj.getJSONArray(tabla);
                        // All rows in this batch get the same timestamp.
                        String updatedAt = AppDatabase.currentDateTime();
                        cantidadProductos += array.length();
                        for (int i = 0; i < array.length(); i++) {
                            String data = array.getString(i);
                            JSONObject contentArrays = new JSONObject(data);
                            if (appregbor) {
                                String table = contentArrays.getString("tabla");
                                String priKey = contentArrays.getString("sentencia");
                                String emp = contentArrays.getString("empresa");
                                db.deleteRegistros(table, priKey, emp);
                                // After the last appregbor row is processed, the APPREGBOR master
                                // value is reset to "0".
                                if (i + 1 == array.length()) {
                                    AppDatabase.updateAppData("0", "APPREGBOR");
                                }
                            } else {
                                db.insertRow(contentArrays.getString((String) statementParts[1]), data, tabla, (SQLiteStatement) statementParts[0], contentArrays, updatedAt);
                            }
                        }
                        db_sqlite.setTransactionSuccessful();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    db_sqlite.endTransaction();
                    // Set after any table that answered 200 with a body, so a single such table
                    // counts as success.
                    result = 1;
                }
            }
            return result;

        }

        @Override
        public void onPostExecute(Integer result) {
            Wizard_order_2_pro activity = Wizard_order_2_pro.this;
            // Zero means no table returned a 200 response with data.
            if (result == 0) {
                Toast.makeText(activity, "Ocurrió un inconveniente al obtener los datos. Vuelva a intentar.", Toast.LENGTH_SHORT).show();
                if (this.fromThread) {
                    activity.finish();
                }
            } else if (cantidadProductos > 0) {
                hasChanged = true;
                ProductLoadTask productTask = new ProductLoadTask(Wizard_order_2_pro.this);
                productTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
            }
            dialog.dismiss();
        }

    }

    // Loads the products from the local database; params[0] tells how the result is shown
    public class ProductLoadTask extends AsyncTask<Integer, Void, List> {
        /**
         * Used for the database instance and the product builder; the activity's fields are
         * reached through the outer instance.
         */
        public final Context context;

        public ProductLoadTask(Context activity) {
            this.context = activity;
        }

        @Override
        public void onPreExecute() {
            loadingDialog.show();
        }

        @Override
        public List doInBackground(Integer... params) {
            AppDatabase db = AppDatabase.getInstance(context);
            // Each provider row holds a JSON object in column 1 with codigo and nombre; rows that
            // fail to parse are skipped, and the rest are still added.
            if (Wizard_order_2_pro.this.brands.size() == 0) {
                Cursor proveedores = db.queryProveedores(Wizard_order_2_pro.this.user.getPermisos().codigoempresa);
                if (proveedores.moveToFirst()) {
                    do {
                        try {
                            JSONObject prov = new JSONObject(proveedores.getString(1));
                            String codigo = HelperApp.getJsonString("codigo", prov);
                            String nombre = HelperApp.getJsonString("nombre", prov);
                            Wizard_order_2_pro.this.brands.add(nombre);
                            Wizard_order_2_pro.this.codeToName.put(codigo, nombre);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } while (proveedores.moveToNext());
                }
                proveedores.close();
            }
            // Reads the activity's filter fields from the background thread, so they should not
            // change while a load is running.
            Wizard_order_2_pro.this.displayItems = db.queryProducts(
                    Wizard_order_2_pro.this.client, 0, Wizard_order_2_pro.this.selectedFilters, Wizard_order_2_pro.this.filterKey,
                    Wizard_order_2_pro.this.inStockOnly, Wizard_order_2_pro.this.discountOnly, Wizard_order_2_pro.this.isBackorder,
                    Wizard_order_2_pro.this.selectedBrands, Wizard_order_2_pro.this.categories2, Wizard_order_2_pro.this.especies, Wizard_order_2_pro.this.selectedTags,
                    Wizard_order_2_pro.this.extraList, Wizard_order_2_pro.this.emptyText, Wizard_order_2_pro.this.filterStock, Wizard_order_2_pro.this.filterOffers,
                    Wizard_order_2_pro.this.filterActive, Wizard_order_2_pro.this.filterActive2, Wizard_order_2_pro.this.filterSpecial, true, "", "",
                    Wizard_order_2_pro.this.alphabeticSortActive, Wizard_order_2_pro.this.filterExact, "", Wizard_order_2_pro.this.companyCode,
                    Wizard_order_2_pro.this.maxItems,Wizard_order_2_pro.this.code2);
            // Throws if the query result is empty, because element 0 must hold the count.
            Wizard_order_2_pro.this.currentPage3 = (Integer) Wizard_order_2_pro.this.displayItems.get(0);
            // Reset to 50 after every load.
            Wizard_order_2_pro.this.offset = 50;
            List productList = HelperApp.buildProductList(context, Wizard_order_2_pro.this.displayItems, Wizard_order_2_pro
                                    .this.client, Wizard_order_2_pro.this.minPrice, Wizard_order_2_pro.this.bonusB,
                            Wizard_order_2_pro.this.averageCost, Wizard_order_2_pro.this.companyCode, Wizard_order_2_pro.this.selectedProducts);
            HelperApp.syncAddedCodes(Wizard_order_2_pro.this.selectedCodes, Wizard_order_2_pro.this.selectedProducts);
            // Result layout is [mode, products]; onPostExecute switches on element 0.
            List result = new ArrayList<>();
            result.add(params[0]);
            result.add(productList);
            return result;
        }

        @Override
        public void onPostExecute(List result) {
            // Nothing is touched once the activity is destroyed, including the loading dialog.
            if (!Wizard_order_2_pro.this.isDestroyed()) {
                if (searchView != null) {
                    searchView.clearFocus();
                    // The main search view keeps its text when maxItems is 3.
                    if (filterKey.equals("") && maxItems != 3) {
                        searchView.setQuery("", false);
                    }
                }
                if (searchViewCompact != null) {
                    searchViewCompact.clearFocus();
                    // The compact search view keeps its text when maxItems is 1 or 2.
                    if (filterKey.equals("") && maxItems != 1 && maxItems != 2) {
                        searchViewCompact.setQuery("", false);
                    }
                }

                Context context = this.context;
                // Modes 0 and 10 replace the full list; modes 1 to 4 and 6 change the visible
                // list; mode 5 replaces the full list and refreshes the badge. Any other code
                // changes nothing except dismissing the dialog.
                switch ((int) result.get(0)) {
                    case 0:
                        allProducts2 = (List<ProductModel>) result.get(1);
                        allItems = new ArrayList(allProducts2);
                        refreshProductList(false);
                        int pantalla = getIntent().getIntExtra("pantalla", 0);
                        if (pantalla != 0) {
                            // Clears the extra before opening the next screen, so a later load
                            // does not open it again.
                            getIntent().putExtra("pantalla", 0);
                            Intent i = new Intent(context, Wizard_order_3_det.class);
                            i.putExtra("cliente", client);
                            i.putExtra("usuario", user);
                            i.putExtra("mode", "Enviar");
                            i.putExtra("isacopio", isAcopio);
                            i.putExtra("pantalla", pantalla);
                            i.putExtra("home", homeOption);
                            i.putExtra("cantidadpaginacion", "1");
                            i.putExtra("orden", "12");
                            i.putExtra("haspromocion", getIntent().getBooleanExtra("haspromocion", false));
                            i.putExtra("promo_query", getIntent().getStringExtra("promo_query"));
                            i.putStringArrayListExtra("promo_filtros", getIntent().getStringArrayListExtra("promo_filtros"));
                            i.putStringArrayListExtra("promo_titulos", getIntent().getStringArrayListExtra("promo_titulos"));
                            i.putStringArrayListExtra("promo_titulos_checkeds", getIntent().getStringArrayListExtra("promo_titulos_checkeds"));
                            i.putExtra("promo_alltitulos_checkeds", getIntent().getBooleanExtra("promo_alltitulos_checkeds", false));
                            i.putExtra("promo_searchcode", getIntent().getBooleanExtra("promo_searchcode", false));
                            // Opened with request code 1, so the result comes back through
                            // onActivityResult.
                            startActivityForResult(i, 1);
                        }
                        break;
                    case 1:
                        setProductList((List<ProductModel>) result.get(1));
                        visibleProducts = (List<ProductModel>) result.get(1);
                        updateResultCount(currentPage3);
                        break;
                    case 2:
                        setProductList((List<ProductModel>) result.get(1));
                        visibleProducts = (List<ProductModel>) result.get(1);
                        updateResultCount(currentPage3);
                        break;
                    case 3:
                        setProductList((List<ProductModel>) result.get(1));
                        // allItems gets its own copy, so later edits to the shown list do not
                        // change it.
                        allItems = new ArrayList((List<ProductModel>) result.get(1));
                        visibleProducts = (List<ProductModel>) result.get(1);
                        updateResultCount(currentPage3);
                        break;
                    case 4:
                        // Kept as a copy, so setProductList and visibleProducts do not share one
                        // list.
                        visibleProducts = new ArrayList((List<ProductModel>) result.get(1));
                        setProductList((List<ProductModel>) result.get(1));
                        updateResultCount(currentPage3);
                        break;
                    case 5:
                        allProducts2 = (List<ProductModel>) result.get(1);
                        allItems = new ArrayList(allProducts2);
                        setProductList(allProducts2);
                        updateResultCount(currentPage3);
                        updateBadge();
                        // Re-enables automatic loading once a full reload has finished.
                        autoLoad = true;
                        break;
                    case 6:
                        visibleProducts = new ArrayList((List<ProductModel>) result.get(1));
                        updateResultCount(currentPage3);
                        // Mode 6 shows visibleProducts directly instead of going through
                        // setProductList.
                        showVisibleProducts();
                        break;
                    case 10:
                        allProducts2 = (List<ProductModel>) result.get(1);
                        allItems = new ArrayList(allProducts2);
                        // Unlike mode 0, this passes true to refreshProductList.
                        refreshProductList(true);

                        int pantallaOrigen = getIntent().getIntExtra("pantalla", 0);
                        if (pantallaOrigen != 0) {
                            getIntent().putExtra("pantalla", 0); // Clean up Intent state
                            Intent intent = new Intent(context, Wizard_order_3_det.class);
                            intent.putExtra("cliente", client);
                            intent.putExtra("usuario", user);
                            intent.putExtra("mode", "Enviar");
                            intent.putExtra("isacopio", isAcopio);
                            intent.putExtra("pantalla", pantallaOrigen);
                            intent.putExtra("home", homeOption);
                            intent.putExtra("cantidadpaginacion", "1");
                            intent.putExtra("orden", "12");
                            intent.putExtra("promo_query", getIntent().getStringExtra("promo_query"));
                            intent.putStringArrayListExtra("promo_filtros", getIntent().getStringArrayListExtra("promo_filtros"));
                            intent.putStringArrayListExtra("promo_titulos", getIntent().getStringArrayListExtra("promo_titulos"));
                            intent.putStringArrayListExtra("promo_titulos_checkeds", getIntent().getStringArrayListExtra("promo_titulos_checkeds"));
                            intent.putExtra("promo_alltitulos_checkeds", getIntent().getBooleanExtra("promo_alltitulos_checkeds", false));
                            intent.putExtra("promo_searchcode", getIntent().getBooleanExtra("promo_searchcode", false));
                            startActivityForResult(intent, 1);
                        }
                        // Adds "3" only once, so repeated mode 10 loads add no duplicates.
                        if (!selectedFilters.contains("3")) {
                            selectedFilters.add("3");
                        }
                        updateResultCount(currentPage3);
                        isNew = false;
                        break;
                }
                // Dismissed only while still showing, which allows a load that was started without
                // showing the dialog.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }

    }

    /**
     * A static class: it keeps only the context and callback it is given, not the outer activity.
     */
    public static final class GestureTouchListener implements RecyclerView.OnItemTouchListener {
        public final Context context;
        public final GestureCallback itemCallback;
        public final GestureDetector gestureDetector;

        public GestureTouchListener(Context context, FastScrollRecyclerView recyclerView, ProductClickHandler callback) {
            this.context = context;
            this.itemCallback = callback;
            // The gesture listener receives the same callback and the RecyclerView, so gestures
            // are resolved against that list.
            this.gestureDetector = new GestureDetector(context, new ItemGestureListener(this, recyclerView, callback));
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // The detector sees an event only when a child is under the touch and a callback is
            // set; touches outside the items never reach it.
            if (child != null && itemCallback != null && gestureDetector.onTouchEvent(e)) {
                ((RecyclerView) child.getParent()).getChildAdapterPosition(child);
            }
            // Always false, so the RecyclerView keeps handling scrolls and clicks itself.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }

        public interface GestureCallback {
        }
    }
}
