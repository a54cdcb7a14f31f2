/*
 * Lists pending orders and quotes, taken from the "pending" extra or from the "pending" database
 * table, with a search filter. Tapping a row finds the matching PendingModel by the row's
 * identifier and date text and opens OrderOptionsDialog with its id, date and type.
 * onOrderSelected, the OrderSelectionListener callback, then previews, deletes or sends the order
 * or quote through ServiceDispatcher. After every choice the list is reloaded from the table and
 * shown unfiltered.
 */
package com.gartevik.glisergo;

import android.app.FragmentManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adaptadores.PendientesAdapter;
import base.BaseActivity;

import com.google.gson.Gson;

import dialogs.OrderOptionsDialog;

import helper.AppDatabase;
import helper.HelperApp;
import helper.ServiceDispatcher;

import java.util.ArrayList;

import modelos.ClienteModel;
import modelos.GenericModel;
import modelos.PedidoModel;
import modelos.PendingModel;
import modelos.PresupuestoModel;

public class PendientesOld extends BaseActivity implements SearchView.OnQueryTextListener, OrderOptionsDialog.OrderSelectionListener {

    public RecyclerView recyclerView;
    public PendientesAdapter adapter;
    public ArrayList<PendingModel> pendientes;
    /**
     * From the "cliente" extra and passed on to the preview screens; null when the extra is
     * absent.
     */
    public ClienteModel cliente;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int titulo = R.layout.activity_wizard_pending_order_1;

            setContentView(titulo);

        Intent intent = getIntent();

        pendientes = intent.getParcelableArrayListExtra("pending");
        cliente = intent.getParcelableExtra("cliente");
        intent.getStringExtra("from");

        // Without the extra, rows come from the "pending" table, and fromCursor's list replaces
        // the empty one made first.
        if (pendientes == null) {
            pendientes = new ArrayList<>();
            Cursor cursor = AppDatabase.getInstance(this).getTableRows("pending");
            pendientes = PendingModel.fromCursor(cursor);
        }

        recyclerView = findViewById(R.id.reciclador);

        recyclerView.setHasFixedSize(true);
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerView, new RecyclerTouchListener.ClickListener() {

            @Override
            public final void onItemClick(View view, final int position) {

                // The item is found from the tapped row's shown text, not from position. This
                // works even when the adapter holds a filtered list while pendientes stays
                // complete.
                TextView identificador = (TextView) view.findViewById(R.id.identificador);
                TextView card_date = (TextView) view.findViewById(R.id.card_date);

                PendingModel pending = null;
                PendingModel pending_aux = new PendingModel();

                for (PendingModel pedido : pendientes) {
                    if (pedido.getIdentificador().equals(identificador.getText().toString())) {
                        // Both identifier and date text must match, and the first such item wins.
                        if (pedido.date.equals(card_date.getText().toString())) {
                            pending = pedido;
                            break;
                        }
                    }
                }

                // With no match a fresh PendingModel is used, so date and opt carry its default
                // field values.
                if(pending!=null)
                    pending_aux = pending;

                String id = identificador.getText().toString();

                // Uses the framework android.app.FragmentManager, as the import shows, not the
                // support one.
                FragmentManager fm = getFragmentManager();
                OrderOptionsDialog orderOptionsDialog = new OrderOptionsDialog();

                Bundle bl = new Bundle();
                bl.putString("id", id);
                bl.putString("date", pending_aux.date);
                bl.putString("opt", pending_aux.type);
                orderOptionsDialog.setArguments(bl);

                orderOptionsDialog.show(fm, "Sample Fragment");
            }

            @Override
            public final void onItemLongClick(View view, int position) {
            }

            @Override
            public final void onItemFling() {
            }
        }));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PendientesAdapter(this, pendientes);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();

        // The listener is set only when the menu item provides a SearchView action view.
        if (null != searchView) {
            searchView.setOnQueryTextListener(this);
        }

        return true;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        // Case-insensitive substring match on getKeyToFilter, always over the full list, so the
        // filter can widen as well as narrow. An empty query matches every item.
        String query = newText.toLowerCase();
        ArrayList<PendingModel> filtered = new ArrayList<>();
        for (PendingModel item : pendientes) {
            if (item.getKeyToFilter().toLowerCase().contains(query)) {
                filtered.add(item);
            }
        }
        adapter.updateItems(filtered);
        recyclerView.scrollToPosition(0);
        return true;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling, since filtering
        // already runs on each text change.
        return false;
    }

    @Override
    public final void onOrderSelected(GenericModel model, String opcion, boolean isPedido) {

        // isPedido decides the cast; a flag that does not match the model's class throws
        // ClassCastException.
        if (isPedido) {
            PedidoModel pedido = (PedidoModel) model;
            switch (opcion) {
                case ("Detalle"):

                    Intent i = new Intent(this.getApplicationContext(), PedidoPreview.class);
                    i.putExtra("pedido", pedido);
                    i.putExtra("cliente", cliente);
                    // The cast picks a putExtra overload for the literal null, so the preview
                    // receives usuario as null.
                    i.putExtra("usuario", (Parcelable) null);
                    i.putExtra("showdialog", "");
                    startActivity(i);
                    break;

                case ("Borrar"):
                    getApplicationContext();
                    String json = new Gson().toJson(pedido);
                    // Delete is dispatched with no connectivity check, unlike Enviar.
                    new ServiceDispatcher(this).sendPedido(pedido, "Borrar", json, 1, -1);
                    pendientes.remove(pedido);
                    break;

                case ("Enviar"):
                    // When offline only a toast is shown, and nothing is dispatched from here.
                    if (HelperApp.isOnline(this, true)) {
                        getApplicationContext();
                        json = new Gson().toJson(pedido);
                        new ServiceDispatcher(this).sendPedido(pedido, "Enviar", json, 1, -1);
                    } else {
                        Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        } else {
            PresupuestoModel presupuesto = (PresupuestoModel) model;
            switch (opcion) {
                case ("Detalle"):

                    Intent i = new Intent(this.getApplicationContext(), PresupuestoPreview.class);
                    // Quotes are previewed by idinterno alone, while orders pass the whole model.
                    i.putExtra("idinterno", presupuesto.idinterno);
                    i.putExtra("cliente", cliente);
                    i.putExtra("usuario", (Parcelable) null);
                    i.putExtra("showdialog", "");
                    startActivity(i);

                    break;

                case ("Borrar"):
                    getApplicationContext();
                    String json = new Gson().toJson(presupuesto);
                    // A quote is sent from the queue under its idinterno; onlyone 1 acts on this
                    // quote alone, as the order above does.
                    new ServiceDispatcher(this).sendPresupuesto(presupuesto.idinterno, "Borrar", json, 1, 1, false);
                    break;

                case ("Enviar"):
                    if (HelperApp.isOnline(this, true)) {
                        getApplicationContext();
                        json = new Gson().toJson(presupuesto);
                        new ServiceDispatcher(this).sendPresupuesto(presupuesto.idinterno, "Enviar", json, 1, 1, false);
                    } else {
                        Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }

        // The list is always reloaded from the "pending" table afterwards, even when it first came
        // from the intent, so the screen shows the table's current rows.
        Cursor cursor = AppDatabase.getInstance(this).getTableRows("pending");
        pendientes = new ArrayList<>();
        pendientes = PendingModel.fromCursor(cursor);

        // An empty query matches every row, so the full reloaded list is shown and any text in the
        // search box is no longer applied.
        String query = "".toLowerCase();
        ArrayList<PendingModel> filtered = new ArrayList<>();
        for (PendingModel item : pendientes) {
            if (item.getKeyToFilter().toLowerCase().contains(query)) {
                filtered.add(item);
            }
        }
        adapter.updateItems(filtered);
        recyclerView.scrollToPosition(0);
    }
}
