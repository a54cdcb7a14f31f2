/*
 * Loads a quote stored as JSON in the pending table, optionally deletes that pending row, and
 * splits its lines into pages of 16 for a ViewPager preview. The tax columns are shown only when
 * some line carries a value. While the activity lives, it listens for the "Generar Presupuesto"
 * local broadcast to report the answer to a resend, and closes with RESULT_OK when that answer is
 * "1". Leaving goes through cerrar, whose target depends on the "home" extra. The static Bluetooth
 * socket and stream are closed in onDestroy.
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
import modelos.PresupuestoModel;
import modelos.ProductMinModel;
import modelos.UsuarioModel;

/**
 * Shows a saved quote (the "PRE" pending row found by "idinterno") page by page, as the quote
 * wizard's last step and the activity lists open it. Extras: usuario, cliente, mode, share, home,
 * borrarPending.
 */
public class PresupuestoPreview extends base.BaseActivity {

    // The Bluetooth printer connection, shared by the print dialogs.
    public static BluetoothSocket btSocket;
    /**
     * Static like btSocket, so it outlives the activity; onDestroy closes it only while the socket
     * is still open.
     */
    public static OutputStream btOutputStream;

    public PresupuestoModel presupuesto;
    public ClienteModel cliente;
    public UsuarioModel usuario;
    public String mode;
    public boolean share;
    public int home;
    public Toolbar toolbar;
    public ViewPager viewPager;
    public DocumentPreviewAdapter adapter;
    public ProgressWaitDialog progressDialog;
    // What the send and delete dialogs read from the quote before acting on it.
    public String idInterno, nroPresupuesto, fecha, activo, datos, tipoDocumento, codigoTipo;
    public int modoEnvio;
    public final PresupuestoPreviewReceiver receiver = new PresupuestoPreviewReceiver(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_standard);
        Intent i = getIntent();
        usuario = i.getParcelableExtra("usuario");
        cliente = i.getParcelableExtra("cliente");
        mode = i.getStringExtra("mode");
        // Defaults to true, so the share action is refused only when the caller passes false
        // explicitly.
        share = i.getBooleanExtra("share", true);
        home = i.getIntExtra("home", 0);

        // Element 0 of the pending data is the quote's JSON; an empty string gives a blank
        // PresupuestoModel instead of a Gson parse.
        String json = AppDatabase.getPendingData(i.getStringExtra("idinterno"))[0];
        presupuesto = json.isEmpty() ? new PresupuestoModel() : new Gson().fromJson(json, PresupuestoModel.class);
        // The row is deleted only after its JSON was read, so the preview still shows the quote.
        if (i.getBooleanExtra("borrarPending", false)) AppDatabase.getInstance(this).deletePending(i.getStringExtra("idinterno"), "", "PRE", "", true);
        // An empty array keeps the paging loop and the adapter from ever seeing null.
        if (presupuesto.productMinModel == null) presupuesto.productMinModel = new ProductMinModel[0];

        toolbar = findViewById(R.id.toolbar);
        // A missing or empty number shows the placeholder title instead.
        toolbar.setTitle(presupuesto.nroPresupuesto == null || presupuesto.nroPresupuesto.isEmpty() ? "(XXXX-XXXXXXXX)" : presupuesto.nroPresupuesto);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(v -> cerrar());

        // Pages of at most 16 lines; a quote with no lines still shows one empty page.
        ArrayList<ArrayList<ProductMinModel>> pages = new ArrayList<>();
        ArrayList<ProductMinModel> page = new ArrayList<>();
        // A column is shown once any line has a value other than 0 or -1; -1 counts as "no tax"
        // just like 0.
        boolean showImpInternos = false, showIva = false;
        for (ProductMinModel line : Arrays.asList(presupuesto.productMinModel)) {
            showImpInternos = showImpInternos || (line.getImpinternos() != 0 && line.getImpinternos() != -1);
            showIva = showIva || (line.getIva() != 0 && line.getIva() != -1);
            // The page is closed before adding, not after. With 16 lines this gives one full page,
            // and with 17 lines it gives pages of 16 and 1; the last page is always added after
            // the loop.
            if (page.size() == 16) {
                pages.add(page);
                page = new ArrayList<>();
            }
            page.add(line);
        }
        pages.add(page);

        // Dismissed by the receiver when a resend answer arrives.
        progressDialog = new ProgressWaitDialog(this, "Enviando Presupuesto", true);
        viewPager = findViewById(R.id.pager);
        adapter = new DocumentPreviewAdapter(this, false, cliente, presupuesto, usuario, pages, showImpInternos, showIva, true, true);
        viewPager.setAdapter(adapter);
        // Paired with the unregister in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("Generar Presupuesto"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_recibo_preview, menu);
        // Printing is hidden in this preview while "new" stays available.
        menu.findItem(R.id.action_print).setVisible(false);
        menu.findItem(R.id.action_new).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_home) {
            HelperApp.openHome(this, HelperApp.getScreenType(this, usuario), "", usuario);
        } else if (id == R.id.action_share && !share) {
            Toast.makeText(this, "No es posible compartir si el presupuesto no se ha enviado", Toast.LENGTH_LONG).show();
        } else if (id == R.id.action_new) {
            // A new quote: the menu action, which asks for the client first.
            HelperApp.openAction("emitir presupuesto", "", this, usuario, R.layout.activity_preview_standard, null, "");
            finish();
        }
        // Every branch, handled or not, also reaches super.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key takes the same path as the toolbar arrow, so home decides where the user
        // lands.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cerrar();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** home 0 goes to the home screen, 1 to the client file; anything else only closes the preview. */
    public void cerrar() {
        if (home == 0) {
            HelperApp.openHome(this, HelperApp.getScreenType(this, usuario), "", usuario);
        } else if (home == 1) {
            startActivity(new Intent().setClassName(this, "com.gartevik.glisergo.FichaActivity").putExtra("usuario", usuario).putExtra("cliente", cliente));
        } else {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so no answer reaches a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        try {
            // The socket is static and shared with the print dialogs, so leaving this screen drops
            // the printer connection for them too.
            if (btSocket != null) {
                btSocket.close();
                btSocket = null;
                if (btOutputStream != null) btOutputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The answer to a resend started from the preview ("Generar Presupuesto"): shows its message. */
    public static final class PresupuestoPreviewReceiver extends BroadcastReceiver {
        public final PresupuestoPreview presupuestoPreview;

        public PresupuestoPreviewReceiver(PresupuestoPreview presupuestoPreview) {
            this.presupuestoPreview = presupuestoPreview;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Dismissed whatever the answer, so the wait dialog never stays up after a reply.
            if (presupuestoPreview.progressDialog != null) presupuestoPreview.progressDialog.dismiss();
            String msj = intent.getStringExtra("msj");
            if (msj != null && !msj.isEmpty()) Toast.makeText(presupuestoPreview, msj, Toast.LENGTH_LONG).show();
            // Only "1" closes the preview with RESULT_OK; any other answer shows its message and
            // leaves the preview open.
            if ("1".equals(intent.getStringExtra("res"))) {
                presupuestoPreview.setResult(RESULT_OK);
                presupuestoPreview.finish();
            }
        }
    }
}
