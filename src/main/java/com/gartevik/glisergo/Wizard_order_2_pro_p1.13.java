/*
 * Refreshes locally stored product master tables from a server during an order wizard step, then
 * reloads the products. SyncDataTask shows a loading dialog and, on a background thread, reads the
 * server address from the stored SERVER master. It then sends one POST request per table id from
 * HelperApp.getDefaultSyncTables and writes each JSON reply into the local database inside a
 * transaction. Entries for the appregbor id are applied as deletions through deleteRegistros,
 * while every other table is inserted row by row through a prepared statement. Back on the UI
 * thread, a result of 0 shows an error toast, and a sync that brought records starts a
 * ProductLoadTask.
 */
package com.gartevik.glisergo;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import com.github.clans.fab.FloatingActionButton;

import adaptadores.ProductAdapter;
import dialogs.LoadingDialog;

import helper.AppDatabase;
import helper.HelperApp;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import modelos.ClienteModel;
import modelos.ProductModel;
import modelos.UsuarioModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Wizard_order_2_pro_p1 extends androidx.appcompat.app.AppCompatActivity implements  SearchView.OnQueryTextListener, View.OnClickListener, ProductAdapter.ProductActionListener, HelperApp.HelperCallback {

    public static ArrayList newProducts;
    public static ClienteModel client;
    public static UsuarioModel user;
    public static boolean allowEmptyOrder = true;
    public static boolean canSync;
    public static boolean exportPending;
    public static int counter;
    public FloatingActionButton fabAdd;
    public String lastSync;
    public FloatingActionButton fabOption2;
    public FloatingActionButton fabConfirm;
    public int count;
    public List<String> categories;
    public List<String> brands;
    public String lastSearchCode;
    public List<String> filterValues;
    public List<String> codeList;
    public LinkedHashMap<String, List<ProductModel>> productsByCategory;
    public ProductLoadTask loadTask;
    public LinkedHashMap<String, ArrayList<String>> especieMap;
    public boolean editable;
    public List<ProductModel> products;
    public boolean editable2;
    /**
     * Reassigned for each table in the sync loop and read by HelperApp.getLastSyncDate to get that
     * table's last sync date.
     */
    public Cursor cursor;
    public TextView countLabel2;
    public String priceList3;
    public String companyName;
    public String productMode = "";
    public boolean clearAllFilters = false;
    public int pageNumber = 0;
    public int maxRetries = 2;
    public String mode;
    public String channel;
    public String clientCode;
    /**
     * Set to true just before the product reload that follows a sync that received records.
     */
    public boolean hasDiscountRule;

    /**
     * The Boolean argument decides whether the activity finishes on failure. The result is 1 once
     * any table's non-empty HTTP 200 reply has been stored, and 0 otherwise or on a JSON error.
     */
    public final class SyncDataTask extends AsyncTask<Boolean, Void, Integer> {

        public LoadingDialog progressDialog;
        /**
         * Summed over every table, deletion entries included, and used afterwards to decide
         * whether products are reloaded.
         */
        public int totalRecords = 0;
        public boolean finishOnError = false;

        @Override
        public final void onPreExecute() {

            progressDialog = new LoadingDialog(Wizard_order_2_pro_p1.this, getString(com.gartevik.glisergo.R.string.actualizando_productos), true);
            progressDialog.show();
        }

        @Override
        public final Integer doInBackground(Boolean... fin) {

            // The task must be executed with one Boolean argument; with none, this index throws.
            finishOnError = fin[0];
            AppDatabase db = AppDatabase.getInstance(getBaseContext());

            // When this config is enabled, &empresa= followed by priceList3 is appended to every
            // request URL.
            boolean hibrido = db.isConfigEnabled("HIBRIDO", priceList3);

            // Cargamos el token de autorización
            String authorization = HelperApp.getAuthorization(getApplicationContext());

            // Traemos la lista de masters
            ArrayList customIds = HelperApp.getDefaultSyncTables(true);
            // Obtenemos datos del maestro de servidores guardado
            String ip = "";
            // If no SERVER row exists, ip stays empty, so each URL starts directly with the
            // endpoint path.
            try {

                Context context = getApplicationContext();

                AppDatabase dbn = AppDatabase.getInstance(context);
                Cursor le = dbn.getAppMaster("SERVER");

                if(le != null && le.getCount() > 0){

                    le.moveToFirst();

                    // The server address is read from column index 3 of the first SERVER row.
                    ip = le.getString(3);
                }

                if (le != null)
                    le.close();

            } catch (Exception e) {
                e.printStackTrace();
                ip = "ocupado";
            }

            String urlG;

            // The endpoint depends on whether products is empty, so products must already be
            // non-null here.
            if(products.size() == 0) {

                urlG = "/apph/get/sinchib";

            } else {

                urlG = "/apph/get/sinc";
            }

            int resultado = 0;

            // Recorremos la lista de masters
            for (int i = 0; i < customIds.size(); i++) {

                String id = (String) customIds.get(i);
                boolean appregbor = id.equals("appregbor");

                if(appregbor) {
                    cursor=db.getAppMaster("APPREGBOR");
                }
                else {
                    cursor=db.getLastModifiedByEmpresa(id, priceList3);
                }

                // A space between date and time becomes '+', so the value travels as one query
                // parameter.
                String fecha = HelperApp.getLastSyncDate(cursor, appregbor).replace(" ", "+");

                // The arguments fill the placeholders in order: address, path, token, device MAC,
                // tipo fixed at 1, last date, table id and user id.
                String url = String.format("%s%s?authorization=%s&mac=%s&tipo=%s&fecha=%s&tabla=%s&id=%s" +
                        (hibrido ? "&empresa=" + priceList3 : ""), ip, urlG, authorization, user.getMac(), 1, fecha, id, user.getIdUsuario());

                // Obtenemos la conexion
                HttpURLConnection client = HelperApp.setMethod(HelperApp.openConnection(HelperApp.createUrl(getApplicationContext(), url)), "POST");
                // Leemos la respuesta del servidor
                String respuesta = HelperApp.readResponse(client);
                // Obtenemos el codigo de respuesta desde el servidor
                int responseCode = 999;
                // If getResponseCode throws, the code stays 999 and this table is skipped without
                // changing the result.
                try {
                    responseCode = client.getResponseCode();
                } catch (Exception e) {
                    // Sin codigo de respuesta se mantiene 999
                }

                // Segun el codigo de respuesta recibido realizamos alguna accion
                if (responseCode == HttpURLConnection.HTTP_OK) {

                    // An empty body skips the table and leaves its data and the result untouched.
                    if (!respuesta.isEmpty()) {

                        // [0] sentencia de insercion, [1] nombre del campo clave
                        Object[] statementData = HelperApp.prepareInsertStatement(db, id);

                        SQLiteDatabase sql = db.getWritableDatabase();

                        // All rows for one table are committed together, so a table is either
                        // fully applied or not at all.
                        sql.beginTransaction();

                        // Procesamos la lista
                        try {

                            // Creamos un objeto JSON de la respuesta
                            JSONObject obj = new JSONObject(respuesta);

                            // Obtenemos el listado de JSON de esa tabla
                            JSONArray jsonArray = obj.getJSONArray(id);
                            // Obtenemos la fecha de hoy para actualizar lastModified
                            final String CURR_DATE_TIME = AppDatabase.currentDateTime();

                            this.totalRecords += jsonArray.length();

                            for (int position = 0; position < jsonArray.length(); position++) {

                                // Each element is taken as text and parsed again. The raw text is
                                // also passed to insertRow together with the parsed object.
                                final String jsonKey = jsonArray.getString(position);
                                JSONObject jsonObject = new JSONObject(jsonKey);

                                // Aplicamos los borrados o insertamos el registro
                                if (appregbor) {

                                    String tablaN = jsonObject.getString("tabla");
                                    String sentenciaN = jsonObject.getString("sentencia");
                                    String empresaN = jsonObject.getString("empresa");

                                    db.deleteRegistros(tablaN, sentenciaN, empresaN);

                                    // After the last deletion entry is applied, the APPREGBOR
                                    // master is updated to "0".
                                    if ((position + 1) == jsonArray.length())

                                        AppDatabase.updateAppData("0", "APPREGBOR");

                                } else {

                                    // statementData[1] names the key field whose value identifies
                                    // the row for insertRow.
                                    String field = jsonObject.getString((String) statementData[1]);

                                    // Insertamos
                                    db.insertRow(field, jsonKey, id, (SQLiteStatement) statementData[0], jsonObject, CURR_DATE_TIME);
                                }
                            }

                            sql.setTransactionSuccessful();

                        } catch (final JSONException e) {

                            e.printStackTrace();

                            // Ending without setTransactionSuccessful rolls back this table only;
                            // tables committed earlier in the loop stay stored.
                            sql.endTransaction();

                            // A JSON error stops the loop, so the remaining tables are not
                            // requested and the caller sees 0.
                            return 0;
                        }

                        sql.endTransaction();

                        // Once set, later tables that fail with a non-200 code or an empty body do
                        // not reset the result to 0.
                        resultado = 1;
                    }
                }
            }

            return resultado;
        }

        @Override
        public final void onPostExecute(Integer resultado) {
            // Skips all UI work, the dialog dismissal included, when the activity was destroyed
            // while the task ran.
            if (!isDestroyed()) {
                if (resultado == 0) {

                    Toast.makeText(Wizard_order_2_pro_p1.this, "Ocurri\u00f3 un inconveniente al obtener los datos. Vuelva a intentar.", Toast.LENGTH_SHORT).show();

                    if (finishOnError)
                        finish();

                } else {
                    // A result of 1 can still carry zero records when every returned array was
                    // empty, and then no reload is started.
                    if (totalRecords > 0) {

                        hasDiscountRule = true;
                        loadTask = new ProductLoadTask(Wizard_order_2_pro_p1.this);
                        // Running on the thread pool keeps the load from waiting behind other
                        // AsyncTasks on the default serial executor.
                        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{0});
                    }
                }

                Dialog dialog = progressDialog;
                if (dialog != null) {
                    if (dialog.isShowing())
                        progressDialog.dismiss();

                }
            }
        }
    }


}
