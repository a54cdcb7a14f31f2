/*
 * Drives a product selection screen that keeps product lists, counts distinct selected codes, and
 * shows or hides toolbar items as a group. When groupByCode is on, updateItems sums quantities per
 * key from the database and writes a per-key discount value back into every product sharing that
 * key and into the adapter. SyncTask walks the default sync tables in the background, posts one
 * request per table, and stores each reply in its own database transaction. If any rows arrive, it
 * sets emptyFlag and starts LoadProductsTask to reload. RecyclerTouchListener passes list touches
 * to a gesture detector without ever consuming them.
 */
package com.gartevik.glisergo;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import dialogs.ProgressWaitDialog;

import helper.AppDatabase;
import helper.HelperApp;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import modelos.ClienteModel;
import modelos.ProductModel;
import modelos.ProductoMasComprado;
import modelos.UsuarioModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tasks.ImageUploadTask;

/**
 * Activity that also serves as the callback target for the search view, clicks, the product action
 * helper, the product adapter and HelperApp.
 */
public class ProductSelectionFragment extends AppCompatActivity
        implements SearchView.OnQueryTextListener, View.OnClickListener,
        helper.ProductActionHelper.ActionCallbacks, adaptadores.ProductAdapter2.ProductCallbacks,
        HelperApp.HelperCallback {
    public ProgressWaitDialog progressDialog;
    public String companyCode;
    public ClienteModel client;
    public UsuarioModel user;
    public boolean isEditable;
    public ArrayList<ProductModel> products;
    public ArrayList<ProductModel> filteredProducts;
    public ArrayList extraItems;
    /**
     * Checked by SyncTask: an empty list makes it use the "/apph/get/sinchib" endpoint instead of
     * "/apph/get/sinc".
     */
    public List<ProductModel> allProducts;
    public List<String> categoryOriginal2;
    public List<String> brandList;
    public List<String> availableCodes;
    public List<String> especieCodes;
    public adaptadores.ProductAdapter2 productAdapter;
    public SearchView searchView;
    public Toolbar toolbar;
    public Menu optionsMenu;
    public MenuItem menuItem;
    public MenuItem barcodeMenuItem;

    public String especieLabel;
    public String companyName;
    public String discount4Mode;
    public String sortOrder;
    public String campaignCode;
    /**
     * Shared with SyncTask, which reassigns it once per table to the row that holds that table's
     * last sync date.
     */
    public Cursor cursor;
    public HashMap<String, ProductoMasComprado> productoMasCompradoMap;
    public int rowCount, columnCount2;

    /**
     * groupByCode makes updateItems regroup quantities and recompute the discount for each group
     * after every change.
     */
    public boolean groupByCode, category0Filtered, featuredOnly;
    public String lastSearch2;
    /**
     * Incremented only when addProduct sees a code that is not yet in selectedCodes, so it matches
     * that list's size when both start empty.
     */
    public int productCount = 0;
    public ArrayList<String> selectedCodes = new ArrayList<>();
    /**
     * Static, so one value is shared by all instances; it is passed to every price key and
     * discount lookup in updateItems.
     */
    public static String currentSearchCode;
    public boolean categoryChanged0 = false;
    public boolean categoryChanged3 = false;
    /**
     * filterCount is compared with the adapter's item count in isSelectionActive; operationType is
     * what getOperacion returns.
     */
    public int pageIndex, operationType, pageFilterFlag = 0, filterCount = 0, discount5Decimals, lastCount;
    /**
     * emptyFlag is set to true by SyncTask just before it starts a reload.
     */
    public boolean hasStock = false, discountOnly = false, emptyFlag;
    public double basePrice = 0, totalAmount = 0;


    /**
     * Each code is counted once: adding "A" twice leaves productCount at 1. updateCartBadge still
     * runs on every call, duplicates included.
     */
    public final void addProduct(ProductModel producto) {
        if (!this.selectedCodes.contains(producto.getCode())) {
            this.productCount++;
            this.selectedCodes.add(producto.getCode());
        }
        updateCartBadge();
    }

    /**
     * The items are switched in order inside one try block. If any lookup throws, for example
     * because optionsMenu or companyName is null, the error is only logged, and the items after
     * the failing call keep their earlier visibility.
     */
    public void setToolbarItemsVisible(boolean isVisible) {

        try {

            this.optionsMenu.findItem(R.id.action_filtro).setVisible(isVisible);
            this.optionsMenu.findItem(R.id.item_count).setVisible(isVisible);
            this.optionsMenu.findItem(R.id.action_search).setVisible(isVisible);
            this.optionsMenu.findItem(R.id.action_search_code).setVisible(isVisible);
            this.optionsMenu.findItem(R.id.action_sinc).setVisible(isVisible);
            this.optionsMenu.findItem(R.id.action_visual).setVisible(isVisible);
            this.optionsMenu.findItem(R.id.action_barcode).setVisible(isVisible);
            this.optionsMenu.findItem(R.id.action_volcado).setVisible(isVisible);
            this.optionsMenu.findItem(R.id.action_agregados).setVisible(isVisible);
            this.optionsMenu.findItem(R.id.action_home).setVisible(isVisible);
            this.optionsMenu.findItem(R.id.action_carga_rapida).setVisible(isVisible);

            // For this one company name, the barcode and current account items stay hidden even
            // when isVisible is true. For other names, the account item shows only when the user
            // permission is on and isVisible is true.
            if (this.companyName.equals("razzini")) {
                this.barcodeMenuItem.setVisible(false);
                this.optionsMenu.findItem(R.id.action_cuentacorriente).setVisible(false);
            } else {
                this.optionsMenu.findItem(R.id.action_cuentacorriente)
                        .setVisible(this.user.getPermissions().isCurrentAccountEnabled() && isVisible);
            }

            // Hiding the items also removes the back arrow, so navigation comes back only with a
            // later call that passes true.
            if (isVisible)
                this.toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
            else this.toolbar.setNavigationIcon(null);

            // Example: campaignCode "X" with a client flag of 0 hides the campaign item. An empty
            // campaignCode, or a flag of 1, makes it follow isVisible.
            if (!this.campaignCode.equals("") && this.client.getCampaignFlag() != 1) {
                this.optionsMenu.findItem(R.id.action_campana).setVisible(false);
            } else {
                this.optionsMenu.findItem(R.id.action_campana).setVisible(isVisible);
            }

        } catch (Exception e) {
            Log.e("wizard2", "no se pudo ocultar los iconos");
        }
    }

    /**
     * Replaces entries in place with producto: any entry with the same code, and, when
     * producto.isnew, any entry whose code contains "_" and that ListUtils.matchesPrefix accepts.
     * The product is appended only if nothing matched and isNewItem is true. The adapter is then
     * refreshed.
     */
    public final void updateItems(List<ProductModel> todosProductos, ProductModel producto, boolean isNewItem) {

        HashMap<String, Double> precioPrd = new HashMap<>();

        boolean itemFound = false;
        double newQuantity;
        AppDatabase db = AppDatabase.getInstance(this);

        for (int i = 0; i < todosProductos.size(); i++) {

            String prdId = producto.getCode();
            boolean isVariant = todosProductos.get(i).getCode().contains("_");
            if ((todosProductos.get(i).getCode().equals(prdId))
                    || (producto.isnew && isVariant
                    && ListUtils.matchesPrefix(prdId, "_", 0, todosProductos.get(i).getCode()))) {

                // Removing and re-adding at index i keeps the position and the list size, so the
                // loop index stays valid. Every matching entry is replaced, not just the first.
                todosProductos.remove(todosProductos.get(i));
                todosProductos.add(i, producto);

                itemFound = true;
            }

            // Grouping runs after the replacement at this index, so the new quantity is counted,
            // not the old one. Example: two entries with key K and quantities "2" and "3" give K =
            // 5.0.
            if (groupByCode) {

                String claveLlavePrd = db.findDpaPrice(todosProductos.get(i), currentSearchCode, this.client);
                try {
                    newQuantity = 0;
                    // A key seen for the first time starts at 0. A quantity that cannot be parsed
                    // throws, is logged, and that entry is left out of the sum.
                    if ((precioPrd.get(claveLlavePrd) != null))
                        newQuantity = precioPrd.get(claveLlavePrd);

                    precioPrd.put(claveLlavePrd,
                            (double) (newQuantity + Double.parseDouble(todosProductos.get(i).getQuantity())));

                } catch (Exception e) {
                    Log.e("wizard2_pro_p1", "updateitems error 1");
                    e.printStackTrace();
                }
            }
        }

        // A product that matched nothing is dropped when isNewItem is false, so the list and the
        // adapter are unchanged for it.
        if (!itemFound) {
            if (isNewItem) {

                todosProductos.add(producto);
                if (groupByCode) {
                    String pPla = db.findDpaPrice(producto, currentSearchCode, this.client);
                    try {
                        newQuantity = 0;
                        if ((precioPrd.get(pPla) != null))
                            newQuantity = precioPrd.get(pPla);

                        // The appended product's quantity is added to its key, so the new item
                        // counts toward its group's discount.
                        precioPrd.put(pPla, newQuantity + Double.parseDouble(producto.getQuantity()));

                    } catch (Exception e) {
                        Log.e("wizard2_pro_p1", "updateitems error 2");
                        e.printStackTrace();
                    }
                }

            }
        }

        if (groupByCode) {

            Iterator it = precioPrd.entrySet().iterator();
            HashMap<String, Double> dupaNew = new HashMap<>(precioPrd);

            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();

                String keyPlanilla = (String) pair.getKey();
                double importePlanillaTemp = (double) pair.getValue();

                // The first element of the result is the discount stored for every product with
                // this key, based on the key's summed quantity.
                String dpaDespreaut[] = db.getDescuentoDespreaut(keyPlanilla, currentSearchCode, importePlanillaTemp);

                // Every product's key is looked up again for each group, so the cost grows with
                // the number of groups times the number of products.
                for (int i = 0; i < todosProductos.size(); i++) {

                    try {
                        String pLlave = db.findDpaPrice(todosProductos.get(i), currentSearchCode, this.client);
                        if (keyPlanilla.equals(pLlave)) {
                            ProductModel prdAux = todosProductos.get(i);

                            prdAux.setDesprea(dpaDespreaut[0]);

                            // The same object goes back at the same index; only its desprea value
                            // changed. The adapter then gets the updated product too.
                            todosProductos.remove(todosProductos.get(i));
                            todosProductos.add(i, prdAux);

                            this.productAdapter.replaceProduct(prdAux);
                        }

                    } catch (Exception e) {
                        Log.e("wizard2_pro_p1", "updateitems error 3");
                        e.printStackTrace();
                    }
                }
                // Removing through the iterator is allowed while iterating, and it empties
                // precioPrd group by group.
                it.remove();
            }

        } else {
            this.productAdapter.notifyDataSetChanged();
        }

        // Runs in both branches, so the adapter also redraws after grouped updates.
        this.productAdapter.notifyDataSetChanged();
    }

    /**
     * Returns true whenever filterCount is at most the adapter's item count. With the default
     * filterCount of 0, that is true even for an empty adapter.
     */
    @Override
    public final boolean isSelectionActive() {
        boolean searching = false;

        if ((filterCount <= this.productAdapter.getItemCount())
        ) {
            searching = true;
        }

        return searching;
    }

    /**
     * Builds the adapter with a fixed -1 as the first argument, two empty strings after units, and
     * true as the last argument. The other arguments are passed through in the order the
     * constructor expects.
     */
    public adaptadores.ProductAdapter2 createAdapter(List products, int countFooterView, String idCompany, String[] units, String units_secuence, String preciosSequence, String rubroCode, ClienteModel client, String DESPREA0, String DESPREA2, boolean showEspecieTipo, String espCode, boolean isDpaEditable, String milplas, String milmode, String un_list, boolean app_enable_fpago, String priceListId) {
        return new adaptadores.ProductAdapter2(-1, products, countFooterView, idCompany, units,
                "", "",
                units_secuence, preciosSequence,
                rubroCode, client, DESPREA0, showEspecieTipo, espCode, isDpaEditable,
                milplas, milmode, app_enable_fpago, priceListId, true);
    }

    @Override
    public final UsuarioModel getUsuario() {
        return user;
    }

    @Override
    public final int getOperacion() {
        return operationType;
    }

    public void clearState() {
    }

    /**
     * Starts an ImageUploadTask whose arguments are, in order: company code, the two given
     * strings, user id, then client id. AsyncTask.execute runs tasks one after another on the
     * shared serial executor.
     */
    @Override
    public final void onProductAction(String s, String s1) {

        ImageUploadTask uploadTask = new ImageUploadTask(this);

        String param1 = this.companyCode;
        String param2 = s;
        String param3 = s1;
        String param4 = this.user.getId();
        String param5 = this.client.getId();

        uploadTask.execute(new String[]{param1, param2, param3, param4, param5});


    }

    /**
     * The Boolean argument decides whether a failure closes the activity. The Integer result is 1
     * if at least one table returned data, and 0 if none did or if a reply could not be parsed.
     */
    public final class SyncTask extends AsyncTask<Boolean, Void, Integer> {

        public boolean errorFlowFlag = false;
        /**
         * Total rows received across all tables. onPostExecute reloads products only when it is
         * above zero.
         */
        public int rowCountPrice = 0;
        public ProgressWaitDialog progressDialog;

        @Override
        public final Integer doInBackground(Boolean... path) {
            this.errorFlowFlag = path[0];
            int result = 0;

            AppDatabase db = AppDatabase.getInstance(getBaseContext());

            // A hybrid configuration adds an empresa parameter with the company code to every
            // request.
            boolean isHybrid = db.isConfigEnabled("HIBRIDO", ProductSelectionFragment.this.companyCode);

            String imei = HelperApp.getDeviceId(getApplicationContext());

            ArrayList<String> tablasALeer = HelperApp.getDefaultSyncTables(true);

            // The placeholder stays only if the master lookup throws. A missing or empty SERVER
            // row gives an empty base, and otherwise column 3 of that row is used.
            String site = "ocupado";

            try {
                AppDatabase master = AppDatabase.getInstance(getApplicationContext());
                Cursor cursor2 = master.getAppMaster("SERVER");
                if (cursor2 != null && cursor2.getCount() > 0) {
                    cursor2.moveToFirst();
                    site = cursor2.getString(3);
                } else {
                    site = "";
                }
                if (cursor2 != null) cursor2.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            String endpoint = "/apph/get/sinc";

            if(ProductSelectionFragment.this.allProducts.size() == 0){
                endpoint = "/apph/get/sinchib";
            }

            for (int i = 0; i < tablasALeer.size(); i++) {

                String tabla = tablasALeer.get(i);
                String paramUrl;
                // The appregbor table lists deletions. Its date comes from the APPREGBOR master
                // row, and its rows delete local records instead of inserting them.
                boolean regbor = tabla.equals("appregbor");

                if (regbor) {
                    ProductSelectionFragment.this.cursor = db.getAppMaster("APPREGBOR");
                } else {
                    ProductSelectionFragment.this.cursor = db.getLastModifiedByEmpresa(tabla, ProductSelectionFragment.this.companyCode);
                }

                paramUrl = HelperApp.getLastSyncDate(ProductSelectionFragment.this.cursor, regbor);
                // Spaces in the date are replaced with '+' so the date can sit in the query
                // string.
                paramUrl = paramUrl.replace(" ", "+");
                String tipo = "1";



                // Fills in base, endpoint, device id, MAC, type, date, table and user id, in that
                // order.
                String urlAux = "%s%s?authorization=%s&mac=%s&tipo=%s&fecha=%s&tabla=%s&id=%s"
                        + (isHybrid ? ("&empresa=" + ProductSelectionFragment.this.companyCode) : "");

                String requestUrl = String.format(urlAux, site, endpoint, imei,
                        ProductSelectionFragment.this.user.getMac(), tipo, paramUrl, tabla,
                        ProductSelectionFragment.this.user.getId());

                requestUrl = HelperApp.createUrl(ProductSelectionFragment.this.getApplicationContext(), requestUrl);

                requestUrl = HelperApp.prepareUrl(requestUrl);
                HttpURLConnection postRequest = HelperApp.openConnection(requestUrl, "POST");

                String JSONString = HelperApp.readResponse(postRequest);

                // Any status other than 200, including this 999 when getResponseCode throws, skips
                // the table without changing result. An empty body also skips it.
                int postStatusCode = 999;

                try {
                    postStatusCode = postRequest.getResponseCode();
                } catch (Exception e) {
                    // ignore
                }

                if (postStatusCode == 200 && !JSONString.isEmpty()) {

                    // Index 0 holds the compiled insert statement for the table; index 1 names the
                    // JSON field used as the row key in insertRow.
                    Object values[] = HelperApp.prepareInsertStatement(db, tabla);
                    SQLiteStatement statement = (SQLiteStatement) values[0];
                    String pk = (String) values[1];

                    JSONObject json = null;
                    SQLiteDatabase dbx = db.getWritableDatabase();
                    // One transaction per table. A JSONException skips setTransactionSuccessful,
                    // so that table rolls back, and the task returns 0 at once. Tables committed
                    // earlier stay saved.
                    dbx.beginTransaction();

                    try {
                        json = new JSONObject(JSONString);
                        JSONArray respProductos = json.getJSONArray(tabla);

                        String modifDateTime = AppDatabase.currentDateTime();

                        // The count is added before the rows are processed, so a table that later
                        // fails to parse still adds to rowCountPrice.
                        this.rowCountPrice += respProductos.length();

                        for (int n = 0; n < respProductos.length(); n++) {

                            String profile = respProductos.getString(n);
                            JSONObject profileObject = new JSONObject(profile);

                            if (regbor) {

                                String table1 = profileObject.getString("tabla");
                                String where = profileObject.getString("sentencia");

                                db.deleteRegistros(table1, where, profileObject.getString("empresa"));

                                // The APPREGBOR marker is reset to "0" only after the last
                                // deletion row. With 3 rows, that happens at n = 2.
                                if (n + 1 == respProductos.length())
                                    AppDatabase.updateAppData("0", "APPREGBOR");

                            } else {
                                db.insertRow(profileObject.getString(pk), profile, tabla, statement, profileObject, modifDateTime);
                            }
                        }

                        dbx.setTransactionSuccessful();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        return 0;
                    } finally {
                        dbx.endTransaction();
                    }

                    result = 1;
                }

            }

            return result;

        }

        @Override
        public final void onPreExecute() {
            // This dialog belongs to the task and is separate from the activity's progressDialog
            // field. onPostExecute dismisses it on every outcome.
            this.progressDialog = new ProgressWaitDialog(ProductSelectionFragment.this,
                    getString(R.string.actualizando_productos), true);
            this.progressDialog.show();
        }

        @Override
        public final void onPostExecute(Integer result) {

            // A failure only finishes the activity when the task was started with true. A success
            // with no rows changes nothing but the dialog.
            if (result == 0) {
                Toast.makeText(ProductSelectionFragment.this, "Ocurrió un inconveniente al obtener los datos. Vuelva a intentar.", Toast.LENGTH_SHORT).show();

                if (this.errorFlowFlag)
                    ProductSelectionFragment.this.finish();

            } else if (this.rowCountPrice > 0) {
                ProductSelectionFragment.this.emptyFlag = true;
                // Runs on the thread pool, so the reload does not wait behind tasks queued on the
                // serial executor.
                new ProductSelectionFragment.LoadProductsTask(ProductSelectionFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
            }

            this.progressDialog.dismiss();
        }
    }

    /**
     * Keeps the Context it is created with, the activity in SyncTask's case.
     */
    public final class LoadProductsTask extends AsyncTask<Integer, Void, Integer> {

        public final Context context;

        public LoadProductsTask(Context context) {
            this.context = context;
        }

    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Feeds list touches to a gesture detector. Interception always returns false, so scrolling
     * and child views still receive every event.
     */
    public static final class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        public final GestureDetector gestureDetector;
        public final ProductSelectionFragment.RecyclerTouchListener.ItemTouchCallback itemListener;
        public final Context context;

        public RecyclerTouchListener(Context context, FastScrollRecyclerView recyclerView, ProductSelectionFragment.ProductClickListener listener) {

            this.context = context;
            this.itemListener = listener;
            this.gestureDetector = new GestureDetector(context, new RecyclerGestureListener2(this, recyclerView, listener));
        }

        @Override
        public final boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // Thanks to short-circuiting, the detector sees an event only when a child lies under
            // the touch point and a listener is set.
            if (child != null && this.itemListener != null && this.gestureDetector.onTouchEvent(e)) {
                ((RecyclerView) child.getParent()).getChildAdapterPosition(child);
            }

            return false;
        }

        @Override
        public final void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public final void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }

        public interface ItemTouchCallback {
        }
    }
}
