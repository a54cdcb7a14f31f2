/*
 * Lists the Mercado Pago accounts stored locally for the current usuario, and lets users with the
 * "mercado pago" permission open CrearCuentaMercadoPago to add one. onCreate wires the views, the
 * add button and the database helper. onResume registers reloadReceiver for the "recargar" action
 * and then calls loadAccounts, which rebuilds the list from an AppDatabase cursor. onPause
 * unregisters the receiver; these two calls must stay paired, because unregistering a receiver
 * that is not registered throws IllegalArgumentException.
 */
package com.gartevik.glisergo;

import adaptadores.MpAccountAdapter;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import base.BaseActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import helper.AppDatabase;
import helper.HelperApp;

import java.util.ArrayList;

import modelos.MPCuentaModel;

public class CuentasMercadoPago extends BaseActivity {

    public Menu optionsMenu;
    public AppDatabase dbHelper;
    /**
     * Raw list of MPCuentaModel rows; loadAccounts replaces it with a new instance on every call.
     */
    public ArrayList accounts;
    public RecyclerView recycler;
    public SwipeRefreshLayout swipeRefresh;
    public FloatingActionButton fabAgregar;

    /**
     * Builds a fresh list and a fresh MpAccountAdapter on every call, so repeated reloads never
     * duplicate rows; the adapter is attached before the cursor is read.
     */
    public final void loadAccounts() {
        this.accounts = new ArrayList();
        RecyclerView.Adapter mpAccountAdapter = new MpAccountAdapter(this, accounts, this.usuario);
        this.recycler.setLayoutManager(new LinearLayoutManager(this, 1, false));
        this.recycler.setAdapter(mpAccountAdapter);
        Cursor listarMercadoPagoAccounts = this.dbHelper.getMercadoPagoAccounts(this.usuario);
        // A null cursor or an empty result leaves the list empty, and the adapter shows no rows.
        if (listarMercadoPagoAccounts != null && listarMercadoPagoAccounts.moveToFirst()) {
            do {
                // Cursor columns 0 to 7 are passed by position, so their order must match both the
                // MPCuentaModel constructor and the query in getMercadoPagoAccounts.
                this.accounts.add(new MPCuentaModel(listarMercadoPagoAccounts.getString(0), listarMercadoPagoAccounts.getString(1), listarMercadoPagoAccounts.getString(2), listarMercadoPagoAccounts.getString(3), listarMercadoPagoAccounts.getString(4), listarMercadoPagoAccounts.getString(5), listarMercadoPagoAccounts.getString(6), listarMercadoPagoAccounts.getString(7)));
            } while (listarMercadoPagoAccounts.moveToNext());
        }
        if (listarMercadoPagoAccounts != null) {
            listarMercadoPagoAccounts.close();
        }
        // Asks the adapter to redraw once all rows have been added after it was attached.
        mpAccountAdapter.notifyDataSetChanged();
    }
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        this.swipeRefresh = findViewById(R.id.swipe_container);
        this.recycler = findViewById(R.id.recyclerView);
        this.fabAgregar = findViewById(R.id.fabAgregarFavorito);
        this.fabAgregar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opening the creation screen requires a connection; offline, only the toast below
                // is shown.
                if (HelperApp.isOnline(CuentasMercadoPago.this, true)) {
                    Intent intent = new Intent(CuentasMercadoPago.this, CrearCuentaMercadoPago.class) ;
                    intent.putExtra("usuario", usuario);
                    startActivity(intent);
                    return;
                }
                Toast.makeText(CuentasMercadoPago.this, "Necesitas estar On-Line para realizar esta operación", Toast.LENGTH_SHORT).show();
            }
        });
        dbHelper = AppDatabase.getInstance(this);
        this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Only clears the spinner; the list itself is reloaded in onResume and by the
                // "recargar" broadcast.
                swipeRefresh.setRefreshing(false);
            }
        });
        if (!HelperApp.hasPermission("mercado pago", this.usuario)) {
            // Users without the "mercado pago" module cannot add accounts.
            this.fabAgregar.setVisibility(View.GONE);
        }
    }
    
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        this.optionsMenu = menu;
        getMenuInflater().inflate(R.menu.menu_informacion, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.informacion) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Información");
            // The message takes the company name from the user's permissions (empresanamedefault).
            builder.setMessage("Cuentas de Mercado Pago configuradas para la empresa " + this.usuario.getPermisos().empresanamedefault + ".");
            builder.setPositiveButton("Cerrar", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            }).show();
        }
        // The info item is handled here, but the result is still passed on to the superclass.
        return super.onOptionsItemSelected(menuItem);
    }

    // Reloads the account list when a "recargar" broadcast arrives
    public final BroadcastReceiver reloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            CuentasMercadoPago.this.loadAccounts();
        }
    };

    @Override
    public final void onPause() {
        super.onPause();
        unregisterReceiver(this.reloadReceiver);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Registering before loading means a "recargar" broadcast sent while the screen is visible
        // triggers another loadAccounts.
        registerReceiver(this.reloadReceiver, new IntentFilter("recargar"));
        loadAccounts();
    }
}
