/*
 * Lists the MercadoPago points of sale stored locally for one account and lets permitted users
 * start adding one. onCreate reads the account from the "mpCuentaModel" extra, binds the views and
 * sets up the add button. That button looks up the server address, sends the user id and company
 * to a server lookup, and leaves the reply to LocalesResponseListener or MercadoPagoErrorListener.
 * onResume rebuilds the list from the database every time the screen returns. The "recargar"
 * broadcast, listened to only while the screen is resumed, closes it.
 */
package com.gartevik.glisergo;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import adaptadores.MercadoPagoLocalAdapter;

import base.BaseActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import dialogs.ProgressWaitDialog;

import helper.AppController;
import helper.AppDatabase;
import helper.HelperApp;

import java.util.ArrayList;

import modelos.MPCuentaModel;
import modelos.MPLocalModel;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalesMercadoPago extends BaseActivity {

    /**
     * Obtained in onCreate and read in onResume, so it is set before the first query.
     */
    public AppDatabase dbHelper;
    public RecyclerView posList;
    /**
     * A raw list shared with the adapter; onResume replaces both the list and the adapter with new
     * ones on every resume.
     */
    public ArrayList posModels;
    public TextView statusText;
    public FloatingActionButton fabAgregar;
    public SwipeRefreshLayout refreshLayout;
    public MPCuentaModel account;

    public Menu menu;
    public static final int ZERO_CODE = 0;

    /**
     * Opens the create screen only when HelperApp.isOnline reports a connection, otherwise it
     * shows a toast; the account travels under the key "notificacionModel" next to the user.
     */
    public static void openCreateLocal(LocalesMercadoPago actv) {
        boolean isOnline = HelperApp.isOnline(actv, true);
        if (isOnline) {
            Intent in = new Intent(actv, CrearLocalMercadoPago.class);
            in.putExtra("usuario", actv.usuario);
            in.putExtra("notificacionModel", actv.account);
            actv.startActivity(in);
        } else {
            Toast.makeText(actv, "Necesitas estar On-Line para realizar esta operaci\u00f3n", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Any "recargar" broadcast finishes this screen, so the next visit reloads the list from the
     * database.
     */
    public final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so the receiver is registered once per resume.
        unregisterReceiver(closeReceiver);
    }

    public void showNoPermissionDialog() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(LocalesMercadoPago.this);
        alertDialog.setTitle("Alerta");
        alertDialog.setMessage("No est\u00e1 habilitado para realizar esta operaci\u00f3n. Cont\u00e1ctese con el administrador");
        // Both the button and cancelling use empty listeners, so the dialog only closes.
        alertDialog.setPositiveButton("Cerrar", new ClosePlaceholderClickListener()).setOnCancelListener(new NoOpCancelListener()).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceiver(closeReceiver, new IntentFilter("recargar"));
        this.posModels = new ArrayList();
        MercadoPagoLocalAdapter posAdapter = new MercadoPagoLocalAdapter(this.posModels, this.account, this, this.usuario);
        this.posList.setLayoutManager(new LinearLayoutManager(this.posList.getContext()));
        this.posList.setAdapter(posAdapter);
        AppDatabase appDatabase = this.dbHelper;
        // Rows are filtered by account id and user; columns 0 to 4 become the five MPLocalModel
        // constructor arguments in that order.
        Cursor posCursor = appDatabase.queryMpLocales(this.account.getId(), this.usuario);
        // A null cursor or a query with no rows leaves the list empty, and the status then shows 0
        // POS.
        if (posCursor != null && posCursor.moveToFirst()) {
            do {
                MPLocalModel posModel = new MPLocalModel(posCursor.getString(0), posCursor.getString(1), posCursor.getString(2), posCursor.getString(3), posCursor.getString(4));
                this.posModels.add(posModel);
            } while (posCursor.moveToNext());
        }
        if (posCursor != null) {
            posCursor.close();
        }
        // For an account named "Caja" with 3 rows, the status reads "Cuenta: Caja | Cantidad de
        // POS: 3".
        this.statusText.setText("Cuenta: " + this.account.getNombre() + " | Cantidad de POS: " + this.posModels.size());
        // The adapter received the list before it was filled, so this refresh makes it show the
        // added rows.
        posAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (!getResources().getBoolean(R.bool.isTablet))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Intent in = getIntent();
        // The account must be present, because onResume and the info menu read its id and name.
        this.account = (MPCuentaModel) in.getSerializableExtra("mpCuentaModel");
        this.refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        this.posList = (RecyclerView) findViewById(R.id.recyclerView);
        this.statusText = (TextView) findViewById(R.id.tvEstado);
        this.fabAgregar = (FloatingActionButton) findViewById(R.id.fabAgregarFavorito);
        this.fabAgregar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wait dialog shown while the request runs, handed to both Volley listeners.
                final ProgressWaitDialog ld = new ProgressWaitDialog(LocalesMercadoPago.this,
                        LocalesMercadoPago.this.getString(R.string.obteniendo_informacion), false);
                ld.show();
                String auth = HelperApp.getAuthorization(LocalesMercadoPago.this);
                String server = "";
                String idUsuario = "";
                String empresa = "";

                // The server base is column 3 of the "SERVER" master row; on any error it becomes
                // "ocupado".
                try {
                    Cursor cursor = AppDatabase.getInstance(LocalesMercadoPago.this).getAppMaster("SERVER");
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        server = cursor.getString(3);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    server = "ocupado";
                }
                String imei = HelperApp.getMacAddress();
                idUsuario = LocalesMercadoPago.this.usuario.getIdUsuario();
                empresa = LocalesMercadoPago.this.usuario.getPermisos().codigoempresa;

                // The JSON text, holding idusuario and empresa, goes straight into the data
                // parameter after the server, path, authorization and MAC.
                try {
                    JSONObject json = new JSONObject();
                    json.put("idusuario", idUsuario);
                    json.put("empresa", empresa);
                    String endpoint = String.format("%s%s?authorization=%s&mac=%s&data=%s",
                            server, "/apph/mercadopago/buscarapikey",
                            auth, imei, json);
                    Log.e("endpoint", server + "/apph/mercadopago/buscarapikey");
                    Log.e("json", json.toString());
                    com.android.volley.toolbox.StringRequest jsonrequest =
                            new com.android.volley.toolbox.StringRequest(endpoint,
                            new LocalesResponseListener(LocalesMercadoPago.this,ld),
                            new MercadoPagoErrorListener(LocalesMercadoPago.this,ld));
                    AppController.getInstance().addToRequestQueue(jsonrequest);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    LocalesMercadoPago.this.showNoPermissionDialog();
                }
            }
        });
        this.dbHelper = AppDatabase.getInstance(this);
        // Users without the "mercado pago" permission never see the add button.
        if (!HelperApp.hasPermission("mercado pago", this.usuario)) {
            this.fabAgregar.setVisibility(View.GONE);
        }

        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling to refresh only hides the spinner; the list is reloaded only in
                // onResume.
                LocalesMercadoPago.this.refreshLayout.setRefreshing(false);
            }
        });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu=menu;
        MenuInflater inflater=getMenuInflater();
        inflater.inflate(R.menu.menu_informacion,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();
        // The info dialog names the account and the company's default name.
        if(id==R.id.informacion){
            final AlertDialog.Builder alertDialog;
            alertDialog=new AlertDialog.Builder(this);
            alertDialog.setTitle("Informaci\u00f3n");
            String message;
            message="Puntos de Venta (POS) asociados a la cuenta "+account.getNombre()+
                    " de la empresa "+usuario.getPermisos().empresanamedefault+
                    ". Adem\u00e1s, haciendo click sobre el bot\u00f3n Ver QR, podr\u00e1 visualizar, compartir e " +
                    "imprimir dicho c\u00f3digo QR.";
            alertDialog.setMessage(message).setPositiveButton("Cerrar", new NoOpClickListener3()).show();

        }
        // Every item, informacion included, also goes to the superclass handler.
        return super.onOptionsItemSelected(item);
    }
}
