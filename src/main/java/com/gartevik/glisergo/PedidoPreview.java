/*
 * Loads the stored order JSON once in onCreate, may delete the pending row it came from, and
 * splits the lines into pages that DocumentPreviewAdapter renders in a ViewPager. The extras
 * decide the menu (close instead of share and home, authorise instead of the new-order items) and
 * where back navigation leads. While the activity exists, a local receiver listens for the
 * "Generar Pedido" broadcast of a resend, dismisses the progress dialog and closes the preview on
 * success. The static Bluetooth socket and stream are shared across instances and closed whenever
 * a preview is destroyed.
 */
package com.gartevik.glisergo;

import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import adaptadores.DocumentPreviewAdapter;
import dialogs.ProgressWaitDialog;
import helper.AppDatabase;
import helper.HelperApp;
import modelos.ClienteModel;
import modelos.PedidoModel;
import modelos.ProductMinModel;
import modelos.UsuarioModel;

/**
 * Shows a saved order (a "PED" or "isacopio" pending row, found by "idInterno") page by page:
 * its header, client and lines, as the order wizard's last step, the order list ("Detalle") and
 * the authorisations open it. Extras: usuario, cliente, mode, isacopio, share, home, from,
 * borrarPending, fromautorizaciones.
 */
public class PedidoPreview extends AppCompatActivity {

    // The Bluetooth printer connection, shared by the print dialogs.
    public static BluetoothSocket bluetoothSocket;
    /**
     * Closed in onDestroy only when bluetoothSocket is set.
     */
    public static OutputStream bluetoothOutputStream;

    public final Context context = this;
    public PedidoModel pedido;
    public ClienteModel cliente;
    public UsuarioModel usuario;
    public String mode;
    public boolean isAcopio;
    public boolean share;
    public boolean from;
    public boolean fromAutorizaciones;
    public int home;
    public Toolbar toolbar;
    public ViewPager viewPager;
    public DocumentPreviewAdapter adapter;
    public ProgressWaitDialog progressDialog;
    // The deleted order's keys and the notification's texts, filled by the delete confirmation.
    public String internalId;
    public String orderNumber;
    public String date;
    public String code;
    public String summary;
    public String title;
    public String subtitle;
    // The order's company and enabled flag, and 1 while it is being sent again (DialogActionListener2).
    public String empresa, enable;
    public int reenvio;
    /**
     * Registered at the end of onCreate and unregistered in onDestroy, so it only hears broadcasts
     * while the screen exists.
     */
    public final PedidoPreviewReceiver receiver = new PedidoPreviewReceiver(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_standard);
        Intent i = getIntent();
        usuario = i.getParcelableExtra("usuario");
        cliente = i.getParcelableExtra("cliente");
        mode = i.getStringExtra("mode");
        isAcopio = i.getBooleanExtra("isacopio", false);
        title = isAcopio ? "Pedido Acopio" : "Pedido";
        // The subtitle doubles as the pending row type passed to deletePending.
        subtitle = isAcopio ? "isacopio" : "PED";
        // Sharing is allowed unless the caller passes false.
        share = i.getBooleanExtra("share", true);
        from = i.getBooleanExtra("from", false);
        fromAutorizaciones = i.getBooleanExtra("fromautorizaciones", false);
        home = i.getIntExtra("home", 0);

        // The order is read back from the pending row the wizard (or the list) stored under its
        // internal id.
        String json = AppDatabase.getPendingData(i.getStringExtra("idInterno"))[0];
        // Only the first element of the pending data is used; empty text yields a blank
        // PedidoModel instead of a parse.
        pedido = json.isEmpty() ? new PedidoModel() : new Gson().fromJson(json, PedidoModel.class);
        // The delete comes after the read, so the order is already in memory; the row is removed
        // by the same internal id and the subtitle type.
        if (i.getBooleanExtra("borrarPending", false)) AppDatabase.getInstance(this).deletePending(i.getStringExtra("idInterno"), "", subtitle, "", true);
        // An explicit cliente extra wins over the client stored in the order.
        if (cliente == null) cliente = pedido.cliente;

        toolbar = findViewById(R.id.toolbar);
        // An order that has no number yet shows a placeholder title.
        toolbar.setTitle(pedido.nroPedido == null || pedido.nroPedido.isEmpty() ? "(XXXX-XXXXXXXX)" : pedido.nroPedido);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack();
            }
        });

        // Pages of at most 16 lines; an order with no lines still shows one empty page.
        ArrayList<ArrayList<ProductMinModel>> pages = new ArrayList<>();
        ArrayList<ProductMinModel> page = new ArrayList<>();
        boolean showImpInternos = false, showIva = false;
        for (ProductMinModel line : Arrays.asList(pedido.productMinModel)) {
            // Both 0 and -1 count as no value; a column is shown as soon as any single line has
            // another value, for example one line with IVA 21.
            showImpInternos = showImpInternos || (line.getImpinternos() != 0 && line.getImpinternos() != -1);
            showIva = showIva || (line.getIva() != 0 && line.getIva() != -1);
            // A page is pushed only when a 17th line arrives, so 35 lines give pages of 16, 16 and
            // 3.
            if (page.size() == 16) {
                pages.add(page);
                page = new ArrayList<>();
            }
            page.add(line);
        }
        // Adds the last, partly filled page, which the loop never pushes itself.
        pages.add(page);

        // Only built here; the receiver dismisses it when a resend answer arrives.
        progressDialog = new ProgressWaitDialog(this, "Enviando " + (isAcopio ? "Pedido Acopio" : "Pedido"), true);
        viewPager = findViewById(R.id.pager);
        adapter = new DocumentPreviewAdapter(this, true, cliente, pedido, usuario, pages, showImpInternos, showIva, true, true);
        viewPager.setAdapter(adapter);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("Generar Pedido"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_recibo_preview, menu);
        // Printing is never offered from this screen; share and home stay as the menu resource
        // sets them unless from is true.
        menu.findItem(R.id.action_print).setVisible(false);
        if (from) {
            menu.findItem(R.id.action_share).setVisible(false);
            menu.findItem(R.id.action_home).setVisible(false);
            menu.findItem(R.id.action_close).setVisible(true);
        }
        // The authorise action replaces the two new-order actions only when the screen was opened
        // from authorisations by a user allowed to authorise.
        if (fromAutorizaciones && usuario.getPermisos().isAutorizar()) {
            menu.findItem(R.id.action_pendiente_aut).setVisible(true);
        } else {
            menu.findItem(R.id.action_new).setVisible(true);
            menu.findItem(R.id.action_new_same).setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_home) {
            HelperApp.openHome(this, HelperApp.getScreenType(this, usuario), "", usuario);
        } else if (id == R.id.action_share && !share) {
            Toast.makeText(this, "No es posible compartir si el pedido no se ha enviado", Toast.LENGTH_LONG).show();
        } else if (id == R.id.action_pendiente_aut) {
            HelperApp.openAction("autorizacion", "", this, usuario, R.layout.activity_preview_standard, null, "");
            finish();
        } else if (id == R.id.action_new) {
            // A new order: the menu action, which asks for the client first.
            HelperApp.openAction(isAcopio ? "emitir pedido acopio" : "emitir pedido", "", this, usuario, R.layout.activity_preview_standard, null, "");
            finish();
        } else if (id == R.id.action_new_same) {
            // The orders of the same client.
            startActivity(new Intent().setClassName(this, "com.gartevik.glisergo.MisActividades").putExtra("usuario", usuario)
                    .putExtra("cliente", cliente).putExtra("isacopio", isAcopio).putExtra("operacion", 3));
            finish();
        } else if (id == R.id.action_close) {
            finish();
        }
        // Every branch, including those that finish the activity, still returns the superclass
        // result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key takes the same route as the toolbar arrow and is consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            navigateBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** home 0 goes to the home screen, 1 to the client file; anything else closes the preview. */
    public void navigateBack() {
        // home defaults to 0, so without the extra, back leads to the home screen.
        if (home == 0) {
            HelperApp.openHome(this, HelperApp.getScreenType(this, usuario), "", usuario);
        } else if (home == 1) {
            startActivity(new Intent().setClassName(this, "com.gartevik.glisergo.FichaActivity").putExtra("usuario", usuario).putExtra("cliente", cliente));
        } else {
            // Only the fallback branch reports RESULT_OK to the caller before finishing.
            setResult(RESULT_OK);
        }
        finish();
    }

    /** Closes the preview after the order's state changed (authorised or resent). */
    public void closePreview() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        try {
            // The stream is closed only when the socket was open; nulling the socket stops a later
            // destroy from closing it again, and close failures are only logged.
            if (bluetoothSocket != null) {
                bluetoothSocket.close();
                bluetoothSocket = null;
                if (bluetoothOutputStream != null) bluetoothOutputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The answer to a resend started from the preview ("Generar Pedido"): shows its message. */
    public static final class PedidoPreviewReceiver extends BroadcastReceiver {
        public final PedidoPreview preview;

        public PedidoPreviewReceiver(PedidoPreview preview) {
            this.preview = preview;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The dialog is dismissed before any message is shown, and an empty or missing msj
            // shows no toast.
            if (preview.progressDialog != null) preview.progressDialog.dismiss();
            String msj = intent.getStringExtra("msj");
            if (msj != null && !msj.isEmpty()) Toast.makeText(preview, msj, Toast.LENGTH_LONG).show();
            // Only res "1" closes the preview with RESULT_OK; any other result keeps it open.
            if ("1".equals(intent.getStringExtra("res"))) preview.closePreview();
        }
    }
}
