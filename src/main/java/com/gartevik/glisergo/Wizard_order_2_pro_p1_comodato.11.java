/*
 * Refreshes the local product tables of an order-wizard screen from a server and then reloads the
 * products. SyncTask runs in the background. It reads the server address from the app master
 * table. For each sync table it posts a query built from the last sync date and writes the
 * returned JSON rows into the local database inside a transaction. Rows from the "appregbor" table
 * are applied as deletions instead. When a table commits and rows arrived, SyncTask sets
 * dataLoaded and starts a ProductLoadTask, which shows the activity's progress dialog.
 */
package com.gartevik.glisergo;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.github.clans.fab.FloatingActionButton;

import adaptadores.ProductAdapter2;
import dialogs.LoadingDialog;
import helper.AppDatabase;
import helper.HelperApp;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import modelos.ProductModel;
import modelos.ProductoMasComprado;
import modelos.UsuarioModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Wizard_order_2_pro_p1_comodato extends AppCompatActivity
        implements SearchView.OnQueryTextListener,
        View.OnClickListener,
        ProductAdapter2.ProductCallbacks,
        HelperApp.HelperCallback {

    /**
     * A null or empty list makes SyncTask request "/apph/get/sinchib" instead of "/apph/get/sinc".
     */
    public List<ProductModel> products;
    public LinkedHashMap<String, List<ProductModel>> groupedProducts2;
    /**
     * Shared with SyncTask, which reassigns it for each table to the row that gives that table's
     * last sync date.
     */
    public Cursor cursor;
    /**
     * Replaced by a fresh ProductLoadTask after every sync that received at least one row.
     */
    public ProductLoadTask currentTask;
    /**
     * Static, and read by SyncTask for the mac and user id, so it must be set before a sync
     * starts.
     */
    public static UsuarioModel user;

    public EditText searchInput, codeInput, commentInput;

    public TextView emptyLabel;
    public FloatingActionButton fabConfirm;
    public SearchView codeSearchView;
    public LoadingDialog progressDialog;

    /**
     * Scopes the hybrid-config check, the last-modified lookup and, in hybrid mode, the empresa
     * query parameter.
     */
    public String codigoEmpresa;
    public List<String> currentValues;
    public List<String> allSuppliers;
    public static List<String> brandFilter;
    public static List<String> categoryFilter;
    public static boolean firstLoad2 = true;
    public static boolean conStock, conDescuentoPre;

    public List<String> discountCodes;
    public HashMap<String, Double> preciosPorCodigo;
    public double globalDiscount2 = 0.0;

    public boolean clienteActivo;
    public String currentCode, campaignImage, modo = "";
    public ProductModel currentProduct;

    public LinkedHashMap<String, ArrayList<String>> opcionesPorProducto, camposPorProducto;
    public HashMap<String, String> codeLookup;
    public HashMap<String, ProductoMasComprado> productosMasComprados;

    /**
     * Set true only by a sync that committed at least one table and received at least one row.
     */
    public boolean dataLoaded;

    // =====================================================
    // == CARGA DE PRODUCTOS ==
    // =====================================================

    public final class ProductLoadTask extends AsyncTask<Integer, Void, Integer> {

        @Override
        public final void onPreExecute() {
            // Uses the activity's dialog field, which may not have been created yet, hence the
            // null check.
            if (progressDialog != null) progressDialog.show();
        }

    }

    public final class SyncTask extends AsyncTask<Boolean, Void, Integer> {
        /**
         * Shadows the activity's progressDialog, so this task shows and dismisses only its own
         * dialog.
         */
        public LoadingDialog progressDialog;
        public boolean finishOnError = false;
        /**
         * Total rows received across all tables, added before the rows are processed, so a table
         * whose transaction later rolls back still counts.
         */
        public int count = 0;

        @Override
        public final void onPreExecute() {
            progressDialog = new LoadingDialog(Wizard_order_2_pro_p1_comodato.this,
                    getString(R.string.actualizando_productos), true);
            progressDialog.show();
        }

        @Override
        public final Integer doInBackground(final Boolean... params) {

        // The caller must pass one Boolean, because params[0] is read without a length check.
        finishOnError = params[0];
        // - - - - - - - - - - - - - - - - - - - - - -
        // 1. Inicialización
        // - - - - - - - - - - - - - - - - - - - - - -
        final Context context = Wizard_order_2_pro_p1_comodato.this.getBaseContext();
        AppDatabase db = AppDatabase.getInstance(context);
        // In hybrid mode every URL gets "&empresa=" plus the company code.
        boolean esHibrido = db.isConfigEnabled("HIBRIDO", codigoEmpresa);
        final String device = HelperApp.getDeviceId(getApplicationContext());
        ArrayList<String> tablas = HelperApp.getDefaultSyncTables(true);
        // - - - - - - - - - - - - - - - - - - - - - -
        // 2. Obtener URL del servidor
        // - - - - - - - - - - - - - - - - - - - - - -
        Context applicationContext = getApplicationContext();
        String serverUrl;
        try {
            // Column 3 of the first row holds the base URL. With no row it becomes an empty
            // string, and an exception makes it "ocupado"; either value then prefixes every
            // request.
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
        String path = products == null || products.size() == 0 ? "/apph/get/sinchib" : "/apph/get/sinc";
        int rpta = 0;

        for (int i = 0; i < tablas.size(); i++) {
            String tabla = tablas.get(i);
            // The deletion-log table is read from the app master and handled as deletes, not
            // inserts.
            boolean b = tabla.equals("appregbor");
            // - - - - - - - - - - - - - - - - - - - - - -
            // 4. Construir URL de consulta
            // - - - - - - - - - - - - - - - - - - - - - -
            if (b) cursor = db.getAppMaster(tabla.toUpperCase());
            else cursor = db.getLastModifiedByEmpresa(tabla, codigoEmpresa);

            // The space between date and time is turned into "+" so the value fits in the query
            // string.
            String lastModify = HelperApp.getLastSyncDate(cursor, b)
                    .replace(" ", "+");

            String params2 = "authorization=%s&mac=%s&tipo=%s&fecha=%s&tabla=%s&id=%s";
            String empresaQueryParam = esHibrido ? "&empresa=" + codigoEmpresa : "";
            // Placeholders fill in order: server, path, device id as authorization, mac, tipo 1,
            // date, table, user id.
            String url = String.format("%s%s?" + params2 + empresaQueryParam, serverUrl, path, device, user.getMac(), 1, lastModify, tabla, user.getIdUsuario());

                // - - - - - - - - - - - - - - - - - - - - - -
                // 5. Ejecutar petición y leer respuesta
                // - - - - - - - - - - - - - - - - - - - - - -
            HttpURLConnection conn = HelperApp.openConnection(HelperApp.createUrl(getApplicationContext(), url), "POST");
            String response = HelperApp.readResponse(conn);
            // Starts at a non-OK value, so if reading the status fails the table is skipped.
            int responseCode = 999;
            try {
                responseCode = conn.getResponseCode();
            } catch (Exception ignored) {
            }

            // - - - - - - - - - - - - - - - - - - - - - -
            // 6. Procesar datos recibidos
            // - - - - - - - - - - - - - - - - - - - - - -
            if (responseCode == HttpURLConnection.HTTP_OK && !response.isEmpty()) {

                // The code uses h[0] as the insert statement and h[1] as the name of the JSON
                // field passed as each row's first argument.
                Object[] h = HelperApp.prepareInsertStatement(db, tabla);

                SQLiteDatabase access = db.getWritableDatabase();
                // All rows of one table commit together. A JSONException skips
                // setTransactionSuccessful, so endTransaction rolls the whole table back.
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
                            // After the last deletion record of the batch, the APPREGBOR app entry
                            // is reset to "0".
                            if((j+1) == dataArray.length()){
                                AppDatabase.updateAppData("0", "APPREGBOR");
                            }
                        } else {
                            db.insertRow(registroArr.getString((String) h[1]), cadena, tabla, (SQLiteStatement) h[0], registroArr, now);
                        }
                    }
                    access.setTransactionSuccessful();
                    // Once any table commits, the result stays 1 even if later tables fail.
                    rpta = 1;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after success or a JSONException, and commits only in the first case.
                access.endTransaction();

            }
        }

        return rpta;
        }

        @Override
        public final void onPostExecute(Integer result) {
            // Skips the UI work if the activity was destroyed while the sync ran.
            if (!isDestroyed()) {
                // Zero means no table committed. When finishOnError is true, the screen closes
                // after the toast.
                if (result == 0) {
                    Toast.makeText(Wizard_order_2_pro_p1_comodato.this, "Ocurrió un inconveniente al obtener los datos. Vuelva a intentar.", Toast.LENGTH_SHORT).show();
                    if(finishOnError) finish();
                } else {
                    // A sync that succeeded but received no rows leaves the current product list
                    // as it is.
                    if(count > 0){
                        dataLoaded = true;
                        currentTask = new ProductLoadTask();
                        currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
                    }
                }

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    }

}
