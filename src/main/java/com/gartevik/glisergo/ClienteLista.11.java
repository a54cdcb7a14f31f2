/*
 * An Android screen that keeps client list, search and filter state in fields its inner tasks
 * share. FetchClientInfoTask turns a scanned code URL into a tax id, either from a local cache
 * table or by reading the page's labelled elements. On success it switches the active filters to
 * "3", resets paging and starts a reload. InsertClientesTask writes each JSON client into the
 * "clientes" table. DeleteContactoTask serializes the selected contact and either sends it with
 * the action "Borrar" or, when offline, posts a notification. contactoSeleccionado must be set
 * before DeleteContactoTask runs, and codigo before a fetch result is cached.
 */
package com.gartevik.glisergo;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import adaptadores.ClientAdapter;
import adaptadores.ClienteListAdapter;

import base.BaseActivity;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;

import dialogs.ClienteDialog;
import dialogs.ContactSheetDialog;
import dialogs.ProgressWaitDialog;
import dialogs.SimpleListDialogFragment;
import dialogs.StringListDialog;

import helper.ActionHandler;
import helper.AppDatabase;
import helper.HelperApp;
import helper.ServiceDispatcher;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import modelos.ClienteModel;
import modelos.ContactoModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClienteLista extends BaseActivity implements SearchView.OnQueryTextListener,
        ServiceDispatcher.ChangeFiltroInteractionListener, View.OnClickListener,
        ClienteDialog.ClienteDialogListener, o6.c_2, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ActionHandler.ActionCallbacks, ClienteListAdapter.ClienteListener, ClientAdapter.ClientListener, SimpleListDialogFragment.SimpleListCallback, ContactSheetDialog.ContactSheetListener, StringListDialog.StringSelectionListener {


    /**
     * Static, so every instance of the activity shares the same grouped map.
     */
    public static LinkedHashMap<String, ArrayList<ClienteModel>> clientesPorGrupo;
    public ArrayList listaZonaB;
    public TextView contadorText;
    public boolean indicadorPendiente = false;
    public String ultimaBusqueda;
    /**
     * Paging counters; a successful fetch sets all three to 0 before the reload starts.
     */
    public int paginaActual = 0;
    public int cantidadCargada = 0;
    public int cantidadClientes;
    public boolean empty2;
    /**
     * Holds the tax id of the last successful fetch, which the reload task then filters by.
     */
    public String ultimoFiltro;
    public boolean cargaPendiente;
    public String codigo;
    /**
     * Filter ids kept as strings; a fetch adds "3" at most once and removes "2".
     */
    public ArrayList<String> filtrosActivos;

    public ClienteListAdapter adaptador;
    public RecyclerView recyclerView;

    public FloatingActionButton fabCobros;
    public ArrayList baseList3;
    public ArrayList baseList4;
    public List<String> backupList3;
    public ArrayList backupList4;
    public List<String> backupList6;
    public ArrayList baseList6;
    public ProgressWaitDialog dialogoProgreso;
    public ContactoModel contactoSeleccionado;
    public boolean busquedaActiva;
    public String busqueda;
    public boolean buscando;
    public String prefijoCodigo = "-";


    /**
     * Runs the code lookup off the UI thread and returns seven strings: cuit, nombre, dom,
     * localidad, cp, act, tipo.
     */
    public final class FetchClientInfoTask extends AsyncTask<String, Void, String[]> {
        public ProgressWaitDialog progressDialog;

        @Override
        public final void onPreExecute() {
            // The dialog is built even when the activity is gone, but it is only shown while the
            // activity is alive.
            progressDialog = new ProgressWaitDialog(ClienteLista.this, getString(R.string.cargando_informacion), false);
            if (!isDestroyed()) progressDialog.show();
        }

        @Override
        public final String[] doInBackground(String... params) {
            // Every field starts empty, so an exception before cuit is set returns an empty
            // result[0], which onPostExecute treats as failure.
            String cuit = "";
            String nombre = "";
            String dom = "";
            String localidad = "";
            String cp = "";
            // "1" marks data read from the web page, which is then stored locally
            String tipo = "1";
            String act = "";
            try {
                AppDatabase dbHelper = AppDatabase.getInstance(ClienteLista.this);
                Cursor res = dbHelper.getQrByUrl(params[0]);
                // A null cursor or one with no first row counts as a cache miss, and the page is
                // read instead.
                if (res == null || !res.moveToFirst() || res.getCount() <= 0) {
                    if (res != null) res.close();
                    ri.h_2 doc = oi.e.a(params[0]).a();
                    // Hyphens are stripped from the CUIT, so "20-1234-5" becomes "2012345", the
                    // same form a cache hit would carry.
                    cuit = doc.N("#lblCUITFormat").a().replace("-", "");
                    nombre = doc.N("#lblNombre").a();
                    dom = doc.N("#lblDomicilio").a();
                    // The address carries the postal code and the locality after " (C.P. "
                    try {
                        // The split pattern is a regular expression, so the parenthesis is
                        // escaped. "Calle 1 (C.P. 1234) Ciudad" gives dom "Calle 1", cp "1234" and
                        // localidad " Ciudad", with the leading space kept. Without the marker,
                        // domc[1] throws, dom keeps the whole text and cp stays empty.
                        String[] domc = dom.split(" \\(C.P. ");
                        dom = domc[0];
                        cp = domc[1].substring(0, domc[1].indexOf(")")).trim();
                        localidad = domc[1].substring(domc[1].indexOf(")") + 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        localidad = "";
                    }
                    act = doc.N("#lblActPri").a();
                } else {
                    // A cache hit reads only the CUIT from column 1 and leaves the other fields
                    // empty; tipo "0" keeps it from being stored again.
                    tipo = "0";
                    cuit = res.getString(1);
                    res.close();

                }
            } catch (IOException e) {
                Log.e("ClienteLista", "error=" + e.toString());
                e.printStackTrace();
            } catch (Exception e) {
                Log.e("ClienteLista", "error=" + e.toString());
                e.printStackTrace();
            }


            return new String[]{cuit, nombre, dom, localidad, cp, act, tipo};
        }

        @Override
        public final void onPostExecute(String[] result) {
            // Returns before any UI work if the activity was destroyed while the task ran.
            if (isDestroyed()) return;
            if (result[0].equals("")) {
                Toast.makeText(ClienteLista.this, "No se pudieron obtener los datos. Intente nuevamente.", Toast.LENGTH_LONG).show();
            } else {
                if (!filtrosActivos.contains("3")) filtrosActivos.add("3");
                filtrosActivos.remove("2");
                ultimoFiltro = result[0];
                paginaActual = 0;
                cantidadClientes = 0;
                cantidadCargada = 0;
                // busquedaActiva picks which loader reloads the list; both receive the filter id
                // 3.
                if (busquedaActiva) {
                    new CargarClientesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{3});
                } else {
                    new ClienteListaLoadTask(ClienteLista.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{3});
                }


                // Only results parsed from the page are cached, keyed by the activity's codigo
                // field rather than params[0].
                if (result[6].equals("1")) {
                    AppDatabase dbb = AppDatabase.getInstance(ClienteLista.this);
                    dbb.insertQrRecord(codigo, result[0], result[1], result[2], result[3], result[4], result[5]);
                }
            }
            if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        }
    }

    /**
     * Bulk-inserts clients from a JSON array using a prepared statement supplied by the caller.
     */
    public final class InsertClientesTask extends AsyncTask<Void, Void, Void> {

        public final SQLiteStatement insertClientes;
        public final JSONArray clientesArray;
        public final AppDatabase dbHelper;
        public final String fecha;

        public InsertClientesTask(JSONArray clientesArray, SQLiteStatement insertClientes) {
            this.insertClientes = insertClientes;
            this.clientesArray = clientesArray;
            dbHelper = AppDatabase.getInstance(ClienteLista.this);
            // A single timestamp is taken when the task is built, so every row inserted by this
            // run carries the same date.
            fecha = dbHelper.currentDateTime();
        }


        @Override
        public final Void doInBackground(Void... guys) {
            try {
                // Each element is read as a string and parsed into a JSONObject. A missing
                // "codigo" becomes "". The first exception ends the loop, so later elements are
                // skipped.
                for (int i = 0; i < clientesArray.length(); i++) {
                    JSONObject obj = new JSONObject(clientesArray.getString(i));
                    String codigo = obj.has("codigo") ? obj.getString("codigo") : "";
                    dbHelper.insertRow(codigo, clientesArray.getString(i), "clientes", insertClientes, obj, fecha);
                }
            } catch (Exception e) {
                Log.e("ClienteLista", "Error insertar cliente desde hibrido");
            }
            return null;
        }

        @Override
        public final void onPostExecute(Void result) {
        }
    }

    /**
     * Sends a delete for contactoSeleccionado, or queues it as a notification when offline.
     */
    public final class DeleteContactoTask extends AsyncTask<Void, Void, String> {

        @Override
        public final void onPreExecute() {

            dialogoProgreso = new ProgressWaitDialog(ClienteLista.this, "Borrando contacto...", true);
            dialogoProgreso.show();
        }

        @Override
        public final String doInBackground(Void... voids) {
            // The JSON is built before onPostExecute sets fecha and usuario, so it holds the
            // contact's earlier values for those fields.
            return new Gson().toJson(contactoSeleccionado);
        }

        @Override
        public final void onPostExecute(String json) {
            if (json != null) {
                contactoSeleccionado.fecha = AppDatabase.getInstance(ClienteLista.this).currentDateTime();
                contactoSeleccionado.usuario = usuario.getNombreUsuario();
                if (HelperApp.isOnline(ClienteLista.this, true)) {
                    // On the online path this method does not dismiss dialogoProgreso itself.
                    new ServiceDispatcher(ClienteLista.this).sendContacto(contactoSeleccionado, "Borrar", json);
                } else {
                    String t = String.format("Contacto | %s", contactoSeleccionado.nombre);
                    String dd = String.format("%s | No Enviado", HelperApp.formatDate(contactoSeleccionado.fecha));
                    // Seconds since the epoch (milliseconds / 1000) modulo Integer.MAX_VALUE,
                    // which fits an int notification id; two offline deletes in the same second
                    // get the same id.
                    int random = (int) (new Date().getTime() / 1000 % Integer.MAX_VALUE);
                    HelperApp.showNotification(getApplicationContext(), t, dd, random, R.color.noti_amarillo, false, "", "contacto model", "Borrar", "", -1, "", "", "", null, contactoSeleccionado);
                    dialogoProgreso.dismiss();
                }
            } else {
                // Reached only if Gson returned null for the contact.
                Toast.makeText(ClienteLista.this, "Ocurrió un error vuelva a intentar.", Toast.LENGTH_LONG).show();
                dialogoProgreso.dismiss();
            }
        }
    }

    /**
     * A bare holder that only passes the row view to RecyclerView.ViewHolder and binds nothing.
     */
    public static final class ClienteViewHolder extends RecyclerView.ViewHolder {
        public ClienteViewHolder(View v) {
            super(v);
        }
    }
}
