/*
 * Lists products priced for one client, reading them from the local database on a background task
 * and refreshing local tables from a server. LoadProductsTask queries providers once, then queries
 * products using the activity's many filter fields. It returns a mode number with the built list,
 * and onPostExecute uses that mode to decide which lists, adapter, counters and next screen to
 * update. SyncTask downloads each default sync table and writes rows or deletions inside one
 * transaction per table. When any rows arrived, it starts a mode 0 product load. Both tasks read
 * and write the activity's public fields directly, so those fields are the state shared between
 * the UI thread and the worker threads.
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

import adaptadores.ProductAdapter;
import adaptadores.UiHelpers;
import com.github.clans.fab.FloatingActionButton;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import dialogs.ProgressWaitDialog;
import helper.ActionHandler;
import helper.AppDatabase;
import helper.HelperApp;
import helper.InfiniteScrollController;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import modelos.ClienteModel;
import modelos.ProductModel;
import modelos.UsuarioModel;
import paginacion.LoadMoreAdapterFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Wizard_presupuesto_2_pro extends AppCompatActivity
        implements SearchView.OnQueryTextListener,
        View.OnClickListener,
        ActionHandler.ActionCallbacks,
        ProductAdapter.ProductActionListener,
        ProductAdapter.OrderActions,
        HelperApp.HelperCallback
{

    /**
     * Raw list copied from the loaded product list in modes 0, 3, 5 and 10, so later changes to it
     * do not alter allProducts.
     */
    public ArrayList cartItems;

    public TextView emptyText;

    public SearchView searchView;

    public SearchView codeSearchView;

    public LinearLayout containerLayout;
    public LinearLayout footerLayout;

    public InfiniteScrollController adapterHelper;

    public MenuItem searchMenuItem;
    public MenuItem filterMenuItem;
    public MenuItem cartMenuItem;

    public boolean filterActive;
    public boolean fabOneReloading;
    public boolean alphabeticSortActive;
    public boolean especieFiltered;
    public boolean favoriteFilterOn;
    public boolean especieLoaded;
    public boolean filterCategory5Active;
    public String pendingSearch;
    public int firstVisibleItem;
    public int visibleItemCount;
    public int totalItemCount;
    public int homeMode;
    public String companyCode;
    public String[] sortOptions;
    public List<String> providerNames;
    public String selectedProvider;
    /**
     * Provider names, filled only while empty so the provider query in LoadProductsTask runs once
     * per activity; a repeated provider code adds its name twice here.
     */
    public ArrayList arrayOne = new ArrayList();
    public ArrayList<String> activeFilterCodes;
    public List<ProductModel> allProducts;
    public List<ProductModel> allProducts2;
    /**
     * Maps provider code to name from the same rows; for a repeated code the later name replaces
     * the earlier one.
     */
    public HashMap<String, String> codeToName = new HashMap<>();
    public List<String> brandFilters;
    public List<String> categoryFilters;
    public int columnCount2;
    public List<String> labelListThree;
    public String keySeven;
    /**
     * Shared cursor reassigned by SyncTask for each table it syncs, so after a sync it holds the
     * last table's result.
     */
    public Cursor cursor;
    public List<String> descriptionList;
    public ArrayList descuentoFilterList;
    public ClienteModel cliente;
    public UsuarioModel user;
    public List<String> providerCodes;
    /**
     * Raw result of queryProducts; element 0 holds the total count and the whole list is handed to
     * buildProductList.
     */
    public List<Object> extraItems;
    public FloatingActionButton filterFab;
    public ArrayList filterItems;
    public FloatingActionButton cartFab;
    /**
     * Wait dialog shown in LoadProductsTask.onPreExecute and dismissed after results are applied,
     * so it must exist before any load starts.
     */
    public ProgressWaitDialog catalogStore;
    public boolean isAcopio;
    public FloatingActionButton scrollTopFab;
    public boolean cartVisible;
    /**
     * Passed with the query result to buildProductList and then to syncAddedCodes together with
     * confirmedNames.
     */
    public ArrayList<ProductModel> products = new ArrayList<>();
    public ArrayList<String> confirmedNames = new ArrayList<>();
    public int currentPage = 0;
    /**
     * Set back to true after a mode 5 load.
     */
    public boolean needsRefresh = true;
    public int gridColumns = 2;
    public int totalCount = 0;
    /**
     * Empty means no text filter; after a load it decides whether the search views are cleared.
     */
    public String filterKey = "";
    public boolean conStock = false;
    public boolean conDescuento = false;
    public boolean conDtoPreAut = false;
    /**
     * These three rates feed buildProductList when each product's price is built.
     */
    public double baseRate = 0.0;
    public double bonificacion2 = 0.0;
    public double bonificacion3 = 0.0;
    public String lastQuery;
    public boolean isLoading;
    /**
     * Fixed at 50 on every load.
     */
    public int pageCount;
    public String sortOrder;
    public String clientNote;
    /**
     * Reset to false after a mode 10 load.
     */
    public boolean dataLoaded;
    /**
     * Set to true just before SyncTask starts the reload that follows a successful sync.
     */
    public boolean firstLoad3;

    @Override
    public final void onBackPressed() {
        // Back navigation goes through goBackOrFinish instead of the default finish.
        goBackOrFinish();
    }

    @Override
    public final HashMap<String,ProductModel> getProductMap() { return new HashMap<>(); }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) { return super.onKeyDown(keyCode, event); }

    /**
     * Plain holder for the loading row created by LoadingMoreFactory; it adds no behavior of its
     * own.
     */
    public static final class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(View view){ super(view); }

    }

    @Override
    public final void changeQuantity(final int position, final int segment, final ProductModel product, final boolean addWholeBox, final int uxb) { }

    /**
     * Recognises gestures on list rows through a GestureDetector built around
     * RecyclerGestureListener, but never takes over the touch stream.
     */
    public static final class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        public final Context context;

        public final Callback listener;

        public final GestureDetector gestureDetector;

        public interface Callback {}

        public RecyclerTouchListener(final Context context, final FastScrollRecyclerView recyclerView, final ProductTouchCallback clickListener) {
            this.context = context;
            listener = clickListener;
            // The detector gets this listener, the list and the click callback, so
            // RecyclerGestureListener can find rows itself.
            gestureDetector = new GestureDetector(context, new RecyclerGestureListener(this, recyclerView, clickListener));
        }

        @Override
        public final boolean onInterceptTouchEvent(final RecyclerView view, final MotionEvent motionEvent) {
            // Only touches that land on a row go further; touches on empty space are ignored.
            final View child = view.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
            // The position is looked up only when a row is under the touch, a callback exists and
            // the detector reports the event as handled.
            if (child != null && listener != null && gestureDetector.onTouchEvent(motionEvent)) {
                ((RecyclerView) child.getParent()).getChildAdapterPosition(child);
            }
            // Returning false on every event leaves scrolling and row clicks to the RecyclerView.
            return false;
        }

        @Override
        public final void onTouchEvent(RecyclerView rv, final MotionEvent motionEvent) { }

        @Override
        public final void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) { }

    }

    /**
     * Builds the footer row shown while more results load.
     */
    public final class LoadingMoreFactory implements LoadMoreAdapterFactory {

        @Override
        public final RecyclerView.ViewHolder createViewHolder(final ViewGroup parent) {
            // Inflated with attach false, since the RecyclerView adds the returned holder's view
            // itself.
            final View view = UiHelpers.inflateLayoutAttach(parent,
                    R.layout.loading_more_recyclerview,
                    parent,
                    false);
            // Each new footer replaces containerLayout, so the field refers to the most recently
            // created progress row.
            containerLayout = (LinearLayout) view.findViewById(R.id.circularprogressli);
            return new LoadingViewHolder(view);
        }

        @Override
        public final void clearLoader(){ }
    }

    /**
     * Loads providers and products off the UI thread; the caller passes an Integer array whose
     * first value selects how onPostExecute applies the result.
     */
    public final class LoadProductsTask extends AsyncTask {

        public final Context context;

        public LoadProductsTask(final Context context) {
            this.context = context;
        }

        @Override
        public final Object doInBackground(final Object[] objects) {

            // The cast needs an Integer[] argument, as in new Integer[]{0}; any other array type
            // fails here.
            final Integer[] modes = (Integer[]) objects;

            final AppDatabase appDatabase = AppDatabase.getInstance(context);

            // Provider rows are read only while arrayOne is empty; each row's second column holds
            // JSON with codigo and nombre.
            if(arrayOne.size() == 0) {
                final Cursor cursor = appDatabase.queryProveedores(user.getPermisos().codigoempresa);
                if (cursor.moveToFirst()) {
                    do {
                        try {
                            final JSONObject jsonObject = new JSONObject(cursor.getString(1));
                            final String codigo = HelperApp.getJsonString("codigo", jsonObject);
                            final String nombre = HelperApp.getJsonString("nombre", jsonObject);
                            arrayOne.add(nombre);
                            codeToName.put(codigo, nombre);
                        } catch(final JSONException j) {
                            j.printStackTrace();
                        }
                    } while(cursor.moveToNext());
                }
                // Closed after the loop, including when moveToFirst finds no rows.
                cursor.close();
            }

            // Every filter, sort and client field of the activity goes into one query, so a
            // changed filter must be stored in its field before a task starts.
            extraItems = appDatabase.queryProducts(cliente,
                    0,
                    activeFilterCodes,
                    filterKey,
                    conStock,
                    conDescuento,
                    conDtoPreAut,
                    brandFilters,
                    categoryFilters,
                    labelListThree,
                    descriptionList,
                    descuentoFilterList,
                    keySeven,
                    filterActive,
                    fabOneReloading,
                    especieFiltered,
                    especieLoaded,
                    filterCategory5Active,
                    true,
                    "",
                    "",
                    alphabeticSortActive,
                    favoriteFilterOn,
                    "",
                    companyCode,
                    columnCount2,
                    clientNote);

            // The first element is the total match count; the cast assumes it is an Integer.
            totalCount = (int) extraItems.get(0);
            pageCount = 50;

            // Turns the raw rows into adapter items using the client and the three rates.
            final List elementsAdapter = HelperApp.buildProductList(context, extraItems, cliente, baseRate, bonificacion2, bonificacion3, companyCode, products);

            HelperApp.syncAddedCodes(confirmedNames, products);

            // The result pairs the requested mode at index 0 with the built list at index 1, the
            // shape onPostExecute reads back.
            final ArrayList datos = new ArrayList();

            datos.add(modes[0]);
            datos.add(elementsAdapter);

            return datos;
        }

        @Override
        public final void onPostExecute(final Object object) {

            // Skips all view work once the activity is destroyed; in that case the wait dialog is
            // left as it was.
            if (!isDestroyed()) {

                if (searchView != null) {

                    searchView.clearFocus();

                    // The text query is cleared only with no text filter and columnCount2 not 3.
                    // With columnCount2 = 3 the text stays while the code search view below is
                    // cleared, and with 1 or 2 the reverse happens.
                    if (filterKey.equals("") && columnCount2 != 3) {
                        searchView.setQuery("", false);
                    }
                }

                if (codeSearchView != null) {
                    codeSearchView.clearFocus();
                    if (filterKey.equals("") && columnCount2 != 1 && columnCount2 != 2) {
                        codeSearchView.setQuery("", false);
                    }
                }

                final List datos = (List) object;

                // Modes 1 to 4 differ only in whether cartItems or allProducts2 get copies; an
                // unlisted mode changes no lists and only closes the dialog.
                switch ((int) datos.get(0)) {

                    case 0:

                        // Mode 0 is the first full load: the list becomes allProducts and a copy
                        // becomes cartItems.
                        allProducts = (List) datos.get(1);
                        cartItems = new ArrayList<>(allProducts);

                        refreshProductList(false);

                        int sc = getIntent().getIntExtra("pantalla", 0);

                        // A nonzero pantalla extra asks to jump straight to the detail screen.
                        if (sc != 0) {

                            // The extra is reset to 0 first, so a later mode 0 load on the same
                            // intent does not open the screen again.
                            getIntent().putExtra("pantalla", 0);

                            // The client, user, screen number and the promotion extras from this
                            // intent are passed along; the result comes back with request code 1.
                            final Intent intento = new Intent(context, Wizard_presupuesto_3_det.class);

                            intento.putExtra("cliente", cliente);
                            intento.putExtra("usuario", user);
                            intento.putExtra("mode", "Enviar");
                            intento.putExtra("pantalla", sc);
                            intento.putExtra("home", homeMode);
                            intento.putExtra("haspromocion", getIntent().getBooleanExtra("haspromocion", false));
                            intento.putExtra("promo_query", getIntent().getStringExtra("promo_query"));
                            intento.putStringArrayListExtra("promo_filtros", getIntent().getStringArrayListExtra("promo_filtros"));
                            intento.putStringArrayListExtra("promo_titulos", getIntent().getStringArrayListExtra("promo_titulos"));
                            intento.putStringArrayListExtra("promo_titulos_checkeds", getIntent().getStringArrayListExtra("promo_titulos_checkeds"));
                            intento.putExtra("promo_alltitulos_checkeds", getIntent().getBooleanExtra("promo_alltitulos_checkeds", false));
                            intento.putExtra("promo_searchcode", getIntent().getBooleanExtra("promo_searchcode", false));

                            startActivityForResult(intento, 1);
                        }

                        break;

                    case 1:

                        setAdapterProducts((List) datos.get(1));

                        // allProducts2 holds the same list object given to the adapter, not a
                        // copy.
                        allProducts2 = (List) datos.get(1);

                        refreshItemCount(totalCount);

                        break;

                    case 2:

                        setAdapterProducts((List) datos.get(1));

                        allProducts2 = (List) datos.get(1);

                        refreshItemCount(totalCount);

                        break;

                    case 3:

                        setAdapterProducts((List) datos.get(1));

                        cartItems = new ArrayList<>((List) datos.get(1));

                        allProducts2 = (List) datos.get(1);

                        refreshItemCount(totalCount);

                        break;

                    case 4:

                        // Unlike modes 1 to 3, allProducts2 is a copy here, separate from the list
                        // given to the adapter.
                        allProducts2 = new ArrayList<>((List) datos.get(1));

                        setAdapterProducts((List) datos.get(1));

                        refreshItemCount(totalCount);

                        break;

                    case 5:

                        // Mode 5 replaces the full list and its cart copy, shows it, updates the
                        // badge and marks the view for refresh.
                        allProducts = (List) datos.get(1);
                        cartItems = new ArrayList<>(allProducts);

                        setAdapterProducts(allProducts);

                        refreshItemCount(totalCount);
                        updateBadgeCount();

                        needsRefresh = true;

                        break;

                    case 6:

                        // Mode 6 keeps a copy and hands over to applyImportedProducts without
                        // setting the adapter here.
                        allProducts2 = new ArrayList<>((List) datos.get(1));

                        refreshItemCount(totalCount);

                        applyImportedProducts();

                        break;
                    case 10:

                        // Mode 10 works like mode 0 but refreshes with true and opens the order
                        // detail screen with fixed pagination and order extras.
                        allProducts = (List) datos.get(1);
                        cartItems = new ArrayList<>(allProducts);

                        refreshProductList(true);

                        int scc = getIntent().getIntExtra("pantalla", 0);

                        if(scc != 0) {

                            // Reset before launching, as in mode 0, so the jump happens once.
                            getIntent().putExtra("pantalla", 0);

                            final Intent intento = new Intent(context, Wizard_order_3_det.class);

                            intento.putExtra("cliente", cliente);
                            intento.putExtra("usuario", user);
                            intento.putExtra("mode", "Enviar");
                            intento.putExtra("isacopio", isAcopio);
                            intento.putExtra("pantalla", scc);
                            intento.putExtra("home", homeMode);
                            intento.putExtra("cantidadpaginacion", "1");
                            intento.putExtra("orden", "12");

                            startActivityForResult(intento, 1);
                        }

                        // The contains check keeps "3" from being added twice across repeated
                        // loads.
                        if(!activeFilterCodes.contains("3")) {
                            activeFilterCodes.add("3");
                        }

                        refreshItemCount(totalCount);

                        dataLoaded = false;

                        break;
                }

                // The dialog is closed only if it exists and is still showing.
                if(catalogStore != null && catalogStore.isShowing()) {
                    catalogStore.dismiss();
                }

            }

        }

        @Override
        public final void onPreExecute() {
            catalogStore.show();
        }

    }

    /**
     * Downloads changes for each default sync table from the server and writes them locally; the
     * Boolean argument decides whether a failed sync closes the activity.
     */
    public final class SyncTask extends AsyncTask{

        public ProgressWaitDialog progressDialog;
        public int registros = 0;
        public boolean bool = false;

        @Override
        public final Object doInBackground(final Object[] params) {

            // The caller must pass a Boolean array; its first value is kept for onPostExecute.
            bool = ((Boolean[]) params)[0];

            final Context context = getBaseContext();

            final AppDatabase instanceDatabase = AppDatabase.getInstance(context);

            // When the company config HIBRIDO is enabled, the request also carries the company
            // code.
            final boolean hibrido = instanceDatabase.isConfigEnabled("HIBRIDO", companyCode);
            final String authorization = HelperApp.getAuthorization(getApplicationContext());
            final ArrayList<String> nombreTabla = HelperApp.getDefaultSyncTables(true);

            final Context mcontext = getApplicationContext();

            String dirip = "";

            // The server base comes from the fourth column of the SERVER master row and stays
            // empty when no row exists.
            try {
                final Cursor cursor = AppDatabase.getInstance(mcontext).getAppMaster("SERVER");
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    dirip = cursor.getString(3);
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch(final Exception e) {
                e.printStackTrace();
                dirip = "ocupado";
            }

            String consulta;
            // allProducts must already be set, since its size picks the endpoint: an empty list
            // uses the sinchib path, any other size the sinc path.
            final String uri = allProducts.size() == 0 ? "/apph/get/sinchib" : "/apph/get/sinc";
            int result = 0;

            // Tables are requested one after another; a table that fails does not stop the rest.
            for(int tabla2 = 0; tabla2 < nombreTabla.size(); ++tabla2) {

                final String nombretabla2 = nombreTabla.get(tabla2);

                // The appregbor table carries deletions instead of rows and reads its last sync
                // date from a different master record.
                final boolean esRegBor = nombretabla2.equals("appregbor");

                if(esRegBor) {
                    cursor = instanceDatabase.getAppMaster("APPREGBOR");
                } else {
                    cursor = instanceDatabase.getLastModifiedByEmpresa(nombretabla2, companyCode);
                }

                // Spaces in the stored date become plus signs so the value can sit in the query
                // string.
                consulta = HelperApp.getLastSyncDate(cursor, esRegBor).replace(" ", "+");

                // The format fills in server base, path, authorization, device mac, tipo 1, date,
                // table and user id in that order, appending the company only in hybrid mode.
                final String sql = String.format(new StringBuilder("%s%s?authorization=%s&mac=%s&tipo=%s&fecha=%s&tabla=%s&id=%s").append(hibrido ? ("&empresa=" + companyCode) : "")
                .toString(), dirip, uri, authorization, user.getMac(), 1, consulta, nombretabla2, user.getIdUsuario());
                final HttpURLConnection url = HelperApp.openConnection(HelperApp.createUrl(HelperApp.prepareUrl(getApplicationContext(), sql)), "POST");
                final String res = HelperApp.readResponse(url);

                // Stays 999 if reading the status throws, so that table is treated as not
                // answered.
                int code = 999;

                try {
                    code = url.getResponseCode();
                } catch (final Exception ignored){}

                // Only a 200 with a non-empty body is written; each table gets its own
                // transaction.
                if (code == 200 && !res.isEmpty()) {

                    final Object[] datos = HelperApp.prepareInsertStatement(instanceDatabase, nombretabla2);
                    final SQLiteDatabase database = instanceDatabase.getWritableDatabase();
                    database.beginTransaction();

                    try {

                        final JSONArray jsonArray = new JSONObject(res).getJSONArray(nombretabla2);
                        final String date = AppDatabase.currentDateTime();
                        String insert;
                        // The count grows by the array length before rows are processed, so it
                        // counts received rows even if a later row fails to parse.
                        registros = registros + jsonArray.length();

                        for (int tabla3 = 0; tabla3 < jsonArray.length(); tabla3++) {

                            insert = jsonArray.getString(tabla3);

                            final JSONObject datosInsert = new JSONObject(insert);

                            if (esRegBor) {

                                final String tabla = datosInsert.getString("tabla");
                                final String sentencia = datosInsert.getString("sentencia");

                                instanceDatabase.deleteRegistros(tabla, sentencia, datosInsert.getString("empresa"));

                                // With three deletions, z reaches 3 at index 2, so the APPREGBOR
                                // marker is reset only after the last deletion.
                                final int z = tabla3 + 1;

                                if(z == jsonArray.length()) {
                                    AppDatabase.updateAppData("0", "APPREGBOR");
                                }

                            } else {
                                // The statement and key column name come from
                                // prepareInsertStatement at indexes 0 and 1 and are reused for
                                // every row of the table.
                                instanceDatabase.insertRow(datosInsert.getString((String) datos[1]), insert, nombretabla2, (SQLiteStatement) datos[0], datosInsert, date);
                            }

                        }

                        // Marked successful only when every element parsed; a JSONException leaves
                        // it unmarked, so endTransaction rolls that table back.
                        database.setTransactionSuccessful();

                    } catch (final JSONException j) {
                        j.printStackTrace();
                    } finally {
                        database.endTransaction();
                    }

                    // Set even when parsing threw, so one answered table makes the whole sync
                    // report success.
                    result = 1;
                }
            }

            return result;
        }

        @Override
        public final void onPostExecute(final Object o) {

            // A status of 0 means no table got a usable answer.
            final int status = (int) o;

            if (status == 0) {

                // Duration 0 is Toast.LENGTH_SHORT; when the Boolean argument was true, the
                // activity also closes.
                Toast.makeText(Wizard_presupuesto_2_pro.this,"Ocurrió un inconveniente al obtener los datos. Vuelva a intentar.",0).show();
                if (bool) {
                    finish();
                }

            } else {

                if (registros > 0) {

                    // A mode 0 reload follows only when at least one row was received.
                    firstLoad3 = true;
                    new LoadProductsTask(Wizard_presupuesto_2_pro.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{0});

                }
            }

            // The dialog created in onPreExecute is closed on every outcome.
            progressDialog.dismiss();
        }

        @Override
        public final void onPreExecute() {
            progressDialog = new ProgressWaitDialog(Wizard_presupuesto_2_pro.this, "", true);
            progressDialog.show();
        }
    }
}
